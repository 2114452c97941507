/*
 * Lists devices for firmware update from a SparseArray and binds each row by index through
 * valueAt, not by key. Each row shows firmware text, an icon, a name and a selected or unselected
 * marker. Data arrives only through refreshData, and until then the list is empty.
 */
package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.OtaDeviceItem;
import com.braralor.meshlamp.R;

public class OtaDeviceAdapter extends RecyclerView.Adapter {
    public Context mContext;
    public SparseArray<OtaDeviceItem> mSparseArray;

    public OtaDeviceAdapter(Context context) {
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the inflater does not apply layout parameters from the
        // item's root.
        View view = View.inflate(mContext, R.layout.ota_device_item, null);
        return new OtaDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OtaDeviceItem otaDeviceBean = mSparseArray.valueAt(position);
        OtaDeviceViewHolder otaDeviceViewHolder = (OtaDeviceViewHolder) holder;
        otaDeviceViewHolder.mDevFirmware.setText(otaDeviceBean.device.firmware);
        // An icon of 0 is replaced in the device bean itself, so later binds and other readers of
        // that bean see the default drawable.
        if (otaDeviceBean.device.icon == 0) {
            otaDeviceBean.device.icon = R.drawable.icon_device_unknow_light_on;
        }
        otaDeviceViewHolder.mDevIcon.setImageResource(otaDeviceBean.device.icon);
        otaDeviceViewHolder.mDevName.setText(otaDeviceBean.device.name);
        otaDeviceViewHolder.mDevOtaStatus.setImageResource(otaDeviceBean.device.selected ? R.drawable.device_set_group_selected :
                R.drawable.device_setting_group_normal);
    }

    @Override
    public int getItemCount() {
        return mSparseArray == null ? 0 : mSparseArray.size();
    }

    /**
     * The position is an index into the array, as in onBindViewHolder, not a device key.
     */
    public OtaDeviceItem getItem(int position) {
        return mSparseArray.valueAt(position);
    }

    /**
     * The array is swapped and redrawn together on the UI handler, so callers on other threads can
     * use it. A null array leaves the current data.
     */
    public synchronized void refreshData(final SparseArray<OtaDeviceItem> sparseArray) {
        if (sparseArray != null) {
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSparseArray = sparseArray;
                    notifyDataSetChanged();
                }
            });
        }

    }
}
