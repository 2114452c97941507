/*
 * Stand-in for the cloud SDK's utility class AESUtil: AES/ECB/PKCS5Padding with the device's local
 * key, for the LAN control protocol 3.2 (UTF-8 text in, cipher bytes out, and back).
 */
package com.tuya.smart.android.common.utils;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String algo = "AES";
    private byte[] keyValue;

    public void setALGO(String algo) {
        this.algo = algo;
    }

    public void setKeyValue(byte[] keyValue) {
        this.keyValue = keyValue;
    }

    public byte[] encryptWithBytes(String data) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8));
    }

    public String decrypt(byte[] data) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), UTF8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(algo + "/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyValue, algo));
        return cipher;
    }
}
