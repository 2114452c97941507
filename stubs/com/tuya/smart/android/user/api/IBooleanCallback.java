// Stand-in for the cloud SDK's IBooleanCallback: callback.
package com.tuya.smart.android.user.api;

public interface IBooleanCallback {
    void onSuccess();
    void onError(String code, String error);
}
