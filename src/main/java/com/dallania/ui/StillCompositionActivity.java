/*
 * Shows a horizontally paged gallery of slides built from a TrackList, each slide with its own
 * sound file, and plays the current slide's sound through one shared MediaPlayer. onCreate builds
 * the scroll view, slide container and controls, looks up the presentation, and hands a
 * ComposeStateListener to EventReporter. setSlides creates one SlideView per track plus a
 * one-based page spinner. Taps, flings and spinner choices all go through setCurrentPage, which
 * updates currentPage, calls refreshCurrentSlide and scrolls. playSlide swaps the player's source,
 * and a repeating ObjectAnimator drives setAnimValue through the "animValue" property so the seek
 * bar and play button follow the audio.
 */
package com.dallania.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.plist.parse.CacheManager;
import app.plist.parse.EventReporter;
import app.download.BitmapDecoder;
import app.download.DiskCache;
import app.download.LogReporter;
import app.download.RequestQueue;
import content.model.Container;
import content.model.ItemGroup;
import content.model.Track;
import content.model.TrackList;
import app.billing.error.BillingException;
import app.ui.CompositionLinearLayout;
import app.ui.ComposeStateListener;
import app.ui.FinishOnClickListener;
import app.ui.LayoutSizeRunnable;
import app.ui.PagerScrollView;
import app.ui.PlayButtonListener;
import app.ui.SeekBarListener;
import app.ui.SlideHost;
import app.ui.SlideView;
import app.ui.ScopedActivity;
import app.ui.VideoCompletionListener;
import app.auth.IdSet;
import app.config2.Rule;

import com.norvivel.isnacademy.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * StillCompositionActivity - Full screen image gallery with audio playback.
 */
public class StillCompositionActivity extends ScopedActivity implements AdapterView.OnItemSelectedListener  {
	/**
	 * One-based page number; -1 until setSlides sets it to 1. Gesture, spinner and accessor code
	 * all read it.
	 */
	public volatile int currentPage = -1;	
	public HorizontalScrollView scrollView;
	public LinearLayout slideContainer;

	public List<SlideView> slides;
	public SeekBar seekBar;
	public LinearLayout titleLayout;
	public TextView label;
	public Button playPauseButton;
	public GestureDetector gestureDetector;

	public MediaPlayer mediaPlayer;
	public SlideView currentSlide;
	public TrackList slideData;
	public Container presentation;
	public ProgressBar progressBar;
	public LogReporter controller;
	public Handler handler;
	public Spinner slideSpinner;
	public ValueAnimator animator;

	/**
	 * Index of the slide whose sound is loaded in the player, or -1 for none; playSlide skips
	 * reloading when the slide's index matches.
	 */
	public int loadedSlideId = -1;
	/**
	 * Set by onPause so that onResume resumes the controller only after a real pause, not on the
	 * first resume.
	 */
	public boolean wasPaused = false;
	/** True while the user drags the seek bar, so the animator leaves the bar alone. */
	public boolean seeking = false;
	/**
	 * Posted by onConfigurationChanged after a delay.
	 */
	public Runnable relayoutTask = new LayoutSizeRunnable(this);
	
	/**
	 * Builds one SlideView per track, shows the first page, preloads its neighbours, and adds a
	 * page spinner to the playback bar.
	 */
	public void setSlides(TrackList data) {
		slideData = data;
		this.scrollView.setFillViewport(true);
		
		
		this.slides		= new ArrayList<SlideView>();
		int count	= data.size();

		currentPage = 1;
		for(int i = 0; i < count; i++) {										// Construct slides from data
			Track t = (Track) data.getItem(i);
			SlideView slide		= new SlideView(													
					this, 
					groupSession, 
					t, 
					new SlideHost(this));
			slides.add(slide);
			slideContainer.addView(slide);
			// Runs inside the loop, so every pass resizes all slides created so far to the
			// scroller's current size.
			this.resizeSlides(															// resize all slides to the scroller's size
					scrollView.getWidth(), 
					scrollView.getHeight());
		}
		
		// With empty data there is no current slide and no spinner; currentPage is still 1.
		if (slides.size()==0) return;
		
		currentSlide = slides.get(0);
		currentSlide.loadMedia();
		// Counted on the total: with 3 slides only slides 1 and 2 load here, and slide 3 loads
		// only when there are 4 or more.
		if (slides.size()>2)
		{
			slides.get(1).loadMedia();
			slides.get(1).setSlideVisible(true);	
		}
		if (slides.size()>3)
		{
			slides.get(2).loadMedia();
			slides.get(2).setSlideVisible(true);	
		}
		currentSlide.setSlideVisible(true);
		
		slideSpinner = new Spinner(this);
		LinearLayout mediaplaybacklayout = (LinearLayout) findViewById(R.id.mediaplaybacklayout);

		// Entries 1..n, so spinner position p stands for page p+1.
		List<Integer> sSpinner = new ArrayList<Integer>();
		for (int i=1; i<= slides.size(); i++)
		{
			sSpinner.add(i);
		}
		ArrayAdapter<Integer> sadp = new ArrayAdapter<Integer>(this, R.layout.dark_spinner, sSpinner);
		sadp.setDropDownViewResource(R.layout.dark_spinner_cell);
		
		mediaplaybacklayout.addView(slideSpinner);
		slideSpinner.setAdapter(sadp);
		slideSpinner.setOnItemSelectedListener(this);
		
	}

