/*
 * Settings screen for one mesh device whose address comes from the host activity's intent. It
 * covers the device's name, its membership in four key groups, its firmware version and its
 * removal. onCreateView inflates the views, reads the address, registers for group, firmware and
 * status events on the application object, and sends a query. performed then updates the group
 * flags and the firmware field from replies whose source matches the address. In cloud mesh mode,
 * renames and deletions go through the remote call first and change local state only on success;
 * otherwise they change local state straight away.
 */
package com.braralor.meshlamp.ui.fragment.changeinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telink.bluetooth.light.NotificationInfo;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.ByteHexEncoder;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.DeviceCommander;
import com.tuya.smart.sdk.api.IResultCallback;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.application.LitecrystalApplication;
import com.braralor.meshlamp.ui.activity.BaseActivity;
import com.braralor.meshlamp.ui.activity.DeviceOTAActivity;
import com.braralor.meshlamp.ui.activity.MainActivity;
import com.braralor.meshlamp.ui.fragment.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The fragment is the click listener for the back view and the event listener it registers in
 * onCreateView.
 */
public class ChangeInfoFragment extends BaseFragment implements View.OnClickListener,EventListener<String> {
    private View mBackView;
    private TextView mTvDeviceName, mChangeSave, mShowDeviceFirmware;
    private EditText mEditName;
    private Button mBtnDeleteDevice;
    private LitecrystalApplication mApp;
    private DeviceBean mCurrDev;
    /**
     * Stays 0 until a firmware reply is parsed. The update click treats 0 as unknown and sends the
     * query again.
     */
    private float mCurrVersion;//当前固件版本号
    private View mOtaView;
    private RelativeLayout mRlChangeDeviceName;
    /**
     * Read from the intent extra "mCurrMeshAddress", with 0xFFFF if the extra is absent. It is the
     * target of every command, the key into AppContext.meshDevices, and, as a decimal string, the
     * key into the device table.
     */
    private int meshAddress;

    /**
     * Local view of the device's membership in the four key groups. GET_GROUP replies set these
     * flags, the icon clicks toggle them, and setKeyView draws them.
     */
    private boolean mBelongKeyOne;
    private boolean mBelongKeyTwo;
    private boolean mBelongKeyThree;
    private boolean mBelongKeyFour;

