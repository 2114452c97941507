// Stand-in for the cloud SDK's ICreateGroupCallback: callback.
package com.tuya.smart.sdk.api;

public interface ICreateGroupCallback {
    void onSuccess(Long groupId);
    void onError(String code, String error);
}
