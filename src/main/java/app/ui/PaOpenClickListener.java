package app.ui;

import android.view.View;

import app.fragment.ForumPickerCallback;

public class PaOpenClickListener implements View.OnClickListener {

  public final SlideInfoDialog owner;

  public PaOpenClickListener(SlideInfoDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    ((ForumPickerCallback) SlideInfoDialog.getListener(this.owner)).onDismiss2(this.owner);
  }
}
