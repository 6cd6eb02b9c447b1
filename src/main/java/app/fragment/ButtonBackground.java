package app.fragment;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class ButtonBackground extends ShapeDrawable
{
  @Override
  public void onDraw(Shape shape, Canvas canvas, Paint paint)
  {
    // Draws the shape twice: a white fill first, then a black 2-pixel rounded stroke over it, so
    // the outline is never covered.
    Paint solidpaint = new Paint(getPaint());
    solidpaint.setStyle(Paint.Style.FILL);
    solidpaint.setARGB(255, 255, 255, 255);
    super.onDraw(shape, canvas, solidpaint);
    Paint strokepaint = new Paint(solidpaint);
    strokepaint.setStyle(Paint.Style.STROKE);
    strokepaint.setStrokeWidth(2);
    strokepaint.setStrokeJoin(Paint.Join.ROUND);
    strokepaint.setStrokeCap(Paint.Cap.ROUND);
    strokepaint.setAntiAlias(true);
    strokepaint.setARGB(255, 0, 0, 0);
    super.onDraw(shape, canvas, strokepaint);
  }

  /**
   * The owner is not kept; only the shape reaches the drawable.
   */
  public ButtonBackground (ControlBar owner, Shape s)
  {
    super(s);
  }
}
