/*
 * Concrete Room database for the single DiscoveredService table at schema version 2.
 * createOpenHelper wraps a RoomOpenHelper delegate that creates or drops the table, forwards
 * create and open events to the registered callbacks, and after a migration checks that the table
 * has exactly the expected columns. The identity hash written into room_master_table is what Room
 * compares on open to detect a schema that does not match. The invalidation tracker watches only
 * DiscoveredService, and the DAO is created lazily and then shared.
 */
package com.garvelin.connectsdk.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import unnamed.RoomUtils;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CSDKDB_Impl extends CSDKDB {
	// volatile so that the double-checked creation in discoveredServiceDao publishes a fully built
	// DAO to other threads.
	private volatile DiscoveredServiceDao _discoveredServiceDao;

	protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
		// Version 2 must equal MIGRATION_1_2's target; the two hash strings passed after the
		// delegate identify the schema Room expects.
		RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
			public void createAllTables(SupportSQLiteDatabase db) {
				db.execSQL("CREATE TABLE IF NOT EXISTS `DiscoveredService` (`uuid` TEXT NOT NULL, `serviceFilter` TEXT, `ipAddress` TEXT, `port` INTEGER NOT NULL, `location` TEXT, `added` INTEGER NOT NULL, `updated` INTEGER NOT NULL, `addedManually` INTEGER NOT NULL, PRIMARY KEY(`uuid`))");
				db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
				// INSERT OR REPLACE on the fixed id 42 keeps exactly one identity row, even if
				// creation runs again.
				db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '196de4765f2b55d6a16811b82701ce02')");
			}

			public void dropAllTables(SupportSQLiteDatabase db) {
				db.execSQL("DROP TABLE IF EXISTS `DiscoveredService`");
			}

			// Callbacks run in registration order; a null list means none were registered.
			protected void onCreate(SupportSQLiteDatabase db) {
				if (CSDKDB_Impl.this.mCallbacks != null) {
					int count = CSDKDB_Impl.this.mCallbacks.size();

					for(int i = 0; i < count; ++i) {
						CSDKDB_Impl.this.mCallbacks.get(i).onCreate(db);
					}
				}

			}

			public void onOpen(SupportSQLiteDatabase db) {
				// The open database is stored before the invalidation tracker and the callbacks
				// use it.
				CSDKDB_Impl.this.mDatabase = db;
				CSDKDB_Impl.this.internalInitInvalidationTracker(db);
				if (CSDKDB_Impl.this.mCallbacks != null) {
					int count = CSDKDB_Impl.this.mCallbacks.size();

					for(int i = 0; i < count; ++i) {
						CSDKDB_Impl.this.mCallbacks.get(i).onOpen(db);
					}
				}

			}

			public void onPreMigrate(SupportSQLiteDatabase db) {
			}

			public void onPostMigrate(SupportSQLiteDatabase db) {
				// Post-migration cleanup is delegated to RoomUtils.dropFtsSyncTriggers.
				RoomUtils.dropFtsSyncTriggers(db);
			}

			// Expected schema: uuid is the only primary-key column (position 1), and port, added,
			// updated and addedManually are non-null. Any difference, such as a missing
			// addedManually column, throws IllegalStateException with both descriptions.
			protected void validateMigration(SupportSQLiteDatabase db) {
				HashMap columns = new HashMap(8);
				columns.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 1));
				columns.put("serviceFilter", new TableInfo.Column("serviceFilter", "TEXT", false, 0));
				columns.put("ipAddress", new TableInfo.Column("ipAddress", "TEXT", false, 0));
				columns.put("port", new TableInfo.Column("port", "INTEGER", true, 0));
				columns.put("location", new TableInfo.Column("location", "TEXT", false, 0));
				columns.put("added", new TableInfo.Column("added", "INTEGER", true, 0));
				columns.put("updated", new TableInfo.Column("updated", "INTEGER", true, 0));
				columns.put("addedManually", new TableInfo.Column("addedManually", "INTEGER", true, 0));
				HashSet foreignKeys = new HashSet(0);
				HashSet indices = new HashSet(0);
				TableInfo expected = new TableInfo("DiscoveredService", columns, foreignKeys, indices);
				TableInfo existing = TableInfo.read(db, "DiscoveredService");
				if (!expected.equals(existing)) {
					throw new IllegalStateException("Migration didn't properly handle DiscoveredService(com.garvelin.connectsdk.db.DiscoveredService).\n Expected:\n" + expected + "\n Found:\n" + existing);
				}
			}
		}, "196de4765f2b55d6a16811b82701ce02", "608d8ae80153f1b5b7ce7a110dca3719");
		SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
		builder.name(configuration.name);
		builder.callback(_openHelper);
		SupportSQLiteOpenHelper.Configuration sqliteConfiguration = builder.build();
		// The configured factory opens the database file named in the configuration, with the
		// RoomOpenHelper as its callback.
		return configuration.sqliteOpenHelperFactory.create(sqliteConfiguration);
	}

	protected InvalidationTracker createInvalidationTracker() {
		HashMap shadowTablesMap = new HashMap(0);
		HashMap viewTables = new HashMap(0);
		// Only DiscoveredService is tracked, with no shadow tables and no views.
		return new InvalidationTracker(this, shadowTablesMap, viewTables, new String[]{"DiscoveredService"});
	}

	// Must run off the main thread. Rows are deleted inside a transaction, and the finally block
	// then runs a full WAL checkpoint. VACUUM runs only if no outer transaction is still open,
	// because VACUUM cannot run inside one.
	public void clearAllTables() {
		super.assertNotMainThread();
		SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
		try {
			super.beginTransaction();
			db.execSQL("DELETE FROM `DiscoveredService`");
			super.setTransactionSuccessful();
		} finally {
			super.endTransaction();
			db.query("PRAGMA wal_checkpoint(FULL)").close();
			if (!db.inTransaction()) {
				db.execSQL("VACUUM");
			}
		}
	}

	public DiscoveredServiceDao discoveredServiceDao() {
		// The unlocked fast path serves later calls; the re-check inside synchronized ensures
		// racing threads create only one DiscoveredServiceDaoImpl.
		if (this._discoveredServiceDao != null) {
			return this._discoveredServiceDao;
		} else {
			synchronized(this) {
				if (this._discoveredServiceDao == null) {
					this._discoveredServiceDao = new DiscoveredServiceDaoImpl(this);
				}

				return this._discoveredServiceDao;
			}
		}
	}
}
