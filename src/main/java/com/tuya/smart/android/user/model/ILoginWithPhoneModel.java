/*
 * Phone-number login steps, each reporting through a callback: requesting a validation code,
 * logging in with a code, and checking a code for a uid. onDestroy ends the model's use.
 */
package com.tuya.smart.android.user.model;

import com.tuya.smart.android.user.api.ICheckAccountCallback;
import com.tuya.smart.android.user.api.ILoginCallback;
import com.tuya.smart.android.user.api.IValidateCallback;

public interface ILoginWithPhoneModel {
    void getValidateCode(String countryCode, String phoneNumber, IValidateCallback callback);
    void login(String countryCode, String phoneNumber, String code, ILoginCallback callback);
    void checkPhoneCode(String countryCode, String uid, String code, ICheckAccountCallback callback);
    void onDestroy();
}
