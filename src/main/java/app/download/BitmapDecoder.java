package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Provides access to scaled bitmaps to be used in SlideLayoutViews
 *
 */
public class BitmapDecoder extends DiskCache {
    /**
     * Name of subdirectory where slide image files are saved under media directory
     */
    public static String SLIDE_DIR = "slide";

    public static int calcSampleSize(BitmapFactory.Options options, int requiredWidth, int requiredHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > requiredHeight || width > requiredWidth) {

            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) height / (float) requiredHeight);
            final int widthRatio = Math.round((float) width / (float) requiredWidth);

            // Use the ratio of the shorter side as inSampleSize value
            inSampleSize = width > height ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * Decodes and scales a file-stored bitmap.
     *
     * @param file local cached file to decode
     * @param reqWidth  requested bitmap width
     * @param reqHeight requested bitmap height
     * @return bitmap object containing scaled and decoded image
     */
    public static Bitmap decodeSampled(File file, int reqWidth, int reqHeight) {
        BitmapFactory.Options options;
        FileInputStream fis = null;
        Bitmap ret;

        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(fis, null, options);
        closeQuietly(fis);

        // Calculate inSampleSize
        options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            fis = null;
        }
        ret = BitmapFactory.decodeStream(fis, null, options);
        closeQuietly(fis);

        return ret;
    }

    static void closeQuietly(InputStream stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
