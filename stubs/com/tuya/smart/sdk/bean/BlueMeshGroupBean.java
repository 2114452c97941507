// Stand-in for the cloud SDK's BlueMeshGroupBean: a mesh group as the cloud lists it.
package com.tuya.smart.sdk.bean;

public class BlueMeshGroupBean {
    private long id;
    private String localId;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
