package content.model;

import java.util.Comparator;

public class OrderComparator implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		RankedSection item0 = (RankedSection) arg0;
		RankedSection item1 = (RankedSection) arg1;	
		int rank0 = item0.rank;
		int rank1 = item1.rank;
		// Ascending by rank, with equal ranks comparing as 0. The owner argument is ignored.
		return rank0 > rank1 ? 1 : rank0 == rank1 ? 0 : -1; 
	}

	public OrderComparator(OrderedList aOwner) {
	}
}
