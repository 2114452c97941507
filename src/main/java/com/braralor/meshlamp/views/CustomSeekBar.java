/*
 * Draws a track, a filled part up to the position and a thumb circle, and maps the touch x back to
 * a position. The thumb radius comes from the height. Drawing and touch both inset the track by
 * that radius, so the thumb stays inside the view at 0 and at 1. Down, move and up touches set the
 * position through setPosition and then report it.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with a round thumb. The position runs from 0 to 1; the listener is told of every
 * move, and once more with isUp true when the finger is lifted.
 */
public class CustomSeekBar extends View {

    private float mPosition;
    private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPositionChangedListener mListener;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mFillPaint.setColor(0xFFFFC107);
        mThumbPaint.setColor(Color.WHITE);
        mThumbPaint.setShadowLayer(2, 0, 1, Color.GRAY);
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean isUp);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        mListener = listener;
    }

    /**
     * Sets the position without calling the listener; values outside 0..1 are clamped.
     */
    public void setPosition(float position) {
        mPosition = Math.max(0f, Math.min(1f, position));
        invalidate();
    }

    private float thumbRadius() {
        // Half the height less 2 px, so a 40 px tall bar gives 18. Heights of 4 px or less give
        // zero or a negative value.
        return getHeight() / 2f - 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius();
        if (r <= 0) {
            return;
        }
        float cy = getHeight() / 2f;
        float left = r;
        float right = getWidth() - r;
        // Example: width 200 and height 40 give r 18 and a track from 18 to 182. Position 0.5 puts
        // the thumb at x 100, and the track is 2r/3 = 12 px thick.
        float x = left + (right - left) * mPosition;
        canvas.drawRect(left, cy - r / 3, right, cy + r / 3, mTrackPaint);
        canvas.drawRect(left, cy - r / 3, x, cy + r / 3, mFillPaint);
        canvas.drawCircle(x, cy, r, mThumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // ACTION_CANCEL and any other action are consumed without moving the thumb or calling the
        // listener.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Keeps a scrolling parent from taking over the drag once it starts here.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float r = Math.max(0, thumbRadius());
        float width = getWidth() - 2 * r;
        if (width > 0) {
            // Inverse of onDraw: with width 200 and r 18 the usable width is 164, so x 100 gives
            // 0.5. An x of 5 gives a negative value that setPosition clamps to 0. When the view is
            // no wider than 2r, the position stays the same and the listener gets the old value.
            setPosition((event.getX() - r) / width);
        }
        if (mListener != null) {
            mListener.onPositionChanged(mPosition, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
