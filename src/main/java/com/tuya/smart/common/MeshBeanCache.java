/*
 * Keeps the known mesh networks in memory, keyed by mesh id, and mirrors changes to
 * BlueMeshStorage. Single adds and removes write through to storage one mesh at a time.
 * updateMeshes saves a whole list and then rebuilds the map from it, while loadCache rebuilds the
 * map from storage. Each rebuild registers every mesh id with the connection manager. A fair
 * read-write lock guards the multi-step changes, and getMeshBean reads the concurrent map
 * directly.
 */
package com.tuya.smart.common;

import com.tuya.smart.sdk.bean.BlueMeshBean;
import com.tuya.smart.security.device.mesh.IMeshCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MeshBeanCache implements IMeshCache {

    private ReadWriteLock lock = new ReentrantReadWriteLock(true);
    public Map<String, BlueMeshBean> meshCache = new ConcurrentHashMap<>(5);

    private MeshBeanCache() {
    }

    public static MeshBeanCache getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    public BlueMeshBean getMeshBean(String meshId) {
        return meshCache.get(meshId);
    }

    @Override
    public List<BlueMeshBean> getMeshList() {
        // Copies the values under the read lock, so a caller gets a snapshot list and never sees
        // the empty moment inside replaceCache.
        lock.readLock().lock();
        try {
            Collection<BlueMeshBean> valueCollection = meshCache.values();
            return new ArrayList<>(valueCollection);
        } finally {
            lock.readLock().unlock();
        }
    }

    @Override
    public void removeMesh(String meshId) {
        lock.writeLock().lock();
        try {
            meshCache.remove(meshId);
        } finally {
            lock.writeLock().unlock();
        }
        // Storage is updated after the lock is released, so the in-memory removal is visible
        // before the stored copy changes.
        BlueMeshStorage.getInstance().removeMesh(meshId);
    }

    @Override
    public void addMesh(BlueMeshBean bizResult) {
        lock.writeLock().lock();
        try {
            meshCache.put(bizResult.getMeshId(), bizResult);
        } finally {
            lock.writeLock().unlock();
        }
        BlueMeshStorage.getInstance().saveMesh(bizResult);
    }

    @Override
    public void updateMeshes(ArrayList<BlueMeshBean> meshes, long timeStamp) {
        saveMeshes(meshes, timeStamp);
        updateCache(meshes);
    }

    private synchronized void updateCache(List<BlueMeshBean> meshes) {
        // The new map is built outside the lock, so replaceCache holds the write lock only for
        // clear and putAll; synchronized keeps two rebuilds from interleaving.
        Map<String, BlueMeshBean> meshBeanCache = new ConcurrentHashMap<>(meshes.size());
        for (BlueMeshBean blueMeshBean : meshes) {
            ConnectionManager.getInstance().addMesh(blueMeshBean.getMeshId());
            meshBeanCache.put(blueMeshBean.getMeshId(), blueMeshBean);
        }
        replaceCache(meshBeanCache);
    }

    private void replaceCache(Map<String, BlueMeshBean> cacheMap) {
        lock.writeLock().lock();
        try {
            meshCache.clear();
            meshCache.putAll(cacheMap);
        } finally {
            lock.writeLock().unlock();
        }
    }

    private void saveMeshes(ArrayList<BlueMeshBean> meshes, long timeStamp) {
        BlueMeshStorage.getInstance().saveMeshes(meshes);
    }

    @Override
    public void loadCache() {
        updateCache(BlueMeshStorage.getInstance().getMeshes());
    }

    static class SingletonHolder {
        static MeshBeanCache INSTANCE = new MeshBeanCache();
    }

    public void reset() {
        clearCache();
    }

    private void clearCache() {
        lock.writeLock().lock();
        try {
            meshCache.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }
}
