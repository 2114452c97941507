/*
 * Provides a round colour picker whose touch point is turned into hue and saturation by polar
 * coordinates around the centre. Each touch stores mHsb, redraws the marker and passes a fresh
 * array to the listener with a flag for finger-up. setPoint moves the marker without notifying.
 * setBackgroundImg and setCWBgImg choose the mode, and updateShaders builds paints for it from the
 * current size, so it reruns in onSizeChanged. onDraw draws the disk, the white overlay in colour
 * mode, and the marker in every mode but the single channel.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Round picker. The point's angle is the hue (degrees) and its distance from the centre over the
 * radius is the saturation; brightness is always 1. The background shows a colour wheel, a warm
 * (centre) to cool (edge) white disk, or one solid white channel.
 */
public class ColorPickView extends View {

    private static final int MODE_COLOR = 0;
    private static final int MODE_WARM_COOL = 1;
    private static final int MODE_SINGLE = 2;
    private static final int WARM_WHITE = 0xFFFFB057;
    private static final int COOL_WHITE = 0xFFE6F0FF;

    /**
     * Selects the shaders in updateShaders and whether onDraw draws the marker.
     */
    private int mMode = MODE_COLOR;
    private boolean mSingleCold;
    /**
     * Held as {hue, saturation, 1}; only setPoint and onTouchEvent replace it.
     */
    private float[] mHsb = new float[]{0, 0, 1};
    private Paint mWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener mListener;

    public ColorPickView(Context context) {
        this(context, null);
    }

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPointPaint.setStyle(Paint.Style.STROKE);
        mPointPaint.setStrokeWidth(4);
        mPointPaint.setColor(Color.DKGRAY);
    }

    public interface OnColorChangedListener {
        /**
         * @param hsb      hue 0..360, saturation 0..1, brightness 1
         * @param reqUpdate true when the finger is lifted, so the last value is always sent
         */
        void onColorChanged(float[] hsb, boolean reqUpdate);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        mListener = listener;
    }

    /**
     * Moves the point to the given hsb without calling the listener.
     */
    public void setPoint(float[] hsb) {
        // The hue is reduced modulo 360 and the saturation clamped to 0..1; for example, {370,
        // 1.5} becomes {10, 1, 1}.
        mHsb = new float[]{hsb[0] % 360, Math.max(0, Math.min(1, hsb[1])), 1};
        invalidate();
    }

    /**
     * true shows the colour wheel, false the warm to cool white disk.
     */
    public void setBackgroundImg(boolean isColor) {
        mMode = isColor ? MODE_COLOR : MODE_WARM_COOL;
        updateShaders();
        invalidate();
    }

    /**
     * Shows a single white channel: cool white when isCold, warm white otherwise.
     */
    public void setCWBgImg(boolean isCold) {
        mMode = MODE_SINGLE;
        mSingleCold = isCold;
        updateShaders();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShaders();
    }

    private float radius() {
        // Leaves an 8 px margin inside the shorter side; for example, a 300 x 400 view gives 300 /
        // 2 - 8 = 142.
        return Math.min(getWidth(), getHeight()) / 2f - 8;
    }

    private void updateShaders() {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        // Cleared first so a switch from colour mode drops the white overlay, and in single mode
        // the paint's plain colour is drawn without a shader.
        mWheelPaint.setShader(null);
        mShadePaint.setShader(null);
        // Before layout the size is 0, giving a negative radius; RadialGradient rejects radii that
        // are not positive.
        if (r <= 0) {
            return;
        }
        if (mMode == MODE_COLOR) {
            // Thirteen stops at 0, 30 … 330 degrees, with the last one back at 0 (360 % 360), so
            // the wheel closes with no seam at red.
            int[] colors = new int[13];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.HSVToColor(new float[]{(i * 30) % 360, 1, 1});
            }
            // The sweep starts on the positive x axis and runs clockwise on screen, matching the
            // atan2 angle used for touches, so the hue under the finger is the hue reported.
            mWheelPaint.setShader(new SweepGradient(cx, cy, colors, null));
            // Opaque white at the centre fading to transparent at the rim shows saturation rising
            // from 0 at the centre to 1 at the edge.
            mShadePaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        } else if (mMode == MODE_WARM_COOL) {
            mWheelPaint.setShader(new RadialGradient(cx, cy, r, WARM_WHITE, COOL_WHITE, Shader.TileMode.CLAMP));
        } else {
            mWheelPaint.setColor(mSingleCold ? COOL_WHITE : WARM_WHITE);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = radius();
        if (r <= 0) {
            return;
        }
        canvas.drawCircle(cx, cy, r, mWheelPaint);
        if (mMode == MODE_COLOR) {
            canvas.drawCircle(cx, cy, r, mShadePaint);
        }
        if (mMode != MODE_SINGLE) {
            // The inverse of the touch mapping: hue 90 and saturation 0.5 with r 100 put the
            // marker 50 px straight below the centre, since y grows downward.
            double angle = Math.toRadians(mHsb[0]);
            float d = mHsb[1] * r;
            canvas.drawCircle(cx + (float) (Math.cos(angle) * d), cy + (float) (Math.sin(angle) * d), 12, mPointPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as cancel, are consumed without changing the colour.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float r = radius();
        if (r <= 0) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // atan2 returns -180..180; for example, a touch straight above the centre gives -90, which
        // becomes 270 below.
        float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
        if (hue < 0) {
            hue += 360;
        }
        // Touches beyond the rim clamp to full saturation instead of exceeding 1.
        float sat = Math.min(1f, (float) Math.sqrt(dx * dx + dy * dy) / r);
        mHsb = new float[]{hue, sat, 1};
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            // Stops a scrolling parent from taking over the drag once it starts on the picker.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        invalidate();
        if (mListener != null) {
            // A new array is passed, so the listener can keep it without later touches changing
            // it.
            mListener.onColorChanged(new float[]{hue, sat, 1}, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
