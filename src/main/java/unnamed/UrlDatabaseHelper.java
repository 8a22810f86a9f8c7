package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SQLite file behind UrlCache: table "ampsu" maps a generated id (genID) to its URL, with the
 * times it was added and last read (updated).
 */
public class UrlDatabaseHelper extends SQLiteOpenHelper {
    public UrlDatabaseHelper(Context context) {
        super(context, "urlcache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ampsu (genID TEXT PRIMARY KEY, url TEXT, added INTEGER, updated INTEGER DEFAULT (CAST(strftime('%s','now') AS INTEGER) * 1000))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS ampsu");
        onCreate(db);
    }
}
