/*
 * Dismisses the dialog that raised the click, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    public DialogDismissListener(app.ui.AskForumDialog dialog) {
    }
}
