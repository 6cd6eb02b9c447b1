package app.ui;

public class DoneCallback implements b.a.b.s.a_2 {

    public final Runnable onDone;

    /**
     * The activity argument is not kept; only the runnable is stored.
     */
    public DoneCallback(BaseConfigActivity baseConfigActivity, Runnable r) {
        this.onDone = r;
    }

    @Override
    public void a(b.a.b.w result) {onDone.run();}
}
