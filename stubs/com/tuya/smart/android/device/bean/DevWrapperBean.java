// Stand-in for the cloud SDK's DevWrapperBean: a device with its data points and schema.
package com.tuya.smart.android.device.bean;

import java.util.Map;
import com.tuya.smart.sdk.bean.DeviceBean;

public class DevWrapperBean {
    private DeviceBean devBean;
    private Map<String, Object> dps;
    private Map<String, SchemaBean> schemaMap;

    public DeviceBean getDevBean() {
        return devBean;
    }

    public void setDevBean(DeviceBean devBean) {
        this.devBean = devBean;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public Map<String, SchemaBean> getSchemaMap() {
        return schemaMap;
    }

    public void setSchemaMap(Map<String, SchemaBean> schemaMap) {
        this.schemaMap = schemaMap;
    }
}
