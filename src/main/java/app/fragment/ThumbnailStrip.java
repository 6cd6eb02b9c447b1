/*
 * Shows a horizontally scrolling row of numbered slide thumbnails, downloads their images over
 * HTTP one at a time, colors each number badge by visit state, and turns scrolling into slide
 * selection. setSlideList rebuilds the row and calls startLoading, which sorts thumbnails with
 * DistanceComparator and starts a ThumbLoadTask for the first one still needing an image; when
 * that task finishes it clears loadTask and calls startLoading again, so loads chain until none is
 * eligible. Scroll changes reach selectAt through StripHandler after a delay. release cancels the
 * running task and sets released, which ends the chain.
 */
package app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import content.model.MediaItem;
import app.util.support.CommonUtils;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ThumbnailStrip extends FrameLayout {


    public interface StripEvents
    {
    }

    /**
     * Target height in pixels handed to decodeSampled; the constructor sets it from 100 dp.
     */
    public int thumbWidth;
    /**
     * Built at field initialization with the strip itself; ThumbScrollView posts delayed SELECT_AT
     * messages to it.
     */
    public StripHandler handler = new StripHandler(this);
    /**
     * Slide index of the current slide, written by updateCurrent and read by scrollToCurrent; -1
     * until updateCurrent first runs.
     */
    public int currentIndex = -1;
    /**
     * selectAt and SlideThumbView cast this to GallerySlideListener, so it must be one before the
     * user scrolls or taps.
     */
    public StripEvents event;

    /**
     * Holds the strip through a WeakReference so queued delayed messages do not keep it reachable;
     * a message that arrives after the strip is collected is ignored.
     */
    static class StripHandler extends Handler
    {
        final static int SELECT_AT = 1;
        public WeakReference<ThumbnailStrip> stripRef;
        public StripHandler(ThumbnailStrip strip)
        {
            stripRef = new WeakReference<>(strip);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // arg1 is the scroller's new left offset and arg2 the old one, as ThumbScrollView
            // packs them.
            if (msg.what == SELECT_AT && stripRef.get() != null) {
                selectAt(stripRef.get(), msg.arg1, msg.arg2);
            }
        }
    }

    public void setEvent(StripEvents event)
    {
        this.event = event;
    }

    /**
     * Carries one load through AsyncTask: the UI thread fills uri and the thumbnail's previous
     * state, and doInBackground overwrites state with the outcome and sets bitmap on success.
     */
    static class LoadRequest
    {
        public int state;
        public Bitmap bitmap;
        public URI uri;
        public LoadRequest()
        {
            state = ThumbnailView.STATE_IDLE;
        }

        public static int getState(LoadRequest request)
        {
            return request.state;
        }
    }

    /**
     * An inner class rather than static, so doInBackground can read the strip's thumbWidth;
     * ThumbLoadTask supplies the UI-thread half.
     */
    class BitmapLoadTask extends AsyncTask
    {

        public BitmapLoadTask()
        {
        }

        /**
         * Decodes the bytes twice: first only for dimensions, then with a sample size that brings
         * the image near the target height while keeping its aspect ratio. Example: a 1600x1200
         * image with height 300 gives desiredWidth 1600*300/1200 = 400; it is wider than tall, so
         * size = 1200/300 = 4, inSampleSize is 4 and the result is about 400x300. Images already
         * within bounds keep inSampleSize 1.
         */
        public Bitmap decodeSampled(byte[] data, int height)
        {
            InputStream inputStream = new ByteArrayInputStream(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap;

            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(inputStream, null, options); // Check dimensions

            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int desiredWidth = srcWidth * height / srcHeight;
            int inSampleSize = 1;

            if (srcHeight > height || srcWidth > desiredWidth) {
                // Landscape images use the height ratio, portrait or square ones the width ratio;
                // since desiredWidth preserves the aspect ratio the two are nearly equal.
                float size = (srcWidth > srcHeight) ? srcHeight / (float) height : srcWidth / (float) desiredWidth;
                inSampleSize = Math.round(size);
            }

            options.inSampleSize = inSampleSize;
            options.inJustDecodeBounds = false;
            options.outHeight = height;
            options.outWidth = desiredWidth;

            // A new stream over the same bytes is needed because the bounds pass has already
            // consumed the first one.
            inputStream = new ByteArrayInputStream(data);
            bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            return bitmap;
        }


        /**
         * Exposes AsyncTask's own onPostExecute to subclasses; ThumbLoadTask calls it first in its
         * override.
         */
        public void deliver(LoadRequest request)
        {
            super.onPostExecute(request);
        }

        @Override
        public Object doInBackground(Object[] args)
        {
            // Relies on startLoading passing a LoadRequest[] to execute, so the varargs array has
            // that runtime type.
            LoadRequest request = ((LoadRequest[]) args)[0];

            // startLoading retries thumbnails left in STATE_ERROR, so this pause spaces the
            // retries 5 seconds apart instead of repeating at once.
            if (request.state == ThumbnailView.STATE_ERROR) {
                try {
                    Thread.sleep(5000);
                }
                catch (InterruptedException ignored) {}
            }

            URL url = null;

            try {
                url = request.uri.toURL();
            } catch (MalformedURLException e) {
                // STATE_NOT_FOUND is final: startLoading never picks such a thumbnail again.
                request.state = ThumbnailView.STATE_NOT_FOUND;
                return request;
            }

            try {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.setDoOutput(false);
                connection.connect();
                int status = connection.getResponseCode();

                // Any status other than 200 is a final not-found, with no retry.
                if (status != HttpURLConnection.HTTP_OK) {
                    request.state = ThumbnailView.STATE_NOT_FOUND;
                }
                else {
                    String contentType = connection.getContentType();
                    InputStream input = connection.getInputStream();

                    if (input == null) {
                        request.state = ThumbnailView.STATE_ERROR;
                    }
                    else {
                        int size;

                        // Only a positive Content-Length is read; an unknown length (-1) or an
                        // empty body ends as STATE_NOT_FOUND.
                        if ((size = connection.getContentLength()) > 0) {
                            int offset = 0;
                            byte[] data = new byte[size];

                            try {
                                // Loops because read may return fewer bytes than asked, and stops
                                // once exactly size bytes are in data.
                                while (offset < size) {
                                    int count = input.read(data, offset, size - offset);
                                    // the server closed the connection before Content-Length bytes
                                    if (count == -1) {
                                        throw new EOFException();
                                    }
                                    offset += count;
                                }
                            } catch (IOException e) {
                                // A short or failed read marks STATE_ERROR, which startLoading
                                // retries after the delay above.
                                request.state = ThumbnailView.STATE_ERROR;
                                input.close();
                                connection.disconnect();
                                return request;
                            }

                            Bitmap image = decodeSampled(data, thumbWidth);

                            input.close();

                            // A null decode means the bytes gave no usable image, which is final.
                            if (image != null) {
                                request.state = ThumbnailView.STATE_LOADED;
                                request.bitmap = image;
                                connection.disconnect();
                                return request;
                            }
                            else {
                                connection.disconnect();
                                request.state = ThumbnailView.STATE_NOT_FOUND;
                                return request;
                            }
                        }
                        else {
                            request.state = ThumbnailView.STATE_NOT_FOUND;
                        }
                        input.close();
                    }
                }

                connection.disconnect();

            } catch (IOException e) {
                // Connection and response failures become STATE_ERROR and are therefore retried.
                request.state = ThumbnailView.STATE_ERROR;
            }
            return request;
        }
    }

    /**
     * One thumbnail: an ImageView filled by ThumbLoadTask, with a centered number badge on top
     * whose background color setHighlight controls.
     */
    static class ThumbnailView extends FrameLayout
    {
        /**
         * startLoading only loads thumbnails in STATE_IDLE or STATE_ERROR; STATE_NOT_FOUND and
         * STATE_LOADED end loading for that thumbnail.
         */
        public static int STATE_IDLE = 1;
        public static int STATE_ERROR = 2;
        public static int STATE_NOT_FOUND = 3;
        public static int STATE_LOADED = 4;

        public int loadState = STATE_IDLE;
        public TextView label;
        public ImageView image;
        public MediaItem info;
        /**
         * Set only when a non-null bitmap arrives; once true, startLoading skips the thumbnail.
         */
        public boolean hasImage;
        public SlideItem slide;
        /**
         * -1 matches no mode, so the constructor's setHighlight(5) is not skipped by the same-mode
         * check.
         */
        public int highlight = -1;

        public ThumbnailView(SlideItem slide, Context context, int index)
        {
            super(context);

            this.slide = slide;
            this.image = new ImageView(getContext());
            this.addView(this.image);
            label = new TextView(context);
            // The badge shows the list position plus one, so the first thumbnail reads 1.
            label.setText(String.valueOf(index+1));
            int width = CommonUtils.dimenToPx(getContext(), 30);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            layoutParams.gravity = Gravity.CENTER;
            label.setGravity(Gravity.CENTER);
            label.setLayoutParams(layoutParams);
            label.setTextColor(Color.WHITE);
            label.setTextSize(13);

            width = CommonUtils.dimenToPx(getContext(), 5);
            // Eight values, an x and a y radius for each of the four corners, all 5 dp.
            RoundRectShape shape = new RoundRectShape(new float[] { (float) width, width, width, width, width, width, width, width}, null, null);
            ShapeDrawable drawable = new ShapeDrawable(shape);
            // This background is replaced at once by setHighlight(5) below, since highlight starts
            // at -1.
            drawable.getPaint().setColor(0xF0000000);
            label.setBackground(drawable);
            setHighlight(5);

            addView(label);
        }

        public MediaItem getInfo()
        {
            return this.info;
        }

        /**
         * Rebuilds the badge background only when the mode changes. Modes 1 to 5 come from
         * updateCurrent; any other value leaves the new drawable's paint at its default color.
         */
        public void setHighlight(int mode)
        {
            if (this.highlight == mode) {
                return;
            }

            this.highlight = mode;

            int width = CommonUtils.dimenToPx(getContext(), 5);
            RoundRectShape shape = new RoundRectShape(new float[] { (float) width, width, width, width, width, width, width, width}, null, null);
            ShapeDrawable drawable = new ShapeDrawable(shape);

            if (mode == 1) {    // Visited
                drawable.getPaint().setColor(0xFF007D2A);
            }
            else if (mode == 3) { // Current
                drawable.getPaint().setColor(0xFF04C344);
            }
            else if (mode == 5) { // Normal state
                drawable.getPaint().setColor(0xF00000FF);
            }
            else if (mode == 4) { // Not visited
                drawable.getPaint().setColor(0xFFFF0000);
            }
            else if (mode == 2) { // Not visited, following a visited one
                drawable.getPaint().setColor(0xF00000FF);
            }

            label.setBackground(drawable);
        }
    }


    /**
     * Last thumbnail picked by selectAt; DistanceComparator reads it to put that slide first in
     * load order.
     */
    public ThumbnailView selected;
    public HorizontalScrollView scroller;
    /**
     * Thumbnails in the order of the list given to setSlideList, matching the children of row.
     */
    public List<ThumbnailView> items;
    public LinearLayout row;
    /**
     * The single running load, or null; startLoading starts a new one only while this is null.
     */
    public BitmapLoadTask loadTask;
    /**
     * Once true, no load starts and finished loads are dropped; nothing sets it back.
     */
    public boolean released;

    public ThumbnailStrip(Context context)
    {

        super(context);

        released = false;
        thumbWidth = CommonUtils.dpToPx(getContext(), 100);
        items = new ArrayList<>();
        // ThumbScrollView reports scroll changes back to this strip's handler.
        scroller = new ThumbScrollView(this, this.getContext());
        scroller.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        row = new LinearLayout(this.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setVerticalGravity(Gravity.BOTTOM);
        scroller.addView(row);
        addView(scroller);
    }

    /**
     * Scrolls so the current thumbnail's center lines up with the strip's center, using laid-out
     * positions. Example: a thumbnail at x 500 and 200 wide in a strip 800 wide scrolls to 500 +
     * 100 - 400 = 200. Does nothing if no thumbnail has currentIndex.
     */
    public void scrollToCurrent()
    {
        for (ThumbnailView thumb : this.items) {

            if (thumb.slide.index == currentIndex) {
                scroller.scrollTo( (int) thumb.getX() + thumb.getWidth()/2 - getWidth()/2, 0);
                break;
            }
        }
    }


    /**
     * Replaces all thumbnails: removes the old ones from row, builds one SlideThumbView per slide
     * with badge numbers from list position, then starts loading. A task still running for an old
     * thumbnail keeps loadTask set, so loading of the new thumbnails begins only when that task
     * finishes and calls startLoading.
     */
    public void setSlideList(List<SlideItem> slides)
    {
        for (ThumbnailView thumb : this.items) {
            row.removeView(thumb);
        }

        this.items.clear();

        int index = 0;

        for (SlideItem slide : slides) {

            SlideThumbView thumb = new SlideThumbView(this, slide, getContext(), index);

            // A slide with a null track never gets an image, since startLoading skips thumbnails
            // without info.
            thumb.info = slide.track;
            int width = CommonUtils.dpToPx(getContext(), 100);

            // Each box is 4:3, 100 dp high and about 133 dp wide, with a 10 pixel left margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width*4/3, width);
            params.setMargins(10, 0, 0, 0);

            thumb.setLayoutParams(params);
            this.items.add(thumb);
            row.addView(thumb);
            index++;
        }

        this.startLoading();
    }

    /**
     * Starts at most one load. It sorts a copy of items so the selected slide comes first, then
     * later and then earlier slides, and starts a ThumbLoadTask for the first thumbnail with info
     * and no image whose state is idle or error, provided no task is running and the strip is not
     * released. ThumbLoadTask calls this again after each result.
     */
    public final void startLoading()
    {
        // Loading priority must be centered on active selection or nearest neighbor

        ArrayList ordered = new ArrayList(this.items);
        // Sorting a copy keeps items in slide order for the other methods.
        Collections.sort(ordered, new DistanceComparator(this));

        for (ThumbnailView item : (ArrayList<ThumbnailView>) ordered) {


            if (item.getInfo() != null && loadTask == null && !item.hasImage && !released && (item.loadState == ThumbnailView.STATE_IDLE || item.loadState == ThumbnailView.STATE_ERROR)) {

                URI uri = item.getInfo().uri;
                String name = uri.toString();
                int size = item.slide.index;

                LoadRequest request = new LoadRequest();
                // Passing the old state lets doInBackground delay a retry after an error.
                request.state = item.loadState;
                request.uri = uri;

                BitmapLoadTask task =  new ThumbLoadTask(this, item);
                // Stored before execute, so any startLoading call made while this load runs finds
                // loadTask set and starts nothing.
                loadTask = task;
                loadTask.execute(new LoadRequest[] { request });

                break;
            }
        }
    }

    /**
     * Selects the thumbnail whose horizontal span contains x, the scroller's left offset, which is
     * the thumbnail at the visible area's left edge; thumbnail positions are in row coordinates,
     * the same space as the offset. If it differs from selected, the player is told and selected
     * updated; an x in a margin or past the last thumbnail selects nothing.
     */
    public static void selectAt(ThumbnailStrip view, int x, int xOld)
    {
        for (ThumbnailView  thumbnail : view.items) {

            if ((float) x >= thumbnail.getX() && (float) x < (thumbnail.getX() + (float) thumbnail.getMeasuredWidth())) {

                if (view.selected != thumbnail) {

                    // Assumes event is a GallerySlideListener; any other type throws
                    // ClassCastException.
                    PlayerView.PlayerControl surface = ((GallerySlideListener)view.event).playerView.player;

                    SlideItem slide = thumbnail.slide;

                    surface.onItemSelected(slide);

                    // Later startLoading calls order their loads around this thumbnail.
                    view.selected = thumbnail;
                }

                break;
            }
        }
    }

    /**
     * Recolors every badge: mode 3 for the slide at index, 1 for visited slides, and for the rest
     * 2 right after a visited one or 4 when visited is true, else 5. Skips the work when index is
     * unchanged and visited is false. Example: four slides, only slide 0 visited, index 2, visited
     * true gives modes 1, 2, 3, 4.
     */
    public void updateCurrent(int index, boolean visited)
    {
        if (index == currentIndex && !visited) {
            return;
        }

        boolean last = false;

        currentIndex = index;

        for (ThumbnailView item: this.items) {

            int state;

            if (item.slide.index == index) {
                state = 3;
            }
            else if (item.slide.visited) {
                state = 1;
            }
            else if (last && visited) {
                state = 2;
            }
            else if (visited) {
                state = 4;
            }
            else {
                state = 5;
            }

            item.setHighlight(state);
            // Records whether this thumbnail was visited, the current one included, for the next
            // item's mode 2 test.
            last = item.slide.visited;
        }
    }

    /**
     * The static accessors below give other classes field access; setLoadTask returns the task it
     * stores and loadNext is startLoading.
     */
    public static BitmapLoadTask setLoadTask(ThumbnailStrip strip, BitmapLoadTask loadTask)
    {
        strip.loadTask = loadTask;
        return loadTask;
    }

    public static StripHandler getHandler(ThumbnailStrip strip)
    {
        return strip.handler;
    }

    public static void loadNext(ThumbnailStrip strip)
    {
        strip.startLoading();
    }

    public static StripEvents getEvent(ThumbnailStrip strip)
    {
        return strip.event;
    }

    public static int getThumbWidth(ThumbnailStrip strip)
    {
        return strip.thumbWidth;
    }

    public static ThumbnailView getSelected(ThumbnailStrip strip)
    {
        return strip.selected;
    }

    public static boolean isReleased(ThumbnailStrip strip)
    {
        return strip.released;
    }

    /**
     * Cancels the running load, interrupting its thread, and marks the strip released. AsyncTask
     * skips onPostExecute for a cancelled task, and ThumbLoadTask ignores any result once
     * released.
     */
    public void release()
    {
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        released = true;
    }
}
