/*
 * Implements DiscoveredServiceDao with Room and plain SQL. Writes go through an insertion adapter
 * and a deletion adapter built once in the constructor, and each write runs in its own
 * transaction. Reads acquire a pooled RoomSQLiteQuery, open a cursor, map the columns by name into
 * DiscoveredService objects, and close the cursor and release the statement in finally. Every
 * method asserts it is off the main thread before touching the database.
 */
package com.garvelin.connectsdk.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

import unnamed.CursorUtils;
import unnamed.RoomUtils;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class DiscoveredServiceDaoImpl implements DiscoveredServiceDao {
  /**
   * The database that runs every transaction and query in this class.
   */
  private final RoomDatabase __db;

  /**
   * Holds one prepared INSERT OR REPLACE statement, reused for each entity inserted.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDiscoveredService;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDiscoveredService;

  public DiscoveredServiceDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDiscoveredService = new EntityInsertionAdapter<DiscoveredService>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a service whose uuid already exists overwrites its whole row, including
        // added and addedManually.
        return "INSERT OR REPLACE INTO `DiscoveredService`(`uuid`,`serviceFilter`,`ipAddress`,`port`,`location`,`added`,`updated`,`addedManually`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiscoveredService value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getServiceFilter() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getServiceFilter());
        }
        if (value.getIpAddress() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getIpAddress());
        }
        stmt.bindLong(4, value.getPort());
        if (value.getLocation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLocation());
        }
        stmt.bindLong(6, value.getAdded());
        stmt.bindLong(7, value.getUpdated());
        stmt.bindLong(8, value.getAddedManually());
      }
    };
    // Matches on uuid only; the other fields of the object passed in are ignored.
    this.__deletionAdapterOfDiscoveredService = new EntityDeletionOrUpdateAdapter<DiscoveredService>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DiscoveredService` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DiscoveredService value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
  }

  @Override
  public void insertAll(final DiscoveredService... discoveredServices) {
    // The transaction makes a multi-row insert all-or-nothing: if one row throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back every row.
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDiscoveredService.insert(discoveredServices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DiscoveredService discoveredService) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // A uuid with no matching row deletes nothing and raises no error from SQL.
      __deletionAdapterOfDiscoveredService.handle(discoveredService);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DiscoveredService getByUuid(final String uuid) {
    // uuid is the primary key, so at most one row can match. A null argument makes the condition
    // uuid = NULL, which is never true, so the method returns null.
    final String _sql = "SELECT * from discoveredservice where uuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotMainThread();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      // Indexes are looked up by name once, so the mapping does not depend on the column order of
      // SELECT *; a missing column throws.
      final int _cursorIndexOfUuid = CursorUtils.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfServiceFilter = CursorUtils.getColumnIndexOrThrow(_cursor, "serviceFilter");
      final int _cursorIndexOfIpAddress = CursorUtils.getColumnIndexOrThrow(_cursor, "ipAddress");
      final int _cursorIndexOfPort = CursorUtils.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfLocation = CursorUtils.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAddedManually = CursorUtils.getColumnIndexOrThrow(_cursor, "addedManually");
      final DiscoveredService _result;
      // An empty result yields null rather than an exception.
      if (_cursor.moveToFirst()) {
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpServiceFilter;
        _tmpServiceFilter = _cursor.getString(_cursorIndexOfServiceFilter);
        final String _tmpIpAddress;
        _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpAddedManually;
        _tmpAddedManually = _cursor.getInt(_cursorIndexOfAddedManually);
        _result = new DiscoveredService(_tmpUuid,_tmpServiceFilter,_tmpIpAddress,_tmpPort,_tmpLocation,_tmpAdded,_tmpUpdated,_tmpAddedManually);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Runs on both return and exception, closing the cursor before the statement goes back to
      // the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DiscoveredService> getAll() {
    // Newest updated first; rows with equal updated values come back in no guaranteed order.
    final String _sql = "SELECT * FROM discoveredservice ORDER BY updated DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotMainThread();
    final Cursor _cursor = RoomUtils.queryCursor(__db, _statement, false);
    try {
      final int _cursorIndexOfUuid = CursorUtils.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfServiceFilter = CursorUtils.getColumnIndexOrThrow(_cursor, "serviceFilter");
      final int _cursorIndexOfIpAddress = CursorUtils.getColumnIndexOrThrow(_cursor, "ipAddress");
      final int _cursorIndexOfPort = CursorUtils.getColumnIndexOrThrow(_cursor, "port");
      final int _cursorIndexOfLocation = CursorUtils.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfAdded = CursorUtils.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfUpdated = CursorUtils.getColumnIndexOrThrow(_cursor, "updated");
      final int _cursorIndexOfAddedManually = CursorUtils.getColumnIndexOrThrow(_cursor, "addedManually");
      // The list is sized from the row count; an empty table gives an empty list, never null.
      final List<DiscoveredService> _result = new ArrayList<DiscoveredService>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DiscoveredService _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpServiceFilter;
        _tmpServiceFilter = _cursor.getString(_cursorIndexOfServiceFilter);
        final String _tmpIpAddress;
        _tmpIpAddress = _cursor.getString(_cursorIndexOfIpAddress);
        final int _tmpPort;
        _tmpPort = _cursor.getInt(_cursorIndexOfPort);
        final String _tmpLocation;
        _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        final long _tmpAdded;
        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        final long _tmpUpdated;
        _tmpUpdated = _cursor.getLong(_cursorIndexOfUpdated);
        final int _tmpAddedManually;
        _tmpAddedManually = _cursor.getInt(_cursorIndexOfAddedManually);
        _item = new DiscoveredService(_tmpUuid,_tmpServiceFilter,_tmpIpAddress,_tmpPort,_tmpLocation,_tmpAdded,_tmpUpdated,_tmpAddedManually);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
