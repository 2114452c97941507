// Stand-in for the cloud SDK's IResultCallback: callback.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);
    void onSuccess();
}
