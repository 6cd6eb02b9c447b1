/*
 * Builds a translucent player overlay with a play/pause button, a seek bar, and a label showing
 * the total duration. Once more than one slide is set, it adds a slide counter, previous and next
 * buttons, and a thumbnail strip. The PlayerControl supplies duration and readiness, and it leads
 * to the PlaylistPlayer through its videoView. After startProgress, a ProgressHandler loop
 * refreshes the bar, counter, label and navigation lock once a second. SeekBarListener feeds the
 * same handler delayed seek messages. release stops the loop and drops the player.
 */
package app.fragment;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.config2.WeakHandler;
import com.google.android.exoplayer.ExoPlayer;
import math.Fraction;

import java.util.List;

public class PlayerView extends FrameLayout {
    /**
     * Set through setViewerPlayer. It must also be a SlideNavigationProvider, because every use
     * here casts it. release sets it back to null.
     */
    public PlayerControl player;

    public SeekBar seekBar;
    public ObjectAnimator progressAnimator;
    public TextView timeView;
    /**
     * True from touch start until a delayed seek message runs; while it is set, a refresh cancels
     * the animator instead of moving the bar.
     */
    public boolean seeking;
    public ImageButton playButton;
    public TextView slideCounter;
    public Button nextButton;
    public Button prevButton;
    public ThumbnailStrip gallery;
    /**
     * Set through setLimitedNavigation; each refresh tells the thumbnail strip whether this is
     * above 0.1.
     */
    public double limit = 0.0;

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);

    /**
     * Field initializers run after super(context), so getContext() already returns the context
     * here.
     */
    public LinearLayout root = new LinearLayout(getContext());
    public LinearLayout controls;

    public Handler progressHandler;

    public PlayerView(Context context) {
        super(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setBackgroundColor(0xAF000000);
        root.setLayoutParams(params);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setVerticalGravity(Gravity.BOTTOM);
        controls = new LinearLayout(getContext());
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setLayoutParams(params);
        playButton = new ImageButton(getContext());
        playButton.setOnClickListener(new PlayPauseClickListener(this));
        // player is still null during construction, so the play icon is chosen; refreshProgress
        // swaps the icon once a player is set.
        int resId = player != null && ((SlideNavigationProvider) player).isReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
        playButton.setImageResource(resId);
        seekBar = new SeekBar(getContext());
        // A one-second animation matches the refresh interval, so the bar glides between the
        // once-a-second updates.
        progressAnimator = ObjectAnimator.ofInt(seekBar, "progress", 0);
        progressAnimator.setDuration(1000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        playButton.setBackgroundColor(0x00000000);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        playButton.setLayoutParams(params);
        controls.addView(playButton);
        controls.addView(seekBar);
        timeView = new TextView(getContext());
        timeView.setText("00:00");
        timeView.setTextSize(12);
        timeView.setTextColor(Color.WHITE);
        slideCounter = new TextView(getContext());
        slideCounter.setText("0/0");
        slideCounter.setTextSize(12);
        slideCounter.setTextColor(Color.WHITE);
        controls.addView(timeView);
        prevButton = new Button(getContext());
        prevButton.setOnClickListener(new PreviousClickListener(this));
        // This one params object is shared by both the previous and the next button.
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        prevButton.setLayoutParams(params);
        prevButton.setText("\u276e");
        prevButton.setTextSize(30);
        prevButton.setTextColor(Color.WHITE);
        prevButton.setGravity(Gravity.TOP);
        prevButton.setBackgroundColor(0x00000000);
        nextButton = new Button(getContext());
        nextButton.setLayoutParams(params);
        nextButton.setText("\u276f");
        nextButton.setTextColor(Color.WHITE);
        nextButton.setTextSize(30);
        nextButton.setTextColor(Color.WHITE);
        nextButton.setBackgroundColor(0x00000000);
        nextButton.setOnClickListener(new NextClickListener(this));
        controls.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The bar works in thousandths of the duration; both refreshProgress and seek message 3
        // convert using this scale of 1000.
        seekBar.setMax(1000);
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 10.0f);
        seekBar.setLayoutParams(params);
        seekBar.setOnSeekBarChangeListener(seekListener);
        root.addView(controls);
        addView(root);
        progressHandler = new ProgressHandler(this);
    }

    /**
     * Handler that reaches the PlayerView through a reference that may return null; once it does,
     * every message is ignored.
     */
    private static class ProgressHandler extends WeakHandler<PlayerView> {
        public ProgressHandler(PlayerView ref) {
            super(ref);
        }

        @Override
        public void handleMessage(Message s) {
            PlayerView ref = this.ref.get();

            if(ref == null)
                return;
            switch (s.what) {
                // Message 1 refreshes and then reposts itself a second later, which forms the loop
                // that stopProgress ends.
                case 1:
                    refreshProgress(ref);
                    sendMessageDelayed(obtainMessage(1), 1000);
                    break;
                case 2:
                    ref.stopProgress();
                    break;
                // Message 3 carries the bar value. For example, 250 with a duration of 120000
                // gives req 30000. getTimeAt maps that for the current item, and the numerator at
                // scale 1000 is passed to seekTo.
                case 3:
                    ref.seeking = false;
                    long duration = ((SlideNavigationProvider) ref.player).getDuration();
                    long seek = ((Integer) s.obj).intValue();
                    long req = (seek * duration / 1000);
                    PlaylistPlayer playlist = VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView);
                    ExoPlayer player = playlist.player;
                    Fraction l = playlist.getTimeAt((int) req, playlist.currentIndex);
                    player.seekTo(l.scaleTo(1000).num);
                    refreshProgress(ref);
            }
        }

        /**
         * With no positive duration, or while the user is seeking, this only cancels the animator
         * and sets the play icon. Otherwise it updates the bar, strip, counter, label and
         * navigation lock. It always returns 0.
         */
        private static int refreshProgress(PlayerView ref) {
            boolean enabled = true;
            boolean isSeeking = false;
            if (((SlideNavigationProvider) ref.player).getDuration() <= 0 || ref.seeking) {
                ref.progressAnimator.cancel();
            } else {
                long pos = VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView).getPosition();
                long duration = ((SlideNavigationProvider) ref.player).getDuration();
                // Example: position 30000 of a 120000 duration gives 250, and one second on
                // (31000) gives 258, which becomes the animation target.
                int seekPos = (int) (1000 * pos / duration);
                int nextSeekPos = (int) (1000 * (pos + 1000) / duration);
                ref.progressAnimator.cancel();
                isSeeking = VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView).player.getPlaybackState()
                        == ExoPlayer.STATE_BUFFERING;
                // While the player buffers, or playback is paused, the bar is set directly
                // instead of animated.
                if (isSeeking || !((SlideNavigationProvider) ref.player).isReady()) {
                    ref.seekBar.setProgress(seekPos);
                } else {
                    ref.progressAnimator.setIntValues(seekPos, nextSeekPos);
                    ref.progressAnimator.start();
                }
                if (ref.gallery != null) {
                    ref.gallery.updateCurrent(VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView).
                            getCurrentItem().index, ref.limit > 0.1);
                }
                // The counter is one-based: the first of four items shows " 1/4".
                ref.slideCounter.setText(String.format(" %1$d/%2$d",
                        VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView).currentIndex + 1,
                        VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView).items.size()));
                // Here ms holds whole seconds of the total duration and secs holds whole minutes,
                // so 125000 shows 02:05.
                long ms = ((SlideNavigationProvider) ref.player).getDuration() / 1000;
                long secs = ms / 60;
                ref.timeView.setText(String.format("%1$02d:%2$02d", secs, ms - 60 * secs));
                PlaylistPlayer playlist = VideoPlayerView.getPlayer(((SlideNavigationProvider) ref.player).videoView);
                // navigation unlocks once the played share passes the threshold; the unlock is kept on the slide
                if (playlist.prepared) {
                    // With a threshold of 25, a slide at 30 of 100 seconds has played 30% and is
                    // marked visited. A null current item, or a playlist that is not prepared,
                    // keeps navigation locked.
                    if (playlist.thresholdPercent != 0.0) {
                        SlideItem current = playlist.getCurrentItem();
                        if (current == null) {
                            enabled = false;
                        } else if (!current.visited) {
                            double played = playlist.getPosition();
                            double total = playlist.getDuration();
                            if (played * 100.0 / total > playlist.thresholdPercent && !current.visited) {
                                current.visited = true;
                            }
                            enabled = current.visited;
                        } else {
                            enabled = true;
                        }
                    } else {
                        enabled = true;
                    }
                } else {
                    enabled = false;
                }
                // The casts expect the progress drawable to be a LayerDrawable whose progress
                // layer is a ScaleDrawable. A locked state tints that layer red and disables the
                // bar and the next button; the previous button is left enabled.
                LayerDrawable v = (LayerDrawable) ref.seekBar.getProgressDrawable();
                ScaleDrawable progress = (ScaleDrawable) v.findDrawableByLayerId(android.R.id.progress);
                progress.setColorFilter(enabled ? ref.getResources().getColor(android.R.color.holo_blue_bright) : Color.RED, PorterDuff.Mode.SRC_IN);
                ref.seekBar.setEnabled(enabled);
                ref.nextButton.setEnabled(enabled);
            }
            int resId = ((SlideNavigationProvider) ref.player).isReady() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play;
            ref.playButton.setImageResource(resId);

            return 0;
        }
    }

    /**
     * Seeks to the previous item's index; on the first item it does nothing.
     */
    public void previousSlide() {
        PlaylistPlayer playlist = VideoPlayerView.getPlayer(((SlideNavigationProvider) player).videoView);
        if (playlist.currentIndex > 0) {
            playlist.seekToItem(playlist.items.get(playlist.currentIndex - 1).index);
        }
    }

    /**
     * With more than one slide, the strip is created once and inserted at the top of root, and the
     * counter and buttons are added if prevButton has no parent. With one slide or none, they are
     * removed again. An existing strip always receives the new list.
     */
    public void setGallerySlides(List<SlideItem> events) {
        if (events.size() > 1) {
            if (gallery == null) {
                gallery = new ThumbnailStrip(getContext());
                gallery.setEvent(new GallerySlideListener(this));
                root.addView(gallery, 0);
            }
            if (prevButton.getParent() == null) {
                controls.addView(slideCounter);
                controls.addView(prevButton);
                controls.addView(nextButton);
            }
        } else {
            if (prevButton.getParent() != null) {
                controls.removeView(slideCounter);
                controls.removeView(prevButton);
                controls.removeView(nextButton);
            }
        }
        if (gallery != null)
            gallery.setSlideList(events);
    }

    /**
     * Seeks to the next item's index; on the last item it does nothing.
     */
    public void nextSlide() {
        PlaylistPlayer playlist = VideoPlayerView.getPlayer(((SlideNavigationProvider) player).videoView);
        if (playlist.currentIndex < playlist.items.size() - 1) {
            playlist.seekToItem(playlist.items.get(playlist.currentIndex + 1).index);
        }
    }

    /**
     * Cancels the animation and removes pending message 1, which ends the refresh loop.
     */
    public void stopProgress() {
        progressAnimator.cancel();
        progressHandler.removeMessages(1);
    }

    /**
     * Each call posts an immediate message 1 that starts its own self-reposting chain, so call it
     * only when the loop is stopped.
     */
    public void startProgress() {
        progressHandler.sendEmptyMessage(1);
        if (gallery != null) {
            gallery.scrollToCurrent();
        }
    }

    /**
     * Stops the refresh loop and releases the strip before clearing player.
     */
    public void release() {
        stopProgress();
        if (gallery != null) {
            gallery.release();
        }
        player = null;
    }

    public void setLimitedNavigation(double limit) {
        this.limit = limit;

    }

    /**
     * Any state other than 4 cancels the running bar animation; state 4 leaves it running.
     */
    public void setPlayerState(int nextState) {
        if (nextState != 4) {
            progressAnimator.cancel();
        }
    }

    public void setViewerPlayer(PlayerControl player) {
        this.player = player;
    }

    /**
     * Player contract for this view; the implementations used here are also cast to
     * SlideNavigationProvider.
     */
    public interface PlayerControl {
        long getDuration();

        boolean isReady();

        void onItemSelected(SlideItem item);
    }
}
