/*
 * Implements the Room database with two tables, Playlist and PlaylistItem, where each item row
 * points at its playlist and is removed by cascade when that playlist is deleted. createOpenHelper
 * wires a RoomOpenHelper delegate that creates, opens and validates the schema, then passes a
 * configuration to the factory from DatabaseConfiguration. createInvalidationTracker watches the
 * same two tables. The playlist DAO is created lazily, once per database instance, and
 * clearAllTables empties both tables inside one transaction before compacting the file.
 */
package com.gardelia.video.castitall.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import unnamed.RoomUtils;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDB_Impl extends AppDB {
  // Volatile so the unsynchronized first read in getPlaylistDao sees a fully constructed DAO
  // published by another thread.
  private volatile PlaylistDao _playlistDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate carries schema version 1. The two hash strings after it are the identity hash
    // written to room_master_table and the legacy hash, which Room compares on open to detect a
    // schema that changed without a migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Playlist` (`title` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `autoRemovePlayed` INTEGER NOT NULL, `added` INTEGER NOT NULL, `updated` INTEGER NOT NULL)");
        // ON DELETE CASCADE removes a playlist's items along with it, but only because onOpen
        // turns foreign_keys on for each connection.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistItem` (`playlistID` INTEGER NOT NULL, `title` TEXT NOT NULL, `position` INTEGER NOT NULL, `videoAddress` TEXT NOT NULL, `mimeType` TEXT, `secureURI` INTEGER NOT NULL, `poster` TEXT, `userAgent` TEXT, `referrer` TEXT, `originHeader` TEXT, `pageTitle` TEXT, `webPageAddress` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `added` INTEGER NOT NULL, `updated` INTEGER NOT NULL, FOREIGN KEY(`playlistID`) REFERENCES `Playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the schema identity hash. It must equal the hash passed to RoomOpenHelper
        // below, or opening fails with an identity mismatch.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8e9ce98bc683d61f2e06811fa768855')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the entity tables. room_master_table is not dropped and is rewritten when
        // createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `Playlist`");
        _db.execSQL("DROP TABLE IF EXISTS `PlaylistItem`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers a database built without any registered callbacks.
        if (AppDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDB_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is stored and foreign keys are enabled before the invalidation tracker and
        // user callbacks run, so both see an open connection with cascades active.
        AppDB_Impl.this.mDatabase = _db;
        _db.execSQL("PRAGMA foreign_keys = ON");
        AppDB_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDB_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDB_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) AppDB_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        RoomUtils.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
      }

      // Builds the expected TableInfo for each table and compares it with what TableInfo.read
      // finds on disk. The first mismatch throws with both descriptions, so a migration that
      // leaves a column type, nullability, key or foreign key different fails at open time.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsPlaylist = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type affinity, not-null flag and primary-key position.
        // Position 1 marks id as the single key column, and 0 means the column is not part of the
        // key.
        _columnsPlaylist.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPlaylist.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlaylist.put("autoRemovePlayed", new TableInfo.Column("autoRemovePlayed", "INTEGER", true, 0));
        _columnsPlaylist.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
        _columnsPlaylist.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlaylist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylist = new TableInfo("Playlist", _columnsPlaylist, _foreignKeysPlaylist, _indicesPlaylist);
        final TableInfo _existingPlaylist = TableInfo.read(_db, "Playlist");
        if (!_infoPlaylist.equals(_existingPlaylist)) {
          throw new IllegalStateException("Migration didn't properly handle Playlist(com.gardelia.video.castitall.queue.Playlist).\n"
                  + " Expected:\n" + _infoPlaylist + "\n"
                  + " Found:\n" + _existingPlaylist);
        }
        final HashMap<String, TableInfo.Column> _columnsPlaylistItem = new HashMap<String, TableInfo.Column>(15);
        _columnsPlaylistItem.put("playlistID", new TableInfo.Column("playlistID", "INTEGER", true, 0));
        _columnsPlaylistItem.put("title", new TableInfo.Column("title", "TEXT", true, 0));
        _columnsPlaylistItem.put("position", new TableInfo.Column("position", "INTEGER", true, 0));
        _columnsPlaylistItem.put("videoAddress", new TableInfo.Column("videoAddress", "TEXT", true, 0));
        // A false not-null flag matches the columns declared without NOT NULL in createAllTables,
        // such as mimeType, poster and the header fields.
        _columnsPlaylistItem.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0));
        _columnsPlaylistItem.put("secureURI", new TableInfo.Column("secureURI", "INTEGER", true, 0));
        _columnsPlaylistItem.put("poster", new TableInfo.Column("poster", "TEXT", false, 0));
        _columnsPlaylistItem.put("userAgent", new TableInfo.Column("userAgent", "TEXT", false, 0));
        _columnsPlaylistItem.put("referrer", new TableInfo.Column("referrer", "TEXT", false, 0));
        _columnsPlaylistItem.put("originHeader", new TableInfo.Column("originHeader", "TEXT", false, 0));
        _columnsPlaylistItem.put("pageTitle", new TableInfo.Column("pageTitle", "TEXT", false, 0));
        _columnsPlaylistItem.put("webPageAddress", new TableInfo.Column("webPageAddress", "TEXT", false, 0));
        _columnsPlaylistItem.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsPlaylistItem.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
        _columnsPlaylistItem.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlaylistItem = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the on-delete action, the on-update action, the
        // local columns and the referenced columns. They must mirror the FOREIGN KEY clause in
        // createAllTables.
        _foreignKeysPlaylistItem.add(new TableInfo.ForeignKey("Playlist", "CASCADE", "NO ACTION", Arrays.asList("playlistID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesPlaylistItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlaylistItem = new TableInfo("PlaylistItem", _columnsPlaylistItem, _foreignKeysPlaylistItem, _indicesPlaylistItem);
        final TableInfo _existingPlaylistItem = TableInfo.read(_db, "PlaylistItem");
        if (!_infoPlaylistItem.equals(_existingPlaylistItem)) {
          throw new IllegalStateException("Migration didn't properly handle PlaylistItem(com.gardelia.video.castitall.queue.PlaylistItem).\n"
                  + " Expected:\n" + _infoPlaylistItem + "\n"
                  + " Found:\n" + _existingPlaylistItem);
        }
      }
    }, "d8e9ce98bc683d61f2e06811fa768855", "59fb5970831b76b547f33eec369c008a");
    // The file name and context come from the Room configuration, and the RoomOpenHelper built
    // above is installed as the callback, so it receives every create, open and upgrade event.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty and only the two entity tables
    // are observed.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Playlist","PlaylistItem");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread unless the builder allowed main-thread queries, since the
    // deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Postpones foreign-key checks until commit, so deleting Playlist before PlaylistItem cannot
      // fail mid-transaction. With foreign keys on, deleting Playlist also cascades to its items.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `Playlist`");
      _db.execSQL("DELETE FROM `PlaylistItem`");
      super.setTransactionSuccessful();
    } finally {
      // Runs even when a delete throws, and rolls back if setTransactionSuccessful was not
      // reached.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages into the main file, so the VACUUM that follows
      // works on the complete data.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so compaction is skipped while the caller
      // still holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlaylistDao getPlaylistDao() {
    // Double-checked locking. The fast path returns without locking once the DAO is set, and the
    // second null check under the lock stops two threads from both creating a PlaylistDaoImpl.
    if (_playlistDao != null) {
      return _playlistDao;
    } else {
      synchronized(this) {
        if(_playlistDao == null) {
          _playlistDao = new PlaylistDaoImpl(this);
        }
        return _playlistDao;
      }
    }
  }
}
