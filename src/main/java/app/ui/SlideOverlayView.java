/*
 * Overlay that draws an arrow bitmap placed by a per-frame transform from a Track. setTime turns
 * playback time into a frame number, folds every segment started by that frame into one Segment,
 * stores it and invalidates. onDraw draws that Segment's arrow and requests another draw each
 * time.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.FrameLayout;

import com.norvivel.isnacademy.R;

import app.download.BitmapDecoder;
import content.model.Segment;
import content.model.Track;

public class SlideOverlayView extends FrameLayout {
    public Track slide;
    public Bitmap arrowBitmap;
    public Matrix matrix;
    /**
     * Result of the last setTime call; null until then, in which case nothing is drawn.
     */
    public Segment currentFrame;

    public void setTime(int millis) {
        if (this.slide.enabled) {
            // Example: 2500 ms at a ratio of 24 gives frame 60.
            int frame = (int) Math.round((double) millis / 1000.0D * (double) this.slide.ratio);
            Segment activeFrame = null;
            int numIds = this.slide.ids.size();
            // Past the last sequence frame, or with no ids, an empty Segment is used.
            if (this.slide.enabled && frame <= this.slide.sequence && numIds != 0) {
                int i = 0;
                // An empty Segment is also used while the first id lies after the frame, so
                // nothing has started yet.
                if (this.slide.ids.get(i) > frame) {
                    activeFrame = new Segment();
                } else {
                    activeFrame = new Segment();
                    int pos = 0;

                    // Apply every segment that has started up to the current frame
                    while (pos < numIds && this.slide.ids.get(pos) <= frame) {
                        Segment seq = this.slide.segments.get(pos);
                        if (seq.hidden) {
                            activeFrame.matrix = seq.getMatrix();
                            activeFrame.hidden = true;
                            activeFrame.visible = false;
                        }

                        if (seq.locked) {
                            activeFrame.opacity = seq.opacity;
                            activeFrame.visible = false;
                            activeFrame.locked = true;
                        }

                        // A visible segment resets the transform to identity and full opacity.
                        if (seq.visible) {
                            activeFrame.visible = true;
                            activeFrame.hidden = false;
                            activeFrame.locked = false;
                            if (activeFrame.matrix == null) {
                                activeFrame.matrix = new float[9];
                            }

                            activeFrame.matrix[0] = 1.0F;
                            activeFrame.matrix[1] = 0.0F;
                            activeFrame.matrix[2] = 0.0F;
                            activeFrame.matrix[3] = 0.0F;
                            activeFrame.matrix[4] = 1.0F;
                            activeFrame.matrix[5] = 0.0F;
                            activeFrame.matrix[6] = 0.0F;
                            activeFrame.matrix[7] = 0.0F;
                            activeFrame.matrix[8] = 1.0F;
                            activeFrame.opacity = 1.0D;
                        }

                        ++pos;
                    }
                }
            } else {
                activeFrame = new Segment();
            }

            activeFrame.index = frame;
            this.currentFrame = activeFrame;
            this.invalidate();
        }
    }

    public SlideOverlayView(Context context, Track slide) {
        super(context);
        this.matrix = new Matrix();
        this.setSlide(slide);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inScaled = false;
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow, opts);
        // The first pass reads only the image size; the sample size then shrinks the real decode
        // toward 24 by 36, and inScaled false skips density scaling.
        opts.inSampleSize = BitmapDecoder.calcSampleSize(opts, 24, 36);
        opts.inJustDecodeBounds = false;
        this.arrowBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow, opts);
        this.setWillNotDraw(false);
    }

    public void drawFrame(Segment frame, Canvas c) {
        if (frame != null) {
            Matrix mat = this.matrix;
            mat.setValues(frame.getMatrix());
            // Shifts the bitmap 9 px left and 5 px up in its own space before the frame transform
            // applies.
            mat.preTranslate(-9.0F, -5.0F);
            Paint paint = new Paint();
            // For a segment not marked visible, opacity 0.5 gives alpha 127.
            paint.setAlpha(frame.visible ? 0 : (int) (frame.opacity * 255.0D));
            paint.setAntiAlias(true);
            c.drawBitmap(this.arrowBitmap, mat, paint);
        }
    }

    public void onDraw(Canvas canvas) {
        this.drawFrame(this.currentFrame, canvas);
        // Requesting another draw here keeps the view redrawing continuously.
        this.postInvalidate();
    }

    public void setSlide(Track slide) {
        this.slide = slide;
    }
}
