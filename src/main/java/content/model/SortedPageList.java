package content.model;

import java.util.Collections;
import java.util.Comparator;

/** A list of pages sorted by page number. */
public class SortedPageList extends EntityList {
	class PageNumberComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			Page thePage0 = (Page) arg0;
			Page thePage1 = (Page) arg1;
			return Integer.compare(thePage0.pageNumber, thePage1.pageNumber);
		}		
	}
	@Override
	public synchronized void rebuildIndex() {
		// Sorting has to come first, because rebuildIndex copies IDs in list order and findById
		// maps position i in ids to items.get(i).
		Collections.sort(items, new PageNumberComparator());
		super.rebuildIndex();
	}
	
}
