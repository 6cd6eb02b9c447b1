/*
 * Click listener that reloads the activity's main web view and, when a separate content web view
 * exists, that one too, restoring full opacity on each. It then hides the retry layout and clears
 * that layout's click listener.
 */
package app.ui;

import android.view.View;

import com.dallania.ui.MultinavActivity;

public class MultinavReloadClickListener implements View.OnClickListener {

  public final MultinavActivity activity;

  public MultinavReloadClickListener(MultinavActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.webView.reload();
    activity.webView.setAlpha(1.0f);
    // When both fields refer to the same view, it is reloaded only once.
    if (activity.contentWebView != activity.webView) {
      activity.contentWebView.reload();
      activity.contentWebView.setAlpha(1.0f);
    }
    activity.retryLayout.setVisibility(View.GONE);
    activity.retryLayout.setOnClickListener(null);
  }
}
