package app.download;

public class ModeCallback implements ResultListener {
    /**
     * Reference to parent
     */
    public final LogReporter owner;

    /**
     * Report level this callback was created for
     */
    public final int level;

    /**
     * Class constructor.
     *
     * @param parent reference to LogReporter instance
     * @param level  LogReporter.LEVEL_* constant of the report
     */
    public ModeCallback(LogReporter parent, int level) {
        this.owner = parent;
        this.level = level;
    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to issued Request
     */
    @Override
    public void onProgress(Request request) {
    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onHeaders(Request request) {

    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onPartReceived(Request request) {

    }

    /**
     * When the level is LEVEL_STOP, resets the report states
     * and shuts down the request queue.
     *
     * @param request currently running Request instance
     */
    @Override
    public void onStart(Request request) {
        if (this.level == LogReporter.LEVEL_STOP) {
            this.owner.currentState = new LogReporter.ReportState();
            this.owner.previousState = new LogReporter.ReportState();
            this.owner.requestQueue.shutdown();
        }

    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onSuccess(Request request) {

    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onComplete(Request request) {

    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onBitmap(Request request) {

    }

    /**
     * Required do-nothing callback method.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onError(Request request) {

    }
}
