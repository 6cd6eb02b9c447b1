/*
 * Retries a failed config fetch by calling fetchData on the ConfigCallback's activity with its
 * slide index.
 */
package app.ui;

public class DeliverResultRunnable implements Runnable {
    public final ConfigCallback owner;

    public DeliverResultRunnable(ConfigCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.host.fetchData(owner.slideIndex);
    }
}
