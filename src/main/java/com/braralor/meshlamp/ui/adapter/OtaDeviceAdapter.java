package com.braralor.meshlamp.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.qs;
import com.tuya.smart.common.qz;
import com.braralor.meshlamp.R;

/**
 * Lists devices for OTA, one row per entry of the sparse array in key order.
 */
public class OtaDeviceAdapter extends RecyclerView.Adapter {
    public Context mContext;
    public SparseArray<qz> mSparseArray;

    public OtaDeviceAdapter(Context context) {
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so root layout params from the item XML are not applied.
        View view = View.inflate(mContext, R.layout.ota_device_item, null);
        OtaDeviceViewHolder otaDeviceViewHolder = new OtaDeviceViewHolder(view);
        return otaDeviceViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // valueAt gives rows in ascending key order, so positions follow device keys rather than
        // insertion order.
        qz otaDeviceBean = mSparseArray.valueAt(position);
        OtaDeviceViewHolder otaDeviceViewHolder = (OtaDeviceViewHolder) holder;
        otaDeviceViewHolder.mDevFirmware.setText(otaDeviceBean.a.i);
        if (otaDeviceBean.a.c == 0) {
            // A zero icon id means none was set; the fallback is written back into the bean, so
            // later binds use it too.
            otaDeviceBean.a.c = R.drawable.icon_device_unknow_light_on;
        }
        otaDeviceViewHolder.mDevIcon.setImageResource(otaDeviceBean.a.c);
        otaDeviceViewHolder.mDevName.setText(otaDeviceBean.a.d);
        otaDeviceViewHolder.mDevOtaStatus.setImageResource(otaDeviceBean.a.j ? R.drawable.device_set_group_selected :
                R.drawable.device_setting_group_normal);
    }

    @Override
    public int getItemCount() {
        return mSparseArray == null ? 0 : mSparseArray.size();
    }

    public OtaDeviceViewHolder getItem(int position) {
        // This calls itself with no base case, so any call keeps recursing until the stack
        // overflows.
        return getItem(position);
    }

    /**
     * The array is swapped at once but the redraw is posted to the UI handler, so callers on other
     * threads can use it. A null array leaves the current data.
     */
    public synchronized void refreshData(SparseArray<qz> mSparseArray) {
        if (mSparseArray != null) {
            this.mSparseArray = mSparseArray;
            qs.d.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

    }
}
