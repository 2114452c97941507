/*
 * Sets the password for an email account chosen on an earlier screen, registers it through
 * TuyaUser, then logs in, or skips login if the SDK already reports a session. It then stores a
 * UserBean through MeshDataManager, reloads AppContext.meshMap from the mesh DAO, makes the
 * "Fulife" mesh current and opens MainActivity. Country name, country code and account arrive as
 * intent extras read in initData. The activity records itself in AppContext.activities so
 * reStartPage can finish every other recorded screen, and onDestroy removes that entry.
 */
package com.braralor.meshlamp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.common.MeshDataManager;
import com.tuya.smart.common.MeshTableManager;
import com.tuya.smart.common.AppContext;
import com.tuya.smart.common.UserBean;
import com.tuya.smart.common.PrefsStore;
import com.tuya.smart.common.StatusBarUtil;
import com.tuya.smart.sdk.TuyaUser;
import com.braralor.meshlamp.R;
import com.braralor.meshlamp.model.Mesh;

import java.util.List;
import java.util.Map;

public class EmailRegisterActivity extends BaseActivity{
    private RelativeLayout mBackView;
    private Button mConfirmPassword;
    private EditText mEtPassword;
    /**
     * Starts false, which matches a password field that begins hidden; each tap on
     * mChangePasswordView flips it and passwordShow applies the new state.
     */
    private boolean isShowPassword = false;
    private ImageView mChangePasswordView;
    /**
     * Country name, country code and account are filled from intent extras in initData; each is
     * null if the starting screen did not put that extra.
     */
    private String mCountryName;
    private String mCountryCode;
    private String mAccount;
    private String mPassword;
    private List<Mesh> mMeshList;
    private int mMeshSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_register);
        StatusBarUtil.setStatusBarColor(this, getApplicationContext().getResources().getColor(R.color.main_item_content_color));
        // initView has to run before initListener because the listeners are attached to the views
        // it looks up. initData can come last because the listeners only read those fields when
        // clicked.
        initView();
        initListener();
        initData();
        // Registered in the shared AppContext.activities map under the simple class name so reStartPage can finish
        // every other open screen; onDestroy removes the entry again.
        AppContext.activities.put(EmailRegisterActivity.class.getSimpleName(), this);// 保存到map

    }
    private void initData(){
        mCountryName = getIntent().getStringExtra("countryName");
        mCountryCode = getIntent().getStringExtra("countryCode");
        mAccount = getIntent().getStringExtra("account");
    }
    private void initView(){
        mBackView = (RelativeLayout) findViewById(R.id.ll_back_view);
        mEtPassword = (EditText) findViewById(R.id.user_password);
        mChangePasswordView = (ImageView) findViewById(R.id.show_password_change);
        mConfirmPassword = (Button) findViewById(R.id.btn_confirm_password);
    }

    private void initListener() {
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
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
                // The text is trimmed, so a password made only of spaces counts as empty and shows
                // the reminder; the trimmed value is what gets registered, used for login and
                // stored.
                final String userPassword = mEtPassword.getText().toString().trim();
                if(TextUtils.isEmpty(userPassword)){
                    showToast(getString(R.string.account_password_empty_reminder));
                } else {
                    showDialog();
                    // The progress dialog shown just before this stays up until a path ends: every
                    // error branch dismisses it, and reStartPage dismisses it on success.
                    TuyaUser.getUserInstance().registerAccountWithEmail(mCountryCode, mAccount, userPassword,  new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) {
                            showDialog();
                            // The account is saved to preferences as soon as registration
                            // succeeds, before the login result is known.
                            PrefsStore.setUserAccount(mAccount);
                            // When a session already exists, login is skipped and the else branch
                            // runs the same local setup with the User returned by registration.
                            if(!TuyaUser.getUserInstance().isLogin()){
                                TuyaUser.getUserInstance().loginWithEmail(mCountryCode, mAccount, userPassword, new ILoginCallback() {
                                    @Override
                                    public void onSuccess(User user) {
                                        UserBean userBean = new UserBean();

                                        userBean.account = mAccount;
                                        userBean.password = userPassword;
                                        userBean.country = mCountryName;
                                        userBean.countryCode = mCountryCode;
                                        userBean.iconPath = "";
                                        // The mesh table name is derived from the account by
                                        // MeshTableManager; recentlyMesh is fixed to "Fulife", the
                                        // same key initDefault reads from AppContext.meshMap.
                                        userBean.meshTable = MeshTableManager.getInstance().meshTableName(mAccount);
                                        userBean.nickName = user.getNickName();
                                        userBean.recentlyMesh = "Fulife";
                                        MeshDataManager.getInstance().insertUser(userBean);

                                        //更新当前用户的mesh列表
                                        AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();

                                        // Runs after AppContext.meshMap is reloaded, because initDefault reads
                                        // the "Fulife" mesh from that map.
                                        initDefault();

                                        //跳转到main页面
                                        reStartPage();
                                    }

                                    @Override
                                    public void onError(String errorCode, String errorMsg) {
                                        // On login failure the account stays registered and saved
                                        // in preferences, but no UserBean is inserted and the user
                                        // stays on this screen.
                                        showToast(errorCode + errorMsg);
                                        dismiss();
                                    }
                                });
                            } else {
                                // Same steps as the login-success branch; a change to the stored
                                // UserBean fields has to be made in both places.
                                UserBean userBean = new UserBean();
                                userBean.account = mAccount;
                                userBean.password = userPassword;
                                userBean.country = mCountryName;
                                userBean.countryCode = mCountryCode;
                                userBean.iconPath = "";
                                userBean.meshTable = MeshTableManager.getInstance().meshTableName(mAccount);
                                userBean.nickName = user.getNickName();
                                userBean.recentlyMesh = "Fulife";
                                MeshDataManager.getInstance().insertUser(userBean);

                                //更新当前用户的mesh列表
                                AppContext.meshMap = AppContext.getMeshDao().queryAllMeshes();

                                initDefault();

                                //跳转到main页面
                                reStartPage();
                            }
                        }
                        @Override
                        public void onError(String code, String error) {
                            // Registration failure shows the code joined to the message and leaves
                            // the password field as typed, so the user can retry.
                            showToast(code + error);
                            dismiss();
                        }
                    });
                }
            }
        });
    }

    /**
     * Makes the "Fulife" mesh the controller's current mesh and writes it back into
     * AppContext.meshMap under its own name.
     */
    private void initDefault() {
        // Precondition: AppContext.meshMap must hold an entry under "Fulife"; if it does not, mesh is null and
        // mesh.name throws.
        Mesh mesh = AppContext.meshMap.get("Fulife");
        AppContext.getMeshController().setCurrentMesh(mesh);
        //保存到内存中
        AppContext.meshMap.put(mesh.name, mesh);
    }

    /**
     * Finishes every recorded activity except this one, empties the registry, starts MainActivity
     * and then finishes this screen. Its own entry is skipped in the loop so finish is not called
     * on it twice.
     */
    private void reStartPage(){
        for (Map.Entry<String, BaseActivity> entry : AppContext.activities.entrySet()) {
            if (!entry.getKey().equals(EmailRegisterActivity.class.getSimpleName())) {
                entry.getValue().finish();
            }
        }
        // Cleared only after the loop, because removing entries while iterating entrySet would
        // throw ConcurrentModificationException.
        AppContext.activities.clear();//  清除map
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
        dismiss();
    }
    /**
     * Switches the field between the visible-password and hidden-password variations of text input
     * and sets the matching eye icon.
     */
    private void passwordShow(){
        if (isShowPassword) {
            mChangePasswordView.setImageResource(R.drawable.icon_password_visible);
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mChangePasswordView.setImageResource(R.drawable.icon_password_gone);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the entry that onCreate put under the same simple class name.
        AppContext.removeActivity(EmailRegisterActivity.class.getSimpleName());
    }
}
