/*
 * Static data-access layer over one SQLite database opened by init. It reads and writes play
 * history, the queue, downloads, browsing history, most-visited sites, bookmarks, user agents,
 * IPTV lists, stored web views, per-address video sizes, ignored SSL hosts and bad videos. Every
 * method except getQueue and insertUserAgent works on the shared static database field, so init
 * must run before any other call or that call fails with a NullPointerException. Several tables
 * key their rows by an id computed from an address through toId, so saving, looking up and
 * deleting by address all depend on that one mapping. Readers take columns by position from the
 * column arrays, and backupToJson and restoreFromJson move tables through a JSON string keyed by
 * table name.
 */
package com.gardelia.video.castitall.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.gardelia.video.castitall.EncryptionKeys;
import com.gardelia.video.castitall.download.DownloadItem;
import com.gardelia.video.castitall.download.DownloadStatus;
import com.gardelia.video.castitall.download.DownloadType;
import com.gardelia.video.castitall.history.HistoryItem;
import com.gardelia.video.castitall.mostvisited.MostVisitedItem;
import com.garvelin.android.utils.AppSupport;
import com.garvelin.android.utils.MediaUtils;
import com.garvelin.android.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils;

/**
 * Holds no instances; the private constructor leaves only static methods, which all share one open
 * database.
 */
public class CastDatabase {
    /**
     * getWebViews reads these columns by position: 0 is the id, 1 the url, 2 the data blob and 3
     * the selected flag.
     */
    public final static String[] WEBVIEW_COLUMNS = new String[]{"_id","url", "data", "selected"};
    private static final String LOG_TAG = CastDatabase.class.getSimpleName();
    /**
     * readPlayHistory reads these columns by position, so indexes 0 to 14 must keep this order;
     * for example, 11 to 13 are userAgent, referrer and originHeader, and 14 is secureURI.
     */
    private static final String[] PLAYHISTORY_COLUMNS = new String[]{"_id", "title", "address", "filename", "smallImage", "largeImage", "listTitle", "lastPlayed", "lastPosition", "duration", "webPageAddress", "userAgent", "referrer", "originHeader", "secureURI"};
    /**
     * readHistory reads positions 0 to 3 as id, url, title and date.
     */
    private static final String[] HISTORY_COLUMNS = new String[]{"_id", "url", "title", "date"};
    /**
     * readMostVisited reads positions 0 to 5 in exactly this order.
     */
    private static final String[] MOSTVISITED_COLUMNS = new String[]{"_id", "url", "title", "count", "added", "updated"};
    /**
     * readQueueItem depends on this order: 8 to 10 are the request header values and 11 is the
     * secure flag.
     */
    public final static String[] QUEUE_COLUMNS = new String[]{"_id", "title", "address", "filename", "smallImage", "largeImage", "listTitle", "webPageAddress", "userAgent", "referrer", "originHeader", "secureURI"};
    /**
     * readDownload maps positions 0 to 10 in this order, with status at 6 and fileType at 10
     * decoded through their fromCode methods.
     */
    public final static String[] DOWNLOAD_COLUMNS = new String[]{"_id", "file", "url", "webPageAddress", "userAgent", "referrer", "status", "errorMessage", "added", "updated", "fileType"};
    /**
     * Created once by init and then kept.
     */
    private static DatabaseHelper dbHelper;
    /**
     * Null until init runs; most methods use this handle directly.
     */
    private static SQLiteDatabase database;

    private CastDatabase() {
    }

    /**
     * Looks up a play history row by id first. Only if none exists and address is non-empty does
     * it look up by webPageAddress, and that fallback is used only when exactly one row matches,
     * so two rows for the same page give null. Any failure is logged and reported and yields null,
     * and the last cursor is always closed.
     */
    public static DbQueueItem getPlayHistory(long id, String address) {
        DbQueueItem toReturn = null;
        Cursor cursor = null;
        try {
            cursor = database.query("PLAYHISTORY", PLAYHISTORY_COLUMNS, "_id=?",
                    toIdArgs(id), null, null, null);
            // Only the first row of the id query is read, with the read flag false.
            if (cursor.moveToFirst()) {
                toReturn = readPlayHistoryItem(cursor);
            }

            // Fall back to the web page address when no entry has this id
            if (toReturn == null && !TextUtils.isEmpty(address)) {
                // The first cursor must be closed before the variable is reused, because the
                // finally block only closes the last cursor assigned.
                closeQuietly(cursor);
                cursor = database.query("PLAYHISTORY", PLAYHISTORY_COLUMNS, "webPageAddress=?",
                        new String[]{address},
                        null,
                        null, null);
                if (cursor.getCount() == 1) {
                    cursor.moveToFirst();
                    // An item found through the page address is built with the read flag true, so
                    // the flag on the returned item records that the fallback lookup matched.
                    toReturn = readPlayHistory(cursor, true);
                }
            }
        } catch (Throwable t) {
            Log.w(LOG_TAG, "Exception getting play history item", t);
            AppSupport.logException(new Exception("Error getting cursors", t));
        } finally {
            closeQuietly(cursor);
        }
        return toReturn;
    }

    /**
     * Builds a DbQueueItem from a PLAYHISTORY_COLUMNS row and passes read through unchanged.
     * Besides reading the cursor, it runs a second query for the stored video size of the address,
     * which is null when none was saved.
     */
    private static DbQueueItem readPlayHistory(Cursor cursor, boolean read) {
        long id = cursor.getLong(0);
        String name = cursor.getString(1);
        String address = cursor.getString(2);
        String filename = cursor.getString(3);

        String smallImage = cursor.getString(4);
        String largeImage = cursor.getString(5);
        String listName = cursor.getString(6);
        long lastPlayed = cursor.getLong(7);
        int lastPosition = cursor.getInt(8);
        int duration = cursor.getInt(9);
        String pageAddress = cursor.getString(10);
        VideoSize videoSize = getVideoSize(address);
        // secureURI counts as true only when it is stored as exactly 1.
        boolean secure = cursor.getInt(14) == 1;
        return new DbQueueItem(name, id, address, smallImage, largeImage, filename, listName,
                lastPlayed,
                lastPosition, duration, videoSize, pageAddress, read, cursor.getString(11), cursor.getString(12), cursor.getString(13), secure);
    }

