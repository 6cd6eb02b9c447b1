/*
 * Purchase dialog that shows a product page in a WebView with Buy and Cancel buttons and drives
 * the store purchase. onCreateDialog builds the layout and loads the page, and onActivityCreated
 * binds the billing service, whose connection runs loadInventory; the pending purchase queue then
 * leads to the product details query. Both the page load and the details result may call
 * loadProductInfo, and whichever finishes last does it. Buy sends an init request whose token
 * launches the store flow, and onActivityResult verifies the returned purchase or sends an abort.
 * The error paths cast listener to ErrorCallback, report the error and dismiss.
 */
package app.billing.checkout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.ui.ErrorCallback;
import app.ui.NativeBridge;
import app.ui.SessionDialogFragment;
import app.billing.BillingError;
import app.billing.BillingService;
import app.billing.FallbackForwarder;
import app.billing.HistoryCallback;
import app.billing.InAppHelper;
import app.billing.ProductDetails;
import app.billing.PurchaseHelper;
import app.billing.PurchaseQueue;
import app.billing.PurchaseVerifier;
import app.billing.Purchase;
import app.billing.QueryPurchasesTask;
import app.billing.ResponseForwarder;
import app.billing.SkuDetailsHelper;
import app.billing.SystemException;
import app.config2.AppConfig;
import app.util.support.CommonUtils;
import com.norvivel.isnacademy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDialogFragment extends SessionDialogFragment
{
    /**
     * Created in onCreateDialog; setLoading dereferences it without a check, so it must not run
     * before then.
     */
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Optional page URL from the "previewURL" argument; it is used only when its host matches the
     * configured domain.
     */
    public String previewUrl;
    /**
     * Created and bound in onActivityCreated and unbound in onDestroy; the helpers built in
     * loadInventory share it.
     */
    public BillingService connection;
    public PurchaseHelper serviceHelper;
    public SkuDetailsHelper billingHelper;
    /**
     * Null until the details query succeeds; while null, startPurchase does nothing and onStart
     * turns the spinner on.
     */
    public ProductDetails product;
    /**
     * True while the page is still loading; while it is set, setProduct leaves loadProductInfo to
     * the page-finished callback.
     */
    public boolean loading;
    /**
     * Set from the host activity in onAttach or through setListener; each error path also casts it
     * to ErrorCallback.
     */
    public PurchaseListener listener;
    public String productId;
    public int requestCode;
    /**
     * Token from the init response, reused to build the abort request when the store result cannot
     * be parsed.
     */
    public String token;
    /**
     * Optional "context" argument, sent URL-encoded as the body of the init request.
     */
    public String developerContext;
    /**
     * Set in onCreateDialog and cleared in onDestroy; while it is set, a second fragment builds no
     * dialog.
     */
    public static PurchaseDialogFragment instance;

    @Override
    public void onStart()
    {
        // super.onStart shows the dialog, and this has to come first because AlertDialog buttons
        // exist only after the dialog is shown.
        super.onStart();

        if (product == null) {
            setLoading(true);
        }
        else {
            setLoading(false);
        }
        // Back presses and outside touches cannot close the dialog, so it ends only through the
        // code paths that dismiss it.
        getDialog().setCancelable(false);
        AlertDialog d = (AlertDialog)getDialog();
        // Listeners set on the button views replace the dialog's own click handling, so a click no
        // longer dismisses the dialog automatically and closing is left to the callbacks.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new CancelButtonListener(this));
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new BuyButtonListener(this));
    }
    /**
     * Called once the billing service connects. It builds the details and purchase helpers on that
     * connection, then feeds owned in-app purchases into a PurchaseQueue whose events go to
     * InventoryCallback.
     */
    public final void loadInventory()
    {
        billingHelper = new SkuDetailsHelper(connection, getActivity());
        serviceHelper = new PurchaseHelper(connection, getActivity());

        final PurchaseQueue queue = new PurchaseQueue(getActivity(), sessionData);
        final InventoryCallback callback = new InventoryCallback(this);
        // The service is assigned before the InAppHelper is built, because the helper takes the
        // service from the queue.
        queue.service = connection;
        final InAppHelper helper = new InAppHelper(queue.service, queue.context);
        final HistoryCallback historyCallback = new HistoryCallback(queue, callback);
        final Looper looper = Looper.myLooper();
        // already known purchases are handed over directly, otherwise they are queried first
        if (helper.purchases.size() > 0) {
            historyCallback.onHistoryLoaded(helper.purchases, null);
        }
        else {
            // The query runs for the "inapp" type and reports back on the current looper.
            helper.startTask(new QueryPurchasesTask(helper, "inapp", historyCallback), looper);
        }

    }
    /**
     * Hands the result pair {"success", ""} to the bridge callback held by the listener, runs that
     * callback, then closes the dialog.
     */
    public void finishWithSuccess()
    {
        final NativeBridge.BridgeCallback callback = ((ErrorCallback)listener).resultHolder;
        callback.result = new String[]{
                "success", ""
        };
        callback.run();
        getDialog().dismiss();
    }

    /**
     * Switches between spinner and page. true shows the spinner, hides the WebView and disables
     * both buttons; false does the reverse.
     */
    public void setLoading(final boolean enabled)
    {
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            if (webView != null) {
                webView.setVisibility(View.GONE);
            }
            if (getDialog() != null) {
                AlertDialog d = (AlertDialog)getDialog();
                d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
            }
        }
        else {
            progressBar.setVisibility(View.GONE);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }
            if (getDialog() != null) {
                AlertDialog d = (AlertDialog)getDialog();
                d.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                d.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
            }
        }
    }


    /**
     * Reads the arguments, builds the WebView above a progress bar in a vertical layout, loads
     * either the preview URL or the bundled page, and wraps everything in an AlertDialog without a
     * title.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Only one purchase dialog may exist at a time; any other instance returns null here
        // without touching its fields.
        if (instance != null) {
            return null;
        }
        instance = this;
        product = null;
        loading = true;
        // "product" and "requestcode" are read unconditionally, while "previewURL" and "context"
        // are optional.
        productId = getArguments().getString("product");
        requestCode = getArguments().getInt("requestcode");
        if (getArguments().containsKey("previewURL")) {
            previewUrl = getArguments().getString("previewURL");
        }
        if (getArguments().containsKey("context")) {
            developerContext = getArguments().getString("context");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final LinearLayout layout = new LinearLayout(getActivity());
        final LinearLayout outer = new LinearLayout(getActivity());
        // The outer layout keeps a minimum height of 320 dp even while the page has no content.
        outer.setMinimumHeight(CommonUtils.dpToPx(getActivity(), 320));
        layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                ));
        WebView view = new WebView(getActivity());
        view.setWebViewClient(new CheckoutWebViewClient(this));

        view.setWebChromeClient(new CheckoutWebChromeClient(this));
        AppConfig config = AppConfig.getInstance(getActivity());
        String userAgent = config.getWebViewUserAgent(getActivity());

        view.getSettings().setUserAgentString(userAgent);
        // A fixed 100 percent text zoom stops the system font scale from resizing the page.
        view.getSettings().setTextZoom(100);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging is turned on only for debuggable builds on API 19 and later.
            if ((0 != (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // On API 17 and later, media may start playing without a user gesture.
            view.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }



        view.getSettings().setJavaScriptEnabled(true);
        webView = view;
        AppConfig appConfig = AppConfig.getInstance(getActivity());
        // Records whether the preview URL was used; if it was not, the bundled page is loaded
        // below.
        boolean loaded = false;
        // a preview page is only loaded from the configured host
        if (previewUrl != null && !TextUtils.isEmpty(previewUrl)) {
            String host = Uri.parse(previewUrl.toLowerCase()).getHost();
            boolean hostsEqual = TextUtils.equals(host, sessionData.groupConfig.domain);
            if (hostsEqual) {
                view.loadUrl(previewUrl);
                loaded = true;
            }
        }

        if (!loaded) {
            // Fallback: the raw inapp resource is read as UTF-8, one character at a time, into a
            // string.
            final InputStream inputStream = getActivity().getResources().openRawResource(R.raw.inapp);

            final StringBuilder content = new StringBuilder();
            String html = "";
            int ch;
            try {
                final BufferedReader in = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                while ((ch = in.read()) != -1) {
                    content.append((char)ch);
                }
                // html is assigned only after the whole read, so an IOException leaves it empty
                // and an empty page is loaded.
                html = content.toString();
                inputStream.close();
            }
            catch (final IOException e) {
            }
            // The configured domain is the base URL, so relative links in the bundled page resolve
            // against it.
            view.loadDataWithBaseURL(sessionData.groupConfig.domain, html, "text/html", "utf-8", null);
            // The bundled page clears loading at once instead of waiting for the page-finished
            // callback.
            loading = false;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        view.setLayoutParams(params);
        layout.addView(view);
        progressBar = new ProgressBar(getActivity());
        LinearLayout.LayoutParams pparams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        pparams.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(pparams);
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        int progressPadding = CommonUtils.dpToPx(getActivity(), 50);
        progressBar.setPadding(progressPadding, progressPadding, progressPadding, progressPadding);
        progressBar.setLayoutParams(progressParams);
        layout.addView(progressBar);
        layout.setOrientation(LinearLayout.VERTICAL);

        outer.addView(layout);
        // The dialog-level button listeners given here are superseded by the ones onStart sets on
        // the button views.
        builder.setView(outer)
                .setPositiveButton("Buy", new BuyClickListener(this))
                .setNegativeButton("Cancel", new CancelClickListener(this));
        AlertDialog dlg = builder.create();
        // The title feature has to be requested before the dialog is shown and its content is set.
        dlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dlg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    public void setListener(final PurchaseListener listener)
    {
        this.listener = listener;
    }
    /**
     * Unbinds only when the connection reports a bound service, then clears instance so that a
     * later dialog can be created.
     */
    @Override
    public void onDestroy()
    {
        final BillingService connection = this.connection;
        final Context context = getActivity();
        if (connection.service != null) {
            context.unbindService(connection.serviceConnection);
        }
        instance = null;
        super.onDestroy();
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The connection is created and bound here; its onConnected callback starts loadInventory.
        connection = new BillingServiceConnection(this);
        connection.bind(getActivity());
    }
    public static void reportError(PurchaseDialogFragment fragment, BillingError error)
    {
        ((ErrorCallback) fragment.listener).setError(error);
        fragment.getDialog().dismiss();
    }
    /**
     * Stores the details. loadProductInfo runs here only if the page has already finished loading,
     * and the buttons are then enabled.
     */
    public static void setProduct(PurchaseDialogFragment fragment, final ProductDetails details)
    {
        fragment.product = details;
        if (!fragment.loading) {
            fragment.setLoading(false);
            fragment.loadProductInfo();
        }
    }
    /**
     * Handles the store activity's result only for request code 4. A parsed purchase goes to
     * server verification, and a parse failure triggers an abort request before the error is
     * reported.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == 4) {
            try {
                Purchase purchase = this.serviceHelper.parseResult(resultCode, data);
                PurchaseVerifier verifier = new PurchaseVerifier(sessionData);
                // Verification sends the developer payload, product id, order id and purchase
                // token; PurchaseInitCallback continues on success.
                verifier.verifyPurchase(getActivity(), purchase.developerPayload, purchase.productId, purchase.orderId, purchase.token, new PurchaseInitCallback(this, purchase));
            }
            catch (BillingError e) {
                PurchaseVerifier verifier = new PurchaseVerifier(sessionData);
                FragmentActivity activity = getActivity();
                final String token = this.token;
                final String productId = product.productId;
                final ErrorReportCallback callback = new ErrorReportCallback(this, e);
                String args;
                try {
                    // The abort URL carries the URL-encoded token from the init step and the group
                    // id.
                    args = verifier.billingStore.buildUrl(activity, "type=buy", "action=abort", "token=" + URLEncoder.encode(token, "UTF-8"), "group=" + verifier.billingStore.groupConfig.groupId);
                }
                catch (UnsupportedEncodingException e1) {
                    // UTF-8 is a required charset in Java, so this branch only satisfies the
                    // checked exception; it reports through the same callback.
                    callback.onError(new SystemException(-4));
                    return;
                }
                // No body is sent; FallbackForwarder routes the outcome to ErrorReportCallback,
                // which reports the original error either way.
                verifier.sendRequest(activity, args, null, new FallbackForwarder(verifier, callback));
            }
        }
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The host activity becomes the listener only when it implements PurchaseListener;
        // otherwise setListener has to supply one.
        if (getActivity() instanceof PurchaseListener) {
            listener = (PurchaseListener) getActivity();
        }

    }
    public void deliverError(BillingError error)
    {
        ((ErrorCallback) listener).setError(error);
        getDialog().dismiss();
    }

    /**
     * Static accessors through which the callback classes read and write the fragment's state;
     * setToken returns the value it stores.
     */
    public static String setToken(PurchaseDialogFragment fragment, String token)
    {
        return (fragment.token = token);
    }

    public static void startLoadInventory(PurchaseDialogFragment fragment)
    {
        fragment.loadInventory();
    }

    public static PurchaseHelper getServiceHelper(PurchaseDialogFragment fragment)
    {
        return fragment.serviceHelper;
    }

    public static ProductDetails getProduct(PurchaseDialogFragment fragment)
    {
        return fragment.product;
    }

    public static int getRequestCode(PurchaseDialogFragment fragment)
    {
        return fragment.requestCode;
    }

    public static String getProductId(PurchaseDialogFragment fragment)
    {
        return fragment.productId;
    }

    public static void startPurchase(PurchaseDialogFragment fragment)
    {
        // Nothing happens until the details query has stored a product.
        if (fragment.product != null) {
            fragment.setLoading(true);
            final PurchaseVerifier verifier = new PurchaseVerifier(fragment.sessionData);
            FragmentActivity activity = fragment.getActivity();
            final ProductDetails details = fragment.product;
            final String context = fragment.developerContext;
            final InitResponseCallback callback = new InitResponseCallback(fragment);
            // The init URL carries the product id and group id; the server's reply reaches
            // InitResponseCallback through ResponseForwarder.
            String args = verifier.billingStore.buildUrl(activity, "type=buy", "action=init", "product=" + details.productId, "group=" + String.valueOf(verifier.billingStore.groupConfig.groupId));
            String body = null;
            if (context != null && !context.isEmpty()) {
                try {
                    // For example, the context "a b&c" becomes the body "context=a+b%26c".
                    body = ("context=" + URLEncoder.encode(context, "UTF-8"));
                }
                catch (UnsupportedEncodingException e) {
                    callback.onError(new SystemException(-4));
                    return;
                }
            }
            verifier.sendRequest(activity, args, body, new ResponseForwarder(verifier, callback));
        }
    }

    /**
     * Error contract for the host; implementations must also be ErrorCallback, since the error
     * paths cast to it.
     */
    public interface PurchaseListener
    {
        void setError(BillingError error);
    }
    /**
     * Sends the title, description and price to the page by calling Purchase.onProduct through a
     * javascript: URL. If the page has no such object, a no-op handler is defined first, so the
     * call does not fail on a missing object.
     */
    public void loadProductInfo()
    {
        final String jsPurchase =
                "if (window['Purchase'] == undefined) {window['Purchase']={};window['Purchase']['onProduct']=function(e){};}"
                + "Purchase.onProduct(JSON.parse(\"%s\"));";
        JSONObject product = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so missing fields are absent from
            // the JSON; a JSONException keeps whatever fields were already put.
            product.put("description", this.product.description);
            product.put("title", this.product.title);
            product.put("price", this.product.price);
        }
        catch (JSONException e) {
        }
        String productInfo = product.toString();

        // the JSON text is embedded in a JavaScript string literal, so backslashes and quotes are escaped
        String js = String.format(String.format("javascript:(function() {\n%s\n})();", jsPurchase), productInfo.replace("\\", "\\\\").replaceAll("\"", "\\\\\""));

        // The inner format wraps the script in an immediately invoked function, and the outer
        // format fills its %s, so {"title":"A"} ends up as JSON.parse("{\"title\":\"A\"}").
        webView.loadUrl(js);

    }

}
