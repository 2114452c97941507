/*
 * Reaches a lamp's info screen the way a user does: a long press on its home-screen cell, then the
 * edit icon on the control screen. It then checks renaming, remote-key membership, deletion and
 * the firmware entry against the simulated mesh, the device map and the device table. next builds
 * each started activity from the application's next start intent, so every screen in the chain is
 * a real Robolectric activity carrying its extras. The home and control screens are kept in fields
 * so the deletion test can check which screens close.
 */
package com.braralor.meshlamp.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoChangeActivityTest {

    /**
     * Home screen from ContentActivityTest.startMain, which must stay open after a delete.
     */
    private Activity mMain;
    /**
     * Control screen opened by openInfo. Tests finish it or check that it is finishing.
     */
    private Activity mContent;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
        // The mesh controller outlives a test; forget the lamp an earlier test deleted.
        Field deleted = AppContext.class.getDeclaredField("deletedDevices");
        // The field is private, so it is opened with setAccessible, and the list is cleared in
        // place.
        deleted.setAccessible(true);
        ((List<?>) deleted.get(AppContext.getMeshController())).clear();
        mMain = ContentActivityTest.startMain();
    }

    private Activity next() throws Exception {
        // Takes the next intent started on the application, loads its class by name, builds and
        // sets up that activity with the same intent, then waits 1.5 s.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        AppTestSupport.settle(1500);
        return activity;
    }

    /** Long-presses the lamp on the home screen, then taps the edit icon of its control screen. */
    private Activity openInfo(int address) throws Exception {
        String name = AppContext.meshDevices.get(address).name;
        ((View) AppTestSupport.findText(mMain.getWindow().getDecorView(), name).getParent()).performLongClick();
        mContent = next();
        mContent.findViewById(R.id.iv_device_info_change).performClick();
        return next();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int drawable(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Types the name, confirms, and returns whatever toast that produced.
     */
    private static String rename(Dialog dialog, String name) throws InterruptedException {
        ((EditText) dialog.findViewById(R.id.edt_change_group_name_input)).setText(name);
        dialog.findViewById(R.id.btn_confirm).performClick();
        return AppTestSupport.lastToast();
    }

    @Test
    public void renameIsCheckedStoredAndShown() throws Exception {
        Activity info = openInfo(1);
        String other = AppContext.meshDevices.get(2).name;
        info.findViewById(R.id.rl_change_device_name).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each refused name toasts its own reminder: a single space counts as empty, 17 letters is
        // too long, and another lamp's name already exists.
        assertEquals(AppTestSupport.string(R.string.all_device_name_reminder), rename(dialog, "全部灯1"));
        assertEquals(AppTestSupport.string(R.string.name_can_not_null), rename(dialog, " "));
        assertEquals(AppTestSupport.string(R.string.name_too_long), rename(dialog, "ABCDEFGHIJKLMNOPQ"));
        assertEquals(AppTestSupport.string(R.string.name_exist), rename(dialog, other));
        // After four refusals the same dialog is still open.
        assertTrue(dialog.isShowing());

        // An accepted name toasts success, closes the dialog, and reaches the screen, the device
        // map and the device table.
        assertEquals(AppTestSupport.string(R.string.success), rename(dialog, "Desk"));
        assertFalse(dialog.isShowing());
        assertEquals("Desk", text(info, R.id.tv_device_name));
        assertEquals("Desk", AppContext.meshDevices.get(1).name);
        assertTrue(AppContext.getDeviceTable().hasDeviceByName("Desk"));
    }

    @Test
    public void remoteKeysShowAndChangeTheLampsGroups() throws Exception {
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);
        // Lamp 1 starts in group 0x8002, which the screen shows as key two selected.
        lamp.groups.add(0x8002);
        Activity info = openInfo(1);
        assertEquals(R.drawable.icon_single_unselected, drawable(info, R.id.iv_key_one_select));
        assertEquals(R.drawable.device_set_group_selected, drawable(info, R.id.iv_key_two_select));

        // Each tap toggles one key: key one joins 0x8001, key two leaves 0x8002 and key four joins
        // 0x8004, while 0x8003 stays absent.
        info.findViewById(R.id.iv_key_one_select).performClick();
        info.findViewById(R.id.iv_key_two_select).performClick();
        info.findViewById(R.id.iv_key_four_select).performClick();
        AppTestSupport.settle(200);
        assertTrue(lamp.groups.contains(0x8001));
        assertFalse(lamp.groups.contains(0x8002));
        assertFalse(lamp.groups.contains(0x8003));
        assertTrue(lamp.groups.contains(0x8004));
        assertEquals(R.drawable.icon_single_unselected, drawable(info, R.id.iv_key_two_select));
        assertEquals(R.drawable.device_set_group_selected, drawable(info, R.id.iv_key_four_select));
    }

    @Test
    public void deleteKicksTheLampOutAndReturnsToTheList() throws Exception {
        String name = AppContext.meshDevices.get(2).name;
        Activity info = openInfo(2);
        info.findViewById(R.id.delete_device).performClick();
        // Cancelling keeps the lamp in the device map.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_delete_device).performClick();
        assertNotNull(AppContext.meshDevices.get(2));

        info.findViewById(R.id.delete_device).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_delete_device).performClick();
        // The confirmed delete gets 2.5 s. The lamp's last opcode must be 0xE3, it leaves the map
        // and table, both screens close and the home screen drops its cell.
        AppTestSupport.settle(2500);
        assertEquals(0xE3, SimulatedMesh.get().getLamp(2).lastOpcode);
        assertNull(AppContext.meshDevices.get(2));
        assertFalse(AppContext.getDeviceTable().hasDeviceByName(name));
        assertTrue(info.isFinishing());
        assertTrue(mContent.isFinishing());
        assertFalse(mMain.isFinishing());
        assertNull(AppTestSupport.findText(mMain.getWindow().getDecorView(), name));
    }

    @Test
    public void firmwareIsShownAndOpensTheUpdate() throws Exception {
        Activity info = openInfo(1);
        assertEquals("1.30", text(info, R.id.current_firmware));
        info.findViewById(R.id.device_firmware).performClick();
        Intent ota = shadowOf(info).getNextStartedActivity();
        assertEquals(DeviceOTAActivity.class.getName(), ota.getComponent().getClassName());
        // Lamp 1 reports 1.30, passed on as a float extra together with its address.
        assertEquals(1, ota.getIntExtra("mCurrMeshAddress", 0));
        assertEquals(1.30f, ota.getFloatExtra("firmware", 0f), 0.001f);

        info.finish();
        mContent.finish();
        // Lamp 5 reports 1.36. Its firmware entry toasts last_version, yet DeviceOTAActivity still
        // starts.
        info = openInfo(5);
        assertEquals("1.36", text(info, R.id.current_firmware));
        info.findViewById(R.id.device_firmware).performClick();
        assertEquals(AppTestSupport.string(R.string.last_version), AppTestSupport.lastToast());
        assertEquals(DeviceOTAActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
