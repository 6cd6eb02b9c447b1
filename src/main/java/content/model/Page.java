package content.model;

/** A page with a page number. */
public class Page extends Entity {
	/**
	 * SortedPageList orders pages by this value in ascending order.
	 */
	public int pageNumber;
	/** Create an empty, unconfigured `Page`. */
	public Page(int aID) {
		super(aID);
	}	
}
