/*
 * Holds a fixed column and row count and leaves applying them to a database to subclasses.
 */
package unnamed;

public abstract class GridSpec {
    public final int columns;
    public final int rows;

    public GridSpec(int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
    }

    public abstract void apply(SqliteDatabase sqliteDatabase);
}
