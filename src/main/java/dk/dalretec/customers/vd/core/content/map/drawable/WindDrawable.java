/*
 * Draws a wind icon with a white, black-outlined box beneath it that holds the rounded wind speed
 * and a small arrow turned by the wind direction. The box uses the icon's width and sits 2 to 18
 * DIP below it. The arrow is scaled to 0.3, rotated and placed at the box's left, and the text is
 * shifted right to leave room for it.
 */
package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import dk.dalretec.customers.vd.core.R;

import java.text.DecimalFormat;

public class WindDrawable extends VDDrawable {

    private Bitmap icon;
    private Bitmap arrow;
    private long windDir;
    private double windSpeed;

    public WindDrawable(long windDir, double windSpeed, Bitmap icon, Bitmap arrow, Context context) {
        super(40,25,context);
        this.windDir = windDir;
        this.icon = icon;
        this.arrow = arrow;
        this.windSpeed = windSpeed;
    }


    @Override
    public void draw(Canvas canvas) {

        RectF rectOuter = new RectF(0,icon.getHeight()+ this.getDIPInt(2),icon.getWidth(),icon.getHeight()+ this.getDIPInt(18));

        Paint paintBigRect = new Paint();

        paintBigRect.setColor(Color.WHITE);
        paintBigRect.setStyle(Paint.Style.FILL);
        canvas.drawRect(rectOuter,paintBigRect);

        paintBigRect.setColor(Color.BLACK);
        paintBigRect.setStyle(Paint.Style.STROKE);
        paintBigRect.setStrokeWidth(2);
        paintBigRect.setAntiAlias(true);


        canvas.drawRect(rectOuter,paintBigRect);

        canvas.drawBitmap(this.icon,0,0,paintBigRect);

        paintBigRect.setTypeface(Typeface.DEFAULT_BOLD);
        paintBigRect.setColor(Color.BLACK);
        paintBigRect.setStyle(Paint.Style.FILL);

        int scaledSize = context.getResources().getDimensionPixelSize(R.dimen.windtempfont);
        paintBigRect.setTextSize(scaledSize);
        float textBaselineAdjustment = 0;

        Rect bounds = new Rect();
        paintBigRect.getTextBounds(getWindString(windSpeed), 0, 0, bounds);

        // x is a fifth of the icon width plus the text's own width, not a centring offset: an 80px
        // icon with 20px of text starts the text at 36.
        canvas.drawText(getWindString(windSpeed), icon.getWidth()/5 + paintBigRect.measureText(getWindString(windSpeed)), icon.getHeight() + this.getDIPFloat(15) + textBaselineAdjustment, paintBigRect);

        // Draw arrow
            Matrix matrix = new Matrix();
            // Rotation is windDir/15 of a full turn minus 180 degrees, e.g. windDir 5 gives 120 -
            // 180 = -60 degrees.
            float rotate = (windDir / 15f) * 360 - 180;
            float scalefactor = 0.3f;
            // The pivot comes from the icon's size, not the arrow's, and the halves use integer
            // division before widening to float.
            float bitmapPosFromTopY = icon.getHeight()/2;
            float bitmapPosFromTopX = icon.getWidth()/2;

            float scalePosX = bitmapPosFromTopX * scalefactor;
            float scalePosY = bitmapPosFromTopY * scalefactor;
            float centerAdjustmentY = 0;
            float translatexY = rectOuter.height()/2 - scalePosY + centerAdjustmentY;

            // Scaling comes first, so the rotation pivots on the scaled point, e.g. an 80px icon
            // gives a pivot of (12,12). The translate then moves the result 3 DIP in and down into
            // the box.
            matrix.preScale(scalefactor, scalefactor);
            matrix.postRotate(rotate, scalePosX, scalePosY);
            matrix.postTranslate(this.getDIPFloat(3), icon.getHeight() + translatexY); // move

            canvas.drawBitmap(this.arrow, matrix, paintBigRect);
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

    private String getWindString(double wind) {

        String windString;

        // The "##" pattern rounds to a whole number using DecimalFormat's default half-even mode,
        // so 2.5 becomes "2" and 3.5 becomes "4".
        DecimalFormat df1 = new DecimalFormat("##");
        windString = df1.format(wind);

        // Single-digit results get a leading space, so 5 is drawn as " 5".
        if ( windString.length() == 1 ){
            windString = " " + windString;
        }

        return windString;
    }
}
