package app.download;

import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Stream-based slide handler to obtain slide image for slide view to show it
 */
public class StreamBitmapDecoder extends HttpFetcher {
    /**
     * Class constructor.
     *
     * @param token   string passed on to the fetcher
     * @param request Request object containing parameters of initial request
     */
    public StreamBitmapDecoder(String token, Request request) {
        super(token, request);


    }

    /**
     * Method run when image data sought is ready.
     * Decodes image to bitmap and forwards it to the request
     *
     * @param stream InputStream with image data sought
     */
    @Override
    public void onStreamReady(InputStream stream) {
        BitmapFactory.Options options;

        if (this.failed) {
            if (this.request.cacheFile != null) {
                this.request.cacheFile.delete();
            }
            this.request.onBitmapDecoded(null);
        } else {
            options = new BitmapFactory.Options();

            if (this.request.cacheFile != null) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(stream, null, options);

                options.inSampleSize = BitmapDecoder.calcSampleSize(options, this.request.width, this.request.height);

                options.inJustDecodeBounds = false;
                // the bounds pass used up the stream; the decode reads the cache file anew
                BitmapDecoder.closeQuietly(stream);
                try {
                    stream = new FileInputStream(this.request.cacheFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    stream = null;
                }
            }

            this.request.onBitmapDecoded(BitmapFactory.decodeStream(stream, null, options));
            BitmapDecoder.closeQuietly(stream);

        }
    }
}
