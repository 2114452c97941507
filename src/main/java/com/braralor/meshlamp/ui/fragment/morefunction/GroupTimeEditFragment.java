/*
 * Lets the user set or edit one group alarm and then save it; the alarm has a time, a repeat
 * pattern over seven weekday slots, and an event picked from a string array. onCreateView binds
 * the views, reads the starting values from the host activity's intent, and draws the repeat and
 * event rows. The four repeat buttons and a week dialog edit mWeekData, while an event dialog
 * edits mPosition through choosePosition. The save button builds an AlarmBean and writes it into
 * the mesh controller's shared alarm list. After an optional remote store, saveNewAlarm sends a
 * mesh command, saves the list to the local database and closes the activity on success.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.Calendar;
import java.util.HashMap;

public class GroupTimeEditFragment extends BaseFragment {

    private static final String TAG = GroupTimeEditFragment.class.getSimpleName();

    private RelativeLayout mBackView;
    private RelativeLayout mChangeEventName;
    private TextView mAlarmEventName;
    private TextView mSaveTime;
    /**
     * Picker time in 24-hour form (0-23 hours). The time-changed listener keeps it current, and
     * the save handler and saveNewAlarm read it.
     */
    private int mCurrHours;
    private int mCurrMinutes;
    private TimePicker mTimePicker;
    private String[] mListEventsData;
    private String[] mListWeekData;
    private int mAlarmId;
    private ImageView mIvEveryday;
    private ImageView mIvWorkday;
    private ImageView mIvCustomData;
    private ImageView mIvNeverRepeat;
    /**
     * One 0/1 flag per weekday slot, packed by AppUtils.packWeekBits for the bean and the command.
     * It stays null until the intent supplies a Dur value or a repeat button is tapped, and save
     * refuses to go on while it is null.
     */
    private int[] mWeekData;
    /**
     * Index into the alarm_event_data array for the chosen event, or -1 for none. It becomes the
     * bean's mode and picks the command's mode digit and last byte.
     */
    private int mPosition;
    private TextView mTvDetailedData;
    private StringBuilder mStringBuilder;
    /**
     * Scratch copy of mWeekData that the week dialog edits. Only confirm copies it back, so
     * cancelling leaves mWeekData as it was.
     */
    int[] temp=new int[7];
    /**
     * Event index marked in the event dialog. It is reset from mPosition each time the dialog
     * opens and written back only on confirm.
     */
    int choosePosition=0;
    /**
     * Mesh address that receives the command and is stored as the bean's groId. It defaults to 1
     * when the intent has none.
     */
    private int mMeshAddress;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time_edit,container,false);
        // initView must run first because initData writes to the time picker. initData must run
        // before setRepeatMode and setEventName because they read the mWeekData and mPosition it
        // sets.
        initView(view);
        initData();
        initListener();
        setRepeatMode();
        setEventName();
        return view;
    }

    /**
     * Redraws the four repeat icons from the packed value of mWeekData. 0x7F selects everyday,
     * 0x3E selects workday, 0 selects never repeat, and -1 selects none; any other value selects
     * custom and shows the chosen day names in parentheses. It does nothing while mWeekData is
     * null, so the icons keep their layout state.
     */
    private void setRepeatMode() {
        if (mWeekData!=null) {
            if (AppUtils.packWeekBits(mWeekData)== 0x7F) {
                mIvEveryday.setImageResource(R.drawable.icon_single_selected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                mTvDetailedData.setText("");
            } else if(AppUtils.packWeekBits(mWeekData) == 0x3E){
                mIvWorkday.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                mTvDetailedData.setText("");
            }else if (AppUtils.packWeekBits(mWeekData) == 0x00) {
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
                mTvDetailedData.setText("");
            }else if (AppUtils.packWeekBits(mWeekData) == -1) {
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                mTvDetailedData.setText("");
            } else {
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                if (mStringBuilder == null) {
                    mStringBuilder = new StringBuilder();
                }
                // The builder is emptied rather than recreated, so repeated calls reuse it.
                // Without the delete, names from the previous custom pick would pile up.
                mStringBuilder.delete(0, mStringBuilder.length());
                if (mListWeekData==null){
                    mListWeekData = AppContext.context.getResources()
                            .getStringArray(R.array.week_data);
                }
                // Day names come from week_data at the same index as each set flag, so that array
                // needs at least as many entries as mWeekData. With flags set at slots 1 and 3,
                // the text is "(" then entry 1, a space, entry 3, a space, then ")".
                for (int x = 0; x < mWeekData.length; x++) {
                    if (mWeekData[x] == 1) {
                        mStringBuilder.append(mListWeekData[x]).append(" ");
                    }
                }
                mTvDetailedData.setText("("+mStringBuilder+")");
            }
        }
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        mChangeEventName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEventsDialog();
            }
        });
        mIvNeverRepeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each repeat button creates the array on first use, so this handler and a later
                // save have seven slots to write.
                if (mWeekData==null){
                    mWeekData = new int[7];
                }
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_selected);
                // Clears every day flag. setRepeatMode and saveNewAlarm both treat a packed value
                // of 0 as never repeat.
                for (int x = 0; x < mWeekData.length; x++) {
                    mWeekData[x] = 0;
                }
                mTvDetailedData.setText("");
            }
        });
        mIvEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData==null){
                    mWeekData = new int[7];
                }
                mIvEveryday.setImageResource(R.drawable.icon_single_selected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                for (int x = 0; x < mWeekData.length; x++) {
                    mWeekData[x] = 1;
                }
                mTvDetailedData.setText("");
            }
        });
        mIvCustomData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData==null){
                    mWeekData = new int[7];
                }
                mIvCustomData.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvWorkday.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                // The dialog edits temp, so mWeekData and the detail text change only if the user
                // confirms.
                showWeekDialog();
            }
        });
        mIvWorkday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWeekData==null){
                    mWeekData = new int[7];
                }
                mIvWorkday.setImageResource(R.drawable.icon_single_selected);
                mIvEveryday.setImageResource(R.drawable.icon_single_unselected);
                mIvCustomData.setImageResource(R.drawable.icon_single_unselected);
                mIvNeverRepeat.setImageResource(R.drawable.icon_single_unselected);
                // Sets every slot, then clears slots 0 and 6, which leaves slots 1 to 5 set.
                for (int x = 0; x < mWeekData.length; x++) {
                    mWeekData[x] = 1;
                }
                mWeekData[0] = 0;
                mWeekData[6] = 0;
                mTvDetailedData.setText("");
            }
        });
        mSaveTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing event is reported before a missing repeat pattern. Nothing is built,
                // stored or sent until both exist.
                if (mPosition==-1){
                    showToast(R.string.choose_event_reminder);
                }else if (mWeekData==null){
                    showToast(R.string.choose_week_reminder);
                }else{
                    final AlarmBean alarmBean = new AlarmBean();
                    alarmBean.hour = mCurrHours;
                    alarmBean.min = mCurrMinutes;
                    alarmBean.id = mAlarmId;
                    // dur holds the packed weekday value. mode holds the event index, not the
                    // command's mode byte; saveNewAlarm derives that byte.
                    alarmBean.dur = AppUtils.packWeekBits(mWeekData);
                    alarmBean.mode = mPosition;
                    alarmBean.desc = "";
                    alarmBean.status = true;
                    alarmBean.groId = mMeshAddress;
                    HashMap<String, Object> putMap=new HashMap<>();
                    // The bean goes into the shared alarm list, keyed by its id, before any
                    // upload. A failed upload puts back the alarm it replaced, or takes it out;
                    // a failed local save takes it out by id.
                    final AlarmBean oldBean = AppContext.getMeshController().getAlarms().get(alarmBean.id);
                    AppContext.getMeshController().getAlarms().append(alarmBean.id, alarmBean);
                    // When AppUtils.isCloudMesh() is true, the whole alarm list is first stored remotely under
                    // "<netId>.alarm" and the mesh command is sent only after that succeeds.
                    // Otherwise the command is sent at once.
                    if (AppUtils.isCloudMesh()) {
                        // The key is built from the current mesh's netId, so a mesh must be
                        // current when saving.
                        String kvKey = AppContext.getMeshController().getCurrentMesh().netId + ".alarm";
                        putMap.put("key", kvKey);
                        putMap.put("value", DeviceDataJson.groAlarmsToJson(AppContext.getMeshController().getAlarms()));
                        putMap.put("accessType", 1);
                        Log.i("test_data", DeviceDataJson.groAlarmsToJson(AppContext.getMeshController().getAlarms()));
                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Log.i("neu_data", o.toString());
                                saveNewAlarm(alarmBean);
                            }

                            @Override
                            public void onFailure(String code, String error) {
                                showToast(error);
                                if (oldBean == null) {
                                    // mAlarmId is the same value as alarmBean.id, so the rollback
                                    // touches the entry appended before the request.
                                    AppContext.getMeshController().getAlarms().remove(mAlarmId);
                                } else {
                                    AppContext.getMeshController().getAlarms().put(mAlarmId, oldBean);
                                }
                            }
                        });
                    }else {
                        saveNewAlarm(alarmBean);
                    }
                }
            }
        });
    }

    /**
     * Sends the alarm to the mesh and saves the whole alarm list locally. A save failure removes
     * the entry for mAlarmId, and a success closes the activity after 500 ms. It reads mWeekData,
     * mCurrHours, mCurrMinutes and mPosition from the fragment rather than from the bean. On the
     * remote path it runs in a later callback, so those fields are read at that time, not at the
     * tap.
     */
    private void saveNewAlarm(AlarmBean alarmBean) {
        // Relies on the entry appended by the save tap still being present under alarmBean.id. A
        // missing entry would make this lookup throw.
        AppContext.getMeshController().getAlarms().get(alarmBean.id).status = true;
        DeviceCommander.sendCurrentTime();
        int mode;
        byte opcode = (byte) 0xE5;
        // A weekday value of 0 means never repeat, so it takes the 0x8_ mode family and stores the
        // AppUtils.buildTimeBytes bytes on the bean as mon and day. Any other value takes the 0x9_ family. In both, the
        // low digit follows the event position: 0 and 1 map to themselves, and every higher
        // position maps to 2.
        if (AppUtils.packWeekBits(mWeekData) == 0) {
            // Only a one-off alarm stores the two time bytes on the bean as mon and day. A
            // repeating alarm leaves those fields as the bean had them.
            alarmBean.mon = AppUtils.buildTimeBytes(mCurrHours, mCurrMinutes)[0];
            alarmBean.day = AppUtils.buildTimeBytes(mCurrHours, mCurrMinutes)[1];
            // For example, a one-off alarm at position 4 gets 0x82, and a repeating one at
            // position 1 gets 0x91.
            if (alarmBean.mode == 0) {
                mode = 0x80;
            } else if (alarmBean.mode == 1) {
                mode = 0x81;
            } else {
                mode = 0x82;
            }
        } else {
            if (alarmBean.mode == 0) {
                mode = 0x90;
            } else if (alarmBean.mode == 1) {
                mode = 0x91;
            } else {
                mode = 0x92;
            }
        }
        // Payload sent to mesh address mMeshAddress with opcode 0xE5: a leading 0x02, the alarm
        // id, the mode byte chosen above, then two bytes that depend on repeat. For a repeating
        // alarm they are 0x00 and the weekday value from AppUtils.packWeekBits(mWeekData); for a one-off alarm they
        // are the two bytes from AppUtils.buildTimeBytes(hour, minute). Then come the hour, the minute and 0x00, and
        // a last byte from AppUtils.getTableByte. Positions 0 and 1 pass -1 to AppUtils.getTableByte; position 2 and above pass
        // position - 2, so position 3 gives AppUtils.getTableByte(1).
        DeviceCommander.sendCommand(mMeshAddress, opcode, new byte[]{0x02, (byte) mAlarmId, (byte) mode, AppUtils.packWeekBits(mWeekData) != 0 ? (byte) 0x00 : AppUtils.buildTimeBytes(mCurrHours, mCurrMinutes)[0], AppUtils.packWeekBits(mWeekData) != 0 ? (byte) AppUtils.packWeekBits(mWeekData) : AppUtils.buildTimeBytes(mCurrHours, mCurrMinutes)[1], (byte) mCurrHours, (byte) mCurrMinutes, 0x00, (mPosition > 1 ? AppUtils.getTableByte(mPosition - 2) : AppUtils.getTableByte(-1))});
        // Saves the entire alarm list, not only this alarm, under the current mesh's name. The
        // command above has already gone out, whatever this returns.
        int result = AppContext.getMeshDao().updateAlarmData(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.alarmsToJson(AppContext.getMeshController().getAlarms()).toString());
        // A result of -1 from updateAlarmData is the failure signal. Only this alarm's entry is
        // dropped from the shared list.
        if (result == -1) {
            showToast(R.string.fail);
            AppContext.getMeshController().getAlarms().remove(mAlarmId);
        } else {
            showToast(R.string.success);
            // The null check covers the fragment being detached during the 500 ms delay.
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }, 500);
        }
    }

    private void initData() {
        // The picker shows a 12-hour face, but the hour set below and the listener's values still
        // use 0-23.
        mTimePicker.setIs24HourView(false);
        // The current time supplies the default hour and minute when the intent carries none.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        Intent intent = getActivity().getIntent();
        // Intent defaults are mesh address 1, alarm id 1, the current hour and minute, Dur -1 for
        // no repeat data, and SceId -1 for no event.
        mMeshAddress = intent.getIntExtra("mCurrMeshAddress",1);
        mAlarmId = intent.getIntExtra("id", 1);
        int hours = intent.getIntExtra("hour", calendar.get(Calendar.HOUR_OF_DAY));
        int minutes = intent.getIntExtra("Min", calendar.get(Calendar.MINUTE));
        int weekNum = intent.getIntExtra("Dur", -1);
        mPosition = intent.getIntExtra("SceId",-1);
        mCurrHours = hours;
        mCurrMinutes = minutes;
        // setCurrentHour takes the 24-hour value read above, so an intent hour of 19 shows as 7
        // PM.
        mTimePicker.setCurrentHour(hours);
        mTimePicker.setCurrentMinute(minutes);
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mCurrHours = hourOfDay;
                mCurrMinutes = minute;
            }
        });
        // Seeds the event dialog's pending selection, so the dialog opens on the current event.
        choosePosition=mPosition;
        // A Dur of -1 leaves mWeekData null, so setRepeatMode draws nothing and save asks for a
        // repeat choice. Any other value is expanded into flags by AppUtils.expandWeekBits.
        if (weekNum!=-1){
            mWeekData = AppUtils.expandWeekBits(weekNum);
        }
    }

    /**
     * Binds the fields from fragment_time_edit; every other method assumes they are non-null.
     */
    private void initView(View view) {
        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);

        mBackView = (RelativeLayout) view.findViewById(R.id.ll_back_view);
        mChangeEventName = (RelativeLayout) view.findViewById(R.id.chose_alarm_task);
        mAlarmEventName = (TextView) view.findViewById(R.id.show_alarm_event_name);
        mSaveTime = (TextView) view.findViewById(R.id.save_alarm);
        mTimePicker = (TimePicker) view.findViewById(R.id.custom_alarm_dialog_time_picker);
        mIvEveryday = (ImageView) view.findViewById(R.id.choose_everyday);
        mIvWorkday = (ImageView) view.findViewById(R.id.choose_work_day);
        mIvCustomData = (ImageView) view.findViewById(R.id.choose_custom);
        mTvDetailedData = (TextView) view.findViewById(R.id.custom_detailed_data);
        mIvNeverRepeat = (ImageView) view.findViewById(R.id.choose_never_repeat);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Loads alarm_event_data and shows the entry at mPosition, or an empty label for -1. Any other
     * value must be a valid index into that array. It also sets mListEventsData, which the event
     * adapter counts and reads.
     */
    private void setEventName(){
        mListEventsData = getActivity().getResources()
                .getStringArray(R.array.alarm_event_data);
        if (mPosition==-1){
            mAlarmEventName.setText("");
        }else{
            mAlarmEventName.setText(mListEventsData[mPosition]);
        }

    }
    /**
     * Opens a dialog listing the week_data names, with toggles bound to temp. mWeekData must be
     * non-null, as each repeat button makes sure, and no longer than temp's seven slots for the
     * copy.
     */
    private void showWeekDialog(){
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        mAlertDialog.show();
        // The copy is made before the list binds, so the toggles start from the current pattern.
        System.arraycopy(mWeekData, 0, temp, 0, mWeekData.length);
        Window window = mAlertDialog.getWindow();
        // Loaded here as well because setRepeatMode loads it only on its custom branch.
        if (mListWeekData == null) {
            mListWeekData = AppContext.context.getResources()
                    .getStringArray(R.array.week_data);
        }
        if (window != null) {
            // The content view is set after show(). The two flags that block focus and the input
            // method are cleared, and the soft keyboard is requested.
            window.setContentView(R.layout.custom_dialog_style_view);
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView listContentView = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmWeekAdapter alarmWeekAdapter = new AlarmWeekAdapter();
            listContentView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listContentView.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0x99999999));
            listContentView.setAdapter(alarmWeekAdapter);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies into the existing mWeekData array rather than replacing it, then
                    // redraws the icons and detail text from the new flags.
                    System.arraycopy(temp, 0, mWeekData, 0, temp.length);
                    setRepeatMode();
                    mAlertDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. Edits stay in temp and are overwritten by the
                    // copy the next time the dialog opens.
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Opens a fixed-height dialog listing alarm_event_data with single-choice marks bound to
     * choosePosition. Confirm commits the pick to mPosition and refreshes the label.
     */
    private void showEventsDialog(){
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        mAlertDialog.show();
        // Resetting here keeps a pick abandoned by cancel from showing the next time the dialog
        // opens.
        choosePosition=mPosition;
        Window window = mAlertDialog.getWindow();
        if (window!=null) {
            window.setContentView(R.layout.custom_fixed_height_dialog_view);
            mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView listContentView = (RecyclerView) window.findViewById(R.id.list_content);
            AlarmEventAdapter alarmEventAdapter = new AlarmEventAdapter();
            listContentView.setLayoutManager(new LinearLayoutManager(getActivity()));
            listContentView.addItemDecoration(new DividerGridItemDecoration(getActivity(), (int) AppUtils.dpToPx(0.5), 0x99999999));
            listContentView.setAdapter(alarmEventAdapter);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = choosePosition;
                    setEventName();
                    mAlertDialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAlertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Single-choice list: tapping a row's icon moves choosePosition, and only that row then shows
     * the selected drawable.
     */
    class AlarmEventAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            AlarmEventViewHolder holder = new AlarmEventViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder alarmEventViewHolder = (AlarmEventViewHolder) holder;
            alarmEventViewHolder.mAlarmEventSelectedStatus.setImageResource(choosePosition==position? R.drawable.icon_single_selected:R.drawable.icon_single_unselected);
            alarmEventViewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePosition = position;
                    // Rebinds every row so the previous mark is cleared.
                    notifyDataSetChanged();
                }
            });
            alarmEventViewHolder.mAlarmEventName.setText(mListEventsData[position]);
        }

        @Override
        public int getItemCount() {
            // Shows zero rows while the event array has not been loaded.
            return mListEventsData==null?0:mListEventsData.length;
        }
    }

    /**
     * Used by both dialogs' adapters, which each inflate alarm_event_item with a name and a status
     * icon.
     */
    class AlarmEventViewHolder extends RecyclerView.ViewHolder {
        TextView mAlarmEventName;
        ImageView mAlarmEventSelectedStatus;
        AlarmEventViewHolder(View itemView) {
            super(itemView);
            mAlarmEventName = (TextView) itemView.findViewById(R.id.alarm_event_name);
            mAlarmEventSelectedStatus = (ImageView) itemView.findViewById(R.id.alarm_event_selected_status);
        }
    }

    /**
     * Multi-choice list over week_data: each icon flips its own slot in temp between 0 and 1 and
     * leaves the other slots alone.
     */
    class AlarmWeekAdapter extends RecyclerView.Adapter{
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(getActivity(), R.layout.alarm_event_item, null);
            AlarmEventViewHolder holder = new AlarmEventViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            AlarmEventViewHolder alarmEventViewHolder = (AlarmEventViewHolder) holder;
            alarmEventViewHolder.mAlarmEventName.setText(mListWeekData[position]);
            // Set days use the group-selected drawable instead of the single-choice one.
            alarmEventViewHolder.mAlarmEventSelectedStatus.setImageResource(temp[position]==1?R.drawable.device_set_group_selected:R.drawable.icon_single_unselected);
            alarmEventViewHolder.mAlarmEventSelectedStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (temp[position]==1){
                        temp[position]=0;
                    }else{
                        temp[position]=1;
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return mListWeekData==null?0:mListWeekData.length;
        }
    }
}
