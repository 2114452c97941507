/*
 * Opens MeshLamp.db at schema version 1 and ensures the user_info table exists; mesh tables and
 * per-mesh device, group and scene tables are created later at run time by MeshDataManager and
 * MeshTableManager.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MeshDatabaseHelper extends SQLiteOpenHelper {

      private static final String TAG = MeshDatabaseHelper.class.getSimpleName();
      public SQLiteDatabase database;
      private Context context;
      private final static int VERSION = 1;

      public MeshDatabaseHelper(Context context) {
          super(context, "MeshLamp.db", null, VERSION);
          this.context = context;
      }

    //user_info    保存登录账户的信息
	@Override
	public void onCreate(SQLiteDatabase db) {
        // The field is set only when the database file is first created, not on later opens.
        database = db;
        String user_info = "create table  if not exists user_info (_id integer primary key autoincrement," +
                "account varchar, icon_path text, password varchar, country varchar, country_code varchar," +
                " nick_name varchar, recently_mesh varchar, mesh_table varchar, login_time varchar, create_time varchar );";
        db.execSQL(user_info);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only adds user_info if it is missing and leaves every other table as it was.
        String user_info = "create table  if not exists user_info (_id integer primary key autoincrement," +
                "account varchar, icon_path text, password varchar, country varchar, country_code varchar," +
                " nick_name varchar, recently_mesh varchar, mesh_table varchar, login_time varchar, create_time varchar );";
        db.execSQL(user_info);
	}


}
