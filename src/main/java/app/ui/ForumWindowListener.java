/*
 * Actions a host activity gives the forum controller: showing content, closing, opening URLs and
 * replacing the session.
 */
package app.ui;

import app.config2.WebAppConfig;

public interface ForumWindowListener {
    void showContent();
    void dismiss();
    void openUrl(String url);
    void setSession(WebAppConfig session);
}
