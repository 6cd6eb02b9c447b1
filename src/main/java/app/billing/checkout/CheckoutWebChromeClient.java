/*
 * Chrome client for the checkout WebView that passes every console message on to the default
 * WebChromeClient handling.
 */
package app.billing.checkout;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public class CheckoutWebChromeClient extends WebChromeClient
{
    public CheckoutWebChromeClient(final PurchaseDialogFragment fragment)
    {
    }
    @Override
    public boolean onConsoleMessage(ConsoleMessage cmsg)
    {
        return super.onConsoleMessage(cmsg);
    }
}
