/*
 * When the hide animation ends, hides the slide navigator and moves any caption view from the
 * controls column into the bottom navigator container, showing it if captions are on.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideReparentListener extends AnimatorListenerAdapter
{
  public final VideoPlayerView videoView;

  public HideReparentListener(VideoPlayerView player)
  {
    videoView = player;
  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
    VideoPlayerView.getSlideNavigator(videoView).setVisibility(View.GONE);

    if (VideoPlayerView.getCaptionView(videoView) != null && VideoPlayerView.getCaptionView(videoView)
        .getParent() != VideoPlayerView.getNavigatorContainer(videoView))
    {
      if (videoView.controlsVisible)
      {
        VideoPlayerView.getCaptionView(videoView).setVisibility(View.VISIBLE);
      }

      // The view is removed from its old parent first, because Android refuses to add a view that
      // still has a parent.
      VideoPlayerView.getControlsColumn(videoView).removeView(VideoPlayerView
          .getCaptionView(videoView));
      VideoPlayerView.getNavigatorContainer(videoView).addView(VideoPlayerView
          .getCaptionView(videoView));
    }
  }
}
