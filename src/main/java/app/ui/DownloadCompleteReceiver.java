/*
 * Handles the system download-complete broadcast for one DownloadManager id, taking the mime type
 * and activity from the DownloadClickListener that enqueued it.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * Waits for one download and opens the file when its status is successful. It unregisters itself
 * afterwards.
 */
public class DownloadCompleteReceiver extends BroadcastReceiver {
    public final DownloadClickListener outer;
    public final long downloadId;
    public final DownloadManager downloadManager;

    public DownloadCompleteReceiver(DownloadClickListener outer, long downloadId, DownloadManager downloadManager) {
        this.outer = outer;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
    }

    public void onReceive(Context context, Intent intent) {
        // "extra_download_id" is the value of DownloadManager.EXTRA_DOWNLOAD_ID; broadcasts for
        // other downloads are ignored and leave the receiver registered.
        long downloadId = intent.getLongExtra("extra_download_id", 0L);
        if (this.downloadId == downloadId) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            Cursor c = this.downloadManager.query(query);
            // A failed or unknown download starts nothing but still closes the cursor and
            // unregisters.
            if (c.moveToFirst()) {
                String uri = c.getString(c.getColumnIndex("local_uri"));
                int status = c.getInt(c.getColumnIndex("status"));
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Intent openIntent = new Intent();
                    openIntent.setDataAndType(Uri.parse(uri), outer.mimeType);
                    outer.activity.startActivity(openIntent);
                }
            }
            c.close();

            // Unregisters through the same activity that registered it in DownloadClickListener.
            this.outer.activity.unregisterReceiver(this);
        }

    }
}
