// Stand-in for the BLE-mesh SDK's light service (the SDK is not available here), the base of the
// app's TelinkLightService. Instead of a radio it talks to the simulated lamps of
// com.telink.sim.SimulatedMesh: scan, connect, login (only with the lamp's mesh name and
// password), commands, queries, online status and firmware update; its results go out as events on
// the application's event bus.
package com.telink.bluetooth.light;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.telink.TelinkApplication;
import com.telink.sim.SimulatedLamp;
import com.telink.sim.SimulatedMesh;
import com.telink.util.Event;
import com.tuya.smart.common.ConnectParams;
import com.tuya.smart.common.DeviceEvent;
import com.tuya.smart.common.LeScanEvent;
import com.tuya.smart.common.MeshStatusBean;
import com.tuya.smart.common.NotificationEvent;
import com.tuya.smart.common.ScanParams;
import com.tuya.smart.common.LightServiceLog;
import com.tuya.smart.common.RefreshNotifyParams;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LightService extends Service {

    private static final String TAG = "LightService";

    public static final int MODE_IDLE = 1;
    public static final int MODE_SCAN_MESH = 2;
    public static final int MODE_CONNECT_MESH = 4;
    public static final int MODE_AUTO_CONNECT_MESH = 8;
    public static final int MODE_OTA = 16;

    /** Milliseconds until a lamp's answer arrives. */
    private static final long REPLY_DELAY = 50;

    private static final Object LINK = new Object();
    private static final Object REFRESH = new Object();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TelinkApplication application;
    private int mode = MODE_IDLE;
    private SimulatedLamp connected;
    private boolean login;
    private String meshName;
    private String meshPassword;
    private int retries;

    /** Binds the service to the application whose event bus gets its events, then creates it. */
    public void attach(TelinkApplication application) {
        this.application = application;
        // In a Service that Android starts, the system supplies the base context and calls
        // onCreate. Neither happens to this class on its own: attach sets the application as the
        // context and calls onCreate by hand. Until attach runs, the service has no Context and
        // dispatch sends nothing.
        attachBaseContext(application);
        onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public synchronized boolean isLogin() {
        return login;
    }

    public synchronized int getMode() {
        return mode;
    }

    /** The lamp of the link, or null. */
    public synchronized DeviceInfo getConnectDevice() {
        return connected == null ? null : deviceInfo(connected, login ? 3 : 1);
    }

    /** Stops scanning, connecting and updating; with disconnect true the link is dropped as well. */
    public synchronized void idleMode(boolean disconnect) {
        handler.removeCallbacksAndMessages(LINK);
        mode = MODE_IDLE;
        if (disconnect) {
            handler.removeCallbacksAndMessages(REFRESH);
            connected = null;
            login = false;
        }
    }

    public synchronized void disconnect() {
        handler.removeCallbacksAndMessages(null);
        mode = MODE_IDLE;
        dropLink(connected);
    }

    /** Connects to a lamp of the mesh and logs in; failed tries are repeated up to the retry count. */
    public synchronized void autoConnect(final ConnectParams params) {
        handler.removeCallbacksAndMessages(LINK);
        connected = null;
        login = false;
        mode = MODE_AUTO_CONNECT_MESH;
        retries = 0;
        tryAutoConnect(params);
    }

    private synchronized void tryAutoConnect(final ConnectParams params) {
        List<SimulatedLamp> lamps = SimulatedMesh.get().inMesh(params.getMeshName());
        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, lamps.isEmpty() ? deviceInfo(null, 0) : deviceInfo(lamps.get(0), 0)));
        if (!lamps.isEmpty()) {
            connected = lamps.get(0);
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(connected, 1)));
            if (checkLogin(params.getMeshName(), params.getMeshPassword())) {
                return;
            }
        }
        // No lamp of the mesh in reach: no link was made, so none is lost (no status 4).
        if (params.isAutoRetry() && ++retries < params.getMaxRetry()) {
            postLink(new Runnable() {
                @Override
                public void run() {
                    if (mode == MODE_AUTO_CONNECT_MESH) {
                        tryAutoConnect(params);
                    }
                }
            }, 2000);
        }
    }

    /** Sends the online status of all lamps params.getRepeatCount() times, params.getInterval() ms apart. */
    public void autoRefreshNotify(RefreshNotifyParams params) {
        autoRefreshNotify(true, params);
    }

    public synchronized void autoRefreshNotify(boolean refresh, final RefreshNotifyParams params) {
        handler.removeCallbacksAndMessages(REFRESH);
        if (!refresh || params == null) {
            return;
        }
        for (int i = 1; i <= params.getRepeatCount(); i++) {
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    notifyOnlineStatus(null);
                }
            }, REFRESH, SystemClock.uptimeMillis() + (long) i * params.getInterval());
        }
    }

    /** Scans for lamps of the mesh; null stops a running scan. */
    public synchronized void startScan(final ScanParams params) {
        handler.removeCallbacksAndMessages(LINK);
        if (params == null) {
            if (mode == MODE_SCAN_MESH) {
                mode = MODE_IDLE;
            }
            return;
        }
        mode = MODE_SCAN_MESH;
        final List<SimulatedLamp> lamps = SimulatedMesh.get().inMesh(params.getMeshName());
        for (SimulatedLamp lamp : lamps) {
            dispatch(new LeScanEvent(LeScanEvent.LE_SCAN, deviceInfo(lamp, 0)));
        }
        postLink(new Runnable() {
            @Override
            public void run() {
                synchronized (LightService.this) {
                    if (mode == MODE_SCAN_MESH) {
                        mode = MODE_IDLE;
                        dispatch(new LeScanEvent(lamps.isEmpty() ? LeScanEvent.LE_SCAN_TIMEOUT : LeScanEvent.LE_SCAN_COMPLETED, null));
                    }
                }
            }
        }, params.getTimeout() * 1000L);
    }

    /** Connects to the lamp with this address; when none is in reach the link fails after the timeout. */
    public synchronized void connect(String mac, int timeoutSeconds) {
        handler.removeCallbacksAndMessages(LINK);
        mode = MODE_CONNECT_MESH;
        connected = null;
        login = false;
        SimulatedLamp lamp = SimulatedMesh.get().getLampByMac(mac);
        if (lamp != null) {
            connected = lamp;
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(lamp, 0)));
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(lamp, 1)));
        } else {
            postLink(new Runnable() {
                @Override
                public void run() {
                    dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(null, 4)));
                }
            }, timeoutSeconds * 1000L);
        }
    }

    /** Logs in to the connected lamp; name and password are zero-padded to 16 bytes. */
    public synchronized void login(byte[] meshName, byte[] password) {
        if (connected == null) {
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(null, 4)));
            return;
        }
        checkLogin(unpad(meshName), unpad(password));
    }

    private boolean checkLogin(String name, String password) {
        if (connected.meshName.equals(name) && connected.meshPassword.equals(password)) {
            login = true;
            meshName = name;
            meshPassword = password;
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(connected, 3)));
            // The auto-connect turns the lamps' status notifications on; a plain connect and login does not.
            if (mode == MODE_AUTO_CONNECT_MESH) {
                notifyOnlineStatus(null);
            }
            return true;
        }
        log("login refused by " + connected.mac);
        dropLink(connected);
        return false;
    }

    /** Moves the logged-in lamp into another mesh under a new address (status 10 done, 11 failed). */
    public synchronized void updateMesh(int meshAddress, byte[] meshName, byte[] password) {
        if (!login || connected == null) {
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(connected, 11)));
            return;
        }
        synchronized (connected) {
            connected.meshAddress = meshAddress;
            connected.meshName = unpad(meshName);
            connected.meshPassword = unpad(password);
        }
        this.meshName = connected.meshName;
        this.meshPassword = connected.meshPassword;
        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(connected, 10)));
    }

    /**
     * Sends a firmware image to the logged-in lamp in packets of Manufacture's size and delay. The
     * lamp takes the version written in the image ("d.dd"); an image without one is refused.
     */
    public synchronized void startOta(final byte[] firmware) {
        if (!login || connected == null) {
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, otaInfo(null, 51, 0)));
            return;
        }
        final SimulatedLamp lamp = connected;
        final String version = imageVersion(firmware);
        mode = MODE_OTA;
        if (version == null) {
            dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, otaInfo(lamp, 51, 0)));
            return;
        }
        final int size = Math.max(1, Manufacture.getDefault().getOtaSize());
        final int delay = Manufacture.getDefault().getOtaDelay();
        final int packets = (firmware.length + size - 1) / size;
        postLink(new Runnable() {
            int sent;
            int progress;

            @Override
            public void run() {
                synchronized (LightService.this) {
                    sent++;
                    int now = sent * 100 / packets;
                    if (now != progress) {
                        progress = now;
                        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, otaInfo(lamp, 52, progress)));
                    }
                    if (sent < packets) {
                        postLink(this, delay);
                    } else {
                        synchronized (lamp) {
                            lamp.firmware = version;
                        }
                        mode = MODE_IDLE;
                        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, otaInfo(lamp, 50, 100)));
                    }
                }
            }
        }, delay);
    }

    /** Sends a command into the mesh; it reaches the lamps of the login that the address names. */
    public void sendCommandNoResponse(byte opcode, int address, byte[] params) {
        List<SimulatedLamp> lamps;
        synchronized (this) {
            if (!login) {
                return;
            }
            lamps = SimulatedMesh.get().inMesh(meshName, meshPassword);
        }
        int op = opcode & 0xFF;
        log("command " + Integer.toHexString(op) + " to " + Integer.toHexString(address));
        final List<Event<String>> replies = new ArrayList<>();
        final List<SimulatedLamp> changed = new ArrayList<>();
        for (SimulatedLamp lamp : lamps) {
            if (!lamp.isAddressed(address)) {
                continue;
            }
            byte[] reply = lamp.receive(op, address, params);
            String type = replyType(op);
            if (reply != null && type != null) {
                NotificationInfo info = new NotificationInfo();
                info.src = lamp.meshAddress;
                info.params = reply;
                replies.add(new NotificationEvent(type, info, null));
            }
            if (op == 0xD0 || op == 0xD2 || op == 0xE2 || op == 0xE3) {
                changed.add(lamp);
            }
        }
        // The lamps' answers and status reports come back over the air a little later.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (Event<String> reply : replies) {
                    dispatch(reply);
                }
                if (!changed.isEmpty()) {
                    notifyOnlineStatus(changed);
                }
            }
        }, REPLY_DELAY);
        if (op == 0xE3) {
            synchronized (this) {
                if (connected != null && changed.contains(connected)) {
                    dropLink(connected);
                }
            }
        }
    }

    private static String replyType(int op) {
        switch (op) {
            case 0xC7:
                return NotificationEvent.GET_FIRMWARE;
            case 0xDA:
                return NotificationEvent.GET_COLOR;
            case 0xDD:
                return NotificationEvent.GET_GROUP;
            case 0xEA:
                return NotificationEvent.GET_DEVICE_TYPE;
            default:
                return null;
        }
    }

    /** Online status of the given lamps (all lamps of the login when null); lamps gone from the mesh report offline. */
    private synchronized void notifyOnlineStatus(List<SimulatedLamp> lamps) {
        if (!login) {
            return;
        }
        List<SimulatedLamp> reachable = SimulatedMesh.get().inMesh(meshName, meshPassword);
        if (lamps == null) {
            lamps = reachable;
        }
        List<MeshStatusBean.MeshStatus> list = new ArrayList<>();
        for (SimulatedLamp lamp : lamps) {
            MeshStatusBean.MeshStatus status = new MeshStatusBean.MeshStatus();
            synchronized (lamp) {
                status.meshAddress = lamp.meshAddress;
                if (reachable.contains(lamp)) {
                    status.status = 1;
                    status.brightness = lamp.on ? lamp.brightness : 0;
                    status.extraData = lamp.cold;
                    status.connectionStatus = lamp.on && lamp.brightness > 0 ? ConnectionStatus.ON : ConnectionStatus.OFF;
                } else {
                    status.connectionStatus = ConnectionStatus.OFFLINE;
                }
            }
            list.add(status);
        }
        dispatch(new NotificationEvent(NotificationEvent.ONLINE_STATUS, null, Collections.unmodifiableList(list)));
    }

    private void dropLink(SimulatedLamp lamp) {
        handler.removeCallbacksAndMessages(REFRESH);
        connected = null;
        login = false;
        dispatch(new DeviceEvent(DeviceEvent.STATUS_CHANGED, deviceInfo(lamp, 4)));
    }

    private void postLink(Runnable runnable, long delay) {
        handler.postAtTime(runnable, LINK, SystemClock.uptimeMillis() + delay);
    }

    private void dispatch(Event<String> event) {
        if (application != null) {
            application.dispatchEvent(event);
        }
    }

    private static DeviceInfo deviceInfo(SimulatedLamp lamp, int status) {
        DeviceInfo info = new DeviceInfo();
        fill(info, lamp, status);
        return info;
    }

    private static OtaDeviceInfo otaInfo(SimulatedLamp lamp, int status, int progress) {
        OtaDeviceInfo info = new OtaDeviceInfo();
        fill(info, lamp, status);
        info.progress = progress;
        return info;
    }

    private static void fill(DeviceInfo info, SimulatedLamp lamp, int status) {
        info.status = status;
        if (lamp != null) {
            info.macAddress = lamp.mac;
            info.meshAddress = lamp.meshAddress;
        }
    }

    private static String unpad(byte[] value) {
        int length = 0;
        while (length < value.length && value[length] != 0) {
            length++;
        }
        try {
            return new String(value, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String imageVersion(byte[] firmware) {
        if (firmware == null || firmware.length == 0) {
            return null;
        }
        String head = new String(firmware, 0, Math.min(firmware.length, 1024), java.nio.charset.StandardCharsets.ISO_8859_1);
        Matcher matcher = Pattern.compile("\\d\\.\\d\\d").matcher(head);
        return matcher.find() ? matcher.group() : null;
    }

    private static void log(String message) {
        if (LightServiceLog.enabled) {
            Log.d(TAG, message);
        }
    }
}
