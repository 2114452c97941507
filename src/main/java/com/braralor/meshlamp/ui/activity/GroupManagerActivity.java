/*
 * Shows and edits one mesh group, chosen by the "mCurrMeshAddress" extra: its name, icon, bound
 * controller keys and member devices. onCreate fetches the GroupBean from AppContext.meshGroups in
 * initData, binds the views, then wires listeners that open three dialogs or start
 * GroupEditDevActivity. Each dialog writes its change to the shared GroupBean and then to
 * AppContext.getGroupTable(). Key taps in the bind dialog send DeviceCommander calls and persist
 * on every tap, while the icon dialog holds its choice in mCurrentIconIndex until confirm. Two
 * inner adapters read the activity's fields directly: DeviceAdapter shows mGroup.deviceIds and
 * IconItemAdapter shows the loaded choice icons.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.GroupBean;
import com.tuya.smart.common.IconStorage;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.views.DividerGridItemDecoration;

import java.util.List;

/**
 * Extends BaseActivity, whose showToast carries every validation and error message shown here.
 */
public class GroupManagerActivity extends BaseActivity {

    private static final String TAG = "GroupManagerActivity";

    private TextView mTvGroupName;
    private TextView mTvBindKeyNum;
    private ImageView mIvGroupIcon;
    private ImageView mDelIcon;
    private ImageView mAddIcon;
    private RecyclerView mRlCurrentDev;

    private LinearLayout mLlayoutGroupName;
    private LinearLayout mLlayoutIconChoose;
    private LinearLayout mLlayoutKeyBind;

    private RelativeLayout mRlayoutBack;

    /**
     * Choice icons in display order; a cell's position is also the icon index saved on the group
     * and the number in its "<index>.png" file name.
     */
    private List<Bitmap> bitmaps;
    /**
     * Icon index picked in the icon dialog; it starts as mGroup.icon, changes on each tap in
     * IconItemAdapter, and is rolled back only by that dialog's cancel button.
     */
    private int mCurrentIconIndex;
    private List<Integer> mKeyList;
    private GroupBean mGroup;
    /**
     * Key of the group in AppContext.meshGroups, and as a string the row id for the group table's
     * name and alarm scene updates and the group argument of DeviceCommander.
     */
    private int mMeshAddress;

    private IconItemAdapter mIconItemAdapter;
    private DeviceAdapter mDeviceAdapter;

