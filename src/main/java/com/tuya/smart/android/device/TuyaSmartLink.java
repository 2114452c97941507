package com.tuya.smart.android.device;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * EZ-mode pairing: sends the Wi-Fi name, password and token as UDP frames, round after round, until
 * sendStatusStop(). A setting (tuya.smartlink.host, 127.0.0.1 by default) gives where the frames go,
 * so nothing leaves this host.
 */
public class TuyaSmartLink {

    private static final int PORT = 6669;
    /**
     * volatile because sendStatusStop() runs on another thread than the blocked sender.
     */
    private static volatile boolean sStopped;

    /**
     * Blocks while sending: rounds of repeat frames, intervalMs between rounds. The last two values
     * are passed on by the caller and not used here.
     */
    public static void smartLink(String ssid, String passwd, String token, int rounds, int repeat, int intervalMs, int modeA, int modeB) {
        // Reset on every start, so a stop sent before this call has no effect.
        sStopped = false;
        JSONObject frame = new JSONObject();
        frame.put("ssid", ssid);
        frame.put("passwd", passwd);
        frame.put("token", token);
        byte[] data = frame.toJSONString().getBytes();
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            InetAddress host = InetAddress.getByName(System.getProperty("tuya.smartlink.host", "127.0.0.1"));
            // The stop flag is checked before every frame, so a stop takes effect at the next
            // frame or after the current sleep of up to intervalMs.
            for (int r = 0; r < rounds && !sStopped; r++) {
                for (int i = 0; i < repeat && !sStopped; i++) {
                    socket.send(new DatagramPacket(data, data.length, host, PORT));
                }
                Thread.sleep(intervalMs);
            }
        } catch (IOException | InterruptedException e) {
            // A send error or an interrupt ends the run and leaves the flag set.
            sStopped = true;
        } finally {
            // Closed on every exit, including errors.
            if (socket != null) {
                socket.close();
            }
        }
    }

    public static void sendStatusStop() {
        sStopped = true;
    }
}
