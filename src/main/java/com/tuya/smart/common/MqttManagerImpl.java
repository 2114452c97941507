/*
 * Supplies MQTT credentials and the per-user topic from the logged-in user, returning empty
 * strings for topic and password when no user is set.
 */
package com.tuya.smart.common;

import com.tuya.smart.android.common.utils.MD5Util;
import com.tuya.smart.android.device.model.IMqttManager;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.android.user.bean.User;

public class MqttManagerImpl implements IMqttManager {
    @Override
    public String getUserTopic() {
        User user = TuyaSmartUserManager.getInstance().getUser();
        return user == null ? "" : "smart/mb/" + user.getUid();
    }

    @Override
    public String getUsername() {
        return TuyaSmartUserManager.getInstance().getSession();
    }

    @Override
    public String getPassword() {
        User user = TuyaSmartUserManager.getInstance().getUser();
        // Takes characters 8 through 23 of the Base64 MD5 digest of the user's ecode, giving a
        // 16-character password.
        return user == null ? "" : MD5Util.md5AsBase64(user.getEcode()).substring(8, 24);
    }
}