    /**
     * Order matters: initData builds mGroup and both adapters before findViews and initViews use
     * them, and listeners are attached last, once every view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_manager);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));

        // A result of -1 from AppContext.getMeshController().getCurrentMeshId() makes the app restart from LauncherActivity and end the
        // current process. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
        // application context, not an activity.
        if (AppContext.getMeshController().getCurrentMeshId() == -1) {
            Intent intent = new Intent(LitecrystalApplication.getApp(), LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            LitecrystalApplication.getApp().startActivity(intent);
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        initData();
        findViews();
        initViews();
        addListener();
    }

    /**
     * Redraws the device grid when the user comes back, for example from GroupEditDevActivity
     * started by the add and delete icons, so it re-reads mGroup.deviceIds.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(mDeviceAdapter != null)
            mDeviceAdapter.notifyDataSetChanged();
    }

    private void initData() {
        // 65535 is used when the intent carries no "mCurrMeshAddress" extra.
        mMeshAddress = getIntent().getIntExtra("mCurrMeshAddress", 65535);
        bitmaps = IconStorage.loadChooseIcons();

        // Reloads only when the shared static maps were never filled; otherwise the cached groups
        // and devices are used as they are.
        if (AppContext.meshGroups == null)
            AppContext.getMeshController().reloadGroups();
        if (AppContext.meshDevices == null)
            AppContext.getMeshController().reloadDevices();

        // get returns the bean stored in the shared map, so the name, icon and key edits below
        // also change that map entry.
        mGroup = AppContext.meshGroups.get(mMeshAddress);
        // mKeyList is the group's own list, not a copy. Every add or remove below changes mGroup.ctrlKeyBind
        // directly.
        mKeyList = mGroup.ctrlKeyBind;
        // Seeds the icon selection with the saved icon so IconItemAdapter highlights it on first
        // open.
        mCurrentIconIndex = mGroup.icon;

        mIconItemAdapter = new IconItemAdapter(this);
        mDeviceAdapter = new DeviceAdapter(this);
    }

    private void findViews() {
        mTvGroupName = (TextView) this.findViewById(R.id.tv_manager_group_name);
        mTvBindKeyNum = (TextView) this.findViewById(R.id.tv_manager_bind_num);
        mIvGroupIcon = (ImageView) this.findViewById(R.id.iv_manager_group_icon);
        mDelIcon = (ImageView) this.findViewById(R.id.iv_manager_del_icon);
        mAddIcon = (ImageView) this.findViewById(R.id.iv_manager_add_icon);
        mRlCurrentDev = (RecyclerView) this.findViewById(R.id.rl_manager_current_device);
        mRlayoutBack = (RelativeLayout) findViewById(R.id.ll_back_view);

        mLlayoutIconChoose = (LinearLayout) this.findViewById(R.id.llayout_icon_choose);
        mLlayoutGroupName = (LinearLayout) this.findViewById(R.id.llayout_group_name);
        mLlayoutKeyBind = (LinearLayout) this.findViewById(R.id.llayout_bind_key);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // The title comes from the group table, looked up by the mesh address as a string, rather
        // than from mGroup.name.
        mTvGroupName.setText(AppContext.getGroupTable().queryNameById(Integer.toString(mMeshAddress)));
        // Four devices per row.
        mRlCurrentDev.setLayoutManager(new GridLayoutManager(this, 4));
        mRlCurrentDev.addItemDecoration(new DividerGridItemDecoration(this, 8, Color.parseColor("#00FFFFFF")));
        mRlCurrentDev.setAdapter(mDeviceAdapter);

        // The header image is the file named by the icon index, e.g. icon 3 loads "3.png".
        mIvGroupIcon.setImageBitmap(IconStorage.loadGroupIcon(this, String.valueOf(mGroup.icon) + ".png"));
        refreshBindListText();
    }

    /**
     * Builds the bound-keys label in list order from the four known codes, e.g. [32771, 32769]
     * gives "k3 k1 ", trimmed to "k3 k1"; other codes add nothing.
     */
    private void refreshBindListText() {
        StringBuilder sb = new StringBuilder();
        for (int key : mKeyList) {
            switch (key) {
                case 32769:
                    sb.append("k1 ");
                    break;
                case 32770:
                    sb.append("k2 ");
                    break;
                case 32771:
                    sb.append("k3 ");
                    break;
                case 32772:
                    sb.append("k4 ");
                    break;
                default:
                    break;
            }
        }

        // Drops the trailing space left by the last appended label.
        if (sb.length() > 0)
            sb = sb.replace(sb.length() - 1, sb.length(), "");

        // The branch tests the list, not the text, so a list holding only unknown codes shows an
        // empty label instead of the not-bound string.
        if (mKeyList.size() > 0)
            mTvBindKeyNum.setText(sb.toString());
        else
            mTvBindKeyNum.setText(getResources().getString(R.string.not_bind));
    }

