/*
 * Dialog button handler that dismisses the dialog and then calls onFinished on the fragment's
 * listener, but only when a listener is set.
 */
package app.fragment;

import android.content.DialogInterface;

public class ForumDismissListener implements DialogInterface.OnClickListener {

    public final ViewerFragment controller;

    public ForumDismissListener(ViewerFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
        if (controller.listener != null)
            controller.listener.onFinished();
    }
}
