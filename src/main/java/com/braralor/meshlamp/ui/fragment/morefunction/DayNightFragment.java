/*
 * Lets the user set a start time and a duration of 1 to 30 minutes for one mesh device's sunset
 * and sunrise schedules, each with an on/off switch, and sends them to the device. onCreateView
 * reads the device address from the activity intent and wires the listeners. onResume loads the
 * device's DayNightConfig from AppContext.meshDevices and fills the labels and switches. Clicking
 * a row opens a time or number dialog; isDayStart and isDayDur, set just before it opens, choose
 * which half of the shared config its Save writes. saveDayNight sends add or delete commands,
 * sunrise 300 ms after sunset, then stores the config on the device bean and in the device table.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DayNightConfig;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

/**
 * Edits one device's sunset ("day") and sunrise ("night") schedules. The day fields of
 * mDayNightBean start with day and the night fields with night. A value of -1 in an hour or
 * minute means "not chosen", and 0 or -1 in a duration means the same.
 */
public class DayNightFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Target of every command sent here and the key into AppContext.meshDevices; it falls back to
     * 1 when the intent has no such extra.
     */
    private int mMeshAddress;
    private TextView mSave;
    private SwitchCompat mDaySwitch;
    private SwitchCompat mNightSwitch;
    private RelativeLayout mDayStartTime;//开始的时间
    private RelativeLayout mNightStartTime;
    private RelativeLayout mDayDurTime;//时长区间
    private RelativeLayout mNightDurTime;
    private TextView mTvDayStartTime;
    private TextView mTvDayDurTime;
    private TextView mTvNightStartTime;
    private TextView mTvNightDurTime;
    /**
     * Taken by reference from the device bean in onResume, so edits change that bean's config at
     * once; a new instance is only attached to the device by saveDayNight.
     */
    DayNightConfig mDayNightBean;
    /**
     * Hour and minute picked in the start dialog: seeded when it opens, updated by the picker
     * listener, read by its Save button.
     */
    int mHours;
    int mMinutes;
    /**
     * True means the open dialog edits the sunset (day) fields. Save reads the flag when clicked,
     * so it follows the row clicked last.
     */
    private boolean isDayStart;
    private boolean isDayDur;
    /**
     * Minutes picked in the duration dialog, read by its Save button.
     */
    int mDuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_day_night, null);
        initView(view);
        // Back closes the whole hosting activity, not just this fragment.
        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        /***
         * 初始化控件监听
         */
        initListener();
        // Read after the listeners are set, which is fine because they only use the address when
        // clicked later.
        mMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);

        return view;
    }

    private void initListener() {

        // The save button and the four rows all go through onClick, which dispatches by view id.
        mSave.setOnClickListener(this);
        mDayStartTime.setOnClickListener(this);
        mNightStartTime.setOnClickListener(this);
        mDayDurTime.setOnClickListener(this);
        mNightDurTime.setOnClickListener(this);

        mDaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch may only be turned on or off once a start hour and a duration of 1 to
                // 30 are set. Otherwise the toggle is reverted; CompoundButton does not call this
                // listener again for a change made from inside it.
                if (mDayNightBean.dayDurTime != 0 && mDayNightBean.dayDurTime != -1 && mDayNightBean.dayStartHours != -1) {
                    mDayNightBean.dayIsOpen = isChecked;
                } else {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                    buttonView.setChecked(!isChecked);
                }


            }
        });
        // Same rule as the day switch, checked against the sunrise fields.
        mNightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mDayNightBean.nightDurTime != 0 && mDayNightBean.nightDurTime != -1 && mDayNightBean.nightStartHours != -1) {
                    mDayNightBean.nightIsOpen = isChecked;
                } else {
                    showToast(getResources().getString(R.string.please_input_reasonable));
                    buttonView.setChecked(!isChecked);
                }

            }
        });

    }

    /**
     * Sends command 0xE5 with first byte 1 and second byte 15 for sunset or 16 for sunrise,
     * matching the second byte addSunset and addSunrise use for that schedule; the other bytes are
     * zero.
     */
    private void  delete(boolean isSunSet){
        DeviceCommander.sendCommand(mMeshAddress, (byte) 0xE5,new byte []{1,(byte) (isSunSet?15:16),0,0,0,0,0,0,0});
    }

    /**
     * Sends the current time first, then command 0xE5 with first byte 2 carrying the start hour,
     * minute and duration, each cast to one byte; hours 0 to 23, minutes 0 to 59 and durations 1
     * to 30 all fit.
     */
    private void addSunset() {
        DeviceCommander.sendCurrentTime();

        DeviceCommander.sendCommand(mMeshAddress, (byte) 0xE5, new byte[]{2, 15, -110, 0, 127, (byte) mDayNightBean.dayStartHours, (byte) mDayNightBean.dayStartMinute, 0, 15, (byte) mDayNightBean.dayDurTime});

    }

    /**
     * Same byte layout as addSunset, with 16 in place of 15 and the night fields.
     */
    private void addSunrise() {
        DeviceCommander.sendCurrentTime();

        DeviceCommander.sendCommand(mMeshAddress, (byte) 0xE5, new byte[]{2, 16, -110, 0, 127, (byte) mDayNightBean.nightStartHours, (byte) mDayNightBean.nightStartMinute, 0, 16, (byte) mDayNightBean.nightDurTime});

    }


    /***
     * 初始化控件方法
     */
    private void initView(View view) {
        mSave = (TextView) view.findViewById(R.id.save_day_night);
        mDaySwitch = (SwitchCompat) view.findViewById(R.id.day_switch);
        mNightSwitch = (SwitchCompat) view.findViewById(R.id.night_switch);
        mDayStartTime = (RelativeLayout) view.findViewById(R.id.day_start_time);
        mNightStartTime = (RelativeLayout) view.findViewById(R.id.night_start_time);
        mDayDurTime = (RelativeLayout) view.findViewById(R.id.day_durtime);
        mNightDurTime = (RelativeLayout) view.findViewById(R.id.night_durtime);
        mTvDayStartTime = (TextView) view.findViewById(R.id.day_start_time_data);
        mTvDayDurTime = (TextView) view.findViewById(R.id.day_durtime_data);
        mTvNightStartTime = (TextView) view.findViewById(R.id.night_start_time_data);
        mTvNightDurTime = (TextView) view.findViewById(R.id.night_durtime_data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Labels and switches are filled only when the device exists and already has a config; a
        // fresh DayNightConfig leaves them as inflated.
        DeviceBean device = AppContext.meshDevices.get(mMeshAddress);
        if (device != null) {
            mDayNightBean = AppContext.meshDevices.get(mMeshAddress).dayNight;
            if (mDayNightBean == null) {
                mDayNightBean = new DayNightConfig();
            } else {
                // Each label shows please_choose when the formatter returns an empty string,
                // otherwise the formatted value, with the minute suffix on durations.
                mTvDayDurTime.setText(TextUtils.isEmpty(AppUtils.formatTwoDigits(mDayNightBean.dayDurTime)) ? getString(R.string.please_choose) : AppUtils.formatTwoDigits(mDayNightBean.dayDurTime) + getString(R.string.minute));
                mTvDayStartTime.setText(TextUtils.isEmpty(AppUtils.formatTime12h(mDayNightBean.dayStartHours, mDayNightBean.dayStartMinute)) ? getString(R.string.please_choose) : AppUtils.formatTime12h(mDayNightBean.dayStartHours, mDayNightBean.dayStartMinute));
                mTvNightDurTime.setText(TextUtils.isEmpty(AppUtils.formatTwoDigits(mDayNightBean.nightDurTime)) ? getString(R.string.please_choose) : AppUtils.formatTwoDigits(mDayNightBean.nightDurTime) + getString(R.string.minute));
                mTvNightStartTime.setText(TextUtils.isEmpty(AppUtils.formatTime12h(mDayNightBean.nightStartHours, mDayNightBean.nightStartMinute)) ? getString(R.string.please_choose) : AppUtils.formatTime12h(mDayNightBean.nightStartHours, mDayNightBean.nightStartMinute));
                // setChecked runs the listeners from initListener whenever the state changes, so
                // the start-and-duration check applies here too and can revert the switch with a
                // toast.
                mDaySwitch.setChecked(mDayNightBean.dayIsOpen);
                mNightSwitch.setChecked(mDayNightBean.nightIsOpen);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //进入日落时长的选择
            case R.id.day_durtime:
                // Set before the dialog opens so its Save writes dayDurTime rather than
                // nightDurTime.
                isDayDur = true;
                showDurTimeDialog(getString(R.string.sunset), mDayNightBean.dayDurTime);
                break;
            //进入日落开始时间的选择
            case R.id.day_start_time:
                isDayStart = true;

                showStartDialog(getString(R.string.sunset), mDayNightBean.dayStartHours, mDayNightBean.dayStartMinute);
                break;
            case R.id.night_durtime:
                isDayDur = false;

                showDurTimeDialog(getString(R.string.sunrise), mDayNightBean.nightDurTime);
                break;
            case R.id.night_start_time:
                isDayStart = false;

                showStartDialog(getString(R.string.sunrise), mDayNightBean.nightStartHours, mDayNightBean.nightStartMinute);
                break;
            case R.id.save_day_night:
                saveDayNight();
                break;

        }
    }

/***
 * 保存数据的方法
 */
    private void saveDayNight() {
        // If sunset is incomplete (no hour or minute, or duration 0), only sunrise is handled:
        // sent when on and complete, a toast when on but incomplete, deleted when off. Otherwise
        // sunset is added or deleted by its switch and sunrise is handled 300 ms later.
        if (mDayNightBean.dayStartHours == -1 || mDayNightBean.dayStartMinute == -1 || mDayNightBean.dayDurTime == 0) {
            if (mDayNightBean.nightIsOpen){
                if (mDayNightBean.nightStartHours == -1 || mDayNightBean.nightStartMinute == -1 || mDayNightBean.nightDurTime == 0) {

                    showToast(getResources().getString(R.string.please_input_reasonable));

                }else{
                    addSunrise();
                }
            }else{
                // Here the sunrise switch is off, so its schedule is deleted on the device.
                delete(false);
            }
        }else{
            if (mDayNightBean.dayIsOpen){
                addSunset();
            } else{
                delete(true);
            }
            // An incomplete sunrise on this path sends no sunrise command at all, neither add nor
            // delete.
            if (mDayNightBean.nightStartHours != -1 && mDayNightBean.nightStartMinute != -1 && mDayNightBean.nightDurTime != 0) {
                // 日出的指令延迟发送，与日落的指令错开
                ThreadPoolHelper.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // nightIsOpen is read when the task runs, so a change made in the 300 ms
                        // before it runs is the one that is sent.
                        if (mDayNightBean.nightIsOpen){
                            addSunrise();
                        }else{
                            delete(false);
                        }
                    }
                },300L);
            }

        }
        // Persisting runs whatever commands were sent, including after the incomplete-sunrise
        // toast: the config goes onto the device bean, is written as JSON keyed by the address
        // string, and the success toast shows unless the update returns -1.
        DeviceBean device = AppContext.meshDevices.get(mMeshAddress);
        if (device != null) {
            device.dayNight = mDayNightBean;
            int row = AppContext.getDeviceTable().updateDayAndNight(Integer.toString(mMeshAddress), DeviceDataJson.dayNightConfigToJson(mDayNightBean).toJSONString());
            if (row != -1) {
                showToast(getResources().getString(R.string.success));
            }
        }
    }


    /****
     * 选择日出日落开关时间的dialog
     ***/
    public void showStartDialog(String tv, int hour, int min) {
        // show() comes first so the window exists before its content is replaced with the custom
        // layout.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.day_night_start_time);
        // Clearing these flags lets the dialog window take focus and input-method interaction;
        // SOFT_INPUT_STATE_VISIBLE asks for the soft keyboard to show.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TimePicker mTimePicker = (TimePicker) window.findViewById(R.id.day_night_start_time);
        TextView mTvNameView = (TextView) window.findViewById(R.id.tv_day_night_name);
        mTvNameView.setText(tv);

        // Unset values (-1) are shown as 00:00. mHours and mMinutes are seeded the same way so that
        // Save with no change stores 00:00.
        mTimePicker.setCurrentHour(hour == -1 ? 0 : hour);
        mTimePicker.setCurrentMinute(min == -1 ? 0 : min);
        mHours = hour == -1 ? 0 : hour;
        mMinutes = min == -1 ? 0 : min;
        final Button mCancelSave = (Button) window.findViewById(R.id.cancel_day_night_change);
        final Button mBtnSave = (Button) window.findViewById(R.id.save_day_night_change);
        // The picker works in 24-hour form, while the labels use the 12-hour formatter.
        mTimePicker.setIs24HourView(true);

        // Fires only on a real change; the seeding above covers a Save with no change.
        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                mHours = hourOfDay;
                mMinutes = minute;
            }
        });

        mCancelSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves the config untouched; the changed mHours and mMinutes are reseeded
                // the next time the dialog opens.
                mAlertDialog.dismiss();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, open an unset sunrise, turn the picker to 19:05 and tap Save:
                // nightStartHours becomes 19, nightStartMinute 5, and the label shows the 12-hour
                // form of 19:05.
                if (isDayStart) {

                    // mHours and mMinutes were already normalised to 0 or above, so this condition
                    // always holds.
                    if (mHours != -1 || mMinutes != -1) {
                        mDayNightBean.dayStartHours = mHours == -1 ? 0 : mHours;
                        mDayNightBean.dayStartMinute = mMinutes == -1 ? 0 : mMinutes;

                    }

                    // The label is built from the same values just stored.
                    mTvDayStartTime.setText(AppUtils.formatTime12h(mHours, mMinutes));
                } else {
                    if (mHours != -1 || mMinutes != -1) {
                        mDayNightBean.nightStartHours = mHours == -1 ? 0 : mHours;
                        mDayNightBean.nightStartMinute = mMinutes == -1 ? 0 : mMinutes;
                    }

                    mTvNightStartTime.setText(AppUtils.formatTime12h(mHours, mMinutes));
                }
                mAlertDialog.dismiss();

            }
        });
    }

    /****
     * 选择时长的dialog
     ****/
    public void showDurTimeDialog(String tv, int time) {
        // Same window setup as showStartDialog, with a NumberPicker layout.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.day_night_dur_time);
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        TextView mTvNameView = (TextView) window.findViewById(R.id.tv_day_night_name);
        mTvNameView.setText(tv);
        NumberPicker mTimeNumber = (NumberPicker) window.findViewById(R.id.day_night_dur_time);
        // Limits the choice to 1 to 30 minutes; a stored 0 or -1 is shown as 1, e.g. time -1 opens
        // the picker on 1.
        mTimeNumber.setMinValue(1);
        mTimeNumber.setMaxValue(30);
        mTimeNumber.setValue(time == 0 || time == -1 ? 1 : time);
        // mDuration keeps the raw time, which may be 0 or -1, until the picker changes. Save maps 0
        // and -1 to 1 so that it matches what is displayed.
        mDuration = time;
        final Button mCloseImg = (Button) window.findViewById(R.id.cancel_day_night_change);
        final Button mBtnSave = (Button) window.findViewById(R.id.save_day_night_change);

        mTimeNumber.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Only real changes reach this; an untouched picker leaves mDuration at the value
                // passed in.
                mDuration = newVal;

            }
        });

        mCloseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, opening with time 0 and tapping Save unchanged stores 1 and the
                // label shows formatTwoDigits(1) plus the minute text.
                mDuration = (mDuration == 0 || mDuration == -1) ? 1 : mDuration;
                // isDayDur, set by the row clicked last, picks the day or night field for both the
                // config and its label.
                if (isDayDur) {
                    mDayNightBean.dayDurTime = mDuration;
                    mTvDayDurTime.setText(AppUtils.formatTwoDigits(mDuration) + getString(R.string.minute));

                } else {
                    mDayNightBean.nightDurTime = mDuration;
                    mTvNightDurTime.setText(AppUtils.formatTwoDigits(mDuration) + getString(R.string.minute));


                }
                mAlertDialog.dismiss();

            }
        });
    }

}