    private void addListener() {
        mLlayoutGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });
        mLlayoutIconChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popIconChooseDialog();
            }
        });
        mLlayoutKeyBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeyBindDialog();
            }
        });

        // Both icons share one listener and open the same device editor for this group.
        mAddIcon.setOnClickListener(mDeviceManagerOnClickListener);
        mDelIcon.setOnClickListener(mDeviceManagerOnClickListener);

        mRlayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Passes the same mesh address on so the editor works on this group.
     */
    private View.OnClickListener mDeviceManagerOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GroupManagerActivity.this, GroupEditDevActivity.class);
            intent.putExtra("mCurrMeshAddress", mMeshAddress);
            startActivity(intent);
        }
    };

    /**
     * Name dialog: the input is checked in a fixed order (reserved phrases, empty, byte length,
     * name already used) and only a name passing all four reaches changeGroupName.
     */
    private void popNameEditDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        // The dialog is shown before its window content is replaced, so the custom layout is set
        // on a window that already exists.
        alertDialog.show();
        final Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_change_group_name);
            // Clearing these flags lets the EditText in a custom AlertDialog layout take focus and
            // receive the soft keyboard.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            final EditText edtNewGroupName = (EditText) window.findViewById(R.id.edt_change_group_name_input);
            // The current name is only a hint, so confirming without typing hits the empty-name
            // check.
            edtNewGroupName.setHint(mGroup.name);
            edtNewGroupName.setFocusable(true);
            edtNewGroupName.setFocusableInTouchMode(true);

            //延时0.1秒弹出了键盘
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    edtNewGroupName.requestFocus();
                    // toggleSoftInput flips the keyboard state; with the keyboard hidden at this
                    // point it opens it.
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 100L);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leading and trailing spaces are trimmed before every check, so a name of
                    // only spaces counts as empty.
                    final String groupName = edtNewGroupName.getText().toString().trim();
                    // A name containing any of four fixed phrases is refused before every other
                    // check.
                    if (groupName.contains("\u5168\u90e8\u8bbe\u5907") ||
                            groupName.contains("\u6240\u6709\u8bbe\u5907") ||
                            groupName.contains("\u5168\u90e8\u706f") ||
                            groupName.contains("\u6240\u6709\u706f")) {
                        showToast(getString(R.string.all_device_name_reminder));
                    } else {

                        if (TextUtils.isEmpty(groupName)) {
                            showToast(getString(R.string.name_can_not_null));
                        } else if (groupName.getBytes().length > 16) {
                            showToast(getString(R.string.name_too_long));
                        } else {
                            // A name already used by any device or any group is refused, so group
                            // and device names never collide.
                            if (AppContext.getDeviceTable().hasDeviceByName(groupName)
                                    || AppContext.getGroupTable().hasGroupByName(groupName)) {
                                showToast(getString(R.string.name_exist));
                            } else {
                                // When AppUtils.isCloudMesh() is true, the remote rename has to succeed first. The
                                // local name changes only in onSuccess. On error the dialog stays
                                // open with the message.
                                if (AppUtils.isCloudMesh()) {
                                    mGroup.meshGroup.renameGroup(groupName, new IResultCallback() {
                                        @Override
                                        public void onError(String code, String error) {
                                            // Only the error code is shown; the error text is not
                                            // used.
                                            showToast(code);
                                        }

                                        @Override
                                        public void onSuccess() {
                                            changeGroupName(groupName, alertDialog);
                                        }
                                    });
                                } else {
                                    changeGroupName(groupName, alertDialog);
                                }
                            }
                        }
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Updates the title, the shared bean and the table row keyed by mMeshAddress in that order;
     * the row count is only logged and the dialog closes whether or not a row changed.
     */
    private void changeGroupName(String groupName, AlertDialog alertDialog) {
        mTvGroupName.setText(groupName);
        mGroup.name = groupName;

        int row = AppContext.getGroupTable().updateName(mGroup.name, Integer.toString(mMeshAddress));
        if (row > 0) {
            Log.i(TAG, "ChangeGroupNameSuccess");
        }

        alertDialog.dismiss();
    }

    /**
     * Icon dialog: taps change mCurrentIconIndex at once through the shared adapter, confirm saves
     * it to the bean and table, cancel restores the value held when the dialog opened.
     */
    private void popIconChooseDialog() {
        // Snapshot used by cancel to undo taps made in this dialog.
        final int iconTemp = mCurrentIconIndex;

        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_choose_group_icon);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            RecyclerView rlChooseIcon = (RecyclerView) window.findViewById(R.id.rl_choose_group_item);
            rlChooseIcon.setLayoutManager(new GridLayoutManager(this, 4));
            // The divider width is derived from AppUtils.dpToPx(1.0), while the device grid uses a fixed 8.
            // The divider color is fully transparent, so only the spacing shows.
            rlChooseIcon.addItemDecoration(new DividerGridItemDecoration(this, (int) AppUtils.dpToPx(1.0), Color.parseColor("#00FFFFFF")));
            // The adapter is created once in initData and reused on every open, so it reads the
            // current mCurrentIconIndex when drawing its highlight.
            rlChooseIcon.setAdapter(mIconItemAdapter);

            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking the third cell, for example, makes the index 2 and loads "2.png"
                    // into the header.
                    mIvGroupIcon.setImageBitmap(IconStorage.loadGroupIcon(GroupManagerActivity.this, String.valueOf(mCurrentIconIndex) + ".png"));
                    mGroup.icon = mCurrentIconIndex;
                    // The icon row is keyed by mGroup.meshAddress, not by mMeshAddress.
                    int row = AppContext.getGroupTable().updateIcon(String.valueOf(mGroup.meshAddress), String.valueOf(mCurrentIconIndex));
                    if (row > 0) {
                        Log.i(TAG, "ChangeGroupIconSuccess");
                    }
                    alertDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Undoes taps made while the dialog was open.
                    mCurrentIconIndex = iconTemp;
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Key-bind dialog: marks the keys already bound and lets each tap toggle one key through
     * mKeyBindOnClickListener.
     */
    private void popKeyBindDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.CustomDialog).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_bind_controller);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

            ImageView ivKey1 = (ImageView) window.findViewById(R.id.iv_key1);
            ImageView ivKey2 = (ImageView) window.findViewById(R.id.iv_key2);
            ImageView ivKey3 = (ImageView) window.findViewById(R.id.iv_key3);
            ImageView ivKey4 = (ImageView) window.findViewById(R.id.iv_key4);

            // Only bound keys get the selected image; unbound keys keep whatever image the layout
            // sets.
            if (mGroup.ctrlKeyBind != null) {
                for (int i = 0; i < mGroup.ctrlKeyBind.size(); i++) {
                    switch (mGroup.ctrlKeyBind.get(i)) {
                        case 32769:
                            ivKey1.setImageResource(R.drawable.key_1_icon_sel);
                            break;
                        case 32770:
                            ivKey2.setImageResource(R.drawable.key_2_icon_sel);
                            break;
                        case 32771:
                            ivKey3.setImageResource(R.drawable.key_3_icon_sel);
                            break;
                        case 32772:
                            ivKey4.setImageResource(R.drawable.key_4_icon_sel);
                            break;
                        default:
                            break;
                    }
                }
            }

            // One listener for all four keys; it tells them apart by view id.
            ivKey1.setOnClickListener(mKeyBindOnClickListener);
            ivKey2.setOnClickListener(mKeyBindOnClickListener);
            ivKey3.setOnClickListener(mKeyBindOnClickListener);
            ivKey4.setOnClickListener(mKeyBindOnClickListener);


            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);

            // Confirm and cancel both only close the dialog, since every tap has already been sent
            // and saved and cancel does not undo it.
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Toggles one key. If the code is present, it is removed and unbound through DeviceCommander.removeFromGroup. Then it is
     * persisted and the method returns early. Otherwise it is added and bound through DeviceCommander.addToGroup, and
     * the two calls after the switch refresh and persist.
     */
    private View.OnClickListener mKeyBindOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Safe only because this listener is attached to the four ImageViews of the bind
            // dialog.
            ImageView iv = (ImageView) v;
            switch (v.getId()) {
                case R.id.iv_key1:
                    // Linear search for the code; remove(i) takes an int index, so it removes the
                    // entry at position i, not the value.
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32769) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_1_icon_nor);
                            DeviceCommander.removeFromGroup(mMeshAddress, 32769);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    // Reached only when the code was not in the list, so a key is never added
                    // twice by this path.
                    mKeyList.add(32769);
                    iv.setImageResource(R.drawable.key_1_icon_sel);
                    DeviceCommander.addToGroup(mMeshAddress, 32769);
                    break;
                case R.id.iv_key2:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32770) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_2_icon_nor);
                            DeviceCommander.removeFromGroup(mMeshAddress, 32770);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32770);
                    iv.setImageResource(R.drawable.key_2_icon_sel);
                    DeviceCommander.addToGroup(mMeshAddress, 32770);
                    break;
                case R.id.iv_key3:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32771) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_3_icon_nor);
                            DeviceCommander.removeFromGroup(mMeshAddress, 32771);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32771);
                    iv.setImageResource(R.drawable.key_3_icon_sel);
                    DeviceCommander.addToGroup(mMeshAddress, 32771);
                    break;
                case R.id.iv_key4:
                    for (int i = 0; i < mKeyList.size(); i++) {
                        if (mKeyList.get(i) == 32772) {
                            mKeyList.remove(i);
                            iv.setImageResource(R.drawable.key_4_icon_nor);
                            DeviceCommander.removeFromGroup(mMeshAddress, 32772);
                            bindKeyRefreshList();
                            return;
                        }
                    }
                    mKeyList.add(32772);
                    iv.setImageResource(R.drawable.key_4_icon_sel);
                    DeviceCommander.addToGroup(mMeshAddress, 32772);
                    break;
                default:
                    break;
            }
            // Runs only after an add or an unknown id, since every remove case returns early
            // through bindKeyRefreshList.
            refreshBindListText();
            AppContext.getGroupTable().updateAlarmScene(DeviceDataJson.groupIdsToJson(mKeyList), String.valueOf(mMeshAddress));
        }
    };

    /**
     * Saves the key list as JSON under this group's id; unlike the add path, the label is
     * refreshed only when the update reports at least one changed row.
     */
    private void bindKeyRefreshList() {
        int row = AppContext.getGroupTable().updateAlarmScene(DeviceDataJson.groupIdsToJson(mKeyList), String.valueOf(mMeshAddress));
        if (row > 0) {
            refreshBindListText();
            Log.i(TAG, "BindGroupKey");
        }
    }

    /**
     * Grid of the devices in the group, in the order held by mGroup.deviceIds.
     */
    class DeviceAdapter extends RecyclerView.Adapter {
        /**
         * Used only to inflate the cell layout.
         */
        private Context mContext;

        public DeviceAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_device_edit_item, parent, false);
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Each bind looks the device up again, so the cell reflects any change to
            // AppContext.meshDevices since the last redraw.
            DeviceViewHolder viewHolder = (DeviceViewHolder) holder;
            // The value at each position of mGroup.deviceIds is a device key into AppContext.meshDevices. device.init() runs
            // before its icon and name are read; a lamp deleted since it joined is no longer there and its cell stays empty.
            DeviceBean device = AppContext.meshDevices.get(mGroup.deviceIds.valueAt(position).intValue());
            // Clears both views because a recycled holder may still show another device.
            if (device == null) {
                viewHolder.ivIcon.setImageDrawable(null);
                viewHolder.tvName.setText("");
                return;
            }
            device.init();
            viewHolder.ivIcon.setImageResource(device.icon);
            viewHolder.tvName.setText(device.name);
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the group or its device list is missing, so the grid stays empty
            // instead of failing.
            if(mGroup != null && mGroup.deviceIds != null) {
                return mGroup.deviceIds.size();
            } else  {
                return 0;
            }
        }

        class DeviceViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;
            private TextView tvName;

            DeviceViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_device_edit_icon);
                tvName = (TextView) itemView.findViewById(R.id.tv_device_edit_name);
            }
        }
    }

    /**
     * Grid of the choice icons; the cell at position mCurrentIconIndex gets a darker background to
     * mark the current pick.
     */
    class IconItemAdapter extends RecyclerView.Adapter {
        private Context mContext;

        public IconItemAdapter(Context context) {
            this.mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.view_group_icon_item, parent, false);
            return new IconViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final IconViewHolder viewHolder = (IconViewHolder) holder;
            // Every cell is reset to the light background first, so a recycled view does not keep
            // an old highlight.
            viewHolder.ivIcon.setBackgroundColor(Color.parseColor("#EAEAEA"));
            if (position == mCurrentIconIndex) {
                viewHolder.ivIcon.setBackgroundColor(Color.parseColor("#CCCCCC"));
            }
            // Position doubles as the icon index, so the bitmap list order must match the
            // "<index>.png" numbering.
            viewHolder.ivIcon.setImageBitmap(bitmaps.get(position));
            viewHolder.ivIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Redraws every cell so the old highlight is cleared and the new one drawn;
                    // nothing is saved until the dialog's confirm.
                    mCurrentIconIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One cell per loaded choice icon.
            return bitmaps.size();
        }

        class IconViewHolder extends RecyclerView.ViewHolder {
            private ImageView ivIcon;

            IconViewHolder(View itemView) {
                super(itemView);
                ivIcon = (ImageView) itemView.findViewById(R.id.iv_group_icon_item);
            }
        }
    }
}
