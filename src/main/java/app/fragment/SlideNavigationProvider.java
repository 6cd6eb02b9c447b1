package app.fragment;

public class SlideNavigationProvider implements PlayerView.PlayerControl
{
  public final VideoPlayerView videoView;

  public long getDuration()
  {
    return VideoPlayerView.getPlayer(videoView).getDuration();
  }

  public boolean isReady()
  {
    return ((b.b.a.a.h) VideoPlayerView.getPlayer(videoView).exoPlayer).f;
  }

  /**
   * Selections are ignored; picking an item through the navigator does nothing here.
   */
  public void onItemSelected(SlideItem item)
  {
  }

  public SlideNavigationProvider(VideoPlayerView player)
  {
    videoView = player;
  }
}
