/*
 * Click listener that runs a stored action and then shows the activity's splash layout.
 */
package app.ui;

import android.view.View;

public class RunnableClickListener implements View.OnClickListener {
    public final BaseConfigActivity host;
    public final Runnable runnable;

    public RunnableClickListener(BaseConfigActivity host, Runnable runnable) {
        this.host = host;
        this.runnable = runnable;
    }

    @Override
    public void onClick(View view) {
        // The action runs before the splash view is shown.
        runnable.run();
        this.host.showView(BaseConfigActivity.getSplashLayout(this.host));
    }
}
