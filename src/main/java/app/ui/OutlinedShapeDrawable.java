package app.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

import com.dallania.ui.ZxingCaptureActivity;

/**
 * Paints its shape twice: a white fill, then a black outline on top.
 */
public class OutlinedShapeDrawable extends ShapeDrawable {
    public OutlinedShapeDrawable(ZxingCaptureActivity activity, Shape s) {
        super(s);
    }

    public void onDraw(Shape actual, Canvas canvas, Paint paint) {
        // The paint is copied, so the drawable's own paint keeps its settings.
        Paint newPaint = new Paint(this.getPaint());
        newPaint.setStyle(Paint.Style.FILL);
        newPaint.setARGB(255, 255, 255, 255);
        super.onDraw(actual, canvas, newPaint);
        // The outline is drawn second, so the fill never covers it. It is 2 px wide with round
        // joins.
        Paint paint2 = new Paint(newPaint);
        paint2.setStyle(Paint.Style.STROKE);
        paint2.setStrokeWidth(2.0F);
        paint2.setStrokeJoin(Paint.Join.ROUND);
        paint2.setStrokeCap(Paint.Cap.ROUND);
        paint2.setAntiAlias(true);
        paint2.setARGB(255, 0, 0, 0);
        super.onDraw(actual, canvas, paint2);
    }
}
