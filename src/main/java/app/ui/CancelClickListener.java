/*
 * Dialog button listener whose constructor and click handler both do nothing.
 */
package app.ui;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(WebModuleActivity.DownloadHandler handler) {
    }

    public void onClick(DialogInterface dialog, int id) {
    }
}
