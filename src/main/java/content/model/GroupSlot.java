package content.model;

/** A slot that holds media. */
public class GroupSlot extends IndexedList<ItemGroup> {
	/**
	 * item is a separate field from the inherited list of groups.
	 */
	public MediaItem item;
}
