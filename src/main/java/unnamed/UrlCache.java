/*
 * Maps string ids to URLs through two levels: a bounded in-memory map in front of the SQLite table
 * "ampsu". Reads check memory first, then the table, and copy any hit back into memory. Writes go
 * to memory at once and reach the table on a background executor, after which rows not updated for
 * three hours are swept. init must run before any database path, since database stays null until
 * then.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.PermissionUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UrlCache {
    private static UrlDatabaseHelper dbHelper;
    private static SQLiteDatabase database;
    private static final BackgroundExecutor executor = new BackgroundExecutor();
    /**
     * Insertion-ordered map wrapped for synchronized access; when a put brings it to 5001 entries
     * the eldest inserted entry is dropped, so at most 5000 remain.
     */
    private static Map<String, String> urlCache = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry entry) {
            return size() > 5000;
        }
    });

    private UrlCache() {
    }

    public static String getUrl(String id) {
        String urlByid = urlCache.get(id);
        // A null or empty cached string counts as a miss, so the table is consulted.
        if (!TextUtils.isEmpty(urlByid)) {
            return urlByid;
        }
        String urlFromDatabase = queryUrl(id);
        if (urlFromDatabase != null) {
            // A null from the table is not cached, so a missing id is looked up in the database
            // again on every call.
            cacheUrl(id, urlFromDatabase);
        }
        return urlFromDatabase;
    }

    public static void deleteExpired() {
        // 10800000 ms is three hours; rows whose "updated" stamp is older than that are removed.
        long oldestTime = System.currentTimeMillis() - 10800000;
        int deletedRows = database.delete("ampsu", "updated < ?", new String[]{String.valueOf(oldestTime)});
        if (PermissionUtils.isDebugEnabled()) {
            String str = "Deleted " + deletedRows + " old urls";
        }
    }

    /**
     * Safe to call again: the helper is created only once, but the writable database is fetched on
     * each call.
     */
    public static synchronized void init(Context context) {
        synchronized (UrlCache.class) {
            if (dbHelper == null) {
                dbHelper = new UrlDatabaseHelper(context);
            }
            database = dbHelper.getWritableDatabase();
        }
    }

    public static void closeQuietly(Cursor closeable) {
        if (closeable != null) {
            closeable.close();
        }
    }

    private static void cacheUrl(String queueId, String url) {
        Map<String, String> localMap = new HashMap<>();
        localMap.put(queueId, url);
        addToCache(localMap);
    }

    private static String queryUrl(final String queueId) {
        Cursor cursor = null;
        try {
            cursor = database.query("ampsu", new String[]{"url"}, "genID = ?", new String[]{queueId}, null, null, null);
            // Only the first matching row is read; before its URL is returned, that row's
            // "updated" time is set to now so the expiry sweep keeps it.
            if (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("updated", Long.valueOf(System.currentTimeMillis()));
                database.update("ampsu", contentValues, "genID = ?", new String[]{queueId});
                return cursor.getString(0);
            }
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    public static void putUrl(final String id, final String url, final boolean fromTransaction) {
        cacheUrl(id, url);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UrlCache.insertUrl(id, url, fromTransaction);
            }
        });
    }

    public static void putUrls(final Map<String, String> uris) {
        addToCache(uris);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UrlCache.insertUrls(uris);
            }
        });
    }

    private static void insertUrl(String id, String url, boolean fromTransaction) {
        try {
            ContentValues values = new ContentValues();
            values.put("genID", id);
            values.put("url", url);
            values.put("added", Long.valueOf(System.currentTimeMillis()));
            // Conflict algorithm 5 is SQLiteDatabase.CONFLICT_REPLACE, so an existing row with the
            // same id is replaced.
            database.insertWithOnConflict("ampsu", null, values, 5);
        } finally {
            // Batch inserts pass true so the sweep runs once per batch rather than once per row.
            if (!fromTransaction) {
                deleteExpired();
            }
        }
    }

    private static void insertUrls(Map<String, String> urls) {
        // All rows go in one transaction, and the sweep runs once before it is committed.
        database.beginTransaction();
        for (String key : urls.keySet()) {
            insertUrl(key, urls.get(key), true);
        }
        deleteExpired();
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    private static void addToCache(Map<String, String> urls) {
        // The logged size is the count before the new entries are added.
        String message = "Adding url, size " + urlCache.size();
        AppSupport.logMessage("Adding url, size " + urlCache.size());
        urlCache.putAll(urls);
    }
}
