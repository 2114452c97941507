// Stand-in for the cloud SDK's BlueMeshSubDevBean: a lamp or gateway in a mesh, as the cloud lists it.
package com.tuya.smart.sdk.bean;

import java.util.Map;

public class BlueMeshSubDevBean {
    private String devId;
    private String nodeId;
    private String name;
    private String productId;
    private Map<String, Object> dps;
    private BlueMeshModuleMapBean moduleMap;

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public Map<String, Object> getDps() {
        return dps;
    }

    public void setDps(Map<String, Object> dps) {
        this.dps = dps;
    }

    public BlueMeshModuleMapBean getModuleMap() {
        return moduleMap;
    }

    public void setModuleMap(BlueMeshModuleMapBean moduleMap) {
        this.moduleMap = moduleMap;
    }
}
