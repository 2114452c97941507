package com.tuya.smart.common;

import android.util.Log;
import android.util.SparseArray;

import com.telink.bluetooth.light.ConnectionStatus;
import com.tuya.smart.sdk.api.bluemesh.IBlueMeshGetSubDevListCallback;
import com.tuya.smart.sdk.api.bluemesh.ITuyaBlueMesh;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The lamp list of the current cloud mesh, for when there is no Bluetooth login: fetched from the
 * cloud, then turned into DeviceBeans keyed by mesh address (the node id in hex).
 */
public class CloudSubDevList {

    private static final String TAG = "CloudSubDevList";

    /**
     * Replaced as a whole under the class lock, never changed in place, so readers can copy it
     * safely.
     */
    private static List<BlueMeshSubDevBean> sSubDevs = new ArrayList<>();

    /** Fetches the sub-devices of AppContext.blueMesh; fillDevices uses the last list fetched. */
    public static void refreshSubDevList() {
        ITuyaBlueMesh blueMesh = AppContext.blueMesh;
        // With no mesh nothing is fetched, and the last list stays.
        if (blueMesh == null) {
            return;
        }
        blueMesh.getSubDevList(new IBlueMeshGetSubDevListCallback() {
            @Override
            public void onSuccess(ArrayList<BlueMeshSubDevBean> subDevs) {
                synchronized (CloudSubDevList.class) {
                    // A null result is stored as an empty list, so fillDevices then adds nothing.
                    sSubDevs = subDevs == null ? new ArrayList<BlueMeshSubDevBean>() : subDevs;
                }
            }

            @Override
            public void onError(String code, String error) {
                // On error the previous list is kept.
                Log.w(TAG, "sub-device list: " + code + " " + error);
            }
        });
    }

    /**
     * Puts a DeviceBean for every fetched lamp that reports its switch (dp "1") into devices (a new
     * array when null) and returns it; brightness is dp "3" while the lamp is on.
     */
    public static SparseArray<DeviceBean> fillDevices(SparseArray<DeviceBean> devices) {
        if (devices == null) {
            devices = new SparseArray<>();
        }
        List<BlueMeshSubDevBean> subDevs;
        synchronized (CloudSubDevList.class) {
            // The list is copied under the lock, so a refresh landing meanwhile cannot change it
            // during the loop.
            subDevs = new ArrayList<>(sSubDevs);
        }
        for (BlueMeshSubDevBean subDev : subDevs) {
            Map<String, Object> dps = subDev.getDps();
            if (subDev.getNodeId() == null || dps == null || !dps.containsKey("1")) {
                continue;
            }
            // Only a Boolean true counts as on; any other value, such as the string "true", gives
            // OFF.
            boolean on = Boolean.TRUE.equals(dps.get("1"));
            DeviceBean device = new DeviceBean();
            // The node id is hex: "1a" gives address 26. A non-hex id throws NumberFormatException
            // and stops the whole fill.
            device.meshAddress = Integer.parseInt(subDev.getNodeId(), 16);
            device.status = on ? ConnectionStatus.ON : ConnectionStatus.OFF;
            // the stored lamp takes the cloud's status, as a BLE status report gives it (group editing offers online lamps)
            if (AppContext.meshDevices != null && AppContext.meshDevices.get(device.meshAddress) != null) {
                AppContext.meshDevices.get(device.meshAddress).status = device.status;
            }
            // A lamp that is off, or one whose dp "3" is not a number, gets brightness 0.
            device.brightness = on && dps.get("3") instanceof Number ? ((Number) dps.get("3")).intValue() : 0;
            device.type = AppUtils.pidToType(subDev.getProductId());
            device.name = subDev.getName();
            device.netId = subDev.getDevId();
            device.pid = subDev.getProductId();
            device.alarms = new SparseArray<>();
            device.dayNight = new DayNightConfig();
            device.init();
            // A lamp with the same address replaces an earlier entry, including one passed in.
            devices.put(device.meshAddress, device);
        }
        return devices;
    }
}
