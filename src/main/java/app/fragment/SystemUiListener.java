/*
 * Reapplies the activity's system UI flags to the view after a visibility change, unless the flags
 * already match or fullscreen is still set.
 */
package app.fragment;

import android.view.View;

import com.dallania.ui.viewer.MWCViewerActivity;

public class SystemUiListener implements View.OnSystemUiVisibilityChangeListener
{
  public final MWCViewerActivity activity;
  public final View view;

  public SystemUiListener(MWCViewerActivity activity, View view)
  {
    this.activity = activity;
    this.view = view;
  }

  @Override
  public void onSystemUiVisibilityChange(int visibility)
  {
    // So when the fullscreen bit is cleared, the flags are set again.
    if (visibility == MWCViewerActivity.getSystemUiFlags(activity) || (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0)
    {
      return;
    }

    view.setSystemUiVisibility(MWCViewerActivity.getSystemUiFlags(activity));
  }
}
