// Stand-in for the BLE-mesh SDK's com.telink.TelinkApplication (the SDK is not available here):
// the Application base with the event bus (events are delivered on the main looper) and the start
// of the light service, which talks to the simulated lamps of com.telink.sim.SimulatedMesh.
package com.telink;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telink.bluetooth.light.DeviceInfo;
import com.telink.bluetooth.light.LightService;
import com.telink.util.Event;
import com.telink.util.EventListener;
import com.tuya.smart.common.ServiceEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TelinkApplication extends Application {

    private final Map<String, List<EventListener<String>>> listeners = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LightService lightService;

    public void doInit() {
        doInit(this);
    }

    public void doInit(Context context) {
        // The simulated mesh loads its lamps on first use; nothing else to set up here.
    }

    public void doDestroy() {
        if (lightService != null) {
            lightService.onDestroy();
            lightService = null;
        }
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /**
     * Creates the light service in this process (the simulated mesh needs no system service) as the
     * system does, on the main thread after the work under way, and announces it with
     * EVENT_SERVICE_CONNECTED.
     */
    public void startLightService(final Class<? extends LightService> serviceClass) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (lightService != null) {
                    return;
                }
                try {
                    lightService = serviceClass.newInstance();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                lightService.attach(TelinkApplication.this);
                dispatchEvent(new ServiceEvent(ServiceEvent.SERVICE_CONNECTED));
            }
        });
    }

    /** The lamp the light service is connected to, or null. */
    public DeviceInfo getConnectDevice() {
        return lightService == null ? null : lightService.getConnectDevice();
    }

    public void addEventListener(String type, EventListener<String> listener) {
        synchronized (listeners) {
            List<EventListener<String>> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void removeEventListener(EventListener<String> listener) {
        synchronized (listeners) {
            for (List<EventListener<String>> list : listeners.values()) {
                list.remove(listener);
            }
        }
    }

    /** Delivers the event on the main looper to the listeners of its type. */
    public void dispatchEvent(final Event<String> event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener<String>> list;
                synchronized (listeners) {
                    List<EventListener<String>> registered = listeners.get(event.getType());
                    if (registered == null) {
                        return;
                    }
                    list = new ArrayList<>(registered);
                }
                for (EventListener<String> listener : list) {
                    listener.performed(event);
                }
            }
        });
    }
}
