/*
 * Stores and reads playlists and their items in a Room SQLite database. Writes go through
 * insertion adapters, an update adapter and reusable shared statements, all built in the
 * constructor. Reads run SQL queries and map each cursor row, column by column, into Playlist or
 * PlaylistItem objects. Plain write methods each open their own transaction and roll back if the
 * statement throws. Several methods wrap the PlaylistDao interface's default bodies in a
 * transaction so that the queries inside them act as one unit. Observable reads return LiveData
 * that reruns whenever the playlist table changes, paged reads return factories of LIMIT/OFFSET
 * data sources, and suspending methods hand their work to Room's coroutine helpers.
 */
package com.gardelia.video.castitall.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import com.gardelia.video.castitall.queue.Playlist;
import com.gardelia.video.castitall.queue.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import unnamed.CursorUtils;
import androidx.paging.DataSource;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import androidx.room.paging.LimitOffsetDataSource;
import unnamed.RoomUtils;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.jvm.functions.Function1;

/**
 * Implements the PlaylistDao contract against the one RoomDatabase passed to the constructor.
 * Every adapter and shared statement kept in the fields is tied to that database, so working with
 * another database means building a new instance rather than reusing this one.
 */
public final class PlaylistDaoImpl implements PlaylistDao {
  /**
   * Source of the transactions, cursors and invalidation tracker used by every method, and the
   * database that each adapter and shared statement below was created against.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole Playlist row with INSERT OR REPLACE. Only insertPlaylist uses it, because that
   * method needs the new row id back.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlaylist;

  /**
   * Writes whole PlaylistItem rows with INSERT OR REPLACE. It is shared by replaceItems, addItems
   * and insertItem, so all three overwrite a colliding row instead of failing on a unique-key
   * conflict.
   */
  private final EntityInsertionAdapter __insertionAdapterOfPlaylistItem;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlaylistItem;

