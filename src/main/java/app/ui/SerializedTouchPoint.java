/*
 * Serializable record of a touch point, holding the x and y of a PointF copied into plain floats,
 * a scale and an index; android.graphics.PointF itself is not Serializable.
 */
package app.ui;

import android.graphics.PointF;

import java.io.Serializable;

public class SerializedTouchPoint implements Serializable {
  public float pointX;
  public float pointY;
  public float scale;
  public int index;

  public SerializedTouchPoint(float scale, PointF point, int index) {
    this.scale = scale;
    this.pointX = point.x;
    this.pointY = point.y;
    this.index = index;
  }

}
