/*
 * Edits one lamp's alarm. The time picker, the event dialog and the repeat options fill the
 * fields, and the save button checks that an event and a repeat are chosen before saveAlarm runs.
 * saveAlarm updates the lamp's alarm list, writes the whole list to cloud storage in cloud mode,
 * and rolls the list back if that write fails. sendAlarm then syncs the time, sends the alarm and
 * saves the list. mWeekData and mPosition are shared by the dialogs, setRepeatMode, setEventName
 * and the save check.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Editor of one lamp's alarm (SettingActivity page 1), on the same layout as
 * GroupTimeEditFragment. The alarm goes into the lamp's own list, the lamp's cloud key
 * "<netId>.<devId>.alarm" and the lamp's row, as AlarmFragment keeps them.
 */
public class DeviceTimeEditFragment extends BaseFragment {
    private TextView mAlarmEventName;
    private TextView mTvDetailedData;
    private ImageView mIvEveryday, mIvWorkday, mIvCustomData, mIvNeverRepeat;
    private String[] mListEventsData;
    private String[] mListWeekData;
    /**
     * Seven 0/1 flags for the repeat days, or null until a repeat is chosen; saving is refused
     * while it is null.
     */
    private int[] mWeekData;
    /**
     * Index of the chosen event in mListEventsData, -1 while none is chosen; it becomes the
     * alarm's mode.
     */
    private int mPosition;
    /**
     * Key of this alarm in the lamp's alarms SparseArray, and its id byte in the command.
     */
    private int mAlarmId;
    private int mMeshAddress;
    /**
     * Hour in 0..23 as the picker reports it, even though the picker shows a 12-hour clock.
     */
    private int mCurrHours;
    private int mCurrMinutes;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_edit, container, false);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mTvDetailedData = (TextView) view.findViewById(R.id.custom_detailed_data);
        mIvEveryday = (ImageView) view.findViewById(R.id.choose_everyday);
        mIvWorkday = (ImageView) view.findViewById(R.id.choose_work_day);
        mIvCustomData = (ImageView) view.findViewById(R.id.choose_custom);
        mIvNeverRepeat = (ImageView) view.findViewById(R.id.choose_never_repeat);
        mListEventsData = getResources().getStringArray(R.array.alarm_event_data);
        mListWeekData = getResources().getStringArray(R.array.week_data);

        // New alarms come with "type" and no time; edited ones with their hour, minute, week mask
        // ("Dur") and event ("mode").
        Intent intent = getActivity().getIntent();
        Calendar calendar = Calendar.getInstance();
        // Without extras, the editor targets mesh address 1, alarm id 1 and the current time.
        mMeshAddress = intent.getIntExtra("mCurrMeshAddress", 1);
        mAlarmId = intent.getIntExtra("id", 1);
        mCurrHours = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        mCurrMinutes = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        mPosition = intent.getIntExtra("mode", -1);
        int weekNum = intent.getIntExtra("Dur", -1);
        // -1 marks a new alarm with no repeat yet, which leaves mWeekData null so no repeat option
        // is marked.
        if (weekNum != -1) {
            mWeekData = AppUtils.expandWeekBits(weekNum);
        }

        TimePicker timePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        timePicker.setIs24HourView(false);
        timePicker.setCurrentHour(mCurrHours);
        timePicker.setCurrentMinute(mCurrMinutes);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCurrHours = hourOfDay;
                mCurrMinutes = minute;
            }
        });
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        view.findViewById(R.id.chose_alarm_task).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });
        // Fixed masks: 0x7F sets all seven bits, 0x3E bits 1 to 5, and 0x00 none; setRepeatMode
        // recognises the same three values.
        mIvEveryday.setOnClickListener(new RepeatListener(0x7F));
        mIvWorkday.setOnClickListener(new RepeatListener(0x3E));
        mIvNeverRepeat.setOnClickListener(new RepeatListener(0x00));
        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWeekDialog();
            }
        });
        view.findViewById(R.id.save_alarm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is checked before the repeat, so with neither set only the event
                // reminder shows.
                if (mPosition == -1) {
                    showToast(R.string.choose_event_reminder);
                } else if (mWeekData == null) {
                    showToast(R.string.choose_week_reminder);
                } else {
                    saveAlarm();
                }
            }
        });
        setRepeatMode();
        setEventName();
        return view;
    }

    class RepeatListener implements View.OnClickListener {
        private final int mMask;

        RepeatListener(int mask) {
            mMask = mask;
        }

        @Override
        public void onClick(View v) {
            // Each option replaces the whole day array, so an earlier custom pick is discarded.
            mWeekData = AppUtils.expandWeekBits(mMask);
            setRepeatMode();
        }
    }

    /** Marks the repeat option that matches mWeekData; other masks count as custom. */
    private void setRepeatMode() {
        // Packing back to a mask means a custom pick that packs to 0x7F, 0x3E or 0x00 marks that
        // preset instead of custom; -1 stands for no choice and marks nothing.
        int mask = mWeekData == null ? -1 : AppUtils.packWeekBits(mWeekData);
        mIvEveryday.setImageResource(mask == 0x7F ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
        mIvWorkday.setImageResource(mask == 0x3E ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
        mIvNeverRepeat.setImageResource(mask == 0x00 ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
        boolean custom = mask != -1 && mask != 0x7F && mask != 0x3E && mask != 0x00;
        mIvCustomData.setImageResource(custom ? R.drawable.icon_single_selected : R.drawable.icon_single_unselected);
        StringBuilder days = new StringBuilder();
        if (custom) {
            // Lists the names of the ticked days in order; for example, flags at indexes 0 and 2
            // give the first and third names of week_data.
            for (int x = 0; x < mWeekData.length; x++) {
                if (mWeekData[x] == 1) {
                    days.append(mListWeekData[x]).append(" ");
                }
            }
        }
        mTvDetailedData.setText(custom ? "(" + days + ")" : "");
    }

    private void setEventName() {
        mAlarmEventName.setText(mPosition == -1 ? "" : mListEventsData[mPosition]);
    }

    private void showEventsDialog() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(mListEventsData, mPosition, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mPosition = which;
                        setEventName();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showWeekDialog() {
        // The dialog edits this copy; mWeekData changes only on OK, so Cancel keeps the earlier
        // choice.
        final boolean[] checked = new boolean[7];
        for (int x = 0; mWeekData != null && x < 7; x++) {
            checked[x] = mWeekData[x] == 1;
        }
        new AlertDialog.Builder(getActivity())
                .setMultiChoiceItems(mListWeekData, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh array, so even a pick with nothing ticked is a non-null choice.
                        mWeekData = new int[7];
                        for (int x = 0; x < 7; x++) {
                            mWeekData[x] = checked[x] ? 1 : 0;
                        }
                        setRepeatMode();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void saveAlarm() {
        // The lamp is looked up by the address from the intent; if it is not in the table, the
        // save stops with a failure toast.
        final DeviceBean device = AppContext.meshDevices.get(mMeshAddress);
        if (device == null) {
            showToast(R.string.fail);
            return;
        }
        final AlarmBean alarmBean = new AlarmBean();
        alarmBean.id = mAlarmId;
        alarmBean.hour = mCurrHours;
        alarmBean.min = mCurrMinutes;
        // dur is the packed week mask; 0 means no repeat, which sendAlarm turns into a one-shot
        // alarm.
        alarmBean.dur = AppUtils.packWeekBits(mWeekData);
        alarmBean.mode = mPosition;
        alarmBean.desc = "";
        alarmBean.status = true;
        alarmBean.groId = mMeshAddress;
        // The previous alarm under this id is kept so that a failed cloud write can put it back,
        // or remove the new one if there was none.
        final AlarmBean oldBean = device.alarms.get(mAlarmId);
        device.alarms.put(mAlarmId, alarmBean);
        if (AppUtils.isCloudMesh()) {
            // The cloud value holds every alarm of the lamp, not just this one, in the
            // SparseArray's ascending key order.
            List<AlarmBean> list = new ArrayList<>();
            for (int x = 0; x < device.alarms.size(); x++) {
                list.add(device.alarms.valueAt(x));
            }
            HashMap<String, Object> putMap = new HashMap<>();
            // The key joins the current mesh's netId and the lamp's netId; for example, mesh 12
            // and lamp 34 give "12.34.alarm".
            putMap.put("key", AppContext.getMeshController().getCurrentMesh().netId + "." + device.netId + ".alarm");
            putMap.put("value", DeviceDataJson.devAlarmListEnvelope(list));
            putMap.put("accessType", 1);
            TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The lamp command and the table update follow only a successful write, and
                    // run through AppContext.mainHandler.
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sendAlarm(device, alarmBean);
                        }
                    });
                }

                @Override
                public void onFailure(String code, String error) {
                    showToast(error);
                    // On failure nothing is sent to the lamp and the table row is untouched; only
                    // the in-memory list is rolled back.
                    if (oldBean == null) {
                        device.alarms.remove(mAlarmId);
                    } else {
                        device.alarms.put(mAlarmId, oldBean);
                    }
                }
            });
        } else {
            sendAlarm(device, alarmBean);
        }
    }

    /** Time sync first, then the 0xE5 add command AlarmFragment sends when it turns an alarm on. */
    private void sendAlarm(DeviceBean device, final AlarmBean alarmBean) {
        DeviceCommander.sendCurrentTime();
        byte[] date = AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min);
        // Mode byte: 0x80 for a one-shot alarm, 0x90 for a repeating one, plus the event index
        // capped at 2; for example, event 4 repeating gives 0x92 and event 0 one-shot gives 0x80.
        int mode = (alarmBean.dur == 0 ? 0x80 : 0x90) + Math.min(alarmBean.mode, 2);
        // A one-shot alarm keeps the first two bytes from buildTimeBytes in mon and day, and they
        // take the place of the 0 and the mask in the command.
        if (alarmBean.dur == 0) {
            alarmBean.mon = date[0];
            alarmBean.day = date[1];
        }
        // Byte order: 0x02, alarm id, mode, then either 0 and the day mask (repeating) or the two
        // time bytes (one-shot). Then come hour, minute, 0, and a table byte: events above 1 ask
        // for entry mode-2 (event 3 gives 1), others for -1.
        final byte[] params = new byte[]{0x02, (byte) alarmBean.id, (byte) mode,
                alarmBean.dur != 0 ? (byte) 0 : date[0],
                alarmBean.dur != 0 ? (byte) alarmBean.dur : date[1],
                (byte) alarmBean.hour, (byte) alarmBean.min, 0x00,
                AppUtils.getTableByte(alarmBean.mode > 1 ? alarmBean.mode - 2 : -1)};
        // The alarm command goes out 300 ms after the time sync, while the table write and toast
        // below happen at once.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceCommander.sendCommand(mMeshAddress, (byte) 0xE5, params);
            }
        }, 300);
        // The row stores the whole alarm list as JSON, keyed by the lamp's address as a decimal
        // string; -1 counts as failure and keeps the editor open.
        int result = AppContext.getDeviceTable().updateAlarmText(DeviceDataJson.alarmsToJson(device.alarms).toString(), Integer.toString(mMeshAddress));
        if (result == -1) {
            showToast(R.string.fail);
        } else {
            showToast(R.string.success);
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The fragment may be detached within the 500 ms, so the activity is checked
                    // before finishing.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 500);
        }
    }
}
