// Stand-in for the cloud SDK's IReNickNameCallback: callback.
package com.tuya.smart.android.user.api;

public interface IReNickNameCallback {
    void onSuccess();
    void onError(String code, String error);
}
