/*
 * Closeable database abstraction over the SupportSQLite types. It offers compiled statements, raw
 * and structured queries, plain SQL execution, transaction control and a listing of attached
 * databases as name pairs.
 */
package unnamed;

import android.database.Cursor;
import android.util.Pair;

import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {
	SupportSQLiteStatement compileStatement(String query);

    void beginTransaction();

	void endTransaction();

	void execSQL(String sql);

	boolean isOpen();

	Cursor query(SupportSQLiteQuery query);

	Cursor rawQuery(String query);

    String getPath();

	void setTransactionSuccessful();

	List<Pair<String, String>> getAttachedDbs();

	boolean inTransaction();
}
