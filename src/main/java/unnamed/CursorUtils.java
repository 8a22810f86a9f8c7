package unnamed;

import android.database.Cursor;

import androidx.room.util.CursorUtil;

/**
 * The generated DAOs' name for androidx.room.util.CursorUtil; each member hands on to its namesake.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static int getColumnIndex(Cursor cursor, String name) {
        return CursorUtil.getColumnIndex(cursor, name);
    }

    public static int getColumnIndexOrThrow(Cursor cursor, String name) {
        return CursorUtil.getColumnIndexOrThrow(cursor, name);
    }
}
