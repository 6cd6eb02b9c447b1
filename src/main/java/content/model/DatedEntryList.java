/*
 * EntityList kept newest first: each index rebuild sorts items by timestamp, and the ID index then
 * follows that order.
 */
package content.model;

import java.util.Collections;
import java.util.Comparator;

/** A list of `DatedEntry` objects sorted by timestamp. */
public class DatedEntryList extends EntityList {
	class ByDateComparator implements Comparator {
		@Override
		public int compare(Object first, Object second) {
			DatedEntry firstEntry = (DatedEntry) first;
			DatedEntry secondEntry = (DatedEntry) second;
			// Comparing second to first gives descending order; a null timestamp throws
			// NullPointerException.
			return secondEntry.timestamp.compareTo(firstEntry.timestamp);
		}
	}
	
	@Override
	public synchronized void rebuildIndex() {
		Collections.sort(items, new ByDateComparator());
		super.rebuildIndex();
	}
	
}
