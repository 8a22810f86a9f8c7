/*
 * Two static Room helpers. queryCursor runs a query and can swap a windowed cursor for an
 * in-memory copy. dropFtsSyncTriggers removes every trigger whose name begins with the Room FTS
 * content-sync prefix.
 */
package unnamed;

import android.database.AbstractWindowedCursor;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

public class RoomUtils {

    public static Cursor queryCursor(RoomDatabase db, SupportSQLiteQuery query, boolean copy) {
        Cursor cursor = db.query(query);
        if (copy && cursor instanceof AbstractWindowedCursor) {
            AbstractWindowedCursor awc = (AbstractWindowedCursor) cursor;
            final int rowCount = awc.getCount();
            // When no window has been filled yet, numRows equals rowCount, so only the SDK check
            // can force a copy.
            final int numRows = awc.hasWindow() ? awc.getWindow().getNumRows() : rowCount;
            // Before M a copy is always made. From M on, a copy is made only when the window holds
            // fewer rows than the full result, e.g. a window of 500 rows out of 2000.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M || numRows < rowCount) {
                // copyAndClose closes the original cursor, so the caller owns only the returned
                // one.
                cursor = CursorUtil.copyAndClose(awc);
            }
        }
        return cursor;
    }

    public static void dropFtsSyncTriggers(SupportSQLiteDatabase db) {
        List<String> existingTriggers = new ArrayList<>();

        Cursor cur = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");
        try {
            while (cur.moveToNext()) {
                existingTriggers.add(cur.getString(0));
            }
        } finally {
            cur.close();
        }

        // Trigger names are collected and the cursor is closed first, so no DROP runs while the
        // sqlite_master query is still open.
        for (String trigger : existingTriggers) {
            if (trigger.startsWith("room_fts_content_sync_")) {
                db.execSQL("DROP TRIGGER IF EXISTS " + trigger);
            }
        }
    }
}
