/*
 * Draws a bridge marker whose content depends on the bridge's sync id. For two ids it places three
 * lane bitmaps side by side, in mirrored lane order, and only when the model's forceDraw is true.
 * For a third id it shows a road-sign icon whenever lane 1 is not OPEN. getTunnelImage maps each
 * lane state to a bitmap and sets the shared errorData flag on any unrecognised state, and
 * drawTunnel reads that flag to skip drawing; nothing here clears it, so the lanes stay hidden for
 * this instance once it is set.
 */
package dk.dalretec.customers.vd.core.content.map.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;

import dk.dalretec.customers.vd.core.R;
import dk.dalretec.customers.vd.core.model.Bridge;

public class BridgeDrawable extends VDDrawable {

    private static final String LOG_TAG = "BridgeDrawable";
    Bridge bridge;
    private boolean errorData = false;
    /**
     * These decode when the instance is created, after super(...) returns, so they rely on the
     * inherited context already being set by the superclass constructor; each instance holds its
     * own copies.
     */
    Bitmap laneUp = BitmapFactory.decodeResource(context.getResources(), R.drawable.lane_open_up);
    Bitmap laneDown = BitmapFactory.decodeResource(context.getResources(), R.drawable.lane_open_down);
    Bitmap laneClosed = BitmapFactory.decodeResource(context.getResources(), R.drawable.lane_closed);
    Bitmap bridgeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.vejskilt_bro);


    public BridgeDrawable(Bridge bridge, Context context) {
        super(25,75,context);

        // For this id the size chosen by super(25,75,...) is replaced by DIP-scaled values, 30
        // high and 35 wide.
        if (bridge.getSyncId().equalsIgnoreCase("AA_0003")) {
            height = this.getDIPInt(30);
            width = this.getDIPInt(35);
        }

        this.bridge = bridge;
    }


    public void drawTunnel (Canvas canvas, boolean laneUpIsThisDirection) {

        Paint paintBigRect = new Paint();

        // With laneUpIsThisDirection true the order is lanes 1, 2, 3, otherwise 3, 2, 1, so lane 2
        // always sits in the middle.
        Bitmap img1 = getTunnelImage(laneUpIsThisDirection, laneUpIsThisDirection ? bridge.getLane1() : bridge.getLane3());
        Bitmap img2 = getTunnelImage(laneUpIsThisDirection, bridge.getLane2());
        Bitmap img3 = getTunnelImage(laneUpIsThisDirection, laneUpIsThisDirection ? bridge.getLane3() : bridge.getLane1());

        // All three images are chosen before this check, so an unknown state in any one lane
        // suppresses all three.
        if (!errorData) {
            paintBigRect.setColor(Color.WHITE);
            paintBigRect.setStyle(Paint.Style.FILL);
            // The offsets 0, 50 and 100 are raw pixels and are not converted through the DIP
            // helpers.
            canvas.drawBitmap(img1, 0,0,paintBigRect);
            canvas.drawBitmap(img2, 50,0,paintBigRect);
            canvas.drawBitmap(img3, 100,0,paintBigRect);
        }
    }

    @Override
    public void draw(Canvas canvas) {

        if (bridge.getSyncId().equalsIgnoreCase("AA_0001")) {
            if (bridge.forceDraw()) {
                drawTunnel(canvas, true);
            }
        } else if (bridge.getSyncId().equalsIgnoreCase("AA_0002")) {
            if (bridge.forceDraw()) {
                drawTunnel(canvas, false);
            }
        } else if (bridge.getSyncId().equalsIgnoreCase("AA_0003")) {
            // The icon appears for every lane-1 value other than OPEN, including CLOSED and
            // unrecognised text.
            if (!bridge.getLane1().equalsIgnoreCase("OPEN")) {
                Paint paintBigRect = new Paint();

                paintBigRect.setColor(Color.WHITE);
                paintBigRect.setStyle(Paint.Style.FILL);

                canvas.drawBitmap(this.bridgeIcon,0,0,paintBigRect);
            }
        }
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

    // Picks the lane bitmap for the given direction; unknown states mark the data as erroneous
    private Bitmap getTunnelImage (Boolean isForThisWay, String laneState) {
        Bitmap returnbitmap;
        // CLOSED is tested first, so it gives the closed bitmap in both directions; for the other
        // direction OPEN and OPPOSITE swap, e.g. OPEN gives laneDown and OPPOSITE gives laneUp.
        if (laneState.equalsIgnoreCase("CLOSED")) {
            returnbitmap = laneClosed;
        } else if (isForThisWay) {
            if (laneState.equalsIgnoreCase("OPEN")) {
                returnbitmap = laneUp;
            } else if (laneState.equalsIgnoreCase("OPPOSITE")) {
                returnbitmap = laneDown;
            } else {
                // An unrecognised state still returns a bitmap so the caller can finish choosing,
                // but it marks the data as bad.
                returnbitmap = laneDown;
                errorData = true;
            }
        } else {
            if (laneState.equalsIgnoreCase("OPEN")) {
                returnbitmap = laneDown;
            } else if (laneState.equalsIgnoreCase("OPPOSITE")) {
                returnbitmap = laneUp;
            } else {
                returnbitmap = laneDown;
                errorData = true;
            }
        }
        return returnbitmap;
    }
}
