/*
 * Displays one slide of a track and loads its image and audio into the disk cache. It shows a
 * number label, an image view, a progress bar and a lazily created overlay scaled to the slide's
 * size. Two bit sets drive loading: maskState marks requests already submitted, and loadState
 * marks media that is available. Async callbacks update both sets through the static accessors and
 * then call finishLoad. Once both AUDIO_FLAG and IMAGE_FLAG are in loadState, the slide counts as
 * loaded, and a visible slide gets its image decoded and shown by BitmapLoadTask.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import app.download.BitmapDecoder;
import app.download.DiskCache;
import app.download.Request;
import app.download.RequestQueue;
import app.download.ResponseHandler;
import content.model.ItemGroup;
import content.model.MediaItem.MediaType;
import content.model.Track;

import java.io.File;

/**
 * Expected order: construct, give the view layout params, call loadMedia, and toggle visibility
 * with setSlideVisible. Loading can finish before or after the slide becomes visible.
 */
public class SlideView extends FrameLayout {
    /**
     * The two flag values are distinct bits, so one int can hold both. The callbacks and the
     * checks in this class all rely on them.
     */
    public static int AUDIO_FLAG = 1;
    public static int IMAGE_FLAG = 2;

    /**
     * Set only by tryFinishLoad once both media bits are present. loadMedia then returns early and
     * getSound returns a file.
     */
    public boolean loaded;
    /**
     * Bits of available media. When it equals AUDIO_FLAG | IMAGE_FLAG, which is 3, loading is
     * complete.
     */
    public int loadState;
    public TextView label;
    public ProgressBar progressBar;
    public Context context;
    public ImageView imageView;
    public SlideOverlayView animView;
    /**
     * BitmapLoadTask requires this listener to be a SlideHost.
     */
    public Tag host;
    public Track slide;
    public boolean visible;
    /**
     * Bits of media whose request is already in flight, so repeated loadMedia calls do not submit
     * duplicates.
     */
    public int maskState;

    public WebAppConfig config;

    /**
     * The slide must be an ItemGroup, because updateScale casts it, and it must have IMAGE and
     * AUDIO items for loadMedia and getSound.
     */
    public SlideView(Context appContext, WebAppConfig config, Track newSlide, Tag listener) {
        super(appContext);

        this.loaded = false;
        this.visible = false;
        this.loadState = 0;
        this.maskState = 0;

        this.slide = newSlide;
        this.host = listener;
        this.context = appContext;
        this.config = config;

        this.label = new TextView(this.context);
        this.label.setTextSize(30.0f);
        this.label.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(Color.TRANSPARENT);
        this.label.setGravity(Gravity.CENTER);
        this.label.setTextColor(0xFF00E8EE);

        // overlay progressbar
        this.progressBar =
                new ProgressBar(appContext,
                        null,
                        android.R.attr.progressBarStyleHorizontal);
        this.progressBar.setMax(100);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        this.progressBar.setLayoutParams(layoutParams);

        this.addView(this.label);
        // Slide indexes start at 0, so the label shows index + 1; index 0 shows "1".
        this.label.setText("" + (this.slide.index + 1));

        // Child order sets drawing order: the label, then the image, then the progress bar on top.
        // The overlay is added last, above everything.
        this.imageView = new SlideImageView(this, this.getContext());
        this.imageView.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        this.addView(this.imageView);
        // animView is still null in the constructor, so updateScale changes nothing here beyond
        // its own computation.
        this.updateScale();

        this.addView(this.progressBar);

        this.loadState = 0;
        this.updateScale();
    }

