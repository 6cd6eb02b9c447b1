package content.model;

import java.util.Collections;
import java.util.Comparator;

/** A list of `DatedEntry` objects sorted by timestamp. */
public class DatedEntryList extends EntityList {
	class ByDateComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			DatedEntry dated1 = (DatedEntry) arg0;
			DatedEntry dated2 = (DatedEntry) arg1;
			// An earlier timestamp sorts after a later one, so the list runs newest first.
			return dated2.timestamp.compareTo(dated1.timestamp);
		}
	}
	
	@Override
	public synchronized void rebuildIndex() {
		// Sorted before the IDs are rebuilt so that ids matches the new item order.
		Collections.sort(items, new ByDateComparator());
		super.rebuildIndex();
	}
	
}
