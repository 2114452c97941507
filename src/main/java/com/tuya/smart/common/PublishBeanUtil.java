package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.common.utils.Base64;
import com.tuya.smart.android.device.bean.PublishBean;

/**
 * Builds the bean of a signed MQTT message and opens its data: Base64 of the AES cipher (key =
 * the device's localKey) of the JSON text.
 */
public class PublishBeanUtil {

    public static PublishBean build(String gwId, long t, String pv, int protocol, String data) {
        PublishBean bean = new PublishBean();
        bean.setGwId(gwId);
        bean.setT(t);
        bean.setPv(pv);
        bean.setProtocol(protocol);
        bean.setData(data);
        return bean;
    }

    /**
     * A copy of the bean whose data is the plain JSON text.
     */
    public static PublishBean decrypt(PublishBean bean, String localKey) {
        // The copy keeps the original sign, which was made over the encrypted data, so it will not
        // verify against the plain text.
        PublishBean plain = build(bean.getGwId(), bean.getT(), bean.getPv(), bean.getProtocol(), null);
        plain.setSign(bean.getSign());
        try {
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            aesUtil.setKeyValue(localKey.getBytes());
            // On any failure, a null data field included, the error is printed and the copy comes
            // back with null data.
            plain.setData(aesUtil.decrypt(Base64.decodeBase64(bean.getData().getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return plain;
    }
}
