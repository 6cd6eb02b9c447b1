/*
 * Hosts a web page in an AppWebView and links it to native features, with page notifications sent
 * through webView.callJsFunction. onCreate builds the permission-callback map and the
 * ActivityBridge before the subclass builds its views. Module navigation runs from loadScopeList
 * to processModule, which reports a group at once or asks EventReporter for a single rule's
 * content, and dispatchScopeContent sorts loaded content into onModuleResult or onScopeSlide. A
 * download may first request storage permission; then a background DownloadTask reads the response
 * headers and posts them to a DownloadHandler, which shows a confirmation dialog and answers the
 * bridge callback. Results from child activities, the purchase dialog and scans return through
 * onActivityResult, routed by request code.
 */
package app.ui;

import app.util.support.CommonUtils;
import android.support.v4.app.Fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;

import app.auth.LoginManager;
import content.model.Container;
import content.model.GroupSlot;
import content.model.IndexedList;
import content.model.TrackList;
import app.config2.AppConfig;
import app.config2.Rule;
import app.config2.RuleList;
import app.config2.RuleNode;
import app.config2.ScanResultHandler;
import app.config2.WeakHandler;
import app.config2.WebAppConfig;
import app.download.RequestQueue;
import app.plist.parse.EventReporter;
import app.billing.checkout.PurchaseDialogFragment;
import com.norvivel.isnacademy.R;
import com.dallania.ui.viewer.MWCViewerActivity;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base class for activities which host web modules.
 */
public abstract class WebModuleActivity extends BaseSessionActivity {

    /**
     * Callbacks waiting for a permission answer, keyed by the request code passed to
     * requestPermissions; each entry is removed once its answer arrives.
     */
    public HashMap<Integer, WebCallback> pendingPermissionCallbacks;

    public BridgeInterface bridge;

    /**
     * Marker type with no methods, used only as the value type of pendingPermissionCallbacks.
     */
    interface WebCallback {
    }

    /**
     * Runs the header request off the calling thread and never returns its result directly: the
     * outcome is posted as a message to the handler, so the dialog and callback run in
     * DownloadHandler.handleMessage.
     */
    static private class DownloadTask extends AsyncTask<Object, Void, Object> {
        @Override
        public Object doInBackground(Object[] objects) {
            // The argument order must match downloadFile's execute call: index 0 is the URL, 1 the
            // handler, 2 the user agent.
            final Handler handler = (Handler) objects[1];
            final String userAgent = (String) objects[2];
            String url = (String) objects[0];

            try {
                URL tempUrl = new URL(url);
                HttpURLConnection urlConnection = (HttpURLConnection) tempUrl.openConnection();
                Message result;

                urlConnection.setRequestProperty("User-Agent", userAgent);
                // No request body is sent, so the connection stays a plain GET.
                urlConnection.setDoOutput(false);

                urlConnection.connect();
                // Only status 200 counts as success; 204 or 206, for example, are reported as
                // ERROR with no header data.
                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    result = handler.obtainMessage(DownloadHandler.ERROR);
                } else {
                    urlConnection.getContentType();
                    // Header names are matched whatever their case, as HTTP has them.
                    Map<String, List<String>> fields = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);
                    for (Map.Entry<String, List<String>> field : urlConnection.getHeaderFields().entrySet()) {
                        // HttpURLConnection lists the status line under a null key, and the
                        // case-insensitive comparator cannot compare null, so that entry is
                        // skipped.
                        if (field.getKey() != null) {
                            fields.put(field.getKey(), field.getValue());
                        }
                    }
                    result = handler.obtainMessage(DownloadHandler.SUCCESS, fields);
                }

                // The headers were already copied into fields, so the connection can be closed
                // after the message is sent.
                result.sendToTarget();
                urlConnection.disconnect();
            } catch (IOException e) {
                Message error = handler.obtainMessage(DownloadHandler.ERROR);
                error.sendToTarget();
            }

