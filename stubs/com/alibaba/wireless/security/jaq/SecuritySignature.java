package com.alibaba.wireless.security.jaq;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the Alibaba JAQ request signer: signs data as the lower-case hex HMAC-SHA256 keyed
 * with the given app secret (the stand-in cloud server checks the same).
 */
public class SecuritySignature {

    public SecuritySignature(Context context) {
    }

    public String sign(String data, String appSecret) throws JAQException {
        if (data == null || appSecret == null || appSecret.isEmpty()) {
            throw new JAQException(1, "no data or no secret to sign with");
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(appSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new JAQException(2, e.getMessage());
        }
    }
}
