package app.ui;

import android.view.View;

public class PaClickListener implements View.OnClickListener {

  public final SlideInfoDialog owner;

  public PaClickListener(SlideInfoDialog owner) {
    this.owner = owner;
  }

  @Override
  public void onClick(View v) {
    // A tap confirms through SlideInfoDialog.confirm on the owning dialog.
    SlideInfoDialog.confirm(this.owner);
  }
}
