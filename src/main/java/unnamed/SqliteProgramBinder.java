/*
 * Adapts a platform SQLiteProgram to the SupportSQLiteProgram interface by forwarding each bind,
 * clear and close call with the same arguments.
 */
package unnamed;

import android.database.sqlite.SQLiteProgram;

import androidx.sqlite.db.SupportSQLiteProgram;

class SqliteProgramBinder implements SupportSQLiteProgram {

    private final SQLiteProgram program;

    SqliteProgramBinder(SQLiteProgram program) {
        this.program = program;
    }

    /**
     * Indexes are 1-based, as with SQLiteProgram, and each refers to the matching ? placeholder in
     * the statement.
     */
    @Override
    public void bindNull(int i) {
        program.bindNull(i);
    }

    @Override
    public void bindDouble(int i, double d) {
        program.bindDouble(i, d);
    }

    @Override
    public void bindLong(int i, long l) {
        program.bindLong(i, l);
    }

    @Override
    public void bindString(int i, String s) {
        program.bindString(i, s);
    }

    @Override
    public void bindBlob(int i, byte[] bytes) {
        program.bindBlob(i, bytes);
    }

    @Override
    public void clearBindings() {
        // Drops every bound value, so the statement can be bound again for reuse.
        program.clearBindings();
    }

    /**
     * Releases the wrapped program; no further binds should follow.
     */
    @Override
    public void close() {
        program.close();
    }
}
