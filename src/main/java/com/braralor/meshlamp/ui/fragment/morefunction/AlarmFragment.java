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
import com.tuya.smart.common.qq;
import com.tuya.smart.common.qs;
import com.tuya.smart.common.qu;
import com.tuya.smart.common.rt;
import com.tuya.smart.common.rv;
import com.tuya.smart.common.sa;
import com.tuya.smart.common.sb;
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

public class AlarmFragment extends BaseFragment {
    public View mRootView;
    private ImageView mAddNewAlarm;
    private ListView mListView;
    private AlarmAdapter mAlarmDataAdapter;
    private qu mCurrDevice;
    private int mMessAddress;
    private List<qq> mAlarmBeanList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mCounterView = inflater.inflate(R.layout.fragment_alarm, container, false);
        mListView = (ListView) mCounterView.findViewById(R.id.alarm_data_list_view);
        mRootView = mCounterView;
        mAddNewAlarm = (ImageView) mCounterView.findViewById(R.id.add_new_device_alarm);
        View mLlBackView = mCounterView.findViewById(R.id.ll_back_view);
        mLlBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // Falls back to mesh address 1 when the launching intent has no address.
        mMessAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress", 1);
        mAlarmDataAdapter = new AlarmAdapter();
        mListView.setAdapter(mAlarmDataAdapter);
        mCurrDevice = qs.i.get(mMessAddress);

        mAddNewAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = 0;
                // Slots 1 to 4 are searched and slot 0 is never offered. If all four are taken,
                // position stays 0 and the limit toast is shown.
                for (int x = 1; x < 5; x++) {
                    if (mCurrDevice.l.get(x) == null) {
                        position = x;
                        break;
                    }
                }