    /**
     * Safe to call repeatedly: mask bits prevent duplicate requests, and a load already complete
     * returns at once. The view needs layout params first, because the request size comes from
     * them.
     */
    public void loadMedia() {
        if (loaded) {
            return;
        }

        // media image
        BitmapDecoder bitmapDecoder = new BitmapDecoder();
        File imageFile = DiskCache.getCacheFile(context,
                slide.findItemByType(MediaType.IMAGE).uri,
                BitmapDecoder.SLIDE_DIR);

        // A missing or zero-length cache file counts as not cached.
        if (imageFile == null || !imageFile.exists()
                || imageFile.length() == 0) {
            // submit load
            if ((this.maskState & this.IMAGE_FLAG) == 0
                    && (this.maskState & this.IMAGE_FLAG) == 0) {
                // The bit is set before the request goes out. ImageLoadCallback toggles it back
                // off if loading fails.
                this.maskState |= this.IMAGE_FLAG;
                String dir = BitmapDecoder.SLIDE_DIR;
                UrlBuilder url = new UrlBuilder(slide.findItemByType(MediaType.IMAGE).uri);
                ImageLoadCallback callback = new ImageLoadCallback(this);
                // Layout params may hold MATCH_PARENT or WRAP_CONTENT here, which are negative
                // constants rather than pixel sizes.
                int width = this.getLayoutParams().width;
                int height = this.getLayoutParams().height;
                // The cache is checked again using the UrlBuilder's uri. A hit here is decoded
                // through the download package's BitmapLoadTask instead of being downloaded.
                File cachedFile = DiskCache.getCacheFile(context, url.uri, dir);
                Boolean decoding = false;
                if (cachedFile != null && cachedFile.exists() && cachedFile.length() != 0) {
                    new app.download.BitmapLoadTask(bitmapDecoder, width, height, callback, this.slide).execute(new File[]{cachedFile});
                    decoding = true;
                }
                if (!decoding) {
                    // not cached: queue a download
                    RequestQueue queue = RequestQueue.getInstance();
                    ResponseHandler handler = new ResponseHandler(
                            new app.download.ImageLoadCallback(bitmapDecoder, url, dir, callback, this.slide));
                    // Without a cached copy, a bitmap request is queued that writes into the slide
                    // image cache directory, with the layout size as the target.
                    Request request = new Request(context, config, url, handler);
                    request.type = Request.TYPE_BITMAP;
                    if (dir != null) {
                        request.cacheFile = DiskCache.getCacheFile(context, url.uri, dir);
                    }
                    request.width = width;
                    request.height = height;
                    queue.enqueue(request);
                }
            }
        } else {
            // available in cache
            this.loadState |= this.IMAGE_FLAG;
            // A cached image only sets its bit. For example, with audio not cached yet, loadState
            // becomes 2, and tryFinishLoad waits until AudioLoadCallback adds 1 to make 3.
            this.tryFinishLoad();
        }

        // media sound
        DiskCache diskCache = new DiskCache();
        File audioFile = DiskCache.getCacheFile(context,
                slide.findItemByType(MediaType.AUDIO).uri,
                DiskCache.SLIDE_SND_DIR);

        // Audio follows the same rules as the image, but DiskCache.load does the download and
        // AudioLoadCallback reports the result.
        if (audioFile == null
                || !audioFile.exists() || audioFile.length() == 0) {
            // submit load
            if ((this.maskState & this.AUDIO_FLAG) == 0
                    && (this.maskState & this.AUDIO_FLAG) == 0) {
                // As with the image, the bit guards against a second request and is cleared by
                // AudioLoadCallback on failure.
                this.maskState |= this.AUDIO_FLAG;
                diskCache.load(context,
                        config,
                        DiskCache.SLIDE_SND_DIR,
                        new UrlBuilder(this.slide.findItemByType(MediaType.AUDIO).uri),
                        new AudioLoadCallback(this),
                        this.slide);
            }
        } else {
            // available in cache
            this.loadState |= this.AUDIO_FLAG;
            // When both media files are already cached, this second call is the one that completes
            // the load.
            this.tryFinishLoad();
        }

    }
    /**
     * Decodes the cached image in the background at the view's layout size. The result is shown by
     * BitmapLoadTask, which may also start playback.
     */
    public final void loadImageThumbnail() {
        int width, height;
        File imageFile;

        imageFile = DiskCache.getCacheFile(this.context,
                this.slide.findItemByType(MediaType.IMAGE).uri,
                BitmapDecoder.SLIDE_DIR);
        width = this.getLayoutParams().width;
        height = this.getLayoutParams().height;

        (new BitmapLoadTask(this, width, height)).execute(new File[]{imageFile});
    }

