package app.ui;

import android.view.View;

public class PaClickListener implements View.OnClickListener {

  public final SlideInfoDialog owner;

  public PaClickListener(SlideInfoDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // A tap confirms through SlideInfoDialog.showSelected on the owning dialog.
    SlideInfoDialog.showSelected(this.owner);
  }
}