            return 0;
        }
    }

    /**
     * Receives the DownloadTask outcome and answers the bridge callback once: true after a success
     * message, false after an error.
     */
    static class DownloadHandler extends WeakHandler<WebModuleActivity> {
        static final int SUCCESS = 1;
        static final int ERROR = 2;

        public String userAgent;
        public String url;
        public NativeBridge.BridgeCallback callback;

        public DownloadHandler(String ua, String aUrl, NativeBridge.BridgeCallback cb, WebModuleActivity owner) {
            super(owner);
            userAgent = ua;
            url = aUrl;
            callback = cb;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);

            // When ref yields no activity, the callback is dropped without ever being run.
            WebModuleActivity activity = ref.get();
            if (activity == null) {
                callback = null;
                return;
            }

            if (msg.what == SUCCESS) {
                Map<String, List<String>> fields = (Map) msg.obj;
                // fields uses a case-insensitive map, so a header sent as "content-type" is also
                // found here.
                if (fields.containsKey("Content-Type")) {
                    long contentLength = -1;
                    // Only the first value of each header is used.
                    String contentType = fields.get("Content-Type").get(0);
                    MimeTypeMap map = MimeTypeMap.getSingleton();
                    // For example, "application/pdf" usually maps to "pdf", giving "document.pdf".
                    String extension = map.getExtensionFromMimeType(contentType);
                    String fileName = "document";

                    if (extension != null && !extension.isEmpty()) {
                        fileName = "document." + extension;
                    }

                    // A Content-Length that is not a decimal number throws NumberFormatException
                    // here.
                    if (fields.containsKey("Content-Length")) {
                        // -1 marks an unknown length, which leaves the size string below empty.
                        // A file may be larger than an int holds.
                        contentLength = Long.parseLong(fields.get("Content-Length").get(0), 10);
                    }

                    if (fields.containsKey("Content-Disposition")) {
                        String dispo = fields.get("Content-Disposition").get(0);
                        // For example, 'attachment; filename="a/b/report.pdf"' splits into
                        // "attachment" and 'filename="a/b/report.pdf"'.
                        String[] disposParts = dispo.split("\\s*;\\s*");
                        // Only an attachment whose filename is the second part is read; inline
                        // dispositions keep the name from the content type.
                        if (disposParts[0].equalsIgnoreCase("attachment") && disposParts.length > 1) {
                            Matcher m = Pattern.compile("filename=\"(.+)\"").matcher(disposParts[1]);

                            // The quoted name is taken greedily up to the last quote in the part.
                            if (m.groupCount() >= 1 && m.find()) {
                                String tmp = m.group(1);
                                // Any directory part is dropped, so "a/b/report.pdf" becomes
                                // "report.pdf".
                                int pathInd = tmp.lastIndexOf("/");
                                if (pathInd < 0) {
                                    fileName = tmp;
                                } else {
                                    fileName = tmp.substring(pathInd + 1);
                                }

                                int extInd = fileName.lastIndexOf(".");
                                // A dot at index 0, as in ".profile", is not treated as an
                                // extension.
                                if (extInd > 0) {
                                    int extSize = fileName.length() - extInd - 1;
                                    // Only extensions of one to four characters are looked up;
                                    // "report.pdf" gives extSize 3, so the type becomes the one
                                    // the map gives for "pdf".
                                    if (extSize < 5 && extSize > 0) {
                                        MimeTypeMap mt = MimeTypeMap.getSingleton();
                                        String extensionType = mt.getMimeTypeFromExtension(fileName.substring(extInd + 1));
                                        // an extension the map does not know keeps the header's type
                                        if (extensionType != null) {
                                            contentType = extensionType;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    String sizeStr = "";
                    double size = contentLength;

                    // Worked example: 3500000 gives "3500000B", then 3417.96 gives "3417KB", then
                    // 3.34 gives "3MB". A length of 0 or -1 leaves sizeStr empty.
                    if (contentLength > 0) {
                        sizeStr = String.valueOf((int) Math.floor(size)) + "B";
                    }

                    if (contentLength > 1024) {
                        size = size / 1024;
                        sizeStr = String.valueOf((int) Math.floor(size)) + "KB";
                    }

                    // These later steps test the already divided size, so each step divides the
                    // previous unit by 1024.
                    if (size > 1024) {
                        size = size / 1024;
                        sizeStr = String.valueOf((int) Math.floor(size)) + "MB";
                    }

                    if (size > 1024) {
                        size = size / 1024;
                        sizeStr = String.valueOf((int) Math.floor(size)) + "GB";
                    }

                    // The positive button gets the resolved file name and content type; the
                    // message shows the name with the size on a second line.
                    builder
                        .setMessage(String.format("%s\n%s", fileName, sizeStr))
                        .setPositiveButton("Yes", new DownloadClickListener(this, activity, fileName, contentType))
                        .setNegativeButton(R.string.download_no_button, new CancelClickListener(this))
                        .setTitle(R.string.download_alert_title);

                    builder.create();
                    builder.show();
                }
                // Success is reported as true even when the response had no Content-Type and no
                // dialog was shown.
                callback.result = true;
                callback.run();
                callback = null;
            } else if (msg.what == ERROR) {
                // Clearing callback after the run drops the handler's reference once it has
                // reported.
                callback.result = false;
                callback.run();
                callback = null;
            }
        }
    };

    /**
     * Stays null until a subclass assigns it; onDestroy resets it to null.
     */
    public AppWebView webView = null;
    /**
     * Set by onResult and cleared in onActivityResult once it has taken the scan result.
     */
    public ScanResultHandler resultHandler;

    public abstract void setFullscreen(boolean isFull);

    public abstract void setLoading(boolean isLoading);

    public abstract void initViews(Bundle savedInstanceState);

    public void onBeforeCreate(Bundle savedInstanceState) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses get this hook before the callback map and bridge exist, so it must not rely
        // on either.
        onBeforeCreate(savedInstanceState);
        pendingPermissionCallbacks = new HashMap<>();

        // The bridge must exist before initViews, because createWebView passes it to attachClient.
        bridge = new ActivityBridge(this, this, groupSession);

        initViews(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Returns the launching intent as result data with a fixed result code.
     */
    public void finishWithResult() {
        Intent data = getIntent();
        setResult(196608, data);
        finish();
    }

    public void onViewerResult(int requestCode, int resultCode, Intent data) {
        // The result intent's component names the activity that produced it; its class is resolved
        // by name.
        ComponentName component = data.getComponent();
        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
        }

        // An unknown class name leaves activityClass null, which never matches, so no navigation
        // happens.
        if (activityClass == MWCViewerActivity.class && resultCode == 1) {
            onNavigateToScope((Rule) data.getExtras().getSerializable("scope_info"));
        }
    }

    public void onModuleEventAt(RuleNode info, int nodeIndex) {}

    public abstract void onTitleChanged(String title);

    public abstract void onLoadError(String url);

    public void onPageLoad(WebView view, String url, int id) {}

    public void onModuleEvent(RuleNode info) {}

    public abstract void onScopeResult(Rule info, Container content);

    public abstract void onModuleResult(RuleNode info, Container content);

    public abstract void onScopeSlide(Rule info, Container content);

    public abstract void onUrlNavigate(String url);

    public abstract void onReload();

    public void onModuleOpened(RuleNode info) {}

    public void processModule(RuleNode module) {
        // A group is reported at once with null content; a single module goes through
        // EventReporter with a ResponseHandler.
        boolean isGroup = module.isGroup();

        if (isGroup) {
            RuleList list = (RuleList) module;
            onModuleOpened(list);
            onModuleResult(list, null);
            onModuleEvent(list);
        } else {
            // Only the first rule of a non-group module is used.
            Rule scope = module.getRule(0);
            onModuleOpened(scope);
            RequestQueue.getInstance().dispatchPending();

            ResponseHandler handler = new ResponseHandler(this, scope);
            EventReporter.getInstance().report(this, groupSession, scope, null, handler);
        }
    }

    public void dispatchScopeContent(Rule info, Container content) {
        IndexedList<?> item = null;

        // A single item is taken as is, otherwise the first module item is looked up
        if (content.children.size() == 1) {
            item = content.children.get(0);
        } else {
            for (IndexedList<?> candidate : content.children) {
                if (candidate instanceof GroupSlot) {
                    item = candidate;
                    break;
                }
            }
        }

        // Example: a single TrackList child leads to onScopeSlide; several children containing a
        // GroupSlot lead to onModuleResult; no children, or several with no GroupSlot, leave item
        // null and call neither.
        if (item instanceof GroupSlot) {
            onModuleResult((RuleNode) info, content);
        } else if (item instanceof TrackList) {
            onScopeSlide(info, content);
        }
    }

    /**
     * When auto login cannot start, the callback receives "invalid" and the activity finishes.
     * Otherwise ResultCallback reports the result.
     */
    public void verifyAccess(final NativeBridge.BridgeCallback callback) {
        // ResultCallback wraps the bridge callback so the login outcome can be reported to the
        // page.
        boolean autoLogin = LoginManager.getInstance().autoLogin(
            getApplicationContext(), groupSession, new ResultCallback(this, callback));

        if (!autoLogin) {
            callback.result = "invalid";
            callback.run();
            finishWithResult();
        }
    }

    /**
     * BridgeWebViewClient is created with this activity as both arguments, and its client is tied
     * to the bridge and the configured group domain.
     */
    public AppWebView createWebView(String url, Bundle savedInstanceState) {
        AppWebView result = new BridgeWebViewClient(this, this, url);
        result.attachClient(bridge, groupSession.groupConfig.domain);
        result.restoreSavedState(savedInstanceState);
        return result;
    }

    /**
     * Converts loosely typed values from bridge maps: null and unsupported types give 0, a Number
     * is truncated (2.9 gives 2), and a String is parsed as decimal, so "12" gives 12 and "abc"
     * throws NumberFormatException.
     */
    public final long toLong(Object obj) {
        if (obj == null) {
            return 0;
        } else if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else if (obj instanceof String) {
            return new Long((String) obj);
        } else {
            return 0;
        }
    }

    public void loadScopeList(final long ceId, final ArrayList<HashMap<String, Object>> list) {
        // ceId is narrowed to int here and in every Rule, so values outside the int range wrap.
        RuleList scopeList = new RuleList((int) ceId);

        scopeList.value = 1;

        for (HashMap<String, Object> rule : list) {
            // A missing key gives null, which toLong turns into 0.
            int slideId = (int) toLong(rule.get("slide_id"));
            int confId = (int) toLong(rule.get("cm_id"));
            int ctype = (int) toLong(rule.get("c_id"));
            int eventId = (int) toLong(rule.get("ce_id"));

            Rule r = new Rule((int) ceId, eventId, 1, ctype, confId, slideId);

            scopeList.rules.add(r);
        }

        processModule(scopeList);
    }

    public void notifyWindowClosed(String url) {
        HashMap<String, Object> data = new HashMap<>();

        data.put("url", url);
        webView.callJsFunction("onCloseWindow", new HashMap[]{data});
    }

    public void notifyModuleClosed(RuleNode info) {
        HashMap<String, Object> data = new HashMap<>();

        // A single rule reports its conf and ctype; a group sends zero for both.
        if (!info.isGroup()) {
            Rule s = (Rule) info;
            data.put("cm_id", s.conf);
            data.put("c_id", s.ctype);
        } else {
            data.put("cm_id", 0);
            data.put("c_id", 0);
        }

        webView.callJsFunction("onCloseModule", new HashMap[]{data});
    }

    /**
     * Tells the page which event, ctype and conf to show, with the keys the page reads.
     */
    public void onNavigateToScope(Rule info) {
        HashMap<String, Object> data = new HashMap<>();

        data.put("ce_id", info.event);
        data.put("c_id", info.ctype);
        data.put("cm_id", info.conf);
        webView.callJsFunction("onNavigateToScope", new HashMap[]{data});
    }

    /**
     * A new scan replaces any earlier handler, which onActivityResult then cannot reach.
     */
    public void onResult(final NativeBridge.BridgeCallback cb) {
        resultHandler = new ScanResultHandler();
        resultHandler.startScan(this, cb);
    }

    /**
     * Returns true only when it has taken over the navigation by passing a same-domain destination
     * to openUri.
     */
    public boolean handleLoginUrl(WebView view, String url) {
        Uri loadUri = Uri.parse(url);

        if (loadUri.getHost() == null) {
            return false;
        }

        // The path needs at least one segment before login: "/app/login/" matches, "/login" does
        // not.
        if (loadUri.getHost().equals(groupSession.groupConfig.domain) && Pattern.matches("^.+/login/?$", loadUri.getPath())) {
            // Prepare the full destination URI. Without one the login page loads as it is.
            String destination = loadUri.getQueryParameter("vxc");
            // The destination comes from the vxc query parameter.
            if (destination == null) {
                return false;
            }
            Uri fwdUrl = Uri.parse(destination);

            // Without a host, the destination is completed with the login URI scheme and the configured host
            if (fwdUrl.getHost() == null) {
                String destFragment = fwdUrl.getEncodedFragment();
                String destQuery = fwdUrl.getQuery();
                fwdUrl = Uri.parse(loadUri.getScheme() + "://" + groupSession.groupConfig.domain + fwdUrl.getPath() +
                    (destQuery == null ? "" : "?" + destQuery) +
                    (destFragment == null ? "" : "#" + destFragment));
            }

            // A destination on another host is not opened and the method returns false.
            if (fwdUrl != null && fwdUrl.getHost().equals(groupSession.groupConfig.domain)) {
                openUri(view, fwdUrl);
                return true;
            }
        }

        return false;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
        if (url != null && url.contains("data:text/html")) {
        }
    }

    /**
     * The load is handed to WebLoadCallback through auto login; if auto login cannot start, the
     * activity finishes with its result.
     */
    public void openUri(final WebView source, final Uri uri) {
        boolean autoLogin = LoginManager.getInstance().autoLogin(
            getApplicationContext(), groupSession, new WebLoadCallback(this, source, uri));

        if (!autoLogin) {
            finishWithResult();
        }
    }

    public void downloadFile(final NativeBridge.BridgeCallback cb, final String url) {
        // Storage access permission may be needed
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
            (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {

            BooleanCallback callback = new BooleanCallback(this, cb, url);

            // The callback's hash code serves as both map key and request code, so
            // onRequestPermissionsResult can find it again.
            pendingPermissionCallbacks.put(callback.hashCode(), callback);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, callback.hashCode());
            return;
        }

        AppConfig config = AppConfig.getInstance(this);
        String userAgent = config.getUserAgent(this);
        Handler handler = new DownloadHandler(userAgent, url, cb, this);

        DownloadTask task = new DownloadTask();
        // Argument order matches the indexes read in DownloadTask.doInBackground.
        task.execute(url, handler, userAgent);
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the scan handler reports it handled this result, it is dropped and no other routing
        // runs.
        if (resultHandler != null && resultHandler.onActivityResult(requestCode, data)) {
            resultHandler = null;
        } else {
            // Request code 4 and the tag BUY_DIALOG match what startPurchase gives the purchase
            // dialog; its result goes to that fragment only and skips the viewer handling below.
            if (requestCode == 4) {
                Fragment prev = getSupportFragmentManager().findFragmentByTag("BUY_DIALOG");

                if (prev != null) {
                    prev.onActivityResult(requestCode, resultCode, data);
                }

                return;
            } else {
                // The navigation flag is tested before the code is masked, because masking removes
                // it.
                boolean hasNavigated = CommonUtils.hasFlag(resultCode, 65536);
                if (hasNavigated) {
                    Bundle extras = data.getExtras();

                    // Code 2 carries a closed module in "scope"; code 1 carries a closed window
                    // URL in "url".
                    if (requestCode == 2) {
                        notifyModuleClosed((RuleNode) extras.getSerializable("scope"));
                    } else if (requestCode == 1) {
                        notifyWindowClosed((String) extras.get("url"));
                    }
                }
            }

            // Only keep the lower two bytes
            resultCode &= 0xFFFF;

            if (resultCode > 0) {
                // There may be a result to load, determine which activity is responsible
                onViewerResult(requestCode, resultCode, data);
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // webView must be assigned before onStart, since nothing in this class sets it.
        webView.callJsFunction("onVisible", null);
    }

    @Override
    public void onNewIntent(Intent data) {
        super.onNewIntent(data);
    }

    @Override
    public void onDestroy() {
        // The view is detached from its parent before destroy, and the field is cleared so later
        // calls do not reach a destroyed view.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key only calls the page's onBack function and does not
        // finish the activity here.
        webView.callJsFunction("onBack", new HashMap[0]);
    }

    public boolean isMultinavUrl(WebView view, String urlStr) {
        Uri url = Uri.parse(urlStr);
        String scheme = url.getScheme();

        // True only when the parsed scheme is exactly "multinav".
        if (scheme.equals("multinav")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grants) {
        super.onRequestPermissionsResult(requestCode, perms, grants);

        // Only one permission is requested per code, so only the first grant entry is checked.
        WebCallback callback = pendingPermissionCallbacks.get(requestCode);

        // Every stored entry is a BooleanCallback, created in downloadFile.
        if (grants.length > 0 && grants[0] == PackageManager.PERMISSION_GRANTED) {
            ((BooleanCallback) callback).onResult(true);
        } else {
            ((BooleanCallback) callback).onResult(false);
        }

        // The entry is removed after its answer, so each request code is answered once.
        pendingPermissionCallbacks.remove(requestCode);
    }

    public static void startPurchase(WebModuleActivity activity, NativeBridge.BridgeCallback cb, String product, String transition, String preview) {
        WebAppConfig config = activity.groupSession;
        PurchaseDialogFragment dialog = null;

        // Only one purchase dialog can exist: while an instance is live, no new dialog is built
        // and the callback gets the locked answer.
        if (PurchaseDialogFragment.instance == null) {
            Bundle dialogArgs = new Bundle();

            dialogArgs.putString("product", product);
            // This request code makes the dialog's activity result come back to onActivityResult
            // as code 4.
            dialogArgs.putInt("requestcode", 4);

            // Empty or null transition and preview values are left out of the arguments.
            if (transition != null && !transition.isEmpty()) {
                dialogArgs.putString("context", transition);
            }
            if (preview != null && !preview.isEmpty()) {
                dialogArgs.putString("previewURL", preview);
            }

            dialog = (PurchaseDialogFragment) SessionDialogFragment.newInstance(PurchaseDialogFragment.class, config, dialogArgs);
        }

        if (dialog == null) {
            cb.result = new String[] { "locked", "Lock" };
            cb.run();
        } else {
            // ErrorCallback receives the dialog's outcome on behalf of the bridge callback.
            dialog.setListener(new ErrorCallback(activity, cb));

            dialog.show(activity.getSupportFragmentManager(), "BUY_DIALOG");
        }
    }
}
