package com.tuya.smart.android.user.business;

import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.user.bean.User;

/**
 * Stand-in for the cloud SDK's account business: verification codes, registration, login, password
 * reset, logout, nickname and mobile binding, each one cloud api (answered by StandInCloudServer).
 */
public class UserBusiness extends Business {

    private static ApiParams params(String apiName, String countryCode, boolean session) {
        ApiParams params = new ApiParams(apiName, "1.0");
        params.setSessionRequire(session);
        if (countryCode != null) {
            params.putPostData("countryCode", countryCode);
        }
        return params;
    }

    public void getValidateCode(String countryCode, String phone, ResultListener<Boolean> listener) {
        ApiParams params = params("user.validate.code.send", countryCode, false);
        params.putPostData("account", phone);
        asyncRequest(params, Boolean.class, listener);
    }

    public void getEmailValidateCode(String countryCode, String email, ResultListener<Boolean> listener) {
        getValidateCode(countryCode, email, listener);
    }

    public void loginWithPhone(String countryCode, String phone, String code, ResultListener<User> listener) {
        ApiParams params = params("user.login.code", countryCode, false);
        params.putPostData("account", phone);
        params.putPostData("code", code);
        asyncRequest(params, User.class, listener);
    }

    public void loginWithPhonePassword(String countryCode, String phone, String password, ResultListener<User> listener) {
        loginWithPassword(countryCode, phone, password, listener);
    }

    public void loginWithEmail(String countryCode, String email, String password, ResultListener<User> listener) {
        loginWithPassword(countryCode, email, password, listener);
    }

    private void loginWithPassword(String countryCode, String account, String password, ResultListener<User> listener) {
        ApiParams params = params("user.login.password", countryCode, false);
        params.putPostData("account", account);
        params.putPostData("password", password);
        asyncRequest(params, User.class, listener);
    }

    public void registerAccountWithPhone(String countryCode, String phone, String password, String code, ResultListener<User> listener) {
        ApiParams params = params("user.register", countryCode, false);
        params.putPostData("account", phone);
        params.putPostData("password", password);
        params.putPostData("code", code);
        asyncRequest(params, User.class, listener);
    }

    public void registerAccountWithEmail(String countryCode, String email, String password, ResultListener<User> listener) {
        ApiParams params = params("user.register", countryCode, false);
        params.putPostData("account", email);
        params.putPostData("password", password);
        asyncRequest(params, User.class, listener);
    }

    public void resetPhonePassword(String countryCode, String phone, String code, String newPassword, ResultListener<Boolean> listener) {
        resetPassword(countryCode, phone, code, newPassword, listener);
    }

    public void resetEmailPassword(String countryCode, String email, String code, String newPassword, ResultListener<Boolean> listener) {
        resetPassword(countryCode, email, code, newPassword, listener);
    }

    private void resetPassword(String countryCode, String account, String code, String newPassword, ResultListener<Boolean> listener) {
        ApiParams params = params("user.password.reset", countryCode, false);
        params.putPostData("account", account);
        params.putPostData("code", code);
        params.putPostData("password", newPassword);
        asyncRequest(params, Boolean.class, listener);
    }

    public void logout(ResultListener<Boolean> listener) {
        asyncRequest(params("user.logout", null, true), Boolean.class, listener);
    }

    public void reNickName(String nickName, ResultListener<Boolean> listener) {
        ApiParams params = params("user.nickname.update", null, true);
        params.putPostData("nickName", nickName);
        asyncRequest(params, Boolean.class, listener);
    }

    public void checkPhoneCode(String countryCode, String account, String code, ResultListener<Boolean> listener) {
        ApiParams params = params("user.code.check", countryCode, false);
        params.putPostData("account", account);
        params.putPostData("code", code);
        asyncRequest(params, Boolean.class, listener);
    }

    public void sendBindValidateCode(String countryCode, String phone, ResultListener<Boolean> listener) {
        ApiParams params = params("user.mobile.bind.code.send", countryCode, true);
        params.putPostData("account", phone);
        asyncRequest(params, Boolean.class, listener);
    }

    public void bindMobile(String countryCode, String phone, String code, ResultListener<Boolean> listener) {
        ApiParams params = params("user.mobile.bind", countryCode, true);
        params.putPostData("account", phone);
        params.putPostData("code", code);
        asyncRequest(params, Boolean.class, listener);
    }

    public void loginWithTwitter(String countryCode, String secret, String token, ResultListener<User> listener) {
        loginWithSocial(countryCode, "twitter", secret, token, listener);
    }

    public void loginWithQQ(String countryCode, String userId, String token, ResultListener<User> listener) {
        loginWithSocial(countryCode, "qq", userId, token, listener);
    }

    public void loginWithWX(String countryCode, String authCode, ResultListener<User> listener) {
        loginWithSocial(countryCode, "wx", null, authCode, listener);
    }

    public void loginWithFaceBook(String countryCode, String token, ResultListener<User> listener) {
        loginWithSocial(countryCode, "facebook", null, token, listener);
    }

    private void loginWithSocial(String countryCode, String type, String extra, String token, ResultListener<User> listener) {
        ApiParams params = params("user.login.social", countryCode, false);
        params.putPostData("type", type);
        params.putPostData("extra", extra);
        params.putPostData("token", token);
        asyncRequest(params, User.class, listener);
    }
}
