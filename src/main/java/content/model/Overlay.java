package content.model;

/**
 * The ID goes to entityId. EntityList skips entities whose ID is zero.
 */
public class Overlay extends Entity {
	/** Create an empty, unconfigured `Overlay`. */
	public Overlay(int aID) {
		super(aID);
	}
}
