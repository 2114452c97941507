// Stand-in for the cloud SDK's IMeshDevListener: mesh sub-device listener.
package com.tuya.smart.sdk.api.bluemesh;

import java.util.List;

public interface IMeshDevListener {
    void onDpUpdate(String nodeId, String dps);
    void onStatusChanged(List<String> online, List<String> offline);
    void onNetworkStatusChanged(String devId, boolean status);
    void onRawDataUpdate(byte[] raw);
}
