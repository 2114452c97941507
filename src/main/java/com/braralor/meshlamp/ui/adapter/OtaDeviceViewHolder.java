/*
 * Holds the four views of one firmware-update device row: name, icon, selection marker and
 * firmware text. They are looked up once when the holder is created and exposed as public fields
 * that OtaDeviceAdapter fills on each bind.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braralor.meshlamp.R;

public class OtaDeviceViewHolder extends RecyclerView.ViewHolder {
    public TextView mDevName;
    public ImageView mDevIcon;
    public ImageView mDevOtaStatus;
    public TextView mDevFirmware;

    public OtaDeviceViewHolder(View itemView) {
        super(itemView);
        mDevName = (TextView) itemView.findViewById(R.id.tv_device_name);
        mDevIcon = (ImageView) itemView.findViewById(R.id.iv_device_img);
        mDevOtaStatus = (ImageView) itemView.findViewById(R.id.ota_select_status);
        mDevFirmware = (TextView) itemView.findViewById(R.id.firmware_version);
    }
}
