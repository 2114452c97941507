// Stand-in for the cloud SDK's BlueMeshRoomBean: a mesh room as the cloud lists it.
package com.tuya.smart.sdk.bean;

public class BlueMeshRoomBean {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
