/*
 * Static access point to the three cache singletons: meshes, sub-devices and per-mesh sub-device
 * lists. clearAll empties all three for every mesh at once and leaves BlueMeshStorage untouched.
 */
package com.tuya.smart.common;

import com.tuya.smart.security.device.mesh.IMeshCache;
import com.tuya.smart.security.device.mesh.ISubDevCache;
import com.tuya.smart.security.device.mesh.ISubDevListCache;

public class MeshCacheManager {
    public static ISubDevCache getSubDevCache() {
        return SubDevCache.getInstance();
    }

    public static ISubDevListCache getSubDevListCache() {
        return SubDevListCache.getInstance();
    }

    public static IMeshCache getMeshCache() {
        return MeshBeanCache.getInstance();
    }

    public static void clearAll(){
        SubDevCache.getInstance().reset();
        SubDevListCache.getInstance().clear();
        MeshBeanCache.getInstance().reset();
    }
}
