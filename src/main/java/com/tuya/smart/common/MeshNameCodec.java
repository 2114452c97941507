/*
 * Packs a name into a 12-byte form with a time-based check pair, derives a six-byte password from
 * that form, and strips the padding back off. A packed name is its bytes padded with '?' to 10,
 * then a code from the current time at byte 10 and 127 minus that code at byte 11, so the two sum
 * to 127, which both decoders check. Every public method first tests the enabled flag. While it is
 * false, encodeName and stripVerifyCode return their input and decodePassword returns a fixed
 * default password.
 */
package com.tuya.smart.common;

import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

public class MeshNameCodec {

    private static final byte[] emptyChars = {'?', '?', '?', '?', '?', '?', '?', '?', '?', '?'};
    /**
     * Private and set by no method here, so it stays false and all three public methods take their
     * pass-through paths.
     */
    private static boolean enabled = false;

    /**
     * 存到Name里格式为：APP_username + 校验位(2byte)
     */
    public static String encodeName(String newName) {
        if (enabled) {
            byte[] mNameData = new byte[12];
            byte[] name = newName.getBytes();
            // Names of 10 bytes or more are copied whole, so 11 or 12 bytes lose their last bytes
            // to the check pair below, and more than 12 make arraycopy throw.
            if (name.length < 10) {
                System.arraycopy(name, 0, mNameData, 0, name.length);
                System.arraycopy(emptyChars, 0, mNameData, name.length, 10 - name.length);
            } else {
                System.arraycopy(name, 0, mNameData, 0, name.length);
            }

            //密码验证位 byte[10] 写入当前时间计算的byte值
            mNameData[10] = computeTimeCode();
            //byte[11]位写入127-byte[10]的byte值
            mNameData[11] = (byte) (127 - mNameData[10]);
            Log.i("test_data", ("verify_time==" + (int) mNameData[11]));
            newName = new String(mNameData);
        }

        return newName;
    }

    /**
     * 反转换出密码
     */
    public static String decodePassword(String name) {
        if (!enabled) {
            return "2846";
        }

        byte[] nameByte = name.getBytes();
        byte[] psdByte = new byte[6];

        if (nameByte.length < 12 || nameByte.length > 12) {
            return "2846";
        }

        //验证是否合法：byte[10] + byte[11] 必须等于 127
        if ((nameByte[10] & 0xFF) + (nameByte[11] & 0xFF) != 127) {
            return "2846";
        }

        //byte[0] = byte[10]位取模26
        //byte[1] =byte[11]位取模26
        psdByte[0] = (byte) ((((nameByte[10] & 0xFF) % 26 + 0x41) & 0xFF));
        psdByte[1] = (byte) ((((nameByte[11] & 0xFF) % 26 + 0x41) & 0xFF));
        //前4位不变
        System.arraycopy(nameByte, 0, psdByte, 2, 4);

        return new String(psdByte);
    }

    /**
     * 通过当前时间产生验证码
     */
    private static byte computeTimeCode() {
        Calendar calendar = Calendar.getInstance();
        byte year = (byte) (calendar.get(Calendar.YEAR) % 100);
        // 月
        byte month = (byte) (calendar.get(Calendar.MONTH) + 1);
        // 时
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        // 分
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        // 计算出总数值
        byte total_time = (byte) (year + month + hour + minute);
        if (total_time > 127)
            total_time -= 127;
        Log.i("test_data", ("total_time==" + total_time));
        return total_time;
    }

    /**
     * 除去校验码
     */
    public static String stripVerifyCode(String meshName) {
        if (!enabled) {
            return meshName;
        }

        // A null or empty name gives null rather than the input.
        if (TextUtils.isEmpty(meshName))
            return null;

        byte[] name = meshName.getBytes();
        //验证长度
        if (name.length < 12 || name.length > 12) {
            return meshName;
        }
        //验证 byte[10]+byte[11]位 = 127
        if ((name[10] & 0xFF) + (name[11] & 0xFF) != 127) {
            return meshName;
        }
        // Splitting on '?' drops the padding and the check pair behind it, so "abc" packed to 12
        // bytes comes back as "abc".
        return meshName.split("\\?")[0];
    }
}
