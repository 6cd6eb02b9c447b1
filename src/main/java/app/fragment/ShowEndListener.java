/*
 * When the show animation ends, reveals the caption view if captions are on and moves it from the
 * navigator container back into the controls column under the bar; without a caption view nothing
 * happens.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ShowEndListener extends AnimatorListenerAdapter
{
  public final VideoPlayerView videoView;

  public ShowEndListener(VideoPlayerView player)
  {
    videoView = player;
  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
    if (VideoPlayerView.getCaptionView(videoView) != null)
    {
      if (videoView.controlsVisible)
      {
        VideoPlayerView.getCaptionView(videoView).setVisibility(View.VISIBLE);
      }

      // Skipped when the view is already there, so repeated shows don't move it.
      if (VideoPlayerView.getCaptionView(videoView).getParent()
          != VideoPlayerView.getControlsColumn(videoView))
      {
        VideoPlayerView.getNavigatorContainer(videoView).removeView(VideoPlayerView
            .getCaptionView(videoView));
        VideoPlayerView.getControlsColumn(videoView).addView(VideoPlayerView.getCaptionView
            (videoView));
      }
    }
  }
}