                if (position >= 5 || position == 0) {
                    showToast(getResources().getString(R.string.max_alarm_reminder));
                } else {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    intent.putExtra("page_type", 1);
                    intent.putExtra("id", position);
                    intent.putExtra("mCurrMeshAddress", mMessAddress);
                    intent.putExtra("type", 0);
                    startActivity(intent);
                }
            }
        });
        return mCounterView;

    }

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
        // The device can be absent from qs.i, and then the list stays empty or unchanged.
        if (mCurrDevice != null) {
            // The list is reused and refilled from the device map on every resume, so edits made
            // in SettingActivity show up on return.
            if (mAlarmBeanList == null) {
                mAlarmBeanList = new ArrayList<>();
            } else {
                mAlarmBeanList.clear();
            }
            for (int x = 0; x < mCurrDevice.l.size(); x++) {
                mAlarmBeanList.add(mCurrDevice.l.valueAt(x));
            }
            // Rows are sorted by k in ascending order; the subtraction assumes k values small
            // enough not to overflow.
            Collections.sort(mAlarmBeanList, new Comparator<qq>() {
                @Override
                public int compare(qq lhs, qq rhs) {
                    return lhs.k - rhs.k;
                }
            });
            getRemoteData(mCurrDevice);
        }
        mAlarmDataAdapter.notifyDataSetChanged();

    }

    private void getRemoteData(final qu device) {
        // Remote storage is read only when rv.b() is true and a network is present; otherwise the
        // list shows only the local copy built in onResume.
        if (rv.b()) {
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                rt.a().b(new Runnable() {
                    @Override
                    public void run() {
                        final HashMap<String, Object> getMap = new HashMap<>();
                        // The storage key is "<netId>.<device u>.alarm", the same key the put
                        // requests below write to.
                        String getKvValue = qs.i().j().netId + "." + device.u + ".alarm";
                        getMap.put("key", getKvValue);
                        getMap.put("accessType", 1);
                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.get", "1.0", getMap, new IRequestCallback() {
                            @Override
                            public void onSuccess(Object o) {
                                Log.i("neu_data", o.toString());
                                // A Boolean response is ignored and only a JSON body with a
                                // "value" array replaces the alarms.
                                if (!(o instanceof Boolean)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(o.toString());
                                        if (jsonObject.optJSONArray("value") != null) {
                                            String text = jsonObject.optJSONArray("value").toString();
                                            Log.i("neu_data", text);
                                            SparseArray<qq> alarmBean = sa.g(text);
                                            // The server's alarms replace the device's whole map.
                                            // This runs off the main thread, so the adapter is
                                            // only told to refresh through qs.d.
                                            qs.i.get(mMessAddress).l = alarmBean;
                                            mAlarmBeanList.clear();

                                            for (int x=0;x<alarmBean.size();x++){
                                                mAlarmBeanList.add(alarmBean.valueAt(x));
                                            }
                                            Collections.sort(mAlarmBeanList, new Comparator<qq>() {
                                                @Override
                                                public int compare(qq lhs, qq rhs) {
                                                    return lhs.k - rhs.k;
                                                }
                                            });

                                            qs.c().c(sa.a(alarmBean).toString(), Integer.toString(mMessAddress));
                                            qs.d.post(new Runnable() {
                                                @Override
                                                public void run() {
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
                            public void onFailure(String s, String s1) {
                                showToast(s1);
                            }
                        });
                    }
                });
            }
        }
    }

    class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until the first onResume builds the list.
            return mAlarmBeanList == null ? 0 : mAlarmBeanList.size();
        }

        @Override
        public Object getItem(int position) {
            return getAlarmBean(position);
        }

        public qq getAlarmBean(int position) {
            return mAlarmBeanList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final AlarmViewHolder holder;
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

            // Null entries are skipped, and their recycled row keeps whatever it showed before.
            final qq alarmBean = mAlarmBeanList.get(position);
            if (alarmBean != null) {

                // A non-zero e is a day mask for a repeating alarm; each non-zero entry from
                // rv.a(e) selects the week_data label at the same index.
                if (alarmBean.e != 0x00) {
                    holder.statusSwitch.setChecked(alarmBean.f);
                    StringBuffer stringBuffer = new StringBuffer();
                    int[] weekData = rv.a(alarmBean.e);
                    for (int i = 0; i < weekData.length; i++) {
                        if (weekData[i] != 0) {
                            stringBuffer.append(getActivity().getResources().getStringArray(R.array.week_data)[i]).append(" ");
                        }
                    }
                    // g indexes alarm_event_data directly, so it must stay within that array's
                    // length.
                    stringBuffer.append(",  ").append(getResources().getStringArray(R.array.alarm_event_data)[alarmBean.g]);
                    holder.weekText.setText(stringBuffer);
                } else {
                    holder.weekText.setText(getString(R.string.never_repeat) + ", " + getResources().getStringArray(R.array.alarm_event_data)[alarmBean.g]);

                    if (alarmBean.f) {
                        // A one-time alarm that is still enabled is drawn as on this time, but f
                        // is cleared when rv.a(alarmBean) returns true, so the next redraw shows
                        // it off.
                        alarmBean.f = !rv.a(alarmBean);
                        holder.statusSwitch.setChecked(true);
                    } else {
                        holder.statusSwitch.setChecked(false);

                    }
                }

                holder.statusSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // While offline, the switch stays in its toggled position but no state is
                        // changed.
                        if (mCurrDevice.e == ConnectionStatus.OFFLINE) {
                            showToast("Device is offline.Unable to Change");
                        } else {
                            // The flag is set before the request. If the put fails, it is reset to
                            // false in both the device map and the list, and the row is redrawn.
                            if (isChecked) {
                                alarmBean.f = true;
                                if (rv.b()) {
                                    // When rv.b() is true and this slot is no longer in the device
                                    // map, nothing is sent and f stays true.
                                    if (qs.i.get(mMessAddress).l.get(alarmBean.a) != null) {
                                        HashMap<String, Object> putMap = new HashMap<>();
                                        String getKvValue = qs.i().j().netId + "." + mCurrDevice.u + ".alarm";
                                        putMap.put("key", getKvValue);
                                        putMap.put("value", sa.c(mAlarmBeanList));
                                        putMap.put("accessType", 1);
                                        Log.i("neu_data", "alarm==" + sa.c(mAlarmBeanList));
                                        TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                            @Override
                                            public void onSuccess(Object o) {
                                                Log.i("neu_data", o.toString());
                                                turnOn(alarmBean);
                                            }

                                            @Override
                                            public void onFailure(String s, String s1) {
                                                showToast(s1);
                                                qs.i.get(mMessAddress).l.get(alarmBean.a).f = false;
                                                alarmBean.f = false;
                                                qs.d.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        });
                                    }

                                } else {
                                    turnOn(alarmBean);
                                }

                            } else {
                                // Cleared before the request and set back to true if the put
                                // fails. The upload sends the whole list with this alarm already
                                // off.
                                mAlarmBeanList.get(position).f = false;
                                if (rv.b()) {
                                    HashMap<String, Object> putMap = new HashMap<>();
                                    String getKvValue = qs.i().j().netId + "." + mCurrDevice.u + ".alarm";
                                    putMap.put("key", getKvValue);
                                    putMap.put("value", sa.c(mAlarmBeanList));
                                    putMap.put("accessType", 1);
                                    Log.i("neu_data", "alarm==" + sa.c(mAlarmBeanList));
                                    TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                        @Override
                                        public void onSuccess(Object o) {
                                            Log.i("neu_data", o.toString());
                                            turnOff(alarmBean);
                                        }

                                        @Override
                                        public void onFailure(String s, String s1) {
                                            showToast(s1);
                                            mCurrDevice.l.get(alarmBean.a).f = true;
                                            mAlarmBeanList.get(position).f = true;

                                            qs.d.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    });
                                } else {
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
                        Intent intent = new Intent(getActivity(), SettingActivity.class);
                        intent.putExtra("page_type", 1);
                        // The edit page gets the existing slot id and the current fields, so
                        // saving there overwrites this slot rather than taking a new one.
                        intent.putExtra("id", alarmBean.a);
                        intent.putExtra("hour", alarmBean.c);
                        intent.putExtra("Dur", alarmBean.e);
                        intent.putExtra("Min", alarmBean.d);
                        intent.putExtra("mode", alarmBean.g);
                        intent.putExtra("mCurrMeshAddress", mMessAddress);
                        startActivity(intent);
                    }
                });

                 holder.deleteText.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View v) {
                         holder.swipeMenu.quickClose();
                         // Deletion is refused while the device is offline, so the mesh and the
                         // list do not diverge.
                         if (mCurrDevice.e == ConnectionStatus.OFFLINE) {
                             showToast(R.string.device_offline_not_set);
                         } else {
                             // Removed before the upload so the put carries the list without it.
                             // On failure it is appended at the end, so the sort order only
                             // returns at the next onResume.
                             mAlarmBeanList.remove(alarmBean);
                             if (rv.b()) {
                                 HashMap<String, Object> putMap = new HashMap<>();
                                 String getKvValue = qs.i().j().netId + "." + mCurrDevice.u + ".alarm";
                                 putMap.put("key", getKvValue);
                                 putMap.put("value", sa.c(mAlarmBeanList));
                                 putMap.put("accessType", 1);
                                 TuyaSmartRequest.getInstance().requestWithApiName("tuya.m.kv.storage.put", "1.0", putMap, new IRequestCallback() {
                                     @Override
                                     public void onSuccess(Object o) {
                                         Log.i("neu_data", o.toString());
                                         deleteAlarm(alarmBean);
                                     }

                                     @Override
                                     public void onFailure(String s, String s1) {
                                         showToast(s1);
                                         mAlarmBeanList.add(alarmBean);
                                         qs.d.post(new Runnable() {
                                             @Override
                                             public void run() {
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
                holder.timeText.setText(rv.a(alarmBean.c, alarmBean.d));
            }
            return convertView;
        }

        private void turnOff(qq alarmBean) {
            mCurrDevice.l.get(alarmBean.a).f = false;
            // Command 0x01 with the slot id, padded with six zero bytes, disables the alarm in
            // that slot.
            sb.a(mMessAddress, (byte) -27, new byte[]{0x01, (byte) alarmBean.a, 0, 0, 0, 0, 0, 0});
            qs.c().c(Integer.toString(mMessAddress), sa.a(qs.i.get(mMessAddress).l).toString());
            qs.d.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(getString(R.string.off));
                }
            });
        }

        private void turnOn(final qq alarmBean) {
            sb.a();
            int i;
            qs.i.get(mMessAddress).l.get(alarmBean.a).f = true;
            // One-time alarms use event bytes 0x80..0x82, repeating alarms 0x90..0x92
            if (alarmBean.e == 0) {

                // Only one-time alarms store these two derived bytes on the bean; repeating alarms
                // leave h and i as they were.
                alarmBean.h = rv.b(alarmBean.c, alarmBean.d)[0];
                alarmBean.i = rv.b(alarmBean.c, alarmBean.d)[1];
                if (alarmBean.g == 0) {
                    // Cast to byte, -0x80 is 0x80, -0x7f is 0x81 and -0x7e is 0x82, chosen by
                    // event mode g being 0, 1, or anything higher.
                    i = -0x80;
                } else {
                    if (alarmBean.g == 0x01) {
                        i = -0x7f;

                    } else {
                        i = -0x7e;
                    }

                }

            } else {
                if (alarmBean.g == 0) {
                    // Here -0x70 becomes 0x90, -0x6f becomes 0x91 and -0x6e becomes 0x92.
                    i = -0x70;
                } else {
                    if (alarmBean.g == 0x01) {
                        i = -0x6f;

                    } else {
                        i = -0x6e;
                    }

                }

            }
            final int finalI = i;
            // The enable packet goes out on qs.d 300 ms after sb.a() was called, while the
            // in-memory flag and the saved copy below are updated at once, before the packet is
            // sent.
            qs.d.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Command 0x02 with the slot id and event byte. A repeating alarm sends 0 and
                    // its day mask e in bytes 3 and 4; a one-time alarm sends the two bytes from
                    // rv.b(hour, minute) instead. The last byte is rv.h(g - 2) for modes above 1,
                    // else rv.h(-1); mode 3 gives rv.h(1).
                    sb.a(mMessAddress, (byte) -27, new byte[]{0x02,
                            (byte) alarmBean.a,
                            (byte) finalI,
                            alarmBean.e != 0 ? (byte) 0 : rv.b(alarmBean.c, alarmBean.d)[0],
                            alarmBean.e != 0 ? (byte) (alarmBean.e) : rv.b(alarmBean.c, alarmBean.d)[1],
                            (byte) alarmBean.c,
                            (byte) alarmBean.d,
                            0x00,
                            rv.h(alarmBean.g > 1 ? (alarmBean.g - 2) : -1)});

                }
            }, 300);

            qs.c().c(Integer.toString(mMessAddress), sa.a(qs.i.get(mMessAddress).l).toString());

            qs.d.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                    showToast(getString(R.string.on));
                }
            });
        }
    }

    private void deleteAlarm(qq alarmBean) {
        qs.i.get(mMessAddress).l.remove(alarmBean.a);
        // The same 0x01 command with only the slot id removes the alarm. The map entry is dropped
        // first so the saved copy no longer has it.
        sb.a(mMessAddress, (byte) -27, new byte[]{0x01, (byte) alarmBean.a});
        qs.c().c(sa.a(qs.i.get(mMessAddress).l).toString(), Integer.toString(mMessAddress));
        qs.d.post(new Runnable() {
            @Override
            public void run() {
                mAlarmDataAdapter.notifyDataSetChanged();
            }
        });
    }

}
