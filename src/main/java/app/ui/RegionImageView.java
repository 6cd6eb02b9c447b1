/*
 * Shows a large image map in a zoomable view, dims everything outside the selected map area, and
 * lets taps select areas. load stores the map and callbacks and hands the map URI to a
 * BitmapDecoder with loadCallback; loadCachedImage points the view at the cached file and sets up
 * the ImageDownsampler; onDecoderReady installs the region decoder once loaded is true. A
 * single-finger tap hit-tests the map and toggles currentRegion, while drags and multi-touch
 * suppress the mask.
 */
package app.ui;

import android.content.Context;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.config2.UrlBuilder;
import app.config2.WebAppConfig;
import app.download.BitmapDecoder;
import app.download.DiskCache;
import app.download.LoadHandler;
import app.image.ImageDownsampler;
import content.model.ImageMapList;
import content.model.MapArea;

/**
 * View for drawing and zooming/panning large image maps
 */
public class RegionImageView extends ZoomImageView implements View.OnTouchListener {
	public Context context;
	public ImageMapList imageMap = null;
	public WebAppConfig store;
	public boolean loaded = false;
	public boolean ready = false;
	public DiskCache loader= null;
	public ImageDownsampler tiles = null;
	public String imagePath = null;
	public ProgressBar progressBar = null;
	public TextView progressText = null;

	public MapArea currentRegion = null;
	public int dragThreshold = 0; //Density based pixel unit; a drag is recognized after five of them

	public PointF center = null;
	public Paint paint = null;
	/**
	 * Black at alpha 180 of 255, so masked parts stay partly visible.
	 */
	public int maskColor = Color.argb(180,0,0,0);
	public boolean stopDrawing = false;
	public PointF downPoint = null;
	public PointF lastPoint = null;
	public boolean dragging = false;
	public List<PointF> touchPath;
	public boolean multiTouch = false;
	public Callable<Void> onStart = null;
	public Callable<Void> onDecoded = null;
	public Callable<Void> onRegionChanged = null;
	public LoadHandler loadCallback = new StreamLoadListener(this);

	public RegionImageView(Context context, WebAppConfig store) {
		super(context);
		this.context = context;
		center = new PointF();
		this.store = store;
		paint = new Paint();
		loader = new BitmapDecoder();
		setPanLimit( 1 );

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Truncated to whole pixels; at 480 dpi this is 8, so a move must cover 40 pixels to count
		// as a drag.
		dragThreshold = (int)(metrics.densityDpi/60f);
	}

	/**
	 * Shows the cached image file of the map and prepares the downsampler
	 */
	public static void loadCachedImage( RegionImageView view )
	{
		// Requires imageMap with a URI; the path is the cache file for that URI in the EPOSTER_DIR
		// folder.
		view.imagePath = DiskCache.getCacheFile(view.context, view.imageMap.getUri(), DiskCache.EPOSTER_DIR).getAbsolutePath();
		view.setImageFile(view.imagePath);
		// The first call creates the downsampler; later calls only reload its bounds from the same
		// path.
		view.setAsReady(true);
	}

