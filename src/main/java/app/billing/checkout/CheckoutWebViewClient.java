/*
 * Page-load callbacks for the checkout WebView: once a page finishes, the fragment leaves its
 * loading state, enables its buttons and shows the page.
 */
package app.billing.checkout;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CheckoutWebViewClient extends WebViewClient
{
    public final PurchaseDialogFragment fragment;
    public CheckoutWebViewClient(final PurchaseDialogFragment fragment)
    {
        super();
        this.fragment = fragment;
    }
    @Override
    public void onPageFinished(WebView view, String url)
    {
        super.onPageFinished(view, url);
        fragment.loading = false;
        // Product details that arrived while the page was loading are pushed now; setProduct
        // covers the opposite order.
        if (fragment.product != null) {
            fragment.loadProductInfo();
        }
        fragment.setLoading(false);
        view.setVisibility(View.VISIBLE);
    }
}