	/**
	 * The page is one-based; a page before the first or past the last is ignored.
	 */
	public void setCurrentPage(int page, int viewWidth) {
		// Any page from 1 to slides.size() is accepted; a repeat of the current page skips the
		// refresh but still scrolls.
		if (slides == null || page < 1 || page > slides.size()) return;
		if(currentPage != page) {
			// Absolute distance between the requested page and loadedSlideId; e.g. page 9 with
			// loadedSlideId 2 gives 7, which is over 5, so pending requests are dispatched.
			int diff = Math.max(page, loadedSlideId) - Math.min(page, loadedSlideId);
			if(diff > 5) {
				RequestQueue.getInstance().dispatchPending();
			}

			currentPage = page;
			refreshCurrentSlide();
		}

		// Each slide is one view wide, so page 3 at width 720 scrolls to x = 1440.
		this.scrollView.smoothScrollTo((page-1) * viewWidth, 0);
	}

	/**
	 * The stream must be a FileInputStream, since the player is given its file descriptor. A
	 * failed prepare is only printed, and the seek bar's maximum is still taken from getDuration.
	 */
	public void prepareAudio(InputStream snd, ItemGroup slide) {
		if (mediaPlayer==null) return;
		
		try {
			mediaPlayer.setDataSource(((FileInputStream) snd).getFD());
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		seekBar.setMax(mediaPlayer.getDuration());
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {																
		public GestureListener() {}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Splits the scroller into quarters: at width 800, a tap left of 200 goes back, right
			// of 600 goes forward, and anything between toggles the title bar.
			float pos		= e.getRawX();
			int slideSize	= scrollView.getWidth() / 4;

			if(pos < slideSize) {
				setCurrentPage(currentPage-1, scrollView.getWidth());
			} else if(pos > (slideSize * 3)) {
				setCurrentPage(currentPage+1, scrollView.getWidth());
			} else {
				toggleTitleVisibility();
			}

			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try {
				// A fling counts only with more than 120 px horizontal travel and more than 100
				// px/s speed; right-to-left movement goes to the next page. Any exception is
				// swallowed and the fling is still reported as handled.
				if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
					setCurrentPage(getCurrentPage(StillCompositionActivity.this) + 1, getScrollView(StillCompositionActivity.this).getWidth());
				}  else if(e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
					setCurrentPage(getCurrentPage(StillCompositionActivity.this) - 1, getScrollView(StillCompositionActivity.this).getWidth());
				}
			} catch(Exception e) {
			}

			return true;
		}
	}
	
	/**
	 * Giving every slide exactly the scroller's size keeps one slide per page, which the (page-1)
	 * * width scroll offset relies on.
	 */
	public void resizeSlides(int width, int height) {
		if (slides==null) return;
		for(SlideView sv : slides) {
			sv.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		}
		this.slideContainer.requestLayout();
		this.scrollView.requestLayout();
	}
	
