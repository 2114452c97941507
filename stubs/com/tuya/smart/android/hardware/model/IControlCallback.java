// Stand-in for the cloud SDK's IControlCallback: callback.
package com.tuya.smart.android.hardware.model;

public interface IControlCallback {
    void onError(String code, String error);
    void onSuccess();
}
