/*
 * Listener set on the control bar fade-in; it keeps no state and does nothing when the animation
 * ends.
 */
package app.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

@SuppressWarnings("EmptyMethod")
public class FadeInStartListener extends AnimatorListenerAdapter
{
  public FadeInStartListener(VideoPlayerView assists)
  {
  }

  @Override
  public void onAnimationEnd(Animator animator)
  {
  }
}
