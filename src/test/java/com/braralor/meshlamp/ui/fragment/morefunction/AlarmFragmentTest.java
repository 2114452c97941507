package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J34: alarms of one lamp (MoreActivity page 7, SettingActivity page 1). */
@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void addSwitchEditAndDeleteALampAlarm() throws Exception {
        startMain();
        ActivityController<MoreActivity> more = openMore(7, 1);
        View root = more.get().getWindow().getDecorView();
        SimulatedLamp lamp = SimulatedMesh.get().getLamp(1);

        root.findViewById(R.id.add_new_device_alarm).performClick();
        Activity editor = AppTestSupport.nextStarted();
        assertTrue(editor instanceof SettingActivity);
        assertEquals(1, editor.getIntent().getIntExtra("id", 0));
        View edit = editor.getWindow().getDecorView();
        TimePicker picker = (TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        picker.setHour(7);
        picker.setMinute(15);
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_event_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.chose_alarm_task).performClick();
        ListView events = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        events.performItemClick(null, 1, 1);
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_week_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.choose_everyday).performClick();
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        AppTestSupport.settle(600);
        assertTrue(editor.isFinishing());
        assertAlarmOnLamp(lamp, 1, 0x91, 0x7F, 7, 15);
        assertEquals(7, storedAlarm(1).hour);

        View row = resume(more, root);
        assertEquals(AppUtils.formatTime12h(7, 15), ((TextView) row.findViewById(R.id.alarm_time_data)).getText().toString());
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
        assertNull(lamp.alarms.get(1));
        assertEquals(1, AppContext.getDeviceTable().queryAllDevices().get(1).alarms.size());
        assertFalse(storedAlarm(2).status);
        assertEquals(1, ((ListView) root.findViewById(R.id.alarm_data_list_view)).getAdapter().getCount());
    }

    @Test
    public void fifthAlarmAndOfflineLampAreRefused() throws Exception {
        startMain();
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
        TelinkLightService.Instance().disconnect();
        AppTestSupport.settle(500);
        View row = resume(more, root);
        row.findViewById(R.id.alarm_status).performClick();
        assertEquals("Device is offline.Unable to Change", AppTestSupport.lastToast());
        row.findViewById(R.id.delete_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.device_offline_not_set), AppTestSupport.lastToast());
        assertEquals(4, AppContext.meshDevices.get(1).alarms.size());
        assertTrue(AppContext.meshDevices.get(1).alarms.get(1).status);
    }

    /** The app from its launcher to the lamp list (the launcher's 1 s delay runs on a real thread). */
    static void startMain() throws Exception {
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
        intent.setClassName("com.braralor.meshlamp", MoreActivity.class.getName());
        ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class, intent).setup();
        AppTestSupport.settle(100);
        return more;
    }

    /** Back on the list (as after the editor or a change): the first row. */
    static View resume(ActivityController<MoreActivity> more, View root) throws Exception {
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
        alarm.timeSeconds = 24 * 12 * 3600;
        return alarm;
    }

    private static AlarmBean storedAlarm(int id) {
        return AppContext.getDeviceTable().queryAllDevices().get(1).alarms.get(id);
    }

    private static void assertAlarmOnLamp(SimulatedLamp lamp, int id, int op, int week, int hour, int minute) {
        byte[] p = lamp.alarms.get(id);
        assertEquals(2, p[0]);
        assertEquals(id, p[1]);
        assertEquals((byte) op, p[2]);
        assertEquals(week, p[4]);
        assertEquals(hour, p[5]);
        assertEquals(minute, p[6]);
    }
}
