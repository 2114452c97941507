/*
 * Shows the alarms for one mesh address and lets the user add, edit, switch on or off and delete
 * them, keeping several copies of the alarm data in step. The copies are the alarm SparseArray
 * from AppContext.getMeshController(), the DAO record under the current mesh's name, the cloud
 * key-value entry and the devices themselves. onCreateView wires the views and reads the target
 * address from the activity intent. onResume rebuilds mAlarmBeanList from the shared map and then
 * calls getRemoteData, which can replace both the map and the list with the cloud copy.
 * AlarmAdapter draws rows from mAlarmBeanList, and its listeners upload first in cloud mode before
 * calling enableAlarm, disableAlarm or deleteLocalAlarmData, which update the map, save it and
 * send a 0xE5 command to mCurrMeshAddress.
 */
package com.braralor.meshlamp.ui.fragment.morefunction;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.TuyaSmartRequest;
import com.tuya.smart.sdk.api.IRequestCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.activity.SettingActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;
import com.braralor.meshlamp.views.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupAlarmFragment extends BaseFragment {
    /**
     * Mesh address that every command in this screen goes to. It defaults to 0xFFFF when the
     * intent has no "mCurrMeshAddress" extra, and onResume treats 0xFFFF as the all-devices
     * address.
     */
    public int mCurrMeshAddress;
    /**
     * Backing list for AlarmAdapter, sorted by timeSeconds. It stays null until the first
     * onResume; getCount returns 0 until then.
     */
    private List<AlarmBean> mAlarmBeanList;
    private AlarmAdapter mAlarmDataAdapter;
    private ImageView mAddNewAlarm;
    public View mRootView;
    private ListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        // The address is read from the hosting activity's intent, so the same value is forwarded
        // to SettingActivity when adding or editing.
        mCurrMeshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 0xFFFF);

        view.findViewById(R.id.ll_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The adapter is set before mAlarmBeanList exists. This works only because getCount checks
        // for null.
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);

        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // find the first free alarm slot (ids 5 to 14)
                int position = 0;
                for (int i = 5; i < 15; i++) {
                    // SparseArray.get returns null for a key with no entry, so a null bean marks a
                    // free slot. For example, with 5 and 6 taken and 7 free, the loop stops with
                    // position 7.
                    AlarmBean bean = AppContext.getMeshController().getAlarms().get(i);
                    if (bean == null) {
                        position = i;
                        break;
                    }

                }
                // position starts at 0 and stays 0 when all ten slots from 5 to 14 are taken. 0
                // fails this range check, so the limit toast is shown instead.
                if (position <= 14 && position >= 5) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    // page_type 2 with an "id" and no hour or minute extras is the create path.
                    // The edit button sends the same page_type along with the alarm's current
                    // fields.
                    intent.putExtra("page_type", 2);
                    intent.putExtra("id", position);
                    intent.putExtra("mCurrMeshAddress", mCurrMeshAddress);
                    startActivity(intent);
                } else {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                }

            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // For a real group address, the screen closes once that group no longer appears in AppContext.meshGroups,
        // so the rows never point at a deleted group. The all-devices address skips this check.
        if (mCurrMeshAddress != 0xFFFF && AppContext.meshGroups.get(mCurrMeshAddress) == null) {
            getActivity().finish();
            return;
        }
        // The list object is reused across resumes. The first call creates it, and later calls
        // empty it before refilling from the shared map.
        if (mAlarmBeanList == null) {
            mAlarmBeanList = new ArrayList<>();
        } else {
            mAlarmBeanList.clear();
        }
        // When the shared map is null, the list is left empty and no refresh is posted from this
        // method.
        if (AppContext.getMeshController().getAlarms() != null) {
            for (int x = 0; x < AppContext.getMeshController().getAlarms().size(); x++) {
                mAlarmBeanList.add(AppContext.getMeshController().getAlarms().valueAt(x));
            }

            // Rows are ordered by ascending timeSeconds. The remote branch below uses the same comparator,
            // so both sources give the same order.
            Collections.sort(mAlarmBeanList, new Comparator() {
                @Override
                public int compare(Object o, Object o1) {
                    return compareAlarms((AlarmBean) o, (AlarmBean) o1);
                }

                public int compareAlarms(AlarmBean lhs, AlarmBean rhs) {
                    // Subtracting gives a negative, zero or positive result. For example, 50 minus
                    // 100 gives -50, so the alarm with 50 comes first. Collections.sort is stable,
                    // so equal times keep their map order.
                    return lhs.timeSeconds - rhs.timeSeconds;
                }
            });
            mAlarmDataAdapter.notifyDataSetChanged();
        }
        // The local list is shown first. The cloud reply, when there is one, later replaces it
        // through the main-thread post in getRemoteData.
        getRemoteData();
    }


    /**
     * Remote sync only runs when AppUtils.isCloudMesh() holds and a network is available. Otherwise the list shown
     * is the one built from the shared map.
     */
    private void getRemoteData() {

        if (AppUtils.isCloudMesh() && NetworkUtil.isNetworkAvailable(getActivity())) {
            // The request is started from a pool thread rather than from onResume's main-thread
            // call.
            ThreadPoolHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HashMap<String, Object> getMap = new HashMap<>();
                    // The key is the current mesh's netId followed by ".alarm". The adapter's put
                    // calls use the same key, so what a toggle or delete uploads is what this get
                    // reads back.
                    String kvKey = AppContext.getMeshController().getCurrentMesh().netId + ".alarm";
                    getMap.put("key", kvKey);
                    // accessType 1 is sent with both this get and every put in the adapter.
                    getMap.put("accessType", 1);
                    TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.get", "1.0", getMap, new IRequestCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            // A Boolean result is ignored, and so is a body with no "value" object.
                            // In both cases the local list stays as it was.
                            if (!(o instanceof Boolean)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(o.toString());
                                    if (jsonObject.optJSONObject("value") != null) {

                                        String text = jsonObject.optJSONObject("value").toString();
                                        Log.i("neu_data", text);
                                        // The parsed cloud data replaces the whole shared map and
                                        // is saved under the mesh name before the list on screen
                                        // is rebuilt.
                                        final SparseArray<AlarmBean> alarmBean = DeviceDataJson.parseShortAlarmEnvelope(text);
                                        AppContext.getMeshController().setAlarms(alarmBean);
                                        AppContext.getMeshDao().updateAlarmData(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.alarmsToShortJson(alarmBean).toJSONString());
                                        // The callback may run off the main thread, so the adapter's
                                        // list is refilled and refreshed through AppContext.mainHandler.
                                        AppContext.mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mAlarmBeanList.clear();
                                                for (int x = 0; x < alarmBean.size(); x++) {
                                                    mAlarmBeanList.add(alarmBean.valueAt(x));
                                                }
                                                Collections.sort(mAlarmBeanList, new Comparator() {
                                                    @Override
                                                    public int compare(Object o, Object o1) {
                                                        return compareAlarms((AlarmBean) o, (AlarmBean) o1);
                                                    }

                                                    public int compareAlarms(AlarmBean lhs, AlarmBean rhs) {
                                                        return lhs.timeSeconds - rhs.timeSeconds;
                                                    }
                                                });
                                                mAlarmDataAdapter.notifyDataSetChanged();
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String code, String error) {
                            // A failed fetch only shows the error text. The locally built list
                            // stays in place.
                            showToast(error);
                        }
                    });
                }
            });
        }
    }

    /**
     * Removes one alarm from the device, the shared map and the DAO record, in that order, and
     * then refreshes the adapter on the main thread. Callers remove the row from mAlarmBeanList
     * before calling this, either after a successful cloud put or directly in non-cloud mode.
     */
    private void deleteLocalAlarmData(final AlarmBean alarmBean) {
        // Sub-op 0x01 followed only by the id. disableAlarm sends the same sub-op with six
        // trailing zero bytes instead.
        DeviceCommander.sendCommand(mCurrMeshAddress, (byte) 0xE5, new byte[]{0x01, (byte) alarmBean.id});
        // remove takes the id as the SparseArray key, so the map must be keyed by alarm id, as the
        // slot search in onCreateView also assumes.
        AppContext.getMeshController().getAlarms().remove(alarmBean.id);
        AppContext.getMeshDao().updateAlarmData(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.alarmsToShortJson(AppContext.getMeshController().getAlarms()).toString());
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Holds a row's child views. It is stored as the row's tag so that recycled rows skip the
     * findViewById lookups.
     */
    static class AlarmViewHolder {
        SwipeMenuLayout swipeMenu;
        TextView timeText;
        TextView eventText;
        SwitchCompat statusSwitch;
        TextView weekText;
        TextView groupNameText;
        TextView editButton;
        TextView deleteButton;

        private AlarmViewHolder() {
        }
    }

    /**
     * Reads the fragment's mAlarmBeanList field directly on every call, so replacing its contents
     * and calling notifyDataSetChanged is enough to redraw.
     */
    class AlarmAdapter extends BaseAdapter {

        private AlarmAdapter() {
        }

        @Override
        public Object getItem(int i) {
            return getAlarmBean(i);
        }

        @Override
        public int getCount() {
            return mAlarmBeanList != null ? mAlarmBeanList.size() : 0;
        }

        public AlarmBean getAlarmBean(int index) {
            return mAlarmBeanList.get(index);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just list positions, so they change when the list is re-sorted or a row
            // is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AlarmViewHolder viewHolder;

            // Only a row inflated here gets a new holder. Every other row reuses the holder from
            // its tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.group_alarm_item, null);
                viewHolder = new AlarmViewHolder();
                viewHolder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                viewHolder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                viewHolder.timeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                viewHolder.weekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                viewHolder.eventText = (TextView) convertView.findViewById(R.id.alarm_event);
                viewHolder.groupNameText = (TextView) convertView.findViewById(R.id.group_name);
                viewHolder.editButton = (TextView) convertView.findViewById(R.id.edit_alarm);
                viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (AlarmViewHolder) convertView.getTag();
            }
            // A recycled row's switch is filled without the previous row's listener.
            viewHolder.statusSwitch.setOnCheckedChangeListener(null);
            // position indexes mAlarmBeanList as it is now. A row drawn before a removal still
            // holds its own alarmBean in its listeners.
            final AlarmBean alarmBean = mAlarmBeanList.get(position);
            // A null entry leaves the recycled view's old texts in place.
            if (alarmBean == null) {
                return convertView;
            }
            // A groId of 0 leaves the group label untouched, and 0xFFFF shows the all-devices text.
            // Any other value is looked up in AppContext.meshGroups; a deleted group shows no name.
            if (alarmBean.groId != 0) {
                if (alarmBean.groId == 0xFFFF) {
                    viewHolder.groupNameText.setText(getString(R.string.all_device));
                } else {
                    GroupBean groupBean = AppContext.meshGroups.get(alarmBean.groId);
                    viewHolder.groupNameText.setText(groupBean == null ? "" : groupBean.name);
                }
            }
            // A non-zero dur means the alarm repeats on chosen weekdays. Each non-zero slot in
            // AppUtils.expandWeekBits(dur) picks the matching name from week_data, so that array must be at least as
            // long as the one AppUtils.expandWeekBits returns.
            if (alarmBean.dur != 0) {
                viewHolder.statusSwitch.setChecked(alarmBean.status);
                StringBuffer buffer = new StringBuffer();
                // For example, if the array returned were {1,0,1,0,0,0,0}, the text would be
                // week_data[0], a space, week_data[2], a space, then ", " and the event name.
                int[] dat = AppUtils.expandWeekBits(alarmBean.dur);

                for (int x = 0; x < dat.length; x++) {
                    if (dat[x] != 0) {
                        buffer.append(getActivity().getResources().getStringArray(R.array.week_data)[x]).append(" ");
                    }
                }

                // mode indexes alarm_event_data and must stay within that array's bounds.
                buffer.append(", ").append(" ").append(getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);
                viewHolder.weekText.setText(buffer);
            } else {
                viewHolder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);
                // For a one-shot alarm, status is cleared here when AppUtils.isAlarmPast(alarmBean) reports true. The
                // switch still shows checked for this one draw.
                if (alarmBean.status) {
                    alarmBean.status = !AppUtils.isAlarmPast(alarmBean);
                    viewHolder.statusSwitch.setChecked(true);
                } else {
                    viewHolder.statusSwitch.setChecked(false);
                }
            }

            // The listener is added only after the switch state has been set above. The setChecked
            // calls made while binding therefore never start an upload or a device command.
            viewHolder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The status is changed before the list is serialized, so the uploaded
                        // envelope already carries the new state of this row.
                        alarmBean.status = true;
                        if (AppUtils.isCloudMesh()) {

                            HashMap<String, Object> putMap = new HashMap<>();
                            String kvKey = AppContext.getMeshController().getCurrentMesh().netId + ".alarm";
                            putMap.put("key", kvKey);
                            // The whole list is uploaded with this row's status already changed. If the
                            // upload fails, status is rolled back in both the row and the shared map so
                            // the switch returns to its old state.
                            putMap.put("value", DeviceDataJson.groAlarmListEnvelope(mAlarmBeanList));
                            putMap.put("accessType", 1);
                            TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    Log.i("neu_data", o.toString());
                                    // In cloud mode the device is enabled only after the upload
                                    // succeeds, and that happens inside the request callback.
                                    enableAlarm(alarmBean);
                                }

                                @Override
                                public void onFailure(String code, String error) {
                                    alarmBean.status = false;
                                    AppContext.getMeshController().getAlarms().get(alarmBean.id).status = false;
                                    showToast(error);
                                    AppContext.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlarmAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        } else {
                            enableAlarm(alarmBean);
                        }
                    } else {
                        // The off path mirrors the on path. The status is cleared first, the list
                        // is uploaded, and disableAlarm runs only on success.
                        alarmBean.status = false;
                        if (AppUtils.isCloudMesh()) {
                            HashMap<String, Object> putMap = new HashMap<>();
                            String kvKey = AppContext.getMeshController().getCurrentMesh().netId + ".alarm";
                            putMap.put("key", kvKey);
                            putMap.put("value", DeviceDataJson.groAlarmListEnvelope(mAlarmBeanList));
                            putMap.put("accessType", 1);
                            TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    disableAlarm(alarmBean);
                                }

                                @Override
                                public void onFailure(String code, String error) {
                                    showToast(error);
                                    // Rollback for a failed off switch. The row and the shared map
                                    // entry both go back to true, and the refresh redraws the
                                    // switch as checked.
                                    alarmBean.status = true;
                                    AppContext.getMeshController().getAlarms().get(alarmBean.id).status = true;
                                    AppContext.mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlarmAdapter.this.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        } else {
                            disableAlarm(alarmBean);
                        }
                    }

                }
            });

            viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The swipe menu is closed before leaving, so the row is not left open when
                    // the list is shown again.
                    viewHolder.swipeMenu.quickClose();
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 2);
                    // These extras let SettingActivity fill in the existing values. The id is the
                    // alarm's own slot, not the list position.
                    intent.putExtra("id", alarmBean.id);
                    intent.putExtra("hour", alarmBean.hour);
                    intent.putExtra("Dur", alarmBean.dur);
                    intent.putExtra("Min", alarmBean.min);
                    intent.putExtra("SceId", alarmBean.mode);
                    intent.putExtra("mCurrMeshAddress", mCurrMeshAddress);
                    startActivity(intent);
                }
            });

            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.swipeMenu.quickClose();
                    // The row is removed from the list before the upload, so the envelope sent
                    // below no longer contains it.
                    mAlarmBeanList.remove(alarmBean);
                    mAlarmDataAdapter.notifyDataSetChanged();
                    if (AppUtils.isCloudMesh()) {
                        HashMap<String, Object> putMap = new HashMap<>();
                        String kvKey = AppContext.getMeshController().getCurrentMesh().netId + ".alarm";
                        putMap.put("key", kvKey);
                        putMap.put("value", DeviceDataJson.groAlarmListEnvelope(mAlarmBeanList));
                        putMap.put("accessType", 1);
                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Log.i("neu_data", o.toString());
                                deleteLocalAlarmData(alarmBean);
                            }

                            @Override
                            public void onFailure(String code, String error) {
                                AppContext.mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the alarm is added back at the end of the
                                        // list, not at its sorted place. The order is restored at
                                        // the next onResume.
                                        mAlarmBeanList.add(alarmBean);
                                        mAlarmDataAdapter.notifyDataSetChanged();
                                    }
                                });
                                showToast(error);
                            }
                        });
                    } else {
                        deleteLocalAlarmData(alarmBean);
                    }


                }
            });
            // The time text is set for every non-null row, from the alarm's hour and minute.
            viewHolder.timeText.setText(AppUtils.formatTime12h(alarmBean.hour, alarmBean.min));
            return convertView;
        }

        /**
         * Switches one alarm off everywhere. It marks the shared map entry false, saves the map
         * under the mesh name, sends sub-op 0x01 with the id and six zero bytes, and then posts a
         * refresh. The id must still be present in the shared map, because get on a missing key
         * returns null.
         */
        private void disableAlarm(final AlarmBean alarmBean) {
            AppContext.getMeshController().getAlarms().get(alarmBean.id).status = false;
            AppContext.getMeshDao().updateAlarmData(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.alarmsToShortJson(AppContext.getMeshController().getAlarms()).toString());
            DeviceCommander.sendCommand(mCurrMeshAddress, (byte) 0xE5, new byte[]{0x01, (byte) alarmBean.id, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AlarmAdapter.this.notifyDataSetChanged();
                }
            });
        }

        /**
         * Switches one alarm on. It marks the map entry, sends the current time and then the
         * enable command, saves the map, and sets the final status from the save result.
         */
        private void enableAlarm(final AlarmBean alarmBean) {
            AppContext.getMeshController().getAlarms().get(alarmBean.id).status = true;
            // DeviceCommander.sendCurrentTime() is called before the enable command is built.
            DeviceCommander.sendCurrentTime();
            // Worked example: dur 0 with mode 1 gives 0x81, while a non-zero dur with mode 3 gives
            // 0x92.
            int op = 0;
            // The op byte encodes both the repeat mode and the event. 0x80 to 0x82 are used when dur
            // is 0 (no repeat), and 0x90 to 0x92 when weekdays are set. An event mode of 0 or 1 maps
            // to the low nibble directly, and every mode of 2 or more shares the 2 form.
            if (alarmBean.dur == 0) {
                // For a one-shot alarm, the two values from AppUtils.buildTimeBytes(hour, minute) are kept in mon and
                // day. They are also sent as payload bytes 3 and 4 in place of the weekday mask.
                alarmBean.mon = AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[0];
                alarmBean.day = AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[1];
                if (alarmBean.mode == 0) {
                    op = 0x80;
                } else if (alarmBean.mode == 1) {
                    op = 0x81;
                } else {
                    op = 0x82;
                }
            } else {
                if (alarmBean.mode == 0) {
                    op = 0x90;
                } else if (alarmBean.mode == 1) {
                    op = 0x91;
                } else {
                    op = 0x92;
                }
            }
            // Payload: sub-op 0x02, id, op, then either 0 and the weekday mask dur, or the two AppUtils.buildTimeBytes
            // values. After that come hour, minute, a zero seconds byte, and AppUtils.getTableByte of mode minus 2 for
            // events past 1, or of -1 otherwise.
            DeviceCommander.sendCommand(mCurrMeshAddress, (byte) 0xE5, new byte[]{
                    0x02
                    , (byte) alarmBean.id//**id 编号**//
                    , (byte) op
                    , ((alarmBean.dur != 0) ? 0 : AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[0])
                    , ((alarmBean.dur != 0) ? (byte) alarmBean.dur : AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[1])  //**周选择**//
                    , (byte) alarmBean.hour //**时**//
                    , (byte) alarmBean.min //**分**//
                    , 0 //**秒**//
                    , AppUtils.getTableByte((alarmBean.mode > 1 ? (alarmBean.mode - 2) : -1))
            });

            // Only the save result decides the success toast and the final status value. The mesh send
            // has no return value to check here.
            int ret = AppContext.getMeshDao().updateAlarmData(AppContext.getMeshController().getCurrentMesh().name, DeviceDataJson.alarmsToShortJson(AppContext.getMeshController().getAlarms()).toString());
            // -1 from updateAlarmData is the only result treated as a failed save.
            if (ret != -1) {
                showToast(R.string.success);
                alarmBean.status = true;
                AppContext.getMeshController().getAlarms().get(alarmBean.id).status = true;
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlarmAdapter.this.notifyDataSetChanged();
                    }
                });
            } else {
                showToast(R.string.fail);
                // On a failed save, status is cleared but no refresh is posted, so the switch stays
                // checked until the next redraw.
                alarmBean.status = false;
                AppContext.getMeshController().getAlarms().get(alarmBean.id).status = false;
            }
        }
    }
}
