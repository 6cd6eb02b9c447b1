/*
 * Starts a DownloadManager download of the handler's url when a dialog button is pressed, sending
 * the cookies held for that url and saving under the chosen file name in the public Downloads
 * folder. A DownloadCompleteReceiver registered after the enqueue opens the file once that one
 * download finishes.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import app.download.CookieHelper;

public class DownloadClickListener implements DialogInterface.OnClickListener {
    public final WebModuleActivity.DownloadHandler info;
    public final String fileName;
    public final String mimeType;
    public final WebModuleActivity activity;

    public DownloadClickListener(WebModuleActivity.DownloadHandler info, WebModuleActivity activity, String fileName, String mimeType) {
        this.info = info;
        this.activity = activity;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    public void onClick(DialogInterface dlg, int id) {
        DownloadManager downloadManager = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(this.info.url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        String cookieString = CookieHelper.getInstance(this.activity).getCookie(this.activity, this.info.url);
        request.addRequestHeader("Cookie", cookieString);
        // 3 combines DownloadManager.Request.NETWORK_MOBILE and NETWORK_WIFI, so either network
        // may be used, but not while roaming.
        request.setAllowedNetworkTypes(3);
        request.setAllowedOverRoaming(false);
        request.setTitle(this.fileName);
        request.setVisibleInDownloadsUi(true);
        request.setDescription(this.info.userAgent);

        try {
            // This throws IllegalStateException when external storage cannot be used; the user
            // gets a short toast and nothing is enqueued.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, this.fileName);
        } catch (IllegalStateException e) {
            Toast.makeText(this.activity, "External storage download not found.", 0).show();
            return;
        }

        long enqueueId = downloadManager.enqueue(request);
        // The receiver gets the enqueue id so it reacts only to this download.
        DownloadCompleteReceiver r = new DownloadCompleteReceiver(this, enqueueId, downloadManager);
        this.activity.registerReceiver(r, new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE"));
    }
}
