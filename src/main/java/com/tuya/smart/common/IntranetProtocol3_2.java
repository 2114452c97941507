/*
 * Builds and reads AES-encrypted local-network frames for the newer device protocol.
 * buildControlRequest serialises the command, encrypts it with the device's local key in
 * encryptRequestData and frames it with the version bytes, a four-byte sign field and the S and O
 * values. parseResponseHeader reads version, signature and sequence from a received frame and is
 * shared with IntranetProtocol1_1. handleHgwResponse uses it to drop frames that SequenceManager
 * reports as already seen, then decryptResponse turns the remaining bytes back into data points
 * for DeviceStatusNotifier.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.common.utils.AESUtil;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.GwWrapperBean;
import com.tuya.smart.android.device.bean.SandO;
import com.tuya.smart.android.hardware.event.HgwResponseEventModel;
import com.tuya.smart.android.hardware.intranet.api.response.HDpResponse;
import com.tuya.smart.android.hardware.intranet.bean.ControlBean3_2;
import com.tuya.smart.android.network.util.TimeStampManager;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.security.hardware.enums.FrameTypeEnum;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class IntranetProtocol3_2 {

    /**
     * Mutates and returns the same request, with the local key's bytes as the AES key. An empty
     * key or a failed encryption leaves data as it was, which is null for a fresh request from
     * createRequest.
     */
    private static TuyaRequest encryptRequestData(TuyaRequest tuyaRequest, String dps, String localKey) {
        if (!TextUtils.isEmpty(localKey)) {//进行加密
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            aesUtil.setKeyValue(localKey.getBytes());
            try {
                //加密控制数据
                tuyaRequest.setData(aesUtil.encryptWithBytes(dps));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return tuyaRequest;
    }

    private static byte[] calculateSign(String lpv, byte[] data, SandO s, String localKey) {
        return new byte[]{0,0,0,0};
    }
    /**
     * Returns null when no user is logged in or no encrypted payload was produced; lpv and
     * packetSandO are dereferenced and must be non-null.
     */
    public static TuyaRequest buildControlRequest(String gwId, String localKey, String lpv, Map<String, Object> packetDps, SandO packetSandO) {
        ControlBean3_2 controlBuilder = new ControlBean3_2();
        controlBuilder.setDevId(gwId);
        controlBuilder.setDps(packetDps);
        User user = TuyaUser.getUserInstance().getUser();
        controlBuilder.setT(TimeStampManager.instance().getCurrentTimeStamp());

        if (user != null) {
            controlBuilder.setUid(user.getUid());
            //创建请求数据包头
            TuyaRequest request = createRequest(gwId, FrameTypeEnum.CONTROL);
            // Null-valued data points are kept in the JSON before it is encrypted.
            request = encryptRequestData(request, JSONObject.toJSONString(controlBuilder, SerializerFeature.WriteMapNullValue), localKey);
            if (request.getData() == null) {
                // no local key, or the encryption failed: there is no payload to send
                return null;
            }
            byte[] crc32sign = calculateSign(lpv, request.getData(), packetSandO, localKey);
            // The frame layout matches protocol 1.1 except that the last part is the AES
            // ciphertext instead of plain JSON.
            request.setData(ByteUtil.concat(lpv.getBytes(), crc32sign, ByteUtil.toBytes(packetSandO.getS()), ByteUtil.toBytes(packetSandO.getO()), request.getData()));

            return request;
        } else {
            return null;
        }
    }
    /**
     * Sets the uid only for a logged-in user; the type stored is the frame type's numeric code.
     */
    private static TuyaRequest createRequest(String gwId, FrameTypeEnum type) {
        TuyaRequest request = new TuyaRequest();
        request.setGwId(gwId);
        User user = TuyaUser.getUserInstance().getUser();
        if (user != null)
            request.setUid(user.getUid());

        request.setType(type.type);
        return request;
    }
    /**
     * The fixed offsets follow the frame layout used by both handlers, whose body starts at byte
     * 15; the two ints are decoded by ByteUtil.
     */
    public static SrResponseBean parseResponseHeader(byte[] data){
        SrResponseBean rsb = new SrResponseBean();

        rsb.setSignature(ByteUtil.bytesToInt(data, 7));

        //设置Sequence值
        rsb.setSequenceNumber(ByteUtil.bytesToInt(data, 11));

        //设置版本号
        byte[] vb = new byte[3];
        System.arraycopy(data, 0, vb, 0, 3);
        try {
            // UTF-8 is a charset every Java platform supports, so this catch is not expected to
            // run.
            rsb.setVersion(new String(vb,"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rsb;
    }
    /**
     * Only the binary payload of the event is read; the key for decryption comes from the gateway
     * wrapper.
     */
    public static void handleHgwResponse(HgwResponseEventModel model, GwWrapperBean gwWrapperBean, String gwId) {
        byte[] data = model.getResponse().getDataBinary();
        if (null == data) {
            L.e("IntranetUtils3_2", "dealHgw data is null");
            return;
        }

        SrResponseBean versionAndSR = parseResponseHeader(data);
        if (SequenceManager.getInstance().isDuplicate(gwId, versionAndSR.getSignature(), versionAndSR.getSequenceNumber())) {//是重复包，则直接返回即可。
            L.d("IntranetUtils3_2", "Data is Updated");
            return;
        }
        //拿到去掉了 加密字节和剩余字节后的结果
        int bodyLength = data.length - 15;
        // Everything after the 15-byte header is ciphertext; a frame shorter than that makes this
        // allocation throw.
        byte[] aesdata = new byte[bodyLength];
        System.arraycopy(data, 15, aesdata, 0, bodyLength);

        //解密。通过localKey进行解密
        String localKey = gwWrapperBean.getGwBean().getLocalKey();
        HDpResponse mResponse = decryptResponse(aesdata, localKey);
        if (null != mResponse) {
            DeviceStatusNotifier.notifyDpUpdate(gwId, mResponse.getDevId(), mResponse.getDps(), false);
        } else {
            L.d("IntranetUtils3_2", "Aes 解析失败");
        }
    }
    /**
     * Returns null for an empty key, a decryption failure or JSON that cannot be parsed, and
     * handleHgwResponse logs that case.
     */
    public static HDpResponse decryptResponse(byte[] aesBt, String localKey) {
        if (!TextUtils.isEmpty(localKey)) {//进行解密
            AESUtil aesUtil = new AESUtil();
            aesUtil.setALGO("AES");
            aesUtil.setKeyValue(localKey.getBytes());
            try {
                //解密响应数据
                String str = aesUtil.decrypt(aesBt);
                return JSONObject.parseObject(str, HDpResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
