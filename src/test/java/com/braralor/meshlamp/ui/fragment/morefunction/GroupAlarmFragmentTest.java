/*
 * Exercises alarms that address every lamp at once through the group address 0xFFFF. They are
 * added in SettingActivity using an event dialog built on a RecyclerView, and are sent to slot 5
 * and upward on each simulated lamp. They are stored as a string in the mesh record rather than
 * per device. The first test covers add, switch off and on, edit with the editor closed at once,
 * delete, and the ten-alarm limit. The second carries the list between phones through one
 * mesh-wide key in the cloud key-value store.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;

import com.braralor.meshlamp.AppTestSupport;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.ui.activity.MoreActivity;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.android.network.cloud.StandInCloudServer;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** J35: alarms of all lamps (MoreActivity page 7 with a group address, SettingActivity page 2). */
@RunWith(RobolectricTestRunner.class)
public class GroupAlarmFragmentTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.reset();
    }

    @Test
    public void addSwitchEditAndDeleteAnAlarmOfAllLamps() throws Exception {
        AlarmFragmentTest.startMain();
        ActivityController<MoreActivity> more = AlarmFragmentTest.openMore(7, 0xFFFF);
        View root = more.get().getWindow().getDecorView();

        root.findViewById(R.id.add_new_device_alarm).performClick();
        Activity editor = AppTestSupport.nextStarted();
        assertTrue(editor instanceof SettingActivity);
        // The group editor gets slot 5 as its id, where the single-lamp editor got 1.
        assertEquals(5, editor.getIntent().getIntExtra("id", 0));
        View edit = editor.getWindow().getDecorView();
        TimePicker picker = (TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker);
        picker.setHour(22);
        picker.setMinute(30);
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_event_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.chose_alarm_task).performClick();
        AppTestSupport.settle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView events = (RecyclerView) dialog.findViewById(R.id.list_content);
        // Marks the first event row and confirms. With work days chosen, this later shows as op
        // 0x90 and week 0x3E on each lamp.
        events.getChildAt(0).findViewById(R.id.alarm_event_selected_status).performClick();
        dialog.findViewById(R.id.btn_confirm).performClick();
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.choose_week_reminder), AppTestSupport.lastToast());
        edit.findViewById(R.id.choose_work_day).performClick();
        edit.findViewById(R.id.save_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        AppTestSupport.settle(600);
        assertTrue(editor.isFinishing());
        assertOnAllLamps(0x90, 0x3E, 22, 30);
        assertEquals(22, storedAlarm().hour);

        View row = AlarmFragmentTest.resume(more, root);
        // Switching off clears slot 5 on every lamp and keeps the stored alarm with status false.
        row.findViewById(R.id.alarm_status).performClick();
        AppTestSupport.settle(100);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertNull(lamp.alarms.get(5));
        }
        assertFalse(storedAlarm().status);
        row = AlarmFragmentTest.resume(more, root);
        row.findViewById(R.id.alarm_status).performClick();
        AppTestSupport.settle(100);
        assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
        assertOnAllLamps(0x90, 0x3E, 22, 30);
        assertTrue(storedAlarm().status);

        row = AlarmFragmentTest.resume(more, root);
        row.findViewById(R.id.edit_alarm).performClick();
        // editor() is used here instead of nextStarted because it returns a controller, which the
        // test needs to destroy the activity below.
        ActivityController<SettingActivity> editing = AlarmFragmentTest.editor();
        assertEquals(0x3E, editing.get().getIntent().getIntExtra("Dur", 0));
        edit = editing.get().getWindow().getDecorView();
        ((TimePicker) edit.findViewById(R.id.custom_alarm_dialog_time_picker)).setHour(23);
        edit.findViewById(R.id.save_alarm).performClick();
        // the user goes back at once
        edit.findViewById(R.id.ll_back_view).performClick();
        // The activity is destroyed right after save and back. The save still reaches every lamp
        // and the store with hour 23, keeping the minute, the event and the work-day mask.
        editing.pause().stop().destroy();
        AppTestSupport.settle(600);
        assertOnAllLamps(0x90, 0x3E, 23, 30);
        assertEquals(23, storedAlarm().hour);

        // a second alarm, off, of a group since deleted, takes the deleted one's row: its switch fires no listener
        AlarmBean orphan = AlarmFragmentTest.laterAlarm(6);
        orphan.groId = 0x80FF;
        // The orphan goes into the mesh controller's alarm map, and the list still shows it after
        // the delete, as the count of one proves.
        AppContext.getMeshController().getAlarms().put(6, orphan);
        row = AlarmFragmentTest.resume(more, root);
        row.findViewById(R.id.delete_alarm).performClick();
        AppTestSupport.settle(100);
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            assertNull(lamp.alarms.get(5));
        }
        // Slot 5 is gone from the stored string, so the lookup gives null.
        assertNull(storedAlarm());
        assertFalse(AppContext.getMeshController().getAlarms().get(6).status);
        assertEquals(1, ((ListView) root.findViewById(R.id.alarm_data_list_view)).getAdapter().getCount());

        // ten alarms (slots 5..14): no more
        for (int id = 5; id <= 14; id++) {
            AlarmBean alarm = new AlarmBean();
            alarm.id = id;
            alarm.dur = 0x7F;
            AppContext.getMeshController().getAlarms().put(id, alarm);
        }
        root.findViewById(R.id.add_new_device_alarm).performClick();
        assertEquals(AppTestSupport.string(R.string.max_alarm_reminder), AppTestSupport.lastToast());
        assertNull(AppTestSupport.nextStarted());
    }

    @Test
    public void inCloudModeTheListComesFromAndGoesToTheKvStore() throws Exception {
        System.setProperty("meshlamp.cloud.port", "0");
        StandInCloudServer.start();
        try {
            AlarmFragmentTest.startMain();
            // done receives either the new mesh id or an error text from the nested callbacks. The
            // mesh is created only after registration succeeds.
            final AtomicReference<Object> done = new AtomicReference<>();
            TuyaUser.getUserInstance().registerAccountWithEmail("86", "ann@example.com", "secret1", new IRegisterCallback() {
                @Override
                public void onSuccess(User user) {
                    TuyaBlueMesh.getMeshInstance().createBlueMesh("Home", new IBlueMeshCreateCallback() {
                        @Override
                        public void onSuccess(BlueMeshBean mesh) {
                            done.set(mesh.getMeshId());
                        }

                        @Override
                        public void onError(String code, String error) {
                            done.set(error);
                        }
                    });
                }

                @Override
                public void onError(String code, String error) {
                    done.set(error);
                }
            });
            String meshId = (String) await(done);
            // the app on the account's cloud mesh
            PrefsStore.setUserAccount("ann@example.com");
            Mesh home = new Mesh();
            home.name = "Home";
            home.netId = meshId;
            AppContext.getMeshController().setCurrentMesh(home);
            // another phone of the account stored an alarm in slot 5
            AlarmBean alarm = new AlarmBean();
            alarm.id = 5;
            alarm.hour = 6;
            alarm.dur = 0x7F;
            alarm.mode = 1;
            // The alarm is written to the mesh-wide key before the page opens, so the page's first
            // load has to take it from the cloud.
            kv("tuya.m.kv.storage.put", meshId, DeviceDataJson.groAlarmListEnvelope(Collections.singletonList(alarm)));

            ActivityController<MoreActivity> more = AlarmFragmentTest.openMore(7, 0xFFFF);
            AppTestSupport.settle(500);
            ListView list = (ListView) more.get().findViewById(R.id.alarm_data_list_view);
            assertEquals(1, list.getAdapter().getCount());
            // The cloud alarm was copied into the mesh controller's map with its hour, 6.
            assertEquals(6, AppContext.getMeshController().getAlarms().get(5).hour);

            more.get().findViewById(R.id.add_new_device_alarm).performClick();
            ActivityController<SettingActivity> editing = AlarmFragmentTest.editor();
            Activity editor = editing.get();
            // Slot 5 is taken by the cloud alarm, so the new alarm gets 6.
            assertEquals(6, editor.getIntent().getIntExtra("id", 0));
            editor.findViewById(R.id.choose_everyday).performClick();
            editor.findViewById(R.id.chose_alarm_task).performClick();
            AppTestSupport.settle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((RecyclerView) dialog.findViewById(R.id.list_content)).getChildAt(1).findViewById(R.id.alarm_event_selected_status).performClick();
            dialog.findViewById(R.id.btn_confirm).performClick();
            editor.findViewById(R.id.save_alarm).performClick();
            // the user leaves before the cloud answers
            editor.findViewById(R.id.ll_back_view).performClick();
            editing.pause().stop().destroy();
            AppTestSupport.settle(500);
            // Even with the editor destroyed, the save reports success and the cloud then holds
            // both alarms.
            assertEquals(AppTestSupport.string(R.string.success), AppTestSupport.lastToast());
            // The get reply is JSON whose value field is the envelope. parseShortAlarmEnvelope
            // turns that envelope into a sparse array keyed by slot.
            String stored = JSON.parseObject(kv("tuya.m.kv.storage.get", meshId, null)).getString("value");
            SparseArray<AlarmBean> cloud = DeviceDataJson.parseShortAlarmEnvelope(stored);
            assertEquals(2, cloud.size());
            assertEquals(1, cloud.get(6).mode);

            // another phone drops alarm 6: the list is laid out while the cloud answers
            kv("tuya.m.kv.storage.put", meshId, DeviceDataJson.groAlarmListEnvelope(Collections.singletonList(alarm)));
            // Only alarm 5 is put back, so alarm 6 is dropped and the reloaded list settles on one
            // row.
            more.pause().resume();
            AlarmFragmentTest.settleLaidOut(list);
            assertEquals(1, list.getAdapter().getCount());
            // the user turns it on and leaves before the cloud answers, then deletes it on the list again
            list.getChildAt(0).findViewById(R.id.alarm_status).performClick();
            more.pause().stop().destroy();
            AppTestSupport.settle(500);
            // Alarm 5, turned on after the page was destroyed, reaches every lamp as op 0x91, week
            // 0x7F, at 6:00.
            assertOnAllLamps(0x91, 0x7F, 6, 0);
            more = AlarmFragmentTest.openMore(7, 0xFFFF);
            list = (ListView) more.get().findViewById(R.id.alarm_data_list_view);
            // On a fresh page, deleting the one alarm empties both the list and the controller's
            // map.
            list.getChildAt(0).findViewById(R.id.delete_alarm).performClick();
            AlarmFragmentTest.settleLaidOut(list);
            assertEquals(0, list.getAdapter().getCount());
            assertNull(AppContext.getMeshController().getAlarms().get(5));
        } finally {
            StandInCloudServer.stop();
        }
    }

    /** A kv call as the account's phones make it; returns the result's text. */
    private static String kv(String api, String meshId, Object value) throws Exception {
        final AtomicReference<Object> done = new AtomicReference<>();
        HashMap<String, Object> params = new HashMap<>();
        // The key is the cloud mesh id plus ".alarm", with no lamp part, unlike the per-lamp key
        // of the single-lamp test. The value is left out for a get.
        params.put("key", meshId + ".alarm");
        params.put("accessType", 1);
        if (value != null) {
            params.put("value", value);
        }
        TuyaSmartRequest.getInstance().requestWithApiName(api, "1.0", params, new IRequestCallback() {
            @Override
            public void onSuccess(Object o) {
                done.set(String.valueOf(o));
            }

            @Override
            public void onFailure(String code, String error) {
                // A failure stores an AssertionError. await rejects it because it is not a String,
                // and prints its text.
                done.set(new AssertionError(error));
            }
        });
        return (String) await(done);
    }

    private static Object await(AtomicReference<Object> done) throws Exception {
        // Polls up to 200 times with settle(50), about 10 s in all, and stops as soon as a result
        // is set.
        for (int i = 0; done.get() == null && i < 200; i++) {
            AppTestSupport.settle(50);
        }
        // The assert message is the result itself, so an error text or AssertionError shows on
        // failure.
        assertTrue(String.valueOf(done.get()), done.get() instanceof String);
        return done.get();
    }

    private static AlarmBean storedAlarm() {
        // Group alarms live as a string in the mesh record looked up by name. The string is parsed
        // into a slot-keyed array, and slot 5 is returned, or null when it is absent.
        String data = AppContext.getMeshDao().queryAllMeshes().get("Fulife").mAlarmStr;
        return DeviceDataJson.parseShortAlarms(data).get(5);
    }

    private static void assertOnAllLamps(int op, int week, int hour, int minute) {
        for (SimulatedLamp lamp : SimulatedMesh.get().getLamps()) {
            // Every simulated lamp must hold slot 5. A lamp without it fails with a
            // NullPointerException at p[2]. The op is cast to a signed byte for the same reason as
            // in the single-lamp helper.
            byte[] p = lamp.alarms.get(5);
            assertEquals((byte) op, p[2]);
            assertEquals(week, p[4]);
            assertEquals(hour, p[5]);
            assertEquals(minute, p[6]);
        }
    }
}
