package com.tuya.smart.common;

/** Parameters of a scan: the mesh name to look for and the timeout in seconds. */
public class ScanParams {

    private String meshName;
    private int timeout;

    public void setMeshName(String meshName) {
        this.meshName = meshName;
    }

    public void setTimeout(int timeout) {
        // In seconds. Stored unchecked and 0 until set.
        this.timeout = timeout;
    }

    public String getMeshName() {
        return meshName;
    }

    public int getTimeout() {
        return timeout;
    }
}
