package app.download;

public class ReloadRunnable implements Runnable {
    /**
     * Reference to the log reporter
     */
    public final LogReporter owner;

    /**
     * Class constructor.
     *
     * @param parent reference to LogReporter instance
     */
    public ReloadRunnable(LogReporter parent) {
        this.owner = parent;
    }

    /**
     * Asks the log reporter to schedule its next report.
     */
    @Override
    public void run() {
        this.owner.scheduleReport();
    }
}
