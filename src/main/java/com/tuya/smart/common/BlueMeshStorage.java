/*
 * Persists a per-session list of BlueMeshBean objects as one fastjson array string in
 * SharedPreferences, behind a lazily created singleton. Each change reads the whole list with
 * getMeshes, edits it in memory and writes it all back through saveMeshes. The key is a fixed
 * prefix joined to the current user session, so meshes saved under one session are not returned
 * under another.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.user.TuyaSmartUserManager;
import com.tuya.smart.sdk.bean.BlueMeshBean;

import java.util.ArrayList;
import java.util.List;

public class BlueMeshStorage {

    /**
     * The constructor appends the session to this static key. The constructor runs only once per
     * process, through getInstance, so the key keeps the session that was current at first access.
     */
    private static String storageKey = "bule_mesh";
    private SharedPreferences preferences;
    private static BlueMeshStorage instance;

    private BlueMeshStorage(Context ctx) {
        // MODE_MULTI_PROCESS lets the app's other processes share this preferences file.
        preferences = ctx.getSharedPreferences("bule_mesh_storage", Context.MODE_MULTI_PROCESS);
        storageKey += TuyaSmartUserManager.getInstance().getSession();
    }

    public static synchronized BlueMeshStorage getInstance() {
        if (instance == null) {
            instance = new BlueMeshStorage(TuyaSmartSdk.getContext());
        }
        return instance;
    }

    /**
     * Returns the saved meshes, or an empty list if none are stored.
     */
    public List<BlueMeshBean> getMeshes() {
        List<BlueMeshBean> list = null;
        String localBlueMesh = preferences.getString(storageKey, null);
        if (localBlueMesh != null) {
            list = JSONObject.parseArray(localBlueMesh, BlueMeshBean.class);
        }
        // This covers both an absent key and a parse that returns null, so callers can iterate the
        // result without a null check.
        if(list==null){
            list = new ArrayList<BlueMeshBean>();
        }
        return list;
    }


    /**
     * Saves the meshes.
     */
    public void saveMeshes(List<BlueMeshBean> data) {
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate getMeshes sees the new list.
        preferences.edit().putString(storageKey, JSONObject.toJSONString(data)).apply();
    }

    /**
     * Upserts by meshId. Every stored entry with an equal id is replaced, and if none matches the
     * bean is appended. A null bean causes no read or write, and TextUtils.equals treats two null
     * ids as equal.
     */
    public void saveMesh(BlueMeshBean data) {
        if (data != null) {
            List<BlueMeshBean> blueMeshBean = getMeshes();
            int len = blueMeshBean.size();
            boolean exists = false;
            for (int i = 0; i < len; i++) {
                if (TextUtils.equals(blueMeshBean.get(i).getMeshId(), data.getMeshId())) {
                    blueMeshBean.set(i, data);
                    exists = true;
                }
            }
            if (!exists) {
                blueMeshBean.add(data);
            }
            saveMeshes(blueMeshBean);
        }
    }

    /**
     * Removes only the first entry whose meshId matches. The break also keeps the loop from
     * indexing past the shortened list. The list is written back only when something was removed.
     */
    public void removeMesh(String meshId) {

        boolean exists = false;
        List<BlueMeshBean> blueMeshBean = getMeshes();
        int len = blueMeshBean.size();
        for (int i = 0; i < len; i++) {
            if (TextUtils.equals(blueMeshBean.get(i).getMeshId(), meshId)) {
                blueMeshBean.remove(i);
                exists = true;
                break;
            }
        }
        if (exists) {
            saveMeshes(blueMeshBean);
        }
    }


}