	public void load( ImageMapList im, Callable<Void> onStart, Callable<Void> onDecoded, Callable<Void> onRegionChanged )
	{
		// The map is replaced even when it or its URI is null, but then nothing is loaded and the
		// earlier callbacks are kept.
		imageMap = im;
		if( imageMap != null && imageMap.getUri() != null ) {
			setMaxScale(1f);
			this.onStart = onStart;
			this.onDecoded = onDecoded;
			this.onRegionChanged = onRegionChanged;
			setProgressVisible(true);
			updateProgress(0, 1);
			URI uri = imageMap.getUri();
			loader.load(getContext(), store, DiskCache.EPOSTER_DIR, uri != null ? new UrlBuilder(uri) : null, this.loadCallback, imageMap);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The image itself is still drawn by the superclass; only the mask waits for a ready image
		// and a map.
		if( !isImageReady() )
			return ;
		if( imageMap == null )
		{
			return ;
		}

		center.set(this.getSWidth()/2, this.getSHeight()/2);

		paint.reset();
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.FILL);

		paint.setColor(maskColor);

		// stopDrawing is set by drags and multi-touch; within this class only setStopDrawingMask
		// clears it.
		if( stopDrawing )
			return ;
		if( canvas == null )
			return ;

		// Four bands in sampled source pixels cover all but the region. For region left 100, right
		// 300, top 50, bottom 200 on a 400 by 600 image: above (-4,-4)-(400,50), left
		// (-1,50)-(99,200), right (301,50)-(404,200), below (-4,200)-(404,604). Bands reach past
		// the edges to cover the borders, and an empty band is skipped, so region left 0 gives no
		// left band.
		if( currentRegion != null && tiles != null ) {

			//Mask the image outside the current region
			int left = -4;
			int right = tiles.sampledWidth;
			int top = -4;
			int bottom = currentRegion.top;

			if( right > left && bottom > top )
			{
				PointF lt = sourceToViewCoord(new PointF(left, top));
				PointF rb = sourceToViewCoord(new PointF(right, bottom));
				canvas.drawRect(lt.x, lt.y, rb.x, rb.y, paint);
			}

			left = -1;
			right = currentRegion.left - 1;
			top = currentRegion.top;
			bottom = currentRegion.bottom;

			if( right > left && bottom > top )
			{
				PointF lt = sourceToViewCoord(new PointF(left, top));
				PointF rb = sourceToViewCoord(new PointF(right, bottom));
				canvas.drawRect(lt.x, lt.y, rb.x, rb.y, paint);
			}

			left = currentRegion.right + 1;
			right = tiles.sampledWidth + 4;
			top = currentRegion.top;
			bottom = currentRegion.bottom;

			if( right > left && bottom > top )
			{
				PointF lt = sourceToViewCoord(new PointF(left, top));
				PointF rb = sourceToViewCoord(new PointF(right, bottom));
				canvas.drawRect(lt.x, lt.y, rb.x, rb.y, paint);
			}

			left = -4;
			right = tiles.sampledWidth + 4;
			top = currentRegion.bottom;
			bottom = tiles.sampledHeight+4;

			if( right > left && bottom > top )
			{
				PointF lt = sourceToViewCoord(new PointF(left, top));
				PointF rb = sourceToViewCoord(new PointF(right, bottom));
				canvas.drawRect(lt.x, lt.y, rb.x, rb.y, paint);
			}
		}
	}

	/**
	 * Creates the downsampler for the image path, or reloads its bounds
	 */
	private void setAsReady(boolean initial)
	{
		// With false only the flag drops; the downsampler is kept.
		ready = initial;

		//It is initializing
		if( ready && tiles == null ) {
			tiles = new ImageDownsampler( imagePath, this );
		}
		else if( ready && tiles != null )
		{
			tiles.loadBounds(imagePath);
		}
	}

