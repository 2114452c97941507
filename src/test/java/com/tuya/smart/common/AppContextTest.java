/*
 * Tests the app's shared AppContext state. The first test checks that a screen opened with no
 * current mesh restarts at the launcher. The others check that lamps and groups reload from the
 * device and group tables with their colours, alarms and day/night settings, that alarms and
 * colour presets survive storage through DeviceDataJson and the mesh table, and that the colour
 * helpers convert as expected. Tests that need the running app call startMain, which follows
 * started activities until MainActivity appears. Rows are written through the DAOs, reloadDevices
 * and reloadGroups rebuild AppContext.meshDevices and meshGroups from them, and the assertions
 * read those maps.
 */
package com.tuya.smart.common;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.ui.activity.LauncherActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules of the app's shared state, its JSON and colour helpers, and the tables behind them. */
@RunWith(RobolectricTestRunner.class)
public class AppContextTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void freshProcessSendsScreensBackToTheLauncher() throws Exception {
        // Right after reset no mesh is current, shown as -1.
        assertEquals(-1, AppContext.getMeshController().getCurrentMeshId());
        // Creating MoreActivity in that state starts LauncherActivity in a new task and kills the
        // process.
        Robolectric.buildActivity(MoreActivity.class, new Intent().putExtra("page_type", 0)).create();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Drains every queued start so startMain's nextStarted calls see only the activities
        // started from now on.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the host ends the killed process's starts
        }

        Activity main = startMain();
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        // After start-up, the default mesh with id 2 is current.
        assertEquals(2, AppContext.getMeshController().getCurrentMeshId());
        assertEquals("Fulife", AppContext.getMeshController().getCurrentMesh().name);
    }

    @Test
    public void reloadReadsLampsAndGroupsWithTheirSettingsFromTheTables() throws Exception {
        startMain();
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        alarms.put(2, alarm(2, 7, 30, 0x7F, true, "wake"));
        alarms.put(1, alarm(1, 22, 5, 0, true, "once"));
        // Sets mon to Calendar's 0-based MONTH plus 2, which equals neither MONTH nor MONTH+1, so
        // the one-shot timer is never in the current month. In December it is 13.
        alarms.get(1).mon = Calendar.getInstance().get(Calendar.MONTH) % 12 + 2;
        DayNightConfig dayNight = new DayNightConfig();
        dayNight.dayStartHours = 6;
        dayNight.dayDurTime = 30;
        dayNight.dayIsOpen = true;
        dayNight.nightStartHours = 21;
        dayNight.nightStartMinute = 15;
        // The same serialized day/night text goes into both the device row and the group row.
        String dayNightText = DeviceDataJson.dayNightConfigToJson(dayNight).toString();

        DeviceDao devices = AppContext.getDeviceTable();
        // The lamp with id "40" has the five colour channels 10 to 50, its type as the decimal
        // text of 0xA303, alarm JSON, brightness 77 and net id "n40".
        devices.insertDevice("Desk", "40", "", "", 10, 20, 30, 40, 50, String.valueOf(0xA303),
                DeviceDataJson.alarmsToJson(alarms).toString(), 77, "1.30", "02:00:00:00:00:28", dayNightText, "n40", "p40");
        // A row whose type text is not a number and whose other text fields are empty.
        devices.insertDevice("Old", "41", "", "", 0, 0, 0, 0, 0, "type", "", 0, "", "", "", "", "");
        SparseArray<Integer> members = new SparseArray<>();
        // Member 3 has no device row, but the group still keeps both keys after reload (size 2).
        members.put(40, 40);
        members.put(3, 3);
        // The group key is 0x8009 written as decimal text, the icon is "4", and the key bindings
        // include a duplicate 5 that is kept.
        AppContext.getGroupTable().insertGroup("Hall", String.valueOf(0x8009), DeviceDataJson.deviceIdsToJson(members),
                "", dayNightText, "4", "", DeviceDataJson.groupIdsToJson(Arrays.asList(5, 5)));
        assertTrue(devices.hasDeviceByName("Desk"));
        // Name lookup is case-sensitive.
        assertFalse(devices.hasDeviceByName("desk"));
        assertTrue(AppContext.getGroupTable().hasGroupByName("Hall"));
        // Renamed by id after insert; the reload must pick up the new name.
        devices.updateName("Desk lamp", "40");

        AppContext.getMeshController().reloadDevices();
        AppContext.getMeshController().reloadGroups();
        DeviceBean desk = AppContext.meshDevices.get(40);
        assertEquals("Desk lamp", desk.name);
        assertEquals(0xA303, desk.type);
        assertEquals(Arrays.asList(10, 20, 30, 40, 50, 77), Arrays.asList(desk.red, desk.green, desk.blue, desk.warm, desk.cold, desk.brightness));
        assertEquals("n40", desk.netId);
        assertEquals(2, desk.alarms.size());
        assertEquals(30, desk.alarms.get(2).min);
        assertEquals("wake", desk.alarms.get(2).desc);
        assertTrue(desk.alarms.get(2).status);
        // Stored with status true, it loads as off because its month is not the current one.
        assertFalse("a one-shot timer of another month is off", desk.alarms.get(1).status);
        // 22:05 is 79500 s, more than 07:30, which is 27000 s.
        assertTrue(desk.alarms.get(1).timeSeconds > desk.alarms.get(2).timeSeconds);
        // seconds of the day, in the long, short and group forms
        assertEquals(7 * 3600 + 30 * 60, desk.alarms.get(2).timeSeconds);
        // Both the short and the compact form parse back through parseShortAlarms.
        assertEquals(7 * 3600 + 30 * 60, DeviceDataJson.parseShortAlarms(DeviceDataJson.alarmsToShortJson(alarms).toString()).get(2).timeSeconds);
        assertEquals(7 * 3600 + 30 * 60, DeviceDataJson.parseShortAlarms(DeviceDataJson.alarmsToCompactJson(alarms).toString()).get(2).timeSeconds);
        assertEquals(21, desk.dayNight.nightStartHours);
        assertEquals(15, desk.dayNight.nightStartMinute);
        assertTrue(desk.dayNight.dayIsOpen);
        // nightIsOpen was never set, so its default comes back false.
        assertFalse(desk.dayNight.nightIsOpen);
        // A non-numeric type text loads as 41215.
        assertEquals(41215, AppContext.meshDevices.get(41).type);

        GroupBean hall = AppContext.meshGroups.get(0x8009);
        assertEquals("Hall", hall.name);
        assertEquals(4, hall.icon);
        assertEquals(Integer.valueOf(40), hall.deviceIds.get(40));
        assertEquals(2, hall.deviceIds.size());
        assertEquals(Arrays.asList(5, 5), hall.ctrlKeyBind);
        assertEquals(30, hall.dayNight.dayDurTime);

        devices.deleteDevice("40");
        AppContext.getMeshController().reloadDevices();
        // After the delete, the reload leaves no entry for 40.
        assertNull(AppContext.meshDevices.get(40));
    }

    @Test
    public void alarmsOfGroupsAndLampsAndColourPresetsRoundTrip() throws Exception {
        startMain();
        SparseArray<AlarmBean> alarms = new SparseArray<>();
        // These alarms have no desc; assertAlarmsEqual does not compare desc.
        alarms.put(3, alarm(3, 8, 0, 0x15, true, null));
        alarms.put(1, alarm(1, 23, 59, 0x40, false, null));
        alarms.get(1).groId = 0x8002;
        // Alarms are stored per mesh name, and queryAllMeshes returns them keyed the same way.
        AppContext.getMeshDao().updateAlarmData("Fulife", DeviceDataJson.alarmsToShortJson(alarms).toJSONString());
        String stored = AppContext.getMeshDao().queryAllMeshes().get("Fulife").mAlarmStr;
        assertAlarmsEqual(alarms, DeviceDataJson.parseShortAlarms(stored));
        // The cloud copies: group timers in the long group format, lamp timers in the device envelope.
        assertAlarmsEqual(alarms, DeviceDataJson.parseShortAlarmEnvelope(DeviceDataJson.groAlarmsToJson(alarms)));
        SparseArray<AlarmBean> lamp = DeviceDataJson.parseAlarmEnvelope(
                DeviceDataJson.devAlarmListEnvelope(Arrays.asList(alarms.valueAt(1))).toString());
        assertEquals(1, lamp.size());
        assertEquals(8, lamp.get(3).hour);
        assertEquals(0x15, lamp.get(3).dur);

        // Each of the seven preset types is written separately; the second loop shows no type
        // overwrote another.
        for (int type = 0; type <= 6; type++) {
            SparseArray<ColorLumpBean> lumps = new SparseArray<>();
            ColorLumpBean lump = new ColorLumpBean();
            lump.colorId = 10 + type;
            lump.colorName = "slot" + type;
            lump.colorValues = 0xFF102030 + type;
            // A timestamp larger than Integer.MAX_VALUE checks that colorTime comes back as a full
            // long.
            lump.colorTime = 1234567890123L;
            lumps.put(lump.colorId, lump);
            AppContext.setColorLumpSparse(lumps, type);
        }
        for (int type = 0; type <= 6; type++) {
            SparseArray<ColorLumpBean> lumps = AppContext.getColorLumpSparse(type);
            assertEquals(1, lumps.size());
            ColorLumpBean lump = lumps.get(10 + type);
            assertEquals("slot" + type, lump.colorName);
            assertEquals(0xFF102030 + type, lump.colorValues);
            assertEquals(1234567890123L, lump.colorTime);
        }
    }

    @Test
    public void coloursConvertBetweenRgbHsvLevelsAndBlends() {
        // White, black and grey are included, whose hue is arbitrary, so the round trip must not
        // depend on hue.
        int[][] rgbs = {{255, 0, 0}, {0, 255, 0}, {0, 0, 255}, {255, 128, 0}, {10, 200, 90}, {128, 0, 255},
                {255, 0, 128}, {255, 255, 255}, {0, 0, 0}, {60, 60, 60}};
        for (int[] rgb : rgbs) {
            float[] hsb = AppUtils.rgbToHsb(rgb[0], rgb[1], rgb[2]);
            BitmapUtils.HsvColor back = new BitmapUtils.HsvColor(hsb[0], hsb[1], hsb[2]);
            assertEquals(Arrays.toString(rgb), Arrays.toString(new int[]{back.getRed(), back.getGreen(), back.getBlue()}));
            // For example, {255, 128, 0} must give 0xFFFF8000, with alpha forced opaque.
            assertEquals(0xFF000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2], back.getArgb());
        }
        assertEquals(330f, AppUtils.rgbToHsb(255, 0, 128)[0], 0.5f);

        DbColorConverter levels = new DbColorConverter();
        // Level -40 gives red and -10 gives magenta; -25 lies between and gives 0xFF00FF80.
        assertEquals(0xFFFF0000, levels.toHsvColor(-40).getArgb());
        assertEquals(0xFFFF00FF, levels.toHsvColor(-10).getArgb());
        assertEquals(0xFF00FF80, levels.toHsvColor(-25).getArgb());
        // a level that is not a number moves neither the lamps nor the range
        assertEquals(0xFF00FF80, levels.toHsvColor(Double.NEGATIVE_INFINITY).getArgb());
        assertEquals(0xFF00FF80, levels.toHsvColor(Double.NaN).getArgb());
        // Asked again after the non-numbers, -25 still maps to the same colour.
        assertEquals(0xFF00FF80, levels.toHsvColor(-25).getArgb());

        assertEquals(0xFFFBB41B, ColorUtils.blendColors(0xFFFBB41B, 0xFFFFFFFF, 0f));
        assertEquals(0xFFFFFFFF, ColorUtils.blendColors(0xFFFBB41B, 0xFFFFFFFF, 1f));
        // Halfway blends truncate each channel: red (255+0)/2 = 127.5 becomes 0x7F, green 206/2 =
        // 103 = 0x67, and blue (252+255)/2 = 253.5 becomes 0xFD.
        assertEquals(0xFF7F67FD, ColorUtils.blendColors(0xFFFFCEFC, 0xFF0000FF, 0.5f));
    }

    /** startApp, waiting on when the launcher's real-time delay outlasts it on a busy machine. */
    private static Activity startMain() throws Exception {
        Activity activity = AppTestSupport.startApp();
        // Up to 100 rounds; each sleeps 50 ms of real time and then settles 50 ms of looper time.
        for (int i = 0; i < 100 && !(activity instanceof MainActivity); i++) {
            Thread.sleep(50);
            AppTestSupport.settle(50);
            Activity next = AppTestSupport.nextStarted();
            if (next != null) {
                // When an activity has been started, runs it 1000 ms and follows it. The last
                // activity reached is returned even if it is not MainActivity, and the caller
                // asserts that it is.
                AppTestSupport.settle(1000);
                activity = next;
            }
        }
        return activity;
    }

    private static AlarmBean alarm(int id, int hour, int min, int dur, boolean on, String desc) {
        AlarmBean alarm = new AlarmBean();
        alarm.id = id;
        alarm.hour = hour;
        alarm.min = min;
        alarm.dur = dur;
        alarm.status = on;
        alarm.desc = desc;
        // mode is id + 1, so every alarm has a distinct mode that assertAlarmsEqual can tell
        // apart.
        alarm.mode = id + 1;
        return alarm;
    }

    private static void assertAlarmsEqual(SparseArray<AlarmBean> expected, SparseArray<AlarmBean> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            AlarmBean e = expected.valueAt(i);
            // Matches alarms by id rather than index, so order does not matter; desc is not
            // compared.
            AlarmBean a = actual.get(e.id);
            assertEquals(Arrays.asList(e.hour, e.min, e.dur, e.mode, e.groId, e.status ? 1 : 0),
                    Arrays.asList(a.hour, a.min, a.dur, a.mode, a.groId, a.status ? 1 : 0));
        }
    }
}
