/*
 * Stand-in for the cloud SDK's utility class MD5Util: md5AsBase64 gives the MD5 digest of the
 * UTF-8 text in Base64 (24 characters, as MqttManagerImpl reads it).
 */
package com.tuya.smart.android.common.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    public static String md5AsBase64(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            return android.util.Base64.encodeToString(md5, android.util.Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
