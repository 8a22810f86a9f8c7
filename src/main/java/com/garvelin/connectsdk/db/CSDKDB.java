/*
 * Abstract Room database over the DiscoveredService table; it exposes the DAO and the schema step
 * from version 1 to version 2, while CSDKDB_Impl supplies the concrete open helper.
 */
package com.garvelin.connectsdk.db;

import android.database.Cursor;
import android.util.Log;

import androidx.room.RoomDatabase;

import com.garvelin.android.utils.AppSupport;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class CSDKDB extends RoomDatabase {

    private static final String TAG = "CSDKDB";

    /**
     * Add column for manually added devices
     */
public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The DEFAULT 0 is required because the column is NOT NULL and rows already in the
            // table need a value; any failure is logged, reported through AppSupport and rethrown
            // so the migration does not complete.
            try {
                database.execSQL("ALTER TABLE DiscoveredService ADD COLUMN addedManually integer not null DEFAULT 0");
                Cursor cursor = database.query("select * from DiscoveredService");

                for (String column : cursor.getColumnNames()) {
                    String columnMessage = "Columns " + column;
                }

                cursor.close();
            } catch (Throwable t) {
                Log.w(TAG, t);
                AppSupport.logException(t);
                throw t;
            }

        }
    };

    /**
     * Implemented in CSDKDB_Impl, which creates the DAO once and returns the same instance on
     * later calls.
     */
    public abstract DiscoveredServiceDao discoveredServiceDao();
}
