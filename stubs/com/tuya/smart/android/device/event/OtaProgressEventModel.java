// Stand-in for the cloud SDK's OtaProgressEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class OtaProgressEventModel {
    private String devId;
    private String meshId;
    private int firmwareType;
    private int progress;

    public OtaProgressEventModel() {
    }

    public OtaProgressEventModel(String devId, String meshId, int firmwareType, int progress) {
        this.devId = devId;
        this.meshId = meshId;
        this.firmwareType = firmwareType;
        this.progress = progress;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public String getMeshId() {
        return meshId;
    }

    public void setMeshId(String meshId) {
        this.meshId = meshId;
    }

    public int getFirmwareType() {
        return firmwareType;
    }

    public void setFirmwareType(int firmwareType) {
        this.firmwareType = firmwareType;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
