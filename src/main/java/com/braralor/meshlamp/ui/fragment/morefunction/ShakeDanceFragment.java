/*
 * Turns phone shakes into random lamp colours. The accelerometer listener is registered in
 * onResume and unregistered in onPause, so readings arrive only while the page is in front.
 * onSensorChanged measures the acceleration magnitude and, above the threshold and outside the
 * gap, calls onShake. onShake picks a hue far from the previous one, paints the preview view and
 * sends the colour to mMeshAddress.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.BitmapUtils;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Shake dance page of MoreActivity: each shake of the phone, read from the accelerometer, sends
 * the lamp a new colour.
 */
public class ShakeDanceFragment extends BaseFragment implements SensorEventListener {
    // A shake is an acceleration above this (m/s^2, gravity included), at most one per 300 ms.
    private static final float SHAKE_THRESHOLD = 15f;
    private static final long SHAKE_GAP_MS = 300;
    private SensorManager mSensorManager;
    private View mColorView;
    private int mMeshAddress;
    /**
     * Starts at 0, so the first shake always passes the gap check.
     */
    private long mLastShake;
    /**
     * -1 marks that no hue has been sent yet, so the first shake accepts any hue.
     */
    private float mLastHue = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shake_dance, container, false);
        mColorView = view.findViewById(R.id.shake_color_view);
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A device without an accelerometer returns null here; the page then never reacts.
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        long now = System.currentTimeMillis();
        // At rest the magnitude is about gravity (9.8), below the threshold; for example, (10, 10,
        // 5) gives exactly 15, which is not counted because the test is strict.
        if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - mLastShake > SHAKE_GAP_MS) {
            mLastShake = now;
            onShake();
        }
    }

    /** A new hue, at least 60 degrees away from the last one, at full saturation and value. */
    private void onShake() {
        float hue;
        do {
            hue = (float) (Math.random() * 360);
        } while (mLastHue >= 0 && Math.abs(hue - mLastHue) < 60);
        mLastHue = hue;
        BitmapUtils.HsvColor color = new BitmapUtils.HsvColor(hue, 1, 1);
        mColorView.setBackgroundColor(color.getArgb());
        DeviceCommander.sendColorNoFlag(mMeshAddress, (byte) 0xE2, color);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
