/*
 * Keeps one process-wide MQTT client for the SDK. connect builds the client on first use and logs
 * in with the session's username and password; on success it resets the retry back-off and
 * subscribes every remembered topic. subscribeGw and addMesh add topics that are subscribed at
 * once when connected, or on the next connect otherwise. A failed connect or a lost link reports
 * error code 5 to the current callback and schedules connect again after the back-off delay,
 * unless onDestroy has run. Arrived messages go straight to the SDK event bus.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.event.MqttArrivedEventModel;
import com.tuya.smart.android.device.mqtt.IMqttCallback;
import com.tuya.smart.android.network.cloud.CloudSettings;
import com.tuya.smart.sdk.TuyaSdk;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The SDK's MQTT link: connects with the logged-in user's session (MqttManagerImpl), subscribes
 * the user topic and the topics of gateways and meshes, posts each arrived message on the SDK
 * event bus, and reconnects after a loss with MqttRetryManager's back-off.
 */
public class ConnectionManager implements MqttCallback {

    private static final String TAG = "ConnectionManager";
    /**
     * Gateway and mesh topics are this prefix plus the id, e.g. gwId "abc" gives
     * "smart/mb/in/abc".
     */
    private static final String DEVICE_TOPIC = "smart/mb/in/";

    private static ConnectionManager sInstance;

    private final MqttManagerImpl mqttManager = new MqttManagerImpl();
    /**
     * Topics to subscribe after each connect; the LinkedHashSet drops duplicates and keeps
     * insertion order.
     */
    private final Set<String> topics = new LinkedHashSet<>();
    private MqttAsyncClient client;
    private IMqttCallback callback;
    /**
     * Set by onDestroy and cleared by connect; retryLater checks it both when scheduling and when
     * the delay ends, so a destroy in between stops the pending reconnect.
     */
    private boolean destroyed;

    public static synchronized ConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConnectionManager();
        }
        return sInstance;
    }

    public synchronized boolean isRealConnect() {
        return client != null && client.isConnected();
    }

    public synchronized void setCallback(IMqttCallback callback) {
        this.callback = callback;
    }

    /** Connects when a user is logged in and no connection is open or opening. */
    public synchronized void connect() {
        // Clearing the flag first lets an explicit connect after onDestroy start the retry loop
        // again.
        destroyed = false;
        String userTopic = mqttManager.getUserTopic();
        if (TextUtils.isEmpty(userTopic) || (client != null && client.isConnected())) {
            return;
        }
        topics.add(userTopic);
        try {
            // The client is reused across reconnects, with this object as its callback, and is
            // rebuilt only after onDestroy nulls it; the random UUID gives each new client a
            // distinct id.
            if (client == null) {
                client = new MqttAsyncClient(CloudSettings.mqttUrl(), "android-" + UUID.randomUUID(), new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setUserName(mqttManager.getUsername());
            options.setPassword(mqttManager.getPassword().toCharArray());
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why onSuccess subscribes every topic again.
            options.setCleanSession(true);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    L.mqtt(TAG, "connected");
                    MqttRetryManager.getInstance().reset();
                    subscribeAll();
                    // The callback is copied to a local so that onDestroy nulling it between the
                    // check and the call cannot cause a NullPointerException.
                    IMqttCallback current = callback;
                    if (current != null) {
                        current.onConnectSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    L.mqtt(TAG, "connect failed: " + exception);
                    IMqttCallback current = callback;
                    if (current != null) {
                        // Code 5 is passed both for a failed connect and for a lost link, with the
                        // exception text as the message.
                        current.onConnectError(5, String.valueOf(exception));
                    }
                    retryLater();
                }
            });
        } catch (MqttException e) {
            L.mqtt(TAG, "connect: " + e);
            retryLater();
        }
    }

    public synchronized void subscribeGw(String gwId) {
        subscribe(DEVICE_TOPIC + gwId);
    }

    public synchronized void unsubscribeGw(String gwId) {
        String topic = DEVICE_TOPIC + gwId;
        topics.remove(topic);
        // An UNSUBSCRIBE is sent only while connected; otherwise removing the topic from the set
        // is enough, since a reconnect subscribes only what the set holds.
        if (isRealConnect()) {
            try {
                client.unsubscribe(topic);
            } catch (MqttException e) {
                L.mqtt(TAG, "unsubscribe " + topic + ": " + e);
            }
        }
    }

    public synchronized void addMesh(String meshId) {
        subscribe(DEVICE_TOPIC + meshId);
    }

    /** Closes the link and forgets the topics and the callback. */
    public synchronized void onDestroy() {
        // Setting destroyed before closing keeps any later retryLater from scheduling a reconnect;
        // clearing the set and the callback means a later connect starts with only the user topic.
        destroyed = true;
        topics.clear();
        callback = null;
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (MqttException e) {
                L.mqtt(TAG, "close: " + e);
            }
            // Dropping the client makes the next connect build a new one with a new id.
            client = null;
        }
    }

    /**
     * Callers hold the monitor; when not connected the topic only waits in the set for
     * subscribeAll.
     */
    private void subscribe(String topic) {
        topics.add(topic);
        if (isRealConnect()) {
            subscribeTopic(topic);
        }
    }

    private synchronized void subscribeAll() {
        for (String topic : topics) {
            subscribeTopic(topic);
        }
    }

    private void subscribeTopic(final String topic) {
        try {
            // QoS 1 (at least once); the result arrives asynchronously and only reaches the
            // callback, and the topic stays in the set whether or not the subscribe succeeds.
            client.subscribe(topic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    IMqttCallback current = callback;
                    if (current != null) {
                        current.onSubscribeSuccess(topic);
                    }
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    IMqttCallback current = callback;
                    if (current != null) {
                        current.onSubscribeError(topic, 0, String.valueOf(exception));
                    }
                }
            });
        } catch (MqttException e) {
            L.mqtt(TAG, "subscribe " + topic + ": " + e);
        }
    }

    private void retryLater() {
        if (destroyed) {
            return;
        }
        // Runs connect on ThreadPoolHelper after the delay MqttRetryManager gives; connect then
        // checks the login and the connection state again.
        ThreadPoolHelper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    connect();
                }
            }
        }, MqttRetryManager.getInstance().getNextRetryTime());
    }

    @Override
    public void connectionLost(Throwable cause) {
        L.mqtt(TAG, "connection lost: " + cause);
        IMqttCallback current = callback;
        if (current != null) {
            current.onConnectError(5, String.valueOf(cause));
        }
        retryLater();
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // Topic and raw message are posted unchanged; reading the payload is left to the event bus
        // subscribers.
        TuyaSdk.getEventBus().post(new MqttArrivedEventModel(topic, message));
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
