/*
 * Turns a yes/no answer into either a download of the stored url or an immediate false reply on
 * the bridge callback.
 */
package app.ui;

public class BooleanCallback implements WebModuleActivity.WebCallback {

    public final NativeBridge.BridgeCallback callback;
    public final String url;
    public final WebModuleActivity host;

    public void onResult(boolean b) {
        if (b) {
            host.downloadFile(callback, url);
        }
        else {
            // On a refusal nothing is downloaded, and the bridge caller gets false right away.
            callback.result = new Boolean(false);
            callback.run();
        }
    }


    public BooleanCallback(WebModuleActivity webModuleActivity, NativeBridge.BridgeCallback reply, String url) {
        this.host = webModuleActivity;
        this.callback = reply;
        this.url = url;
    }
}
