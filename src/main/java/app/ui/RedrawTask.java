/*
 * Runnable that calls the zoom view's redraw when it runs, so the call can be deferred.
 */
package app.ui;

public class RedrawTask implements Runnable {
    public final ZoomImageView owner;

    public RedrawTask(ZoomImageView imageViewTouchvar) {
        owner = imageViewTouchvar;
    }

    @Override
    public void run() {
        owner.redraw();
    }
}
