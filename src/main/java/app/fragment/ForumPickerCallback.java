/*
 * Listener for a SlideInfoDialog that keeps the launcher and the results container it was built
 * with. Its only action is to dismiss the dialog when asked.
 */
package app.fragment;

import app.ui.SlideInfoDialog;
import content.model.Container;

public class ForumPickerCallback implements SlideInfoDialog.SlideInfoListener {

        public final Container callback;
        public final ForumLauncher launcher;

        public ForumPickerCallback(ForumLauncher launcher, final Container callback) {
            this.launcher = launcher;
            this.callback = callback;
        }

        @Override
        public void onDismiss(SlideInfoDialog d) {
            d.dismiss();
        }
    }
