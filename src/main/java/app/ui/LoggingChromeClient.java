/*
 * Chrome client that reads each page console message's text, then leaves handling to the default
 * WebChromeClient behaviour.
 */
package app.ui;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class LoggingChromeClient extends WebChromeClient {

    public LoggingChromeClient(AppWebView webView) {
    }

    public boolean onConsoleMessage(ConsoleMessage cm) {
        cm.message();
        return super.onConsoleMessage(cm);
    }
}
