/*
 * Holds the views of one device grid item, looked up once from the inflated
 * view_device_details_item layout, so DeviceGridAdapter can set the icon, name and listeners on
 * each bind without searching again.
 */
package com.braralor.meshlamp.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.meshlamp.R;
import com.braralor.meshlamp.views.CustomClickImageView;

public class DeviceViewHolder extends RecyclerView.ViewHolder{
    public CustomClickImageView mDeviceIcon;
    public TextView mDeviceName;
    public LinearLayout mClickArea;
    public View mMarkView;


    public DeviceViewHolder(View itemView) {
        super(itemView);

        mDeviceIcon = itemView.findViewById(R.id.iv_device_icon);
        mDeviceName = itemView.findViewById(R.id.tv_device_name);
        mClickArea=itemView.findViewById(R.id.llayout_click_area);
    }
}
