/*
 * Stores login accounts in the user_info table created by MeshDatabaseHelper, using account as the
 * key for updates and reads. The password column is always written as null, and queryUser maps the
 * first row for an account into a UserBean.
 */
package com.tuya.smart.common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDao {

    /**
     *  创建user
     * @return
     */
    public synchronized long insertUser(String account, String password, String country, String country_code, String nick_name,
                                        String icon_path, String recently_mesh, String mesh_table, String create_time, String login_time) {
        // Each call adds a row with no check for an existing account; create_time and login_time
        // are stored as given, and MeshDataManager passes empty text for both.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("country", country);
        // The login password is not kept on the device: nothing reads it back.
        values.putNull("password");
        values.put("country_code", country_code);
        values.put("nick_name", nick_name);
        values.put("icon_path", icon_path);
        values.put("recently_mesh", recently_mesh);
        values.put("mesh_table", mesh_table);
        values.put("login_time", login_time);
        values.put("create_time", create_time);
        return db.insert("user_info", null, values);
    }

    /**
     * 更新登陆 user name
     * @param nickName
     * @param account
     * @return
     */
    public synchronized int updateNickName(String account, String nickName) {
        // Updates every row with that account and returns how many changed, zero for an unknown
        // account.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("nick_name", nickName);

        return db.update("user_info", values, "account=?", new String[]{account});
    }

    /**
     * 更新近期mesh
     * @param account
     * @param recentlyMesh
     * @return
     */
    public synchronized int updateRecentlyMesh(String recentlyMesh, String account){
        // Arguments come mesh first, then account, the reverse of updateNickName's order.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put("recently_mesh", recentlyMesh);
        return db.update("user_info", values, "account=?", new String[]{account});
    }


    /**
     *  根据acount 获取UserBean
     * @param mAccount
     * @return
     */
    public synchronized UserBean queryUser(String mAccount){
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase();
        // The account is bound as a query argument rather than pasted into the SQL.
        Cursor cursor = db.query("user_info", null, "account=? ", new String[] {mAccount}, null, null, null);

        if (cursor == null) {
            return null;
        } else {
            // The query selects all columns, so each of these user_info columns has an index.
            int account_id = cursor.getColumnIndex("account");
            int password_id = cursor.getColumnIndex("password");
            int country_id = cursor.getColumnIndex("country");
            int country_code_id = cursor.getColumnIndex("country_code");
            int nick_name_id = cursor.getColumnIndex("nick_name");
            int icon_path_id = cursor.getColumnIndex("icon_path");
            int recently_mesh_id = cursor.getColumnIndex("recently_mesh");
            int mesh_table_id = cursor.getColumnIndex("mesh_table");

            UserBean userBean = null;
            // Only the first matching row is mapped; with none, the method returns null.
            if (cursor.moveToNext()) {
                userBean = new UserBean();
                userBean.account = cursor.getString(account_id);
                // Rows written by insertUser hold null here, since it never stores a password.
                userBean.password = cursor.getString(password_id);
                userBean.country = cursor.getString(country_id);
                userBean.countryCode = cursor.getString(country_code_id);
                userBean.nickName = cursor.getString(nick_name_id);
                userBean.iconPath = cursor.getString(icon_path_id);
                userBean.recentlyMesh = cursor.getString(recently_mesh_id);
                userBean.meshTable = cursor.getString(mesh_table_id);
            }
            cursor.close();
            return userBean;
        }

    }

}
