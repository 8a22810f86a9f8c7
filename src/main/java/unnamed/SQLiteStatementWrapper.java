package unnamed;

import android.database.sqlite.SQLiteStatement;

class SQLiteStatementWrapper extends SqliteProgramBinder implements SqlStatement {

    private final SQLiteStatement statement;

    SQLiteStatementWrapper(SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    @Override
    public int executeUpdateDelete() {
        return this.statement.executeUpdateDelete();
    }

    @Override
    public long executeInsert() {
        return this.statement.executeInsert();
    }

}
