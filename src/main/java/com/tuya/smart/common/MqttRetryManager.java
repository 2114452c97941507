/*
 * Singleton that supplies doubling delays between MQTT reconnect attempts; reset returns them to
 * the start.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.L;

public class MqttRetryManager {
    private static final MqttRetryManager INSTANCE = new MqttRetryManager();
    private long retryTime = 1500;

    private MqttRetryManager() {
    }

    public static MqttRetryManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the stored value and doubles it. From 1500 ms the calls return 1500, 3000, 6000 and
     * so on up to 192000, leaving 384000 stored. That value exceeds the 360000 ms (6 minute)
     * limit, so every later call returns 384000 until reset.
     */
    public long getNextRetryTime() {
        L.mqtt("MqttTimeManager", "closedRetryTime: " + retryTime);
        if (retryTime > 1000 * 60 * 6) {
            return retryTime;
        }

        retryTime <<= 1;

        return retryTime >> 1;
    }

    public void reset() {
        retryTime = 1500;
        L.mqtt("MqttTimeManager", "重置 close RetryTime 为: " + retryTime);
    }

}
