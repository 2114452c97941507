package com.braralor.meshlamp.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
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
import com.tuya.smart.common.qg;
import com.tuya.smart.common.qm;
import com.tuya.smart.common.qs;
import com.tuya.smart.common.qt;
import com.tuya.smart.common.qu;
import com.tuya.smart.common.rb;
import com.tuya.smart.common.rm;
import com.tuya.smart.common.rq;
import com.tuya.smart.common.rr;
import com.tuya.smart.common.rv;
import com.tuya.smart.common.rz;
import com.tuya.smart.common.sa;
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
    private String mCountryName = "中国";
    /**
     * 国家编号
     */
    private String mCountryCode = "86";
    private ImageView mChangePasswordView;
    private boolean isShowPassword = false;
    /**
     * 选择国家的requestCode
     */
    private static final int REQUEST_CODE = 110;
    public static final int RESULT_CODE = 10;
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

    private static final int GROUP_UPDATE_FINISH = 222;

    private static final int GROUP_UPDATE_START = 2;

    private static final int GROUP_DEV_UPDATE_FINISH = 22;

    private int mMeshSize;

    private List<BlueMeshBean> mMeshBeanList;

    private List<BlueMeshGroupBean> mMeshGroupBean;

    private int mGroupSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_login_fragemnt);

        rr.a(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initListener();
        initData();
        qs.v.put(LoginActivity.class.getSimpleName(), this);

    }

    private void initData() {
        mMeshSize = 0;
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
                if (!TextUtils.isEmpty(mUserName) && !TextUtils.isEmpty(mUserPassword)) {
                    showDialog();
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

    private void passwordShow() {
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(129);
        } else {
            mEtPassword.setInputType(144);
            mChangePasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    private void initView() {
        mChoseCountry = findViewById(R.id.chose_country_or_area);
        mBtnLogin = findViewById(R.id.btn_login);
        mEtAccount = findViewById(R.id.user_account);
        mEtPassword = findViewById(R.id.user_password);
        mTvForgetPassword = findViewById(R.id.forget_password);
        mRegisterUser = findViewById(R.id.start_register);
        mTvCountryCode = findViewById(R.id.country_name_code);
        mChangePasswordView = findViewById(R.id.show_password_change);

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
        if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String countryName = bundle.getString("countryName", getResources().getString(R.string.china));
                String countryNumber = bundle.getString("countryNumber", "86");
                countryNumber = countryNumber.replace("+", "").trim();
                mCountryName = countryName;
                mCountryCode = countryNumber;
            }
            qs.d.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onSuccess(User user) {
            rq.i(mUserName);
            rq.j(mCountryCode);
            /*--------------查询表中是否有数据库信息-----------*/
            rb oldUser = qs.f().a(mUserName);
            if (oldUser == null) {
                //新账户
                oldUser = new rb();
                oldUser.f = "";
                oldUser.h = "";
                oldUser.a = mUserName;
                oldUser.e = user.getNickName();
                oldUser.g = qm.a().c(mUserName);
                oldUser.c = mCountryName;
                oldUser.d = mCountryCode;
                oldUser.b = mUserPassword;

                qg.a().a(oldUser);

                qs.d().a(oldUser.g);
                qs.l = qs.d().a();
                mMeshSize = 0;
                TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        qs.d.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                                SynRemoteData();
                            }
                        },2000);

                    }
                });
            } else {
                qg.a(oldUser.g);
                //进行同步历史数据处理
                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                qs.d().a(qm.a().c(mUserName));
                qm.a().b();
                qs.l = qs.d().a();
                TuyaBlueMesh.getMeshInstance().queryBlueMesh(new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        showToast(error);
                        dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        qs.d.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mMeshBeanList = TuyaBlueMesh.getMeshInstance().getBlueMeshList();
                                SynRemoteData();
                            }
                        },2000);

                    }
                });

            }

        }

        @Override
        public void onError(String code, String error) {
            showToast(error);
            dismiss();
        }
    };




    @Override
    protected void onResume() {
        super.onResume();
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }

    // Walks the remote mesh list one by one; once all are handled, the local mesh is opened.
    private synchronized void SynRemoteData() {

        TelinkLightService.Instance().idleMode(true);
        Log.i("neu_data", "mMeshSize" + mMeshSize + "mMeshBeanList"+mMeshBeanList.size());
        if (mMeshSize >= mMeshBeanList.size()) {
            initMesh();
            Log.i("neu_data","size0");
        } else {
            Log.i("neu_data","size>0");
            BlueMeshBean blueMeshBean = mMeshBeanList.get(mMeshSize);
            Mesh mMesh;
            if (!qs.l.containsKey(blueMeshBean.getName())) {
                rz.a("neu_data", "name" + blueMeshBean);
                mMesh = new Mesh();
                mMesh.name = blueMeshBean.getName();
                mMesh.showName = rm.c(blueMeshBean.getName());
                mMesh.password = rm.b(blueMeshBean.getName());
                mMesh.factoryName = "Fulife";
                mMesh.password = "2846";
                mMesh.factoryPassword = "2846";
                mMesh.deviceTable = qm.a().a((mMesh.name));
                mMesh.groupTable = qm.a().d((mMesh.name));
                mMesh.gatewayData = new HashMap<>();
                mMesh.createTime = Long.toString(System.currentTimeMillis());
                mMesh.netId = blueMeshBean.getMeshId();
                qs.l.put(mMesh.name, mMesh);
                qm.a().a(mMesh.showName, mMesh.name, mMesh.password, mMesh.netId);
                qs.e().a(mMesh.groupTable);
                qs.c().a(mMesh.deviceTable);
                qs.i().g();
                Message message = Message.obtain();
                message.what = START_UPDATE_DATA;
                message.obj = mMesh.netId;
                mHandler.sendMessage(message);

            } else {
                mMeshSize++;
                SynRemoteData();
            }
        }
    }

    String meshId = "";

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
                    synGroupData(meshId);
                    break;
                case GROUP_UPDATE_START:
                    mGroupSize = 0;
                    synGroupData();
                    break;
                case GROUP_DEV_UPDATE_FINISH:
                    mGroupSize++;
                    synGroupData();
                    break;
                case GROUP_UPDATE_FINISH:
                    mMeshSize++;
                    SynRemoteData();
                    break;
                default:
                    break;
            }
        }
    };

    private void synDeviceData(String meshId) {
        TuyaBlueMesh.newBlueMeshInstance(meshId).getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> list) {
                Log.i("neu_data", "device" + JSONObject.toJSONString(list));
                for (BlueMeshSubDevBean subDevBean : list) {
                    if (subDevBean.getModuleMap().getBluetooth() != null && subDevBean.getModuleMap().getWifi() == null) {
                        String devId = subDevBean.getNodeId();
                        Integer id = Integer.parseInt(devId, 16);
                        boolean mStatus = false;
                        int brightness = 0;
                        Map<String, Object> dpsMap = subDevBean.getDps();
                        if (dpsMap != null && dpsMap.containsKey("1")) {
                            mStatus = (boolean) subDevBean.getDps().get("1");
                            if (mStatus) {
                                brightness = (int) subDevBean.getDps().get("3");
                            }
                            int type = rv.b(subDevBean.getProductId());
                            qu device = new qu();
                            device.e = mStatus ? ConnectionStatus.ON : ConnectionStatus.OFF;
                            device.b = brightness;
                            device.l = new SparseArray<>();
                            device.f = type;
                            device.k = new qt();
                            device.d = subDevBean.getName();

                            device.a = id;
                            device.u = subDevBean.getDevId();
                            device.v = subDevBean.getProductId();
                            // add devices to database.
                            qs.c()
                                    .a(
                                            device.d,
                                            Integer.toString(device.a),
                                            "",
                                            "", 0,
                                            0,
                                            0,
                                            0, 0, Integer.toString(device.f),
                                            "",
                                            device.b,
                                            "0.0", "", "", device.u, device.v);
                            qs.i.append(device.a, device);
                        }
                    }

                }
                Message message = Message.obtain();
                message.what = DEVICE_UPDATE_FINISH;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                showToast(errorMessage);
                mMeshSize++;
                SynRemoteData();
            }

        });
    }

    private void synGroupData(String meshId) {
        TuyaBlueMesh.newBlueMeshInstance(meshId).getRoomAndGroupList(new IGetMeshRoomAndGroupListCallback() {
            @Override
            public void onError(String code, String error) {
                showToast(error);
            }

            @Override
            public void onSuccess(List<BlueMeshRoomBean> roomBean, List<BlueMeshGroupBean> groupBean) {
                Log.i("neu_data", "group" + JSONObject.toJSONString(groupBean));
                if (groupBean != null && groupBean.size() != 0) {
                if (mMeshGroupBean != null) {
                    mMeshGroupBean = null;
                }
                mMeshGroupBean = groupBean;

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

    private void synGroupData() {
        if (mGroupSize < mMeshGroupBean.size()) {
            BlueMeshGroupBean blueMeshGroupBean = mMeshGroupBean.get(mGroupSize);
            Log.i("neu_data", JSONObject.toJSONString(blueMeshGroupBean));
            if (blueMeshGroupBean != null) {

                qs.e().a(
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
                    }

                    @Override
                    public void onSuccess(List<BlueMeshSubDevBean> list) {
                        Log.i("neu_data", "group---device" + JSONObject.toJSONString(list));
                        if (list != null && list.size() != 0) {
                            SparseArray<Integer> devId = new SparseArray<>();
                            for (BlueMeshSubDevBean subDevBean : list) {

                                String devIdStr = qs.c().c(subDevBean.getDevId());
                                if (!TextUtils.isEmpty(devIdStr)) {
                                    Integer id = Integer.parseInt(devIdStr);
                                    devId.append(id, id);
                                }

                            }
                            qs.e().d(sa.d(devId), blueMeshGroupBean.getLocalId());
                        }


                        Message message = Message.obtain();
                        message.what = GROUP_DEV_UPDATE_FINISH;
                        mHandler.sendMessage(message);
                    }
                });
            } else {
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

    private void initMesh() {
        dismiss();
        Mesh mesh = qs.l.get("Fulife");
        /*设置长期使用的数据表.*/
        qs.i().a(mesh);
        rq.h(mesh.name);
        // read groups and devices from the tables
        qs.c().a(mesh.deviceTable);
        qs.e().a(mesh.groupTable);
        qs.i().a(sa.c(mesh.mAlarmStr));
        qs.i().g();
        qs.i().h();
        enterMainPage();
    }

    private void enterMainPage() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        qs.v.clear();
        finish();
    }
}