    /**
     * Returns the saved size for an address, looked up by its computed id. It returns null when no
     * size is stored or the query throws; errors are reported, not raised.
     */
    public static VideoSize getVideoSize(String address) {
        long id = toId(address);

        Cursor cursor = null;
        try {
            cursor = database.query("VIDEOSIZE", new String[]{"width", "height", "adaptive"}, "_id=?", toIdArgs(id), null, null, null);
            // The loop returns on the first row, so at most one row is read.
            while (cursor.moveToNext()) {
                int width = cursor.getInt(0);
                int height = cursor.getInt(1);
                boolean adaptive = cursor.getInt(2) == 1;
                return new VideoSize(width, height, adaptive);
            }
        } catch (Throwable t) {
            AppSupport.logException(t);
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * PLAYHISTORY, VIDEOSIZE and BAD_VIDEO, and SSLIGNORE through toIdLower, take their _id from
     * here, so changing this mapping would stop existing rows from being found by address.
     */
    private static long toId(String address) {
        return StringUtils.crc32Of(address);
    }

    /**
     * Stores the preset through DatabaseHelper, then reads it back by its user agent string. If
     * several rows share that string, the first one the query returns wins; if none matches, the
     * result is null.
     */
    public static Session2 getUserAgentFor(UserAgentPreset p) {
        DatabaseHelper.insertUserAgent(database, p);
        return getUserAgentByString(p.getUserAgent());
    }

    /**
     * Returns the download row with this id, or null. Unlike getPlayHistory, it does not catch
     * query errors; they reach the caller after the cursor is closed.
     */
    public static DownloadItem getDownload(long downloadIdToSearch) {
        Cursor cursor = null;
        try {
            cursor = database.query("DOWNLOADS", DOWNLOAD_COLUMNS,
                    "_id=?", toIdArgs(downloadIdToSearch),
                    null, null, null);
            while (cursor.moveToNext()) {
                return readDownload(cursor);
            }
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Maps a DOWNLOAD_COLUMNS row by position and turns the stored status and type codes back into
     * enums.
     */
    private static DownloadItem readDownload(Cursor cursor) {
        long id = cursor.getLong(0);
        String path = cursor.getString(1);
        String url = cursor.getString(2);
        String webPageAddress = cursor.getString(3);
        String userAgent = cursor.getString(4);
        String referrer = cursor.getString(5);
        DownloadStatus status = DownloadStatus.fromCode(cursor.getInt(6));
        String errorMessage = cursor.getString(7);
        long added = cursor.getLong(8);
        long updated = cursor.getLong(9);
        DownloadType fileType = DownloadType.fromCode(cursor.getInt(10));


        DownloadItem di = new DownloadItem(id, path, url, fileType, webPageAddress, userAgent, referrer, status, errorMessage, added, updated);
        return di;
    }

    /**
     * Inserts a new row with the same file, url, headers, status, type and original added time,
     * while updated is set to now. No _id is copied, so the copy gets whatever id the insert
     * assigns, and errorMessage is not carried over.
     */
    public static DownloadItem copyDownload(DownloadItem download) {
        return insertDownloadAt(download.getPath(), download.getUrl(), download.getFileType(), download.getWebPageAddress(), download.getUserAgent(), download.getReferrer(), download.getStatus(), download.getAdded());

    }

    /**
     * Equivalent to a copy whose added time is the current moment.
     */
    public static DownloadItem insertDownload(String path, String url, DownloadType fileType, String webPageAddress, String userAgent, String referrer, DownloadStatus status) {
        return insertDownloadAt(path, url, fileType, webPageAddress, userAgent, referrer, status, System.currentTimeMillis());
    }

    /**
     * Writes the row and returns it read back through getDownload, using the row id the insert
     * returned; if the insert fails, SQLite returns -1 and the lookup searches for that id.
     */
    private static DownloadItem insertDownloadAt(String path, String url, DownloadType fileType, String webPageAddress, String userAgent, String referrer, DownloadStatus status, long added) {
        ContentValues cv = new ContentValues();
        cv.put("file", path);
        cv.put("url", url);
        cv.put("webPageAddress", webPageAddress);
        cv.put("userAgent", userAgent);
        cv.put("referrer", referrer);
        cv.put("status", status.getCode());
        cv.put("added", added);
        cv.put("updated", System.currentTimeMillis());
        cv.put("fileType", fileType.getCode());
        // CONFLICT_REPLACE deletes a row that clashes on a unique constraint and writes this one,
        // instead of raising an error.
        long newID = database.insertWithOnConflict("DOWNLOADS", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        return getDownload(newID);
    }

    /**
     * Sets listTitle on the row with this id and returns that row as reloaded, or null when the id
     * does not exist.
     */
    public static DbQueueItem updateListTitle(long id, String listTitle) {
        ContentValues cv = new ContentValues();
        cv.put("listTitle", listTitle);
        database.updateWithOnConflict("PLAYHISTORY", cv, "_id=?", toIdArgs(id), SQLiteDatabase.CONFLICT_REPLACE);
        return getPlayHistoryById(id);
    }

    /**
     * Turns the video address into its row id. A null address gives -1, so the lookup then relies
     * on the webPageAddress fallback in getPlayHistory unless a row has id -1.
     */
    public static DbQueueItem getPlayHistoryByUrlAndTitle(String address, String webPageAddress) {
        long id = -1;
        if (address != null) {
            id = toId(address);
        }
        return getPlayHistory(id, webPageAddress);
    }

    /**
     * Returns every QUEUE row in _id order. It queries the database passed in rather than the
     * static field, but each item's getVideoSize lookup uses the static field.
     */
    public static ArrayList<QueueItem> getQueue(SQLiteDatabase database) {
        Cursor cursor = null;

        ArrayList<QueueItem> returnValues = new ArrayList<>();
        try {
            cursor = database.query("QUEUE", QUEUE_COLUMNS,
                    null, null,
                    null,
                    null, "_id");

            while (cursor.moveToNext()) {
                QueueItem qi = readQueueItem(cursor);
                returnValues.add(qi);
            }
        } finally {
            closeQuietly(cursor);
        }

        return returnValues;
    }

    /**
     * Maps a row in the column order of HISTORY_COLUMNS, which is also the order of the cursor
     * returned by searchHistory.
     */
    public static HistoryItem readHistory(Cursor cursor) {
        long dbID = cursor.getLong(0);
        String url = cursor.getString(1);
        String title = cursor.getString(2);
        long date = cursor.getLong(3);

        HistoryItem i = new HistoryItem(dbID, url, title, date);
        return i;
    }

    /**
     * Returns up to limit rows by descending count. The limit is appended to the order clause as
     * text, so with limit 5 the clause becomes count desc LIMIT 5.
     */
    public static List<MostVisitedItem> getMostVisited(int limit) {
        Cursor cursor = null;
        List<MostVisitedItem> returnValue = new ArrayList<>();
        try {
            cursor = database.query("MOSTVISITED", MOSTVISITED_COLUMNS,
                    null, null,
                    null,
                    null, "count desc LIMIT " + limit);

            while (cursor.moveToNext()) {
                MostVisitedItem mvi = readMostVisited(cursor);
                returnValue.add(mvi);
            }
        } finally {
            closeQuietly(cursor);
        }
        return returnValue;
    }

    /**
     * Matches the column order of MOSTVISITED_COLUMNS and so of getMostVisitedCursor.
     */
    public static MostVisitedItem readMostVisited(Cursor cursor) {
        long dbID = cursor.getLong(0);
        String url = cursor.getString(1);
        String title = cursor.getString(2);
        int count = cursor.getInt(3);
        long added = cursor.getLong(4);
        long updated = cursor.getLong(5);

        MostVisitedItem i = new MostVisitedItem(dbID, url, title, count, added, updated);
        return i;
    }

    public static void clearPlayHistory() {
        database.delete("PLAYHISTORY", null, null);
    }

    /**
     * Updates only the duration; an unknown id changes nothing and raises no error.
     */
    public static void updatePlayHistoryDuration(long duration, long internalId) {
        ContentValues cv = new ContentValues();
        cv.put("duration", duration);
        database.update("PLAYHISTORY", cv, "_id=?", toIdArgs(internalId));
    }

    /**
     * Updates the address and display name of an existing IPTV entry; unknown ids are ignored.
     */
    public static void updateIptvList(long id, String address, String title) {
        ContentValues cv = new ContentValues();
        cv.put("address", address);
        cv.put("displayName", title);
        database.update("IPTV_LIST", cv, "_id=?", toIdArgs(id));
    }

    /**
     * Creates the helper once under the class lock, then fetches the writable database on every
     * call and assigns the shared handle again, so calling this repeatedly is allowed.
     */
    public static void init(Context context) {
        synchronized (CastDatabase.class) {
            if (dbHelper == null) {
                dbHelper = new DatabaseHelper(context);
            }
            database = dbHelper.getWritableDatabase();
            AppSupport.logMessage("Db opened " + (database != null));
        }
    }

    /**
     * Replaces any row that conflicts on a unique constraint. custom is stored as a boolean value,
     * and readUserAgent reads it back as true when it is above zero.
     */
    public static void insertUserAgent(SQLiteDatabase database, String title, String value, boolean custom) {
        ContentValues cv = new ContentValues();
        cv.put("name", title);
        cv.put("userAgent", value);
        cv.put("custom", custom);
        database.insertWithOnConflict("USERAGENT", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Passing the item's id means an existing bookmark with that id is replaced rather than
     * duplicated. As in searchBookmarks, the item's value is the title and its name the address.
     */
    public static void insertBookmark(NamedId item) {
        ContentValues cv = new ContentValues();
        cv.put("_id", item.getId());
        cv.put("title", item.getValue());
        cv.put("address", item.getName());
        database.insertWithOnConflict("BOOKMARK", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets the status and stamps updated with now on the row matching the item's id; this method
     * does not modify the item object itself.
     */
    public static void updateDownloadStatus(DownloadItem item, DownloadStatus statusC) {
        ContentValues cv = new ContentValues();
        cv.put("status", statusC.getCode());
        cv.put("updated", System.currentTimeMillis());
        database.update("DOWNLOADS", cv, "_id=?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Like updateDownloadStatus, but also stores the message, which readDownload later returns as
     * errorMessage.
     */
    public static void updateDownloadError(DownloadItem item, DownloadStatus error, String msg) {
        ContentValues cv = new ContentValues();
        cv.put("status", error.getCode());
        cv.put("errorMessage", msg);
        cv.put("updated", System.currentTimeMillis());
        database.update("DOWNLOADS", cv, "_id=?", new String[]{String.valueOf(item.getId())});
    }

    /**
     * Records a page visit. Non-http addresses are skipped, HISTORY gains or refreshes an entry,
     * and the site's scheme, host and port are counted in MOSTVISITED. A malformed URL is logged
     * and reported, and nothing is written.
     */
    public static void recordMostVisited(HistoryItem item) {
        String url = item.getUrl();
        // The prefix check is case-sensitive, so an address starting with HTTP in capitals is
        // skipped here.
        if (url.startsWith("http")) {
            try {
                URL parsed = new URL(url);
                if (parsed.getProtocol().toLowerCase().startsWith("http")) {
                    HistoryItem latest = getLatestHistory();
                    ContentValues cv = new ContentValues();
                    // Replace the latest entry instead of adding a duplicate of the same address
                    if (latest != null && latest.getUrl().equals(url)) {
                        // Only the single newest row is compared, so visiting A, then B, then A
                        // again adds a second row for A.
                        cv.put("_id", latest.getId());
                    }

                    cv.put("url", url);
                    cv.put("title", item.getTitle());
                    cv.put("date", item.getTime());
                    database.insertWithOnConflict("HISTORY", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                    String title = parsed.getHost();
                    int port = parsed.getPort();
                    String host = parsed.getProtocol() + "://" + parsed.getHost() + (port < 0 ? "" : (":" + port));
                    saveMostVisited(new MostVisitedItem(host, title));
                }
            } catch (MalformedURLException e) {
                Log.w(LOG_TAG, e);
                AppSupport.logException(e);
            }
        }
    }

    /**
     * Returns the history row with the newest date, or null when the table is empty.
     */
    private static HistoryItem getLatestHistory() {
        Cursor cursor = null;
        try {
            cursor = database.query("HISTORY", HISTORY_COLUMNS,
                    null, null,
                    null,
                    null, "date desc LIMIT 1");
            while (cursor.moveToNext()) {
                return readHistory(cursor);
            }
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    public static void saveMostVisited(MostVisitedItem item) {
        String url = item.getUrl().toLowerCase().trim();
        //Properly remove single / at end
        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        MostVisitedItem existing = findMostVisitedByUrl(url);
        ContentValues cv = new ContentValues();
        if (existing != null) {
            cv.put("count", existing.getCount() + 1);
            database.update("MOSTVISITED", cv,
                    "_id=?", toIdArgs(existing.getId()));
        } else {
            cv.put("count", 1);
            cv.put("added", System.currentTimeMillis());
            cv.put("url", url);
            cv.put("title", item.getTitle());
            cv.put("updated", System.currentTimeMillis());
            database.insertWithOnConflict("MOSTVISITED", null, cv,
                    SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Matches the already normalised url exactly and returns the first matching row.
     */
    private static MostVisitedItem findMostVisitedByUrl(String url) {
        Cursor cursor = null;
        try {
            cursor = database.query("MOSTVISITED", MOSTVISITED_COLUMNS,
                    "url=?", new String[]{url},
                    null, null, null);
            while (cursor.moveToNext()) {
                return readMostVisited(cursor);
            }
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Keys the row by the lowercased host, so isSslIgnored matches regardless of case, while the
     * host text is stored as given.
     */
    public static void addSslIgnore(String host) {
        ContentValues cv = new ContentValues();
        long id = toIdLower(host);
        cv.put("_id", id);
        cv.put("host", host);
        database.insertWithOnConflict("SSLIGNORE", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * After this, isSslIgnored returns false for every host.
     */
    public static void clearSslIgnores() {
        database.delete("SSLIGNORE", null, null);
    }

    /**
     * Upserts the size keyed by the address's id, setting both added and updated to now, so saving
     * again also resets added. It then prunes old rows: 1000*60*60*24*30 is 2,592,000,000
     * milliseconds, so a save at time T deletes rows updated before T minus that amount.
     */
    public static void saveVideoSize(String address, int width, int height, boolean adaptive) {
        long id = toId(address);
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("url", address);
        cv.put("width", width);
        cv.put("height", height);
        long time = System.currentTimeMillis();
        cv.put("added", time);
        cv.put("updated", time);
        cv.put("adaptive", adaptive);
        database.insertWithOnConflict("VIDEOSIZE", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Drop sizes not updated within the last 30 days
        String[] whereArgs = {String.valueOf(time - 1000L*60*60*24*30)};
        database.delete("VIDEOSIZE", "updated < ?", whereArgs);
    }

    /**
     * Finds the row only if the play history was saved under the same address, since both paths go
     * through toId.
     */
    public static void updatePlayHistoryDurationForUrl(String address, long duration) {
        long id = toId(address);
        updatePlayHistoryDuration(duration, id);
    }

    /**
     * Parses width and height from text and always saves afterwards. Any value that is null or not
     * a number stays -1, so width 1280 with height abc stores 1280 and -1, which VideoSize.isValid
     * treats as invalid.
     */
    public static void saveVideoSizeFromStrings(String address, MediaUtils.WidthHeight widthHeight, boolean adaptive) {
        int width = -1;
        int height = -1;
        if (widthHeight != null) {
            String w = widthHeight.getWidth();
            String h = widthHeight.getHeight();
            if (w != null && h != null) {
                try {
                    width = Integer.parseInt(w);
                    try {
                        height = Integer.parseInt(h);
                    } catch (NumberFormatException n) {
                        Log.w(LOG_TAG, "Not saving size because height is not a number " + height, n);
                        AppSupport.logException(n);
                    }
                } catch (NumberFormatException n) {
                    Log.w(LOG_TAG, "Not saving size because width is not a number " + width, n);
                    AppSupport.logException(n);
                }
            } else {
                Log.w(LOG_TAG, "Not saving because width or height is null for " + address);
            }
        } else {
            Log.w(LOG_TAG, "Not saving because size is null for " + address);
        }
        saveVideoSize(address, width, height, adaptive);
    }

    /**
     * Lowercasing before hashing makes host ids case-insensitive.
     */
    private static long toIdLower(String host) {
        return toId(host.toLowerCase());
    }

    /**
     * No _id is set here, so which existing rows get replaced depends only on the table's unique
     * constraints.
     */
    public static void addIptvList(String address, String title) {
        ContentValues cv = new ContentValues();
        cv.put("address", address);
        cv.put("displayName", title);
        database.insertWithOnConflict("IPTV_LIST", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Upserts one row per video address, keyed by its computed id, so saving the same address
     * again replaces every column of the earlier row.
     */
    public static void savePlayHistory(String title, String videoAddress, String filename, String smallImage, String largeImage, String listTitle, long lastPlayed, long lastPosition, long duration, String webPageAddress, String userAgent, String referrer, String originHeader, boolean secureURI) {
        long id = toIdFromUrl(videoAddress);
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("title", title);
        cv.put("address", videoAddress);
        cv.put("filename", filename);
        cv.put("smallImage", smallImage);
        cv.put("largeImage", largeImage);
        cv.put("listTitle", listTitle);
        cv.put("lastPlayed", lastPlayed);
        // Caps the position at the duration: position 5000 with duration 3000 stores 3000, and
        // with duration -1 any position above -1 is stored as -1.
        cv.put("lastPosition", lastPosition > duration ? duration : lastPosition);
        cv.put("duration", duration);
        cv.put("webPageAddress", webPageAddress);
        cv.put("userAgent", userAgent);
        cv.put("referrer", referrer);
        cv.put("originHeader", originHeader);
        cv.put("secureURI", secureURI);
        database.insertWithOnConflict("PLAYHISTORY", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The existing argument is stored as the custom flag.
     */
    public static void saveUserAgent(String title, String value, boolean existing) {
        insertUserAgent(database, title, value, existing);
    }

    /**
     * Blobs over 1,000,000 bytes are dropped, but the row is still written with its url and
     * selected flag, so getWebViews later returns it with null data.
     */
    public static void saveWebView(String url, byte[] data, boolean selected) {
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        if (data != null && data.length > 1000000) {
            //Too large, don't save
            data = null;
        }
        cv.put("data", data);
        cv.put("selected", selected);
        database.insertWithOnConflict("WEBVIEWS", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Adds the table under its own name only when it has at least one row, so empty tables are
     * absent from the backup and a later restoreFromJson leaves them untouched.
     */
    private static void backupTable(JSONObject backup, String tableName) {
        JSONArray array = tableToJson(tableName);
        if (array != null && array.length() > 0) {
            try {
                backup.put(tableName, array);
            } catch (JSONException e) {
                Log.w(LOG_TAG, "Error making backup", e);
                AppSupport.logException(e);
            }
        }
    }

    /**
     * Maps a QUEUE_COLUMNS row. Its positions differ from play history: here index 7 is the page
     * address and index 11 the secure flag.
     */
    private static QueueItem readQueueItem(Cursor cursor) {
        long dbID = cursor.getLong(0);
        String name = cursor.getString(1);
        String address = cursor.getString(2);
        String filename = cursor.getString(3);
        String smallImage = cursor.getString(4);
        String largeImage = cursor.getString(5);
        String listName = cursor.getString(6);
        String pageAddress = cursor.getString(7);


        VideoSize videoSize = getVideoSize(address);
        boolean secure = cursor.getInt(11) == 1;
        QueueItem qi = new QueueItem(name, dbID, address, smallImage, largeImage, filename, listName, videoSize, pageAddress, cursor.getString(8), cursor.getString(9), cursor.getString(10), secure);
        return qi;
    }

    /**
     * Returns every IPTV row in whatever order SQLite gives, since no ordering is requested.
     */
    public static List<NamedId> getIptvList() {
        List<NamedId> returnValue = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("IPTV_LIST", new String[]{"_id", "address", "displayName"},
                    null, null,
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                NamedId di = readIptv(cursor);
                returnValue.add(di);
            }
        } finally {
            closeQuietly(cursor);
        }
        return returnValue;
    }

    /**
     * Looks up by id only; passing null skips the page-address fallback.
     */
    public static DbQueueItem getPlayHistoryById(long id) {
        return getPlayHistory(id, null);
    }

    public static void deleteHistory(long id) {
        database.delete("HISTORY", "_id=?", toIdArgs(id));
    }

    /**
     * Case-insensitive substring search over title and address, ordered by title; an empty or null
     * term returns every bookmark. The term is uppercased in Java and both columns by SQL UPPER,
     * and any % or _ in the term still act as LIKE wildcards.
     */
    public static ArrayList<NamedId> searchBookmarks(String searchValue) {
        ArrayList<NamedId> results = new ArrayList<>();

        String where = null;
        String[] values = null;

        if (!TextUtils.isEmpty(searchValue)) {
            String utd = "%" + searchValue.toUpperCase() + "%";
            where = "UPPER(title) LIKE ? or UPPER(address) LIKE ?";
            values = new String[]{utd, utd};
        }

        Cursor cursor = null;
        try {
            cursor = database.query("BOOKMARK", new String[]{"_id", "title", "address"},
                    where, values,
                    null,
                    null, "title");
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String title = cursor.getString(1);
                String address = cursor.getString(2);

                NamedId namedId = new NamedId(id, title, address);
                results.add(namedId);
            }
        } finally {
            closeQuietly(cursor);
        }
        return results;
    }

    /**
     * Returns all downloads, leaving out completed ones whose file no longer exists on disk. Those
     * rows are deleted only after the cursor is closed, so nothing is deleted during iteration.
     * Downloads in any other status are returned without checking the file.
     */
    public static List<DownloadItem> getDownloadsRemovingMissing() {
        List<DownloadItem> toDelete = new ArrayList<>();
        List<DownloadItem> returnValues = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("DOWNLOADS", DOWNLOAD_COLUMNS,
                    null, null,
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                DownloadItem di = readDownload(cursor);
                if (di.getStatus() == DownloadStatus.COMPLETE) {
                    //Extra check to see if the file still exists. If not, we will remove it from the database.
                    File downloadedFile = new File(di.getPath());
                    if (!downloadedFile.exists()) {
                        toDelete.add(di);
                    } else {
                        returnValues.add(di);
                    }
                } else {
                    returnValues.add(di);
                }
            }
        } finally {
            closeQuietly(cursor);
        }

        for (DownloadItem delete : toDelete) {
            Log.w(LOG_TAG, "Removing download " + delete.getPath());
            deleteDownload(delete);
        }
        return returnValues;
    }

    public static void clearWebViews() {
        database.delete("WEBVIEWS", null, null);
    }

    /**
     * Without an _id, each call adds a new bookmark unless a unique constraint conflicts; the
     * NamedId overload replaces by id.
     */
    public static void insertBookmark(String name, String address) {
        ContentValues cv = new ContentValues();
        cv.put("title", name);
        cv.put("address", address);
        database.insertWithOnConflict("BOOKMARK", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Reads a row found by its own id, so the read flag is false.
     */
    private static DbQueueItem readPlayHistoryItem(Cursor cursor) {
        return readPlayHistory(cursor, false);
    }

    /**
     * Returns the user agent with this id, or null.
     */
    public static Session2 getUserAgent(long id) {
        Cursor cursor = null;
        try {
            cursor = database.query("USERAGENT", new String[]{"_id", "name", "userAgent", "custom"},
                    "_id=?", toIdArgs(id),
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                return readUserAgent(cursor);
            }
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Maps id, name, value and the custom flag; any positive stored value counts as custom.
     */
    private static Session2 readUserAgent(Cursor cursor) {
        long dbId = cursor.getLong(0);
        String name = cursor.getString(1);
        String value = cursor.getString(2);
        boolean custom = cursor.getInt(3) > 0;
        Session2 p = new Session2(dbId, name, value, custom);
        return p;
    }

    /**
     * Returns the first download whose file path matches exactly, or null.
     */
    public static DownloadItem getDownloadByFile(String input) {
        Cursor cursor = null;
        try {
            cursor = database.query("DOWNLOADS", DOWNLOAD_COLUMNS,
                    "file=?", new String[]{input},
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                return readDownload(cursor);
            }
            return null;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Returns an open cursor over HISTORY, newest first, filtered case-insensitively on url or
     * title when the term is non-empty. The caller must close it; readHistory maps its rows.
     */
    public static Cursor searchHistory(String searchTerm) {
        String where = null;
        String[] values = null;
        if (!TextUtils.isEmpty(searchTerm)) {
            String utd = "%" + searchTerm.toLowerCase() + "%";
            where = "lower(url) like ? OR lower(title) like ?";
            values = new String[]{utd, utd};
        }
        return database.query("HISTORY", HISTORY_COLUMNS,
                where, values,
                null,
                null, "date desc");
    }

    /**
     * Returns one IPTV entry by id, or null.
     */
    public static NamedId getIptv(long id) {
        Cursor cursor = null;
        try {
            cursor = database.query("IPTV_LIST", new String[]{"_id", "address", "displayName"},
                    "_id=?", toIdArgs(id),
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                return readIptv(cursor);
            }
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Passes the address before the display name to the NamedId constructor.
     */
    private static NamedId readIptv(Cursor cursor) {
        long id = cursor.getLong(0);
        String address = cursor.getString(1);
        String title = cursor.getString(2);
        NamedId i = new NamedId(id, address, title);
        return i;
    }

    public static void clearHistory() {
        database.delete("HISTORY", null, null);
    }

    /**
     * Returns an open cursor over every row by descending count, with no limit; the caller must
     * close it.
     */
    public static Cursor getMostVisitedCursor() {
        return database.query("MOSTVISITED", MOSTVISITED_COLUMNS,
                null, null,
                null,
                null, "count desc");
    }

    public static void clearMostVisited() {
        database.delete("MOSTVISITED", null, null);
    }

    /**
     * Matches the full user agent string exactly; the first row returned wins, and null means no
     * match.
     */
    public static Session2 getUserAgentByString(String s) {
        Cursor cursor = null;
        try {
            cursor = database.query("USERAGENT", new String[]{"_id", "name", "userAgent", "custom"},
                    "userAgent=?", new String[]{s},
                    null,
                    null, null);
            while (cursor.moveToNext()) {
                return readUserAgent(cursor);
            }
        } finally {
            closeQuietly(cursor);
        }
        return null;
    }

    /**
     * Serialises every row as a JSON object mapping column name to text. A null becomes an empty
     * string, so a restore writes an empty string where null used to be. The table name is joined
     * into the SQL; its only caller is backupTable, which receives the fixed names from
     * backupToJson.
     */
    private static JSONArray tableToJson(String myTable) {
        String selectQuery = "SELECT  * FROM " + myTable;
        Cursor cursor = null;
        JSONArray resultSet = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            resultSet = new JSONArray();

            // Using moveToFirst and then testing isAfterLast handles an empty table: isAfterLast
            // is true at once and an empty array is returned.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int totalColumn = cursor.getColumnCount();
                JSONObject rowObject = new JSONObject();
                for (int i = 0; i < totalColumn; i++) {
                    if (cursor.getColumnName(i) != null) {
                        try {
                            if (cursor.getString(i) != null) {
                                rowObject.put(cursor.getColumnName(i), cursor.getString(i));
                            } else {
                                rowObject.put(cursor.getColumnName(i), "");
                            }
                        } catch (Exception e) {
                            // Columns that cannot be read as text are left out of the backup
                        }
                    }
                }
                resultSet.put(rowObject);
                cursor.moveToNext();
            }
        } finally {
            closeQuietly(cursor);
        }
        return resultSet;
    }

    /**
     * Deletes every download row and reports whether any existed.
     */
    public static boolean clearDownloads() {
        return database.delete("DOWNLOADS", null, null) > 0;
    }

    /**
     * Counts rows with this exact path; a count query returns one row even when nothing matches.
     */
    public static boolean hasDownloadForFile(String file) {
        Cursor cursor = null;
        try {
            cursor = database.query("DOWNLOADS", new String[]{"count(*)"}, "file=?", new String[]{file}, null, null, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }


    /**
     * Matches on the lowercased-host id, so Example.com and example.com give the same answer; any
     * failure yields false.
     */
    public static boolean isSslIgnored(String host) {
        Cursor cursor = null;
        try {
            cursor = database.query("SSLIGNORE", new String[]{"count(*)"}, "_id=?", toIdArgs(toIdLower(host)), null, null, null);
            while (cursor.moveToNext()) {
                return cursor.getInt(0) > 0;
            }
        } catch (Throwable t) {
            AppSupport.logException(t);
            Log.w(LOG_TAG, "Ran out of cursors?", t);
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    /**
     * True when a row exists for the address's id. Errors are reported and give false, so a failed
     * lookup reports the video as not bad.
     */
    public static boolean isBadVideo(String address) {
        long id = toId(address);
        Cursor cursor = null;
        try {
            cursor = database.query("BAD_VIDEO", new String[]{"url"}, "_id=?", toIdArgs(id), null, null, null);
            while (cursor.moveToNext()) {
                return true;
            }
        } catch (Throwable t) {
            AppSupport.logException(t);
        } finally {
            closeQuietly(cursor);
        }
        return false;
    }

    public static void deleteBookmark(NamedId namedId) {
        database.delete("BOOKMARK", "_id=?", new String[]{"" + namedId.getId()});
    }

    /**
     * Loads the row first, so a missing id returns false without writing anything. The stored
     * position is capped at the loaded item's getUpdated value, and true is returned once the row
     * is found, even if the update itself throws.
     */
    public static boolean updatePlayHistoryPosition(long position, long internalId) {
        DbQueueItem item = getPlayHistoryById(internalId);
        boolean toReturn = false;

        if (item != null) {
            //Set the last position, if the position is after the duration than set to duration
            long lastPosition = position > item.getUpdated() ? item.getUpdated() : position;

            ContentValues cv = new ContentValues();
            cv.put("lastPosition", lastPosition);
            try {
                database.update("PLAYHISTORY", cv, "_id=?", toIdArgs(internalId));
            } catch (Throwable t) {
                Log.w(LOG_TAG, t);
                AppSupport.logException(t);
            }
            toReturn = true;
        }

        return toReturn;
    }

    /**
     * True when a row with the item's id was removed.
     */
    public static boolean deleteDownload(DownloadItem di) {
        return database.delete("DOWNLOADS", "_id=?", toIdArgs(di.getId())) > 0;
    }

    /**
     * The address must map to the same id that savePlayHistory used.
     */
    public static boolean updatePlayHistoryPositionForUrl(String lastVideoAddress, long position) {
        return updatePlayHistoryPosition(position, toId(lastVideoAddress));
    }

    /**
     * Wraps a single id as the selection argument for the _id=? clauses.
     */
    protected static String[] toIdArgs(long internalId) {
        return new String[]{String.valueOf(internalId)};
    }

    public static void deleteIptv(long id) {
        database.delete("IPTV_LIST", "_id=?", toIdArgs(id));
    }

    /**
     * Returns how many rows were removed.
     */
    public static int deletePlayHistory(long id) {
        return database.delete("PLAYHISTORY", "_id=?", toIdArgs(id));
    }

    /**
     * Null-safe close for finally blocks, where the cursor is still null if the query threw.
     */
    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Counts play history rows whose lastPosition is above 60000 or whose duration is negative;
     * the count query returns a single row.
     */
    public static int countWatchedVideos() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = database.query("PLAYHISTORY", new String[]{"count(*)"}, "lastPosition > 60000 OR duration < 0 ", null, null, null, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        } finally {
            closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Looks up by the address's id only; the null page address turns off the fallback.
     */
    public static DbQueueItem getLatestPlayHistoryByUrl(String videoAddress) {
        return getPlayHistoryByUrlAndTitle(videoAddress, null);
    }

    /**
     * Returns all play history rows, most recently played first, each built with the read flag
     * false and each costing one extra video size query.
     */
    public static ArrayList<DbQueueItem> getPlayHistoryList() {
        Cursor cursor = null;
        ArrayList<DbQueueItem> returnValues = new ArrayList<>();
        try {
            cursor = database.query("PLAYHISTORY", PLAYHISTORY_COLUMNS,
                    null, null,
                    null,
                    null, "lastPlayed DESC");
            while (cursor.moveToNext()) {
                DbQueueItem item = readPlayHistoryItem(cursor);
                returnValues.add(item);
            }
        } finally {
            closeQuietly(cursor);
        }

        return returnValues;
    }

    private static long toIdFromUrl(String videoAddress) {
        return toId(videoAddress);
    }

    /**
     * Returns every user agent sorted by name ascending; errors reach the caller after the cursor
     * is closed.
     */
    public static List<Session2> getUserAgents() {
        Cursor cursor = null;
        try {
            cursor = database.query("USERAGENT", new String[]{"_id", "name", "userAgent", "custom"},
                    null, null,
                    null,
                    null, "name ASC");
            List<Session2> toReturn = new ArrayList<>();
            while (cursor.moveToNext()) {
                toReturn.add(readUserAgent(cursor));
            }
            return toReturn;
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Returns stored web views in _id order. If reading a row throws IllegalStateException, it
     * queries only url and data length, logs each size, and rethrows with the largest length in
     * the message, chained to the first exception.
     */
    public static List<DataBlob> getWebViews() {
        List<DataBlob> webList = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query("WEBVIEWS", WEBVIEW_COLUMNS,
                    null, null,
                    null,
                    null, "_id");
            while (cursor.moveToNext()) {
                String url = cursor.getString(1);
                byte[] data = cursor.getBlob(2);
                boolean selected = cursor.getInt(3) > 0;
                DataBlob blob = new DataBlob(cursor.getInt(0), url, data, selected);
                webList.add(blob);
            }
        } catch (IllegalStateException ise) {
            // Report the sizes of the stored blobs to find the one that could not be read
            closeQuietly(cursor);
            // This reassigned cursor is the one the finally block closes.
            cursor = database.query("WEBVIEWS", new String[]{"url", "length(data)"},
                    null, null,
                    null,
                    null, null);
            int maxSizeL = -1;
            while (cursor.moveToNext()) {
                int length = cursor.getInt(1);
                if (length > maxSizeL) {
                    maxSizeL = length;
                }
                AppSupport.logMessage("Size " + cursor.getString(0) + " = " + length);
            }
            throw new IllegalStateException("Large blob " + maxSizeL, ise);
        } finally {
            closeQuietly(cursor);
        }
        return webList;
    }

    /**
     * Replaces tables from a backup string whose keys are table names and whose values are arrays
     * of row objects. A key with an empty array leaves its table as it is; otherwise the table is
     * emptied if it exists, and each row is inserted with every value as text, replacing on
     * conflict. Returns true once all keys are processed, and false when the text is not valid
     * JSON, has no keys, or a value has the wrong shape.
     */
    public static boolean restoreFromJson(String dbJson) {
        boolean ret = false;
        try {
            JSONObject json = new JSONObject(dbJson);
            JSONArray names = json.names();
            // names() is null for an empty object such as {}, which is reported and returns false.
            if (names == null) {
                AppSupport.logException(new Exception("Json had no keys: " + dbJson));
            } else {
                for (int i = 0; i < names.length(); i++) {
                    String key = names.getString(i);
                    if (json.has(key)) {
                        JSONArray records = json.getJSONArray(key);
                        if (records.length() > 0) {
                            Log.w(LOG_TAG, "Deleting content of table " + key);
                            // If the table does not exist, the delete is skipped, and the inserts
                            // that follow fail inside SQLite without throwing, because
                            // insertWithOnConflict reports errors by returning -1.
                            if (DatabaseHelper.tableExists(database, key)) {
                                database.delete(key, null, null);
                            }

                            // No transaction wraps these steps, so a JSONException on a later
                            // table leaves earlier tables already replaced.
                            for (int ii = 0; ii < records.length(); ii++) {
                                JSONObject record = records.getJSONObject(ii);
                                if (record != null) {
                                    Log.w(LOG_TAG, "Inserting record into table " + key);
                                    JSONArray recordKeys = record.names();
                                    ContentValues values = new ContentValues();
                                    for (int iii = 0; iii < recordKeys.length(); iii++) {
                                        String recordKey = recordKeys.getString(iii);
                                        // getString turns numbers into text, so an id of 42 is
                                        // inserted as the string 42 and left to the column's type
                                        // affinity.
                                        String value = record.getString(recordKey);
                                        values.put(recordKey, value);
                                    }
                                    database.insertWithOnConflict(key, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                }
                            }
                        }
                    }
                }
                ret = true;
            }
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Unable to restore dbJson", e);
            AppSupport.logException(e);
        }
        return ret;
    }

    /**
     * Marks the address as bad. The row is upserted with fresh added and updated times, then rows
     * last updated more than 2,592,000,000 ms ago are deleted, so marking again restarts the
     * 30-day period.
     */
    public static void markBadVideo(String address) {
        long id = toId(address);
        ContentValues cv = new ContentValues();
        cv.put("_id", id);
        cv.put("url", address);
        long time = System.currentTimeMillis();
        cv.put("added", time);
        cv.put("updated", time);
        database.insertWithOnConflict("BAD_VIDEO", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        // Drop entries not updated within the last 30 days
        String[] whereArgs = {String.valueOf(time - 1000L*60*60*24*30)};
        database.delete("BAD_VIDEO", "updated < ?", whereArgs);
    }

    /**
     * Builds a JSON object, indented four spaces, holding each listed table that has rows; QUEUE
     * and WEBVIEWS are not among the listed tables. Returns null if serialising fails.
     */
    public static String backupToJson() {
        JSONObject backup = new JSONObject();
        backupTable(backup, "BOOKMARK");
        backupTable(backup, "PLAYHISTORY");
        backupTable(backup, "VIDEOSIZE");
        backupTable(backup, "USERAGENT");
        backupTable(backup, "DOWNLOADS");
        backupTable(backup, "SSLIGNORE");
        backupTable(backup, "MOSTVISITED");
        backupTable(backup, "HISTORY");
        backupTable(backup, "IPTV_LIST");
        backupTable(backup, "BAD_VIDEO");
        try {
            return backup.toString(4);
        } catch (JSONException e) {
            Log.w(LOG_TAG, "Error generating json", e);
            AppSupport.logException(e);
        }
        return null;
    }

    public static String encryptString(String message)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        // Uses the key and IV from EncryptionKeys; decryptString uses the same pair, so text
        // round-trips only through these two methods with the same keys.
        return CryptoUtils.encrypt(EncryptionKeys.getSecretKey(), EncryptionKeys.getIv(), message);
    }

    public static String decryptString(String message)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        return CryptoUtils.decrypt(EncryptionKeys.getSecretKey(), EncryptionKeys.getIv(), message);
    }

    /**
     * Immutable size record, which getVideoSize builds from a VIDEOSIZE row.
     */
    public static class VideoSize {
        private final int width;
        private final int height;
        private final boolean adaptive;

        public VideoSize(int width, int height, boolean adaptive) {
            this.width = width;
            this.height = height;
            this.adaptive = adaptive;
        }

        public int getHeight() {
            return height;
        }

        // True when the other size covers a larger area than this one
        public boolean isLargerThan(VideoSize other) {
            int height1 = getHeight();
            int width1 = getWidth();
            // Area is width times height: 1920x1080 gives 2,073,600 and 1280x720 gives 921,600, so
            // calling this on the 1920 size with the 1280 size returns false.
            int area1 = height1 * width1;
            int height2 = other.getHeight();
            int width2 = other.getWidth();
            int area2 = height2 * width2;
            return area2 > area1;
        }

        public int getWidth() {
            return width;
        }

        /**
         * Both dimensions must be positive, so the -1 values saved by saveVideoSizeFromStrings
         * fail this check.
         */
        public boolean isValid() {
            return getWidth() > 0 && getHeight() > 0;
        }

        public boolean isAdaptive() {
            return adaptive;
        }
    }
}
