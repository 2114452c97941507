// Stand-in for the cloud SDK's ITuyaDataCallback: typed result callback.
package com.tuya.smart.sdk.api;

public interface ITuyaDataCallback<T> {
    void onSuccess(T result);
    void onError(String code, String error);
}
