// Stand-in for the cloud SDK's IHardwareCheckCallback: filter for LAN gateways.
package com.tuya.smart.android.hardware.api;

import com.tuya.smart.android.hardware.intranet.bean.HgwBean;

public interface IHardwareCheckCallback {
    boolean checkGw(HgwBean gw);
    boolean isOk(HgwBean gw);
}
