// Stand-in for the cloud SDK's ICheckAccountCallback: callback.
package com.tuya.smart.android.user.api;

public interface ICheckAccountCallback {
    void onSuccess();
    void onError(String code, String error);
}
