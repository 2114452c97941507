/*
 * Caches mesh sub-devices in one concurrent map in which each device is stored twice: under its
 * device id and under the mesh id joined with its node id. Lookups by either key read the map
 * directly, and structural changes take a fair write lock. putSubDevList replaces the whole map
 * and then hands the same list to SubDevListCache. Data-point updates merge into the cached bean's
 * dps map in place, so every holder of that bean sees the new values.
 */
package com.tuya.smart.common;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.sdk.bean.BlueMeshSubDevBean;
import com.tuya.smart.security.device.mesh.ISubDevCache;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SubDevCache implements ISubDevCache {

    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    private final String tag = "SubDevCache";
    /**
     * Key example: device "d1" with node "05" in mesh "m1" is stored under "d1" and under "m1" +
     * "05" = "m105".
     */
    private Map<String,BlueMeshSubDevBean> devCache = new ConcurrentHashMap<>(50);

    private SubDevCache() {
    }

    public static SubDevCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void removeSubDev(String meshId, String devId) {
        L.d(tag, "removeBlueMeshSubDev: meshId: " + meshId + " devId: " + devId);

        lock.writeLock().lock();
        try {
            // The argument is first treated as a device id; if a device is found, both of its keys
            // are dropped.
            BlueMeshSubDevBean subDevBean = devCache.get(devId);
            if(subDevBean != null){
                L.d(tag, "MeshId: " + meshId + " nodeId: " +  subDevBean.getNodeId());
                devCache.remove(meshId + subDevBean.getNodeId());
                devCache.remove(devId);
            }
            else {
                // Otherwise the argument is tried as a node id, so callers may pass either kind of
                // id.
                String cacheId = meshId + devId;
                BlueMeshSubDevBean nodeSubDev = devCache.get(cacheId);
                if(nodeSubDev != null){
                    L.d(tag, "meshId： " + meshId + " devId: " + nodeSubDev.getDevId());
                    devCache.remove(nodeSubDev.getDevId());
                    devCache.remove(cacheId);
                }
            }
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public synchronized void putSubDevList(String meshId, List<BlueMeshSubDevBean> meshes) {
        // Built outside the lock; replaceCache then drops every entry, including sub-devices of
        // other meshes.
        Map<String, BlueMeshSubDevBean> meshBeanCache = new ConcurrentHashMap<>(meshes.size());
        for (BlueMeshSubDevBean subDev : meshes) {
            meshBeanCache.put(meshId + subDev.getNodeId(), subDev);
            meshBeanCache.put(subDev.getDevId(), subDev);
        }
        replaceCache(meshBeanCache);
        SubDevListCache.getInstance().setSubDevList(meshId, meshes);
    }

    @Override
    public void updateDps(String devId, String dps) {
        BlueMeshSubDevBean blueMeshSubDev = getSubDev(devId);

        if (null != blueMeshSubDev) {
            applyDpsJson(blueMeshSubDev, dps);
        }
    }

    private void applyDpsJson(BlueMeshSubDevBean blueMeshSubDev, String dps) {
        LinkedHashMap<String, Object> dpMap = null;
        try {
            // A malformed dps string leaves dpMap null, and the merge below then does nothing.
            dpMap = JSONObject.parseObject(dps, new TypeReference<LinkedHashMap<String, Object>>() {});
        } catch (Exception ignore) {
        }
        mergeDps(blueMeshSubDev, dpMap);
    }

    private void mergeDps(BlueMeshSubDevBean blueMeshSubDev, Map<String, Object> dpMap) {
        if (null != dpMap) {
            Map<String, Object> dps1 = blueMeshSubDev.getDps();
            if (null != dps1) {
                // Existing values for the same dp keys are overwritten and other keys are kept;
                // for example, {"1":true,"2":5} merged with {"2":7} gives {"1":true,"2":7}.
                dps1.putAll(dpMap);
            } else {
                // With no dps yet, the incoming map itself becomes the bean's dps, so later merges
                // write into that map.
                blueMeshSubDev.setDps(dpMap);
            }
        }
    }

    @Override
    public void updateDpsByNodeId(String meshId, String cid, String dps) {
        // cid is used as the node-id half of the key.
        BlueMeshSubDevBean blueMeshSubDev = getSubDevByNodeId(meshId, cid);
        if (null != blueMeshSubDev) {
            applyDpsJson(blueMeshSubDev, dps);
        }
    }

    @Override
    public void mergeDpsByNodeId(String meshId, String cid, Map<String, Object> dps) {
        BlueMeshSubDevBean blueMeshSubDev = getSubDevByNodeId(meshId, cid);
        if (null != blueMeshSubDev) {
            mergeDps(blueMeshSubDev, dps);
        }
    }

    @Override
    public BlueMeshSubDevBean getSubDevByNodeId(String meshId, String nodeId) {
        return devCache.get(meshId + nodeId);
    }

    @Override
    public BlueMeshSubDevBean getSubDev(String devId) {
        return devCache.get(devId);
    }

    private void replaceCache(Map<String, BlueMeshSubDevBean> meshBeanCache) {
        lock.writeLock().lock();
        try {
            devCache.clear();
            devCache.putAll(meshBeanCache);
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Override
    public void putSubDev(String meshId, BlueMeshSubDevBean blueMeshSubDevBean) {
        lock.writeLock().lock();
        try {
            // Adds or overwrites both keys for this device and leaves all other entries in place.
            devCache.put(blueMeshSubDevBean.getDevId(), blueMeshSubDevBean);
            devCache.put(meshId + blueMeshSubDevBean.getNodeId(), blueMeshSubDevBean);
        } finally {
            lock.writeLock().unlock();
        }
    }

    static class SingletonHolder {
        private static final SubDevCache INSTANCE = new SubDevCache();
    }

    private void clearCache() {
        lock.writeLock().lock();
        try {
            devCache.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void reset() {
        // Removes the entries of every mesh.
        clearCache();
    }
}
