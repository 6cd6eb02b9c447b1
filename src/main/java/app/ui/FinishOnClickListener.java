/*
 * Click listener that ends StillCompositionActivity, returning its own intent with the fixed
 * result code 65536.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.StillCompositionActivity;

public class FinishOnClickListener implements View.OnClickListener {
    public final StillCompositionActivity activity;

    public FinishOnClickListener(StillCompositionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The result is set before finish so the caller receives it.
        activity.setResult(65536, activity.getIntent());
        activity.finish();
    }
}
