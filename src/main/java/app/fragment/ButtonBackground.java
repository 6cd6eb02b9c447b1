package app.fragment;

import android.graphics.drawable.shapes.Shape;

import app.ui.OutlinedShapeDrawable;

/**
 * A control bar button's background: OutlinedShapeDrawable's white fill under a black 2-pixel
 * rounded outline.
 */
public class ButtonBackground extends OutlinedShapeDrawable
{
  /**
   * The owner is not kept; only the shape reaches the drawable.
   */
  public ButtonBackground (ControlBar owner, Shape s)
  {
    super(null, s);
  }
}
