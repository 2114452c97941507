package com.tuya.smart.common;

/** Creates the light service's auto-connect and notify-refresh parameters. */
public class ConnectParamsFactory {

    public static ConnectParams create() {
        // Each call gives a new object with every field unset.
        return new ConnectParams();
    }

    public static RefreshNotifyParams createRefreshNotify() {
        return new RefreshNotifyParams();
    }
}
