/*
 * Checks the sunset and sunrise page of one lamp. Each section gets a start time and a duration
 * through its dialogs and has its switch turned on; Save then sends both to the simulated lamp and
 * stores them in the device table. The test asserts the exact packets in lamp slots 15 and 16. It
 * then checks that switching sunset off and saving clears slot 15 and the stored flag.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Dialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DayNightConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J33: sunset and sunrise of one lamp (MoreActivity page 6). */
@RunWith(RobolectricTestRunner.class)
public class DayNightFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void sunsetAndSunriseGoToTheLampAndAreStored() throws Exception {
        AlarmFragmentTest.startMain();
        View root = AlarmFragmentTest.openMore(6, 1).get().getWindow().getDecorView();
        SwitchCompat daySwitch = (SwitchCompat) root.findViewById(R.id.day_switch);
        SwitchCompat nightSwitch = (SwitchCompat) root.findViewById(R.id.night_switch);

        // each section's heading names what it sets: day_* is the sunset (slot 15), night_* the sunrise
        assertEquals(AppTestSupport.string(R.string.sunset), heading(daySwitch));
        assertEquals(AppTestSupport.string(R.string.sunrise), heading(nightSwitch));

        // no time and duration yet: the switch is refused
        daySwitch.performClick();
        assertEquals(AppTestSupport.string(R.string.please_input_reasonable), AppTestSupport.lastToast());
        // The refused switch stays unchecked, so the later click turns it on rather than off.
        assertFalse(daySwitch.isChecked());

        pickStart(root, R.id.day_start_time, 19, 30);
        pickDuration(root, R.id.day_durtime, 10);
        pickStart(root, R.id.night_start_time, 6, 45);
        pickDuration(root, R.id.night_durtime, 20);
        daySwitch.performClick();
        nightSwitch.performClick();
        assertTrue(daySwitch.isChecked() && nightSwitch.isChecked());
        root.findViewById(R.id.save_day_night).performClick();
        AppTestSupport.settle(600);

        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        // Each packet places the inputs at fixed spots: the slot at 1 and again at 8, the hour and
        // minute at 5 and 6, and the duration in minutes at 9 (10 for sunset, 20 for sunrise).
        // Position 4 holds 127 (0x7F); -110 is 0x92 read as a signed byte.
        assertArrayEquals(new byte[]{2, 15, -110, 0, 127, 19, 30, 0, 15, 10}, lamp.alarms.get(15));
        assertArrayEquals(new byte[]{2, 16, -110, 0, 127, 6, 45, 0, 16, 20}, lamp.alarms.get(16));
        // The stored config keeps the picked values and both switch states.
        DayNightConfig stored = AppContext.getDeviceTable().queryAllDevices().get(1).dayNight;
        assertEquals(19, stored.dayStartHours);
        assertEquals(30, stored.dayStartMinute);
        assertEquals(20, stored.nightDurTime);
        assertTrue(stored.dayIsOpen && stored.nightIsOpen);

        // sunset switched off: saving removes it from the lamp
        daySwitch.performClick();
        root.findViewById(R.id.save_day_night).performClick();
        AppTestSupport.settle(600);
        assertNull(lamp.alarms.get(15));
        assertFalse(AppContext.getDeviceTable().queryAllDevices().get(1).dayNight.dayIsOpen);
    }

    private static String heading(View sectionSwitch) {
        // Takes the section heading to be the first child of the switch's parent and a TextView.
        // If the layout changes there, this throws a ClassCastException or reads the wrong text.
        return ((TextView) ((ViewGroup) sectionSwitch.getParent()).getChildAt(0)).getText().toString();
    }

    private static void pickStart(View root, int row, int hour, int minute) throws Exception {
        root.findViewById(row).performClick();
        // The latest dialog is taken to be the one this row opened, so no other dialog may open in
        // between.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TimePicker picker = (TimePicker) dialog.findViewById(R.id.day_night_start_time);
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.findViewById(R.id.save_day_night_change).performClick();
        // Lets the dialog's save finish before the next row is clicked.
        AppTestSupport.settle(50);
    }

    private static void pickDuration(View root, int row, int minutes) throws Exception {
        root.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.day_night_dur_time);
        int old = picker.getValue();
        // NumberPicker.setValue does not notify the value-change listener. The test therefore
        // calls the listener itself with the old and new values, as a user scroll would.
        picker.setValue(minutes);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, minutes);
        dialog.findViewById(R.id.save_day_night_change).performClick();
        AppTestSupport.settle(50);
    }
}
