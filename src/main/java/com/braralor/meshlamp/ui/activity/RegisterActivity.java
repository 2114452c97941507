/*
 * Collects an account and a country code, then starts either registration or password recovery,
 * based on the launching intent's "logway" extra. When the account passes an email check, recovery
 * requests an email code and opens the email reset screen, while registration opens the email
 * registration screen directly. Any other account is sent to the SDK as a phone number for a
 * verification code, and success opens either the phone code screen or the phone reset screen. A
 * country picker launched for a result replaces the code and name used in every call and intent.
 * The activity is registered in AppContext.activities on create and removed on destroy.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;

public class RegisterActivity extends BaseActivity {

    private RelativeLayout mChoseCountry;
    private EditText mEtRegisterAccount;
    /**
     * Pairs the country picker launch with its result in onActivityResult; both places must use
     * this same constant.
     */
    private static final int REQUEST_CODE = 111;
    private Button mNextStep;
    private TextView mTvCountryCode;
    /**
     * Defaults used until the picker returns a choice; the code is stored without a plus sign and
     * passed to each SDK call and each next-screen intent.
     */
    private String mCountryCode = "86";
    private String mCountryName = "中国";
    /**
     * The three checks disagree on values other than 0 and 1: for example, 2 gives the register
     * title and email registration, but a phone account goes to the reset screen.
     */
    private int mLoginWay;
    private TextView mTvPageTitle;
    private RelativeLayout mBackView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // Read before the init calls because initData and the click handler branch on it; a
        // missing extra gives 0, which is the register flow.
        mLoginWay = getIntent().getIntExtra("logway",0);
        // initView must come first, since initListener attaches handlers to the views it looks up.
        initView();
        initListener();
        initData();
        // Keyed by simple class name, so a later instance replaces an earlier entry;
        // ResetEmailPasswordActivity walks this map to finish screens after a reset.
        AppContext.activities.put(RegisterActivity.class.getSimpleName(), this);
    }

    private void initData() {
        mTvPageTitle = (TextView) findViewById(R.id.page_title);
        if (mLoginWay == 1){
            mTvPageTitle.setText(getResources().getString(R.string.find_pwd));
        }else{
            mTvPageTitle.setText(getResources().getString(R.string.ty_login_register));
        }
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mChoseCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, CountryActivity.class);
                // The result comes back through onActivityResult tagged with REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        mNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input made only of spaces counts as empty and shows the
                // reminder.
                final String account = mEtRegisterAccount.getText().toString().trim();
                if (TextUtils.isEmpty(account)){
                    showToast(getResources().getString(R.string.account_password_empty_reminder));
                    return;
                }
                // Only this email check splits the flows; any other text is treated as a phone
                // number without further validation.
                if (ValidatorUtil.isEmail(account)){

                    if (mLoginWay == 1){
                        // In recovery the code is requested here, so the reset screen can start
                        // its resend countdown without asking again.
                        TuyaUser.getUserInstance().getEmailValidateCode(mCountryCode, account, new IValidateCallback() {
                            @Override
                            public void onSuccess() {
                                Intent intent = new Intent(RegisterActivity.this,ResetEmailPasswordActivity.class);
                                // 0 tells ResetEmailPasswordActivity that a code was already sent.
                                intent.putExtra("logway",0);
                                intent.putExtra("account",account);
                                intent.putExtra("countryCode",mCountryCode);
                                intent.putExtra("countryName",mCountryName);
                                startActivity(intent);
                            }

                            @Override
                            public void onError(String code, String error) {
                                showToast(error);
                            }
                        });
                    }else{
                        // Email registration opens its next screen with no code request at this
                        // point.
                        Intent intent = new Intent(RegisterActivity.this,EmailRegisterActivity.class);
                        intent.putExtra("account",account);
                        intent.putExtra("countryCode",mCountryCode);
                        intent.putExtra("countryName",mCountryName);
                        startActivity(intent);
                    }
                }else{
                    // For phones the code is requested here in both flows, and the next screen
                    // opens only after the request succeeds.
                    TuyaUser.getUserInstance().getValidateCode(mCountryCode, account, new IValidateCallback() {

                        @Override
                        public void onSuccess() {
                            if (mLoginWay == 0){
                                Intent intent = new Intent(RegisterActivity.this,PhoneAuthCodeActivity.class);
                                // mLoginWay is always 0 in this branch.
                                intent.putExtra("logway",mLoginWay);
                                intent.putExtra("account",account);
                                intent.putExtra("countryCode",mCountryCode);
                                intent.putExtra("countryName",mCountryName);
                                startActivity(intent);
                            }else{
                                Intent intent = new Intent(RegisterActivity.this,PhoneResetPasswordActivity.class);
                                intent.putExtra("logway",0);
                                intent.putExtra("account",account);
                                intent.putExtra("countryCode",mCountryCode);
                                intent.putExtra("countryName",mCountryName);
                                startActivity(intent);
                            }

                        }

                        @Override
                        public void onError(String code, String error) {
                            // Code and message are joined with no separator, unlike the email
                            // branch, which shows only the message.
                            showToast(code + error);
                        }
                    });
                }
            }
        });

    }

    private void initView() {


        mChoseCountry = (RelativeLayout) findViewById(R.id.chose_country_or_area);
        mNextStep = (Button) findViewById(R.id.register_next_step);
        mEtRegisterAccount = (EditText) findViewById(R.id.register_user_account);
        mTvCountryCode = (TextView) findViewById(R.id.country_name_code);
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the country picker's result code counts; a cancel or any other code keeps the
        // current country.
        if (requestCode == REQUEST_CODE && resultCode == LoginActivity.RESULT_CODE) {
            // Reads the picker's extras; a matching result code is expected to carry both
            // countryName and countryNumber.
            Bundle b = data.getExtras();
            String countryName = b.getString("countryName");
            // The plus sign is removed so the stored code matches the default format; for example,
            // "+86" becomes "86".
            String countryNumber = b.getString("countryNumber").replace("+", "");
            countryNumber.trim();
            mCountryName = countryName;
            mCountryCode = countryNumber;
            // The label puts the plus back, so name X with code 86 shows as "X +86".
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mTvCountryCode.setText(String.format("%s +%s", mCountryName, mCountryCode));
                }
            });
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the put in onCreate so the registry drops this finished screen.
        AppContext.removeActivity(RegisterActivity.class.getSimpleName());
    }
}
