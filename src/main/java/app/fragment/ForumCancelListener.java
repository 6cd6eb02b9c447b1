/*
 * Dialog button handler that dismisses the dialog first and then asks the owning ViewerFragment to
 * load its slides.
 */
package app.fragment;

import android.content.DialogInterface;

public class ForumCancelListener implements DialogInterface.OnClickListener {

    public final ViewerFragment controller;

    public ForumCancelListener(ViewerFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        d.dismiss();
        ViewerFragment.callLoadSlides(controller);
    }
}
