// Stand-in for the cloud SDK's ITuyaUser: the account operations of the signed-in user.
package com.tuya.smart.sdk.api;

import java.io.File;
import com.tuya.smart.android.user.api.IBooleanCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.ILogoutCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;

public interface ITuyaUser {
    void loginWithEmail(String countryCode, String email, String passwd, ILoginCallback callback);
    void loginWithPhonePassword(String countryCode, String phone, String passwd, ILoginCallback callback);
    void getValidateCode(String countryCode, String phone, IValidateCallback callback);
    void getEmailValidateCode(String countryCode, String email, IValidateCallback callback);
    void registerAccountWithPhone(String countryCode, String phone, String passwd, String code, IRegisterCallback callback);
    void registerAccountWithEmail(String countryCode, String email, String passwd, IRegisterCallback callback);
    void resetPhonePassword(String countryCode, String phone, String code, String newPasswd, IResetPasswordCallback callback);
    void resetEmailPassword(String countryCode, String email, String code, String newPasswd, IResetPasswordCallback callback);
    boolean isLogin();
    User getUser();
    boolean saveUser(User user);
    void uploadUserAvatar(File file, IBooleanCallback callback);
    void logout(ILogoutCallback callback);
    void reRickName(String nickName, IReNickNameCallback callback);
}
