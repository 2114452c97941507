/*
 * Signs a user in by email or phone number plus a country dialing code, then copies the account's
 * cloud meshes, lamps and groups into local tables before opening the main screen. After a
 * successful login the user row is found or created, the mesh DAO is pointed at that user's mesh
 * table, and the cloud mesh list is fetched and read two seconds later. synRemoteData walks that
 * list by mMeshIndex. For each mesh not yet stored locally, a chain of messages through mHandler
 * fetches its lamps, then its groups, then each group's members by mGroupIndex, and then moves on
 * to the next mesh. When the index passes the end of the list, initMesh loads the mesh stored
 * under the fixed factory name into the mesh controller and enterMainPage replaces this screen.
 */
package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.MeshDataManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DayNightConfig;
import com.tuya.smart.common.DeviceBean;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.common.MeshNameCodec;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.AppUtils;
import com.tuya.smart.common.Logger;
import com.tuya.smart.common.DeviceDataJson;
import com.tuya.smart.sdk.TuyaBlueMesh;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGetMeshRoomAndGroupListCallback;
import com.tuya.smart.sdk.api.bluemesh.IGroupDevCallback;
import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.sdk.bean.BlueMeshGroupBean;
import com.tuya.smart.sdk.bean.BlueMeshRoomBean;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The TextWatcher callbacks below are empty, so implementing the interface adds no behaviour to
 * this screen.
 */
public class LoginActivity extends BaseActivity implements TextWatcher {

    private RelativeLayout mChoseCountry;
    private Button mBtnLogin;
    private EditText mEtAccount;
    private EditText mEtPassword;
    private TextView mTvForgetPassword;
    private TextView mRegisterUser;
    /**
     * 国家名
     */
    private TextView mTvCountryCode;
    /**
     * Replaced by the country picker's result; the dialing code is passed to every login call and
     * saved both to preferences and to a new user record.
     */
    private String mCountryName = "中国";
    /**
     * 国家编号
     */
    private String mCountryCode = "86";
    private ImageView mChangePasswordView;
    /**
     * Toggled by the eye icon; passwordShow applies it to the field, including on every resume.
     */
    private boolean isShowPassword = false;
    /**
     * 选择国家的requestCode
     */
    private static final int REQUEST_CODE = 110;
    /**
     * The country picker must return this result code, or its choice is ignored in
     * onActivityResult.
     */
    public static final int RESULT_CODE = 10;
    /**
     * Captured when login is clicked; the login callback reads them later, so they hold the
     * submitted values, not the current field text.
     */
    private String mUserName;
    private String mUserPassword;
    /**
     * 设备同步解析完成
     */
    private static final int DEVICE_UPDATE_FINISH = 0;
    /**
     * 开始同步
     */
    private static final int START_UPDATE_DATA = 100;

    /**
     * Message codes for the sync chain in mHandler: START_UPDATE_DATA, then DEVICE_UPDATE_FINISH,
     * then GROUP_UPDATE_START, then GROUP_DEV_UPDATE_FINISH once per group, then
     * GROUP_UPDATE_FINISH, which moves on to the next mesh; the values only need to differ.
     */
    private static final int GROUP_UPDATE_FINISH = 222;

    private static final int GROUP_UPDATE_START = 2;

    private static final int GROUP_DEV_UPDATE_FINISH = 22;

    /**
     * Position in mMeshBeanList. It is advanced when a mesh is skipped as already known, when its
     * device fetch fails, or when its groups are finished.
     */
    private int mMeshIndex;

    private List<BlueMeshBean> mMeshBeanList;

    /**
     * Replaced only when a mesh returns a non-empty group list; synGroupData() walks it by
     * mGroupIndex.
     */
    private List<BlueMeshGroupBean> mMeshGroupList;

