/*
 * Runnable that opens the multinav session once per activity. It passes the activity's config, the
 * value 8 and the intent's data URI to the session starter.
 */
package app.ui;

import com.dallania.ui.MultinavActivity;

/**
 * Starts {@link MultinavActivity} unless it is already the activity's result class.
 */
public class ActivityLauncher implements Runnable {
    public final BaseConfigActivity activity;

    public ActivityLauncher(BaseConfigActivity baseConfigActivity) {
        activity = baseConfigActivity;
    }

    @Override
    public void run() {
        if( activity.resultClass != MultinavActivity.class ) {
            SessionBaseActivity starter = new MultinavActivity();
            starter.startSessionActivity(activity, activity.config, 8, null, activity.getIntent().getData());
            // Recording the class after the start makes any later run a no-op.
            activity.resultClass = MultinavActivity.class;
        }
    }
}
