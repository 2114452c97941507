// Stand-in for the cloud SDK's ITuyaActivator: a Wi-Fi pairing run.
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();
    void stop();
    void onDestroy();
}
