package com.tuya.smart.common;

import com.tuya.smart.android.device.bean.PublishBean;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Signature of a signed MQTT message: the middle 16 hex digits of the MD5 of its fields and the
 * device's localKey, so only a holder of the key can make a valid one.
 */
public class PublishSignUtil {

    public static String sign(PublishBean bean, String localKey) {
        // Field order is fixed as data, gwId, protocol, pv, t, and must match the sender. The
        // substring keeps 16 characters from the middle of 32.
        return md5Hex("data=" + bean.getData() + "||gwId=" + bean.getGwId() + "||protocol=" + bean.getProtocol()
                + "||pv=" + bean.getPv() + "||t=" + bean.getT() + "||" + localKey).substring(8, 24);
    }

    public static String md5Hex(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            return ByteUtil.bytesToString(md5, "");
        } catch (Exception e) {
            // Java always provides MD5 and UTF-8, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
