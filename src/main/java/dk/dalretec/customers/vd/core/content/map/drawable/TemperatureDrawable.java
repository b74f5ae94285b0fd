package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import dk.dalretec.customers.vd.core.R;

/**
 * Two white label boxes, the air temperature ("Luft") above the road temperature ("Vej"), each
 * rounded to whole degrees.
 */
public class TemperatureDrawable extends VDDrawable {

    private double airTemp;
    private double roadTemp;

    public TemperatureDrawable(double airTemp, double roadTemp, Context context) {
        super(60, 40, context);
        this.airTemp = airTemp;
        this.roadTemp = roadTemp;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float middle = bounds.top + bounds.height() / 2f;
        float gap = getDIPFloat(1);

        drawBox(canvas, "Luft", getTemperatureString(airTemp),
                new RectF(bounds.left + 1, bounds.top + 1, bounds.right - 1, middle - gap));
        drawBox(canvas, "Vej", getTemperatureString(roadTemp),
                new RectF(bounds.left + 1, middle + gap, bounds.right - 1, bounds.bottom - 1));
    }

    private void drawBox(Canvas canvas, String label, String value, RectF box) {
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(box, paint);

        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        canvas.drawRect(box, paint);

        paint.setStyle(Paint.Style.FILL);
        float valueSize = context.getResources().getDimensionPixelSize(R.dimen.windtempfont);
        float maxWidth = box.width() - getDIPFloat(4);

        // The label takes the upper third of the box in a smaller plain font.
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(valueSize * 0.7f);
        canvas.drawText(label, box.centerX() - paint.measureText(label) / 2, box.top + box.height() / 3 + getDIPFloat(1), paint);

        // The value is bold below it, shrunk when it is wider than the box, e.g. "-12°".
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(valueSize);
        float valueWidth = paint.measureText(value);
        if (valueWidth > maxWidth) {
            paint.setTextSize(valueSize * maxWidth / valueWidth);
            valueWidth = paint.measureText(value);
        }
        canvas.drawText(value, box.centerX() - valueWidth / 2, box.bottom - getDIPFloat(3), paint);
    }

    @Override
    public void setAlpha(int i) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * Whole degrees, e.g. 2.6 gives "3°" and -0.4 gives "0°".
     */
    private String getTemperatureString(double temperature) {
        return Math.round(temperature) + "\u00B0";
    }
}
