package com.tuya.smart.android.device.model;

/**
 * Stand-in for the cloud SDK's gateway-binding model contract (EZ pairing): results come back as
 * Handler messages (4/5 token, 9/8 gateways found by token, 7/6 bound gateway ids).
 */
public interface IECBindModel {

    void getGwActiveToken();

    void getGWListByToken(String token);

    void onDestroy();
}
