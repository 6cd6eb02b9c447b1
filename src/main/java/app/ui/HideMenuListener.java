/*
 * Click handler that calls resetBrowseViews(false) on the held activity; the clicked view itself
 * is not used.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavActivity;

public class HideMenuListener implements View.OnClickListener {

   public final MultinavActivity activity;

   public HideMenuListener( MultinavActivity activity )
   {
      this.activity = activity;
   }
   @Override
   public void onClick(View v) {
      activity.resetBrowseViews(false);
   }
}