	/**
	 * Driven by the animator: moves the seek bar (which refreshes the label), the pointer and the
	 * play/pause icon to the audio's position, except while the user drags the seek bar.
	 */
	public void setAnimValue(int value) {
		// The animator's value is ignored; the player's own position is read. Called on every
		// animation frame.
		if (mediaPlayer == null || currentSlide == null || seeking) return;
		int position = mediaPlayer.getCurrentPosition();
		seekBar.setProgress(position);
		currentSlide.setTime(position);
		playPauseButton.setBackgroundResource(mediaPlayer.isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	public void toggleTitleVisibility() {
		this.titleLayout.setVisibility(
				this.titleLayout.getVisibility() == View.VISIBLE 
						? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Marks the slide for currentPage as active, loads and shows a window of neighbours, hides the
	 * rest, and syncs the spinner.
	 */
	public void refreshCurrentSlide() {
		if (slides==null) return;
		int count = slides.size();
		if (currentPage>count) return;
			progressBar.setVisibility(View.VISIBLE);

			// Math.max guards currentPage 0 or -1, which map to the first slide.
			SlideView newSlide = slides.get(Math.max(0, currentPage-1));
			newSlide.loadMedia();

			for(int i = 0; i < count; i++) {
				SlideView slide = slides.get(i);
				if(currentPage-1 == i) {
					slide.setActive(true);
				} else {
					slide.setActive(false);
				}
				// Zero-based window from currentPage-2 to currentPage+3: for page 4 that is
				// indices 2..6, one slide before the current one and four after it.
				if (i>=currentPage-2 && i<(currentPage-1 + 5))
				{
					slide.loadMedia();
					slide.setSlideVisible(true);
				}
				else
				{
					slide.setSlideVisible(false);
				}
			}

			currentSlide = newSlide;
			// When the new slide's media is not ready yet, the previous slide's audio is stopped
			// instead of playing on.
			if(!currentSlide.isLoaded()) {
				mediaPlayer.stop();
			}
			
			// onItemSelected ignores a position that matches currentPage, so this does not loop
			// back into setCurrentPage.
			if (slideSpinner!=null)	slideSpinner.setSelection(currentPage-1);
	}

	/**
	 * Loads the slide's sound file into the shared player and starts it, unless that slide's sound
	 * is already loaded.
	 */
	public void playSlide(SlideView slide) {
		if (mediaPlayer==null) return;
		if (loadedSlideId==slide.getSlide().index) return;
		
		mediaPlayer.stop();
		// reset puts the player back into the idle state that setDataSource requires.
		mediaPlayer.reset();
		animator.cancel();
		try {
			FileInputStream sound = new FileInputStream(slide.getSound());
			this.prepareAudio(sound, slide.getSlide());
			loadedSlideId = slide.getSlide().index;
			// the player keeps its own copy of the file descriptor
			sound.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start();
		if(controller != null) {
			// The controller gets the one-based slide number.
			controller.notifyLevel(loadedSlideId + 1);
		}
		
		// Restarting the animator makes the seek bar follow the new audio from its start.
		animator.cancel();
		animator.start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Slide images and sounds are cleared on entry and again in onDestroy.
		DiskCache.clearCache(this, DiskCache.SLIDE_SND_DIR);
		DiskCache.clearCache(this, BitmapDecoder.SLIDE_DIR);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stillcomposition);
		this.gestureDetector	= new GestureDetector(this, new GestureListener());

		// The scope's five values are used below both for the controller and the lookup; res[4]
		// selects the presentation.
		int[] res = ((Rule) scope).toArray();

		IdSet rules = IdSet.current;
		// The controller exists only when IdSet.current has userId > 0. Every later use checks
		// for null.
		if (rules!=null && rules.userId>0)
		{
			this.controller		= new LogReporter(this, groupSession, 
				rules.userId, 
				res[0],
				res[1],
				res[2],
				res[3],
				res[4]);
		}

		this.progressBar = (ProgressBar) findViewById(R.id.progressBarStill);
		this.handler		= new Handler();
		this.seekBar		= (SeekBar) this.findViewById(R.id.mediaSeek);
		this.label			= (TextView) this.findViewById(R.id.mediaLabel);
		this.titleLayout	= (LinearLayout) this.findViewById(R.id.titleLayout);
		this.playPauseButton = ((Button) this.findViewById(R.id.mediaPlayPause));
		this.playPauseButton.setBackgroundResource(android.R.drawable.ic_media_play);
		
		LinearLayout holder	= (LinearLayout) this.findViewById(R.id.slideFrame);
		this.scrollView = new PagerScrollView(this, this);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		this.scrollView.setLayoutParams(params);
		holder.addView(scrollView);
		
		this.slideContainer = new CompositionLinearLayout(this, this);
		this.slideContainer.setOrientation(LinearLayout.HORIZONTAL);			// change orientation
		this.slideContainer.setLayoutParams(new LinearLayout.LayoutParams(													// allow scrolling
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.FILL_PARENT));
		this.scrollView.addView(slideContainer);

		this.playPauseButton.setOnClickListener(new PlayButtonListener(this));
		this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

		try {
			this.presentation	= (Container) CacheManager.getInstance().modules.findById(res[4]);
		} 
		catch (BillingException e) {
			e.printStackTrace();
			// Without its presentation the screen cannot play: it finishes, and the rest of
			// setup is skipped.
			finish();
			return;
		}
		
        // Use Objects values to drive the animation
        animator = ObjectAnimator.ofInt(this, "animValue", 0, 18);
        // Repeats one-second cycles without end, so setAnimValue keeps running while the animator
        // is started.
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        
		// Passes the same five rule values and the "still" tag to EventReporter with a
		// ComposeStateListener bound to this screen.
		EventReporter.getInstance().report(
				this.getApplicationContext(), 
				groupSession, 
				new Rule(res[0], res[1], res[2], res[3], res[4]), 
				"still",
				new ComposeStateListener(this));
		
		// Created only after the presentation lookup succeeds, so a screen that finished early
		// keeps a null player.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
		
		Button done = (Button) this.findViewById(R.id.mediaPlaybackDone);
		done.setVisibility(View.VISIBLE);	
		done.setOnClickListener(new FinishOnClickListener(this));

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Removing the pending task first collapses configuration changes within 100 ms into a
		// single relayout.
		this.handler.removeCallbacks(relayoutTask);
		this.handler.postDelayed(relayoutTask, 100);
	}
	
	@Override
	public void onBackPressed() {
		this.setResult(0x10000, this.getIntent());																
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		this.mediaPlayer.pause();
		animator.cancel();
		if (this.controller!=null) this.controller.pause();
		this.wasPaused = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// cancel then start restarts the animator from its beginning on every resume.
		animator.cancel();
		animator.start();
		if(this.wasPaused) {
			this.wasPaused = false;
			if (this.controller!=null) this.controller.resume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DiskCache.clearCache(this, BitmapDecoder.SLIDE_DIR);
		DiskCache.clearCache(this, DiskCache.SLIDE_SND_DIR);
		RequestQueue.getInstance().dispatchPending();
		if(this.slides != null) {
			this.slides.clear();
		}
		if (this.controller != null) this.controller.stop();
		// The player is stopped, reset and released, then nulled. After release it cannot be
		// reused, and the null makes prepareAudio and playSlide return early. A screen that
		// finished in onCreate has neither player nor animator.
		if (this.mediaPlayer == null) return;
		this.mediaPlayer.stop();
		
		animator.cancel();
		
		this.mediaPlayer.reset();
		this.mediaPlayer.release();
		this.mediaPlayer = null;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Spinner positions are zero-based; a position that already matches the page is ignored.
		if (this.currentPage-1!=position)
			setCurrentPage(position+1, this.scrollView.getWidth());
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
	/**
	 * Static accessors hand the activity's fields to callers that hold only the activity.
	 */
	public static int getCurrentPage(StillCompositionActivity activity) {
		return activity.currentPage;
	}

	public static HorizontalScrollView getScrollView(StillCompositionActivity activity) {
		return activity.scrollView;
	}

	public static boolean passBoolean(StillCompositionActivity activity, boolean b) {
		return b;
	}
	
	public static List getSlides(StillCompositionActivity activity) {
		return activity.slides;
	}

	public static ProgressBar getProgressBar(StillCompositionActivity activity) {
		return activity.progressBar;
	}

	public static GestureDetector getGestureDetector(StillCompositionActivity activity) {
		return activity.gestureDetector;
	}

	public static MediaPlayer getMediaPlayer(StillCompositionActivity activity) {
		return activity.mediaPlayer;
	}

	public static Button getPlayPauseButton(StillCompositionActivity activity) {
		return activity.playPauseButton;
	}

	public static SlideView getCurrentSlide(StillCompositionActivity activity) {
		return activity.currentSlide;
	}

	public static TrackList getSlideData(StillCompositionActivity activity) {
		return activity.slideData;
	}

	public static TextView getLabel(StillCompositionActivity activity) {
		return activity.label;
	}

	public static Container getPresentation(StillCompositionActivity activity) {
		return activity.presentation;
	}
	
}
