/*
 * Orders RankedSection objects by ascending rank, returning 1, 0 or -1.
 */
package content.model;

import java.util.Comparator;

public class OrderComparator implements Comparator {
	@Override
	public int compare(Object first, Object second) {
		RankedSection firstSection = (RankedSection) first;
		RankedSection secondSection = (RankedSection) second;	
		int firstRank = firstSection.rank;
		int secondRank = secondSection.rank;
		// Equal ranks give 0, so Collections.sort, being stable, keeps their insertion order.
		return firstRank > secondRank ? 1 : firstRank == secondRank ? 0 : -1; 
	}

	public OrderComparator(OrderedList aOwner) {
	}
}
