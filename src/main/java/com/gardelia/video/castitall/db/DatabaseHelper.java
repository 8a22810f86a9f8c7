/*
 * Manages the app's hand-written SQLite schema in webvideo.db through SQLiteOpenHelper. onCreate
 * builds every table in its current layout, while onUpgrade runs a chain of independent version
 * checks, each creating a missing table or altering an existing one. Lower bounds on several
 * checks keep them off tables that were just created in full earlier in the same pass. User-agent
 * presets are written through CastDatabase.insertUserAgent. A leftover QUEUE table is handed to
 * QueueHelper on a background executor and then dropped.
 */
package com.gardelia.video.castitall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

import com.gardelia.video.castitall.queue.QueueHelper;
import com.garvelin.android.utils.AppSupport;

public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TAG = DatabaseHelper.class.getName();

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as prevVersion.
     * The explicit checks in onUpgrade stop at 26, so upgrades from 26 through 28 run only the
     * QUEUE import step.
     */
    public static final int DB_VERSION = 29;

    private static final String DATABASE_NAME = "webvideo.db";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Inserts one row per UserAgentPreset constant, in enum order, so every preset present in the
     * enum when the table is created is seeded.
     */
    private void insertDefaultUserAgents(SQLiteDatabase db) {
        for(UserAgentPreset preset : UserAgentPreset.values()) {
            insertUserAgent(db, preset);
         }
    }

    /**
     * Shared by the full seeding and by the versioned upgrade steps, so single presets added by
     * later versions go through the same insert call.
     */
    protected static void insertUserAgent(SQLiteDatabase db, UserAgentPreset preset) {
        CastDatabase.insertUserAgent(db, preset.getName(), preset.getUserAgent(), false);
    }

    /**
     * Looks the name up in sqlite_master with a bound argument, and any matching row counts as
     * existing. A null cursor is treated as absent. The cursor is closed on both the found and the
     * not-found paths.
     */
    protected static boolean tableExists(SQLiteDatabase db, String tableName)
    {
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Creates USERAGENT and immediately seeds it with all presets. Those presets must not be
     * inserted again for the same database, which is why the single-preset upgrade steps require
     * prevVersion >= 5.
     */
    private void createUserAgentTable(SQLiteDatabase db) {
        db.execSQL("create table USERAGENT("+
                "_id integer primary key not null," +
                "name text," +
                "userAgent text," +
                "custom boolean" +
                ");");
        insertDefaultUserAgents(db);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every failure is logged locally and through AppSupport, then rethrown, so the open fails
        // instead of continuing with a partial schema.
        try {
            db.execSQL("create table BOOKMARK("+
                           "_id integer primary key autoincrement not null," +
                           "title text," +
                           "address text"+
                     ");");
            db.execSQL("create table PLAYHISTORY("+
                "_id integer primary key not null," +
                "title text," +
                "address text not null," +
                "filename text," +
                "smallImage text," +
                "largeImage text," +
                "listTitle test," +
                "lastPlayed datetime," +
                "lastPosition real," +
                "duration integer default -1," +
                "webPageAddress text," +
                "userAgent text," +
                "referrer text," +
                "originHeader text," +
                "secureURI boolean DEFAULT FALSE"+
                ");");

            db.execSQL("create table VIDEOSIZE("+
                    "_id integer primary key not null," +
                    "url text," +
                    "width integer," +
                    "height integer," +
                    "added datetime," +
                    "updated datetime," +
                    "adaptive boolean  DEFAULT FALSE"+
                    ");");

            createUserAgentTable(db);

            db.execSQL("create table DOWNLOADS("+
                    "_id integer primary key not null," +
                    "file text not null," +
                    "url text not null," +
                    "fileType integer not null default 0," +
                    "webPageAddress text," +
                    "userAgent text," +
                    "referrer text," +
                    "status integer not null," +
                    "errorMessage," +
                    "added datetime not null," +
                    "updated datetime not null"+
                    ");");

            db.execSQL("create table SSLIGNORE("+
                    "_id integer primary key not null," +
                    "host text"+
                    ");");

            db.execSQL("create table WEBVIEWS("+
                    "_id integer primary key autoincrement not null," +
                    "url text," +
                    "selected boolean default false," +
                    "data blob"+
                    ");");

            db.execSQL("create table HISTORY("+
                    "_id integer primary key autoincrement not null," +
                    "url text not null," +
                    "title text," +
                    "date datetime not null"+
                    ");");

            db.execSQL("create table MOSTVISITED("+
                    "_id integer primary key autoincrement not null," +
                    "url text unique not null," +
                    "title text," +
                    "count integer not null," +
                    "added datetime not null," +
                    "updated datetime not null"+
                    ");");

            db.execSQL("create table IPTV_LIST("+
                    "_id integer primary key autoincrement not null," +
                    "address text," +
                    "displayName text"+
                    ");");

            db.execSQL("create table BAD_VIDEO("+
                    "_id integer primary key not null," +
                    "url text," +
                    "added datetime," +
                    "updated datetime"+
                    ");");
        } catch (Throwable ex) {
            Log.w(TAG, ex);
            AppSupport.logException(ex);
            throw ex;
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int prevVersion, int currentVersion) {
        try {
            Log.w(TAG, "Upgrading database from version " + prevVersion + " to "
                            + currentVersion + ", which will destroy all old data");

            // A table is created by the first version check that finds it missing, and the else-if
            // branch only alters a table that already existed. For example, prevVersion 2 skips
            // creation, adds duration, sets it to 0 on every row, then sets it to -1 on rows whose
            // filename ends in m3u8.
            if(prevVersion<2) {
                db.execSQL("create table PLAYHISTORY("+
                    "_id integer primary key not null," +
                    "title text," +
                    "address text not null," +
                    "filename text," +
                    "smallImage text," +
                    "largeImage text," +
                    "listTitle test," +
                    "lastPlayed datetime," +
                    "lastPosition real,"+
                    "duration integer default -1,"+
                    "webPageAddress text," +
                    "userAgent text," +
                    "referrer text," +
                    "originHeader text," +
                    "secureURI boolean DEFAULT FALSE"+
                    ");");
            } else if(prevVersion<3) {
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN duration INTEGER DEFAULT -1");
                db.execSQL("UPDATE PLAYHISTORY set duration=0 ");
                db.execSQL("UPDATE PLAYHISTORY set duration=-1 where filename like '%m3u8'");
            }

            if(prevVersion<4) {
                db.execSQL("create table VIDEOSIZE("+
                        "_id integer primary key not null," +
                        "url text," +
                        "width integer," +
                        "height integer," +
                        "added datetime," +
                        "updated datetime," +
                        "adaptive boolean  DEFAULT FALSE"+
                        ");");
            }

            if(prevVersion<5) {
                createUserAgentTable(db);
            }

            // Applies to every database below 6 and sets listTitle to an empty string on all
            // existing rows. On a PLAYHISTORY just created in this pass, it touches no rows.
            if(prevVersion<6) {
                ContentValues cv = new ContentValues();
                cv.put("listTitle", "");
                db.updateWithOnConflict("PLAYHISTORY", cv, null, null, SQLiteDatabase.CONFLICT_REPLACE);
            }

            // A PLAYHISTORY created above (prevVersion < 2) already has this column and secureURI.
            if(prevVersion>=2&&prevVersion<7) {
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN webPageAddress TEXT");
            }

            // With prevVersion 10, the first branch is skipped and the else-if adds fileType with
            // default 0. With 9 or lower, DOWNLOADS is created with fileType already in place.
            if(prevVersion<10) {
                db.execSQL("create table DOWNLOADS("+
                        "_id integer primary key not null," +
                        "file text not null," +
                        "url text not null," +
                        "fileType integer not null default 0," +
                        "webPageAddress text," +
                        "userAgent text," +
                        "referrer text," +
                        "status integer not null," +
                        "errorMessage," +
                        "added datetime not null," +
                        "updated datetime not null"+
                        ");");
            } else if(prevVersion<11) {
                db.execSQL("ALTER TABLE DOWNLOADS ADD COLUMN fileType integer not null default 0");
            }

            if(prevVersion<12) {
                db.execSQL("create table SSLIGNORE("+
                        "_id integer primary key not null," +
                        "host text"+
                        ");");
            }

            // Only databases whose USERAGENT table existed before this pass get single presets
            // appended. Below 5, the table was just created and seeded from the whole enum.
            if(prevVersion>=5&&prevVersion<13) {
                insertUserAgent(db, UserAgentPreset.ANDROID_CHROME_56_UA);
            }

            if(prevVersion>=5&&prevVersion<14) {
                insertUserAgent(db, UserAgentPreset.DESKTOP_MODE);
            }

            // Same create-or-alter pattern as DOWNLOADS: below 15 the table is created with
            // selected, and exactly 15 gets only the new column.
            if(prevVersion<15) {
                db.execSQL("create table WEBVIEWS("+
                        "_id integer primary key autoincrement not null," +
                        "url text," +
                        "selected boolean default false," +
                        "data blob"+
                        ");");
            }
            else if(prevVersion<16) {
                db.execSQL("ALTER TABLE WEBVIEWS ADD COLUMN selected BOOLEAN DEFAULT FALSE");
            }

            if(prevVersion<17) {
                db.execSQL("create table HISTORY("+
                        "_id integer primary key autoincrement not null," +
                        "url text not null," +
                        "title text," +
                        "date datetime not null"+
                        ");");
            }

            if(prevVersion>=5&&prevVersion<18) {
               insertUserAgent(db, UserAgentPreset.FIREFOX_56_WIN_10);
               insertUserAgent(db, UserAgentPreset.CHROME_61_WIN_10);
            }

            if(prevVersion<19) {
                db.execSQL("create table MOSTVISITED("+
                        "_id integer primary key autoincrement not null," +
                        "url text unique not null," +
                        "title text," +
                        "count integer not null," +
                        "added datetime not null," +
                        "updated datetime not null"+
                        ");");
            }

            if(prevVersion>=5&&prevVersion<20) {
                insertUserAgent(db, UserAgentPreset.FIREFOX_56_ANDROID_8);
            }

            if(prevVersion<21) {
                db.execSQL("create table IPTV_LIST("+
                        "_id integer primary key autoincrement not null," +
                        "address text," +
                        "displayName text"+
                        ");");
            }

            // The lower bound of 2 skips a PLAYHISTORY created above, which already has userAgent,
            // referrer and originHeader.
            if(prevVersion<22&&prevVersion>=2) {
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN userAgent TEXT");
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN referrer TEXT");
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN originHeader TEXT");
            }

            // The lower bound of 4 skips a VIDEOSIZE created earlier in this pass. The UPDATE
            // backfills updated from added on rows that still have no value.
            if(prevVersion<23&&prevVersion>=4) {
                db.execSQL("ALTER TABLE VIDEOSIZE ADD COLUMN adaptive BOOLEAN DEFAULT FALSE");
                db.execSQL("ALTER TABLE VIDEOSIZE ADD COLUMN updated DATE");
                db.execSQL("UPDATE VIDEOSIZE SET updated=added WHERE updated IS NULL");
            }

            if(prevVersion<24) {
                db.execSQL("create table BAD_VIDEO("+
                        "_id integer primary key not null," +
                        "url text," +
                        "added datetime," +
                        "updated datetime"+
                        ");");
            }

            if(prevVersion>=5&&prevVersion<25) {
                insertUserAgent(db, UserAgentPreset.IPAD_IO12);
            }

            if(prevVersion>=2&&prevVersion<26) {
                db.execSQL("ALTER TABLE PLAYHISTORY ADD COLUMN secureURI BOOLEAN DEFAULT FALSE");
            }

            // The database is captured in a final local so the runnable can use it after onUpgrade
            // returns.
            final SQLiteDatabase database = db;
            // The existence check runs here and again inside the runnable, because the task runs
            // later on the host executor and the table may be gone by then.
            if (tableExists(db, "QUEUE")) {
                AppSupport.getHost().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        if(tableExists(database, "QUEUE")) {
                            ArrayList<QueueItem> queue = null;
                            try {
                                // QUEUE is dropped only after its rows are read and passed to
                                // QueueHelper. An SQLiteException from any of these steps is
                                // logged, and the table stays in place.
                                queue = CastDatabase.getQueue(database);
                                QueueHelper.INSTANCE.importOldQueue(queue);
                                database.execSQL("DROP TABLE IF EXISTS QUEUE");
                            } catch (SQLiteException e) {
                                Log.w(TAG, e);
                                AppSupport.logException(e);
                            }
                        }
                    }
                });
            }

        } catch (Throwable ex) {
            // Any failure is logged, then rethrown wrapped with both version numbers, which aborts
            // the upgrade.
            Log.w(TAG, ex);
            throw new RuntimeException("Error converting from "+prevVersion+" to "+currentVersion, ex);
        }
    }

}
