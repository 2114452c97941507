// Stand-in for the cloud SDK's IAddGroupCallback: callback.
package com.tuya.smart.sdk.api.bluemesh;

public interface IAddGroupCallback {
    void onSuccess(long groupId);
    void onError(String code, String error);
}
