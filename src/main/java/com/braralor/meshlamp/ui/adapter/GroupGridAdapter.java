/*
 * Shows a group grid whose position 0 always stands for all devices, followed by one item per
 * GroupBean in mGroupList, so adapter position p maps to mGroupList index p − 1. The list is
 * rebuilt from AppContext.meshGroups by refreshData and changed piece by piece by notifyData. At
 * most one item is expanded, tracked by mCurrGroupPosition. Item controls send power commands or
 * open ContentActivity or GroupManagerActivity for the group's mesh address. The delete button
 * removes each member first; deleteGroup then drops the group, after a remote dismiss in cloud
 * mode, and calls the GroupRemoveListener.
 */
package com.braralor.meshlamp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.IconStorage;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;
import com.braralor.meshlamp.ui.activity.ContentActivity;
import com.braralor.meshlamp.ui.activity.GroupManagerActivity;

import java.util.ArrayList;
import java.util.List;

public class GroupGridAdapter extends RecyclerView.Adapter {
    /**
     * Activity that inflates the item layouts, resolves strings and starts every screen opened
     * from this grid.
     */
    private Activity mContext;

    /**
     * Optional; while it is null, deletions are not reported to anyone.
     */
    private GroupRemoveListener mGroupRemoveListener;

    /**
     * 是否显示全部组的标记
     */
    private boolean isShowAllGroup = true;

    /**
     * Adapter position of the single expanded item, or -1 when none is expanded. Because it is an
     * adapter position, 0 means the all item.
     */
    private int mCurrGroupPosition = -1;

    /**
     * 适配器中的组对象
     */
    protected List<GroupBean> mGroupList = new ArrayList<>();

    public GroupGridAdapter(Activity activity) {
        this.mContext = activity;
    }

    /**
     * Called after a group has been removed from this adapter, from AppContext.meshGroups and from
     * the group table.
     */
    interface GroupRemoveListener {
        void onGroupRemoved();
    }

    public void setGroupRemoveListener(GroupRemoveListener listener) {

        this.mGroupRemoveListener = listener;

    }

