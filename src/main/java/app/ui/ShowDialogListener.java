package app.ui;

import android.support.v4.app.DialogFragment;

import android.view.View;

import com.dallania.ui.MultinavActivity;

/**
 * Show Dialog Listener will show the GroupSelectDialogFragment
 */
public class ShowDialogListener implements View.OnClickListener {

	public final MultinavActivity activity;

	public ShowDialogListener( MultinavActivity activity )
	{
		this.activity = activity;
	}

	/**
	 * Each click builds a new dialog.
	 */
	@Override
	public void onClick(View view)
	{
		DialogFragment dialog = new GroupSelectDialogFragment();
		// Marks the dialog as shown, then adds it under the "sg" tag and commits
		dialog.show(activity.getSupportFragmentManager(), "sg");
	}
}
