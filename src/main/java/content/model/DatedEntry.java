package content.model;

import java.util.Date;

/** A content item with a timestamp. */
public class DatedEntry extends Entity {
	/**
	 * DatedEntryList's comparator reads this field, so it must be non-null before a sort.
	 */
	public Date timestamp;

	/** Create an empty, unconfigured `DatedEntry`. */
	public DatedEntry(int aID) {
		super(aID);
	}	
}