    /**
     * Reset to zero by GROUP_UPDATE_START for each mesh that has groups.
     */
    private int mGroupIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_fragemnt);

        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initListener();
        initData();
        // Registered in the shared activity map under its simple class name; enterMainPage clears
        // that map when leaving.
        AppContext.activities.put(LoginActivity.class.getSimpleName(), this);

    }

    private void initData() {
        mMeshIndex = 0;
    }


    private void initListener() {
        mChoseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, CountryActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUserName = mEtAccount.getText().toString().trim();
                mUserPassword = mEtPassword.getText().toString().trim();
                // Both fields must be non-empty after trimming. The dialog shown here is closed on
                // an error path or by initMesh once syncing ends.
                if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPassword)) {
                    showDialog();
                    // An account that passes the email check logs in by email; any other text,
                    // such as a digits-only account, goes through phone login. Both use the
                    // selected dialing code.
                    if (ValidatorUtil.isEmail(mUserName)) {
                        TuyaUser.getUserInstance().loginWithEmail(mCountryCode, mUserName, mUserPassword, loginCallback);
                    } else {
                        TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mUserName, mUserPassword, loginCallback);
                    }
                } else {
                    showToast(getResources().getString(R.string.account_password_empty_reminder));
                }

            }
        });
        mTvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                // The same screen is opened here with logway 1 and below with logway 0; the two
                // links differ only in this extra.
                intent.putExtra("logway", 1);
                startActivity(intent);

            }
        });
        mRegisterUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                intent.putExtra("logway", 0);
                startActivity(intent);
            }
        });
        mChangePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                passwordShow();
            }
        });
    }

    /**
     * Keeps the input type and the eye icon in step with isShowPassword, using the
     * visible-password variation when shown and the password variation when hidden.
     */
    private void passwordShow() {
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangePasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    private void initView() {
        mChoseCountry = (RelativeLayout) findViewById(R.id.chose_country_or_area);
        mBtnLogin = (Button) findViewById(R.id.btn_login);
        mEtAccount = (EditText) findViewById(R.id.user_account);
        mEtPassword = (EditText) findViewById(R.id.user_password);
        mTvForgetPassword = (TextView) findViewById(R.id.forget_password);
        mRegisterUser = (TextView) findViewById(R.id.start_register);
        mTvCountryCode = (TextView) findViewById(R.id.country_name_code);
        mChangePasswordView = (ImageView) findViewById(R.id.show_password_change);

        // The label starts at the China entry with +86, matching the defaults of mCountryName and
        // mCountryCode.
        String codeString = String.format("%s +86", getString(R.string.china));
        mTvCountryCode.setText(codeString);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker's result with RESULT_CODE is handled here; every result still
        // reaches the superclass below.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String countryName = bundle.getString("countryName", getResources().getString(R.string.china));
                String countryNumber = bundle.getString("countryNumber", "86");
                // The picker's number may carry a plus sign, and the bare code is what gets sent
                // to login. For example, "+44" becomes "44", and the label then adds its own "+".
                countryNumber = countryNumber.replace("+", "").trim();
                mCountryName = countryName;
                mCountryCode = countryNumber;
            }
            // The label is refreshed even when the bundle was null, in which case it shows the
            // previous name and code.
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On success, the account and dialing code are saved to preferences, then the local user
     * record is found or created, and the cloud mesh sync starts. Both branches end in the same
     * delayed call to synRemoteData.
     */
    ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(User user) {
            PrefsStore.setUserAccount(mUserName);
            PrefsStore.setCountryCode(mCountryCode);
            /*--------------查询表中是否有数据库信息-----------*/
            UserBean oldUser = AppContext.getUserDao().queryUser(mUserName);
            if (oldUser == null) {
                //新账户
                oldUser = new UserBean();
                oldUser.iconPath = "";
                oldUser.recentlyMesh = "";
                oldUser.account = mUserName;
                oldUser.nickName = user.getNickName();
                // The mesh table name is derived from the account, so each account keeps its own
                // list of meshes.
                oldUser.meshTable = MeshTableManager.getInstance().meshTableName(mUserName);
                oldUser.country = mCountryName;
                oldUser.countryCode = mCountryCode;
                oldUser.password = mUserPassword;

                MeshDataManager.getInstance().insertUser(oldUser);

                // The mesh DAO is pointed at this user's table before meshMap is loaded, so
                // meshMap holds only this account's meshes.
                AppContext.getMeshDao().setTableName(oldUser.meshTable);
                AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
                // The walk starts at the first cloud mesh.
                mMeshIndex = 0;
                TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        // The mesh list is read two seconds after queryBlueMesh reports success,
                        // and synRemoteData then runs from the main handler.
                        AppContext.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                                synRemoteData();
                            }
                        },2000);

                    }
                });
            } else {
                // For a known account, the stored mesh table is reset before the DAO is pointed at
                // the table name derived from the account. insertFulifeMesh runs before meshMap is
                // loaded, so whatever it writes is part of the map.
                MeshDataManager.resetMeshTables(oldUser.meshTable);
                //进行同步历史数据处理
                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                AppContext.getMeshDao().setTableName(MeshTableManager.getInstance().meshTableName(mUserName));
                MeshTableManager.getInstance().insertFulifeMesh();
                AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
                TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        AppContext.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                                synRemoteData();
                            }
                        },2000);

                    }
                });

            }

        }

        // A failed login only reports the message and closes the dialog; no sync starts.
        @Override
        public void onError(String code, String error) {
            showToast(error);
            dismiss();
        }
    };




    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on resume so the field's input type and the icon match the flag.
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every queued sync message so no further step is handled by this handler after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    // Walks the remote mesh list one by one; once all are handled, the local mesh is opened.
    private synchronized void synRemoteData() {

        TelinkLightService.Instance().idleMode(true);
        Log.i("neu_data", "mMeshIndex" + mMeshIndex + "mMeshBeanList"+mMeshBeanList.size());
        // The walk ends once the index reaches the list size. For example, with 3 meshes, index 3
        // opens the local mesh. An empty list goes there at once.
        if (mMeshIndex >= mMeshBeanList.size()) {
            initMesh();
            Log.i("neu_data","size0");
        } else {
            Log.i("neu_data","size>0");
            BlueMeshBean blueMeshBean = mMeshBeanList.get(mMeshIndex);
            Mesh mesh;
            // A mesh whose cloud name is already a key in meshMap is skipped without contacting
            // the cloud. The method then recurses with the next index, so a run of known meshes
            // nests one call per mesh.
            if (!AppContext.meshMap.containsKey(blueMeshBean.getName())) {
                Logger.infoWithTag("neu_data", "name" + blueMeshBean);
                mesh = new Mesh();
                mesh.name = blueMeshBean.getName();
                // The display name and the mesh password are both derived from the cloud name by
                // MeshNameCodec.
                mesh.showName = MeshNameCodec.stripVerifyCode(blueMeshBean.getName());
                mesh.password = MeshNameCodec.decodePassword(blueMeshBean.getName());
                mesh.factoryName = "Fulife";
                mesh.factoryPassword = "2846";
                // The table names come from the mesh name, so each mesh gets its own device and
                // group tables.
                mesh.deviceTable = MeshTableManager.getInstance().deviceTableName(mesh.name);
                mesh.groupTable = MeshTableManager.getInstance().groupTableName(mesh.name);
                mesh.gatewayData = new HashMap<>();
                mesh.createTime = Long.toString(System.currentTimeMillis());
                mesh.netId = blueMeshBean.getMeshId();
                // The mesh is stored in meshMap and the mesh table before its lamps load, so a
                // later pass over the same name skips it.
                AppContext.meshMap.put(mesh.name, mesh);
                MeshTableManager.getInstance().insertMesh(mesh.showName, mesh.name, mesh.password, mesh.netId);
                // The group and device tables are switched to this mesh before the message chain
                // starts, because the insertDevice and insertGroup calls in later steps write to
                // whichever table is current.
                AppContext.getGroupTable().setTableName(mesh.groupTable);
                AppContext.getDeviceTable().setTableName(mesh.deviceTable);
                AppContext.getMeshController().reloadDevices();
                // The cloud mesh id travels as the message object; the handler keeps it in meshId
                // for the group step.
                Message message = Message.obtain();
                message.what = START_UPDATE_DATA;
                message.obj = mesh.netId;
                mHandler.sendMessage(message);

            } else {
                mMeshIndex++;
                synRemoteData();
            }
        }
    }

    /**
     * Cloud id of the mesh being synced. It is set by START_UPDATE_DATA and reused by
     * DEVICE_UPDATE_FINISH to fetch that mesh's groups.
     */
    String meshId = "";

    /**
     * Created without an explicit Looper while the activity is built, so it runs on that thread's
     * looper and handles the sync steps one at a time in the order they are posted.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case START_UPDATE_DATA:
                    meshId = (String) msg.obj;
                    synDeviceData(meshId);

                    break;
                case DEVICE_UPDATE_FINISH:
                    // The lamps of this mesh are done, so its groups are fetched next.
                    synGroupData(meshId);
                    break;
                case GROUP_UPDATE_START:
                    mGroupIndex = 0;
                    synGroupData();
                    break;
                case GROUP_DEV_UPDATE_FINISH:
                    // Every group advances the index by one, whether it was stored with members,
                    // stored without them after an error, or skipped as null.
                    mGroupIndex++;
                    synGroupData();
                    break;
                case GROUP_UPDATE_FINISH:
                    // This mesh is finished, and the walk continues with the next cloud mesh.
                    mMeshIndex++;
                    synRemoteData();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fetches the mesh's sub-devices and stores each qualifying one as a lamp, both in the current
     * device table and in AppContext.meshDevices, then posts DEVICE_UPDATE_FINISH. On error the
     * mesh's groups are never fetched and the walk moves straight to the next mesh.
     */
    private void synDeviceData(String meshId) {
        TuyaBlueMesh.newBlueMeshInstance(meshId).getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> list) {
                Log.i("neu_data", "device" + JSONObject.toJSONString(list));
                for (BlueMeshSubDevBean subDevBean : list) {
                    // Only nodes with a Bluetooth module and no Wi-Fi module are taken as lamps.
                    if (subDevBean.getModuleMap().getBluetooth() != null && subDevBean.getModuleMap().getWifi() == null) {
                        String devId = subDevBean.getNodeId();
                        // The node id is hexadecimal text, so "1a" becomes mesh address 26.
                        Integer id = Integer.parseInt(devId, 16);
                        boolean isOn = false;
                        int brightness = 0;
                        Map<String, Object> dpsMap = subDevBean.getDps();
                        // Nodes without dp "1" are left out entirely. Dp "1" gives the on/off
                        // state and dp "3" the brightness, which is read only when the lamp is on,
                        // so an off lamp is stored with brightness 0.
                        if (dpsMap != null && dpsMap.containsKey("1")) {
                            isOn = (boolean) subDevBean.getDps().get("1");
                            // A lamp switched on before it had a brightness carries no "3".
                            if (isOn && dpsMap.get("3") != null) {
                                brightness = (int) subDevBean.getDps().get("3");
                            }
                            // The lamp type is derived from the product id by AppUtils.pidToType
                            // and stored as text in the device row.
                            int type = AppUtils.pidToType(subDevBean.getProductId());
                            DeviceBean device = new DeviceBean();
                            device.status = isOn ? ConnectionStatus.ON : ConnectionStatus.OFF;
                            device.brightness = brightness;
                            device.alarms = new SparseArray<>();
                            device.type = type;
                            device.dayNight = new DayNightConfig();
                            device.name = subDevBean.getName();

                            device.meshAddress = id;
                            device.netId = subDevBean.getDevId();
                            device.pid = subDevBean.getProductId();
                            // add devices to database.
                            AppContext.getDeviceTable()
                                    .insertDevice(
                                            device.name,
                                            Integer.toString(device.meshAddress),
                                            "",
                                            "", 0,
                                            0,
                                            0,
                                            0, 0, Integer.toString(device.type),
                                            "",
                                            device.brightness,
                                            "0.0", "", "", device.netId, device.pid);
                            // The lamp is also kept in memory by mesh address; on a repeated
                            // address, SparseArray replaces the earlier entry.
                            AppContext.meshDevices.append(device.meshAddress, device);
                        }
                    }

                }
                // Posted after the loop even when no node qualified, so the group sync still runs
                // for this mesh.
                Message message = Message.obtain();
                message.what = DEVICE_UPDATE_FINISH;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(errorMessage);
                mMeshIndex++;
                synRemoteData();
            }

        });
    }

    /**
     * Fetches the mesh's rooms and groups; rooms are ignored. A non-empty group list replaces
     * mMeshGroupList and starts the walk over the groups, while a null or empty list ends this
     * mesh at once.
     */
    private void synGroupData(String meshId) {
        TuyaBlueMesh.newBlueMeshInstance(meshId).getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
            @Override
            public void onError(String code, String error) {
                showToast(error);
                // The mesh is left without its groups and the sync goes on with the next one.
                mHandler.sendEmptyMessage(GROUP_UPDATE_FINISH);
            }

            @Override
            public void onSuccess(List<BlueMeshRoomBean> roomBean, List<BlueMeshGroupBean> groupBean) {
                Log.i("neu_data", "group" + JSONObject.toJSONString(groupBean));
                if (groupBean != null && groupBean.size() != 0) {
                if (mMeshGroupList != null) {
                    mMeshGroupList = null;
                }
                mMeshGroupList = groupBean;

                    Message message = Message.obtain();
                    message.what = GROUP_UPDATE_START;
                    mHandler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = GROUP_UPDATE_FINISH;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Handles the group at mGroupIndex. It inserts the group into the current group table under
     * its local id, with its cloud id as text, and then asks the cloud for the group's members.
     * Each outcome posts GROUP_DEV_UPDATE_FINISH, which increments the index and calls back here.
     * With 2 groups, indexes 0 and 1 are handled and index 2 posts GROUP_UPDATE_FINISH.
     */
    private void synGroupData() {
        if (mGroupIndex < mMeshGroupList.size()) {
            BlueMeshGroupBean blueMeshGroupBean = mMeshGroupList.get(mGroupIndex);
            Log.i("neu_data", JSONObject.toJSONString(blueMeshGroupBean));
            if (blueMeshGroupBean != null) {

                AppContext.getGroupTable().insertGroup(
                        blueMeshGroupBean.getName(),
                        blueMeshGroupBean.getLocalId(),
                        "",
                        "",
                        "", "0",
                        Long.toString(blueMeshGroupBean.getId()),
                        ""
                );
                TuyaBlueMesh.newMeshGroupInstance(blueMeshGroupBean.getId()).getGroupDevList(new IGroupDevCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        // The group is kept without its lamps and the sync goes on with the next one.
                        mHandler.sendEmptyMessage(GROUP_DEV_UPDATE_FINISH);
                    }

                    @Override
                    public void onSuccess(List<BlueMeshSubDevBean> list) {
                        Log.i("neu_data", "group---device" + JSONObject.toJSONString(list));
                        if (list != null && list.size() != 0) {
                            SparseArray<Integer> devId = new SparseArray<>();
                            for (BlueMeshSubDevBean subDevBean : list) {

                                // Members are matched to stored lamps by cloud device id. Members
                                // with no stored row, such as nodes filtered out in synDeviceData,
                                // are left out.
                                String devIdStr = AppContext.getDeviceTable().queryIdByNetId(subDevBean.getDevId());
                                if (!TextUtils.isEmpty(devIdStr)) {
                                    Integer id = Integer.parseInt(devIdStr);
                                    // Keyed by the local id itself, so a lamp listed twice ends up
                                    // as a single entry.
                                    devId.append(id, id);
                                }

                            }
                            // The collected ids are written as JSON onto the group row with this
                            // local id. An empty member list skips this write and leaves the row
                            // as it was inserted.
                            AppContext.getGroupTable().updateDevice(DeviceDataJson.deviceIdsToJson(devId), blueMeshGroupBean.getLocalId());
                        }


                        Message message = Message.obtain();
                        message.what = GROUP_DEV_UPDATE_FINISH;
                        mHandler.sendMessage(message);
                    }
                });
            } else {
                // A null entry in the group list is skipped, and the walk still advances.
                Message message = Message.obtain();
                message.what = GROUP_DEV_UPDATE_FINISH;
                mHandler.sendMessage(message);
            }

        } else {
            Message message = Message.obtain();
            message.what = GROUP_UPDATE_FINISH;
            mHandler.sendMessage(message);
        }

    }

    /**
     * Ends the sync. It closes the dialog and makes the mesh stored under the fixed factory name
     * the current mesh, saving that name to preferences. It then points the device and group
     * tables at that mesh, loads its alarms, lamps and groups into the mesh controller, and opens
     * the main page.
     */
    private void initMesh() {
        dismiss();
        Mesh mesh = AppContext.meshMap.get("Fulife");
        /*设置长期使用的数据表.*/
        AppContext.getMeshController().setCurrentMesh(mesh);
        PrefsStore.setMeshAccount(mesh.name);
        // read groups and devices from the tables
        AppContext.getDeviceTable().setTableName(mesh.deviceTable);
        AppContext.getGroupTable().setTableName(mesh.groupTable);
        AppContext.getMeshController().setAlarms(DeviceDataJson.parseShortAlarms(mesh.mAlarmStr));
        AppContext.getMeshController().reloadDevices();
        AppContext.getMeshController().reloadGroups();
        enterMainPage();
    }

    /**
     * Starts MainActivity, clears the shared activity map, and finishes this screen, which removes
     * it from the back stack.
     */
    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        AppContext.activities.clear();
        finish();
    }
}
