/*
 * Handles phone-number and social-network login for the user module. Each public method may first
 * check its input locally, then calls one UserBusiness request and turns its listener into the
 * caller's callback. A failed local check returns a Result whose error code and localized message
 * go straight to onError, with no network call. Successful logins pass the returned user to the
 * base model's loginSuccess before the caller's onSuccess, and a nickname change writes the new
 * name into the stored user. Every callback is optional and null-checked, and onDestroy cancels
 * the requests still pending on the UserBusiness.
 */
package com.tuya.smart.android.user.model;

import android.content.Context;
import android.text.TextUtils;

import com.tuya.smart.android.common.utils.SafeHandler;
import com.tuya.smart.android.common.utils.TuyaUtil;
import com.tuya.smart.android.hardware.model.IControlCallback;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.android.user.api.ICheckAccountCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IReNickNameCallback;
import com.tuya.smart.android.user.api.IValidateCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.android.user.business.UserBusiness;
import com.tuya.smart.sdk.TuyaUser;

public class LoginWithPhoneModel extends BaseLoginModel implements ILoginWithPhoneModel {

    /**
     * Error code of the Result from checkPhone when the number is empty or too short.
     */
    public static final String WHAT_PHONENUMBER_ERROR = "WHAT_PHONENUMBER_ERROR";
    /**
     * Error code of the Result from checkCode when the code is empty or not all digits.
     */
    public static final String WHAT_CODE_ERROR = "WHAT_CODE_ERROR";

