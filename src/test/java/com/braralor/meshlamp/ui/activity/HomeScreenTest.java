/*
 * Starts the home screen under Robolectric against a simulated mesh of lamps and checks the lamp
 * and group cells in both directions. One direction is what the screen shows for each lamp's
 * reported state. The other is what a tap, a long press or a group switch does to the simulated
 * lamps. Each test begins from the reset in setUp, and some tests change lamps on the simulator
 * before startHome. The helpers find a cell by its visible name and climb to the icon or switch
 * beside it. iconRes reads which drawable resource an icon was built from.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void freshInstallListsTheMeshLamps() throws Exception {
        // Lamp 2 is switched off and nodes 7 and 8 are added before the app starts, so the first
        // listing must reflect them.
        SimulatedMesh.get().getLamp(2).on = false;
        SimulatedMesh.get().addLamp(new SimulatedLamp("Fulife", "2846", 7, 0xA303, "02:00:00:00:00:07", "1.30"));
        SimulatedMesh.get().addLamp(new SimulatedLamp("Fulife", "2846", 8, 0xA012, "02:00:00:00:00:08", "1.30"));
        Activity main = AppTestSupport.startHome();
        View root = main.getWindow().getDecorView();
        assertNotNull(AppTestSupport.findText(root, AppTestSupport.string(R.string.all_device)));
        assertNotNull(AppTestSupport.findText(root, "Pendant light-1"));
        assertNotNull(AppTestSupport.findText(root, "Track light-6"));
        // The login progress bar is hidden once the lamps are listed.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.pb_login).getVisibility());
        // each cell's icon follows the lamp's reported state
        assertEquals(R.drawable.icon_device_droplight_on, iconRes(main, "Pendant light-1"));
        assertEquals(R.drawable.icon_device_tarck_light_off, iconRes(main, "Track light-2"));
        // a lamp the table did not know was stored, first with the placeholder type, then with its own
        assertEquals(0xA303, AppContext.getDeviceTable().queryAllDevices().get(7).type);
        assertEquals(0xA303, AppContext.meshDevices.get(7).type);
        assertNotNull(AppTestSupport.findText(root, "Floor lamp-7"));
        assertEquals(R.drawable.icon_device_special_light_on, iconRes(main, "Special lamp-8"));

        // the mesh going offline clears the list
        TelinkLightService.Instance().disconnect();
        // After the disconnect settles, no lamp cell remains.
        AppTestSupport.settle(200);
        assertNull(AppTestSupport.findText(root, "Pendant light-1"));
        assertNull(AppTestSupport.findText(root, "Floor lamp-7"));
    }

    @Test
    public void tapSwitchesALampAndTheCellFollows() throws Exception {
        Activity main = AppTestSupport.startHome();
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        // A short press toggles only this lamp. Lamp 2 is checked afterwards and is still on.
        tap(lampIcon(main, "Pendant light-1"));
        AppTestSupport.settle(300);
        assertFalse(lamp.on);
        assertEquals(R.drawable.icon_device_droplight_off, iconRes(main, "Pendant light-1"));
        tap(lampIcon(main, "Pendant light-1"));
        AppTestSupport.settle(300);
        assertTrue(lamp.on);
        assertEquals(R.drawable.icon_device_droplight_on, iconRes(main, "Pendant light-1"));
        assertTrue(SimulatedMesh.get().getLamp(2).on);
    }

    @Test
    public void holdingALampIdentifiesItThenOpensItsControls() throws Exception {
        Activity main = AppTestSupport.startHome();
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(3);
        View icon = lampIcon(main, "Floor lamp-3");
        // Only the down event is sent. After 350 ms of holding, the lamp has identified once.
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        AppTestSupport.settle(350);
        assertEquals(1, lamp.identifyCount);
        // the type query follows 300 ms later from a pool thread
        for (int i = 0; i < 40 && lamp.lastOpcode != 0xEA; i++) {
            // Up to 40 passes of 50 ms, about 2 s.
            Thread.sleep(50);
        }
        assertEquals(0xEA, lamp.lastOpcode);
        AppTestSupport.settle(700);
        // Releasing after the hold leaves the lamp on and starts ContentActivity for node 3 with
        // page type 0 and brightness 100.
        icon.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(lamp.on);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("mCurrMeshAddress", -1));
        assertEquals(0, intent.getIntExtra("page_type", -1));
        assertEquals(100, intent.getIntExtra("brightness", -1));
    }

    @Test
    public void allLampsAndAGroupSwitchOnAndOff() throws Exception {
        Activity main = AppTestSupport.startHome();
        View root = main.getWindow().getDecorView();
        // Switching off the all-devices cell turns off every simulated lamp and updates the lamp
        // icons.
        groupCell(root, AppTestSupport.string(R.string.all_device)).findViewById(R.id.group_switch_off).performClick();
        AppTestSupport.settle(300);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertFalse(lamp.on);
        }
        assertEquals(R.drawable.icon_device_droplight_off, iconRes(main, "Pendant light-1"));

        main.findViewById(R.id.main_item_add_group).performClick();
        AppTestSupport.settle(100);
        String name = AppTestSupport.string(R.string.single_group) + "1";
        // Membership is set on the simulator only, so switching the new group on must reach
        // exactly lamps 2 and 5 through group address 0x8011.
        SimulatedMesh.get().getLamp(2).groups.add(0x8011);
        SimulatedMesh.get().getLamp(5).groups.add(0x8011);
        groupCell(root, name).findViewById(R.id.group_switch_on).performClick();
        AppTestSupport.settle(300);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertEquals(lamp.meshAddress == 2 || lamp.meshAddress == 5, lamp.on);
        }
    }

    @Test
    public void withoutLoginTheGroupsGiveTheOfflineReminder() throws Exception {
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            // Every lamp is moved to another mesh name, so no lamp is listed and a group switch
            // only toasts the offline reminder.
            lamp.meshName = "Elsewhere";
        }
        Activity main = AppTestSupport.startHome();
        View root = main.getWindow().getDecorView();
        assertNull(AppTestSupport.findText(root, "Pendant light-1"));
        groupCell(root, AppTestSupport.string(R.string.all_device)).findViewById(R.id.group_switch_off).performClick();
        assertEquals(AppTestSupport.string(R.string.offline_reminder), AppTestSupport.lastToast());
        assertTrue(SimulatedMesh.get().getLamp(1).on);
    }

    @Test
    public void gearOpensTheSettingsMenuOnce() throws Exception {
        Activity main = AppTestSupport.startHome();
        // The first tap starts SettingActivity with page type 0. A second tap must start nothing
        // further.
        main.findViewById(R.id.enter_setting).performClick();
        Activity setting = AppTestSupport.nextStarted();
        assertTrue(setting instanceof SettingActivity);
        assertEquals(0, setting.getIntent().getIntExtra("page_type", -1));
        main.findViewById(R.id.enter_setting).performClick();
        assertNull(AppTestSupport.nextStarted());
    }

    private static View lampIcon(Activity main, String name) {
        // The name is the assert message, so a missing lamp is named in the failure. The icon is a
        // sibling under the text's parent.
        View text = AppTestSupport.findText(main.getWindow().getDecorView(), name);
        assertNotNull(name, text);
        return ((View) text.getParent()).findViewById(R.id.iv_device_icon);
    }

    private static int iconRes(Activity main, String name) {
        // The Robolectric shadow records the resource id a drawable was created from, which tests
        // compare with R.drawable values.
        return shadowOf(((ImageView) lampIcon(main, name)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Climbs from the name's text to the first ancestor holding group_switch_off.
     */
    static View groupCell(View root, String name) {
        View text = AppTestSupport.findText(root, name);
        assertNotNull(name, text);
        View cell = text;
        while (cell.findViewById(R.id.group_switch_off) == null) {
            cell = (View) cell.getParent();
        }
        return cell;
    }

    private static MotionEvent touch(int action) {
        // Down time and event time are both now, at the fixed point (10, 10) with meta state 0.
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    /**
     * Down and up sent back to back, with no time between them, form a plain tap.
     */
    static void tap(View view) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
    }
}