    /**
     * Scales the overlay uniformly so the slide's native size fits the shorter side of the image
     * area. The overlay is laid out at native size, centered, and then scaled.
     */
    public final void updateScale() {
        Rect rect = this.getSlideGeo();
        float newScale, xScale, yScale;
        int slideWidth, slideHeight;

        // Native slide width and height come from the lowIndex and highIndex fields of the slide,
        // read as an ItemGroup.
        slideWidth = ((ItemGroup)slide).lowIndex;
        slideHeight = ((ItemGroup)slide).highIndex;

        // An image area with no size yet, as before layout, leaves the overlay untouched.
        if (rect.right == 0 || rect.bottom == 0) {
            return;
        }

        // right and bottom act as width and height; this holds when the view is not scrolled. A
        // wide area fits by height, otherwise by width. For example, a 1920x1080 area with a slide
        // height of 720 gives a scale of 1080 / 720 = 1.5.
        if (rect.right > rect.bottom) {
            xScale = rect.bottom;
            yScale = slideHeight;
        } else {
            xScale = rect.right;
            yScale = slideWidth;
        }

        newScale = xScale / yScale;

        // Nothing is scaled while no overlay exists; BitmapLoadTask calls this again after
        // creating one.
        if (this.animView != null) {
            FrameLayout.LayoutParams layoutParams;
            layoutParams =
                    new FrameLayout.LayoutParams(slideWidth, slideHeight);

            this.getAnimView().setScaleX(newScale);
            this.getAnimView().setScaleY(newScale);
            layoutParams.gravity = Gravity.CENTER;
            this.getAnimView().setLayoutParams(layoutParams);
        }
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public Track getSlide() {
        return this.slide;
    }

    /**
     * Returns null until both media files are loaded, even if the audio file itself is already
     * cached.
     */
    public File getSound() {
        File file = null;
        if (loaded) {
            file = DiskCache.getCacheFile(context,
                    slide.findItemByType(MediaType.AUDIO).uri,
                    DiskCache.SLIDE_SND_DIR);
        }

        return file;
    }

    /**
     * Returns the image view's size placed at this view's drawing origin.
     */
    public Rect getSlideGeo() {
        Rect imageRect, viewRect;

        imageRect = new Rect();
        viewRect = new Rect();

        this.imageView.getDrawingRect(imageRect);
        this.getDrawingRect(viewRect);

        imageRect.offsetTo(viewRect.left, viewRect.top);

        return imageRect;
    }

    public void setActive(boolean isActive) {
    }

    /**
     * The flag is stored before anything else, so a load that completes later knows whether to
     * show the image.
     */
    public void setSlideVisible(boolean visible) {
        this.visible = visible;

        // The overlay is always hidden first. BitmapLoadTask makes it visible again once the image
        // is shown.
        if (this.animView != null) {
            this.animView.setVisibility(View.INVISIBLE);
        }

        // A slide that becomes visible before it is loaded does nothing now; tryFinishLoad decodes
        // the image when loading completes.
        if (this.loaded && visible) { // slide ready
            this.loadImageThumbnail();
        } else if (!visible) {
            // clear slide display
            this.imageView.setImageBitmap(null);
            // Hiding drops the bitmap and the overlay. The next getAnimView call builds a new
            // overlay.
            this.removeView(this.animView);
            this.animView = null;
        }
    }

    /**
     * Forwards the time only when an overlay exists and never creates one.
     */
    public void setTime(int scopes) {
        if (this.animView != null) {
            this.getAnimView().setTime(scopes);
        }
    }

    /**
     * Creates the overlay on first use and adds it above all other children.
     */
    private SlideOverlayView getAnimView() {
        if (this.animView == null) {
            this.animView = new SlideOverlayView(this.context, this.slide);

            this.addView(this.animView);
        }

        return this.animView;
    }

    /**
     * Runs after each media bit arrives and completes the load only when both bits are present.
     */
    public final void tryFinishLoad() {
        if ((this.loadState & this.AUDIO_FLAG) != 0
                && (this.loadState & this.IMAGE_FLAG) != 0) {
            // The progress bar is hidden once both media files are in.
            this.progressBar.setVisibility(View.INVISIBLE);
            // A visible slide is decoded immediately; a hidden one waits for
            // setSlideVisible(true).
            if (this.visible) {
                this.loadImageThumbnail();
            }

            // loaded is set even if it was already true; every call with both bits present and the
            // slide visible starts another decode.
            this.loaded = true;
        }
    }

    /**
     * Replaces the whole bit set, so callers OR their bit into the current value.
     */
    public static int setLoadedFlags(SlideView slideView, int flags) {
        slideView.loadState = flags;
        return flags;
    }

    public static void refreshSlideScale(SlideView slideView) {
        slideView.updateScale();
    }

    public static int getLoadedFlags(SlideView slideView) {
        return slideView.loadState;
    }

    public static int setMaskFlags(SlideView slideView, int flags) {
        slideView.maskState = flags;
        return flags;
    }

    /**
     * Static entry point the load callbacks use to trigger the completion check.
     */
    public static void finishLoad(SlideView slideView) {
        slideView.tryFinishLoad();
    }

    public static int getMaskFlags(SlideView slideView) {
        return slideView.maskState;
    }

    public static ProgressBar getProgressBar(SlideView slideView) {
        return slideView.progressBar;
    }

    public static ImageView getImageView(SlideView slideView) {
        return slideView.imageView;
    }

    /**
     * Creates the overlay if it does not exist yet, unlike reading the field directly.
     */
    public static SlideOverlayView animViewOf(SlideView slideView) {
        return slideView.getAnimView();
    }

    public static Tag getListener(SlideView slideView) {
        return slideView.host;
    }
}
