/*
 * Tests the firmware update screen against a simulated lamp under Robolectric. open builds
 * DeviceOTAActivity directly, with a mesh address and firmware 1.30 in its extras. The startOta
 * button starts the update and, once it is done, closes the screen. waitForStatus advances time
 * until the status line reads the wanted text, and meanwhile records the progress ring's
 * intermediate values by reflection. One test covers a normal update, the other a lamp that starts
 * out of reach.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.views.RoundProgressBar;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceOTAActivityTest {

    private Activity mOta;
    private RoundProgressBar mRing;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        ContentActivityTest.startMain();
    }

    /** Opens the update screen with the extras the lamp info page passes for a 1.30 lamp. */
    private void open(int address) throws Exception {
        Intent intent = new Intent();
        // The extras name the lamp by mesh address and give its current firmware.
        intent.putExtra("mCurrMeshAddress", address);
        intent.putExtra("firmware", 1.30f);
        mOta = Robolectric.buildActivity(DeviceOTAActivity.class, intent).setup().get();
        mRing = (RoundProgressBar) mOta.findViewById(R.id.device_ota_progress);
    }

    private String text(int id) {
        return ((TextView) mOta.findViewById(id)).getText().toString();
    }

    private Object ring(String name) throws Exception {
        // Reads private fields of RoundProgressBar, such as the progress value and the text in the
        // ring.
        Field field = RoundProgressBar.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(mRing);
    }

    /** Lets time pass until the status line reads status; returns the highest progress seen under 100. */
    private int waitForStatus(String status, long maxMs) throws Exception {
        int partial = 0;
        // Advances in 50 ms settles up to maxMs and stops as soon as the status matches.
        for (long t = 0; t < maxMs && !text(R.id.device_ota_status).equals(status); t += 50) {
            AppTestSupport.settle(50);
            int progress = (Integer) ring("mProgress");
            // Only values below 100 seen while the status reads "updating" count as partial
            // progress.
            if (progress < 100 && text(R.id.device_ota_status).equals(AppTestSupport.string(R.string.updating))) {
                partial = Math.max(partial, progress);
            }
        }
        // Fails when the wanted status never came within maxMs.
        assertEquals(status, text(R.id.device_ota_status));
        return partial;
    }

    @Test
    public void updateRaisesTheLampsFirmware() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        open(1);
        assertEquals(com.tuya.smart.common.AppContext.meshDevices.get(1).name, text(R.id.device_name));
        mOta.findViewById(R.id.startOta).performClick();
        int partial = waitForStatus(AppTestSupport.string(R.string.device_firmware) + ":1.36", 20000);
        // At least one intermediate value was seen, so the ring moved step by step.
        assertTrue(partial > 0);
        assertEquals(100, ring("mProgress"));
        assertEquals(AppTestSupport.string(R.string.success), ring("mText"));
        // The start button now reads Done; clicking it again closes the screen after a short
        // delay.
        assertEquals(AppTestSupport.string(R.string.Done), text(R.id.startOta));
        assertEquals("1.36", lamp.firmware);

        mOta.findViewById(R.id.startOta).performClick();
        AppTestSupport.settle(1600);
        assertTrue(mOta.isFinishing());
    }

    @Test
    public void lampOutOfReachIsSearchedAgainAndThenUpdated() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        // A different mesh name takes the lamp out of reach of the app's mesh.
        lamp.meshName = "Away";
        open(1);
        mOta.findViewById(R.id.startOta).performClick();
        // The search fails first: the ring shows "fail" and the firmware stays at 1.30.
        waitForStatus(AppTestSupport.string(R.string.find_not_device), 70000);
        assertEquals(AppTestSupport.string(R.string.fail), ring("mText"));
        assertEquals("1.30", lamp.firmware);

        // The screen searches again by itself and finds the lamp once it is back in reach.
        lamp.meshName = "Fulife";
        waitForStatus(AppTestSupport.string(R.string.device_firmware) + ":1.36", 70000);
        assertEquals("1.36", lamp.firmware);
    }
}
