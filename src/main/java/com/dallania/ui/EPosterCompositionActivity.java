/*
 * Shows a poster image whose image-map regions can be stepped through, and opens a video player
 * over regions that hold video. onCreate resolves the section container and media reference from
 * the scope Rule through CacheManager, lists the regions in a right-side navigation drawer, and
 * hands them to a PosterCanvasView to load. The options menu and the action-bar navigation list
 * each set the canvas's current region and then call onRegionChanged. showPosterView places a
 * VideoPlayerView in a frame that updatePosterLayout sizes to the current region's bounds, and
 * hidePosterView removes it when a different region is passed. posterMenuHelper, created only for
 * a positive current user id, is paused, resumed and stopped with the activity.
 */
package com.dallania.ui;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.auth.IdSet;
import app.plist.parse.CacheManager;
import app.config2.Rule;
import app.download.DiskCache;
import app.download.LogReporter;
import app.download.RequestQueue;
import content.model.Container;
import content.model.ImageMapList;
import content.model.MapArea;
import content.model.MediaRef;
import content.model.TypedCollection;
import app.billing.error.BillingException;
import app.ui.CenterRegionTask;
import app.ui.HidePosterTask;
import app.ui.PosterCanvasView;
import app.ui.PosterEventListener;
import app.ui.PosterHandler;
import app.ui.PosterNavListener;
import app.ui.PosterTimer;
import app.ui.RegionImageView;
import app.ui.RenderingTextTask;
import app.ui.ScopedActivity;
import app.fragment.VideoPlayerView;

import com.norvivel.isnacademy.R;

import java.util.concurrent.Callable;

public class EPosterCompositionActivity extends ScopedActivity implements android.app.ActionBar.OnNavigationListener {
  public LogReporter posterMenuHelper;
  public Handler handler;
  public RegionImageView regionView = null;
  public VideoPlayerView posterView;
  public int posterIndex;
  public ImageMapList regionList;
  public MediaRef appConfig = null;
  public FrameLayout posterLayout;
  public Container sectionService = null;
  public DrawerLayout drawerLayout;
  public ActionBar actionBarHelper;
  public ProgressBar progressBar;
  public TextView progressText;
  
