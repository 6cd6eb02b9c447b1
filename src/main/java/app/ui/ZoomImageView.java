/*
 * Shows one large image file as a single downsampled bitmap that the user can pan with one finger,
 * pinch-zoom with two, or move by animation. setImageFile decodes the bitmap and clears
 * translation, and onLayout then fits the whole image once the view has a size. onDraw and
 * onTouchEvent act only after that, since both need an image and a translation. Touches change
 * scale and translation directly, while a started ZoomAnimation is stepped from onDraw on each
 * frame until it reaches its target. Touch and zoomTo keep the scale within limitScale and the
 * translation within limitTranslation.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;

/**
 * Pannable and zoomable view of a large image file. The file is decoded once, at the power-of-two
 * sample size that fits 2048 pixels, and drawn scaled. Source coordinates are the image's own
 * pixels; a view point is source * scale + translation.
 */
public class ZoomImageView extends View {
    public BitmapRegionDecoder regionDecoder;
    /**
     * The factor between source pixels and bitmap pixels. onDraw multiplies the scale by it so
     * that the bitmap is drawn in source coordinates.
     */
    public int sampleSize = 1;
    public int sourceWidth;
    public int sourceHeight;

    public Bitmap bitmap;
    public float scale = 1f;
    public float maxScale = 2f;
    /**
     * The view offset of source point (0,0). It stays null until the first fit, which keeps
     * drawing and touch handling off.
     */
    public PointF translation;
    /**
     * A value of 1 keeps the image inside the view (see limitTranslation); any other value lets it
     * move freely.
     */
    public int panLimit;
    public boolean zoomEnabled = true;
    public boolean panEnabled = true;
    public float doubleTapScale = 1f;
    public int doubleTapStyle = 1;
    public long animationDuration = 500;
    public boolean zooming;
    public int touchCount;
    public OnLongClickListener longClickListener;
    public Handler userHandler;
    public ZoomAnimation animation;
    public GestureDetector detector;
    public Handler longPressHandler;
    public PointF touchStart;
    public PointF translationStart;
    public float scaleStart;
    public float distanceStart;
    public PointF sourceFocus;

