/*
 * Works out a power-of-two sample size for decoding an image file at the size of a target view,
 * reading only the file's bounds and not its pixels. The constructor captures the view's width and
 * height before calling loadBounds, because loadBounds compares the image against those fields.
 * loadBounds stores the path and records the decoded bounds in sampledWidth and sampledHeight.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.ui.RegionImageView;

public class ImageDownsampler {
    public int targetWidth = 0, targetHeight = 0;
    public String path = null;
    public RegionImageView target = null;

    public ImageDownsampler(String path, RegionImageView target) {
        this.target = target;
        // The size is captured once at construction; later size changes of the view are not seen.
        this.targetWidth = target.getWidth();
        this.targetHeight = target.getHeight();
        this.loadBounds(path);
    }


    public void loadBounds(String path) {
        this.path = path;
        if ((this.path != null) && (this.target != null) && (this.path != null)) {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight without
                // allocating a bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(this.path, options);
                int targetWidth = this.targetWidth, targetHeight = this.targetHeight;
                int height = options.outHeight, width = options.outWidth;
                int scale = 1;
                if (height > targetHeight || width > targetWidth) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    // The scale doubles while both halved dimensions, divided by the current
                    // scale, still exceed the target. Example: a 4000x3000 image for a 500x400
                    // target has halves of 2000x1500; the scale goes 1, 2, 4 and stops at 4,
                    // because 1500/4 = 375 no longer exceeds 400.
                    while ((halfHeight / scale) > targetHeight && (halfWidth / scale) > targetWidth) {
                        scale *= 2;
                    }
                }
                options.inSampleSize = scale;
                options.inJustDecodeBounds = false;
                this.sampledWidth = options.outWidth;
                this.sampledHeight = options.outHeight;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public int sampledWidth = 0;

    public int sampledHeight = 0;

}
