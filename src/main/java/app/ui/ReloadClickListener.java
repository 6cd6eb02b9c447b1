/*
 * Retry handler for a ForumFragment: takes the retry view out of its container, blanks the current
 * page, reloads it and shows the web view again.
 */
package app.ui;

import android.view.View;

public class ReloadClickListener implements View.OnClickListener {
    public final RetryWebClient holder;

    public ReloadClickListener(RetryWebClient holder) {
        this.holder = holder;
    }

    public void onClick(View view) {
        ForumFragment.getContainer(this.holder.fragment).removeView(ForumFragment.getRetryView(this.holder.fragment));
        ForumFragment.getWebView(this.holder.fragment).clearPage();
        ForumFragment.getWebView(this.holder.fragment).reload();
        ForumFragment.getWebView(this.holder.fragment).setVisibility(View.VISIBLE);
    }
}
