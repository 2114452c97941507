/*
 * Draws a grey full circle with an arc over it whose sweep is the progress share of 360 degrees,
 * plus a centred text. The ring and the text share one colour, so setText also recolours the arc
 * and setProgress keeps that colour. Only resetRingProgressBar brings back the green.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise with the progress (0..100) and shows a text in its middle: the
 * percentage, or a text set with setText.
 */
public class RoundProgressBar extends View {

    private static final int RING_COLOR = 0xff44db5e;

    private int mProgress;
    private String mText = "0%";
    private int mTextColor = RING_COLOR;
    private Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF mOval = new RectF();

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 20 dp converted to pixels.
        mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets the progress and shows it as a percentage in the current text colour.
     */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        mText = mProgress + "%";
        invalidate();
    }

    public void setText(String text, int color) {
        mText = text;
        mTextColor = color;
        invalidate();
    }

    /**
     * Back to an empty ring reading 0%.
     */
    public void resetRingProgressBar() {
        mProgress = 0;
        mText = "0%";
        mTextColor = RING_COLOR;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        // Sized from the shorter side: a 240 x 240 view gives stroke 20 and radius 100. The stroke
        // is centred on the radius, so it spans 90 to 110 and stays inside the 120 px half side.
        float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (r <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mRingPaint.setStrokeWidth(stroke);
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mRingPaint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, r, mRingPaint);
        mRingPaint.setColor(mTextColor);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise, so progress 25 gives 90
        // degrees.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100f, false, mRingPaint);
        mTextPaint.setColor(mTextColor);
        // Lowering the baseline by a third of the text size puts the text roughly in the vertical
        // middle.
        canvas.drawText(mText, cx, cy + mTextPaint.getTextSize() / 3, mTextPaint);
    }
}
