/*
 * Edits which lamps belong to one group. The group address arrives as an intent extra, the group
 * and device maps in AppContext are loaded if they are absent, and the devices are split into an
 * "added" list and a "not added" list, each shown in a four-column grid. A first tap on a tile
 * sends DeviceCommander.sendCtrlD0 to that device and shows a mark on the tile for three seconds.
 * A second tap while the mark is visible moves the device to the other list, after the cloud
 * addDevice or removeDevice call succeeds when AppUtils.isCloudMesh() is true, or immediately
 * otherwise. Each move updates mGroup.deviceIds, sends the group command through allocDeviceGroup
 * and rewrites the group table row through updateGroupList.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class GroupEditDevActivity extends BaseActivity {
    private RecyclerView mRlCurrentDevice;
    private RecyclerView mRlNotAddedDevice;
    private DeviceAddedAdapter mAddedAdapter;
    private DeviceNotAddedAdapter mNotAddedAdapter;
    private List<DeviceBean> mAddedGroupList;
    private List<DeviceBean> mNoAddedGroupList;
    private GroupBean mGroup;
    private RelativeLayout mRlayoutBack;
    private TextView mTvDone;
    /**
     * Position in mAddedGroupList whose mark is showing, or -1 for none; DeviceAddedAdapter
     * compares every bound position against it.
     */
    private int mAddLocation = -1;
    /**
     * Position in mNoAddedGroupList whose mark is showing, or -1 for none; it plays the same role
     * for DeviceNotAddedAdapter.
     */
    private int mDelLocation = -1;
    /**
     * Group address from the intent. It is the key into AppContext.meshGroups, the address packed
     * into allocDeviceGroup's payload and the row id used by updateGroupList.
     */
    private int mMeshAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit_dev);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // A value of -1 from AppContext.getMeshController().getCurrentMeshId() sends the app back to the launcher in a new task and kills
        // this process, so nothing below runs with that state.
        if (AppContext.getMeshController().getCurrentMeshId() == -1) {
            Intent intent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        // initData must run before initViews because it creates the two adapters that initViews
        // attaches.
        initData();
        findViews();
        initViews();
    }

    private void initViews() {
        mRlCurrentDevice.setLayoutManager(new GridLayoutManager(this, 4));
        // The colour "#00FFFFFF" has alpha 00, so the 8-unit dividers only add spacing between
        // tiles.
        mRlCurrentDevice.addItemDecoration(new DividerGridItemDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        mRlCurrentDevice.setAdapter(mAddedAdapter);
        mRlNotAddedDevice.setLayoutManager(new GridLayoutManager(this, 4));
        mRlNotAddedDevice.addItemDecoration(new DividerGridItemDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        mRlNotAddedDevice.setAdapter(mNotAddedAdapter);
        // Back and Done both only finish the screen, because each move has already been sent and
        // persisted when it happened.
        mRlayoutBack.setOnClickListener(mFinishOnClickListener);
        mTvDone.setOnClickListener(mFinishOnClickListener);
    }

    private void initData() {
        //获取数据
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 65535);
        // The maps are reloaded only when null, so maps already in memory are used as they are.
        if (AppContext.meshGroups == null) {
            AppContext.getMeshController().reloadGroups();
        }
        if(AppContext.meshDevices == null){
            AppContext.getMeshController().reloadDevices();
        }
        // Precondition: AppContext.meshGroups must contain mMeshAddress, otherwise mGroup is null and the loop
        // below throws.
        mGroup = AppContext.meshGroups.get(mMeshAddress);
        mAddedGroupList = new ArrayList<>();
        mNoAddedGroupList = new ArrayList<>();
        //遍历与特定灯组绑定的设备 并加入集合中
        for (int i = 0; i < mGroup.deviceIds.size(); i++) {
            // mGroup.deviceIds stores each member's address as both key and value, so valueAt gives the
            // device address. An address missing from AppContext.meshDevices (a deleted lamp) is skipped.
            DeviceBean member = AppContext.meshDevices.get(mGroup.deviceIds.valueAt(i));
            if (member != null) {
                mAddedGroupList.add(member);
            }
        }
        //遍历当前单个设备的集合中的设备 并过滤删除
        for (int i = 0; i < AppContext.meshDevices.size(); i++) {
            DeviceBean device = AppContext.meshDevices.get(AppContext.meshDevices.keyAt(i));
            // 过滤类型为 49408 的设备 不将其放入未添加分组设备集合中
            if (device.type == 49408) {
                continue;
            }
            // 过滤不在线设备，不将其放入未添加分组设备集合中
            if (device.status == null || device.status == ConnectionStatus.OFFLINE) {
                continue;
            }
            mNoAddedGroupList.add(device);
        }
        //遍历已添加分组的集合 将之前未添加的移除出来
        for (int i = 0; i < mAddedGroupList.size(); i++) {

            int meshAddress = mAddedGroupList.get(i).meshAddress;
            for (int j = mNoAddedGroupList.size() - 1; j >= 0; j--) {
                //与以添加的集合中的灯具有相同的mesh地址时，将未添加集合中的与其相同的设备移除
                if (meshAddress == mNoAddedGroupList.get(j).meshAddress) {
                    mNoAddedGroupList.remove(mNoAddedGroupList.get(j));
                    break;
                }
            }
        }
        // The adapters only keep the context; they read mAddedGroupList and mNoAddedGroupList each
        // time they bind or count.
        mNotAddedAdapter = new DeviceNotAddedAdapter(this);
        mAddedAdapter = new DeviceAddedAdapter(this);
    }

    private void findViews() {
        mRlCurrentDevice = (RecyclerView) findViewById(R.id.rl_edit_current_device);
        mRlNotAddedDevice = (RecyclerView) findViewById(R.id.rl_edit_device_not_added);
        mRlayoutBack = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvDone = (TextView) findViewById(R.id.tv_done);
    }

    /**
     * Both adapters use this holder and the same item layout. llayoutMark is the overlay whose
     * icon and title each adapter sets to delete or add.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivIcon;
        private TextView tvName;
        private LinearLayout llayoutMark;
        private LinearLayout llayoutItem;
        private ImageView ivMarkIcon;
        private TextView tvMarkTitle;
        DeviceViewHolder(View itemView){
            super(itemView);
            llayoutItem = (LinearLayout) itemView.findViewById(R.id.llayout_item);
            ivIcon = (ImageView)itemView.findViewById(R.id.iv_device_edit_icon);
            tvName = (TextView)itemView.findViewById(R.id.tv_device_edit_name);
            llayoutMark = (LinearLayout)itemView.findViewById(R.id.llayout_mark);
            ivMarkIcon = (ImageView)itemView.findViewById(R.id.iv_device_mark_img);
            tvMarkTitle = (TextView)itemView.findViewById(R.id.tv_device_mark_name);
        }
    }

    /**
     * Binds mAddedGroupList, with a delete mark; a confirmed second tap moves the tile into the
     * not-added list.
     */
    class DeviceAddedAdapter extends RecyclerView.Adapter{
        private Context mContext;
        DeviceAddedAdapter(Context context){
            mContext = context;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item,parent,false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder)holder;
            final DeviceBean device = mAddedGroupList.get(position);
            // device.init() is called before icon and name are read; icon and name come from those fields
            // after that call.
            device.init();
            viewHolder.ivIcon.setImageResource(device.icon);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.group_icon_delete_dev);
            viewHolder.tvMarkTitle.setText(getString(R.string.del));
            // Only the tile at mAddLocation shows its mark. Every tap calls notifyDataSetChanged,
            // so a tap on a new tile hides the mark on the one before.
            if (mAddLocation == position) {
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llayoutMark.setVisibility(View.GONE);
            }
            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {
                // After 3000 ms this task hides the mark and resets mAddLocation, so a second tap
                // has to come within that window to count as a removal.
                private Runnable hideMarkTask = new Runnable() {
                    @Override
                    public void run() {
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mAddLocation = -1;
                        notifyDataSetChanged();
                    }
                };

                @Override
                public void onClick(View v) {
                    //初次单击设备显示分组状态
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {
                        DeviceCommander.sendCtrlD0(device.meshAddress);
                        mAddLocation = position;
                        notifyDataSetChanged();
                        // Any pending post of this listener's task is removed before it is posted
                        // again, so only one hide is queued from this listener.
                        AppContext.mainHandler.removeCallbacks(hideMarkTask);
                        AppContext.mainHandler.postDelayed(hideMarkTask, 3000L);
                    } else {
                        // When AppUtils.isCloudMesh() is false the cloud call is skipped and the device is only
                        // moved locally. When it is true, the move waits for removeDevice to succeed.
                        if(!AppUtils.isCloudMesh()){
                            moveToNotAdded();
                            return;
                        }
                        //再次单击设备 将其移出分组
                        showDialog();
                        // Removal in the cloud group is keyed by device.netId. If it fails, the
                        // dialog closes, the error is shown and neither list changes.
                        mGroup.meshGroup.removeDevice(device.netId, new IResultCallback() {
                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                                dismiss();
                            }

                            @Override
                            public void onSuccess() {
                                dismiss();
                                moveToNotAdded();
                            }
                        });
                    }
                }

                // The device is added to the not-added list before remove(position), because
                // get(position) has to read it before removal shifts the list. position is the
                // value captured when the tile was bound.
                private void moveToNotAdded(){
                    AppContext.mainHandler.removeCallbacks(hideMarkTask);
                    viewHolder.llayoutMark.setVisibility(View.GONE);
                    mAddLocation = -1;
                    mNoAddedGroupList.add(mAddedGroupList.get(position));
                    mAddedGroupList.remove(position);
                    //将当前设备地址和与灯组地址删除
                    mGroup.deviceIds.remove(device.meshAddress);
                    allocDeviceGroup(device,true);
                    //更新已添加分组列表
                    updateGroupList(mAddedGroupList);
                    mAddedAdapter.notifyDataSetChanged();
                    mNotAddedAdapter.notifyDataSetChanged();
                }
            });

        }

        /**
         * Returns 0 while the group or its deviceIds is null, so the grid shows nothing instead of
         * reading the lists.
         */
        @Override
        public int getItemCount() {
            if (mGroup == null || mGroup.deviceIds == null) {
                return 0;
            }
            return mAddedGroupList.size();
        }
    }

    /**
     * Mirrors DeviceAddedAdapter over mNoAddedGroupList, with an add mark; a confirmed second tap
     * moves the tile into the group.
     */
    class DeviceNotAddedAdapter extends RecyclerView.Adapter{
        private Context mContext;
        DeviceNotAddedAdapter(Context context){
            mContext = context;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item,parent,false);
            return new DeviceViewHolder(view);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final DeviceViewHolder viewHolder = (DeviceViewHolder)holder;
            final DeviceBean device = mNoAddedGroupList.get(position);
            device.init();

            viewHolder.ivIcon.setImageResource(device.icon);
            viewHolder.tvName.setText(device.name);
            viewHolder.ivMarkIcon.setImageResource(R.drawable.icon_group_add);
            viewHolder.tvMarkTitle.setText(getString(R.string.add));

            if (mDelLocation == position) {
                viewHolder.llayoutMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.llayoutMark.setVisibility(View.GONE);
            }
            viewHolder.llayoutItem.setOnClickListener(new View.OnClickListener() {
                private Runnable hideMarkTask = new Runnable() {

                    @Override
                    public void run() {
                        viewHolder.llayoutMark.setVisibility(View.GONE);
                        mDelLocation = -1;
                        notifyDataSetChanged();
                    }
                };

                @Override
                public void onClick(View v) {
                    //初次单击设备显示分组状态
                    if (viewHolder.llayoutMark.getVisibility() == View.GONE) {
                        DeviceCommander.sendCtrlD0(device.meshAddress);
                        mDelLocation = position;
                        notifyDataSetChanged();
                        AppContext.mainHandler.postDelayed(hideMarkTask, 3000L);
                    } else {//再次单击设备 将其加入分组
                        // With a cloud mesh the local move waits for addDevice to succeed;
                        // otherwise the device is added locally right away.
                        if (AppUtils.isCloudMesh()) {
                            showDialog();
                            mGroup.meshGroup.addDevice(device.netId, new IResultCallback() {
                                @Override
                                public void onError(String code, String error) {
                                    dismiss();
                                    showToast(error);
                                }

                                @Override
                                public void onSuccess() {
                                    dismiss();
                                    moveToAdded();
                                }
                            });
                        } else {
                            moveToAdded();
                        }
                    }
                }
                // Same order as moveToNotAdded: read from the not-added list, then remove by the
                // captured position, then update deviceIds, command the device and persist.
                private void moveToAdded() {
                    AppContext.mainHandler.removeCallbacks(hideMarkTask);
                    viewHolder.llayoutMark.setVisibility(View.GONE);
                    mDelLocation = -1;
                    mAddedGroupList.add(mNoAddedGroupList.get(position));
                    mNoAddedGroupList.remove(position);
                    //将当前设备加入到对应的灯组中去
                    mGroup.deviceIds.put(device.meshAddress, device.meshAddress);
                    allocDeviceGroup(device, false);
                    //更新已添加分组列表
                    updateGroupList(mAddedGroupList);
                    mAddedAdapter.notifyDataSetChanged();
                    mNotAddedAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            if (mGroup == null || mGroup.deviceIds == null) {
                return 0;
            }
            return mNoAddedGroupList.size();
        }
    }
    /**
     * 将设备地址与特定的灯组的地址进行关联
     */
    private void allocDeviceGroup(DeviceBean device, boolean isRemoved) {
        // Builds the 3-byte payload for opcode 0xd7: byte 0 is 0x00 when the device leaves the
        // group (isRemoved true) and 0x01 when it joins. Bytes 1 and 2 hold the group address low
        // byte first. For example, 0x8001 gives 01 80.
        int groupAddress = mMeshAddress;
        // The command goes to the single device's own mesh address, not to the group address.
        int dstAddress = device.meshAddress;
        byte[] params;
        params = new byte[3];
        params[0] = 0x01;
        params[1] = (byte) (groupAddress & 0xFF);
        params[2] = (byte) (groupAddress >> 8 & 0xFF);
        // Only params[0] differs between the two branches; both send the same opcode to the same
        // device.
        if (isRemoved) {
            params[0] = 0x00;
            DeviceCommander.sendCommand(dstAddress, (byte) 0xd7, params);
        } else {

            params[0] = 0x01;
            DeviceCommander.sendCommand(dstAddress, (byte) 0xd7, params);
        }
    }

    /**
     * 更新已加入分组到列表
     */
    private void updateGroupList(List<DeviceBean> deviceList) {
        // Membership is rebuilt from the whole list passed in, here mAddedGroupList, so the stored
        // row matches exactly what the added grid shows after the move.
        SparseArray<Integer> deviceIds = new SparseArray<>();
        //加入倒对应的灯组id中
        for (int i = 0; i < deviceList.size(); i++) {
            deviceIds.put(deviceList.get(i).meshAddress, deviceList.get(i).meshAddress);
        }
        // The row is keyed by the group address as a decimal string; for example, 32769 becomes
        // "32769".
        AppContext.getGroupTable().updateDevice(DeviceDataJson.deviceIdsToJson(deviceIds), String.valueOf(mMeshAddress));
        // Nothing is sent when ctrlKeyBind is null or empty.
        if (mGroup.ctrlKeyBind != null && mGroup.ctrlKeyBind.size() > 0) {
            // Each address in mGroup.ctrlKeyBind is sent DeviceCommander.addToGroup with mGroup.meshAddress, 300 ms apart,
            // from a pool thread, so the sleeps do not hold the main thread.
            ThreadPoolHelper.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Each bound address costs a 300 ms pause, so three addresses take about 900
                    // ms on the pool thread.
                    for (int address : mGroup.ctrlKeyBind) {
                        DeviceCommander.addToGroup(mGroup.meshAddress, address);
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            // An interrupt only prints the stack trace and the loop goes on with
                            // the next address.
                            e.printStackTrace();
                        }
                    }

                }
            });
        }
    }

    /**
     * One listener shared by the back area and the Done text.
     */
    private View.OnClickListener mFinishOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
