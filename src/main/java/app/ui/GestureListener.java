/*
 * Turns taps and flings on a ZoomImageView into zoom and pan changes. Each handler first checks
 * the view's enable flag, readiness and translation, and falls back to default handling when any
 * check fails. Otherwise it builds a ZoomAnimation on the owner, or zooms directly, and starts it.
 */
package app.ui;

import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureListener extends GestureDetector.SimpleOnGestureListener {

    public final ZoomImageView owner;

    public GestureListener(ZoomImageView imageViewTouchvar) {
        owner = imageViewTouchvar;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        if (!ZoomImageView.isZoomEnabled(owner) || !ZoomImageView.isReady(owner) || ZoomImageView.getTranslation(owner) == null) {
            return super.onDoubleTapEvent(motionEvent);
        }
        boolean zoomIn = false;
        // The double-tap target is capped by the max scale: a max of 2 with a double-tap scale of
        // 3 gives 2.
        float doubleTapScale = Math.min(ZoomImageView.getMaxScale(owner), ZoomImageView.getDoubleTapScale(owner));
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        // zoom in unless the current scale is already near the double-tap scale
        if (((double) ZoomImageView.getScale(owner)) <= ((double) doubleTapScale) * 0.9d) {
            // With a target of 2, any scale up to 1.8 zooms in, and anything above that zooms out.
            zoomIn = true;
        }
        // Zooming out picks the scale at which the whole source fits, the smaller of the two side
        // ratios. A 1000x500 view over a 2000x2000 source gives min(0.5, 0.25) = 0.25.
        float targetScale = zoomIn ? doubleTapScale : Math.min((float) owner.getWidth() / ZoomImageView.getSourceWidth(owner), ((float) owner.getHeight()) / ZoomImageView.getSourceHeight(owner));
        // The tap is mapped to source coordinates so the zoom targets the content point under the
        // finger.
        PointF pointF = owner.viewToSourceCoord(new PointF(x, y));
        // Style 3 jumps without animating. Style 2, or any zoom-out, animates toward the point.
        // Style 1 zooming in also passes the screen point to the animation. Other styles zooming
        // in start nothing.
        if (ZoomImageView.getDoubleTapStyle(owner) == 3) {
            owner.zoomTo(targetScale, pointF);
        } else if (ZoomImageView.getDoubleTapStyle(owner) == 2 || !zoomIn) {
            ZoomImageView.ZoomAnimation animation = owner.new ZoomAnimation(targetScale, pointF);
            animation.duration = ZoomImageView.getAnimationDuration(owner);
            animation.origin = -1;
            animation.interruptible = false;
            animation.start();
        } else if (ZoomImageView.getDoubleTapStyle(owner) == 1) {
            ZoomImageView.ZoomAnimation animation = owner.new ZoomAnimation(targetScale, pointF, new PointF(x, y));
            animation.duration = ZoomImageView.getAnimationDuration(owner);
            animation.origin = -1;
            animation.interruptible = false;
            animation.start();
        }
        // Every branch invalidates the view, and the tap counts as consumed even when no style
        // matched.
        owner.invalidate();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        if (!ZoomImageView.isPanEnabled(owner) || !ZoomImageView.isReady(owner) || ZoomImageView.getTranslation(owner) == null) {
            return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
        }
        // A fling pans only if it moved over 50 pixels on either axis, ran faster than 500 on
        // either axis, and no zoom is in progress.
        float dx = Math.abs(motionEvent.getX() - motionEvent2.getX());
        float dy = Math.abs(motionEvent.getY() - motionEvent2.getY());
        if ((dx > 50.0f || dy > 50.0f) && (Math.abs(velocityX) > 500.0f || Math.abs(velocityY) > 500.0f) && !ZoomImageView.isZooming(owner)) {
            // The translation moves by a quarter of the velocity, so a velocity of 2000 in x
            // shifts x by 500.
            PointF pointF = new PointF(ZoomImageView.getTranslation(owner).x + (velocityX * 0.25f), ZoomImageView.getTranslation(owner).y + (velocityY * 0.25f));
            // The target is the source point that sits at the view centre under the new
            // translation: half the view size minus the translation, divided by the scale.
            ZoomImageView.ZoomAnimation animation = owner.new ZoomAnimation(new PointF((((float) (owner.getWidth() / 2)) - pointF.x) / ZoomImageView.getScale(owner), (((float) (owner.getHeight() / 2)) - pointF.y) / ZoomImageView.getScale(owner)));
            animation.setEasing(1);
            animation.duration = ZoomImageView.getAnimationDuration(owner);
            animation.origin = -1;
            animation.panLimited = false;
            animation.start();
            return true;
        }
        return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // This fires only after the detector has ruled out a double tap, so it reports a plain
        // click.
        owner.performClick();
        return true;
    }
}
