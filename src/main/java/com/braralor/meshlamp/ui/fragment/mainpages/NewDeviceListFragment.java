/*
 * Home room page with two three-column grids, one for devices and one for groups, plus an arrow
 * image that hides or shows the group grid. Device data is pushed in through notifyDataSetChanged,
 * which posts the adapter refresh to the main handler. The click listener flips isShowAllDevice
 * and derives the arrow rotation and group-grid visibility from it.
 */
package com.braralor.meshlamp.ui.fragment.mainpages;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.GroupBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.ui.adapter.DeviceGridAdapter;
import com.braralor.meshlamp.ui.adapter.GroupGridAdapter;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.util.List;

/**
 * 主页 房间 设备列表
 */
public class NewDeviceListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private DeviceGridAdapter mDeviceAdapter;
    private ImageView mIvMoreDevice;
    private RecyclerView mGroupGridView;
    /**
     * True means the group grid is GONE and the arrow sits at rotation 0. False means the grid is
     * VISIBLE and the arrow is at 180.
     */
    public boolean isShowAllDevice = false;
    public List<GroupBean> mGroupList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_device_list, container, false);
        mIvMoreDevice = (ImageView) view.findViewById(R.id.iv_more_room);
        mGroupGridView = (RecyclerView) view.findViewById(R.id.group_gridview);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.device_recyclerView);

        mDeviceAdapter = new DeviceGridAdapter(getActivity());

        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mRecyclerView.setAdapter(mDeviceAdapter);

        // Once this method returns, this adapter is reachable only through mGroupGridView.
        GroupGridAdapter groupGroupAdapter = new GroupGridAdapter(getActivity());
        mGroupGridView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mGroupGridView.setAdapter(groupGroupAdapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart, so it is attached again on each start. setOnClickListener replaces the
        // earlier listener, so clicks never stack. Example: the first click turns false into true
        // (rotation 0, grid GONE), and the next click restores 180 and VISIBLE.
        mIvMoreDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowAllDevice = !isShowAllDevice;
                mIvMoreDevice.setRotation(isShowAllDevice ? 0 : 180);
                mGroupGridView.setVisibility(isShowAllDevice ? View.GONE : View.VISIBLE);
            }
        });
    }


    /**
     * Every array is forwarded, with no scroll-state gate. run dereferences mDeviceAdapter, so
     * calls belong after onCreateView.
     */
    public synchronized void notifyDataSetChanged(final SparseArray<DeviceBean> array) {
        AppContext.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                mDeviceAdapter.refreshData(array);
            }
        });
    }
}
