/*
 * Implements AlarmSettingDatabase for Room: createOpenHelper supplies the SQL that creates, drops
 * and checks the single AlarmSetting table, createInvalidationTracker registers that table for
 * change tracking, clearAllTables empties it, and getAlarmSettingDao lazily builds the one DAO
 * that reads and writes it. Room calls the open-helper callbacks while it opens the file, and
 * onOpen hands the connection to the tracker before any user callback sees it.
 */
package com.fenvero.edgemanagement.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AlarmSettingDatabase_Impl extends AlarmSettingDatabase {
  // Cached DAO; volatile so that the unlocked null check in getAlarmSettingDao sees an instance
  // fully built by another thread.
  private volatile AlarmSettingEntityDao _alarmSettingEntityDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1 here matches the version in the @Database annotation; if they differed,
    // Room would try to migrate when it opens the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types follow the entity fields: Strings become TEXT, ints and booleans become
        // INTEGER, and only the primary key and the primitive fields are NOT NULL, because those
        // fields cannot hold null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `AlarmSetting` (`alarm_command_id` TEXT NOT NULL, `alarm_item` TEXT, `alarm_operator` TEXT, `condition_value` INTEGER NOT NULL, `condition_unit` TEXT, `edge_monitoring_interval` INTEGER NOT NULL, `alarm_triggered_duration` INTEGER NOT NULL, `repeat_times` INTEGER NOT NULL, `triggered` INTEGER NOT NULL, `isStart` INTEGER NOT NULL, PRIMARY KEY(`alarm_command_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity row that RoomOpenHelper reads back on later opens; the same
        // string is passed as the first hash argument to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5ddc9ff7b584fcc41c69bfa386d30acd\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `AlarmSetting`");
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
        // Keeps the open connection before the tracker is initialized on it, and before user
        // callbacks run, so that they all see a ready database.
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
        // Removes full-text-search sync triggers before a migration; this schema declares no FTS
        // table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected table description, one column per entity field; the last Column
        // argument is the column's position in the primary key, 1 for alarm_command_id and 0 for
        // every other column.
        final HashMap<String, TableInfo.Column> _columnsAlarmSetting = new HashMap<String, TableInfo.Column>(10);
        _columnsAlarmSetting.put("alarm_command_id", new TableInfo.Column("alarm_command_id", "TEXT", true, 1));
        _columnsAlarmSetting.put("alarm_item", new TableInfo.Column("alarm_item", "TEXT", false, 0));
        _columnsAlarmSetting.put("alarm_operator", new TableInfo.Column("alarm_operator", "TEXT", false, 0));
        _columnsAlarmSetting.put("condition_value", new TableInfo.Column("condition_value", "INTEGER", true, 0));
        _columnsAlarmSetting.put("condition_unit", new TableInfo.Column("condition_unit", "TEXT", false, 0));
        _columnsAlarmSetting.put("edge_monitoring_interval", new TableInfo.Column("edge_monitoring_interval", "INTEGER", true, 0));
        _columnsAlarmSetting.put("alarm_triggered_duration", new TableInfo.Column("alarm_triggered_duration", "INTEGER", true, 0));
        _columnsAlarmSetting.put("repeat_times", new TableInfo.Column("repeat_times", "INTEGER", true, 0));
        _columnsAlarmSetting.put("triggered", new TableInfo.Column("triggered", "INTEGER", true, 0));
        _columnsAlarmSetting.put("isStart", new TableInfo.Column("isStart", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlarmSetting = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlarmSetting = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlarmSetting = new TableInfo("AlarmSetting", _columnsAlarmSetting, _foreignKeysAlarmSetting, _indicesAlarmSetting);
        final TableInfo _existingAlarmSetting = TableInfo.read(_db, "AlarmSetting");
        // After a migration, any difference between this expected shape and the table read from
        // disk, such as a missing column or a changed type or nullability, fails the open and puts
        // both descriptions in the message.
        if (! _infoAlarmSetting.equals(_existingAlarmSetting)) {
          throw new IllegalStateException("Migration didn't properly handle AlarmSetting(com.fenvero.edgemanagement.database.AlarmSettingEntity).\n"
                  + " Expected:\n" + _infoAlarmSetting + "\n"
                  + " Found:\n" + _existingAlarmSetting);
        }
      }
    }, "5ddc9ff7b584fcc41c69bfa386d30acd", "7ba81ed63d0bc9fc99c84d551e94d154");
    // Wraps the callback in the open helper from the configured factory, using the file name that
    // Room.databaseBuilder received.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only AlarmSetting is observed; there are no views or shadow tables, so both maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AlarmSetting");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because it deletes all rows and then vacuums the file.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Runs inside the transaction, so the table is either emptied completely or left untouched.
      _db.execSQL("DELETE FROM `AlarmSetting`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Sits in finally, so it runs even if the delete fails; the checkpoint flushes the
      // write-ahead log, and VACUUM is skipped while an outer transaction is still open, because
      // SQLite cannot vacuum inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AlarmSettingEntityDao getAlarmSettingDao() {
    // Double-checked locking: the fast path returns the cached DAO without locking, and the second
    // null check under the lock stops two threads from each building one.
    if (_alarmSettingEntityDao != null) {
      return _alarmSettingEntityDao;
    } else {
      synchronized(this) {
        if(_alarmSettingEntityDao == null) {
          _alarmSettingEntityDao = new AlarmSettingEntityDao_Impl(this);
        }
        return _alarmSettingEntityDao;
      }
    }
  }
}
