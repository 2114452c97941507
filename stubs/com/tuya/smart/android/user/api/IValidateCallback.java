// Stand-in for the cloud SDK's IValidateCallback: callback.
package com.tuya.smart.android.user.api;

public interface IValidateCallback {
    void onSuccess();
    void onError(String code, String error);
}