    private ImageView mIvCtrlKeyOne,mIvCtrlKeyTwo,mIvCtrlThree,mIvCtrlFour;	//控制器，四个圆形


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_change_info, null);
		this.mApp=(LitecrystalApplication)this.getActivity().getApplication();
        initView(view);
        // Must be read before initListener, which uses it to look up the device and its name.
        meshAddress = getActivity().getIntent().getIntExtra("mCurrMeshAddress",0xFFFF);
        // These listeners are registered before sendCtrlC7 runs, so any reply that query triggers
        // already reaches performed.
        mApp.addEventListener(DeviceEvent.STATUS_CHANGED,this);
        mApp.addEventListener(NotificationEvent.GET_GROUP,this);
        mApp.addEventListener(NotificationEvent.GET_FIRMWARE,this);
        initListener();
        DeviceCommander.sendCtrlC7(meshAddress);
        return view;
    }



    private void initListener() {
        mRlChangeDeviceName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popNameEditDialog();
            }
        });



        //升级功能
        mOtaView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero means no firmware reply has been parsed, so the click sends the query
                // again. Example: a reply of "1.30" gives 1.30 < 1.36, and DeviceOTAActivity opens
                // with no toast. A reply of "1.40" opens the same activity and also shows
                // last_version.
                if (mCurrVersion == 0.0f) {
                    DeviceCommander.sendCtrlC7(meshAddress);
                } else if (mCurrVersion < 1.36f) {
                    Intent intent = new Intent(getActivity(), DeviceOTAActivity.class);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    intent.putExtra("firmware", mCurrVersion);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), DeviceOTAActivity.class);
                    intent.putExtra("mCurrMeshAddress",meshAddress);
                    intent.putExtra("firmware", mCurrVersion);
                    startActivity(intent);
                    showToast(getString(R.string.last_version));
                }
            }
        });
        mIvCtrlKeyOne.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is flipped before any reply arrives, so the icon shows the requested
                // state rather than a confirmed one. The addToGroup and removeFromGroup calls take
                // the group address for key one.
                mBelongKeyOne = !mBelongKeyOne;
                if(mBelongKeyOne){
                    DeviceCommander.addToGroup(meshAddress, 0x8001);
                    mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
                }else{
                    DeviceCommander.removeFromGroup(meshAddress, 0x8001);
                    mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        // Works the same way as key one, with address 0x8002. Keys three and four use 0x8003 and
        // 0x8004.
        mIvCtrlKeyTwo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBelongKeyTwo = !mBelongKeyTwo;
                if(mBelongKeyTwo){
                    DeviceCommander.addToGroup(meshAddress, 0x8002);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
                }else{
                    DeviceCommander.removeFromGroup(meshAddress, 0x8002);
                    mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlThree.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBelongKeyThree = !mBelongKeyThree;
                if(mBelongKeyThree){
                    DeviceCommander.addToGroup(meshAddress, 0x8003);
                    mIvCtrlThree.setImageResource(R.drawable.device_set_group_selected);
                }else{
                    DeviceCommander.removeFromGroup(meshAddress, 0x8003);
                    mIvCtrlThree.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        mIvCtrlFour.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mBelongKeyFour = !mBelongKeyFour;
                if(mBelongKeyFour){
                    DeviceCommander.addToGroup(meshAddress, 0x8004);
                    mIvCtrlFour.setImageResource(R.drawable.device_set_group_selected);
                }else{
                    DeviceCommander.removeFromGroup(meshAddress, 0x8004);
                    mIvCtrlFour.setImageResource(R.drawable.icon_single_unselected);
                }
            }
        });

        //返回按钮
        mBackView.setOnClickListener(this);
        //显示设备名
        if (mEditName != null) {
            // This assumes the device is present in AppContext.meshDevices. An unknown address returns null and
            // crashes on the .name access.
            mCurrDev = AppContext.meshDevices.get(meshAddress);
            // A null name leaves the label as the layout set it, and the only effect is the
            // get_name_fail toast.
            if (mCurrDev.name != null) {
                mTvDeviceName.setText(mCurrDev.name);
            } else {
                showToast(getActivity().getResources().getString(R.string.get_name_fail), false);
            }
        }
        mBtnDeleteDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDevDialog();
            }
        });
    }

    /**
     * Checks run in order: reserved "all devices/lamps" names, then empty, then longer than 16
     * bytes in the default charset, then names already used in AppContext.getDeviceTable() or AppContext.getGroupTable(). For example, six
     * CJK characters encode to 18 bytes in UTF-8, so they are rejected even though they are only
     * six characters.
     */
    private void saveName(final String name, final AlertDialog mDialog) {
        // Returns early once the fragment is detached, because getString below needs an attached
        // fragment.
        if(!isAdded()){
            return;
        }
        if (name.contains("全部设备") || name.contains("所有设备") | name.contains("全部灯") | name.contains("所有灯")) {
            showToast(R.string.all_device_name_reminder);
        } else if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.name_can_not_null));
        } else if (name.getBytes().length > 16) {
            showToast(getString(R.string.name_too_long));
        } else if (AppContext.getDeviceTable().hasDeviceByName(name) || AppContext.getGroupTable().hasGroupByName(name)) {
            showToast(R.string.name_exist);
        } else {
            // Without the AppUtils.isCloudMesh() mode, the rename is stored locally and applied at once. With it,
            // the cloud rename must succeed first, and local state is only updated in onSuccess.
            if (!AppUtils.isCloudMesh()) {
                // The device table is keyed by the decimal string of the address; for example,
                // address 5 is updated under "5". The in-memory device is renamed only if it is
                // present.
                AppContext.getDeviceTable().updateName(name, meshAddress + "");
                if (AppContext.meshDevices.get(meshAddress) != null)
                    AppContext.meshDevices.get(meshAddress).name = name;
                mTvDeviceName.setText(name);
                mDialog.dismiss();
                showToast(getString(R.string.success));
            } else {

                // The field netId identifies the device in the cloud. Without it the device cannot be
                // renamed remotely.
                if (TextUtils.isEmpty(AppContext.meshDevices.get(meshAddress).netId)) {
                    showToast("unknowDevice");
                } else {
                    // Both callbacks close the edit dialog. On error the error text is toasted and
                    // neither the local state nor the label changes.
                    AppContext.blueMesh.renameMeshSubDev(AppContext.meshDevices.get(meshAddress).netId, name, new IResultCallback() {
                        @Override
                        public void onError(String code, String error) {
                            showToast(error);
                            mDialog.dismiss();
                        }

                        @Override
                        public void onSuccess() {
                            AppContext.getDeviceTable().updateName(name, meshAddress + "");
                            mTvDeviceName.setText(name);
                            if (AppContext.meshDevices.get(meshAddress) != null)
                                AppContext.meshDevices.get(meshAddress).name = name;
                            mDialog.dismiss();
                            showToast(getString(R.string.success));
                        }
                    });
                }
            }
        }
    }

    private void popNameEditDialog() {
        // Each call builds a new dialog. It is shown before its window is used, so setContentView
        // replaces the default layout.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_change_group_name);

        // Clearing these flags lets the EditText in the custom layout take focus and bring up the
        // soft keyboard.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        final EditText edtNewName = (EditText) window.findViewById(R.id.edt_change_group_name_input);
        TextView tvDialogTitle = (TextView) window.findViewById(R.id.tv_dialog_change_name);
        tvDialogTitle.setText(R.string.input_device_name);

        // The current name is only a hint, so the field starts empty. Confirming without typing
        // passes "" to saveName, which rejects it as empty.
        edtNewName.setHint(mCurrDev.name);
        edtNewName.setFocusable(true);
        edtNewName.setFocusableInTouchMode(true);
        // Focus and the keyboard are requested 100 ms later, once the dialog is on screen. The
        // isAdded check skips this if the fragment was detached in the meantime, because
        // getActivity would then be null.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()){
                    return;
                }
                edtNewName.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

            }
        }, 100);

        Button confirm = (Button) window.findViewById(R.id.btn_confirm);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed, so "  Lamp " is saved as "Lamp" and input of only spaces
                // counts as empty.
                String newName = edtNewName.getText().toString().trim();
                saveName(newName, mAlertDialog);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
    }

    /**
     * Applies a name locally with no checks and no cloud call: it sets the label, the in-memory
     * device and the device table, then closes the dialog.
     */
    private void changeDeviceName(String deviceName, final AlertDialog mAlertDialog) {
        mTvDeviceName.setText(deviceName);
        mCurrDev.name = deviceName;
        AppContext.getDeviceTable().updateName(mCurrDev.name, Integer.toString(meshAddress));
        mAlertDialog.dismiss();
    }


    /**
     * 删除灯
     */
    private void deleteDev() {
        // Local mode removes the device from local state at once. Cloud mode keeps the shared
        // progress dialog up while the remote removal runs, and removes local state only if that
        // removal succeeds.
        if (!AppUtils.isCloudMesh()) {
            localDeleteDev(false);
        } else {
            if (TextUtils.isEmpty(AppContext.meshDevices.get(meshAddress).netId)) {
                showToast(getString(R.string.unknow));
            } else {
                showDialog(getActivity());
                AppContext.blueMesh.removeMeshSubDev(AppContext.meshDevices.get(meshAddress).netId, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        ChangeInfoFragment.this.dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        // Dismisses the progress dialog, then localDeleteDev(true) shows it again
                        // and closes it right after the table delete.
                        ChangeInfoFragment.this.dismiss();
                        showToast(getString(R.string.success));
                        localDeleteDev(true);
                    }
                });
            }
        }
    }

    /**
     * 确认删除设备
     */
    public void showDeleteDevDialog() {
        final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog).create();
        mAlertDialog.show();
        Window window = mAlertDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.custom_delete_device_dialog);

        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        mAlertDialog.setCanceledOnTouchOutside(true);

        Button mConfirmChange = (Button) window.findViewById(R.id.confirm_delete_device);
        Button mCancelChange = (Button) window.findViewById(R.id.cancel_delete_device);
        mCancelChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        mConfirmChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirmation dialog is closed first, so the progress dialog from deleteDev
                // is the only one on screen.
                mAlertDialog.dismiss();
                deleteDev();
            }
        });
    }

    private void localDeleteDev(boolean isRemote) {
        showDialog(getActivity());
        // A return of -1 is treated as failure: the progress dialog closes, a toast appears and no
        // other state changes.
        if (AppContext.getDeviceTable().deleteDevice(Integer.toString(meshAddress)) == -1) {
            dismiss();
            showToast(getString(R.string.delete_fail));
        } else {
            // On success the device is removed from meshDevices and from the mesh controller, and
            // a status request is sent to its address.
            AppContext.meshDevices.remove(meshAddress);
            DeviceCommander.sendRequestStatus(meshAddress);
            AppContext.getMeshController().removeDevice(meshAddress);
            if (isRemote) {
                dismiss();

                // Finishes every activity in AppContext.activities whose key is not MainActivity's
                // simple name.
                for (Map.Entry<String, BaseActivity> activityEntry : AppContext.activities.entrySet()) {
                    if (!activityEntry.getKey().equals(MainActivity.class.getSimpleName())) {
                        activityEntry.getValue().finish();
                    }
                }
            } else {
                // Local deletions keep the progress dialog up for 2000 ms before closing it and
                // finishing the same activities.
                AppContext.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ChangeInfoFragment.this.dismiss();
                        for (Map.Entry<String, BaseActivity> activityEntry : AppContext.activities.entrySet()) {
                            if (!activityEntry.getKey().equals(MainActivity.class.getSimpleName())) {
                                activityEntry.getValue().finish();
                            }
                        }
                    }
                }, 2000);
            }
        }
    }

    private void initView(View view) {
        mBackView = view.findViewById(R.id.ll_back_view);
        // If the layout has no edit_device_name view, this stays null and initListener skips the
        // device lookup and the name display.
        mEditName = (EditText) view.findViewById(R.id.edit_device_name);
        mShowDeviceFirmware = (TextView) view.findViewById(R.id.current_firmware);
        mBtnDeleteDevice = (Button) view.findViewById(R.id.delete_device);
        mIvCtrlKeyOne = (ImageView) view.findViewById(R.id.iv_key_one_select);
        mIvCtrlKeyTwo = (ImageView) view.findViewById(R.id.iv_key_two_select);
        mIvCtrlThree = (ImageView) view.findViewById(R.id.iv_key_three_select);
        mIvCtrlFour = (ImageView) view.findViewById(R.id.iv_key_four_select);
        mChangeSave = (TextView) view.findViewById(R.id.confirm_change);
        mOtaView = view.findViewById(R.id.device_firmware);
        mRlChangeDeviceName = (RelativeLayout) view.findViewById(R.id.rl_change_device_name);
        mTvDeviceName = (TextView) view.findViewById(R.id.tv_device_name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The DeviceCommander.sendCtrlDd query is sent 1 second after resume, on the AppContext.mainHandler handler.
        AppContext.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceCommander.sendCtrlDd(meshAddress);
            }
        },1000);
    }

    @Override
    public void onDestroy() {
        // Unregisters this fragment from the application's events before BaseFragment.onDestroy
        // closes the progress dialog, so later replies no longer reach performed.
        mApp.removeEventListener(this);
        super.onDestroy();
    }


    @Override
    public void performed(Event<String> event) {
        // GET_GROUP replies update the key flags and GET_FIRMWARE replies go to onDeviceFirmware.
        // STATUS_CHANGED events match neither branch and are ignored.
        if(event.getType()==NotificationEvent.GET_GROUP){
            final NotificationEvent e = (NotificationEvent) event;
            NotificationInfo info=e.getNotificationInfo();
            // Only the low byte of src is compared. For example, src 0x0105 gives 5 and matches
            // meshAddress 5; replies from other devices are ignored.
            final int srcAddress=info.src & 0xFF;
            byte[] params =info.params;
            if(srcAddress==meshAddress){
                // Each param value from 1 to 4 sets the matching key's flag to true, and other
                // values are skipped. This loop only sets flags and never clears one.
                for(byte param:params){
                    if(param==1){
                        mBelongKeyOne=true;
                    }else if(param==2){
                        mBelongKeyTwo=true;
                    }else if(param==3){
                        mBelongKeyThree=true;
                    }else if(param==4){
                        mBelongKeyFour=true;
                    }
                }
                // Events may arrive off the UI thread, so the view update is posted to AppContext.mainHandler.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setKeyView();
                    }
                });
            }
        }else if(event.getType()!=DeviceEvent.STATUS_CHANGED
                && event.getType()==NotificationEvent.GET_FIRMWARE){
            final NotificationEvent e = (NotificationEvent) event;
            onDeviceFirmware(e);
        }
    }
    /**
     * Redraws all four icons from the flags. It touches views, so it must run on the UI thread,
     * which is why performed posts it.
     */
    private void setKeyView(){
        if(mBelongKeyOne){
			mIvCtrlKeyOne.setImageResource(R.drawable.device_set_group_selected);
		}else{
			mIvCtrlKeyOne.setImageResource(R.drawable.icon_single_unselected);
		}

        if(mBelongKeyTwo){
			mIvCtrlKeyTwo.setImageResource(R.drawable.device_set_group_selected);
		}else{
			mIvCtrlKeyTwo.setImageResource(R.drawable.icon_single_unselected);
		}

		if(mBelongKeyThree){
			mIvCtrlThree.setImageResource(R.drawable.device_set_group_selected);
		}else{
			mIvCtrlThree.setImageResource(R.drawable.icon_single_unselected);
		}

		if(mBelongKeyFour){
			mIvCtrlFour.setImageResource(R.drawable.device_set_group_selected);
		}else{
			mIvCtrlFour.setImageResource(R.drawable.icon_single_unselected);
		}

	}

    @Override
    public void onClick(View v) {
        // Only the back view is registered with this listener. Clicking it finishes the host
        // activity.
        switch (v.getId()) {
            case R.id.ll_back_view:
                getActivity().finish();
                break;
        }
    }
    /**
     * Replies from other devices are ignored. params must hold at least five bytes, because bytes
     * 1 to 4 are read as a UTF-8 version string. Example: the bytes of "1.35" give 1.35f. Any
     * string containing "V" is set to 1.36f, which the update click treats as up to date.
     */
    private void onDeviceFirmware(NotificationEvent event) {
        NotificationInfo info=event.getNotificationInfo();
        int src=info.src & 0xFF;
        if(src==meshAddress){
            byte[] params = info.params;
            Log.i("test_data", ByteHexEncoder.encode(params));
            byte[] firmVersion = new byte[4];
            System.arraycopy(params, 1, firmVersion, 0, 4);
            try {
                final String firmVersionStr = new String(firmVersion, "utf-8");
                if (firmVersionStr.contains("V")) {
                    mCurrVersion = 1.36f;
                } else {
                    mCurrVersion = Float.parseFloat(firmVersionStr);
                }
                // The firmware text is posted to AppContext.mainHandler so the TextView is changed
                // on the UI thread.
                AppContext.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mShowDeviceFirmware.setText(firmVersionStr);
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                mShowDeviceFirmware.setText(getResources().getString(R.string.no_get));
			}
        }
    }
}