    public LoginWithPhoneModel(Context ctx, SafeHandler handler) {
        super(ctx, handler);
        // Each model creates its own UserBusiness and stores it in the inherited field that every
        // request method and onDestroy use.
        mUserBusiness = new UserBusiness();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getValidateCode(final String countryCode, String phoneNumber, final IValidateCallback callback) {
        // A failed check ends here without a request, so a malformed number never reaches the
        // server.
        Result result = checkPhone(countryCode, phoneNumber);
        if (!result.isSuccess()) {
            if (null != callback) {
                callback.onError(result.getErrorCode(), result.getError());
            }
            return;
        }

        mUserBusiness.getValidateCode(countryCode, phoneNumber, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    // A Boolean false from a successful response still counts as an error,
                    // reported with the response's own code and message.
                    if (bizResult) {
                        callback.onSuccess();
                    } else {
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void login(final String countryCode, String phoneNumber, String code, final ILoginCallback callback) {
        // The number is checked before the code, so when both are bad the caller only sees
        // WHAT_PHONENUMBER_ERROR.
        Result result = checkPhone(countryCode, phoneNumber);
        if (!result.isSuccess()) {
            if (null != callback) {
                callback.onError(result.getErrorCode(), result.getError());
            }
            return;
        }

        result = checkCode(code);
        if (!result.isSuccess()) {
            if (null != callback) {
                callback.onError(result.getErrorCode(), result.getError());
            }
            return;
        }

        mUserBusiness.loginWithPhone(countryCode, phoneNumber, code, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                // loginSuccess runs before the caller hears of the login, so by the time onSuccess
                // fires the base model has already handled the new user.
                loginSuccess(user);
                if (null != callback) {
                    callback.onSuccess(user);
                }
            }

        });
    }

    /**
     * The name is not checked locally; whatever string is given, including an empty one, is sent
     * to the server.
     */
    public void reNickName(final String name, final IReNickNameCallback callback) {
        mUserBusiness.reNickName(name, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                // On success the new name is written into the current user and saved even when no
                // callback was given, so later reads from TuyaUser return it.
                User user = TuyaUser.getUserInstance().getUser();
                user.setNickName(name);
                TuyaUser.getUserInstance().saveUser(user);
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    @Override
    public void checkPhoneCode(String countryCode, String uid, final String code, final ICheckAccountCallback callback) {
        // The uid and code go to the server without the local checks that login uses.
        mUserBusiness.checkPhoneCode(countryCode, uid, code, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    // As in getValidateCode, false from the server is turned into onError.
                    if (bizResult) {
                        callback.onSuccess();
                    } else {
                        callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                    }
                }
            }
        });
    }


    /**
     * 检测手机号是否符合规则
     *
     * @param countryCode 国家码
     * @param phoneNumber 手机号
     * @return Result
     */
    public Result checkPhone(String countryCode, String phoneNumber) {
        Result result = new Result();
        // The only rules are non-empty and, for country code 86, at least 11 characters; other
        // country codes accept any non-empty number. For example ("86", "1380013800") has 10
        // characters and fails, while ("1", "555") passes. countryCode is dereferenced whenever
        // the number is non-empty, so it must not be null then.
        if (TextUtils.isEmpty(phoneNumber)) {
            result = new Result(WHAT_PHONENUMBER_ERROR, TuyaUtil.getString("phone_number_is_not_correct", "Incorrect phone number"));
        } else if (countryCode.equals("86") && phoneNumber.length() < 11) {
            result = new Result(WHAT_PHONENUMBER_ERROR, TuyaUtil.getString("phone_number_is_not_correct", "Incorrect phone number"));
        }
        return result;
    }

    /**
     * 检测验证码是否符合规则
     *
     * @param code
     * @return Result
     */
    public Result checkCode(String code) {
        Result result = new Result();
        // The empty check is needed because TextUtils.isDigitsOnly returns true for an empty
        // string; with it, "" and "12a4" both fail and "123456" passes. No length is enforced.
        if (TextUtils.isEmpty(code) || !TextUtils.isDigitsOnly(code)) {
            result = new Result(WHAT_CODE_ERROR, TuyaUtil.getString("verification_code_is_not_correct", "Incorrect verification code"));
        }
        return result;
    }

    @Override
    public void onDestroy() {
        if (mUserBusiness != null) {
            // Cancels the requests still pending on the UserBusiness this model created.
            mUserBusiness.cancelAll();
        }
    }

    /**
     * 绑定时获取手机验证码
     */
    public void sendBindVerifyCode(String countryCode, String phone, final IControlCallback callback) {
        // No local check runs before the bind code request, and the Boolean result is not
        // inspected: any success response reaches onSuccess.
        mUserBusiness.sendBindValidateCode(countryCode, phone, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 验证码一绑定手机号
     *
     * @param phone
     * @param code
     * @param callback
     */
    public void bindMobile(String countryCode, String phone, String code, final IControlCallback callback) {
        // Binding likewise sends the number and code unchecked and treats every success response
        // as success, whatever its Boolean.
        mUserBusiness.bindMobile(countryCode, phone, code, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean bizResult, String apiName) {
                if (null != callback) {
                    callback.onSuccess();
                }
            }
        });
    }

    public void loginByTwitter(String countryCode, String sessionExtra, String token, final ILoginCallback callback) {
        // Social logins skip local validation and hand the tokens straight to the server; success
        // follows the same loginSuccess-then-callback order as phone login.
        mUserBusiness.loginWithTwitter(countryCode, sessionExtra, token, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                loginSuccess(user);
                if (null != callback) {
                    callback.onSuccess(user);
                }
            }
        });
    }

    public void loginByQQ(String countryCode, String sessionExtra, String token, final ILoginCallback callback) {
        // Same pattern as the Twitter login, with the QQ session extra and token.
        mUserBusiness.loginWithQQ(countryCode, sessionExtra, token, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                loginSuccess(user);
                if (null != callback) {
                    callback.onSuccess(user);
                }
            }
        });
    }

    public void loginByWechat(String countryCode, String authCode, final ILoginCallback callback) {
        // Only an authorization code is sent here, with no session extra; success is handled as in
        // the other logins.
        mUserBusiness.loginWithWX(countryCode, authCode, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                loginSuccess(user);
                if (null != callback) {
                    callback.onSuccess(user);
                }
            }
        });
    }

    public void loginByFacebook(String countryCode, String token, final ILoginCallback callback) {
        // Facebook login sends just the token with the country code and handles success like the
        // other logins.
        mUserBusiness.loginWithFaceBook(countryCode, token, new Business.ResultListener<User>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, User bizResult, String apiName) {
                if (null != callback) {
                    callback.onError(bizResponse.getErrorCode(), bizResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, User user, String apiName) {
                loginSuccess(user);
                if (null != callback) {
                    callback.onSuccess(user);
                }
            }
        });
    }


}
