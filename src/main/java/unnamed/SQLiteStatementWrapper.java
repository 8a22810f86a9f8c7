/*
 * Adapts an Android SQLiteStatement to the androidx SupportSQLiteStatement interface. The same
 * statement goes to the SqliteProgramBinder superclass, which supplies the bind methods this class
 * does not declare. Each execute and simple-query method forwards directly to the wrapped
 * statement and returns its result unchanged.
 */
package unnamed;

import android.database.sqlite.SQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

class SQLiteStatementWrapper extends SqliteProgramBinder implements SupportSQLiteStatement {

    private final SQLiteStatement statement;

    SQLiteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public void execute() {
        this.statement.execute();
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return this.statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return this.statement.simpleQueryForString();
    }

}
