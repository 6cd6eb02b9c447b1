/*
 * Entity subclass whose constructor only passes the ID through.
 */
package content.model;

public class Marker extends Entity {

	public Marker(int aID) {
		super(aID);
	}
}