  /**
   * These three callbacks are passed to regionView.load; onRegionChanged is also called directly
   * after every region change made here.
   */
  public Callable<Void> onLoaded = new RenderingTextTask(this);
  public Callable<Void> onError = new HidePosterTask(this);
  public Callable<Void> onRegionChanged = new CenterRegionTask(this);
  
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    
    new PosterTimer(this, 400, 400).start();
  }
  
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.postercomposition);

    // If a lookup throws, the poster cannot be shown: the activity finishes and onCreate returns
    // early, with handler, regionView and posterMenuHelper null.
    try {
      // The Rule's conf selects the module container and its ctype selects the presentation whose
      // label becomes the title and the first drawer item.
      sectionService = (Container) CacheManager.getInstance().modules.findById(((Rule) scope).conf);
      appConfig = (MediaRef) CacheManager.getInstance().presentations.findById(((Rule) scope).ctype);
      regionList = (ImageMapList) sectionService.findChild(ImageMapList.class);
    } catch (BillingException e) {
      e.printStackTrace();
      finish();
      return;
    }
    this.handler = new PosterHandler(this, this);
    
    // The poster disk cache directory is cleared both here and in onDestroy, so each viewing
    // starts and ends with it empty.
    DiskCache.clearCache(this, DiskCache.EPOSTER_DIR);
    this.actionBarHelper = getSupportActionBar();
    actionBarHelper.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    actionBarHelper.setTitle(appConfig.label);
    actionBarHelper.setDisplayShowTitleEnabled(true);
    actionBarHelper.setDisplayShowCustomEnabled(false);
    actionBarHelper.setDisplayHomeAsUpEnabled(true);
    
    
    
    this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_section);

    PosterNavListener navigationListener = new PosterNavListener(this);
    navigationView.setNavigationItemSelectedListener(navigationListener);
    
    Menu menu = navigationView.getMenu();
    
    // Group 1 item id 0 stands for the whole poster; regions go in group 2 with id i + 1, so item
    // id minus one is the region index (region index 2 gets id 3).
    menu.add(1, 0, 0, appConfig.label);
    
    String sectionPrefix = getResources().getString(R.string.eposter_section);
    // A module without an image map has no regions to list.
    for(int i = 0; regionList != null && i < regionList.size(); i++) {
      
      // For example, the first region titled "Intro" gives the prefix text followed by " 1:
      // Intro".
      String label = (sectionPrefix + " " + (i + 1) + ": " + ((MapArea) regionList.getItem(i)).title);
      
      // pad the label to a fixed minimum length
      StringBuilder labelBuilder = new StringBuilder(label);
      // Spaces are appended until the label is 300 characters long, so a 20-character label gets
      // 280 spaces; longer labels are left as they are.
      while(labelBuilder.length() < 300) {
        labelBuilder.append(" ");
      }
      label = labelBuilder.toString();
      
      menu.add(2, i + 1, i + 1, label);
      
    }
    
    LinearLayout posterTitleLayout = (LinearLayout) findViewById(R.id.posterTitleLayout);
    TextView sectionTitle = (TextView) findViewById(R.id.txtSectionTitle);
    progressBar = (ProgressBar) findViewById(R.id.progressBarPoster);
    progressText = (TextView) findViewById(R.id.txtProgressPoster);
    
    // Index 0 puts the canvas beneath any other children of posterFrameLayout, including a video
    // frame added later by showPosterView.
    regionView = new PosterCanvasView(this, this, groupSession);
    regionView.setUserHandler(this.handler);
    
    FrameLayout posterFrameLayout = (FrameLayout) findViewById(R.id.posterFrameLayout);
    posterFrameLayout.addView(regionView, 0);
    
    regionView.setProgressViews(this.progressBar, this.progressText);
    
    // Without a current IdSet whose id is positive, posterMenuHelper stays null and every
    // lifecycle hook below skips it.
    IdSet current = IdSet.current;
    if(current != null) {
      final int id = current.id;
      if(id > 0) {
        Rule rule = (Rule) scope;
        posterMenuHelper = new LogReporter(this, groupSession, id, rule.id, rule.event, rule.value, rule.ctype, rule.conf);
      }
    }
    
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    
    // Without a region list nothing is loaded, so onLoaded and onError are never called.
    if(regionList != null) {
      regionView.load(regionList, this.onLoaded, this.onError, onRegionChanged);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    
    int id = item.getItemId();
    final MapArea region = regionView.getCurrentRegion();
    // index is -1 while the whole poster is shown, which the next-region branch relies on: from -1
    // it moves to region 0.
    final int index = region == null ? -1 : region.index;
    
    if (id == android.R.id.home) {
      
      
      // finish() does not leave this method, so execution continues below with selected null,
      // resetting the canvas to the whole poster and calling onRegionChanged.
      setResult(65536, getIntent());
      finish();
      
    }
    
    MapArea selected = null;
    
    
    // "Previous" from the whole poster wraps to the last region. "Previous" from region 0,
    // "next" from the last region, and both on a poster without regions leave selected null,
    // which returns to the whole poster.
    if(id == R.id.prev_region && regionList != null){
      if(region == null) {
        selected = (MapArea) regionList.getItem(regionList.size() - 1);
      }
      else if(index != 0) {
        selected = (MapArea) regionList.getItem(index - 1);
      }
    } else if(id == R.id.next_region && regionList != null){
      // With 3 regions, "next" from index 2 leaves selected null, while from index 0 it selects
      // region 1.
      if(index != regionList.size() - 1){
        selected = (MapArea) regionList.getItem(index + 1);
      }
    } else if (id == R.id.menu_poster)  {
      // The poster menu item only toggles the right-hand drawer and returns before the current
      // region is touched.
      if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
        drawerLayout.closeDrawers();
      } else {
        drawerLayout.openDrawer(Gravity.RIGHT);
      }
      
      return true;
      
    }
    
    // Every id not handled above, including unrelated menu items, reaches this line with selected
    // null and so returns to the whole poster.
    regionView.setCurrentRegion(selected);
    
    try {
      // If the callback throws, false is returned and the superclass never sees the item.
      onRegionChanged.call();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    
    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    if(posterView != null) {
      // Releasing the open player here covers the case where the activity is destroyed while a
      // video region is still shown.
      posterView.release();
    }
    DiskCache.clearCache(this, DiskCache.EPOSTER_DIR);
    RequestQueue.getInstance().dispatchPending();
  }
  
  @Override
  public void onPause() {
    super.onPause();
    
    if(posterMenuHelper != null) {
      posterMenuHelper.pause();
    }
    
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    if(posterMenuHelper != null) {
      posterMenuHelper.resume();
    }
  }
  
  @Override
  public void finish() {
    // The helper is stopped before every finish, including the early one in onCreate, where it is
    // still null and skipped.
    if(posterMenuHelper != null) {
      posterMenuHelper.stop();
    }
    
    super.finish();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.poster_viewer_menu, menu);
    return true;
  }
  
  @Override
  
  public void onBackPressed() {
    // Back reports the same result code as the home button.
    setResult(65536, getIntent());
    super.onBackPressed();
    finish();
  }
  
  @Override
  public boolean onNavigationItemSelected(int itemPosition, long itemId) {
    
    // Position 0 is the whole poster and position n selects region n - 1; nothing changes until
    // the canvas reports it has loaded.
    if(regionList == null)
      return false;
    
    if(regionView == null || !regionView.isLoaded())
      return false;
    
    if(itemPosition == 0) {
      this.regionView.setCurrentRegion(null);
    } else {
      this.regionView.setCurrentRegion((MapArea) this.regionList.getItem(itemPosition - 1));
    }
    
    try {
      this.onRegionChanged.call();
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    
    return true;
    
  }

  // Opens a video player over the region at the given index when that region holds video media.
  public static void showPosterView(EPosterCompositionActivity activity, int index) {
    // notifyLevel gets index + 1 to match the drawer item ids, so index -1 passes 0.
    if(activity.posterMenuHelper != null) {
      activity.posterMenuHelper.notifyLevel(index + 1);
    }
    
    // A negative index means no region is shown, so no player is opened.
    if(index >= 0) {
      MapArea region = (MapArea) activity.regionList.items.get(index);
      String title = region.title;
      TypedCollection media = region.media;
      
      // A player opens only for a region with shape "video" and non-empty media while none is
      // open; another video region is ignored until hidePosterView clears posterView.
      if(region.shape.equals("video") && media != null && media.size() > 0 && activity.posterView == null) {
        activity.posterLayout = new FrameLayout(activity);
        VideoPlayerView player = new VideoPlayerView(activity, media, new PosterEventListener(activity),
                                                     activity.settings.getUserAgent(activity));
        FrameLayout posterFrameLayout = (FrameLayout) activity.findViewById(R.id.posterFrameLayout);
        posterFrameLayout.addView(activity.posterLayout);
        // Playback starts as soon as the player is ready, without user action.
        VideoPlayerView.getPlayer(player).setPlayWhenReady(true);
        activity.posterView = player;
        // posterIndex records which region owns the player, and hidePosterView compares against
        // it.
        activity.posterIndex = index;
        activity.posterLayout.addView(activity.posterView);
        // updatePosterLayout relies on the canvas's current region, so the frame only fits this
        // region if it is already current.
        activity.updatePosterLayout();
      }
    }
  }

  /**
   * Removes the open player only when it belongs to a region other than index; passing the
   * player's own index, or a negative one, leaves it in place.
   */
  public final void hidePosterView(int index) {
    if(index < 0) {
      return;
    }
    
    // index must be a valid position in regionList.items, or get throws.
    MapArea region = (MapArea) this.regionList.items.get(index);
    String title = region.title;
    
    if(posterView != null && posterIndex != index) {
      FrameLayout posterFrameLayout = (FrameLayout) findViewById(R.id.posterFrameLayout);
      posterFrameLayout.removeView(posterLayout);
      posterView.release();
      posterView = null;
      posterIndex = -1;
    }
  }
  
  public final void updatePosterLayout(){
    
    if(posterView != null) {
      MapArea region = regionView.getCurrentRegion();
      // Without a current region the frame keeps its previous size and position.
      if(region == null)
        return;
      
      // The region's corners are mapped from image coordinates to view coordinates; a region at
      // left 100, top 50, 200 by 100 has corners (100,50) and (300,150), and if the mapping halves
      // them the frame becomes 100 by 50 at left margin 50, top margin 25.
      PointF upper = regionView.sourceToViewCoord(new PointF(region.left, region.top));
      PointF lower = regionView.sourceToViewCoord(new PointF(region.left + region.width, region.top + region.height));
      
      // Casting to int truncates, so fractional pixel sizes and margins are rounded toward zero.
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(lower.x - upper.x), (int)(lower.y - upper.y));
      
      layoutParams.topMargin = (int)upper.y;
      layoutParams.leftMargin = (int)upper.x;
      
      posterLayout.setLayoutParams(layoutParams);
    }
    
  }
}
