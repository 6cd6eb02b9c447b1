package app.media;

public interface MediaEvents {

	/**
	 * Empty nested interface; it declares no methods.
	 */
	interface Listener {
		

	}
}
