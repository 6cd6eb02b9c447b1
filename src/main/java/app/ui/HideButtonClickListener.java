/*
 * Button listener for a SlideInfoDialog: a tap casts the dialog's listener to ForumPickerCallback
 * and calls its onDismiss.
 */
package app.ui;

import android.view.View;

import app.fragment.ForumPickerCallback;

public class HideButtonClickListener implements View.OnClickListener {

  public final SlideInfoDialog owner;

  public HideButtonClickListener(SlideInfoDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    ((ForumPickerCallback) SlideInfoDialog.getListener(this.owner)).onDismiss(this.owner);
  }
}
