// Stand-in for the cloud SDK's event bus (the one TuyaSdk.getEventBus() and TuyaSmartSdk.getEventBus() return).
package com.tuya.smart.android.base.event;

import android.os.Handler;
import android.os.Looper;

import com.tuya.smart.android.base.executor.TuyaExecutor;
import com.tuya.smart.android.common.utils.L;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribers are plain objects. A posted event goes to each of their public one-argument methods
 * whose parameter accepts it: onEvent at once on the posting thread, onEventMainThread on the main
 * thread, onEventAsync on the SDK executor.
 */
public class SdkEventBus {

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object subscriber) {
        if (!subscribers.contains(subscriber)) {
            subscribers.add(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    public void post(final Object event) {
        for (final Object subscriber : subscribers) {
            for (final Method method : subscriber.getClass().getMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (params.length != 1 || !params[0].isInstance(event)) {
                    continue;
                }
                Runnable call = new Runnable() {
                    @Override
                    public void run() {
                        if (subscribers.contains(subscriber)) {
                            invoke(subscriber, method, event);
                        }
                    }
                };
                switch (method.getName()) {
                    case "onEvent":
                        invoke(subscriber, method, event);
                        break;
                    case "onEventMainThread":
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            invoke(subscriber, method, event);
                        } else {
                            mainHandler.post(call);
                        }
                        break;
                    case "onEventAsync":
                        TuyaExecutor.getInstance().getTuyaExecutorService().execute(call);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private static void invoke(Object subscriber, Method method, Object event) {
        try {
            method.setAccessible(true);
            method.invoke(subscriber, event);
        } catch (IllegalAccessException e) {
            L.e("SdkEventBus", method + ": " + e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        }
    }
}
