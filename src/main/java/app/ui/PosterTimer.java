/*
 * Calls the activity's onRegionChanged when the countdown ends; ticks do nothing. Exceptions from
 * the callback are printed and kept inside the timer's callback.
 */
package app.ui;

import android.os.CountDownTimer;

import com.dallania.ui.EPosterCompositionActivity;

public class PosterTimer extends CountDownTimer {
    public final EPosterCompositionActivity activity;

    public PosterTimer(EPosterCompositionActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture,countDownInterval);
        this.activity=activity;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        try {
            activity.onRegionChanged.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
