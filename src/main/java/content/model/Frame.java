package content.model;

/**
 * Holds only an ID, and EntityList ignores it when that ID is zero.
 */
public class Frame extends Entity {
	/** Create an empty, unconfigured `Frame`. */
	public Frame(int aID) {
		super(aID);
	}	
}
