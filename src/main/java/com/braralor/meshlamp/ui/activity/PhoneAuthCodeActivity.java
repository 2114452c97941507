/*
 * Completes phone registration. The country, country code and account arrive as intent extras; the
 * user enters a verification code and password, and the user SDK registers the account. A
 * countdown task on ThreadPoolHelper keeps the get-code button disabled while mWaitTimes counts
 * down, and re-enables it once the count drops below zero. On success, passwordSuccess stores the
 * user locally, reloads the mesh map and installs a default mesh. reStartPage then closes every
 * other registered activity and opens MainActivity.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.MeshDataManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;

import java.util.HashMap;
import java.util.Map;

public class PhoneAuthCodeActivity extends BaseActivity {
    private TextView mTvUserAccount;
    private Button mConfirmPassword;
    private ImageView mChangePasswordView;
    private EditText mPhoneCode;
    /**
     * False at start, so the password field begins hidden. The eye icon flips it and passwordShow
     * applies it.
     */
    private boolean isShowPassword = false;
    private Button mGetAuthCode;
    private String mCountryName;
    private String mCountryCode;
    private String mAccount;
    private RelativeLayout mBackView;
    /**
     * Seconds left in the resend countdown. It is reset to 60 only after a code request succeeds,
     * not on resume.
     */
    private int mWaitTimes = 60;
    private TextView mPageTitle;
    private EditText mEtPassword;
    /**
     * Password captured on confirm so passwordSuccess can store it in the user record.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_code);
        StatusBarUtil.setStatusBarColor(this,  getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initData();
        initListener();
        // Registered under its simple class name so reStartPage can tell this screen apart from
        // the other entries.
        AppContext.activities.put(PhoneAuthCodeActivity.class.getSimpleName(), this);
    }

    private void initListener() {
        // The button starts unclickable; only the countdown's final run makes it clickable again.
        mGetAuthCode.setClickable(false);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mGetAuthCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuyaUser.getUserInstance().getValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // Restarts the countdown from 60 once the server accepts the request, so
                        // the button stays disabled through the next wait.
                        mWaitTimes = 60;
                        ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000L, 0L);
                    }

                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
        mChangePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isShowPassword = !isShowPassword;
                passwordShow();

            }
        });
        mConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String authCode = mPhoneCode.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();
                // Trimmed input is checked first; an empty code or password shows a reminder and
                // sends no request.
                if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(password)) {
                    showToast(getString(R.string.account_password_empty_reminder));
                    return;
                }
                mPassword = password;
                // On failure the SDK's message is shown and the form stays open for another try.
                TuyaUser.getUserInstance().registerAccountWithPhone(mCountryCode, mAccount, password, authCode, new IRegisterCallback() {
                    @Override
                    public void onSuccess(User user) {
                        passwordSuccess(user);

                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);

                    }
                });

            }
        });


    }

    private void passwordSuccess(User user) {
        PrefsStore.setUserAccount(mAccount);
        UserBean userBean = new UserBean();
        userBean.account = mAccount;
        userBean.password = mPassword;
        userBean.country = mCountryName;
        userBean.countryCode = mCountryCode;
        userBean.iconPath = "";
        // Each account gets its own mesh table name, derived from the account string.
        userBean.meshTable = MeshTableManager.getInstance().meshTableName(mAccount);
        userBean.nickName = user.getNickName();
        // Set to the same fixed name that initDefault gives its mesh, so the user record and the
        // current mesh agree.
        userBean.recentlyMesh = "Fulife";
        MeshDataManager.getInstance().insertUser(userBean);
        // The map is reloaded from the database before initDefault runs. Reloading it afterwards
        // would replace the map and drop the default mesh added there.
        AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();
        initDefault();
        reStartPage();
    }

    private void initView() {
        mPageTitle = (TextView) findViewById(R.id.page_title);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mTvUserAccount = (TextView) findViewById(R.id.user_register_phone);
        mConfirmPassword = (Button) findViewById(R.id.btn_confirm_password);
        mPhoneCode = (EditText) findViewById(R.id.phone_auth_code);
        mGetAuthCode = (Button) findViewById(R.id.get_code);
        mEtPassword = (EditText) findViewById(R.id.user_set_password);
        mChangePasswordView = (ImageView) findViewById(R.id.show_password_change);

    }

    /** 注册成功重新启动页面 */
    private void reStartPage() {
        // Every registered activity except this one is finished and the registry is then cleared.
        // As a result, onDestroy's removeActivity later finds nothing to remove.
        for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
            if(!entry.getKey().equals(PhoneAuthCodeActivity.class.getSimpleName())){
                entry.getValue().finish();
            }
        }
        AppContext.activities.clear();
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        dismiss();
    }

    private void initData() {
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
        //手机
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        // Matches the unclickable state that initListener sets, so the button also looks disabled.
        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
        mPageTitle.setText(getResources().getString(R.string.ty_login_register));
    }

    /**
     * Countdown run by ThreadPoolHelper. Each run decrements mWaitTimes and changes the button
     * through runOnUiThread, so the view updates happen on the UI thread. Example from 60: the
     * runs show 59, 58 and so on down to 0 with the button disabled. The next run reaches -1,
     * cancels itself and restores the white, clickable get-code button.
     */
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            mWaitTimes--;
            if (mWaitTimes < 0) {
                ThreadPoolHelper.getInstance().cancelTask(mWaitAuthCode);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setTextColor(Color.WHITE);
                        mGetAuthCode.setText(getResources().getString(R.string.get_validate_code));
                        mGetAuthCode.setClickable(true);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_chamfer_selector);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mGetAuthCode.setClickable(false);
                        mGetAuthCode.setTextColor(0x99999999);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
                        mGetAuthCode.setText("(" + mWaitTimes + " +" + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };
    //设置不显示密码和显示密码
    private void passwordShow() {
        // The input type switches between plain and masked text, and the icon is swapped to match.
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangePasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown starts on every resume. If mWaitTimes is already below zero, the first run
        // re-enables the button at once.
        ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000L, 0L);
        // Reapplies the current visibility choice to the field and the icon.
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the countdown so it stops updating this activity's views after destruction.
        ThreadPoolHelper.getInstance().cancelTask(mWaitAuthCode);
        AppContext.removeActivity(PhoneAuthCodeActivity.class.getSimpleName());
    }
    /**
     * Adds a mesh named "Fulife" through the mesh controller and to AppContext.meshMap under
     * that name.
     */
    private void initDefault() {

        // The mesh and its factory entry share one fixed name and password, and the device and
        // group table names are derived from that name.
        Mesh mesh = new Mesh();
        mesh.name = "Fulife";
        mesh.password = "2846";
        mesh.factoryName = "Fulife";
        mesh.factoryPassword = "2846";
        mesh.deviceTable = MeshTableManager.getInstance().deviceTableName("Fulife");
        mesh.createTime = "";
        mesh.gatewayData = new HashMap<>();
        mesh.netId = "";
        mesh.groupTable = MeshTableManager.getInstance().groupTableName("Fulife");
        // put replaces any mesh already loaded into the map under the same name.
        AppContext.getMeshController().setCurrentMesh(mesh);
        AppContext.meshMap.put(mesh.name, mesh);
    }
}
