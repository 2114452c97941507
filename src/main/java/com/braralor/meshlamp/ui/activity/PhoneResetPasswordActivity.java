/*
 * Resets or changes a phone account's password through the user SDK, with the "logway" extra
 * choosing the mode: 0 is the forgot-password flow, any other value the change-password flow. The
 * user enters a code and a new password. After a successful reset, a signed-out user is logged in
 * with the new password, while a signed-in user has stored credentials and the local database
 * wiped and is sent back to the launcher. A ThreadPoolHelper countdown controls when the get-code
 * button can be pressed.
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

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.DatabaseManager;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.service.TelinkLightService;

import java.util.Map;

public class PhoneResetPasswordActivity extends BaseActivity {
    private TextView mTvUserAccount;
    private Button mConfirmPassword;
    private ImageView mChangePasswordView;
    private EditText mPhoneCode;
    private boolean isShowPassword = false;
    private Button mGetAuthCode;
    private String mCountryName;
    private String mCountryCode;
    private String mAccount;
    private RelativeLayout mBackView;
    private int mWaitTimes = 60;
    /**
     * Page mode from the "logway" extra, default 0. Zero selects the find-password title and
     * password hint; other values select the change-password ones.
     */
    private int mPageWay;
    private TextView mPageTitle;
    private EditText mEtPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reset_password);
        StatusBarUtil.setStatusBarColor(this,  getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        initView();
        initData();
        // initData must run before initListener, because initListener reads mPageWay to decide
        // whether to request a code at once.
        initListener();
        AppContext.activities.put(PhoneResetPasswordActivity.class.getSimpleName(), this);
    }

    private void initListener() {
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
                        mWaitTimes = 60;
                        ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000L, 0L);
                    }

                    @Override
                    public void onError(String code, String error) {
                        // An error only shows the message; mWaitTimes and the countdown stay as
                        // they were.
                        showToast(error);
                    }
                });
            }
        });
        // Changing the password (logway 1) arrives without a code: it is requested here.
        if (mPageWay != 0) {
            // The get-code listener is already set above, so this click really sends the request.
            mGetAuthCode.performClick();
        }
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
                // An empty trimmed code or password stops here with a fixed message and sends no
                // request.
                if (TextUtils.isEmpty(authCode) || TextUtils.isEmpty(password)) {
                    showToast("帐号或验证码不能为空");
                    return;
                }
                TuyaUser.getUserInstance().resetPhonePassword(mCountryCode, mAccount, authCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        // The new password is passed on so passwordSuccess can log in with it.
                        passwordSuccess(password);

                    }

                    @Override
                    public void onError(String code, String error) {
                        showToast(error);

                    }
                });

            }
        });


    }

    private void passwordSuccess(String password) {
        showToast(getResources().getString(R.string.modify_password_success));
        // The SDK's login state picks the branch. Signed out: log in with the new password and
        // close this screen on success. Signed in: tear down the session.
        if (!TuyaUser.getUserInstance().isLogin()) {
            TuyaUser.getUserInstance().loginWithPhonePassword(mCountryCode, mAccount, password, new ILoginCallback() {
                @Override
                public void onSuccess(User user) {
                    showToast("成功");
                    finish();
                }

                @Override
                public void onError(String code, String error) {
                    // A failed login shows the error code joined to its message and keeps the
                    // screen open.
                    showToast(code + error);
                }
            });
        } else {
            // While the dialog shows, the stored account and password are emptied, the mesh
            // account preference is set to a fixed name, the current mesh is dropped and the local
            // database file is deleted.
            showDialog();
            PrefsStore.setUserAccount("");
            PrefsStore.setPassword("");
            PrefsStore.setMeshAccount("Brightnet");
            AppContext.currentMesh = null;
            deleteDatabase("MeshLamp.db");
            // Waits 2000 ms with the dialog shown, then runs the teardown and restart below.
            AppContext.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                    TelinkLightService.Instance().idleMode(false);
                    // Finishes every registered activity except the one keyed by
                    // ThirdContentActivity's name, which includes this screen's own entry, then
                    // clears the registry.
                    for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
                        if(!entry.getKey().equals(ThirdContentActivity.class.getSimpleName())){
                            entry.getValue().finish();
                        }
                    }
                    AppContext.activities.clear();
                    // The database manager is closed after the screens are finished and before the
                    // launcher starts afresh.
                    DatabaseManager.getInstance().close();
                    Intent intent = new Intent(PhoneResetPasswordActivity.this, LauncherActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000L);
        }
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

    private void initData() {
        mPageWay = getIntent().getIntExtra("logway", 0);
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
        //手机
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        if (mPageWay == 0) {
            mPageTitle.setText(getResources().getString(R.string.find_pwd_phonenumber));
        } else {
            mPageTitle.setText(getResources().getString(R.string.change_password));
        }
    }

    /**
     * Each run decrements mWaitTimes and updates the button on the UI thread. Runs at 59 down to 0
     * keep it disabled, with a label such as "(59" followed by the seconds string and ")". The run
     * that reaches -1 cancels the task and makes the button clickable again.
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
                        mGetAuthCode.setText("(" + mWaitTimes + getString(R.string.second) + ")");
                    }
                });
            }
        }
    };

    private void passwordShow() {
        // isShowPassword starts false, so the first call from onResume leaves the field masked.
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
        // Only the forgot-password flow starts the countdown on resume; with any other logway it
        // starts when the code requested in initListener is sent.
        if (mPageWay == 0) {
            ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000L, 0L);
            // The hint reads as password in the forgot flow and as new password when changing it.
            mEtPassword.setHint(getString(R.string.password));
        } else {
            mEtPassword.setHint(getString(R.string.new_password));
        }
        passwordShow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates this screen's button after destruction.
        ThreadPoolHelper.getInstance().cancelTask(mWaitAuthCode);
        AppContext.removeActivity(PhoneResetPasswordActivity.class.getSimpleName());
    }
}
