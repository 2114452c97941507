/*
 * Sets up storage for a user: it adds a user_info row, creates that user's mesh table, points the
 * mesh DAO at it and seeds it with the Fulife mesh and that mesh's device, group and scene tables.
 * The order matters because MeshTableManager inserts through the mesh DAO, which must already
 * target the new table. resetMeshTables removes every mesh listed in a given mesh table along with
 * its per-mesh tables.
 */
package com.tuya.smart.common;

import com.braralor.meshlamp.model.Mesh;

import java.util.Map;

public class MeshDataManager {

    private static MeshDataManager instance;

    /**
     * Creates the single instance on first call; later calls return the same object.
     */
    public static MeshDataManager getInstance() {
        if(instance == null) {
            synchronized(MeshDataManager.class) {
                if(instance == null) {
                    instance = new MeshDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * 创建用户 默认创建"Fulife"mesh表
     * @param userBean
     * @return
     */
    public long insertUser(UserBean userBean) {
        long result = AppContext.getUserDao()
                .insertUser(userBean.account, userBean.password, userBean.country, userBean.countryCode,
                        userBean.nickName, userBean.iconPath, userBean.recentlyMesh,
                        userBean.meshTable, "",""); // inserting into database.
        createMeshTable(userBean.meshTable);
        AppContext.getMeshDao().setTableName(userBean.meshTable);
        MeshTableManager.getInstance().insertFulifeMesh();
        return result;
    }

    /**
     * 创建userMesh
     * @return
     */
    public long insertDefaultMesh() {
        // Seeds a placeholder user whose mesh table is named DefaultMesh, in the same steps as
        // insertUser.
        long result = AppContext.getUserDao()
                .insertUser("MeshLamp", "123", "China",
                        "86", "MeshLamp", "no", "", "DefaultMesh","",""); // inserting into database.
        createMeshTable("DefaultMesh");
        AppContext.getMeshDao().setTableName("DefaultMesh");
        MeshTableManager.getInstance().insertFulifeMesh();
        return result;
    }


    /**
     * 更新 其他mesh 并且删除mesh表
     */
    public static void resetMeshTables(String key){
        // The mesh DAO stays pointed at key afterwards.
        AppContext.getMeshDao().setTableName(key);
        Map<String, Mesh> meshes = AppContext.getMeshDao().queryAllMeshes();
        for (Map.Entry<String, Mesh> entry : meshes.entrySet()) {
            Mesh mesh = entry.getValue();
            // Drops the device, group and scene tables named from each mesh's name, then the
            // mesh's row, so the next sync stores the mesh again with new tables.
            MeshTableManager.getInstance().dropTables(mesh.name);
            AppContext.getMeshDao().deleteMesh(mesh.name);
        }
    }

    public void createMeshTable(String userMeshTable){
        // The name is pasted into the SQL, so it must be a valid SQLite identifier; if not exists
        // leaves an existing table and its rows untouched.
        String createTableSql = "create table if not exists "+userMeshTable+" (_id integer primary key autoincrement," +
                "account varchar, real_password varchar, gatewayId text, mesh_scene_data text, mesh_alarm_data text, net_id varchar, day_night text," +
                " color_lump text, password varchar, device_table_name varchar, group_table_name varchar, table_time varchar, factory_name varchar," +
                " factory_password varchar );";
        DatabaseManager.getInstance().getDatabase().execSQL(createTableSql);
    }

}
