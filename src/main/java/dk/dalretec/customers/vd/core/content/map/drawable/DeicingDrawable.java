/*
 * Draws an icon with a white, black-outlined label box beneath it that holds a count, which
 * getNumberString turns into a bucket label once it grows large. The box spans the icon's width
 * from 2 to 18 DIP below the icon, and the text is centred horizontally on the icon.
 */
package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;

import dk.dalretec.customers.vd.core.R;

import java.text.DecimalFormat;

public class DeicingDrawable extends VDDrawable {

    private Bitmap icon;
    private int numOfIcons;

    public DeicingDrawable(Bitmap icon, int numOfIcons, Context context) {
        super(40,25,context);
        this.icon = icon;
        this.numOfIcons = numOfIcons;
    }

    @Override
    public void draw(Canvas canvas) {

        RectF rectOuter = new RectF(0,icon.getHeight()+ this.getDIPInt(2),icon.getWidth(),icon.getHeight()+ this.getDIPInt(18));

        Paint paintBigRect = new Paint();

        paintBigRect.setColor(Color.WHITE);
        paintBigRect.setStyle(Paint.Style.FILL);
        // The box is filled white first and then stroked with the same rect, which gives a 2px
        // black border that the fill cannot cover.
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
        paintBigRect.getTextBounds(getNumberString(this.numOfIcons), 0, 0, bounds);

        // x is half the icon width minus half the text width, which centres the text: an 80px icon
        // with 20px of text gives x = 30.
        canvas.drawText(getNumberString(this.numOfIcons), icon.getWidth()/2 - paintBigRect.measureText(getNumberString(this.numOfIcons))/2, icon.getHeight() + this.getDIPFloat(15) + textBaselineAdjustment, paintBigRect);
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

    // Rounds larger counts down to a "+N" bucket label
    private String getNumberString(int i) {

        String numString;

        DecimalFormat df1 = new DecimalFormat("##");
        numString = df1.format(i);
        // Both bounds are exclusive, so boundary values keep their plain number: 15 becomes "+10"
        // but 20 stays "20". Counts of 10 or less, negatives included, are shown as formatted.
        if (i > 10 && i < 20) {
            numString = "+10";
        } else if (i > 20 && i < 50) {
            numString = "+20";
        } else if (i > 50 && i < 100) {
            numString = "+50";
        } else if (i > 100 && i < 200) {
            numString = "+100";
        } else if (i > 200 && i < 500) {
            numString = "+200";
        } else if (i > 500 && i < 1000) {
            numString = "+500";
        } else if (i > 1000) {
            numString = "+1000";
        }

        return numString;
    }
}
