/*
 * Implements a dialog click listener whose constructor and click handler do nothing.
 */
package app.ui;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {
    public DismissClickListener(BaseConfigActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
