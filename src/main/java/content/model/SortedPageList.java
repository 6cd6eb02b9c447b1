/*
 * EntityList that sorts pages by ascending page number on each index rebuild, so a findById after
 * a change can reorder items.
 */
package content.model;

import java.util.Collections;
import java.util.Comparator;

/** A list of pages sorted by page number. */
public class SortedPageList extends EntityList {
	class PageNumberComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			Page firstPage = (Page) first;
			Page secondPage = (Page) second;
			return Integer.compare(firstPage.pageNumber, secondPage.pageNumber);
		}		
	}
	@Override
	public synchronized void rebuildIndex() {
		// Sorting before super.rebuildIndex keeps ids aligned with the sorted items.
		Collections.sort(items, new PageNumberComparator());
		super.rebuildIndex();
	}
	
}
