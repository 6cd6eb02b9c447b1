package app.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener
{
  @Override
  public boolean onDown(MotionEvent e)
  {
    String.valueOf("onDown: " + e.toString());
    return true;
  }

  /**
   * velocityX is horizontal velocity in pixels per second: a left fling past 100 moves to the next item,
   * a right one needs over 500. At either end the fling is consumed without moving.
   */
  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
  {
    SlideItem curitem = VideoPlayerView.getPlayer(videoView).getCurrentItem();
    int position = curitem.index;
    if (velocityX < -100)
    {
      if (position < VideoPlayerView.getPlayer(videoView).items.size() - 1)
      {
        VideoPlayerView.getPlayer(videoView).seekToItem(position + 1);
      }
      return true;
    }

    if (velocityX > 500)
    {
      if (position > 0)
      {
        VideoPlayerView.getPlayer(videoView).seekToItem(position - 1);
      }
      return true;
    }

    return false;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
    VideoPlayerView.toggleControls(videoView, e);
    return true;
  }

  public final VideoPlayerView videoView;

  public GestureHandler(VideoPlayerView player)
  {
    videoView = player;
  }
}
