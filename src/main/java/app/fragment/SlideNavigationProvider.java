/*
 * Lets the slide navigator read the playlist player's duration and play-when-ready state, and seek
 * to the item the user picks.
 */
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
    return VideoPlayerView.getPlayer(videoView).player.getPlayWhenReady();
  }

  public void onItemSelected(SlideItem item)
  {
    VideoPlayerView.getPlayer(videoView).seekToItem(item.index);
  }

  public SlideNavigationProvider(VideoPlayerView player)
  {
    videoView = player;
  }
}