	public void setStopDrawingMask(boolean stop)
	{
		stopDrawing = stop;
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		boolean result = false;

		if( !ready || !loaded || !isImageReady() )
			return false;

		int touchCount = event.getPointerCount();
		int action = event.getAction();
		if( action == MotionEvent.ACTION_DOWN )
		{
			multiTouch = false;
			downPoint = new PointF(event.getX(), event.getY());
			lastPoint = new PointF(event.getX(), event.getY());
		}
		else if( action == MotionEvent.ACTION_POINTER_UP || action == MotionEvent.ACTION_UP)
		{
			// Lifting the last finger after a drag or pinch only clears the flags; only a plain
			// tap reaches the hit test.
			if( touchCount == 1 && (multiTouch || dragging ) )
			{
				multiTouch = false;
				dragging = false;
			}
			else if( touchCount == 1 )
			{
				this.downPoint = new PointF( event.getX(), event.getY() );
				lastPoint = new PointF( event.getX(), event.getY() );
				// The tap point is mapped back to source coordinates before hit-testing the map.
				PointF imgCoord = new PointF( viewToSourceCoord(this.downPoint).x, viewToSourceCoord(this.downPoint).y);
				MapArea region = imageMap.hitTest(imgCoord.x, imgCoord.y);
				if( region != null )
				{
					// Tapping the selected area (same index) deselects it and another area selects
					// it; a tap outside every area leaves the selection. Callback exceptions are
					// only printed.
					if( currentRegion != null && currentRegion.index == region.index )
					{
						currentRegion = null;
						try {
							onRegionChanged.call();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else {
						currentRegion = region;
						try {
							onRegionChanged.call();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			// Points are cleared so later moves cannot be measured against this gesture.
			invalidate();
			lastPoint = null;
			downPoint = null;
		}
		else if( action == MotionEvent.ACTION_MOVE )
		{
			PointF imgCoord = viewToSourceCoord(event.getX(), event.getY());
			PointF currentPoint = new PointF( imgCoord.x, imgCoord.y);
			PointF downCoord = null;

			if( this.downPoint != null )
			{
				downCoord = new PointF(viewToSourceCoord(downPoint).x, viewToSourceCoord(downPoint).y);
			}

			if( touchCount == 1 && downPoint != null ) {
				// Distance is in view pixels from the last recorded point, not the down point, so
				// each step must reach the threshold; with dragThreshold 8, a move of 40 on either
				// axis counts.
				float scrollDiffX = Math.abs(event.getX() - lastPoint.x);
				float scrollDiffY = Math.abs(event.getY() - lastPoint.y);

				if( scrollDiffX >= (dragThreshold * 5) || scrollDiffY >= (dragThreshold * 5)) {
					dragging = true;
					stopDrawing = true;
					// The path starts with the down point in source coordinates, then gains one
					// point per qualifying step.
					if( touchPath == null )
					{
						touchPath = new ArrayList<PointF>();
						touchPath.add(downCoord);
					}
					touchPath.add( currentPoint );
					lastPoint.x = event.getX();
					lastPoint.y = event.getY();
				}
			}
		}
		else if( action == 261 )
		{
			// This exact raw action code, matched without masking, enters multi-touch mode: the
			// mask is suppressed and single-finger tracking is dropped.
			stopDrawing = true;
			multiTouch = true;
			downPoint = null;
			lastPoint = null;
		}
		else if( action == MotionEvent.ACTION_POINTER_DOWN)
		{
			multiTouch = false;
			this.downPoint = null;
			lastPoint = null;
		}

		// Every event still reaches ZoomImageView for pan and zoom, and the result is whatever it
		// returns.
		if( super.onTouchEvent(event) )
			result = true;

		return result;
	}



	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		return false;
	}

	@Override
	public void onDecoderReady(BitmapRegionDecoder decoder, int sampleSize, int sampledWidth, int sampledHeight) {
		// Ignored until loaded is true. Source size is set to the sampled size, so zoom works in
		// the same sampled pixels the mask uses.
		if( !loaded )
			return ;
		regionDecoder = decoder;
		this.sampleSize = sampleSize;
		sourceWidth = sampledWidth;
		sourceHeight = sampledHeight;
		requestLayout();
		invalidate();
		if( onDecoded != null )
		{
			try {
				onDecoded.call();
			} catch (Exception e) {
				// A failing onDecoded callback is dropped and not called again.
				onDecoded = null;
			}
		}
	}

	public MapArea getCurrentRegion()
	{
		return currentRegion;
	}

	public boolean isLoaded()
	{
		return loaded;
	}

	public void setCurrentRegion(MapArea region)
	{
		currentRegion = region;
	}

	/**
    * Sets the views that show the download progress
    */
   public void setProgressViews( ProgressBar progressBar, TextView progressText )
   {
      this.progressBar = progressBar;
      this.progressText = progressText;
   }

   private void setProgressVisible( boolean show )
   {
      if( progressBar != null )
         progressBar.setVisibility(show ? View.VISIBLE : View.INVISIBLE );
      if( progressText != null )
         progressText.setVisibility(show ? View.VISIBLE : View.INVISIBLE );
   }

   public final void updateProgress( int read, int fileLen )
   {
      if( progressBar != null && progressText != null )
      {
         // Integer division runs before floor, so 512 read of 2048 gives 25; fileLen must not be
         // zero or ArithmeticException is thrown.
         int percent = (int)Math.floor(read*100/fileLen);
         progressBar.setProgress(percent);
         String strPercent = String.format( Locale.ENGLISH, "%d%%", percent );
         progressText.setText(strPercent);
      }

   }
}
