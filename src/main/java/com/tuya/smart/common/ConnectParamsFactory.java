package com.tuya.smart.common;

/** Creates the light service's auto-connect and notify-refresh parameters. */
public class ConnectParamsFactory {

    public static ConnectParams create() {
        return new ConnectParams();
    }

    public static lb createRefreshNotify() {
        return new lb();
    }
}
