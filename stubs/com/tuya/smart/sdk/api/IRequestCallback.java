// Stand-in for the cloud SDK's IRequestCallback: result of a generic cloud api call.
package com.tuya.smart.sdk.api;

public interface IRequestCallback {
    void onSuccess(Object result);
    void onFailure(String code, String error);
}
