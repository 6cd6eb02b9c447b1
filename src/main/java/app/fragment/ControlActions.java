/*
 * Maps control bar action codes to viewer behaviour: 1 finishes, 2 toggles captions, and 5 and 3
 * pause playback and request the forum or about screen with the current item's position and index.
 */
package app.fragment;

import android.view.View;

public class ControlActions implements ControlBar.ControlListener
{
  public final VideoPlayerView owner;

  public void perform(int action)
  {
    if (action == ControlBar.DEFAULT_GROUP)
    {
      VideoPlayerView.getViewerListener(owner).onFinished();
    }
    else if (action == 2)
    {
      // Code 2 comes only from the caption button, which is added together with the caption view,
      // so that view is set here.
      owner.controlsVisible = !owner.controlsVisible;
      VideoPlayerView.getCaptionView(owner).setVisibility(owner.controlsVisible ? 
        View.VISIBLE : View.GONE);
    }

    if (action == 5)
    {
      owner.player.setPlayWhenReady(false);
      SlideItem item = owner.player.getCurrentItem();
      owner.viewerListener.onForumRequested(item.getPosition(), item.index);
    }

    if (action == 3)
    {
      owner.player.setPlayWhenReady(false);
      SlideItem item = owner.player.getCurrentItem();
      owner.viewerListener.onAboutRequested(item.getPosition(), item.index);
    }
  }

  public ControlActions(VideoPlayerView owner)
  {
    this.owner = owner;
  }
}
