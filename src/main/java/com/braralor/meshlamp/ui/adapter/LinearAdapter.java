/*
 * Builds a two-row list whose rows each host a nested RecyclerView: position 0 shows mesh groups
 * in a linear list with an add button and an expand arrow, and position 1 shows devices in a
 * three-column grid. Binding a row creates its inner adapter once and captures that row's count
 * TextView. The refresh methods and the group callbacks later write to that view, so they only
 * take effect after the matching row has been bound. A new group takes the lowest free address in
 * a fixed range. It is written to the current mesh's group table and to AppContext.meshGroups, and
 * then shown through the main handler.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.api.bluemesh.IAddGroupCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LinearAdapter extends RecyclerView.Adapter {
    private static final String TAG = LinearAdapter.class.getSimpleName();
    /**
     * Row titles. Their count sets the row count, and indexes 0 and 1 select the group and device
     * sections.
     */
    private List<String> mTitleList;
    private Activity mContext;
    private DividerGridItemDecoration mDividerGridItemDecoration;
    private GroupGridAdapter mGroupGridAdapter;
    private SparseArray<DeviceBean> mDevSparseArray;
    private DeviceGridAdapter mDeviceGridAdapter;
    /**
     * Count label of the device row, captured when row 1 is bound. The refresh methods write to it
     * only once mDeviceGridAdapter exists, and that adapter is created in the same bind.
     */
    private TextView mDevNum;
    /**
     * Count label of the group row, captured when row 0 is bound and read by showGroupNum.
     */
    private TextView mGroupNum;
    /**
     * Name and address chosen by the last addGroup call. An empty name and zero address mean no
     * free address was found.
     */
    private String groupName = "";
    private int groupMeshAddress = 0;
    // Group addresses asked of the cloud whose answer has not come yet.
    private List<Integer> mPendingAddresses = new ArrayList<>();

    public LinearAdapter(List<String> dataList, Activity context) {
        mTitleList = dataList;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext.getApplicationContext())
                .inflate(R.layout.view_linear_item, parent, false);
        return new LinearItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        String name = mTitleList.get(position);
        LinearLayoutManager linearLayoutManager;
        GridLayoutManager gridLayoutManager;
        // A holder can be reused for either position, so each case resets the visibilities and the
        // divider that the other case may have changed.
        switch (position) {
            case 0:
                ((LinearItemViewHolder) holder).mTvItemTile.setText(name);
               linearLayoutManager= new LinearLayoutManager(mContext);
                ((LinearItemViewHolder) holder).mRecyclerView.setLayoutManager(linearLayoutManager);
                // Inner adapters are created once and kept across rebinds, so their data survives
                // the row being rebound.
                if (mGroupGridAdapter == null)
                    mGroupGridAdapter = new GroupGridAdapter(mContext);
                ((LinearItemViewHolder) holder).mReminderText.setVisibility(View.GONE);
                // The row may have shown the device section before, which hides these two.
                ((LinearItemViewHolder) holder).mMoreArrow.setVisibility(View.VISIBLE);
                ((LinearItemViewHolder) holder).mAddGroup.setVisibility(View.VISIBLE);
                if (mDividerGridItemDecoration == null) {
                    mDividerGridItemDecoration = new DividerGridItemDecoration(mContext, (int) AppUtils.dpToPx(5.0), 0, false);
                }
                // Removed first, so a rebind of the same row does not stack a second divider.
                ((LinearItemViewHolder) holder).mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);
                ((LinearItemViewHolder) holder).mRecyclerView.addItemDecoration(mDividerGridItemDecoration);
                mGroupNum = ((LinearItemViewHolder) holder).mShowDeviceNum;
                showGroupNum();
                ((LinearItemViewHolder) holder).mRecyclerView.setAdapter(mGroupGridAdapter);
                if (mGroupGridAdapter != null)
                    mGroupGridAdapter.refreshData();
                // The listener is set again on each bind, so removing a group refreshes the count
                // label held in mGroupNum.
                mGroupGridAdapter.setGroupRemoveListener(new GroupGridAdapter.GroupRemoveListener() {
                    @Override
                    public void onGroupRemoved() {
                        showGroupNum();
                    }
                });
                ((LinearItemViewHolder) holder).mAddGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addGroup();
                        // After adding, a list left expanded is collapsed by clicking the arrow
                        // from code. That click runs the isExtend branch and clears the flag.
                        if (((LinearItemViewHolder) holder).isExtend) {
                            ((LinearItemViewHolder) holder).mMoreArrow.performClick();
                        }
                    }
                });
                ((LinearItemViewHolder) holder).mMoreArrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isExtend starts false. The first tap turns the arrow to 0, calls
                        // setAllGroup(false) and sets the flag true. The next tap turns the arrow
                        // to 180, calls setAllGroup(true) and clears the flag.
                        if (((LinearItemViewHolder) holder).isExtend) {
                            v.setRotation(180);
                            if (mGroupGridAdapter != null)
                                mGroupGridAdapter.setAllGroup(true);
                        } else {
                            v.setRotation(0);
                            if (mGroupGridAdapter != null)
                                mGroupGridAdapter.setAllGroup(false);
                        }
                        ((LinearItemViewHolder) holder).isExtend = !((LinearItemViewHolder) holder).isExtend;
                    }
                });
                break;
            case 1:
                ((LinearItemViewHolder) holder).mTvItemTile.setText(name);
                ((LinearItemViewHolder) holder).mMoreArrow.setVisibility(View.GONE);
                ((LinearItemViewHolder) holder).mAddGroup.setVisibility(View.GONE);
                ((LinearItemViewHolder) holder).mReminderText.setVisibility(View.VISIBLE);
                // The row may have shown the group section before, with its divider.
                ((LinearItemViewHolder) holder).mRecyclerView.removeItemDecoration(mDividerGridItemDecoration);
                mDevNum = ((LinearItemViewHolder) holder).mShowDeviceNum;
                // The count appears only once a device set exists. With zero entries the label is
                // hidden rather than showing 0.
                if (mDevSparseArray != null) {
                    ((LinearItemViewHolder) holder).mShowDeviceNum.setText("— " + mDevSparseArray.size());
                    ((LinearItemViewHolder) holder).mShowDeviceNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
                }
                gridLayoutManager = new GridLayoutManager(mContext, 3);
                //Cancel the RecyclerView default setting
                ((LinearItemViewHolder) holder).mRecyclerView.setLayoutManager(gridLayoutManager);
                ((LinearItemViewHolder) holder).mRecyclerView.getItemAnimator().setAddDuration(0);
                ((LinearItemViewHolder) holder).mRecyclerView.getItemAnimator().setChangeDuration(0);
                ((LinearItemViewHolder) holder).mRecyclerView.getItemAnimator().setMoveDuration(0);
                ((LinearItemViewHolder) holder).mRecyclerView.getItemAnimator().setRemoveDuration(0);
                ((SimpleItemAnimator) ((LinearItemViewHolder) holder).mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
                if (mDeviceGridAdapter == null)
                    mDeviceGridAdapter = new DeviceGridAdapter(mContext);
                ((LinearItemViewHolder) holder).mRecyclerView.setAdapter(mDeviceGridAdapter);
                break;
        }
    }

    /**
     * Writes the group count as "— N" and hides the label when N is 0. Does nothing while
     * meshGroups is null. Needs mGroupNum, which is set when row 0 is bound.
     */
    private void showGroupNum() {
        if (AppContext.meshGroups!= null) {
            mGroupNum.setText("— " + AppContext.meshGroups.size());
            mGroupNum.setVisibility(AppContext.meshGroups.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Picks the first address from 32785 up to 32984 that is neither in meshGroups nor awaiting a
     * cloud reply. The name is the single_group string plus the address's position in the range,
     * so 32785 gives 1 and 32984 gives 200. For example, with 32785 and 32786 taken and 32787
     * pending, it picks 32788 with suffix 4. In a cloud mesh the group is created remotely first;
     * otherwise it is stored locally at once.
     */
    private void addGroup() {
        // Reset here so that a search finding no address leaves both values empty and falls
        // through to the toast below.
        groupName = "";
        groupMeshAddress = 0;
        GroupBean group;
        // Assumes AppContext.meshGroups is not null; unlike showGroupNum there is no null check here.
        for (int x = 32785; x < 32985; x++) {
            group = AppContext.meshGroups.get(x);
            if (group == null && !mPendingAddresses.contains(x)) {
                groupMeshAddress = x;
                groupName = mContext.getString(R.string.single_group) + (x - 32784);
                break;
            }
        }
        // The loop sets both values together, so this check fails only when all 200 addresses are
        // in use or pending.
        if (!TextUtils.isEmpty(groupName) && groupMeshAddress != 0) {
            if (AppUtils.isCloudMesh()) {
                // The reply stores the name and address of its own request; the address stays taken
                // until then, so a second tap picks the next one.
                final String name = groupName;
                final int address = groupMeshAddress;
                mPendingAddresses.add(address);
                AppContext.blueMesh.addGroup(groupName, Integer.toString(groupMeshAddress), new IAddGroupCallback() {
                    @Override
                    public void onSuccess(final long groupId) {
                        mPendingAddresses.remove(Integer.valueOf(address));
                        final GroupBean group = new GroupBean();
                        group.meshAddress = address;
                        group.netId = groupId;
                        group.name = name;
                        group.icon = 0;
                        group.deviceIds = new SparseArray<>();
                        group.meshGroup = TuyaBlueMesh.newMeshGroupInstance(groupId);
                        group.ctrlKeyBind = new ArrayList<>();
                        // The table name is set to the current mesh's group table before the
                        // insert, so the row lands in that mesh's table. The cloud group id is
                        // stored as a string.
                        AppContext.getGroupTable().setTableName(AppContext.getMeshController().getCurrentMesh().groupTable);
                        AppContext.getGroupTable().insertGroup(group.name, Integer.toString(group.meshAddress), "", "", "","0", Long.toString(groupId), "");
                        AppContext.meshGroups.put(group.meshAddress, group);
                        // Posted to mainHandler, so the grid and the label change on that
                        // handler's thread rather than in the callback.
                        AppContext.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mGroupGridAdapter != null)
                                    mGroupGridAdapter.notifyData(group, -1, 1);
                                showGroupNum();
                            }
                        });
                    }

                    @Override
                    public void onError(String code, String error) {
                        // Releasing the address on failure lets the next tap try it again. The
                        // callback's error text is shown as a toast.
                        mPendingAddresses.remove(Integer.valueOf(address));
                        AppUtils.showToast(error);
                    }
                });
            } else {
                // Without a cloud mesh the group gets no network id or mesh group object, and the
                // id field of the table row is left empty.
                final GroupBean newGroup = new GroupBean();
                newGroup.meshAddress = groupMeshAddress;
                newGroup.name = groupName;
                newGroup.icon = 0;
                newGroup.deviceIds = new SparseArray<>();
                newGroup.ctrlKeyBind = new ArrayList<>();
                AppContext.getGroupTable().setTableName(AppContext.getMeshController().getCurrentMesh().groupTable);
                AppContext.getGroupTable().insertGroup(newGroup.name, Integer.toString(newGroup.meshAddress), "", "", "","0", "", "");
                AppContext.meshGroups.put(newGroup.meshAddress, newGroup);
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mGroupGridAdapter != null)
                            mGroupGridAdapter.notifyData(newGroup, -1, 1);
                        showGroupNum();
                    }
                });

            }
        } else {
            AppUtils.showToast("sorry, your groups number too much!!!");
        }
    }

    @Override
    public int getItemCount() {
        return AppUtils.isEmpty(mTitleList) ? 0 : mTitleList.size();
    }

    /**
     * Replaces the device set and updates the count. Until row 1 has been bound and created
     * mDeviceGridAdapter, the call is ignored and the set is not stored. A null set keeps the
     * current one.
     */
    public void refreshData(SparseArray<DeviceBean> deviceSparseArray) {
        if (mDeviceGridAdapter != null && deviceSparseArray != null) {
            mDevSparseArray = deviceSparseArray;
            mDeviceGridAdapter.refreshData(mDevSparseArray);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Applies a single device change; only type 1 adds or replaces by device.meshAddress, and other types
     * are passed only to the grid adapter. The set is created first so the count is never read
     * from null.
     */
    public void refreshData(DeviceBean device, int type) {
        if (mDevSparseArray == null)
            mDevSparseArray = new SparseArray<>();
        if (mDeviceGridAdapter != null && device != null) {
            switch (type) {
                case 1:
                    // A device whose mesh address is already present replaces that entry, so the
                    // count stays the same.
                    mDevSparseArray.put(device.meshAddress, device);
                    break;
            }
            mDeviceGridAdapter.refreshData(device, type);
            mDevNum.setText("— " + mDevSparseArray.size());
            mDevNum.setVisibility(mDevSparseArray.size() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Rebinds both rows, which rewrites the group count through showGroupNum, then reloads the
     * group grid. Does nothing before row 0 has been bound.
     */
    public void refreshGroup() {
        if (mGroupGridAdapter != null) {
            this.notifyDataSetChanged();
            mGroupGridAdapter.refreshData();
        }
    }

    /**
     * Empties the device grid and the local set in place, so later single-device updates keep
     * using the same SparseArray. Does nothing before row 1 has been bound.
     */
    public void clearCurrData() {
        if (mDeviceGridAdapter != null) {
            mDeviceGridAdapter.clearCurrData();
            if (mDevSparseArray != null)
                mDevSparseArray.clear();
        }
    }

    /**
     * Views of one section row, looked up once when the holder is created.
     */
    class LinearItemViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView mRecyclerView;
        private ImageView mMoreArrow;
        private TextView mTvItemTile;
        private TextView mShowDeviceNum;
        private TextView mReminderText;
        private View mAddGroup;
        /**
         * Expand state of the arrow toggle. It is kept per holder, so it persists when the same
         * holder is bound again.
         */
        private boolean isExtend = false;

        LinearItemViewHolder(View itemView) {
            super(itemView);
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.specific_data_recyclerView);
            mMoreArrow = (ImageView) itemView.findViewById(R.id.iv_more_room);
            mAddGroup = itemView.findViewById(R.id.main_item_add_group);
            mTvItemTile = (TextView) itemView.findViewById(R.id.tv_main_item_title);
            mShowDeviceNum = (TextView) itemView.findViewById(R.id.tv_current_num);
            mReminderText = (TextView) itemView.findViewById(R.id.item_reminder_text);

        }
    }
}
