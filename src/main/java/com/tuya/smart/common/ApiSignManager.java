/*
 * Builds request signatures and request URLs for the network layer. signRequest picks one of two
 * schemes by a global flag. generateSign sorts the parameter names, joins the allow-listed
 * non-empty pairs with "||", appends the app secret and hashes the text to Base64 MD5.
 * generateSessionSign instead builds a differently ordered string and hands it to a security
 * signing component. Both run postData through encodePostData, which hashes the body and reorders
 * the digest with shuffleDigest; generateSimpleSign hashes every non-empty pair without the
 * secret, and buildUrl assembles a URL with the parameters as its query string.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.alibaba.wireless.security.jaq.JAQException;
import com.alibaba.wireless.security.jaq.SecuritySignature;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.common.utils.StringUtils;
import com.tuya.smart.android.network.ApiParams;
import com.tuya.smart.android.network.TuyaSmartNetWork;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;

public class ApiSignManager {

    //拼接生成签名的key
    private static final List<String> signParamKeys = Arrays.asList("a"
            , "v"
            , "lat"
            , "lon"
            , "lang"
            , "deviceId"
            , "imei"
            , "imsi"
            , "appVersion"
            , "ttid"
            , "isH5"
            , "h5Token"
            , "os"
            , "clientId"
            , "postData"
            , "time"
            , "n4h5"
            , "sid"
            , "sp");

    /**
     * Example: {time=100, a=x.y, foo=1} sorts to a, foo, time; foo is not allow-listed, so the
     * hashed text is a=x.y||time=100|| followed by the app secret.
     */
    public static String generateSign(Map<String, String> params) {
        List<String> keys = new LinkedList<>(params.keySet());
        Collections.sort(keys);

        String postKey = "postData";
        StringBuilder toSignString = new StringBuilder();
        for (String key : keys) {
            //拼接生成签名，需要指定的这几个key，并且value不为空值
            if (signParamKeys.contains(key) && !TextUtils.isEmpty(params.get(key))) {
                // postData is replaced in the caller's map with its encoded form before it is
                // appended, so the map keeps the encoded value afterwards and the signed text uses
                // it too, because params.get is read again below.
                if (key.equals(postKey)) {
                    String data = params.get(key);
                    if (!TextUtils.isEmpty(data)) {
                        L.d("TuyaApiSignManager", postKey + ": " + data);
                        params.put(key, encodePostData(data));
                    }
                }
                if (!"".equals(toSignString.toString())) {
                    toSignString.append("||");
                }
                toSignString.append(key).append("=").append(params.get(key));
            }
        }
        // Appended even when no pair qualified, in which case the hashed text is only the
        // separator and the secret.
        toSignString.append("||").append(TuyaSmartNetWork.mAppSecret);
        return MD5Util.md5AsBase64(toSignString.toString());
    }


    /**
     * Uses the same allow-list and sort, but keeps sid, postData and time out of the joined body.
     * They are appended at fixed places without separators: ecode, secret, body, session, encoded
     * postData, time when a session is required, otherwise secret, body, encoded postData, time. A
     * missing time appends the text null through StringBuilder.
     */
    private static String generateSessionSign(Map<String, String> params, ApiParams apiParams) {
        List<String> keys = new LinkedList<>(params.keySet());
        Collections.sort(keys);

        String sessionKey = "sid";
        String postDataKey = "postData";
        String timeKey = "time";
        String toSignBody = "";
        for (String key : keys) {
            if (signParamKeys.contains(key) && !TextUtils.isEmpty(params.get(key))
                    && !key.equals(sessionKey) && !key.equals(postDataKey) && !key.equals(timeKey)) {
                if (!"".equals(toSignBody)) {
                    toSignBody += "||";
                }
                toSignBody += key + "=" + params.get(key);
            }
        }
        StringBuilder toSignString = new StringBuilder(32);
        if (apiParams.isSessionRequire()) {
            toSignString.append(apiParams.getEcode());
            toSignString.append(TuyaSmartNetWork.mAppSecret);
            toSignString.append(toSignBody);
            toSignString.append(apiParams.getSession());
            toSignString.append(encodePostData(params.get(postDataKey)));
            toSignString.append(params.get(timeKey));
        } else {
            toSignString.append(TuyaSmartNetWork.mAppSecret);
            toSignString.append(toSignBody);
            toSignString.append(encodePostData(params.get(postDataKey)));
            toSignString.append(params.get(timeKey));
        }
        String strSign;
        try {
            // The signing call takes the app context and the secret; on failure the returned
            // string is the error text with the error code, in place of a signature.
            SecuritySignature securitySignature = new SecuritySignature(TuyaSmartNetWork.getAppContext());
            strSign = securitySignature.sign(toSignString.toString(), TuyaSmartNetWork.mAppSecret);
        } catch (JAQException e) {
            strSign = "JAQException Errorcode " + e.getErrorCode();
        }

        return strSign;
    }

    /**
     * A null or empty body gives an empty string, so absent postData adds nothing to the session
     * string.
     */
    public static String encodePostData(String postData) {
        if (!TextUtils.isEmpty(postData)) {
            return shuffleDigest(MD5Util.md5AsBase64(postData));
        }
        return "";
    }

    /**
     * Splits the digest into four 8-character pieces and reorders them as second, first, fourth,
     * third. Example: ABCDEFGHIJKLMNOPQRSTUVWXYZabcdef becomes IJKLMNOPABCDEFGHYZabcdefQRSTUVWX.
     */
    private static String shuffleDigest(String postData) {
        String s = StringUtils.substring(postData, 0, 8);
        String k = StringUtils.substring(postData, 8, 24);
        String k1 = StringUtils.substring(k, 0, 8);
        String k2 = StringUtils.substring(k, 8, 16);
        String k3 = StringUtils.substring(postData, 24, 32);
        return k1 + s + k3 + k2;
    }

    /**
     * Returns null for a null url and the url unchanged when params is null. Otherwise spaces may
     * be escaped first, and the result is rebuilt from the parsed scheme, host and path segments,
     * with each map entry added as a query parameter in the map's iteration order.
     */
    public static String buildUrl(boolean encodeUrl, String url, Map<String, String> params) {
        if (url == null) {
            return null;
        }
        if (encodeUrl) {
            url = url.replace(" ", "%20");
        }
        if (params != null) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            HttpUrl.Builder builder = new HttpUrl.Builder();
            Iterator iterator = params.entrySet().iterator();
            Map.Entry entry;
            while (iterator.hasNext()) {
                entry = (Map.Entry) iterator.next();
                builder.addQueryParameter((String) entry.getKey(), (String) entry.getValue());
            }
            Iterator segmentIterator = httpUrl.pathSegments().iterator();
            while (segmentIterator.hasNext()) {
                String pathSegment = (String) segmentIterator.next();
                builder.addPathSegment(pathSegment);
            }
            return builder.scheme(httpUrl.scheme()).host(httpUrl.host()).build().toString();
        }
        return url;
    }

    /**
     * The global mSdk flag selects the scheme; only generateSign writes the encoded postData back
     * into the map.
     */
    public static String signRequest(ConcurrentHashMap<String, String> arrayMap, ApiParams apiParams) {
        if (TuyaSmartNetWork.mSdk) {
            return generateSign(arrayMap);
        } else {
            return generateSessionSign(arrayMap, apiParams);
        }
    }

    /**
     * 生成简单签名
     */
    public static String generateSimpleSign(Map<String, String> parasMap) {
        // Unlike generateSign there is no key allow-list and no secret: every non-empty pair in
        // sorted key order is joined with || and hashed, so {b=2, a=1, c=} gives a=1||b=2.
        List<String> keys = new LinkedList<>(parasMap.keySet());
        Collections.sort(keys);

        StringBuilder toSignString = new StringBuilder();
        for (String key : keys) {
            //value不为空值时拼接到签名串
            if (!TextUtils.isEmpty(parasMap.get(key))) {
                if (!"".equals(toSignString.toString())) {
                    toSignString.append("||");
                }
                toSignString.append(key).append("=").append(parasMap.get(key));
            }
        }
        return MD5Util.md5AsBase64(toSignString.toString());
    }
}
