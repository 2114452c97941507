/*
 * Holds one shared SQLiteOpenHelper and hands out a single writable database, opened on first use
 * and reopened after close; getInstance returns null until init has run.
 */
package com.tuya.smart.common;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.concurrent.atomic.AtomicBoolean;

public class DatabaseManager {

    private static DatabaseManager instance;

    private SQLiteDatabase database;

    private static SQLiteOpenHelper helper;

    private AtomicBoolean opened = new AtomicBoolean(false);

    public static synchronized void init(SQLiteOpenHelper helper) {
        // Only the first call stores its helper; later calls are ignored.
        if (instance == null){
            instance = new DatabaseManager();
            DatabaseManager.helper = helper;
        }
    }


    public static synchronized DatabaseManager getInstance() {
        return instance;
    }

    synchronized SQLiteDatabase getDatabase() {
        // The flag, not a null check, decides whether to open, so close followed by getDatabase
        // opens the database again.
        if (!opened.get()){
            database = helper.getWritableDatabase();
            opened.set(true);
        }
        return database;
    }

    public synchronized void close() {
        if (opened.get()){
            database.close();
            opened.set(false);
        }
    }

}
