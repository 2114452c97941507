/*
 * Shows mesh devices as a grid of icon-and-name items, one per DeviceBean in mDeviceList, where
 * the adapter position equals the list index. The list is filled all at once from a SparseArray,
 * or changed one device at a time through refreshData(DeviceBean, int) with the ADD_DEV,
 * UPDATE_DEV and DEL_DEV codes, each followed by the matching RecyclerView notify call. Each bind
 * captures the device's status, address, brightness and type. The listeners it sets use those
 * captured values to toggle power, send control commands, or open ContentActivity or
 * ThirdContentActivity for that address.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.DeviceCommander;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.ThirdContentActivity;
import com.braralor.meshlamp.views.CustomClickImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DeviceGridAdapter extends RecyclerView.Adapter {

    private static final String TAG = DeviceGridAdapter.class.getSimpleName();

    /**
     * Change codes for refreshData(DeviceBean, int); GroupGridAdapter reuses them for its own notifyData.
     */
    public static final int ADD_DEV = 0x01;
    public static final int UPDATE_DEV = 0x02;
    public static final int DEL_DEV = 0x03;

    /**
     * Activity used as the Context for every Intent and startActivity call made by the item
     * listeners.
     */
    private Activity mContext;

    /**
     * Backing list, created empty in the constructor and only cleared or changed in place
     * afterwards, never reassigned.
     */
    private List<DeviceBean> mDeviceList;

    public DeviceGridAdapter(Activity context) {

        this.mContext = context;
        mDeviceList = new ArrayList<>();

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated against the parent with attachToRoot false, so the item gets the parent's
        // layout params without being attached; there is a single view type.
        return new DeviceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_device_details_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder builds only DeviceViewHolder instances.
        final DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;

        final DeviceBean device = mDeviceList.get(position);
        if (device != null) {

            // Copied at bind time, so the listeners below act on the values the device had when
            // this item was last bound, not on later changes, until the item is rebound, for
            // example by UPDATE_DEV.
            final ConnectionStatus status = device.status;
            final int meshAddress = device.meshAddress;
            final int brightness = device.brightness;
            final int devType = device.type;
            deviceViewHolder.mDeviceIcon.setImageResource(device.icon);

            // Same navigation as onLongPress below, except that the gateway branch here checks
            // neither the service login nor the live status.
            deviceViewHolder.mClickArea.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Devices of type 49408 open the gateway page of ThirdContentActivity instead of
                    // the normal control page, and only when PrefsStore.getUserAccount() is not "MeshLamp"; otherwise a
                    // login reminder is shown.
                    if (devType == 49408) {
                        if (PrefsStore.getUserAccount().equals("MeshLamp")) {
                            AppUtils.showToast(AppContext.context.getString(R.string.login_reminder));
                        } else {
                            Intent intent = new Intent(mContext, ThirdContentActivity.class);

                            intent.putExtra("page_type", ThirdContentActivity.PAGE_GATEWAY);
                            intent.putExtra("mCurrMeshAddress", meshAddress);

                            mContext.startActivity(intent);
                        }

                    } else {
                        // Non-gateway devices open only when the captured status is not OFFLINE;
                        // both ON and OFF pass.
                        if (status == ConnectionStatus.OFFLINE) {
                            AppUtils.showToastById(R.string.offline_reminder);
                        } else {
                            Intent intent = new Intent(mContext, ContentActivity.class);

                            intent.putExtra("mCurrMeshAddress", meshAddress);
                            intent.putExtra("page_type", 0);
                            // The captured brightness goes along with the address, so
                            // ContentActivity receives the value seen at bind time.
                            intent.putExtra("brightness", brightness);

                            mContext.startActivity(intent);
                        }
                    }
                    // Always true, so the long click is consumed in every branch.
                    return true;
                }
            });

            // Every press pulses the icon first; then a captured ON sends power off, OFF sends
            // power on, OFFLINE shows the reminder, and any other status sends nothing.
            deviceViewHolder.mDeviceIcon.setOnPressEventListener(new CustomClickImageView.OnPressEventListener() {

                @Override
                public void onPress() {

                    AppUtils.pulseView(deviceViewHolder.mDeviceIcon);
                    if (status == ConnectionStatus.OFFLINE) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else if (status == ConnectionStatus.ON) {
                        DeviceCommander.setPower(meshAddress, false);
                    } else if (status == ConnectionStatus.OFF) {
                        DeviceCommander.setPower(meshAddress, true);
                    }

                }

                @Override
                public void onLongPressStart() {

                    if (status == ConnectionStatus.OFFLINE) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        // Two commands in fixed order: the D0 control now, then the Ea control 300
                        // ms later on the ThreadPoolHelper. The delayed one is sent without
                        // checking the status again.
                        DeviceCommander.sendCtrlD0(meshAddress);

                        ThreadPoolHelper.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceCommander.sendCtrlEa(meshAddress);
                            }
                        }, 300L);
                    }

                }

                @Override
                public void onLongPress() {

                    if (devType == 49408) {
                        if (PrefsStore.getUserAccount().equals("MeshLamp")) {
                            AppUtils.showToast(AppContext.context.getString(R.string.login_reminder));
                        } else {
                            // Unlike the other branches, this reads device.status live and also
                            // requires a logged-in service, so it can refuse a device that was
                            // online at bind time.
                            if (TelinkLightService.Instance().isLogin() && device.status != ConnectionStatus.OFFLINE) {
                                Intent intent = new Intent(mContext, ThirdContentActivity.class);

                                intent.putExtra("page_type", ThirdContentActivity.PAGE_GATEWAY);
                                intent.putExtra("mCurrMeshAddress", meshAddress);

                                mContext.startActivity(intent);
                            } else {
                                AppUtils.showToastById(R.string.offline_reminder);
                            }

                        }
                    } else {
                        if (status == ConnectionStatus.OFFLINE) {
                            AppUtils.showToastById(R.string.offline_reminder);
                        } else {
                            Intent intent = new Intent(mContext, ContentActivity.class);

                            intent.putExtra("mCurrMeshAddress", meshAddress);
                            intent.putExtra("page_type", 0);
                            intent.putExtra("brightness", brightness);

                            mContext.startActivity(intent);
                        }
                    }
                }
            });


            deviceViewHolder.mDeviceName.setText(device.name);

        }
    }

    @Override
    public int getItemCount() {

        // Returns the list size; a null or an empty list both give 0, so nothing is bound.
        return (mDeviceList != null && mDeviceList.size() != 0 ? mDeviceList.size() : 0);

    }

    /**
     * Replaces the whole list with the non-null values of sparseArray, in the SparseArray's
     * ascending key order, then redraws everything. A null argument leaves the list and view
     * unchanged, while an empty array clears the grid.
     */
    public void refreshData(SparseArray<DeviceBean> sparseArray) {

        if (sparseArray != null) {

            mDeviceList.clear();

            for (int i = 0; i < sparseArray.size(); i++) {

                DeviceBean newDevice = sparseArray.valueAt(i);
                if (newDevice != null) {

                    mDeviceList.add(newDevice);

                }
            }
            notifyDataSetChanged();

        }

    }

    /**
     * Applies one change and sends the matching fine-grained notify call. It is package-private,
     * so only callers in this package use it, and indexOf relies on DeviceBean.equals.
     */
    void refreshData(DeviceBean device, int refreshType) {

        if (mDeviceList != null) {

            int position;
            switch (refreshType) {

                case ADD_DEV:
                    // ADD_DEV appends, re-sorts ascending by meshAddress, then finds where the
                    // device landed. For example, addresses 1, 3, 5 plus 4 give 1, 3, 4, 5 and
                    // notifyItemInserted(2).
                    mDeviceList.add(device);
                    Collections.sort(mDeviceList, new Comparator() {
                                @Override
                                public int compare(Object o, Object o1) {
                                    return compareByAddress((DeviceBean) o, (DeviceBean) o1);
                                }

                                public int compareByAddress(DeviceBean o1, DeviceBean o2) {
                                    return o1.meshAddress - o2.meshAddress;
                                }
                            }
                    );
                    position = mDeviceList.indexOf(device);
                    notifyItemInserted(position);
                    break;
                case UPDATE_DEV:
                    // UPDATE_DEV leaves the list as it is and only rebinds the stored entry equal
                    // to device, so the changed values must already be in that stored bean.
                    position = mDeviceList.indexOf(device);
                    notifyItemChanged(position);
                    break;
                case DEL_DEV:

                    // The index is read before remove, because afterwards indexOf would no longer
                    // find the device.
                    position = mDeviceList.indexOf(device);
                    mDeviceList.remove(device);
                    notifyItemRemoved(position);
                    break;
            }
        }

    }

    /**
     * 清除grid view 中所有数据
     */
    public synchronized void clearCurrData() {

        if (mDeviceList != null) {

            // Empties the grid but keeps the list object, so later refreshData calls refill the
            // same list.
            mDeviceList.clear();
            notifyDataSetChanged();

        }

    }

}
