/*
 * Forwards a click on the attached view to AskForumDialog.submit for the dialog this listener was
 * created with.
 */
package app.ui;

import android.view.View;

public class ActionClickListener implements View.OnClickListener {
    public final AskForumDialog owner;

    public ActionClickListener(AskForumDialog owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        AskForumDialog.submit(this.owner);
    }
}
