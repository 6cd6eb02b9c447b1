package content.model;

/** A link to other content. */
public class Reference extends Entity {
	/**
	 * uri and title are null until they are set.
	 */
	public String uri;
	public String title;
	public Reference(int aID) {
		super(aID);
	}
}
