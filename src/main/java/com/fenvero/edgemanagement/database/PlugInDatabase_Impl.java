/*
 * Builds the open helper for a single-table Room database at schema version 1, and supplies the
 * pieces the base class needs. createOpenHelper wires a RoomOpenHelper delegate that creates,
 * drops and checks the Plug_in table. On open, that delegate stores the connection and starts the
 * invalidation tracker, which createInvalidationTracker set up to watch Plug_in. clearAllTables
 * empties that table, and getPlugInDao lazily builds one DAO bound to this database, which the DAO
 * then uses for all its transactions and queries.
 */
package com.fenvero.edgemanagement.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlugInDatabase_Impl extends PlugInDatabase {
  private volatile PlugInEntityDao _plugInEntityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is handed to the delegate, and the first of the two hash strings at the end is the
    // same value that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and NOT NULL flags here must agree with the expected TableInfo in
        // validateMigration, or validation throws.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Plug_in` (`subscribed_id` TEXT NOT NULL, `packageName` TEXT, `version` TEXT, `md5` TEXT, `isLaunch` TEXT, `heartBeatTime` INTEGER NOT NULL, `checkTime_out` INTEGER NOT NULL, `isAlive` INTEGER NOT NULL, `callback_id` INTEGER NOT NULL, PRIMARY KEY(`subscribed_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps a single row with id 42, so running table creation again
        // overwrites the stored hash instead of adding rows.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5256d111e81cccca105297e9ed88b3ca\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only Plug_in is dropped; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Plug_in`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and the tracker initialised before any registered callback's
        // onOpen runs, so those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape of Plug_in and compares it with what TableInfo.read finds in
        // the live database. In each Column the boolean is the NOT NULL flag and the last number
        // is the primary-key position: 1 for subscribed_id and 0 for every column outside the key.
        final HashMap<String, TableInfo.Column> _columnsPlugIn = new HashMap<String, TableInfo.Column>(9);
        _columnsPlugIn.put("subscribed_id", new TableInfo.Column("subscribed_id", "TEXT", true, 1));
        _columnsPlugIn.put("packageName", new TableInfo.Column("packageName", "TEXT", false, 0));
        _columnsPlugIn.put("version", new TableInfo.Column("version", "TEXT", false, 0));
        _columnsPlugIn.put("md5", new TableInfo.Column("md5", "TEXT", false, 0));
        _columnsPlugIn.put("isLaunch", new TableInfo.Column("isLaunch", "TEXT", false, 0));
        _columnsPlugIn.put("heartBeatTime", new TableInfo.Column("heartBeatTime", "INTEGER", true, 0));
        _columnsPlugIn.put("checkTime_out", new TableInfo.Column("checkTime_out", "INTEGER", true, 0));
        _columnsPlugIn.put("isAlive", new TableInfo.Column("isAlive", "INTEGER", true, 0));
        _columnsPlugIn.put("callback_id", new TableInfo.Column("callback_id", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPlugIn = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPlugIn = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPlugIn = new TableInfo("Plug_in", _columnsPlugIn, _foreignKeysPlugIn, _indicesPlugIn);
        final TableInfo _existingPlugIn = TableInfo.read(_db, "Plug_in");
        // Any difference in columns, types, nullability, keys or indices fails here, and the
        // message carries both descriptions.
        if (! _infoPlugIn.equals(_existingPlugIn)) {
          throw new IllegalStateException("Migration didn't properly handle Plug_in(com.fenvero.edgemanagement.database.PlugInEntity).\n"
                  + " Expected:\n" + _infoPlugIn + "\n"
                  + " Found:\n" + _existingPlugIn);
        }
      }
    }, "5256d111e81cccca105297e9ed88b3ca", "a67a9d3540a904538c38d365e5107d4a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker observes only the Plug_in table named
    // last.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Plug_in");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete and the VACUUM below can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Plug_in`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended in finally so that a failed delete rolls back; the checkpoint and
      // VACUUM then run either way.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite cannot VACUUM inside a transaction, so the step is skipped while the caller still
      // holds an outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public PlugInEntityDao getPlugInDao() {
    // Double-checked locking on the volatile field: once the DAO is set, the fast path skips the
    // lock, and the second check inside synchronized keeps two threads from building two DAOs.
    if (_plugInEntityDao != null) {
      return _plugInEntityDao;
    } else {
      synchronized(this) {
        if(_plugInEntityDao == null) {
          _plugInEntityDao = new PlugInEntityDao_Impl(this);
        }
        return _plugInEntityDao;
      }
    }
  }
}
