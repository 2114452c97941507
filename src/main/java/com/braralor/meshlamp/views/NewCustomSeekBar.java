/*
 * Displays progress only and takes no touches. The top quarter of the height holds the bar, and
 * the text is centred below it. setCurrProgress and setShowText each replace both the text and its
 * colour, so the last one called wins.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress bar from 0 to 100 with a text under it: the percentage while it runs, or a result
 * text in its own colour once setShowText was called.
 */
public class NewCustomSeekBar extends View {

    private int mProgress;
    private String mText = "0%";
    private int mTextColor = Color.DKGRAY;
    private Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewCustomSeekBar(Context context) {
        this(context, null);
    }

    public NewCustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTrackPaint.setColor(Color.LTGRAY);
        mFillPaint.setColor(0xff44db5e);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 14 dp converted to pixels.
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    public void setCurrProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        mText = mProgress + "%";
        // A progress update drops any result colour set earlier.
        mTextColor = Color.DKGRAY;
        invalidate();
    }

    public void setShowText(String text, int color) {
        mText = text;
        mTextColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float barHeight = getHeight() / 4f;
        float width = getWidth();
        canvas.drawRect(0, 0, width, barHeight, mTrackPaint);
        // With width 400 and progress 25 the fill ends at x 100.
        canvas.drawRect(0, 0, width * mProgress / 100f, barHeight, mFillPaint);
        mTextPaint.setColor(mTextColor);
        // The baseline sits one text size plus 4 px below the bar, so the text begins just under
        // it.
        canvas.drawText(mText, width / 2f, barHeight + mTextPaint.getTextSize() + 4, mTextPaint);
    }
}
