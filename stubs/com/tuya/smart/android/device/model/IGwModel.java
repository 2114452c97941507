// Stand-in for the cloud SDK's IGwModel.
package com.tuya.smart.android.device.model;

import java.util.Map;
import com.tuya.smart.android.device.bean.DevWrapperBean;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.SchemaBean;

public interface IGwModel {
    void queryGwList();
    GwWrapperBean getGw(String gwId);
    DevWrapperBean getDev(String gwId, String devId);
    Map<String, SchemaBean> getSchema(String gwId, String devId);
    Map<String, Object> getDps(String gwId, String devId);
    Object getDp(String gwId, String devId, String dpId);
    void updateDevFromCloud(String gwId, String devId);
    void updateDpFromCloud(String gwId, String devId);
    void queryDps(String devId);
    void onDestroy();
}
