/*
 * Resets an email account's password using an emailed verification code and the country, account
 * and "logway" values passed in the launching intent. With logway 0 a code is assumed sent and the
 * resend countdown starts on resume; with any other value a code is requested once listeners are
 * attached. The mWaitAuthCode task, the request callback, onResume and onDestroy share mWaitTimes
 * and the code button. Confirm sends the code and new password to resetEmailPassword. On success
 * the credentials go to PrefsStore, and after a delay the other registered screens close and login
 * opens.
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

import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.common.ThreadPoolHelper;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;

import java.util.Map;

public class ResetEmailPasswordActivity extends BaseActivity {

    private TextView mPageTitle;
    private RelativeLayout mBackView;
    private TextView mTvUserAccount;
    private Button mConfirmPassword;
    private Button mGetAuthCode;
    private EditText mPhoneCode;
    private EditText mEtPassword;
    private ImageView mChangePasswordView;
    /**
     * Starts hidden; passwordShow applies it on every resume and after each tap on the eye icon.
     */
    private boolean isShowPassword = false;
    /**
     * Seconds left before a resend is allowed; each successful request resets it to 60, and
     * mWaitAuthCode counts it down.
     */
    private int mWaitTimes = 60;
    private String mCountryCode;
    private String mCountryName;
    private String mAccount;
    private String mPassword;
    /**
     * 0 means a code was already sent (find password); any other value means change password, and
     * a code is requested on entry.
     */
    private int mPageWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_email_password);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // initData must come before initListener, because the automatic code request there reads
        // mPageWay, mCountryCode and mAccount.
        initView();
        initData();
        initListener();
        // Registered so passwordSuccess can find the other registered screens by key and skip this
        // one.
        AppContext.activities.put(ResetEmailPasswordActivity.class.getSimpleName(), this);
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
                // Requests a code for the account and country that came in the intent, not for
                // anything typed on this screen.
                TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, mAccount, new IValidateCallback() {
                    @Override
                    public void onSuccess() {
                        // Resetting before scheduling gives each new countdown the full 60 ticks,
                        // even if an earlier one ended early.
                        mWaitTimes = 60;
                        ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000, 0);
                    }

                    // A failure is silently ignored, so the button stays enabled with no message.
                    @Override
                    public void onError(String code, String error) {

                    }
                });
            }
        });
        // Changing the password (logway 1) arrives without a code: it is requested here.
        if (mPageWay != 0) {
            // This click only sends the request because the listener was attached just above.
            mGetAuthCode.performClick();
        }

        mChangePasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the flag, then passwordShow updates the icon and input type together.
                isShowPassword = !isShowPassword;
                passwordShow();
            }
        });

        mConfirmPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code and password are trimmed, so spaces at either end of a password are
                // dropped before it is sent.
                final String phoneCode = mPhoneCode.getText().toString().trim();
                final String password = mEtPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phoneCode) || TextUtils.isEmpty(password)){
                    showToast("帐号或验证码不能为空");
                    return;
                }
                // Uses the intent's country code and account with the typed code and password;
                // errors show the server message.
                TuyaUser.getUserInstance().resetEmailPassword(mCountryCode, mAccount, phoneCode, password, new IResetPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        // passwordSuccess stores the credentials and schedules the return to
                        // login, so both toasts appear before the delayed navigation runs.
                        passwordSuccess(password);
                        showToast("Success");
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
        // Any stored password is cleared; the new one is not kept on the device.
        PrefsStore.setPassword("");
        // The password just accepted by the server is written, together with the country and
        // account it belongs to.
        PrefsStore.setPassword(password);
        PrefsStore.setCountryCode(mCountryCode);
        PrefsStore.setCountryName(mCountryName);
        PrefsStore.setUserAccount(mAccount);
        showToast(getResources().getString(R.string.modify_password_success));
        // The 1000 ms delay gives the toasts time to show before the screens close.
        ThreadPoolHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Finishes every registered screen except this one, then empties the map and
                // returns to login.
                for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
                    // This screen is skipped here because it must first start LoginActivity and
                    // then finish itself.
                    if (!entry.getKey().equals(ResetEmailPasswordActivity.class.getSimpleName())) {
                        entry.getValue().finish();
                    }
                }
                // Emptying the map drops references to the screens that were just finished.
                AppContext.activities.clear();
                Intent intent = new Intent(ResetEmailPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }, 1000);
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
        mTvUserAccount.setText(mCountryCode + "-" + mAccount);
        // The code button starts with the disabled look; the countdown restores the normal look
        // when it ends.
        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
        // The title follows the same mPageWay split as the automatic code request.
        if (mPageWay == 0) {//判断页面样式
            mPageTitle.setText(getResources().getString(R.string.find_pwd_email));
        } else {
            mPageTitle.setText(getResources().getString(R.string.ty_login_modify_password));
        }

    }

    /**
     * Changing the input type shows or masks the text without clearing it.
     */
    private void passwordShow() {
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_visible);
            // The variation flag is combined with TYPE_CLASS_TEXT, because a variation is read
            // only together with its class.
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else {
            mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            mChangePasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the find-password path starts the countdown here, since its code was sent before
        // this screen opened.
        if (mPageWay == 0) {
            ThreadPoolHelper.getInstance().scheduleTask(mWaitAuthCode, 1000, 0);
        }
        // Applies isShowPassword on every resume, so the field and icon match the flag after
        // creation or return.
        passwordShow();
    }

    /**
     * Runs about once a second from the pool's scheduler and updates the button on the UI thread. With a
     * start of 60 it shows 59 down to 0, and on the 61st tick it stops itself and re-enables the
     * button.
     */
    private Runnable mWaitAuthCode = new Runnable() {
        @Override
        public void run() {
            // Decrements before checking, so a start of 60 gives displayed values 59 through 0.
            --mWaitTimes;
            // Below zero means the wait is over; the task cancels itself and restores the button.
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
                        // Each tick sets the disabled state again, so the button stays unclickable
                        // for the whole countdown.
                        mGetAuthCode.setClickable(false);
                        mGetAuthCode.setTextColor(0x99999999);
                        mGetAuthCode.setBackgroundResource(R.drawable.btn_disenable_background);
                        // With mWaitTimes at 42, for example, the text reads "(42 +" followed by
                        // the second string and " )".
                        mGetAuthCode.setText("(" + mWaitTimes + " +" + getString(R.string.second) + " )");
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppContext.removeActivity(ResetEmailPasswordActivity.class.getSimpleName());
        // Cancelling stops the countdown from posting button updates to a destroyed activity.
        ThreadPoolHelper.getInstance().cancelTask(mWaitAuthCode);
    }
}
