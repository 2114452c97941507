// Stand-in for the cloud SDK's ITuyaGroup: one Wi-Fi device group.
package com.tuya.smart.sdk.api;

import java.util.List;
import com.tuya.smart.android.hardware.model.IControlCallback;

public interface ITuyaGroup {
    void registerGroupListener(IGroupListener listener);
    void unRegisterGroupListener();
    void updateGroupName(String name, IControlCallback callback);
    void dismissGroup(IControlCallback callback);
    void publishDps(String dps, IControlCallback callback);
    void updateGroupRelations(List<String> devIds, IControlCallback callback);
    void getGroupDevList(IGetDevicesInGroupCallback callback);
    void onDestroy();
}
