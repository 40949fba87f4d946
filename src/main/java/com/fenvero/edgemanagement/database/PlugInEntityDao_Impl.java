/*
 * Carries out each PlugInEntityDao operation against the Plug_in table through the RoomDatabase
 * given to the constructor. Writes go through three prepared-statement adapters built once per
 * DAO, each binding an entity's fields to numbered placeholders. Every write method wraps its
 * adapter call in a transaction, so a batch is applied all or nothing. Reads acquire a pooled
 * RoomSQLiteQuery, look up column positions by name, and rebuild entities through the
 * five-argument constructor plus setters. They always close the cursor and release the statement.
 */
package com.fenvero.edgemanagement.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PlugInEntityDao_Impl implements PlugInEntityDao {
  // The database whose transactions, statements and cursors every method below uses.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfPlugInEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfPlugInEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfPlugInEntity;

  public PlugInEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Placeholder positions 1 to 9 follow the column list in the INSERT, so the bind order below
    // must match it.
    this.__insertionAdapterOfPlugInEntity = new EntityInsertionAdapter<PlugInEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a duplicate subscribed_id fail with a constraint error rather than
        // replace the stored row.
        return "INSERT OR ABORT INTO `Plug_in`(`subscribed_id`,`packageName`,`version`,`md5`,`isLaunch`,`heartBeatTime`,`checkTime_out`,`isAlive`,`callback_id`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlugInEntity value) {
        // A null id is bound as NULL, which the NOT NULL primary key then rejects when the insert
        // runs.
        if (value.getSubscribed_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubscribed_id());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMd5());
        }
        if (value.getIsLaunch() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsLaunch());
        }
        stmt.bindLong(6, value.getHeartBeatTime());
        stmt.bindLong(7, value.getCheckTime_out());
        final int _tmp;
        // The boolean becomes 1 or 0 because the column is INTEGER; reads turn any non-zero value
        // back into true.
        _tmp = value.isAlive() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getCallback_id());
      }
    };
    // Deletes match only on the primary key, so the other fields of the passed entity do not
    // affect which row goes.
    this.__deletionAdapterOfPlugInEntity = new EntityDeletionOrUpdateAdapter<PlugInEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Plug_in` WHERE `subscribed_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlugInEntity value) {
        if (value.getSubscribed_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubscribed_id());
        }
      }
    };
    this.__updateAdapterOfPlugInEntity = new EntityDeletionOrUpdateAdapter<PlugInEntity>(__db) {
      @Override
      public String createQuery() {
        // subscribed_id is both set and used as the WHERE key, so an entity whose id is not in the
        // table updates nothing.
        return "UPDATE OR ABORT `Plug_in` SET `subscribed_id` = ?,`packageName` = ?,`version` = ?,`md5` = ?,`isLaunch` = ?,`heartBeatTime` = ?,`checkTime_out` = ?,`isAlive` = ?,`callback_id` = ? WHERE `subscribed_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PlugInEntity value) {
        if (value.getSubscribed_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSubscribed_id());
        }
        if (value.getPackageName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getPackageName());
        }
        if (value.getVersion() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersion());
        }
        if (value.getMd5() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getMd5());
        }
        if (value.getIsLaunch() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIsLaunch());
        }
        stmt.bindLong(6, value.getHeartBeatTime());
        stmt.bindLong(7, value.getCheckTime_out());
        final int _tmp;
        _tmp = value.isAlive() ? 1 : 0;
        stmt.bindLong(8, _tmp);
        stmt.bindLong(9, value.getCallback_id());
        // Position 10 is the WHERE placeholder and receives the same id as position 1, so the row
        // keeps its key.
        if (value.getSubscribed_id() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getSubscribed_id());
        }
      }
    };
  }

  @Override
  public void insertPlugIn(PlugInEntity... plugInEntities) {
    // The transaction is marked successful only after the adapter returns; if the adapter throws,
    // endTransaction in finally rolls the whole batch back. For example, inserting three entities
    // where the second repeats a stored id leaves none of the three in the table.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPlugInEntity.insert(plugInEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delPlunIn(PlugInEntity plugInEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The deleted row count is not returned, and deleting an entity with no matching row changes
      // nothing.
      __deletionAdapterOfPlugInEntity.handle(plugInEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateDatas(PlugInEntity... plugInEntities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity runs the UPDATE once with its own id, in the order given, all inside the one
      // transaction.
      __updateAdapterOfPlugInEntity.handleMultiple(plugInEntities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<PlugInEntity> getPlugInList() {
    final String _sql = "select * FROM Plug_in";
    // No arguments are bound; the statement comes from a shared pool and is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Indices are found by name, so the column order of select * does not matter; a missing
      // column throws here before any row is read.
      final int _cursorIndexOfSubscribedId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed_id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfIsLaunch = CursorUtil.getColumnIndexOrThrow(_cursor, "isLaunch");
      final int _cursorIndexOfHeartBeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "heartBeatTime");
      final int _cursorIndexOfCheckTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "checkTime_out");
      final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlive");
      final int _cursorIndexOfCallbackId = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_id");
      // Capacity comes from the row count, and an empty table yields an empty list rather than
      // null.
      final List<PlugInEntity> _result = new ArrayList<PlugInEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(_cursorIndexOfSubscribedId);
        final String _item_1;
        _item_1 = _cursor.getString(_cursorIndexOfPackageName);
        final String _item_2;
        _item_2 = _cursor.getString(_cursorIndexOfVersion);
        final String _item_3;
        _item_3 = _cursor.getString(_cursorIndexOfMd5);
        final String _item_4;
        _item_4 = _cursor.getString(_cursorIndexOfIsLaunch);
        final PlugInEntity _item_5;
        // Rows are built in two steps: the constructor takes the text columns, then setters fill
        // the rest.
        _item_5 = new PlugInEntity(_item,_item_1,_item_2,_item_3,_item_4);
        final long _tmpHeartBeatTime;
        _tmpHeartBeatTime = _cursor.getLong(_cursorIndexOfHeartBeatTime);
        _item_5.setHeartBeatTime(_tmpHeartBeatTime);
        final long _tmpCheckTime_out;
        _tmpCheckTime_out = _cursor.getLong(_cursorIndexOfCheckTimeOut);
        _item_5.setCheckTime_out(_tmpCheckTime_out);
        final boolean _tmpIsAlive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlive);
        // Any non-zero integer counts as alive, so a stored 1 gives true and 0 gives false.
        _tmpIsAlive = _tmp != 0;
        _item_5.setAlive(_tmpIsAlive);
        final int _tmpCallback_id;
        _tmpCallback_id = _cursor.getInt(_cursorIndexOfCallbackId);
        _item_5.setCallback_id(_tmpCallback_id);
        _result.add(_item_5);
      }
      return _result;
    } finally {
      // Cleanup in finally also runs when a column lookup or read throws, so the pooled statement
      // is always returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlugInEntity getPlugInByName(String packageName) {
    final String _sql = "select * FROM Plug_in WHERE packageName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null name binds NULL, and since packageName = NULL is never true in SQL, the method then
    // returns null, even when rows have no package name.
    if (packageName == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, packageName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfSubscribedId = CursorUtil.getColumnIndexOrThrow(_cursor, "subscribed_id");
      final int _cursorIndexOfPackageName = CursorUtil.getColumnIndexOrThrow(_cursor, "packageName");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "md5");
      final int _cursorIndexOfIsLaunch = CursorUtil.getColumnIndexOrThrow(_cursor, "isLaunch");
      final int _cursorIndexOfHeartBeatTime = CursorUtil.getColumnIndexOrThrow(_cursor, "heartBeatTime");
      final int _cursorIndexOfCheckTimeOut = CursorUtil.getColumnIndexOrThrow(_cursor, "checkTime_out");
      final int _cursorIndexOfIsAlive = CursorUtil.getColumnIndexOrThrow(_cursor, "isAlive");
      final int _cursorIndexOfCallbackId = CursorUtil.getColumnIndexOrThrow(_cursor, "callback_id");
      final PlugInEntity _result;
      // Only the first row is read; with duplicate package names, SQLite decides which row comes
      // first.
      if(_cursor.moveToFirst()) {
        final String _tmpSubscribed_id;
        _tmpSubscribed_id = _cursor.getString(_cursorIndexOfSubscribedId);
        final String _tmpPackageName;
        _tmpPackageName = _cursor.getString(_cursorIndexOfPackageName);
        final String _tmpVersion;
        _tmpVersion = _cursor.getString(_cursorIndexOfVersion);
        final String _tmpMd5;
        _tmpMd5 = _cursor.getString(_cursorIndexOfMd5);
        final String _tmpIsLaunch;
        _tmpIsLaunch = _cursor.getString(_cursorIndexOfIsLaunch);
        _result = new PlugInEntity(_tmpSubscribed_id,_tmpPackageName,_tmpVersion,_tmpMd5,_tmpIsLaunch);
        final long _tmpHeartBeatTime;
        _tmpHeartBeatTime = _cursor.getLong(_cursorIndexOfHeartBeatTime);
        _result.setHeartBeatTime(_tmpHeartBeatTime);
        final long _tmpCheckTime_out;
        _tmpCheckTime_out = _cursor.getLong(_cursorIndexOfCheckTimeOut);
        _result.setCheckTime_out(_tmpCheckTime_out);
        final boolean _tmpIsAlive;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsAlive);
        _tmpIsAlive = _tmp != 0;
        _result.setAlive(_tmpIsAlive);
        final int _tmpCallback_id;
        _tmpCallback_id = _cursor.getInt(_cursorIndexOfCallbackId);
        _result.setCallback_id(_tmpCallback_id);
      } else {
        // No match yields null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
