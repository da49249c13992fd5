package com.zalterix.osook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that keeps scrolling from right to left across the view. setSpeed sets the
 * step in pixels; 0 stops it.
 */
public class ScrollTextView extends TextView {

    private static final int FRAME_DELAY = 30;

    private int speed = 2;
    private int offset;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setHorizontallyScrolling(true);
    }

    public void setSpeed(int speed) {
        this.speed = speed;
        removeCallbacks(scrollRunnable);
        if (speed != 0) {
            post(scrollRunnable);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setSpeed(speed);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollRunnable);
        super.onDetachedFromWindow();
    }

    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            int textWidth = (int) getPaint().measureText(getText().toString());
            offset += speed;
            // Once the text has left on the left, it comes in again from the right.
            if (offset > textWidth) {
                offset = -getWidth();
            }
            scrollTo(offset, 0);
            postDelayed(this, FRAME_DELAY);
        }
    };
}
