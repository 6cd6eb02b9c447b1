package app.ui;

import android.content.DialogInterface;

/**
 * Dialog button listener that only dismisses. The constructor argument is not stored.
 */
public class DismissListener2 implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    public DismissListener2(app.ui.AskForumDialog dialog) {
    }
}
