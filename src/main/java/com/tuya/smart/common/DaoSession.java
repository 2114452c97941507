/*
 * Builds one DAO for each of the eleven mesh storage entities over a single database and registers
 * each under its entity class, so the generic session methods can find the DAO for an entity. Each
 * DAO gets its own DaoConfig with a session identity scope: rows read through this session are
 * cached by key, and a row loaded twice gives back the same object. The getters return these fixed
 * instances, and DaoManager keeps one shared session.
 */
package com.tuya.smart.common;

import android.database.sqlite.SQLiteDatabase;

import com.telink.bluetooth.storage.entity.Device;
import com.telink.bluetooth.storage.entity.DeviceTerm;
import com.telink.bluetooth.storage.entity.FollowTheSun;
import com.telink.bluetooth.storage.entity.Group;
import com.telink.bluetooth.storage.entity.GroupTerm;
import com.telink.bluetooth.storage.entity.Mesh;
import com.telink.bluetooth.storage.entity.MeshTerm;
import com.telink.bluetooth.storage.entity.Product;
import com.telink.bluetooth.storage.entity.Profile;
import com.telink.bluetooth.storage.entity.Scene;
import com.telink.bluetooth.storage.entity.SceneTerm;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * greenDAO session over the mesh storage entities: one DAO per entity, with a session identity
 * scope (a row loaded twice gives the same object).
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Device entities use DeviceEntityDao, the only DAO whose name differs from its entity's.
     */
    private final DeviceEntityDao deviceDao;
    private final DeviceTermDao deviceTermDao;
    private final FollowTheSunDao followTheSunDao;
    private final GroupDao groupDao;
    private final GroupTermDao groupTermDao;
    private final MeshDao meshDao;
    private final MeshTermDao meshTermDao;
    private final ProductDao productDao;
    private final ProfileDao profileDao;
    private final SceneDao sceneDao;
    private final SceneTermDao sceneTermDao;

    public DaoSession(SQLiteDatabase db) {
        // The superclass keeps db, and every DAO below gets a config over the same db, so all of
        // them share one connection.
        super(db);
        // Each DAO is built with this session as its second argument, giving it a back-reference
        // to the session.
        deviceDao = new DeviceEntityDao(config(db, DeviceEntityDao.class), this);
        deviceTermDao = new DeviceTermDao(config(db, DeviceTermDao.class), this);
        followTheSunDao = new FollowTheSunDao(config(db, FollowTheSunDao.class), this);
        groupDao = new GroupDao(config(db, GroupDao.class), this);
        groupTermDao = new GroupTermDao(config(db, GroupTermDao.class), this);
        meshDao = new MeshDao(config(db, MeshDao.class), this);
        meshTermDao = new MeshTermDao(config(db, MeshTermDao.class), this);
        productDao = new ProductDao(config(db, ProductDao.class), this);
        profileDao = new ProfileDao(config(db, ProfileDao.class), this);
        sceneDao = new SceneDao(config(db, SceneDao.class), this);
        sceneTermDao = new SceneTermDao(config(db, SceneTermDao.class), this);

        // registerDao maps each entity class to its DAO; session-level calls such as
        // insert(entity) or load(Class, key) look the DAO up in this map and fail for an
        // unregistered class.
        registerDao(Device.class, deviceDao);
        registerDao(DeviceTerm.class, deviceTermDao);
        registerDao(FollowTheSun.class, followTheSunDao);
        registerDao(Group.class, groupDao);
        registerDao(GroupTerm.class, groupTermDao);
        registerDao(Mesh.class, meshDao);
        registerDao(MeshTerm.class, meshTermDao);
        registerDao(Product.class, productDao);
        registerDao(Profile.class, profileDao);
        registerDao(Scene.class, sceneDao);
        registerDao(SceneTerm.class, sceneTermDao);
    }

    /**
     * The config reads the table name and properties from the DAO class; initIdentityScope has to
     * run before the DAO is constructed, because the DAO takes its identity scope from the config.
     */
    private static DaoConfig config(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        config.initIdentityScope(IdentityScopeType.Session);
        return config;
    }

    /**
     * Each getter returns the same instance on every call, fixed in the constructor.
     */
    public DeviceEntityDao getDeviceDao() {
        return deviceDao;
    }

    public DeviceTermDao getDeviceTermDao() {
        return deviceTermDao;
    }

    public FollowTheSunDao getFollowTheSunDao() {
        return followTheSunDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }

    public GroupTermDao getGroupTermDao() {
        return groupTermDao;
    }

    public MeshDao getMeshDao() {
        return meshDao;
    }

    public MeshTermDao getMeshTermDao() {
        return meshTermDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public SceneDao getSceneDao() {
        return sceneDao;
    }

    public SceneTermDao getSceneTermDao() {
        return sceneTermDao;
    }
}
