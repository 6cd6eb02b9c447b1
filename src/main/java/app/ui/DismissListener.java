/*
 * Holds the dialog fragment given at construction and calls its dismiss on every click, with no
 * other checks.
 */
package app.ui;

import android.view.View;

/**
 * DismissListener will close the GroupSelectDialogFragment
 */
public class DismissListener implements View.OnClickListener {

	public final GroupSelectDialogFragment dialog;

	public DismissListener( GroupSelectDialogFragment dialog )
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		dialog.dismiss();
	}
}
