/*
 * Stores a list of GroupBean as one JSON string in the "gw_storage" preferences, under a key made
 * of "gw_group" plus the user manager's session. A lazily created singleton holds the preferences.
 * Reads parse the stored JSON back with fastjson, and writes serialize the whole list to replace
 * it.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.sdk.bean.GroupBean;

import java.util.ArrayList;
import java.util.List;

public class GroupCache {

    private static GroupCache instance;
    private static String groupKey = "gw_group";
    private SharedPreferences prefs;

    private GroupCache(Context context) {
        prefs = context.getSharedPreferences("gw_storage",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // The suffix is appended once, when the singleton is built, so the key keeps the session
        // seen on the first getInstance call.
        groupKey += TuyaSmartUserManager.getInstance().getSession();
    }

    public static synchronized GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache(TuyaSmartSdk.getContext());
        }
        return instance;
    }

    public List<GroupBean> getGroups() {
        List<GroupBean> list = new ArrayList<>();
        String localGwGroup = prefs.getString(groupKey, null);
        // With nothing stored, the method returns an empty list rather than null.
        if (localGwGroup != null) {
            list = JSONObject.parseArray(localGwGroup, GroupBean.class);
        }
        return list;
    }

    public void saveGroups(List<GroupBean> data) {
        prefs.edit().putString(groupKey, JSONObject.toJSONString(data)).apply();

    }

    public void clearGroups() {
        prefs.edit().remove(groupKey).apply();
    }
}
