/*
 * Draws its shape twice, first filled opaque white, then with a 2-pixel, round-joined,
 * anti-aliased opaque black outline on top. Both paints are copies of the drawable's own paint,
 * which stays unchanged.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.dallania.ui.ZxingCaptureActivity;

public class OutlinedShapeDrawable extends ShapeDrawable {
    public OutlinedShapeDrawable(ZxingCaptureActivity activity, Shape s) {
        super(s);
    }

    public void onDraw(Shape actual, Canvas canvas, Paint paint) {
        Paint fillPaint = new Paint(this.getPaint());
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setARGB(255, 255, 255, 255);
        super.onDraw(actual, canvas, fillPaint);
        // The outline paint copies the fill paint, so it differs only in the settings made below.
        Paint outlinePaint = new Paint(fillPaint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2.0F);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setARGB(255, 0, 0, 0);
        super.onDraw(actual, canvas, outlinePaint);
    }
}
