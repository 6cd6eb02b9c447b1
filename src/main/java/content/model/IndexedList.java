package content.model;

/** A list of items with a position. */
public class IndexedList<T> extends TypedCollection<T> {
	/**
	 * position is a plain field; nothing here updates it.
	 */
	public int position;
}
