/*
 * Caches gateway device responses as one JSON array under "gw_dev" in the same "gw_storage"
 * preferences. updateDevice and updateDevices both go through mergeDevices, which reads the stored
 * list, merges incoming entries by gateway id using their update time, optionally prunes stale
 * entries, and writes back only when something changed. getDevices and clearDevices read or drop
 * the whole entry directly.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSONObject;
import com.tuya.smart.android.base.TuyaSmartSdk;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.device.api.response.GwDevResp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GwDevCache {

    private static GwDevCache instance;
    private SharedPreferences prefs;

    private GwDevCache(Context context) {
        prefs = context.getSharedPreferences("gw_storage",
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
    }

    public static synchronized GwDevCache getInstance() {
        if (instance == null) {
            instance = new GwDevCache(TuyaSmartSdk.getContext());
        }
        return instance;
    }

    public List<GwDevResp> getDevices() {
        List<GwDevResp> list = new ArrayList<>();
        String localGwDev = prefs.getString("gw_dev", null);
        if (localGwDev != null) {
            list = JSONObject.parseArray(localGwDev, GwDevResp.class);
        }
        return list;
    }

    private void saveDevices(List<GwDevResp> data) {
        prefs.edit().putString("gw_dev", JSONObject.toJSONString(data)).apply();

    }

    /**
     * Merges one gateway without pruning, so other cached gateways stay even if their update time
     * is older.
     */
    public boolean updateDevice(GwDevResp data, long updateCacheTime) {
        ArrayList<GwDevResp> gwDevResps = new ArrayList<>();
        gwDevResps.add(data);
        return mergeDevices(gwDevResps, updateCacheTime, false);
    }

    public void clearDevices() {
        prefs.edit().remove("gw_dev").apply();
    }

    /**
     * Treats the list as the full current set, so after merging, cached gateways older than
     * updateCacheTime are removed.
     */
    public boolean updateDevices(List<GwDevResp> list, long updateCacheTime) {
        return mergeDevices(list, updateCacheTime, true);
    }

    /**
     * Merges the given gateways into the cached list, optionally dropping cached entries older than
     * updateCacheTime. On change, the given list is replaced by the merged result and persisted.
     */
    public boolean mergeDevices(List<GwDevResp> list, long updateCacheTime, boolean resetGwDevs) {
        boolean changeData = false;
        List<String> devIds = new ArrayList<>();
        // The lock covers the read-modify-write of the stored list, so two merges on this instance
        // cannot interleave and lose an update.
        synchronized (this) {
            List<GwDevResp> gwDevResps = getDevices();
            int wlen = list.size();
            GwDevResp wGwDevResp;
            GwDevResp gwDevResp;
            for (int i = 0; i < wlen; i++) {
                wGwDevResp = list.get(i);
                boolean exists = false;
                // Each incoming entry is stamped before comparison, which also changes the
                // caller's objects.
                wGwDevResp.setUpdateCacheTime(updateCacheTime);
                for (int j = 0, len = gwDevResps.size(); j < len; j++) {
                    gwDevResp = gwDevResps.get(j);
                    if (gwDevResp.getGwId().equals(wGwDevResp.getGwId())) {
                        exists = true;
                        // The check is strictly older only: with a cached A at 100, an incoming A
                        // at 200 replaces it, while an incoming A at 100 leaves it and counts as
                        // no change.
                        if (gwDevResp.getUpdateCacheTime() < wGwDevResp.getUpdateCacheTime()) {
                            gwDevResps.set(j, wGwDevResp);
                            devIds.add("devId: " + wGwDevResp.getGwId() + " online: " + wGwDevResp.getIsOnline());
                            changeData = true;
                        }
                        break;
                    }
                }
                if (!exists) {
                    devIds.add("devId: " + wGwDevResp.getGwId() + " online: " + wGwDevResp.getIsOnline());
                    gwDevResps.add(wGwDevResp);
                    changeData = true;
                }
            }
            if (resetGwDevs) {
                Iterator<GwDevResp> gwDevRespIterator = gwDevResps.iterator();
                while (gwDevRespIterator.hasNext()) {
                    gwDevResp = gwDevRespIterator.next();
                    // Incoming entries now carry updateCacheTime, so only cached gateways this
                    // call did not bring can fall below it: cached A@100 and B@100 with
                    // updateDevices([A], 200) leaves just A.
                    if (gwDevResp.getUpdateCacheTime() < updateCacheTime) {
                        gwDevRespIterator.remove();
                        changeData = true;
                    }
                }
            }
            if (changeData) {
                // The caller's list is overwritten with the merged result; updateDevice passes a
                // throwaway list, so the overwrite has no effect there.
                list.clear();
                list.addAll(gwDevResps);
                saveDevices(gwDevResps);
            }
        }
        L.d("GWStorage", "changeData: " + changeData + " updateCacheTime: " + updateCacheTime + "resetGwDevs: " + resetGwDevs);
        for (String devId : devIds) {
            L.d("GWStorage", devId);
        }
        return changeData;
    }
}
