package content.model;

/** A model element with an ID. */
public class Entity {
	/**
	 * Zero counts as no ID: EntityList will not insert such an entity.
	 */
	public int entityId = 0;
	
	/** Create an empty, unconfigured `Entity` object. */
	public Entity(int aID) {
		entityId = aID;
	}
}
