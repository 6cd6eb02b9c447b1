package app.ui;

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
	 * Each click builds a new dialog. Both flags are set before the transaction is created and
	 * committed.
	 */
	@Override
	public void onClick(View view)
	{
		a.b.g.a.h dialog = new GroupSelectDialogFragment();
		a.b.g.a.q manager = activity.f();
		// Mark the dialog as shown, then add it under the "sg" tag and commit
		dialog.ca = false;
		dialog.da = true;
		a.b.g.a.D transaction = manager.a();
		((a.b.g.a.c) transaction).a(0, dialog, "sg", 1);
		transaction.a();
	}
}
