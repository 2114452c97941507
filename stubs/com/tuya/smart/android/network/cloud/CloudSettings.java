package com.tuya.smart.android.network.cloud;

import java.net.InetAddress;

/**
 * Stand-in: the cloud address and app credentials that the vendor SDK keeps in its build. Both
 * the app's network layer and StandInCloudServer read them here, from system properties:
 * meshlamp.cloud.host (default: the loopback address, 127.0.0.1), meshlamp.cloud.port (default
 * 18780; 0 lets the server pick a free port and write it back), meshlamp.cloud.appKey,
 * meshlamp.cloud.appSecret, meshlamp.cloud.jaq (true = session signing through the JAQ signer),
 * meshlamp.cloud.mqtt.
 */
public class CloudSettings {

    public static final String HOST = "meshlamp.cloud.host";
    public static final String PORT = "meshlamp.cloud.port";
    public static final String APP_KEY = "meshlamp.cloud.appKey";
    public static final String APP_SECRET = "meshlamp.cloud.appSecret";
    public static final String JAQ = "meshlamp.cloud.jaq";
    public static final String MQTT = "meshlamp.cloud.mqtt";

    public static String host() {
        return System.getProperty(HOST, InetAddress.getLoopbackAddress().getHostAddress());
    }

    public static int port() {
        return Integer.parseInt(System.getProperty(PORT, "18780"));
    }

    public static void setPort(int port) {
        System.setProperty(PORT, String.valueOf(port));
    }

    public static String appKey() {
        return System.getProperty(APP_KEY, "meshlamp-local-key");
    }

    public static String appSecret() {
        return System.getProperty(APP_SECRET, "meshlamp-local-secret");
    }

    public static boolean jaqSigning() {
        return Boolean.parseBoolean(System.getProperty(JAQ, "false"));
    }

    public static String baseUrl() {
        return "http://" + host() + ":" + port();
    }

    public static String mqttUrl() {
        return System.getProperty(MQTT, "tcp://" + host() + ":1883");
    }
}
