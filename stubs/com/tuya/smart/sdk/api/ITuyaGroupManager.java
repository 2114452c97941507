// Stand-in for the cloud SDK's ITuyaGroupManager: Wi-Fi group creation.
package com.tuya.smart.sdk.api;

import java.util.List;

public interface ITuyaGroupManager {
    void createNewGroup(String productId, String name, List<String> devIdList, ICreateGroupCallback callback);
    void getGroupDevList(String productId, IGetDevsFromGroupByPidCallback callback);
}
