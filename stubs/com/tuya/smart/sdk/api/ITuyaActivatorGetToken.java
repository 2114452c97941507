// Stand-in for the cloud SDK's ITuyaActivatorGetToken: result of a pairing token request.
package com.tuya.smart.sdk.api;

public interface ITuyaActivatorGetToken {
    void onSuccess(String token);
    void onFailure(String code, String error);
}
