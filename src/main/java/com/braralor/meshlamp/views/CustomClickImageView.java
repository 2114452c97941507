/*
 * Turns raw touches on the image into three callbacks by timing. ACTION_DOWN arms two delayed
 * runnables on a main-looper handler, and each runnable sets its flag and tells the listener.
 * Lifting the finger, leaving the view's bounds or a cancel removes whichever runnables have not
 * run yet. On ACTION_UP the two flags decide whether the gesture counts as a tap.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView that tells a tap, the start of a press (held PRESS_START_DELAY ms) and a long press
 * (held LONG_PRESS_DELAY ms) apart. A press that ends after it started is no tap.
 */
public class CustomClickImageView extends ImageView {

    public static final long PRESS_START_DELAY = 300;
    public static final long LONG_PRESS_DELAY = 1000;

    private OnPressEventListener mListener;
    /**
     * Bound to the main looper, so the runnables run on the same thread as the touch events and
     * the two flags need no locking.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mPressStarted;
    private boolean mLongPressed;

    private final Runnable mPressStartRunnable = new Runnable() {
        @Override
        public void run() {
            mPressStarted = true;
            if (mListener != null) {
                mListener.onLongPressStart();
            }
        }
    };

    private final Runnable mLongPressRunnable = new Runnable() {
        @Override
        public void run() {
            mLongPressed = true;
            if (mListener != null) {
                mListener.onLongPress();
            }
        }
    };

    public CustomClickImageView(Context context) {
        super(context);
    }

    public CustomClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnPressEventListener {
        void onPress();

        void onLongPressStart();

        void onLongPress();
    }

    public void setOnPressEventListener(OnPressEventListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Reset on each new press, because flags left over from the previous gesture would
                // stop this one from ever counting as a tap.
                mPressStarted = false;
                mLongPressed = false;
                setPressed(true);
                mHandler.postDelayed(mPressStartRunnable, PRESS_START_DELAY);
                mHandler.postDelayed(mLongPressRunnable, LONG_PRESS_DELAY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Bounds in the view's own coordinates, which is what event.getX and getY report.
                Rect rect = new Rect(0, 0, getWidth(), getHeight());
                if (!rect.contains((int) event.getX(), (int) event.getY())) {
                    // Leaving the view clears the pressed state, so the later ACTION_UP reports no
                    // tap.
                    cancelPress();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Read before cancelPress, which clears the pressed state. Held 200 ms: both flags
                // are false, so it is a tap. Held 500 ms: onLongPressStart has already fired, so
                // there is no tap. Held 1200 ms: onLongPressStart and onLongPress have both fired.
                boolean tap = isPressed() && !mPressStarted && !mLongPressed;
                cancelPress();
                if (tap && mListener != null) {
                    mListener.onPress();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                cancelPress();
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void cancelPress() {
        setPressed(false);
        mHandler.removeCallbacks(mPressStartRunnable);
        mHandler.removeCallbacks(mLongPressRunnable);
    }
}
