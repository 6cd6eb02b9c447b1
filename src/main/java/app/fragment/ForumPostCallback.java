package app.fragment;

import android.app.AlertDialog;
import android.view.View;

import com.norvivel.isnacademy.R;

import app.download.Request;
import app.download.ResultListener;
import app.ui.AskForumDialog;
import app.ui.DialogDismissListener;

/**
 * Result listener for a forum post. The ask dialog is dismissed once the post has gone through. On
 * error the form is restored and a network error alert is shown, and the dialog stays.
 */
public class ForumPostCallback implements ResultListener {
	
	public final AskForumDialog dialog;

    public ForumPostCallback(ForumPostSubmitter s, AskForumDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onStart(Request r) {
        // onStart also follows an error status, after onError has restored the form
        if (r.errorCode == 0) {
            dialog.dismiss();
        }
    }

    @Override
    public void onBitmap(Request r) {

    }

    @Override
    public void onSuccess(Request r) {

    }

    @Override
    public void onError(Request r) {
        // Hides the spinner and re-enables the input and submit button so the user can try again.
        dialog.progressBar.setVisibility(View.GONE);
        dialog.inputField.setEnabled(true);
        dialog.submitButton.setEnabled(true);
        AlertDialog.Builder alert = new AlertDialog.Builder(dialog.getContext());
        alert.setMessage(R.string.error_network_msg)
                .setPositiveButton("OK",
                        new DialogDismissListener(dialog));
        alert.show();
    }

    @Override
    public void onHeaders(Request r) {

    }

    @Override
    public void onPartReceived(Request r) {

    }

    @Override
    public void onProgress(Request r) {

    }

    @Override
    public void onComplete(Request r) {
    	
    }
}
