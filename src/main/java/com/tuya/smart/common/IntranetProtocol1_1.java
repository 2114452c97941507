/*
 * Builds and reads local-network frames for the older device protocol, whose JSON body travels as
 * plain text. buildControlRequest serialises the command with the current user id and timestamp,
 * then prefixes the protocol version bytes, a four-byte sign field and the S and O values.
 * handleHgwData reuses the header parser of IntranetProtocol3_2, drops frames that SequenceManager
 * reports as already seen, and passes the data points to DeviceStatusNotifier.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.bean.SandO;
import com.tuya.smart.android.hardware.intranet.api.response.HDpResponse;
import com.tuya.smart.android.hardware.intranet.bean.ControlBean3_2;
import com.tuya.smart.android.network.util.TimeStampManager;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.sdk.TuyaUser;
import com.tuya.smart.security.hardware.enums.FrameTypeEnum;

import java.util.Map;

public class IntranetProtocol1_1 {
    /**
     * Returns null when no user is logged in, so callers must handle a missing request; lpv and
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

            //通过getBytes()方法获取byte[]类型
            request.setData(JSONObject.toJSONString(controlBuilder, SerializerFeature.WriteMapNullValue).getBytes());
            byte[] crc32sign = calculateSign(lpv, request.getData(), packetSandO, localKey);
            // Frame layout: version text bytes, four sign bytes, S bytes, O bytes, then the JSON,
            // in which WriteMapNullValue keeps null-valued data points.
            request.setData(ByteUtil.concat(lpv.getBytes(), crc32sign, ByteUtil.toBytes(packetSandO.getS()), ByteUtil.toBytes(packetSandO.getO()), request.getData()));
            L.d("IntranetUtils1_1", ByteUtil.bytesToString(request.getData(), ":"));

            return request;
        } else {
            return null;
        }
    }

    public static void handleHgwData(byte[] data, String gwId) {
        if (null == data) {
            L.e("IntranetUtils1_1", "dealHgw data is null");
            return;
        }

        L.d("IntranetUtils1_1", "dealHgwData");
        // The header layout is shared with protocol 3.2: version in bytes 0 to 2, signature read
        // from offset 7, sequence from offset 11.
        SrResponseBean versionAndSR = IntranetProtocol3_2.parseResponseHeader(data);

        if (SequenceManager.getInstance().isDuplicate(gwId, versionAndSR.getSignature(), versionAndSR.getSequenceNumber())) {//是重复包，则直接返回即可。
            L.d("IntranetUtils1_1", "Data is Updated");
            return;
        }
        //拿到去掉了 加密字节和剩余字节后的结果
        int bodyLength = data.length - 15;
        // The body begins at byte 15; data shorter than 15 bytes makes this allocation throw.
        byte[] aesdata = new byte[bodyLength];
        System.arraycopy(data, 15, aesdata, 0, bodyLength);

        // 基于Json的解析
        HDpResponse mResponse = JSONObject.parseObject(aesdata, HDpResponse.class);
        // The body is parsed straight as JSON with no decryption; a null parse result is only
        // logged, while malformed JSON throws out of this method.
        if (null != mResponse) {
            DeviceStatusNotifier.notifyDpUpdate(gwId, mResponse.getDevId(), mResponse.getDps(), false);
        } else {
            L.d("IntranetUtils1_1", "json 解析失败");
        }


    }
    private static byte[] calculateSign(String lpv, byte[] data, SandO s, String localKey) {
        return new byte[]{0,0,0,0};
    }
    /**
     * Sets the uid only when a user is logged in, leaving it null otherwise.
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
}
