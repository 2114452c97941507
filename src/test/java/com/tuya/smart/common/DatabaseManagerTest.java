/*
 * Initialises DatabaseManager with MeshDatabaseHelper, writes a user_info row, and closes the
 * manager. It then checks that getDatabase returns an open database again in which the row is
 * still readable.
 */
package com.tuya.smart.common;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseManagerTest {

    @Test
    public void reopensAfterCloseWithUserTable() {
        DatabaseManager.init(new MeshDatabaseHelper(RuntimeEnvironment.getApplication()));
        DatabaseManager manager = DatabaseManager.getInstance();
        SQLiteDatabase db = manager.getDatabase();
        db.execSQL("insert into user_info (account, password) values (?, ?)", new Object[]{"a@b.c", "pw"});
        manager.close();
        // close shuts the very handle getDatabase returned.
        assertTrue(!db.isOpen());

        // Called after close, getDatabase has to reopen, and the committed row is still there.
        Cursor cursor = manager.getDatabase().rawQuery("select account from user_info", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("a@b.c", cursor.getString(0));
        cursor.close();
    }
}
