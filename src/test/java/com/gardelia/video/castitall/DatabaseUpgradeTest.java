/*
 * Runs the helper's upgrade step on in-memory databases that are built by hand in the shape of
 * older schema versions. It then queries the results to check that existing rows survive and that
 * the later tables and columns appear. Each case calls onUpgrade directly with its starting
 * version and the current DB_VERSION, rather than opening the database through the helper.
 */
package com.gardelia.video.castitall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardelia.video.castitall.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's database brought from older versions to the current one keeps its rows and gains the new tables and columns. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {
    /**
     * Reads the first column of the first row, whether that is a count or a plain value, so each
     * query passed here must return at least one row.
     */
    private static long count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void olderDatabasesAreUpgradedKeepingTheirRows() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

        // A null path gives a fresh in-memory database, so each case starts from exactly the
        // tables it creates.
        SQLiteDatabase first = SQLiteDatabase.create(null); // version 1: bookmarks only
        first.execSQL("create table BOOKMARK(_id integer primary key autoincrement not null, title text, address text)");
        first.execSQL("insert into BOOKMARK(title, address) values ('A', 'http://a.example')");
        // Version 1 has only BOOKMARK, so this is the longest upgrade path, running every step up
        // to DB_VERSION.
        helper.onUpgrade(first, 1, DatabaseHelper.DB_VERSION);
        assertEquals(1, count(first, "select count(*) from BOOKMARK"));
        for (String table : new String[]{"PLAYHISTORY", "VIDEOSIZE", "USERAGENT", "DOWNLOADS", "SSLIGNORE", "WEBVIEWS", "HISTORY", "MOSTVISITED", "IPTV_LIST", "BAD_VIDEO"}) {
            // Looks each table up by name in sqlite_master; the table name is passed as the
            // assertion message, so a failure says which table is missing.
            assertEquals(table, 1, count(first, "select count(*) from sqlite_master where name='" + table + "'"));
        }
        // The table is new and empty, so this count is zero anyway; what it proves is that
        // secureURI, userAgent and webPageAddress exist, since the query would fail on a missing
        // column.
        assertEquals(0, count(first, "select count(*) from PLAYHISTORY where secureURI or userAgent is not null or webPageAddress is not null"));
        // A USERAGENT table created by the upgrade comes with rows already in it.
        assertTrue(count(first, "select count(*) from USERAGENT") > 0);

        SQLiteDatabase v21 = SQLiteDatabase.create(null); // before the request headers and the video size's adaptive flag
        v21.execSQL("create table PLAYHISTORY(_id integer primary key not null, title text, address text not null, filename text, smallImage text, largeImage text, listTitle test, lastPlayed datetime, lastPosition real, duration integer default -1, webPageAddress text)");
        v21.execSQL("create table VIDEOSIZE(_id integer primary key not null, url text, width integer, height integer, added datetime)");
        v21.execSQL("create table USERAGENT(_id integer primary key not null, name text, userAgent text, custom boolean)");
        v21.execSQL("insert into PLAYHISTORY(_id, title, address) values (7, 'Clip', 'http://a.example/v.mp4')");
        v21.execSQL("insert into VIDEOSIZE(_id, url, width, height, added) values (1, 'http://a.example/v.mp4', 640, 360, 5)");
        // Starting at 21 means the steps for versions 21 and below are skipped.
        helper.onUpgrade(v21, 21, DatabaseHelper.DB_VERSION);
        // Counting the old row under "not secureURI" shows that the added column gives it a false
        // value rather than null, because "not null" would not match.
        assertEquals(1, count(v21, "select count(*) from PLAYHISTORY where title='Clip' and userAgent is null and not secureURI"));
        // Reads a value rather than a count: the old added value of 5 now shows in updated, and
        // the old row is marked not adaptive.
        assertEquals(5, count(v21, "select updated from VIDEOSIZE where not adaptive"));
        assertEquals(1, count(v21, "select count(*) from sqlite_master where name='BAD_VIDEO'"));
        // This USERAGENT was created empty, and after the upgrade it holds exactly one row.
        assertEquals(1, count(v21, "select count(*) from USERAGENT"));
    }

    @Test
    public void databasesFromVersionsTwoAndFourGainTheRequestHeadersAndTheAdaptiveFlag() {
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());

        SQLiteDatabase v2 = SQLiteDatabase.create(null); // play history without duration
        v2.execSQL("create table PLAYHISTORY(_id integer primary key not null, title text, address text not null, filename text, smallImage text, largeImage text, listTitle test, lastPlayed datetime, lastPosition real)");
        v2.execSQL("insert into PLAYHISTORY(_id, title, address) values (7, 'Clip', 'http://a.example/v.mp4')");
        helper.onUpgrade(v2, 2, DatabaseHelper.DB_VERSION);
        // The query only works if userAgent, referrer and originHeader now exist, and the old row
        // has all three still null.
        assertEquals(1, count(v2, "select count(*) from PLAYHISTORY where title='Clip' and userAgent is null and referrer is null and originHeader is null"));

        SQLiteDatabase v4 = SQLiteDatabase.create(null); // the first video size table
        v4.execSQL("create table PLAYHISTORY(_id integer primary key not null, title text, address text not null, filename text, smallImage text, largeImage text, listTitle test, lastPlayed datetime, lastPosition real, duration integer default -1)");
        v4.execSQL("create table VIDEOSIZE(_id integer primary key not null, url text, width integer, height integer, added datetime)");
        v4.execSQL("insert into VIDEOSIZE(_id, url, width, height, added) values (1, 'http://a.example/v.mp4', 640, 360, 5)");
        // Starts from version 4's first VIDEOSIZE table, which has added but no updated or
        // adaptive, and expects the same result as the version 21 case.
        helper.onUpgrade(v4, 4, DatabaseHelper.DB_VERSION);
        assertEquals(5, count(v4, "select updated from VIDEOSIZE where not adaptive"));
    }
}
