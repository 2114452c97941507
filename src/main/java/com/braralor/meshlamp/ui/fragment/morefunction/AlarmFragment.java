/*
 * Shows and edits the alarm slots of one mesh lamp, chosen by the mesh address in the host
 * activity's intent. onCreateView wires the back and add buttons and sets an adapter over
 * mAlarmBeanList. onResume refills that list from the device's alarm map in AppContext.meshDevices
 * and sorts it by time. For a cloud mesh it also fetches the stored copy from the remote key-value
 * store, and that copy replaces both the map and the list. A row's switch or delete action updates
 * the device map and the saved alarm text, and for a cloud mesh writes the remote copy first,
 * before sending a 0xE5 command to the lamp.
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

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.NetworkUtil;
import com.tuya.smart.common.AlarmBean;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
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

/**
 * The looked-up device, its mesh address and the sorted row list are fields shared by onResume,
 * the adapter and every request callback.
 */
public class AlarmFragment extends BaseFragment {
    public View mRootView;
    private ImageView mAddNewAlarm;
    private ListView mListView;
    private AlarmAdapter mAlarmDataAdapter;
    private DeviceBean mCurrDevice;
    /**
     * Mesh address from the intent extra "mCurrMeshAddress", or 1 when the extra is absent. It is
     * the key into AppContext.meshDevices, the target of every command, and, as text, the row key
     * passed to updateAlarmText.
     */
    private int mMessAddress;
    /**
     * Sorted copy of the device's alarms that the adapter draws. It stays null until the first
     * onResume with a known device, and getCount reads null as zero rows.
     */
    private List<AlarmBean> mAlarmBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) view.findViewById(R.id.alarm_data_list_view);
        mRootView = view;
        mAddNewAlarm = (ImageView) view.findViewById(R.id.add_new_device_alarm);
        View mLlBackView = view.findViewById(R.id.ll_back_view);
        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The default of 1 applies when the launching intent carries no address.
        mMessAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        // Read once and kept for the fragment's life. The callbacks below fetch the map entry
        // again by the same mMessAddress.
        mCurrDevice = AppContext.meshDevices.get(mMessAddress);

        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lamp missing from the device map has no slots to offer, as its editor refuses it.
                if (mCurrDevice == null) {
                    showToast(R.string.fail);
                    return;
                }
                // Slots 1 to 4 are scanned and the first free one is taken, so slot 0 is never
                // offered. For example, with slots 1, 2 and 4 in use, position becomes 3. When all
                // four are in use, position stays 0.
                int position = 0;
                for (int x = 1; x < 5; x++) {
                    if (mCurrDevice.alarms.get(x) == null) {
                        position = x;
                        break;
                    }
                }

                // A zero position means no free slot was found, so the limit message is shown
                // instead of opening the editor.
                if (position >= 5 || position == 0) {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                } else {
                    // The editor gets page_type 1, the free slot as id and type 0. No hour,
                    // minute, Dur or mode extras are passed, unlike the edit button in getView.
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("id", position);
                    intent.putExtra("mCurrMeshAddress", mMessAddress);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        return view;

    }

    /**
     * Caches one row's views so a recycled row skips the findViewById lookups.
     */
    static class AlarmViewHolder {
        TextView timeText;
        TextView weekText;
        TextView eventText;
        TextView editText;
        TextView deleteText;
        SwitchCompat statusSwitch;
        SwipeMenuLayout swipeMenu;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The device can be absent from AppContext.meshDevices, and then the list stays empty or unchanged.
        if (mCurrDevice != null) {
            // The list is rebuilt on every resume, so changes made to the device map while the
            // fragment was hidden show up when it returns.
            if (mAlarmBeanList == null) {
                mAlarmBeanList = new ArrayList<>();
            } else {
                mAlarmBeanList.clear();
            }
            // SparseArray.valueAt walks entries in ascending key order, so before sorting the list
            // is in slot-id order.
            for (int x = 0; x < mCurrDevice.alarms.size(); x++) {
                mAlarmBeanList.add(mCurrDevice.alarms.valueAt(x));
            }
            // Rows are sorted by timeSeconds in ascending order; the subtraction assumes values small
            // enough not to overflow.
            Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                @Override
                public int compare(AlarmBean lhs, AlarmBean rhs) {
                    return lhs.timeSeconds - rhs.timeSeconds;
                }
            });
            // The local list is built first. The remote fetch may later replace it on the main
            // thread.
            getRemoteData(mCurrDevice);
        }
        // This runs even when the device is missing, so an empty or earlier list is still redrawn.
        mAlarmDataAdapter.notifyDataSetChanged();

    }

    /**
     * Fetches the stored alarms for the given device on a ThreadPoolHelper thread. On success it
     * replaces the device's alarm map, rewrites its saved alarm text and refreshes the list. On
     * failure it shows the server's error text.
     */
    private void getRemoteData(final DeviceBean device) {
        // Remote storage is read only when AppUtils.isCloudMesh() is true and a network is present; otherwise the
        // list shows only the local copy built in onResume.
        if (AppUtils.isCloudMesh()) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                ThreadPoolHelper.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Same map shape as the put requests (key plus accessType 1), but with no
                        // value entry.
                        final HashMap<String, Object> getMap = new HashMap<>();
                        // The storage key is "<netId>.<device netId>.alarm", the same key the put
                        // requests below write to.
                        String kvKey = AppContext.getMeshController().getCurrentMesh().netId + "." + device.netId + ".alarm";
                        getMap.put("key", kvKey);
                        getMap.put("accessType", 1);
                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.get", "1.0", getMap, new IRequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Log.i("neu_data", o.toString());
                                // A Boolean response is ignored and only a JSON body with a
                                // "value" object (the envelope put stores) replaces the alarms.
                                if (!(o instanceof Boolean)) {
                                    try {
                                        // The response is parsed as a JSON object from its string
                                        // form. A body that is not a JSON object ends in the
                                        // catch, and the alarms stay unchanged.
                                        JSONObject jsonObject = new JSONObject(o.toString());
                                        if (jsonObject.optJSONObject("value") != null) {
                                            String text = jsonObject.optJSONObject("value").toString();
                                            Log.i("neu_data", text);
                                            final SparseArray<AlarmBean> alarmBean = DeviceDataJson.parseAlarmEnvelope(text);
                                            // The server's alarms replace the device's whole map.
                                            // This may run off the main thread, so the adapter's
                                            // list is refilled and refreshed through AppContext.mainHandler.
                                            AppContext.meshDevices.get(mMessAddress).alarms = alarmBean;

                                            // The device-table row keyed by the mesh address as
                                            // text gets the new map as JSON, so the local saved
                                            // copy matches what the server returned.
                                            AppContext.getDeviceTable().updateAlarmText(DeviceDataJson.alarmsToJson(alarmBean).toString(), Integer.toString(mMessAddress));
                                            AppContext.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Rebuilt and sorted exactly as in onResume, then
                                                    // redrawn.
                                                    mAlarmBeanList.clear();
                                                    for (int x=0;x<alarmBean.size();x++){
                                                        mAlarmBeanList.add(alarmBean.valueAt(x));
                                                    }
                                                    Collections.sort(mAlarmBeanList, new Comparator<AlarmBean>() {
                                                        @Override
                                                        public int compare(AlarmBean lhs, AlarmBean rhs) {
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
                                // Only the error text is shown, and the list keeps what onResume
                                // built from the local map.
                                showToast(error);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Draws mAlarmBeanList with one row per alarm and turns row actions into map updates, remote
     * puts and lamp commands. turnOn and turnOff sit here so they can call the adapter's own
     * notifyDataSetChanged.
     */
    class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mAlarmBeanList == null ? 0 : mAlarmBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        public AlarmBean getAlarmBean(int position) {
            // Reads the outer fragment's list directly, so position must be below getCount().
            return mAlarmBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id, so ids shift when the list is resorted or a row
            // is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AlarmViewHolder holder;
            // A new row is inflated and its holder is stored in the view's tag. A recycled row
            // gets its holder back from that tag.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.device_alarm_item, null);
                holder = new AlarmViewHolder();
                holder.swipeMenu = (SwipeMenuLayout) convertView.findViewById(R.id.swipeMenu);
                holder.statusSwitch = (SwitchCompat) convertView.findViewById(R.id.alarm_status);
                holder.timeText = (TextView) convertView.findViewById(R.id.alarm_time_data);
                holder.weekText = (TextView) convertView.findViewById(R.id.alarm_week_data);
                holder.eventText = (TextView) convertView.findViewById(R.id.alarm_event);
                holder.editText = (TextView) convertView.findViewById(R.id.edit_alarm);
                holder.deleteText = (TextView) convertView.findViewById(R.id.delete_alarm);
                convertView.setTag(holder);
            } else {
                holder = (AlarmViewHolder) convertView.getTag();
            }
            // A recycled row's switch is filled without the previous row's listener.
            holder.statusSwitch.setOnCheckedChangeListener(null);

            // Captured as final so every listener set below acts on the alarm drawn in this row.
            final AlarmBean alarmBean = mAlarmBeanList.get(position);
            if (alarmBean != null) {

                // A non-zero dur is a day mask for a repeating alarm; each non-zero entry from
                // AppUtils.expandWeekBits(dur) selects the week_data label at the same index.
                if (alarmBean.dur != 0x00) {
                    // A repeating alarm shows its stored status unchanged.
                    holder.statusSwitch.setChecked(alarmBean.status);
                    StringBuffer stringBuffer = new StringBuffer();
                    int[] weekData = AppUtils.expandWeekBits(alarmBean.dur);
                    // For example, if expandWeekBits yields non-zero entries at indexes 0 and 2,
                    // the text is week_data[0], a space, week_data[2] and a space, followed by a
                    // comma, two spaces and the event name.
                    for (int i = 0; i < weekData.length; i++) {
                        if (weekData[i] != 0) {
                            stringBuffer.append(getActivity().getResources().getStringArray(R.array.week_data)[i]).append(" ");
                        }
                    }
                    // mode indexes alarm_event_data directly, so it must stay within that array's
                    // length.
                    stringBuffer.append(",  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);
                    holder.weekText.setText(stringBuffer);
                } else {
                    // A one-time alarm shows the never-repeat label, a comma and the event name
                    // instead of day names.
                    holder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarmBean.mode]);

                    if (alarmBean.status) {
                        // A one-time alarm that is still enabled is drawn as on this time, but status
                        // is cleared when AppUtils.isAlarmPast(alarmBean) returns true, so the next redraw shows
                        // it off.
                        alarmBean.status = !AppUtils.isAlarmPast(alarmBean);
                        holder.statusSwitch.setChecked(true);
                    } else {
                        holder.statusSwitch.setChecked(false);

                    }
                }

                // Set only after the switch state is filled in above, so those setChecked calls
                // reach no listener.
                holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // For an offline lamp only a message is shown, and neither the alarm's
                        // status nor the device map is touched.
                        if (mCurrDevice.status == ConnectionStatus.OFFLINE) {
                            showToast("Device is offline.Unable to Change");
                        } else {
                            if (isChecked) {
                                // Status is set on the row before the put, so the envelope built
                                // from mAlarmBeanList already carries this alarm as on.
                                alarmBean.status = true;
                                if (AppUtils.isCloudMesh()) {
                                    // When AppUtils.isCloudMesh() is true and this slot is no longer in the device
                                    // map, nothing is sent and status stays true.
                                    if (AppContext.meshDevices.get(mMessAddress).alarms.get(alarmBean.id) != null) {
                                        HashMap<String, Object> putMap = new HashMap<>();
                                        String kvKey = AppContext.getMeshController().getCurrentMesh().netId + "." + mCurrDevice.netId + ".alarm";
                                        putMap.put("key", kvKey);
                                        // The whole list is written, not just this alarm, so the
                                        // stored value becomes every alarm currently in the list.
                                        putMap.put("value", DeviceDataJson.devAlarmListEnvelope(mAlarmBeanList));
                                        putMap.put("accessType", 1);
                                        Log.i("neu_data", "alarm==" + DeviceDataJson.devAlarmListEnvelope(mAlarmBeanList));
                                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                Log.i("neu_data", o.toString());
                                                // The lamp gets the enable command only after the
                                                // server has accepted the new list.
                                                turnOn(alarmBean);
                                            }

                                            @Override
                                            public void onFailure(String code, String error) {
                                                showToast(error);
                                                // On failure both the map entry and the row go back
                                                // to off, and the row is redrawn on the main thread.
                                                AppContext.meshDevices.get(mMessAddress).alarms.get(alarmBean.id).status = false;
                                                alarmBean.status = false;
                                                AppContext.mainHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                } else {
                                    // Without a cloud mesh, the enable path runs at once with no
                                    // remote write.
                                    turnOn(alarmBean);
                                }

                            } else {
                                // The list entry at this position is cleared before the put, so
                                // the envelope carries the alarm as off.
                                mAlarmBeanList.get(position).status = false;
                                if (AppUtils.isCloudMesh()) {
                                    HashMap<String, Object> putMap = new HashMap<>();
                                    String kvKey = AppContext.getMeshController().getCurrentMesh().netId + "." + mCurrDevice.netId + ".alarm";
                                    putMap.put("key", kvKey);
                                    putMap.put("value", DeviceDataJson.devAlarmListEnvelope(mAlarmBeanList));
                                    putMap.put("accessType", 1);
                                    Log.i("neu_data", "alarm==" + DeviceDataJson.devAlarmListEnvelope(mAlarmBeanList));
                                    TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            Log.i("neu_data", o.toString());
                                            // The lamp is told to disable the slot only after the
                                            // server has accepted the list.
                                            turnOff(alarmBean);
                                        }

                                        @Override
                                        public void onFailure(String code, String error) {
                                            showToast(error);
                                            // A failed put restores status true in both the device
                                            // map and the row, then redraws.
                                            mCurrDevice.alarms.get(alarmBean.id).status = true;
                                            mAlarmBeanList.get(position).status = true;

                                            AppContext.mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // Without a cloud mesh, the disable path runs at once.
                                    turnOff(alarmBean);
                                }
                            }
                        }
                    }
                });

                holder.editText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.swipeMenu.quickClose();
                        // Opens the editor on this slot with its hour, day mask (as "Dur"), minute
                        // (as "Min") and mode. Unlike the add button, it passes no type extra.
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        intent.putExtra("page_type", 1);
                        intent.putExtra("id", alarmBean.id);
                        intent.putExtra("hour", alarmBean.hour);
                        intent.putExtra("Dur", alarmBean.dur);
                        intent.putExtra("Min", alarmBean.min);
                        intent.putExtra("mode", alarmBean.mode);
                        intent.putExtra("mCurrMeshAddress", mMessAddress);
                        startActivity(intent);
                    }
                });

                 holder.deleteText.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         holder.swipeMenu.quickClose();
                         // The delete is refused with a message before anything is removed when
                         // the lamp is offline.
                         if (mCurrDevice.status == ConnectionStatus.OFFLINE) {
                             showToast(R.string.device_offline_not_set);
                         } else {
                             // The row leaves the list first, so the put sends the list without it
                             // and the screen drops it at once.
                             mAlarmBeanList.remove(alarmBean);
                             mAlarmDataAdapter.notifyDataSetChanged();
                             if (AppUtils.isCloudMesh()) {
                                 HashMap<String, Object> putMap = new HashMap<>();
                                 String kvKey = AppContext.getMeshController().getCurrentMesh().netId + "." + mCurrDevice.netId + ".alarm";
                                 putMap.put("key", kvKey);
                                 putMap.put("value", DeviceDataJson.devAlarmListEnvelope(mAlarmBeanList));
                                 putMap.put("accessType", 1);
                                 TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                     @Override
                                     public void onSuccess(Object o) {
                                         Log.i("neu_data", o.toString());
                                         // The slot is removed from the device map and the lamp
                                         // only after the server has accepted the shorter list.
                                         deleteAlarm(alarmBean);
                                     }

                                     @Override
                                     public void onFailure(String code, String error) {
                                         showToast(error);
                                         AppContext.mainHandler.post(new Runnable() {
                                             @Override
                                             public void run() {
                                                 // A failed put adds the alarm back at the end of the
                                                 // list and redraws it. The next onResume or fetch
                                                 // restores time order.
                                                 mAlarmBeanList.add(alarmBean);
                                                 mAlarmDataAdapter.notifyDataSetChanged();
                                             }
                                         });
                                     }
                                 });
                             } else {
                                 deleteAlarm(alarmBean);
                             }

                         }
                     }
                 });
                // The time text is set on every bind, for both repeating and one-time alarms.
                holder.timeText.setText(AppUtils.formatTime12h(alarmBean.hour, alarmBean.min));
            }
            return convertView;
        }

        /**
         * Marks the slot off in the device map and sends command 0x01 with the slot id and six
         * zero bytes. It then saves the map as alarm text and, on the main thread, redraws and
         * shows the off message. The caller has already cleared the list entry's status.
         */
        private void turnOff(AlarmBean alarmBean) {
            mCurrDevice.alarms.get(alarmBean.id).status = false;
            // For slot 3 the payload is 01 03 00 00 00 00 00 00.
            DeviceCommander.sendCommand(mMessAddress, (byte) 0xE5, new byte[]{0x01, (byte) alarmBean.id, 0, 0, 0, 0, 0, 0});
            AppContext.getDeviceTable().updateAlarmText(DeviceDataJson.alarmsToJson(AppContext.meshDevices.get(mMessAddress).alarms).toString(), Integer.toString(mMessAddress));
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(R.string.off);
                }
            });
        }

        /**
         * Marks the slot on in the device map and picks the event byte from dur and mode. It then
         * schedules the enable command, saves the map as alarm text, and redraws with the on
         * message. It is reached only from the row switch, either directly or after a successful
         * put.
         */
        private void turnOn(final AlarmBean alarmBean) {
            DeviceCommander.sendCurrentTime();
            int event;
            AppContext.meshDevices.get(mMessAddress).alarms.get(alarmBean.id).status = true;
            // One-time alarms use event bytes 0x80..0x82, repeating alarms 0x90..0x92
            if (alarmBean.dur == 0) {

                // Only one-time alarms store these two derived bytes on the bean; repeating alarms
                // leave mon and day as they were.
                alarmBean.mon = AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[0];
                alarmBean.day = AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[1];
                if (alarmBean.mode == 0) {
                    // Cast to byte, -0x80 is 0x80, -0x7f is 0x81 and -0x7e is 0x82, chosen by
                    // event mode being 0, 1, or anything higher.
                    event = -0x80;
                } else {
                    if (alarmBean.mode == 0x01) {
                        event = -0x7f;

                    } else {
                        event = -0x7e;
                    }

                }

            } else {
                // For a repeating alarm, mode 0 gives -0x70 (byte 0x90), mode 1 gives -0x6f
                // (0x91), and any other mode gives -0x6e. For example, mode 2 is sent as 0x92.
                if (alarmBean.mode == 0) {
                    event = -0x70;
                } else {
                    if (alarmBean.mode == 0x01) {
                        event = -0x6f;

                    } else {
                        event = -0x6e;
                    }

                }

            }
            // Copied into a final local so the delayed Runnable can read it.
            final int finalEvent = event;
            // The enable packet goes out on AppContext.mainHandler 300 ms after DeviceCommander.sendCurrentTime() was called, while the
            // in-memory flag and the saved copy below are updated at once, before the packet is
            // sent.
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Command 0x02 with the slot id and event byte. A repeating alarm sends 0 and
                    // its day mask dur in bytes 3 and 4; a one-time alarm sends the two bytes from
                    // AppUtils.buildTimeBytes(hour, minute) instead. The last byte is AppUtils.getTableByte(mode - 2) for modes above 1,
                    // else AppUtils.getTableByte(-1); mode 3 gives AppUtils.getTableByte(1).
                    DeviceCommander.sendCommand(mMessAddress, (byte) 0xE5, new byte[]{0x02,
                            (byte) alarmBean.id,
                            (byte) finalEvent,
                            alarmBean.dur != 0 ? (byte) 0 : AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[0],
                            alarmBean.dur != 0 ? (byte) (alarmBean.dur) : AppUtils.buildTimeBytes(alarmBean.hour, alarmBean.min)[1],
                            (byte) alarmBean.hour,
                            (byte) alarmBean.min,
                            0x00,
                            AppUtils.getTableByte(alarmBean.mode > 1 ? (alarmBean.mode - 2) : -1)});

                }
            }, 300);

            // The saved alarm text is rebuilt from the whole device map, which already has this
            // slot marked on.
            AppContext.getDeviceTable().updateAlarmText(DeviceDataJson.alarmsToJson(AppContext.meshDevices.get(mMessAddress).alarms).toString(), Integer.toString(mMessAddress));

            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(R.string.on);
                }
            });
        }
    }

    /**
     * Removes the slot from the device map, sends command 0x01 with only the slot id (for slot 3
     * the payload is 01 03), and saves the reduced map as alarm text. The delete handler has
     * already taken the row out of the list, so only a redraw is posted to AppContext.mainHandler.
     */
    private void deleteAlarm(AlarmBean alarmBean) {
        AppContext.meshDevices.get(mMessAddress).alarms.remove(alarmBean.id);
        DeviceCommander.sendCommand(mMessAddress, (byte) 0xE5, new byte[]{0x01, (byte) alarmBean.id});
        AppContext.getDeviceTable().updateAlarmText(DeviceDataJson.alarmsToJson(AppContext.meshDevices.get(mMessAddress).alarms).toString(), Integer.toString(mMessAddress));
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

}