    /**
     * Rebuilds from the global group SparseArray AppContext.meshGroups, skipping null values; if AppContext.meshGroups is null the
     * list and view stay as they are.
     */
    public synchronized void refreshData() {

        if (AppContext.meshGroups != null) {

            // Clearing first makes groups that vanished from AppContext.meshGroups drop out;
            // values come back in ascending key order.
            mGroupList.clear();

            for (int i = 0; i < AppContext.meshGroups.size(); i++) {
                GroupBean group = AppContext.meshGroups.valueAt(i);
                if (group != null) {
                    mGroupList.add(group);
                }
            }

            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the Activity's inflater, using the parent only for layout params, without
        // attaching.
        View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_details_item, parent, false);
        return new GridViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final GridViewHolder gridViewHolder = (GridViewHolder) holder;

        // Expansion is redrawn on every bind because holders are recycled; every position other
        // than mCurrGroupPosition is collapsed.
        if (mCurrGroupPosition == position) {
            gridViewHolder.mMoreContent.setVisibility(View.VISIBLE);
        } else {
            gridViewHolder.mMoreContent.setVisibility(View.GONE);
        }

        // mOperationMore gets its tap listener for expansion here and a long-press listener in
        // each branch below.
        gridViewHolder.mOperationMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the expanded item collapses it; tapping another item moves the expansion
                // there. The full refresh rebinds the old item too: with item 2 open, tapping item
                // 3 sets 3, and item 2 rebinds collapsed.
                if (position == mCurrGroupPosition) {
                    mCurrGroupPosition = -1;
                } else {
                    mCurrGroupPosition = position;
                }
                notifyDataSetChanged();
            }
        });

        // Position 0 is the all item. Its controls use address 0xffff and the all_device label,
        // and its manage and delete buttons are hidden.
        if (position == 0) {

            gridViewHolder.mGroupImg.setImageResource(R.drawable.icon_all_light);
            gridViewHolder.mGroupManage.setVisibility(View.GONE);
            gridViewHolder.mGroupDelete.setVisibility(View.GONE);
            gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A control is allowed when the mesh service is logged in or AppContext.blueMesh is set; a
                    // reminder is shown only when both are missing.
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        Intent intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", 0xffff);
                        intent.putExtra("name", mContext.getString(R.string.all_device));
                        intent.putExtra("page_type", false);
                        mContext.startActivity(intent);
                    }
                }
            });
            gridViewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Returns true only when a screen was opened; after the reminder it returns
                    // false, leaving the long press unconsumed.
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        Intent intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", 0xffff);
                        intent.putExtra("name", mContext.getString(R.string.all_device));
                        intent.putExtra("page_type", false);
                        mContext.startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
            gridViewHolder.mGroupName.setText(mContext.getString(R.string.all_device));
            gridViewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        DeviceCommander.setPower(0xffff, true);
                    }
                }
            });
            gridViewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        DeviceCommander.setPower(0xffff, false);
                    }
                }
            });
        } else {
            // Offset by one because item 0 is the all item; with groups A and B, position 2 binds
            // B.
            final GroupBean group = mGroupList.get(position - 1);
            // a recycled holder may come from the "all" item, where these were hidden
            gridViewHolder.mGroupManage.setVisibility(View.VISIBLE);
            gridViewHolder.mGroupDelete.setVisibility(View.VISIBLE);
            // Acts like the control button and, like the all item, returns false after the
            // reminder.
            gridViewHolder.mOperationMore.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        Intent intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", group.meshAddress);
                        intent.putExtra("name", group.name);
                        intent.putExtra("page_type", false);
                        mContext.startActivity(intent);
                        return true;
                    }
                    return false;
                }
            });
            // The icon is loaded by the group's icon field with ".png" appended.
            gridViewHolder.mGroupImg.setImageBitmap(IconStorage.loadGroupIcon(mContext, group.icon + ".png"));
            //管理按钮
            gridViewHolder.mGroupManage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Manage opens GroupManagerActivity without the login or blueMesh check that
                    // the other controls use.
                    Intent intent = new Intent(mContext, GroupManagerActivity.class);
                    intent.putExtra("mCurrMeshAddress", group.meshAddress);
                    mContext.startActivity(intent);
                }
            });
            //删除按钮
            gridViewHolder.mGroupDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the expansion keeps the item that moves into this position after
                    // the removal from opening expanded.
                    if (position == mCurrGroupPosition) {
                        mCurrGroupPosition = -1;
                    }
                    // Each member address is sent its own DeviceCommander.removeFromGroup command on the AppContext.mainHandler handler, 300 ms
                    // apart, so the sleep blocks that handler's thread and not the UI. deleteGroup
                    // runs after these commands, while the members still answer to the group address.
                    AppContext.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty member set skips straight to deleteGroup; three
                            // members, for example, add about 900 ms of sleeps first.
                            if (group.ctrlKeyBind != null && group.ctrlKeyBind.size() > 0) {
                                for (int mesh : group.ctrlKeyBind) {
                                    DeviceCommander.removeFromGroup(group.meshAddress, mesh);
                                    try {
                                        Thread.sleep(300);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            deleteGroup(group.meshAddress);
                        }
                    });
                }
            });
            gridViewHolder.mGroupCtrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        Intent intent = new Intent(mContext, ContentActivity.class);
                        intent.putExtra("mCurrMeshAddress", group.meshAddress);
                        intent.putExtra("name", group.name);
                        intent.putExtra("page_type", false);
                        mContext.startActivity(intent);
                    }
                }
            });
            gridViewHolder.mGroupName.setText(group.name);
            gridViewHolder.mGroupOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        DeviceCommander.setPower(group.meshAddress, true);
                    }
                }
            });
            gridViewHolder.mGroupClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!TelinkLightService.Instance().isLogin() && AppContext.blueMesh == null) {
                        AppUtils.showToastById(R.string.offline_reminder);
                    } else {
                        DeviceCommander.setPower(group.meshAddress, false);
                    }
                }
            });
        }

    }


    @Override
    public int getItemCount() {
        //默认有一个全部组
        return (isShowAllGroup && !AppUtils.isEmpty(mGroupList) ? mGroupList.size() + 1 : 1);
    }


    /**
     * Hiding the groups keeps the all item; the full refresh applies the new count.
     */
    public void setAllGroup(boolean isShowAllGroup) {
        this.isShowAllGroup = isShowAllGroup;
        notifyDataSetChanged();

    }


    /**
     * Applies one change to mGroupList, using the type codes of DeviceGridAdapter. position is
     * used only by type 5, which passes it unchanged to notifyItemChanged as an adapter position.
     * The other codes add one to the list index to skip the all item.
     */
    public void notifyData(GroupBean group, int position, int type) {
        if (mGroupList != null) {
            int groupPosition;
            switch (type) {

                case DeviceGridAdapter.ADD_DEV:

                    // New groups go to the end without sorting. Two groups plus one give index 2,
                    // so item 3 is inserted.
                    mGroupList.add(group);
                    groupPosition = mGroupList.indexOf(group);
                    notifyItemInserted(groupPosition + 1);
                    break;

                case DeviceGridAdapter.UPDATE_DEV:
                    groupPosition = mGroupList.indexOf(group);
                    // item 0 is the "all" group
                    notifyItemChanged(groupPosition + 1);
                    break;

                case DeviceGridAdapter.DEL_DEV:

                    // Removal rebinds everything rather than one item, so the positions captured
                    // by the remaining items' listeners are renewed.
                    mGroupList.remove(group);
                    notifyDataSetChanged();
                    break;
                // Type 4 only redraws and leaves the list unchanged.
                case 4:
                    notifyDataSetChanged();
                    break;
                case 5:
                    notifyItemChanged(position);
                    break;

            }
        }

    }

    /**
     * Does nothing if the address is not in AppContext.meshGroups. When AppUtils.isCloudMesh() is true, local cleanup happens only
     * after the remote dismiss succeeds, and on error only a message is shown. Otherwise the local
     * cleanup runs right away.
     */
    private void deleteGroup(final int groupAddress) {

        // Looks the group up by mesh address, the SparseArray key, rather than using the bound
        // GroupBean; AppContext.meshGroups must be non-null here.
        final GroupBean group = AppContext.meshGroups.get(groupAddress);
        if (group != null) {
            if (AppUtils.isCloudMesh()) {
                // In cloud mode the dismiss runs first, and every local step below waits for its
                // success callback.
                group.meshGroup.dismissGroup(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        AppUtils.showToast(error);
                    }

                    @Override
                    public void onSuccess() {
                        // Local cleanup runs in this order: send the D7 control to the group
                        // address, remove the group from this adapter, drop it from
                        // AppContext.meshGroups, delete its row from the group table keyed by the
                        // address as a decimal string, then notify the listener.
                        DeviceCommander.sendCtrlD7(groupAddress);

                        notifyData(group, -1, DeviceGridAdapter.DEL_DEV);
                        AppContext.meshGroups.delete(groupAddress);
                        AppContext.getGroupTable().deleteGroup(Integer.toString(groupAddress));

                        if (mGroupRemoveListener != null)
                            mGroupRemoveListener.onGroupRemoved();
                    }
                });
            } else {
                // Runs the same steps as onSuccess, at once and without a remote dismiss.
                DeviceCommander.sendCtrlD7(groupAddress);

                notifyData(group, -1, DeviceGridAdapter.DEL_DEV);
                AppContext.meshGroups.delete(groupAddress);
                AppContext.getGroupTable().deleteGroup(Integer.toString(groupAddress));

                if (mGroupRemoveListener != null)
                    mGroupRemoveListener.onGroupRemoved();
            }
        }

    }
}
