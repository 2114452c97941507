/*
 * Drives the single-lamp alarm screens under Robolectric. Each test starts the app, opens
 * MoreActivity on the alarm page for one address, and clicks through the list and the
 * SettingActivity editor. It then checks where an alarm lands: the simulated lamp's byte packet,
 * the device table, and the list adapter. AppTestSupport.reset runs before every test, and
 * startMain must run before openMore. The static helpers at the end are shared with the day/night
 * and group alarm tests in this package.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshCreateCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J34: alarms of one lamp (MoreActivity page 7, SettingActivity page 1). */
@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test, because the tests write straight into shared static state such as
        // AppContext.meshDevices.
        AppTestSupport.reset();
    }

    @Test
    public void addSwitchEditAndDeleteALampAlarm() throws Exception {
        startMain();
        ActivityController<MoreActivity> more = openMore(7, 1);
        View root = more.get().getWindow().getDecorView();
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);

        // Lamp 1 has no alarms yet, so the editor opens for slot 1, which is the id checked two
        // lines below.
        root.findViewById(R.id.add_new_device_alarm).performClick();
        Activity editor = AppTestSupport.nextStarted();
        assertTrue(editor instanceof SettingActivity);
        assertEquals(1, editor.getIntent().getIntExtra("id", 0));
        View edit = editor.getWindow().getDecorView();
        TimePicker picker = (TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        picker.setHour(7);
        picker.setMinute(15);
        // Save is pressed before each choice is made, to check the editor's order of refusals: the
        // event first, then the weekdays, and only then success.
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_event_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.chose_alarm_task).performClick();
        ListView events = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the event at position 1 (id 1). With that event and every day chosen, the lamp
        // packet later carries op 0x91 and week 0x7F.
        events.performItemClick(null, 1, 1);
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_week_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.choose_everyday).performClick();
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        // Sending to the lamp and storing follow the click, so the asserts wait 600 ms first.
        AppTestSupport.settle(600);
        assertTrue(editor.isFinishing());
        assertAlarmOnLamp(lamp, 1, 0x91, 0x7F, 7, 15);
        assertEquals(7, storedAlarm(1).hour);

        // The list is refreshed on resume, so the row view is fetched again after every change
        // instead of reusing the old one.
        View row = resume(more, root);
        assertEquals(AppUtils.formatTime12h(7, 15), ((TextView) row.findViewById(R.id.alarm_time_data)).getText().toString());
        // Switching off removes slot 1 from the lamp, while the device table keeps the alarm with
        // status false.
        row.findViewById(R.id.alarm_status).performClick();
        AppTestSupport.settle(400);
        assertEquals(AppTestSupport.string(R.string.off), AppTestSupport.lastToast());
        assertNull(lamp.alarms.get(1));
        assertFalse(storedAlarm(1).status);
        row = resume(more, root);
        row.findViewById(R.id.alarm_status).performClick();
        AppTestSupport.settle(400);
        assertEquals(AppTestSupport.string(R.string.on), AppTestSupport.lastToast());
        assertAlarmOnLamp(lamp, 1, 0x91, 0x7F, 7, 15);
        assertTrue(storedAlarm(1).status);

        row = resume(more, root);
        // Editing passes the stored week mask to the editor under the extra named Dur. Only the
        // hour changes, so minute 15, the event and the week must all survive the save.
        row.findViewById(R.id.edit_alarm).performClick();
        editor = AppTestSupport.nextStarted();
        assertEquals(0x7F, editor.getIntent().getIntExtra("Dur", 0));
        edit = editor.getWindow().getDecorView();
        ((TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker)).setHour(8);
        edit.findViewById(R.id.save_alarm).performClick();
        AppTestSupport.settle(600);
        assertAlarmOnLamp(lamp, 1, 0x91, 0x7F, 8, 15);
        assertEquals(8, storedAlarm(1).hour);

        // a second alarm, off, takes the deleted one's row: its switch fires no listener
        AppContext.meshDevices.get(1).alarms.put(2, laterAlarm(2));
        row = resume(more, root);
        row.findViewById(R.id.delete_alarm).performClick();
        AppTestSupport.settle(400);
        // The delete clears slot 1 on the lamp and in the store, leaving only the alarm added by
        // hand, still off, as the single list row.
        assertNull(lamp.alarms.get(1));
        assertEquals(1, AppContext.getDeviceTable().queryAllDevices().get(1).alarms.size());
        assertFalse(storedAlarm(2).status);
        assertEquals(1, ((ListView) root.findViewById(R.id.alarm_data_list_view)).getAdapter().getCount());
    }

    @Test
    public void fifthAlarmAndOfflineLampAreRefused() throws Exception {
        startMain();
        // a lamp the device map does not hold: no editor opens
        openMore(7, 0x7F).get().findViewById(R.id.add_new_device_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.fail), AppTestSupport.lastToast());
        assertNull(AppTestSupport.nextStarted());
        // Fills lamp 1 with four enabled alarms, slots 1 to 4 at hours 7 to 10, in the in-memory
        // device map. With four present, the add button refuses with the max-alarm toast and
        // starts no editor.
        for (int id = 1; id <= 4; id++) {
            AlarmBean alarm = new AlarmBean();
            alarm.id = id;
            alarm.hour = 6 + id;
            alarm.dur = 0x7F;
            alarm.mode = 1;
            alarm.status = true;
            AppContext.meshDevices.get(1).alarms.put(id, alarm);
        }
        ActivityController<MoreActivity> more = openMore(7, 1);
        View root = more.get().getWindow().getDecorView();
        root.findViewById(R.id.add_new_device_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.max_alarm_reminder), AppTestSupport.lastToast());
        assertNull(AppTestSupport.nextStarted());

        // the lamps go out of reach and the link drops
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            lamp.meshName = "Gone";
        }
        // Renaming the lamps and dropping the link, followed by 500 ms, leave lamp 1 offline for
        // the row actions below.
        TelinkLightService.Instance().disconnect();
        AppTestSupport.settle(500);
        View row = resume(more, root);
        row.findViewById(R.id.alarm_status).performClick();
        // The switch and delete refusals use different messages: the switch shows a fixed English
        // text, while delete shows a string resource.
        assertEquals("Device is offline.Unable to Change", AppTestSupport.lastToast());
        row.findViewById(R.id.delete_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.device_offline_not_set), AppTestSupport.lastToast());
        // Neither refused action touched the in-memory alarms: there are still four, and alarm 1
        // is still on.
        assertEquals(4, AppContext.meshDevices.get(1).alarms.size());
        assertTrue(AppContext.meshDevices.get(1).alarms.get(1).status);
    }

    @Test
    public void inCloudModeTheListFollowsTheKvStore() throws Exception {
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        // The finally block stops the server even when an assert fails.
        try {
            startMain();
            // Registers an account and creates a cloud mesh named Home. Its mesh id becomes the
            // netId of a local Mesh, which is made current together with the stored account.
            TuyaUser.getUserInstance().registerAccountWithEmail("86", "ann@example.com", "secret1", AppTestSupport.reply(IRegisterCallback.class));
            AppTestSupport.await();
            TuyaBlueMesh.getMeshInstance().createBlueMesh("Home", AppTestSupport.reply(IBlueMeshCreateCallback.class));
            Mesh home = new Mesh();
            home.name = "Home";
            home.netId = ((BlueMeshBean) AppTestSupport.await()).getMeshId();
            PrefsStore.setUserAccount("ann@example.com");
            AppContext.getMeshController().setCurrentMesh(home);
            // the lamp keeps three alarms; then another phone of the account leaves two in the cloud
            for (int id = 2; id <= 4; id++) {
                AppContext.meshDevices.get(1).alarms.put(id, laterAlarm(id));
            }
            // Before anything is written to the cloud, the list shows the lamp's three local
            // alarms.
            ActivityController<MoreActivity> more = openMore(7, 1);
            ListView list = (ListView) more.get().findViewById(R.id.alarm_data_list_view);
            assertEquals(3, list.getAdapter().getCount());
            HashMap<String, Object> put = new HashMap<>();
            // Per-lamp key: the mesh's cloud id, the lamp's netId and "alarm", joined by dots.
            put.put("key", home.netId + "." + AppContext.meshDevices.get(1).netId + ".alarm");
            put.put("value", DeviceDataJson.devAlarmListEnvelope(Arrays.asList(laterAlarm(2), laterAlarm(3))));
            put.put("accessType", 1);
            TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", put, AppTestSupport.reply(IRequestCallback.class));
            AppTestSupport.await();

            // the list is laid out while the cloud answers, and after a delete while the cloud stores it
            more.pause().resume();
            // After the reload, the list shows the two cloud alarms instead of the three local
            // ones.
            settleLaidOut(list);
            assertEquals(2, list.getAdapter().getCount());
            // The delete shrinks both the list and the lamp's in-memory alarms to one.
            list.getChildAt(0).findViewById(R.id.delete_alarm).performClick();
            settleLaidOut(list);
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(1, AppContext.meshDevices.get(1).alarms.size());

            // the user turns the last one on and leaves before the cloud answers
            list.getChildAt(0).findViewById(R.id.alarm_status).performClick();
            // The page is destroyed before settling. The switch-on still completes: the on toast
            // appears and the lamp ends up holding one alarm.
            more.pause().stop().destroy();
            AppTestSupport.settle(600);
            assertEquals(AppTestSupport.string(R.string.on), AppTestSupport.lastToast());
            assertEquals(1, SimulatedMesh.get().getLamp(1).alarms.size());
        } finally {
            StandInCloudServer.stop();
        }
    }

    /** About a second of the app's time, the list laid out after each task of the main looper, as when it moves on screen. */
    static void settleLaidOut(ListView list) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // 100 rounds of a 10 ms real sleep give work on other threads time to post to the main
        // looper. Each round runs at most 20 posted tasks, so a task that keeps reposting cannot
        // trap the loop.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            for (int n = 0; n < 20 && !looper.isIdle(); n++) {
                looper.runOneTask();
                // XOR with 1 moves the list by one pixel (top 0 becomes 1, and 1 becomes 0) at the
                // same height. Each layout call therefore sees changed bounds.
                int top = list.getTop() ^ 1;
                list.layout(list.getLeft(), top, list.getRight(), top + list.getHeight());
            }
        }
        AppTestSupport.settle(100);
    }

    /** The editor the list started, built so the test can close it as the system does. */
    static ActivityController<SettingActivity> editor() {
        // Builds SettingActivity from the intent of the activity last started from the
        // application, and runs it through setup. The returned controller lets a test pause, stop
        // and destroy it.
        return Robolectric.buildActivity(SettingActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
    }

    /** The app from its launcher to the lamp list (the launcher's 1 s delay runs on a real thread). */
    static void startMain() throws Exception {
        // If startApp already yields MainActivity, there is nothing to wait for. Otherwise 1500 ms
        // of real sleep covers the launcher's 1 s timer thread before the next started activity is
        // checked.
        if (!(AppTestSupport.startApp() instanceof MainActivity)) {
            Thread.sleep(1500);
            AppTestSupport.settle(100);
            assertTrue(AppTestSupport.nextStarted() instanceof MainActivity);
            AppTestSupport.settle(1000);
        }
    }

    /** MoreActivity with the extras MoreFragment passes. */
    static ActivityController<MoreActivity> openMore(int pageType, int address) throws Exception {
        Intent intent = new Intent().putExtra("page_type", pageType).putExtra("mCurrMeshAddress", address);
        // Setting the class name makes the intent explicit for the app's package.
        intent.setClassName("com.braralor.meshlamp", MoreActivity.class.getName());
        // setup takes the activity through create, start and resume, so the list exists before the
        // test clicks.
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        AppTestSupport.settle(100);
        return more;
    }

    /** Back on the list (as after the editor or a change): the first row. */
    static View resume(ActivityController<MoreActivity> more, View root) throws Exception {
        // The pause/resume cycle makes the page reload its list. The first row is then read fresh;
        // getChildAt gives null when the list has no children.
        more.pause().resume();
        AppTestSupport.settle(100);
        return ((ListView) root.findViewById(R.id.alarm_data_list_view)).getChildAt(0);
    }

    /** A repeating alarm, off, that sorts after the ones the editor made. */
    static AlarmBean laterAlarm(int id) {
        AlarmBean alarm = new AlarmBean();
        alarm.id = id;
        alarm.hour = 23;
        alarm.dur = 0x7F;
        alarm.mode = 1;
        // 24 * 12 * 3600 = 1,036,800 seconds, twelve times a day's 86,400. The status is left at
        // its default.
        alarm.timeSeconds = 24 * 12 * 3600;
        return alarm;
    }

    private static AlarmBean storedAlarm(int id) {
        // Reads through the device table rather than AppContext.meshDevices, so it sees what the
        // screens saved.
        return AppContext.getDeviceTable().queryAllDevices().get(1).alarms.get(id);
    }

    private static void assertAlarmOnLamp(SimulatedLamp lamp, int id, int op, int week, int hour, int minute) {
        // Positions in the packet: 0 is 2, 1 is the slot id, 2 is the op, 4 is the week mask, 5 is
        // the hour and 6 is the minute. Index 3 is not checked.
        byte[] p = lamp.alarms.get(id);
        assertEquals(2, p[0]);
        assertEquals(id, p[1]);
        // The cast is needed because Java bytes are signed. 0x91 (145) is held as -111, so
        // comparing it with the plain int would fail.
        assertEquals((byte) op, p[2]);
        assertEquals(week, p[4]);
        assertEquals(hour, p[5]);
        assertEquals(minute, p[6]);
    }
}
