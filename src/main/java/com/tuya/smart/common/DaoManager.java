/*
 * Lazily opens the app's SQLite database and wraps it in one shared DaoSession, creating any
 * missing table for each registered DAO from its table name and properties. The open helper's
 * onCreate and onUpgrade do nothing; the schema comes only from the CREATE TABLE IF NOT EXISTS
 * statements run when the session is first built.
 */
package com.tuya.smart.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.braralor.meshlamp.application.LitecrystalApplication;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

/**
 * Holds the default greenDAO session over the app's mesh storage database, created on first use.
 * The tables are made from each DAO's TABLENAME and Properties.
 */
public class DaoManager {

    private static final String DB_NAME = "telink-mesh.db";
    private static final int DB_VERSION = 1;

    private static DaoSession sSession;

    public static synchronized DaoSession getDefaultSession() {
        if (sSession == null) {
            Context context = LitecrystalApplication.getApp();
            if (context == null) {
                // Without an application context no session is made and null is returned, so a
                // later call tries again.
                return null;
            }
            SQLiteDatabase db = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            DaoSession session = new DaoSession(db);
            // Existing tables are left unchanged by IF NOT EXISTS; only missing tables are
            // created.
            for (AbstractDao<?, ?> dao : session.getAllDaos()) {
                createTable(db, dao);
            }
            sSession = session;
        }
        return sSession;
    }

    private static void createTable(SQLiteDatabase db, AbstractDao<?, ?> dao) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(dao.getTablename()).append("\" (");
        Property[] properties = dao.getProperties();
        for (int i = 0; i < properties.length; i++) {
            Property property = properties[i];
            if (i > 0) {
                sql.append(", ");
            }
            // Names are quoted so a column named like an SQL keyword still works; e.g. a String
            // property with column NAME gives "NAME" TEXT.
            sql.append('"').append(property.columnName).append("\" ").append(sqlType(property.type));
            if (property.primaryKey) {
                sql.append(" PRIMARY KEY");
            }
        }
        db.execSQL(sql.append(")").toString());
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == byte[].class) {
            return "BLOB";
        }
        // Any type other than String and byte[], such as int, long or boolean, is declared
        // INTEGER.
        return "INTEGER";
    }
}
