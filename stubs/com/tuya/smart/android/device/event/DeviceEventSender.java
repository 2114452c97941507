// Stand-in for the cloud SDK's DeviceEventSender: posts device events on the SDK event bus.
package com.tuya.smart.android.device.event;

import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.device.bean.BlueMeshBatchReportBean;
import com.tuya.smart.security.hardware.enums.FrameTypeEnum;

import java.util.List;

/**
 * Events that nothing in the SDK subscribes to (OTA, timers, raw data, errors) are posted as the
 * small models below, for any subscriber the app may register.
 */
public class DeviceEventSender {

    private static void post(Object event) {
        TuyaSmartSdk.getEventBus().post(event);
    }

    public static void deviceListChanged() {
        post(new DeviceListChangeEventModel());
    }

    public static void devInfoUpdate(String gwId, String devId) {
        post(new DevInfoUpdateEventModel(gwId, devId));
    }

    public static void meshBatchDpUpdate(String meshId, List<BlueMeshBatchReportBean> reports) {
        post(new MeshBatchReportEventModel(meshId, reports));
    }

    public static void meshOnlineStatusUpdate(String meshId, List<String> online, List<String> offline) {
        post(new MeshOnlineStatusUpdateEventModel(meshId, online, offline));
    }

    public static void meshRawReport(String meshId, byte[] raw) {
        post(new MeshRawReportEventModel(meshId, raw));
    }

    public static void otaUpdateProgress(OtaProgressEventModel model) {
        post(model);
    }

    public static void romUpdateProgress(RomUpdateProgressEventModel model) {
        post(model);
    }

    public static void otaUpdate(String devId, int status, Integer firmwareType) {
        post(new OtaUpdateEventModel(devId, status, firmwareType));
    }

    public static void romUpdate(String gwId, String devId, int status, int type) {
        post(new RomUpdateEventModel(gwId, devId, status, type));
    }

    public static void timerChange() {
        post(new TimerUpdateEventModel());
    }

    public static void dataRecieveNotify(String json) {
        post(new DataReceiveEventModel(json));
    }

    public static void actionError(FrameTypeEnum frameType, String gwId, String devId, String msg) {
        post(new ActionErrorEventModel(frameType, gwId, devId, msg));
    }

    public static class OtaUpdateEventModel {
        public final String devId;
        public final int status;
        public final Integer firmwareType;

        OtaUpdateEventModel(String devId, int status, Integer firmwareType) {
            this.devId = devId;
            this.status = status;
            this.firmwareType = firmwareType;
        }
    }

    public static class RomUpdateEventModel {
        public final String gwId;
        public final String devId;
        public final int status;
        public final int type;

        RomUpdateEventModel(String gwId, String devId, int status, int type) {
            this.gwId = gwId;
            this.devId = devId;
            this.status = status;
            this.type = type;
        }
    }

    public static class TimerUpdateEventModel {
    }

    public static class DataReceiveEventModel {
        public final String json;

        DataReceiveEventModel(String json) {
            this.json = json;
        }
    }

    public static class ActionErrorEventModel {
        public final FrameTypeEnum frameType;
        public final String gwId;
        public final String devId;
        public final String msg;

        ActionErrorEventModel(FrameTypeEnum frameType, String gwId, String devId, String msg) {
            this.frameType = frameType;
            this.gwId = gwId;
            this.devId = devId;
            this.msg = msg;
        }
    }
}
