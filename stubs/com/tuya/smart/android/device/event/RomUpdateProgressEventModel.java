// Stand-in for the cloud SDK's RomUpdateProgressEventModel: posted on the SDK event bus.
package com.tuya.smart.android.device.event;

public class RomUpdateProgressEventModel {
    private String gwId;
    private String devId;
    private int type;
    private int progress;

    public RomUpdateProgressEventModel() {
    }

    public RomUpdateProgressEventModel(String gwId, String devId, int type, int progress) {
        this.gwId = gwId;
        this.devId = devId;
        this.type = type;
        this.progress = progress;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public String getDevId() {
        return devId;
    }

    public void setDevId(String devId) {
        this.devId = devId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
