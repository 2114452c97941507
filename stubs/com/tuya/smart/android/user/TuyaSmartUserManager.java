// Stand-in for the cloud SDK's TuyaSmartUserManager: the signed-in account (ITuyaUser behind TuyaUser).
package com.tuya.smart.android.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IUserStorage;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;
import com.tuya.smart.android.user.model.AvatarUploadModel;
import com.tuya.smart.android.user.model.LoginWithPhoneModel;
import com.tuya.smart.android.user.model.UserModel;
import com.tuya.smart.sdk.TuyaSdk;
import com.tuya.smart.sdk.api.ITuyaUser;

import java.io.File;

/**
 * The user is kept by UserModel in the SDK's preferences; codes and nickname go through
 * LoginWithPhoneModel, the avatar through AvatarUploadModel, the rest straight through UserBusiness.
 */
public class TuyaSmartUserManager implements ITuyaUser {

    private static final String PREFS = "tuya_user";
    private static final String KEY_USER = "user";
    private static volatile TuyaSmartUserManager sInstance;

    private final Context mContext;
    private final UserModel mUserModel;
    private final LoginWithPhoneModel mLoginModel;
    private final UserBusiness mUserBusiness = new UserBusiness();

    private TuyaSmartUserManager() {
        mContext = TuyaSdk.getApplication();
        mUserModel = new UserModel(mContext, new IUserStorage() {
            @Override
            public User load() {
                String json = prefs().getString(KEY_USER, null);
                return json == null ? null : JSON.parseObject(json, User.class);
            }

            @Override
            public boolean store(User user) {
                return prefs().edit().putString(KEY_USER, JSON.toJSONString(user)).commit();
            }

            @Override
            public boolean remove() {
                return prefs().edit().remove(KEY_USER).commit();
            }
        });
        mLoginModel = new LoginWithPhoneModel(mContext, null);
    }

    public static TuyaSmartUserManager getInstance() {
        if (sInstance == null) {
            synchronized (TuyaSmartUserManager.class) {
                if (sInstance == null) {
                    sInstance = new TuyaSmartUserManager();
                }
            }
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getSession() {
        return mUserModel.getSession();
    }

    @Override
    public User getUser() {
        return mUserModel.getUser();
    }

    @Override
    public boolean saveUser(User user) {
        return mUserModel.saveUser(user);
    }

    @Override
    public boolean isLogin() {
        return mUserModel.isLogin();
    }

    /**
     * A login or registration answer carries the new session; it is saved before the caller hears.
     */
    private Business.ResultListener<User> userListener(final ILoginCallback login, final IRegisterCallback register) {
        return new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (login != null) {
                    login.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                } else if (register != null) {
                    register.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                saveUser(user);
                if (login != null) {
                    login.onSuccess(user);
                } else if (register != null) {
                    register.onSuccess(user);
                }
            }
        };
    }

    private static Business.ResultListener<Boolean> resetListener(final IResetPasswordCallback callback) {
        return new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        };
    }

    @Override
    public void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback) {
        mUserBusiness.loginWithEmail(countryCode, email, passwd, userListener(callback, null));
    }

    @Override
    public void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback) {
        mUserBusiness.loginWithPhonePassword(countryCode, phone, passwd, userListener(callback, null));
    }

    @Override
    public void getValidateCode(String countryCode, String phone, IValidateCallback callback) {
        mLoginModel.getValidateCode(countryCode, phone, callback);
    }

    @Override
    public void getEmailValidateCode(String countryCode, String email, final IValidateCallback callback) {
        mUserBusiness.getEmailValidateCode(countryCode, email, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void registerAccountWithPhone(String countryCode, String phone, String passwd, String code, IRegisterCallback callback) {
        mUserBusiness.registerAccountWithPhone(countryCode, phone, passwd, code, userListener(null, callback));
    }

    @Override
    public void registerAccountWithEmail(String countryCode, String email, String passwd, IRegisterCallback callback) {
        mUserBusiness.registerAccountWithEmail(countryCode, email, passwd, userListener(null, callback));
    }

    @Override
    public void resetPhonePassword(String countryCode, String phone, String code, String newPasswd, IResetPasswordCallback callback) {
        mUserBusiness.resetPhonePassword(countryCode, phone, code, newPasswd, resetListener(callback));
    }

    @Override
    public void resetEmailPassword(String countryCode, String email, String code, String newPasswd, IResetPasswordCallback callback) {
        mUserBusiness.resetEmailPassword(countryCode, email, code, newPasswd, resetListener(callback));
    }

    @Override
    public void uploadUserAvatar(File file, IBooleanCallback callback) {
        new AvatarUploadModel(mContext, null).upload(file.getName(), file, callback);
    }

    /**
     * The local session is dropped only when the cloud accepted the logout.
     */
    @Override
    public void logout(final ILogoutCallback callback) {
        mUserBusiness.logout(new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (callback != null) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                mUserModel.removeUser();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void reRickName(String nickName, IReNickNameCallback callback) {
        mLoginModel.reNickName(nickName, callback);
    }
}
