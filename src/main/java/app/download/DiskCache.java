package app.download;

import android.content.Context;
import android.os.Environment;

import app.config2.UrlBuilder;
import app.config2.WebAppConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;

public class DiskCache {
    /**
     * Name of subdirectory where audio clip files are saved under media directory
     */
    public static String SLIDE_SND_DIR = "slide_snd";

    /**
     * Name of subdirectory for eposter files under the media directory
     */
    public static String EPOSTER_DIR = "eposter";

    /**
     * Streams requested data from the cache file.
     * If the cache file is missing or empty, queues a request
     * that downloads the data into the cache first.
     */
    public void load(Context context, WebAppConfig config, String fileName, UrlBuilder urlBuilder, LoadHandler listener, Object tag) {
        File cache;
        FileInputStream fis;
        boolean handled = false;
        RequestQueue queue;
        Request request;

        if (urlBuilder == null) {
            // no source data specified
            return;
        }

        cache = getCacheFile(context, urlBuilder.uri, fileName);
        if (cache != null && cache.exists() && cache.length() != 0) {
            // good, cache exists..
            try {
                fis = new FileInputStream(cache);
                handled = true;

                // success
                listener.onStreamReady(fis, tag);
                fis.close();
            } catch (FileNotFoundException ex) {
                // oops, file suddenly vanished, better download again
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!handled) {
            // cache not used, must download first...
            queue = RequestQueue.getInstance();

            request = new Request(
                    context,
                    config,
                    urlBuilder,
                    new ResponseHandler(
                            new FileCacheCallback(
                                    this,
                                    listener,
                                    tag,
                                    urlBuilder,
                                    fileName
                            )
                    )
            );

            // request raw bytes
            request.type = Request.TYPE_BYTE;
            // where to save data?
            request.cacheFile = getCacheFile(context, urlBuilder.uri, fileName);
            queue.enqueue(request);
        }
    }

    /**
     * Returns media cache directory descriptor,
     * creating it if necessary,
     * or null if no context is given.
     *
     * @return File pointing to media cache directory or null
     */
    public static File getCacheDir(Context activityContext) {
        File mediaDir, appDir;
        String path;
        if (activityContext == null) {
            return null;
        }

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mediaDir = activityContext.getExternalCacheDir();
        } else {
            mediaDir = activityContext.getCacheDir();
        }

        path = mediaDir.getAbsolutePath();
        appDir = new File(path, "talksonthego");
        if (!appDir.isDirectory()) {
            appDir.mkdir();
        }
        mediaDir = new File(appDir, "cache");
        if (!mediaDir.isDirectory()) {
            mediaDir.mkdir();
        }

        return mediaDir;
    }

    /**
     * Creates and returns a File descriptor
     * for a cached file matching supplied URI.
     * Returns null if uri is null or there is no cache directory.
     *
     * @param uri source URI to be used in the File naming scheme
     * @return File for requested URI in the media storage spec
     */
    public static File getCacheFile(Context context, URI uri, String fileName) {
        File mediaDir;
        String url;

        if (uri == null) {
            return null;
        }

        url = uri.toString();

        mediaDir = getCacheDir(context);
        if (mediaDir == null) {
            return null;
        }

        return new File(mediaDir, fileName + "_" + url.hashCode());
    }

    /**
     * Deletes the cached files whose names
     * start with the given prefix.
     */
    public static void clearCache(Context activityContext, String prefix) {
        File mediaDir = getCacheDir(activityContext);
        for (File fileToDelete : mediaDir.listFiles()) {
            if (fileToDelete.getName().startsWith(prefix + "_")) {
                fileToDelete.delete();
            }
        }


    }
}
