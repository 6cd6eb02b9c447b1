/*
 * Groups a single callback type, Listener, whose run method takes no arguments and returns
 * nothing.
 */
package app.media;

public interface MediaEvents {

	interface Listener {
		void run();
	}
}
