/*
 * Passes the dialog to its listener's onDismiss on click; the listener from
 * AskForumDialog.getListener must be a ForumPostSubmitter, or the cast throws ClassCastException.
 */
package app.ui;

import android.view.View;

import app.fragment.ForumPostSubmitter;

public class ShowClickListener implements View.OnClickListener {
    public final AskForumDialog owner;

    public ShowClickListener(AskForumDialog owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        ForumPostSubmitter submitter = (ForumPostSubmitter) AskForumDialog.getListener(this.owner);
        AskForumDialog dialog = this.owner;
        submitter.onDismiss(dialog);
    }
}
