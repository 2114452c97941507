/*
 * Maps each mesh id to the sub-device list last given for it. The list object itself is stored, so
 * removeSubDev edits the same list that SubDevCache received and that getSubDevList callers hold.
 */
package com.tuya.smart.common;

import android.text.TextUtils;

import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.security.device.mesh.ISubDevListCache;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SubDevListCache implements ISubDevListCache {

    private Map<String, List<BlueMeshSubDevBean>> meshSubDevs = new ConcurrentHashMap<>(5);

    private SubDevListCache() {
    }

    public static SubDevListCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void setSubDevList(String meshId, List<BlueMeshSubDevBean> meshes) {
        // A later call for the same mesh replaces its list.
        meshSubDevs.put(meshId, meshes);
    }

    public synchronized void removeSubDev(String meshId, String devId) {
        List<BlueMeshSubDevBean> blueMeshSubDevBeen = meshSubDevs.get(meshId);
        if (null != blueMeshSubDevBeen) {
            // Stops after the first match, so only one entry with that device id is removed; an
            // unknown mesh or device changes nothing.
            for (Iterator<BlueMeshSubDevBean> iterator = blueMeshSubDevBeen.iterator(); iterator.hasNext();){
                BlueMeshSubDevBean next = iterator.next();
                if (TextUtils.equals(next.getDevId(), devId)) {
                    iterator.remove();
                    break;
                }
            }
        }
    }

    @Override
    public List<BlueMeshSubDevBean> getSubDevList(String meshId) {
        return meshSubDevs.get(meshId);
    }

    static class SingletonHolder {
        private static final SubDevListCache INSTANCE = new SubDevListCache();
    }

    public void clear(){
        meshSubDevs.clear();
    }
}
