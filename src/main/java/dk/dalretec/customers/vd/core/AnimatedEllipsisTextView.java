package dk.dalretec.customers.vd.core;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView that animates an ellipsis after its text, adding one dot at a time with a delay between each,
 * then starting over from the plain text.
 * <pre>
 * Text
 * Text.
 * Text..
 * Text...
 * Text
 * ...
 * </pre>
 */
public class AnimatedEllipsisTextView extends TextView {
    /**
     * Only the length of this string drives the cycle; changing it changes how many dots appear.
     */
    private final String ellipsis = "...";

    // Time between each "." is added
    private long mDelay = 750;
    private CharSequence mText;
    /**
     * Number of dots to show on the next tick, 0 to 3. It is reset to 0 after the third dot so the
     * cycle repeats.
     */
    private int mIndex;
    /**
     * Posts to the looper of the thread that constructs the view, so every tick runs on that
     * thread.
     */
    private final Handler mHandler = new Handler();

    public AnimatedEllipsisTextView(final Context context) {
        super(context);
    }

    public AnimatedEllipsisTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    // If animateText() was called, before then only continue animating when visible, else restore full text
    private boolean wasAnimating = false;

    private final Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            // Each tick shows mIndex dots, then advances. The ticks give "", ".", "..", "...",
            // then "" again. The first tick repeats the plain text that animateText already set.
            setText(mText + ellipsis.substring(0, mIndex++));
            // mIndex is at most 4 here, so this always reposts. The loop runs until
            // removeCallbacks stops it, at the latest when the view is detached.
            if (mIndex <= ellipsis.length() + 1) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
            if (mIndex > ellipsis.length()) {
                mIndex = 0;
            }
        }
    };

    protected void animateText(final CharSequence text, final boolean prescale, final boolean forcereanimate) {
        // != compares references. Passing the same instance again does not restart the animation
        // unless forcereanimate is set.
        if (forcereanimate || mText != text) {
            wasAnimating = true;
            mText = text;
            mIndex = 0;

            if (prescale) {
                // Set full width
                final int width = (int) getPaint().measureText(mText + ellipsis);
                setWidth(width);
            }

            // Set no ellipsis text initially
            setText(mText);
            // Remove pending events so only one animation changes the text
            mHandler.removeCallbacks(characterAdder);

            // Start animating ellipsis
            mHandler.postDelayed(characterAdder, mDelay);
        }
    }

    public void animateText(final CharSequence text) {
        animateText(text, true, false);
    }

    public void showText(final CharSequence text) {
        mHandler.removeCallbacks(characterAdder);
        wasAnimating = false;
        mText = text;
        mIndex = 0;
        setWidth((int) getPaint().measureText("" + text));
        setText(mText);
    }

    public void setCharacterDelay(final long millis) {
        this.mDelay = millis;
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mHandler.removeCallbacks(characterAdder);
            mIndex = 0;
        } else {
            if (wasAnimating) {
                // Restarts from the plain text of the current text. prescale is false so the width
                // already set is kept.
                animateText(mText, false, true);
            } else if (mText != null) {
                showText(mText);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A later attach restarts the animation through onVisibilityChanged
        mHandler.removeCallbacks(characterAdder);
        super.onDetachedFromWindow();
    }

}
