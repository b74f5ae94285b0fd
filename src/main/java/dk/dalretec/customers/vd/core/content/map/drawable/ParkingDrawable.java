/*
 * Draws a parking icon with a white, black-outlined label box that holds either a bucketed
 * free-space count or "Lukket". A Parking model takes priority: when present, its open flag and
 * free count decide the text, and the constructor's freeParkingSpaces is used only when the model
 * is null. Unlike the deicing and wind markers, the box has fixed DIP bounds instead of bounds
 * derived from the icon.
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
import dk.dalretec.customers.vd.core.model.Parking;

import java.text.DecimalFormat;

public class ParkingDrawable extends VDDrawable {

    Parking parking;
    Bitmap icon;
    int freeParkingSpaces;

    public ParkingDrawable(Parking parking, Bitmap icon, int freeParkingSpaces, Context context) {
        super(40,25,context);
        this.parking = parking;
        this.freeParkingSpaces = freeParkingSpaces;
        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas) {

        String parkingText = "Lukket";
        // A non-null Parking that is closed keeps the default "Lukket" even if a free-space count
        // was passed in.
        if (parking != null) {
            if (parking.isOpen()) {
                parkingText = getParkingText(parking.getFreeCount());
            }
        } else {
            parkingText = getParkingText(freeParkingSpaces);
        }
        // The box runs from 0 to 34 DIP across and from 36 to 58 DIP down, whatever the icon's
        // size.
        RectF rectOuter = new RectF(0,getDIPFloat(36),getDIPFloat(34),getDIPFloat(58));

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
        float textBaselineAdjustment = getDIPFloat(2);

        Rect bounds = new Rect();
        paintBigRect.getTextBounds(parkingText, 0, 0, bounds);

        // Texts of five or more characters, such as "Lukket" or "+1000", switch to the parkingfont
        // size; this happens before measureText, so centring uses the final size.
        if (parkingText.length() >= 5 ) {
            paintBigRect.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.parkingfont));
        }

        // The baseline sits 2 DIP lower than in the deicing and wind markers because of
        // textBaselineAdjustment.
        canvas.drawText(parkingText, icon.getWidth()/2 - paintBigRect.measureText(parkingText)/2, icon.getHeight() + this.getDIPFloat(15) + textBaselineAdjustment, paintBigRect);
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
    private String getParkingText(long i) {

        String numString;

        DecimalFormat df1 = new DecimalFormat("###");
        numString = df1.format(i);
        // Bounds are exclusive as in the deicing label, so 2000 shows as "2000" while 2500 shows
        // "+2000".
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
        }  else if (i > 1000 && i < 2000) {
            numString = "+1000";
        }  else if (i > 2000) {
            numString = "+2000";
        }

        return numString;
    }
}
