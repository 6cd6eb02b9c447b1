/*
 * Supplies CaptionView with the playlist player's current position, and with the collection whose
 * item groups hold each item's caption list.
 */
package app.fragment;

import content.model.TypedCollection;

public class CaptionPositionProvider implements CaptionView.PositionListener
{
  public final TypedCollection collection;
  public final VideoPlayerView videoView;

  public CaptionPositionProvider(VideoPlayerView viewer, TypedCollection tc)
  {
    videoView = viewer;
    collection = tc;
  }

  public long getPosition()
  {
    return VideoPlayerView.getPlayer(videoView).getPosition();
  }

}
