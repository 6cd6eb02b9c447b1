package app.ui;

import android.view.View;

public class ShowButtonClickListener implements View.OnClickListener {

  public final SlideInfoDialog owner;

  public ShowButtonClickListener(SlideInfoDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // A tap confirms through SlideInfoDialog.showSelected on the owning dialog.
    SlideInfoDialog.showSelected(this.owner);
  }
}
