/*
 * When the control bar's fade-out ends, sets the bar GONE so it takes no layout space and gets no
 * touches.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class HideEndListener extends AnimatorListenerAdapter
{
  public final VideoPlayerView videoView;

  public HideEndListener(VideoPlayerView player)
  {
    videoView = player;
  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
    VideoPlayerView.getControlBar(videoView).setVisibility(View.GONE);
  }
}
