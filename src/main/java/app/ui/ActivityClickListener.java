/*
 * Click handler that asks the held activity to toggle its drawer, passing along the clicked view.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavActivity;

public class ActivityClickListener implements View.OnClickListener {

	public final MultinavActivity activity;

	public ActivityClickListener( MultinavActivity activity )
	{
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.toggleDrawer(v);
	}
}