    public ZoomImageView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureListener(this));
        // Long-press timing runs on the main looper. Message 1 is posted 600 ms after a
        // single-finger down and is removed on movement, on a second finger or on lift.
        longPressHandler = new Handler(Looper.getMainLooper(), new LongPressHandler(this));
    }

    /**
     * Called once the image file is decoded, with the sample size and the source size.
     */
    public void onDecoderReady(BitmapRegionDecoder decoder, int sampleSize, int width, int height) {
        regionDecoder = decoder;
        this.sampleSize = sampleSize;
        sourceWidth = width;
        sourceHeight = height;
        invalidate();
    }

    public void setImageFile(String path) {
        try {
            BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(path, false);
            int width = decoder.getWidth();
            int height = decoder.getHeight();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits 2048. A 5000 x 3000 file gives
            // 5000, then 2500, then 1250, so the sample size is 4.
            while (Math.max(width, height) / options.inSampleSize > 2048) {
                options.inSampleSize *= 2;
            }
            // Decodes the whole image as one region at that sample size, so memory holds only the
            // reduced bitmap, 1250 x 750 in that example.
            bitmap = decoder.decodeRegion(new Rect(0, 0, width, height), options);
            // Clearing translation makes the next onLayout fit the new image.
            translation = null;
            onDecoderReady(decoder, options.inSampleSize, width, height);
        } catch (IOException e) {
            // On a read failure only the bitmap is dropped. isImageReady is false without a
            // bitmap, so nothing is drawn.
            bitmap = null;
        }
    }

    public void setPanLimit(int panLimit) {
        this.panLimit = panLimit;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setUserHandler(Handler handler) {
        userHandler = handler;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {
        // Only stores the listener. View's own long-click handling receives a listener only
        // through superSetOnLongClickListener.
        longClickListener = listener;
    }

    public boolean isImageReady() {
        return regionDecoder != null && bitmap != null && sourceWidth > 0 && sourceHeight > 0;
    }

    public float getSWidth() {
        return sourceWidth;
    }

    public float getSHeight() {
        return sourceHeight;
    }

    public PointF sourceToViewCoord(PointF source) {
        return new PointF(source.x * scale + translation.x, source.y * scale + translation.y);
    }

    public PointF viewToSourceCoord(PointF view) {
        return viewToSourceCoord(view.x, view.y);
    }

    public PointF viewToSourceCoord(float x, float y) {
        // The inverse of sourceToViewCoord; both need translation to be set. With scale 2 and
        // translation (-500,-400), view point (500,400) maps to source point (500,400).
        return new PointF((x - translation.x) / scale, (y - translation.y) / scale);
    }

    public void redraw() {
        invalidate();
    }

    /** Shows the source point sCenter at the view's centre, at the given scale, at once. */
    public void zoomTo(float scale, PointF sCenter) {
        this.scale = limitScale(scale);
        // With a 1000 x 800 view, source point (500,400) and scale 2, the translation is
        // (500-1000, 400-800) = (-500,-400).
        translation = new PointF(getWidth() / 2f - sCenter.x * this.scale, getHeight() / 2f - sCenter.y * this.scale);
        limitTranslation(translation, this.scale);
        invalidate();
    }

    public ZoomAnimation animateTo(float scale, PointF sCenter) {
        // Returns the animation unstarted. The caller configures it and must call start, which
        // makes it the view's current animation.
        return new ZoomAnimation(scale, sCenter);
    }

    public float fitScale() {
        // The largest scale at which the whole image fits. A 1000 x 800 view and a 5000 x 3000
        // source give min(0.2, 0.267) = 0.2.
        return Math.min(getWidth() / (float) sourceWidth, getHeight() / (float) sourceHeight);
    }

    public float limitScale(float scale) {
        // Caps the scale at maxScale and keeps it at least the fit scale, unless the fit scale is
        // itself above maxScale. With fit 0.2 and max 2, a scale of 3 gives 2 and 0.1 gives 0.2.
        return Math.max(Math.min(fitScale(), maxScale), Math.min(maxScale, scale));
    }

    /** With pan limit 1 the image stays inside: it covers the view, or is centred where smaller. */
    public void limitTranslation(PointF t, float scale) {
        if (panLimit != 1) {
            return;
        }
        float width = sourceWidth * scale;
        float height = sourceHeight * scale;
        // For a 1000-wide view, a 600-wide image gets x = 200, centred. A 1500-wide image keeps x
        // within [-500, 0], so no gap shows at either edge.
        t.x = width <= getWidth() ? (getWidth() - width) / 2 : Math.max(getWidth() - width, Math.min(0, t.x));
        t.y = height <= getHeight() ? (getHeight() - height) / 2 : Math.max(getHeight() - height, Math.min(0, t.y));
    }

    /** Once the image and the view's size are known, the whole image is shown, centred. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Fits only while no translation exists yet, so later layouts keep the user's pan and
        // zoom.
        if (translation == null && isImageReady() && getWidth() > 0) {
            zoomTo(fitScale(), new PointF(sourceWidth / 2f, sourceHeight / 2f));
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady(this)) {
            return;
        }
        if (animation != null) {
            // Stepping before drawing sets this frame's scale and translation; step asks for
            // another frame until the animation ends.
            animation.step();
        }
        canvas.save();
        canvas.translate(translation.x, translation.y);
        // Scaling by scale * sampleSize makes one bitmap pixel cover sampleSize source pixels.
        // With sample size 4 and scale 0.2, one bitmap pixel spans 0.8 view pixels.
        canvas.scale(scale * sampleSize, scale * sampleSize);
        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReady(this)) {
            return false;
        }
        // A non-interruptible animation swallows every touch. Any other touch stops the running
        // animation where it stands.
        if (animation != null && !animation.interruptible) {
            return true;
        }
        animation = null;
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            touchCount = event.getPointerCount();
            // Each new pointer restarts the gesture baseline from the current state, so a pinch
            // starts from the scale and position at the moment the second finger lands.
            startTouch(event);
            if (touchCount == 1) {
                longPressHandler.sendEmptyMessageDelayed(1, 600);
            } else {
                longPressHandler.removeMessages(1);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (zooming && event.getPointerCount() > 1) {
                // The pinch scale follows the finger spread: starting at scale 1 with fingers 100
                // px apart, a spread of 200 px gives 2 before limitScale. The next line keeps the
                // source point first under the midpoint under the current midpoint.
                scale = limitScale(scaleStart * distance(event) / distanceStart);
                PointF focus = focus(event);
                translation = new PointF(focus.x - sourceFocus.x * scale, focus.y - sourceFocus.y * scale);
            } else if (panEnabled && touchStart != null) {
                float dx = event.getX() - touchStart.x;
                float dy = event.getY() - touchStart.y;
                // A move of more than 5 px on either axis cancels the pending long press; smaller
                // jitter keeps it.
                if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
                    longPressHandler.removeMessages(1);
                }
                translation = new PointF(translationStart.x + dx, translationStart.y + dy);
            }
            // Runs after both pinch and pan, so neither can leave the image outside the pan limit.
            limitTranslation(translation, scale);
            invalidate();
        } else if (action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_CANCEL) {
            longPressHandler.removeMessages(1);
            // On ACTION_POINTER_UP the event still counts the pointer being lifted, hence the
            // minus one.
            touchCount = action == MotionEvent.ACTION_POINTER_UP ? event.getPointerCount() - 1 : 0;
            zooming = false;
            // Because touchStart is cleared, a finger left down after a pinch does not pan until a
            // new pointer goes down.
            touchStart = null;
        }
        return true;
    }

    public void startTouch(MotionEvent event) {
        // Zooming needs zoom enabled and a second pointer. The translation is copied so that later
        // moves offset from its value at touch start.
        zooming = zoomEnabled && event.getPointerCount() > 1;
        translationStart = new PointF(translation.x, translation.y);
        scaleStart = scale;
        touchStart = focus(event);
        distanceStart = distance(event);
        // The source point under the touch focus, which a pinch keeps in place.
        sourceFocus = viewToSourceCoord(touchStart);
    }

    public static PointF focus(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return new PointF(event.getX(), event.getY());
        }
        // Only the first two pointers count, so a third finger does not move the focus.
        return new PointF((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
    }

    public static float distance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 1;
        }
        // Never below 1, so distanceStart never makes the pinch division divide by zero. A single
        // pointer gives 1.
        return Math.max(1, (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)));
    }

    public static boolean isZoomEnabled(ZoomImageView view) {
        return view.zoomEnabled;
    }

    public static boolean isPanEnabled(ZoomImageView view) {
        return view.panEnabled;
    }

    public static boolean isReady(ZoomImageView view) {
        return view.isImageReady() && view.translation != null;
    }

    public static boolean isZooming(ZoomImageView view) {
        return view.zooming;
    }

    public static PointF getTranslation(ZoomImageView view) {
        return view.translation;
    }

    public static float getMaxScale(ZoomImageView view) {
        return view.maxScale;
    }

    public static float getDoubleTapScale(ZoomImageView view) {
        return view.doubleTapScale;
    }

    public static float getScale(ZoomImageView view) {
        return view.scale;
    }

    public static int getDoubleTapStyle(ZoomImageView view) {
        return view.doubleTapStyle;
    }

    public static long getAnimationDuration(ZoomImageView view) {
        return view.animationDuration;
    }

    public static int getSourceWidth(ZoomImageView view) {
        return view.sourceWidth;
    }

    public static int getSourceHeight(ZoomImageView view) {
        return view.sourceHeight;
    }

    public static OnLongClickListener getLongClickListener(ZoomImageView view) {
        return view.longClickListener;
    }

    public static void setTouchCount(ZoomImageView view, int count) {
        view.touchCount = count;
    }

    /**
     * Both this method and resetLongClickListener reach View's own setOnLongClickListener,
     * bypassing the override that only stores the listener.
     */
    public static void applyLongClickListener(ZoomImageView view, OnLongClickListener listener) {
        view.superSetOnLongClickListener(listener);
    }

    public static void resetLongClickListener(ZoomImageView view, OnLongClickListener listener) {
        view.superSetOnLongClickListener(listener);
    }

    public void superSetOnLongClickListener(OnLongClickListener listener) {
        super.setOnLongClickListener(listener);
    }

    /**
     * Moves from the current scale and translation to a target scale with a source point at a view
     * point. At its start the handler gets message 3, at its end message 2, with arg1 regionIndex.
     */
    public class ZoomAnimation {
        /**
         * The duration in milliseconds. A value of 0 or less makes the first step jump straight to
         * the target.
         */
        public long duration = 500;
        public int origin;
        public boolean interruptible = true;
        /**
         * When true, the target translation passes through limitTranslation; the in-between frames
         * are never limited.
         */
        public boolean panLimited = true;
        /**
         * Copied from userHandler when the animation is built, so a later setUserHandler call does
         * not reach it.
         */
        public Handler handler = userHandler;
        public int regionIndex = -1;
        public int easing = 2;
        public float targetScale;
        public PointF sourceCenter;
        public PointF viewFocus;
        public float fromScale;
        public PointF fromTranslation;
        public PointF toTranslation;
        public long startTime;

        public ZoomAnimation(float scale, PointF sCenter) {
            // The default focus is the view centre, so the source point ends centred.
            this(scale, sCenter, new PointF(getWidth() / 2f, getHeight() / 2f));
        }

        public ZoomAnimation(float scale, PointF sCenter, PointF vFocus) {
            targetScale = scale;
            sourceCenter = sCenter;
            viewFocus = vFocus;
        }

        public ZoomAnimation(PointF sCenter) {
            // Keeps the current scale, so this animation only pans.
            this(ZoomImageView.this.scale, sCenter);
        }

        public void setEasing(int easing) {
            this.easing = easing;
        }

        public void start() {
            // The target is clamped when the animation starts, not when it is built, using the
            // view's size at that time.
            targetScale = limitScale(targetScale);
            fromScale = scale;
            // Copies the current translation so that in-place changes to it, such as those
            // limitTranslation makes, cannot move the start point.
            fromTranslation = new PointF(translation.x, translation.y);
            // Puts sourceCenter at viewFocus: view focus (500,400), source (1000,600) and scale
            // 0.5 give (0,100).
            toTranslation = new PointF(viewFocus.x - sourceCenter.x * targetScale, viewFocus.y - sourceCenter.y * targetScale);
            if (panLimited) {
                limitTranslation(toTranslation, targetScale);
            }
            startTime = SystemClock.uptimeMillis();
            // Becoming the current animation is what gets step called, from the next onDraw.
            animation = this;
            if (handler != null) {
                handler.obtainMessage(3, regionIndex, 0).sendToTarget();
            }
            invalidate();
        }

        public void step() {
            float t = duration <= 0 ? 1 : Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
            // Easing 1 is a quadratic ease-out; any other value is a quadratic ease-in-out, where
            // t 0.25 gives 0.125 and t 0.75 gives 0.875.
            float eased = easing == 1 ? t * (2 - t) : (t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t);
            scale = fromScale + (targetScale - fromScale) * eased;
            translation = new PointF(fromTranslation.x + (toTranslation.x - fromTranslation.x) * eased,
                    fromTranslation.y + (toTranslation.y - fromTranslation.y) * eased);
            // Before t reaches 1 another frame is requested. At 1, scale and translation sit
            // exactly on the target and the animation is cleared.
            if (t < 1) {
                invalidate();
                return;
            }
            animation = null;
            if (handler != null) {
                handler.obtainMessage(2, regionIndex, 0).sendToTarget();
            }
        }
    }
}