  /**
   * Rewrites every column of a PlaylistItem found by its id; updateItems applies it to whole
   * lists.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPlaylistItem;

  /**
   * Deletes one Playlist row by id. A shared statement is compiled once and reused, so each caller
   * acquires it, binds it, runs it and releases it within a single call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylist;

  /**
   * Sets the autoRemovePlayed column for one playlist; setPlaylistShuffle is its only caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAutoRemovePlayed;

  /**
   * Deletes one PlaylistItem by its id; removeItem is its only caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeletePlaylistItem;

  /**
   * Sets one playlist's title; renamePlaylist is its only caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateTitle;

  /**
   * Empties the PlaylistItem table; resetSuspend runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlaylistItems;

  /**
   * Empties the Playlist table; clearAllItemsSuspend runs it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllPlaylists;

  /**
   * Builds every adapter and statement up front but compiles no SQL yet. Each createQuery string
   * is compiled only when its adapter or statement is first acquired. The anonymous subclasses
   * capture __db, so they work on the same database as the methods below.
   */
  public PlaylistDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPlaylist = new EntityInsertionAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 5 follow this column order, and bind fills them in the same order, so
        // adding a column means changing both together. An id of 0 passes through nullif as NULL,
        // which leaves the key to the database. Any other id is written as given and, under OR
        // REPLACE, overwrites a row it conflicts with.
        return "INSERT OR REPLACE INTO `Playlist`(`title`,`id`,`autoRemovePlayed`,`added`,`updated`) VALUES (?,nullif(?, 0),?,?,?)";
      }

      // Fills the five placeholders from one Playlist. A null title must go through bindNull,
      // because bindString does not accept null. The remaining fields are primitives and need no
      // null check.
      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        if (value.getTitle() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getTitle());
        }
        stmt.bindLong(2, value.getId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 or 0. The readers below turn any
        // non-zero value back into true.
        _tmp = value.getAutoRemovePlayed() ? 1 : 0;
        stmt.bindLong(3, _tmp);
        stmt.bindLong(4, value.getAdded());
        stmt.bindLong(5, value.getUpdated());
      }
    };
    this.__insertionAdapterOfPlaylistItem = new EntityInsertionAdapter<PlaylistItem>(__db) {
      @Override
      public String createQuery() {
        // There are fifteen placeholders in this column order, and bind fills indexes 1 to 15 in
        // the same order. Index 13 is id, wrapped in nullif, so an item with id 0 is inserted with
        // a NULL id and the database picks the key.
        return "INSERT OR REPLACE INTO `PlaylistItem`(`playlistID`,`title`,`position`,`videoAddress`,`mimeType`,`secureURI`,`poster`,`userAgent`,`referrer`,`originHeader`,`pageTitle`,`webPageAddress`,`id`,`added`,`updated`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,nullif(?, 0),?,?)";
      }

      // Every nullable string is bound each time, with bindNull when it is absent. The statement
      // is reused across items, so skipping a bind could carry over a value that an earlier item
      // bound at that index.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistItem value) {
        stmt.bindLong(1, value.getPlaylistID());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getPosition());
        if (value.getVideoAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoAddress());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMimeType());
        }
        final int _tmp;
        // secureURI is stored as 1 for true and 0 for false. The readers below treat any non-zero
        // value as true.
        _tmp = value.getSecureURI() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getPoster() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPoster());
        }
        if (value.getUserAgent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserAgent());
        }
        if (value.getReferrer() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReferrer());
        }
        if (value.getOriginHeader() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOriginHeader());
        }
        if (value.getPageTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPageTitle());
        }
        if (value.getWebPageAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWebPageAddress());
        }
        // This is the nullif placeholder. An id of 0 here becomes NULL, so the database assigns
        // the key instead of writing 0.
        stmt.bindLong(13, value.getId());
        stmt.bindLong(14, value.getAdded());
        stmt.bindLong(15, value.getUpdated());
      }
    };
    // Created but not kept; nothing in this DAO uses it.
    new EntityDeletionOrUpdateAdapter<Playlist>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Playlist` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Playlist value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__deletionAdapterOfPlaylistItem = new EntityDeletionOrUpdateAdapter<PlaylistItem>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `PlaylistItem` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistItem value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfPlaylistItem = new EntityDeletionOrUpdateAdapter<PlaylistItem>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT makes a constraint conflict stop this statement and throw. In
        // updateItems that skips setTransactionSuccessful, so items already updated earlier in the
        // list are rolled back. The id appears twice: once as a SET value at index 13 and once in
        // the WHERE clause at index 16.
        return "UPDATE OR ABORT `PlaylistItem` SET `playlistID` = ?,`title` = ?,`position` = ?,`videoAddress` = ?,`mimeType` = ?,`secureURI` = ?,`poster` = ?,`userAgent` = ?,`referrer` = ?,`originHeader` = ?,`pageTitle` = ?,`webPageAddress` = ?,`id` = ?,`added` = ?,`updated` = ? WHERE `id` = ?";
      }

      // Fills the same fifteen columns, in the same order, as the insert bind, then binds the id
      // again at 16 for the WHERE clause. An item whose id has no row updates nothing and raises
      // no error.
      @Override
      public void bind(SupportSQLiteStatement stmt, PlaylistItem value) {
        stmt.bindLong(1, value.getPlaylistID());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        stmt.bindLong(3, value.getPosition());
        if (value.getVideoAddress() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getVideoAddress());
        }
        if (value.getMimeType() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getMimeType());
        }
        final int _tmp;
        _tmp = value.getSecureURI() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getPoster() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPoster());
        }
        if (value.getUserAgent() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserAgent());
        }
        if (value.getReferrer() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getReferrer());
        }
        if (value.getOriginHeader() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOriginHeader());
        }
        if (value.getPageTitle() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getPageTitle());
        }
        if (value.getWebPageAddress() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getWebPageAddress());
        }
        stmt.bindLong(13, value.getId());
        stmt.bindLong(14, value.getAdded());
        stmt.bindLong(15, value.getUpdated());
        // Both index 13 and index 16 take value.getId(), so the row is found by its current id and
        // keeps that id. This adapter cannot move an item to a different id.
        stmt.bindLong(16, value.getId());
      }
    };
    // Uses the lowercase table name. SQLite table names are case-insensitive, so this deletes from
    // the same Playlist table that the adapters write to.
    this.__preparedStmtOfDeletePlaylist = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from playlist where id = ?";
        return _query;
      }
    };
    // Takes two arguments: the flag as 1 or 0 at index 1, and the playlist id at index 2.
    this.__preparedStmtOfUpdateAutoRemovePlayed = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Playlist SET autoRemovePlayed=? WHERE id = ?";
        return _query;
      }
    };
    // Matches on the item id alone, so the item is removed whichever playlist it belongs to.
    this.__preparedStmtOfDeletePlaylistItem = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE from PlaylistItem where id = ?";
        return _query;
      }
    };
    // Takes the title at index 1, which may be NULL, and the playlist id at index 2.
    this.__preparedStmtOfUpdateTitle = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE Playlist SET title=? WHERE id = ?";
        return _query;
      }
    };
    // Created but not kept; nothing in this DAO uses them.
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PlaylistItem SET title=? WHERE id = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE PlaylistItem SET position=? WHERE id = ?";
        return _query;
      }
    };
    // Has no WHERE clause, so every item of every playlist is deleted.
    this.__preparedStmtOfDeleteAllPlaylistItems = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM PlaylistItem";
        return _query;
      }
    };
    // Has no WHERE clause and touches only the Playlist table, so every Playlist row goes and this
    // statement leaves PlaylistItem rows in place.
    this.__preparedStmtOfDeleteAllPlaylists = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM Playlist";
        return _query;
      }
    };
  }

  /**
   * Returns the rowid SQLite reports for the written row. For a Playlist whose id is 0, that is
   * the key the database assigned after nullif turned 0 into NULL. The insert sits in a
   * transaction like every write method here.
   */
  @Override
  public long insertPlaylist(final Playlist list) {
    // Throws rather than proceed when this thread carries a suspending transaction's context but
    // is not inside that transaction. Every blocking method that calls this check does so before
    // it touches the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId acquires the compiled insert, binds the Playlist, executes it and
      // releases it. Nothing needs releasing here afterwards.
      long _result = __insertionAdapterOfPlaylist.insertAndReturnId(list);
      // Marking the transaction successful before endTransaction is what commits it. If an
      // exception comes before this line, the transaction stays unmarked and endTransaction in
      // finally rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes the playlist with the given id. An id with no row deletes nothing and reports nothing,
   * because the affected-row count from executeUpdateDelete is ignored.
   */
  @Override
  public void deletePlaylist(final long listID) {
    __db.assertNotSuspendingTransaction();
    // The argument is bound before the transaction opens. The statement is released in finally,
    // after endTransaction, so it is returned even when the delete throws. While this call holds
    // it, other callers of acquire get a separate statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylist.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, listID);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylist.release(_stmt);
    }
  }

  /**
   * Reads one playlist by id and returns null when no row matches. The cursor and the pooled query
   * are both released in finally, even if mapping a column throws.
   */
  @Override
  public Playlist getPlaylistById(final long id) {
    final String _sql = "SELECT * FROM playlist where id = ?";
    // Acquires a pooled query object sized for one argument. The release in finally hands it back
    // to the pool, so it must not be used after this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      // Each column index is looked up by name once, before any row is read. The mapping below
      // therefore follows the names rather than the column order that SELECT * returns.
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAutoRemovePlayed = CursorUtils.getColumnIndex(_cursor, "autoRemovePlayed");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      final Playlist _result;
      // moveToFirst is false on an empty result, and that is the only path that returns null. Any
      // rows after the first are ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final boolean _tmpAutoRemovePlayed;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAutoRemovePlayed);
        // Any non-zero stored value reads as true, so 1 and 2 both give true and 0 gives false.
        _tmpAutoRemovePlayed = _tmp != 0;
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new Playlist(_tmpTitle,_tmpId,_tmpAutoRemovePlayed,_tmpAdded,_tmpUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Updates all items in one transaction, so one item that aborts on a constraint conflict also
   * rolls back the updates before it. An empty list opens and commits an empty transaction.
   */
  @Override
  public void updateItems(final List<PlaylistItem> list) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds and runs the update once for each item and sums the affected rows;
      // that total is discarded here.
      __updateAdapterOfPlaylistItem.handleMultiple(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns LiveData that runs the query when it is observed and again each time the invalidation
   * tracker reports a change to the playlist table. An id with no row emits null.
   */
  @Override
  public LiveData<Playlist> observePlaylist(final long id) {
    // LIMIT 1 keeps the result to at most one row, so the callable maps a single Playlist or
    // nothing.
    final String _sql = "SELECT * from playlist where id = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The false flag runs each query outside a transaction. The callable may run many times, so
    // the pooled query is bound once here and kept until the callable is finalized.
    return __db.getInvalidationTracker().createLiveData(new String[]{"playlist"}, false, new Callable<Playlist>() {
      @Override
      public Playlist call() {
        final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
        try {
          final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
          final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfAutoRemovePlayed = CursorUtils.getColumnIndex(_cursor, "autoRemovePlayed");
          final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
          final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
          final Playlist _result;
          if(_cursor.moveToFirst()) {
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final boolean _tmpAutoRemovePlayed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoRemovePlayed);
            _tmpAutoRemovePlayed = _tmp != 0;
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            _result = new Playlist(_tmpTitle,_tmpId,_tmpAutoRemovePlayed,_tmpAdded,_tmpUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The query object must survive for the next
          // rerun after an invalidation.
          _cursor.close();
        }
      }

      // Releases the pooled query only when the callable is finalized. No rerun can need it after
      // that point.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns LiveData of every playlist sorted by title ascending, refreshed whenever the playlist
   * table changes. An empty table emits an empty list, not null. In ascending order SQLite places
   * NULL titles before any text.
   */
  @Override
  public LiveData<List<Playlist>> getAllPlaylists() {
    final String _sql = "SELECT * FROM playlist ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"playlist"}, false, new Callable<List<Playlist>>() {
      @Override
      public List<Playlist> call() {
        final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
        try {
          final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
          final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfAutoRemovePlayed = CursorUtils.getColumnIndex(_cursor, "autoRemovePlayed");
          final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
          final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
          // Sizes the list to the row count up front. moveToNext starts before the first row, so
          // each row is visited exactly once.
          final List<Playlist> _result = new ArrayList<Playlist>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Playlist _item;
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final boolean _tmpAutoRemovePlayed;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAutoRemovePlayed);
            _tmpAutoRemovePlayed = _tmp != 0;
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            _item = new Playlist(_tmpTitle,_tmpId,_tmpAutoRemovePlayed,_tmpAdded,_tmpUpdated);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns a factory rather than data. Each create call builds a LimitOffsetDataSource that pages
   * through the title-sorted query with LIMIT and OFFSET and is invalidated when the playlist
   * table changes. The paging library then asks the factory for a fresh source, and every source
   * from this factory shares the one query bound here.
   */
  @Override
  public DataSource.Factory<Integer, Playlist> getPlaylistsPaged() {
    final String _sql = "SELECT * FROM playlist ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, Playlist>() {
      @Override
      public LimitOffsetDataSource<Playlist> create() {
        return new LimitOffsetDataSource<Playlist>(__db, _statement, false, "playlist") {
          // Maps only the rows in the cursor it is given. The data source hands over a cursor
          // already cut down to the requested page.
          @Override
          protected List<Playlist> convertRows(Cursor cursor) {
            final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(cursor, "title");
            final int _cursorIndexOfId = CursorUtils.getColumnIndex(cursor, "id");
            final int _cursorIndexOfAutoRemovePlayed = CursorUtils.getColumnIndex(cursor, "autoRemovePlayed");
            final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(cursor, "added");
            final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(cursor, "updated");
            final List<Playlist> _result = new ArrayList<Playlist>(cursor.getCount());
            while(cursor.moveToNext()) {
              final Playlist _item;
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final boolean _tmpAutoRemovePlayed;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfAutoRemovePlayed);
              _tmpAutoRemovePlayed = _tmp != 0;
              final long _tmpAdded;
              _tmpAdded = cursor.getLong(_cursorIndexOfAdded);
              final long _tmpUpdated;
              _tmpUpdated = cursor.getLong(_cursorIndexOfUpdated);
              _item = new Playlist(_tmpTitle,_tmpId,_tmpAutoRemovePlayed,_tmpAdded,_tmpUpdated);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * The argument is bound against playlistID, so the query returns the item with the highest
   * position in that playlist, or null when the playlist has no items. For example, if playlist 7
   * holds positions 0, 1 and 4, passing 7 returns the item at position 4.
   */
  @Override
  public PlaylistItem getItemById(final long itemID) {
    final String _sql = "SELECT * FROM PlaylistItem WHERE playlistID = ? ORDER BY position DESC LIMIT 1  ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, itemID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
      final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
      final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
      final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
      final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
      final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
      final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
      final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
      final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      final PlaylistItem _result;
      // Only the first row is read. ORDER BY position DESC with LIMIT 1 has already chosen the
      // highest position, and equal positions come back in whatever order SQLite returns them.
      if(_cursor.moveToFirst()) {
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpVideoAddress;
        _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpSecureUri;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
        _tmpSecureUri = _tmp != 0;
        final String _tmpPoster;
        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        final String _tmpOriginHeader;
        _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
        final String _tmpPageTitle;
        _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        final String _tmpWebPageAddress;
        _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Pages the items of one playlist in ascending position order. Each data source watches the
   * whole playlistitem table, so a change to an item in any playlist invalidates it and the paging
   * library rebuilds it from this factory. listID is bound once and shared by every source the
   * factory creates.
   */
  @Override
  public DataSource.Factory<Integer, PlaylistItem> getItemsPaged(final long listID) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? ORDER BY position ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    return new DataSource.Factory<Integer, PlaylistItem>() {
      @Override
      public LimitOffsetDataSource<PlaylistItem> create() {
        // The table name given here decides which table's changes invalidate the source. It is the
        // lowercase spelling of PlaylistItem, which SQLite treats as the same table.
        return new LimitOffsetDataSource<PlaylistItem>(__db, _statement, false, "playlistitem") {
          @Override
          protected List<PlaylistItem> convertRows(Cursor cursor) {
            final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(cursor, "playlistID");
            final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(cursor, "title");
            final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(cursor, "position");
            final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(cursor, "videoAddress");
            final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(cursor, "mimeType");
            final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(cursor, "secureURI");
            final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(cursor, "poster");
            final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(cursor, "userAgent");
            final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(cursor, "referrer");
            final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(cursor, "originHeader");
            final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(cursor, "pageTitle");
            final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(cursor, "webPageAddress");
            final int _cursorIndexOfId = CursorUtils.getColumnIndex(cursor, "id");
            final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(cursor, "added");
            final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(cursor, "updated");
            final List<PlaylistItem> _result = new ArrayList<PlaylistItem>(cursor.getCount());
            while(cursor.moveToNext()) {
              final PlaylistItem _item;
              final long _tmpPlaylistId;
              _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
              final String _tmpTitle;
              _tmpTitle = cursor.getString(_cursorIndexOfTitle);
              final int _tmpPosition;
              _tmpPosition = cursor.getInt(_cursorIndexOfPosition);
              final String _tmpVideoAddress;
              _tmpVideoAddress = cursor.getString(_cursorIndexOfVideoAddress);
              final String _tmpMimeType;
              _tmpMimeType = cursor.getString(_cursorIndexOfMimeType);
              final boolean _tmpSecureUri;
              final int _tmp;
              _tmp = cursor.getInt(_cursorIndexOfSecureUri);
              _tmpSecureUri = _tmp != 0;
              final String _tmpPoster;
              _tmpPoster = cursor.getString(_cursorIndexOfPoster);
              final String _tmpUserAgent;
              _tmpUserAgent = cursor.getString(_cursorIndexOfUserAgent);
              final String _tmpReferrer;
              _tmpReferrer = cursor.getString(_cursorIndexOfReferrer);
              final String _tmpOriginHeader;
              _tmpOriginHeader = cursor.getString(_cursorIndexOfOriginHeader);
              final String _tmpPageTitle;
              _tmpPageTitle = cursor.getString(_cursorIndexOfPageTitle);
              final String _tmpWebPageAddress;
              _tmpWebPageAddress = cursor.getString(_cursorIndexOfWebPageAddress);
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              final long _tmpAdded;
              _tmpAdded = cursor.getLong(_cursorIndexOfAdded);
              final long _tmpUpdated;
              _tmpUpdated = cursor.getLong(_cursorIndexOfUpdated);
              _item = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Returns the items of one playlist whose position lies in the inclusive range fromPosition to
   * toPosition. For example, 2 and 4 match positions 2, 3 and 4. If fromPosition is above
   * toPosition, the list is empty. The SQL has no ORDER BY, so callers must not rely on the rows
   * coming back in position order.
   */
  @Override
  public List<PlaylistItem> getItemsRange(final long listID, final int fromPosition,
      final int toPosition) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? AND position>=? AND position <=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, fromPosition);
    _argIndex = 3;
    _statement.bindLong(_argIndex, toPosition);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
      final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
      final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
      final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
      final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
      final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
      final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
      final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
      final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      // When no row matches, the result is an empty list, never null.
      final List<PlaylistItem> _result = new ArrayList<PlaylistItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PlaylistItem _item;
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpVideoAddress;
        _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpSecureUri;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
        _tmpSecureUri = _tmp != 0;
        final String _tmpPoster;
        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        final String _tmpOriginHeader;
        _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
        final String _tmpPageTitle;
        _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        final String _tmpWebPageAddress;
        _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _item = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Finds the item just before index, meaning the highest position strictly below it within the
   * playlist. With positions 0, 2 and 5, index 5 gives the item at 2, index 1 gives the item at 0,
   * and index 0 gives null.
   */
  @Override
  public PlaylistItem getItemAtIndex(final long listID, final int index) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? AND position<? ORDER BY position DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, index);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
      final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
      final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
      final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
      final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
      final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
      final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
      final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
      final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      final PlaylistItem _result;
      if(_cursor.moveToFirst()) {
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpVideoAddress;
        _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpSecureUri;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
        _tmpSecureUri = _tmp != 0;
        final String _tmpPoster;
        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        final String _tmpOriginHeader;
        _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
        final String _tmpPageTitle;
        _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        final String _tmpWebPageAddress;
        _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Runs the interface's default getNextItemOrNull body inside one transaction. The queries it
   * issues therefore see a single database state, and any writes it makes commit or roll back
   * together. An exception skips setTransactionSuccessful and rolls back.
   */
  @Override
  public PlaylistItem getNextItemOrNull(final long listID, final long after_id) {
    __db.beginTransaction();
    try {
      PlaylistItem _result = PlaylistDao.DefaultImpls.getNextItemOrNull(PlaylistDaoImpl.this,listID,after_id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Uses the same transactional wrapper as getNextItemOrNull, here around the interface's default
   * getNextItemOrDefault body.
   */
  @Override
  public PlaylistItem getNextItemOrDefault(final long listID, final long after_id) {
    __db.beginTransaction();
    try {
      PlaylistItem _result = PlaylistDao.DefaultImpls.getNextItemOrDefault(PlaylistDaoImpl.this,listID,after_id);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Suspending form of the next-item lookup. withTransaction runs the interface's default suspend
   * body inside a Room transaction and resumes the caller's continuation with its result or
   * failure.
   */
  @Override
  public Object findNextItemSuspend(final long listID, final long after_item_id,
      Continuation<? super PlaylistItem> continuation) {
    return androidx.room.RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super PlaylistItem>, Object>() {
      @Override
      public Object invoke(Continuation<? super PlaylistItem> cont) {
        // Passes the continuation that withTransaction supplies, not the outer one, so the body
        // resumes inside the transaction's scope.
        return PlaylistDao.DefaultImpls.findNextItemSuspend(PlaylistDaoImpl.this, listID, after_item_id, cont);
      }
    }, continuation);
  }

  /**
   * Returns the item with the smallest position greater than after_position, or null at the end of
   * the playlist. With positions 0, 2 and 5, after_position 2 gives the item at 5 and
   * after_position 5 gives null. Gaps in the positions are skipped over.
   */
  @Override
  public PlaylistItem getNextItem(final long listID, final int after_position) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? AND position>? ORDER BY position ASC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, after_position);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
      final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
      final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
      final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
      final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
      final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
      final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
      final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
      final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      final PlaylistItem _result;
      if(_cursor.moveToFirst()) {
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpVideoAddress;
        _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpSecureUri;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
        _tmpSecureUri = _tmp != 0;
        final String _tmpPoster;
        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        final String _tmpOriginHeader;
        _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
        final String _tmpPageTitle;
        _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        final String _tmpWebPageAddress;
        _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Matches on both playlist id and item id, so an item id that exists only in another playlist
   * returns null here. The before_item_id argument is simply the id of the item to load.
   */
  @Override
  public PlaylistItem getItemByIdInPlaylist(final long listID, final long before_item_id) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? AND id=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, before_item_id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
      final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
      final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
      final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
      final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
      final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
      final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
      final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
      final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
      final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
      final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
      final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
      final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
      final PlaylistItem _result;
      if(_cursor.moveToFirst()) {
        final long _tmpPlaylistId;
        _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        final int _tmpPosition;
        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
        final String _tmpVideoAddress;
        _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpSecureUri;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
        _tmpSecureUri = _tmp != 0;
        final String _tmpPoster;
        _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
        final String _tmpUserAgent;
        _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
        final String _tmpReferrer;
        _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
        final String _tmpOriginHeader;
        _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
        final String _tmpPageTitle;
        _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
        final String _tmpWebPageAddress;
        _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        _result = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Suspending counterpart of getItemByIdInPlaylist. CoroutinesRoom.execute runs the same query
   * outside a transaction, because of the false flag, and resumes the continuation with the item
   * or null.
   */
  @Override
  public Object loadItem(final long listID, final long before_item_id,
      Continuation<? super PlaylistItem> continuation) {
    final String _sql = "SELECT * FROM playlistitem WHERE playlistID = ? AND id=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, listID);
    _argIndex = 2;
    _statement.bindLong(_argIndex, before_item_id);
    return androidx.room.CoroutinesRoom.execute(__db, false, new Callable<PlaylistItem>() {
      @Override
      public PlaylistItem call() {
        final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
        try {
          final int _cursorIndexOfPlaylistId = CursorUtils.getColumnIndex(_cursor, "playlistID");
          final int _cursorIndexOfTitle = CursorUtils.getColumnIndex(_cursor, "title");
          final int _cursorIndexOfPosition = CursorUtils.getColumnIndex(_cursor, "position");
          final int _cursorIndexOfVideoAddress = CursorUtils.getColumnIndex(_cursor, "videoAddress");
          final int _cursorIndexOfMimeType = CursorUtils.getColumnIndex(_cursor, "mimeType");
          final int _cursorIndexOfSecureUri = CursorUtils.getColumnIndex(_cursor, "secureURI");
          final int _cursorIndexOfPoster = CursorUtils.getColumnIndex(_cursor, "poster");
          final int _cursorIndexOfUserAgent = CursorUtils.getColumnIndex(_cursor, "userAgent");
          final int _cursorIndexOfReferrer = CursorUtils.getColumnIndex(_cursor, "referrer");
          final int _cursorIndexOfOriginHeader = CursorUtils.getColumnIndex(_cursor, "originHeader");
          final int _cursorIndexOfPageTitle = CursorUtils.getColumnIndex(_cursor, "pageTitle");
          final int _cursorIndexOfWebPageAddress = CursorUtils.getColumnIndex(_cursor, "webPageAddress");
          final int _cursorIndexOfId = CursorUtils.getColumnIndex(_cursor, "id");
          final int _cursorIndexOfAdded = CursorUtils.getColumnIndex(_cursor, "added");
          final int _cursorIndexOfUpdated = CursorUtils.getColumnIndex(_cursor, "updated");
          final PlaylistItem _result;
          if(_cursor.moveToFirst()) {
            final long _tmpPlaylistId;
            _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            final String _tmpVideoAddress;
            _tmpVideoAddress = _cursor.getString(_cursorIndexOfVideoAddress);
            final String _tmpMimeType;
            _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
            final boolean _tmpSecureUri;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSecureUri);
            _tmpSecureUri = _tmp != 0;
            final String _tmpPoster;
            _tmpPoster = _cursor.getString(_cursorIndexOfPoster);
            final String _tmpUserAgent;
            _tmpUserAgent = _cursor.getString(_cursorIndexOfUserAgent);
            final String _tmpReferrer;
            _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer);
            final String _tmpOriginHeader;
            _tmpOriginHeader = _cursor.getString(_cursorIndexOfOriginHeader);
            final String _tmpPageTitle;
            _tmpPageTitle = _cursor.getString(_cursorIndexOfPageTitle);
            final String _tmpWebPageAddress;
            _tmpWebPageAddress = _cursor.getString(_cursorIndexOfWebPageAddress);
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpAdded;
            _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            final long _tmpUpdated;
            _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
            _result = new PlaylistItem(_tmpPlaylistId,_tmpTitle,_tmpPosition,_tmpVideoAddress,_tmpMimeType,_tmpSecureUri,_tmpPoster,_tmpUserAgent,_tmpReferrer,_tmpOriginHeader,_tmpPageTitle,_tmpWebPageAddress,_tmpId,_tmpAdded,_tmpUpdated);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // This callable runs only once, unlike the LiveData queries, so the pooled query can be
          // released right after its cursor.
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Inserts every item with INSERT OR REPLACE in one transaction, overwriting rows that collide on
   * a key. Rows not in the list stay in the table, so this does not remove items that have been
   * dropped. If any insert throws, all of them roll back.
   */
  @Override
  public void replaceItems(final List<PlaylistItem> items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Reuses one compiled insert for the whole list, rebinding all fifteen columns for each
      // item.
      __insertionAdapterOfPlaylistItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Performs the same OR REPLACE insert as replaceItems, taking a varargs array. A call with no
   * items commits an empty transaction.
   */
  @Override
  public void addItems(final PlaylistItem... items) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistItem.insert(items);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Wraps the interface's default appendItems body in one transaction, so all of its reads and
   * writes commit together or roll back together if it throws.
   */
  @Override
  public void appendItems(final List<PlaylistItem> list) {
    __db.beginTransaction();
    try {
      PlaylistDao.DefaultImpls.appendItems(PlaylistDaoImpl.this,list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes one item by id, whatever its playlist. The remaining items keep their positions, so a
   * gap is left: removing position 2 from 0, 1, 2, 3 leaves 0, 1, 3, which getNextItem and
   * getItemAtIndex step across.
   */
  @Override
  public void removeItem(final long itemID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeletePlaylistItem.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, itemID);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeletePlaylistItem.release(_stmt);
    }
  }

  /**
   * Single-item form of the OR REPLACE insert. An item with id 0 gets a key chosen by the
   * database, and this method does not return that key.
   */
  @Override
  public void insertItem(final PlaylistItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlaylistItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Sets the title of one playlist. A null title is stored as NULL, and an unknown id changes
   * nothing without raising an error.
   */
  @Override
  public void renamePlaylist(final long id, final String title) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTitle.acquire();
    int _argIndex = 1;
    // Index 1 is bound on every call, with bindNull for a null title. The acquired statement may
    // be a reused one that still holds the previous caller's binding.
    if (title == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, title);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTitle.release(_stmt);
    }
  }

  /**
   * Writes the shuffle argument into the autoRemovePlayed column of the given playlist, as 1 for
   * true and 0 for false. observePlaylist and getAllPlaylists observers get the new value through
   * the invalidation tracker.
   */
  @Override
  public void setPlaylistShuffle(final long listID, final boolean shuffle) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateAutoRemovePlayed.acquire();
    int _argIndex = 1;
    final int _tmp;
    // Encodes shuffle as 1 or 0, the same encoding the readers decode with != 0.
    _tmp = shuffle ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, listID);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateAutoRemovePlayed.release(_stmt);
    }
  }

  /**
   * Deletes every PlaylistItem row in every playlist. The true flag has CoroutinesRoom.execute
   * treat the callable as transaction work, and the explicit begin and end inside the callable
   * make the delete commit or roll back as a whole.
   */
  @Override
  public Object resetSuspend(Continuation<? super Unit> continuation) {
    return androidx.room.CoroutinesRoom.execute(__db, true, new Callable<Unit>() {

      @Override
      public Unit call() throws Exception {
        // Acquired inside the callable, so the statement is held only on the thread that actually
        // runs the delete and is released there.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPlaylistItems.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // Unit.INSTANCE is the value a Kotlin suspend function returning Unit resumes with.
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllPlaylistItems.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Deletes every Playlist row. The statement touches only the Playlist table, so PlaylistItem
   * rows are not removed by it.
   */
  @Override
  public Object clearAllItemsSuspend(Continuation<? super Unit> continuation) {
    return androidx.room.CoroutinesRoom.execute(__db, true, new Callable<Unit>() {

      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllPlaylists.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAllPlaylists.release(_stmt);
        }
      }
    }, continuation);
  }

  /**
   * Runs the interface's default advanceSuspend body inside withTransaction, so its queries and
   * writes commit as one unit or roll back together if it throws. The continuation resumes with
   * Unit when the body finishes.
   */
  @Override
  public Object advanceSuspend(Continuation<? super Unit> continuation) {
    return androidx.room.RoomDatabaseKt.withTransaction(__db, new Function1<Continuation<? super Unit>, Object>() {
      @Override
      public Object invoke(Continuation<? super Unit> cont) {
        return PlaylistDao.DefaultImpls.advanceSuspend(PlaylistDaoImpl.this, cont);
      }
    }, continuation);
  }
}
