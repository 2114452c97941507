// Stand-in for the cloud SDK's ILogoutCallback: callback.
package com.tuya.smart.android.user.api;

public interface ILogoutCallback {
    void onSuccess();
    void onError(String code, String error);
}
