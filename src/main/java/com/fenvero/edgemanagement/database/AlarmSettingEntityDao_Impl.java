/*
 * Implements the AlarmSetting DAO with three statement adapters built once in the constructor: one
 * inserts rows, one deletes by primary key and one rewrites every column of a row found by primary
 * key. Each write method opens a transaction, runs its adapter and commits only if the adapter
 * returns without throwing. The two read methods bind their arguments into a pooled
 * RoomSQLiteQuery, copy the cursor column by column into AlarmSettingEntity objects, and in
 * finally close the cursor and release the query.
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
public final class AlarmSettingEntityDao_Impl implements AlarmSettingEntityDao {
  // The database that every adapter and query runs against; it owns the connection and the
  // transactions.
  private final RoomDatabase __db;

  // Built once per DAO and reused by every call, like the two adapters below.
  private final EntityInsertionAdapter<AlarmSettingEntity> __insertionAdapterOfAlarmSettingEntity;

  private final EntityDeletionOrUpdateAdapter<AlarmSettingEntity> __deletionAdapterOfAlarmSettingEntity;

  private final EntityDeletionOrUpdateAdapter<AlarmSettingEntity> __updateAdapterOfAlarmSettingEntity;

  public AlarmSettingEntityDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAlarmSettingEntity = new EntityInsertionAdapter<AlarmSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR ABORT: a duplicate alarm_command_id fails with a constraint error, and because
        // insertAlarmSetting then never marks its transaction successful, none of the rows passed
        // in that call are kept.
        return "INSERT OR ABORT INTO `AlarmSetting`(`alarm_command_id`,`alarm_item`,`alarm_operator`,`condition_value`,`condition_unit`,`edge_monitoring_interval`,`alarm_triggered_duration`,`repeat_times`,`triggered`,`isStart`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      // Bind positions follow the column list above, 1 to 10; null Strings are bound as SQL NULL,
      // which the NOT NULL key column rejects.
      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmSettingEntity value) {
        if (value.getAlarm_command_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAlarm_command_id());
        }
        if (value.getAlarm_item() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm_item());
        }
        if (value.getAlarm_operator() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlarm_operator());
        }
        // ints are bound as long, which widens them without loss.
        stmt.bindLong(4, value.getCondition_value());
        if (value.getCondition_unit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCondition_unit());
        }
        stmt.bindLong(6, value.getEdge_monitoring_interval());
        stmt.bindLong(7, value.getAlarm_triggered_duration());
        stmt.bindLong(8, value.getRepeat_times());
        final int _tmp;
        // Booleans are stored as 1 for true and 0 for false, matching the reads below that treat
        // any nonzero value as true.
        _tmp = value.isTriggered() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isStart() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
      }
    };
    this.__deletionAdapterOfAlarmSettingEntity = new EntityDeletionOrUpdateAdapter<AlarmSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // Matches by primary key only; the other fields of the passed object are not compared.
        return "DELETE FROM `AlarmSetting` WHERE `alarm_command_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmSettingEntity value) {
        // Deleting an object whose id is null binds NULL, and "= NULL" matches no row in SQL, so
        // the returned count is 0.
        if (value.getAlarm_command_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAlarm_command_id());
        }
      }
    };
    this.__updateAdapterOfAlarmSettingEntity = new EntityDeletionOrUpdateAdapter<AlarmSettingEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites every column of the row whose key equals the object's id; the key itself is
        // also set, but to that same id. UPDATE OR ABORT fails the statement on a constraint
        // conflict.
        return "UPDATE OR ABORT `AlarmSetting` SET `alarm_command_id` = ?,`alarm_item` = ?,`alarm_operator` = ?,`condition_value` = ?,`condition_unit` = ?,`edge_monitoring_interval` = ?,`alarm_triggered_duration` = ?,`repeat_times` = ?,`triggered` = ?,`isStart` = ? WHERE `alarm_command_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, AlarmSettingEntity value) {
        if (value.getAlarm_command_id() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getAlarm_command_id());
        }
        if (value.getAlarm_item() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAlarm_item());
        }
        if (value.getAlarm_operator() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAlarm_operator());
        }
        stmt.bindLong(4, value.getCondition_value());
        if (value.getCondition_unit() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCondition_unit());
        }
        stmt.bindLong(6, value.getEdge_monitoring_interval());
        stmt.bindLong(7, value.getAlarm_triggered_duration());
        stmt.bindLong(8, value.getRepeat_times());
        final int _tmp;
        _tmp = value.isTriggered() ? 1 : 0;
        stmt.bindLong(9, _tmp);
        final int _tmp_1;
        _tmp_1 = value.isStart() ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        // Position 11 is the WHERE key; it reads the same getter as position 1, so an update here
        // never moves a row to a different id.
        if (value.getAlarm_command_id() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getAlarm_command_id());
        }
      }
    };
  }

  @Override
  public void insertAlarmSetting(AlarmSettingEntity... alarmSettingEntities) {
    // Asserts that the call is not made inside a suspending transaction before opening a blocking
    // one.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go through one transaction; an empty varargs array inserts nothing and
      // commits an empty transaction.
      __insertionAdapterOfAlarmSettingEntity.insert(alarmSettingEntities);
      __db.setTransactionSuccessful();
    } finally {
      // Always ends the transaction; if setTransactionSuccessful did not run, this rolls the
      // changes back.
      __db.endTransaction();
    }
  }

  @Override
  public int delAlarmSetting(AlarmSettingEntity alarmSettingEntity) {
    // Counter for the rows the delete changes.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE changed: 1 when the id exists, 0 otherwise.
      _total +=__deletionAdapterOfAlarmSettingEntity.handle(alarmSettingEntity);
      __db.setTransactionSuccessful();
      // The count is fixed here; finally then commits before the caller receives it.
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateAlarmSetting(AlarmSettingEntity... alarmSettingEntities) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the UPDATE once per entity and adds up the changed rows, so updating
      // three objects, one of which has no stored row, returns 2.
      _total +=__updateAdapterOfAlarmSettingEntity.handleMultiple(alarmSettingEntities);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<AlarmSettingEntity> getAlarmSettingList() {
    final String _sql = "select * FROM AlarmSetting";
    // Takes a query object from Room's shared pool with no arguments; it has to be released after
    // use, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without cancellation support and without copying the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column positions are looked up by name once instead of being assumed from SELECT *, and a
      // missing column throws rather than reading the wrong data.
      final int _cursorIndexOfAlarmCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_command_id");
      final int _cursorIndexOfAlarmItem = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_item");
      final int _cursorIndexOfAlarmOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_operator");
      final int _cursorIndexOfConditionValue = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_value");
      final int _cursorIndexOfConditionUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_unit");
      final int _cursorIndexOfEdgeMonitoringInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "edge_monitoring_interval");
      final int _cursorIndexOfAlarmTriggeredDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_triggered_duration");
      final int _cursorIndexOfRepeatTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_times");
      final int _cursorIndexOfTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "triggered");
      final int _cursorIndexOfIsStart = CursorUtil.getColumnIndexOrThrow(_cursor, "isStart");
      // Pre-sizes the list to the row count; an empty table yields an empty list, not null.
      final List<AlarmSettingEntity> _result = new ArrayList<AlarmSettingEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final AlarmSettingEntity _item;
        final String _tmpAlarm_command_id;
        // Nullable TEXT columns are checked with isNull first, so a NULL becomes a Java null; the
        // key is read the same way, though the schema never stores NULL there.
        if (_cursor.isNull(_cursorIndexOfAlarmCommandId)) {
          _tmpAlarm_command_id = null;
        } else {
          _tmpAlarm_command_id = _cursor.getString(_cursorIndexOfAlarmCommandId);
        }
        final String _tmpAlarm_item;
        if (_cursor.isNull(_cursorIndexOfAlarmItem)) {
          _tmpAlarm_item = null;
        } else {
          _tmpAlarm_item = _cursor.getString(_cursorIndexOfAlarmItem);
        }
        final String _tmpAlarm_operator;
        if (_cursor.isNull(_cursorIndexOfAlarmOperator)) {
          _tmpAlarm_operator = null;
        } else {
          _tmpAlarm_operator = _cursor.getString(_cursorIndexOfAlarmOperator);
        }
        final int _tmpCondition_value;
        // INTEGER columns are read straight into ints; these columns are NOT NULL, so there is no
        // null case.
        _tmpCondition_value = _cursor.getInt(_cursorIndexOfConditionValue);
        final String _tmpCondition_unit;
        if (_cursor.isNull(_cursorIndexOfConditionUnit)) {
          _tmpCondition_unit = null;
        } else {
          _tmpCondition_unit = _cursor.getString(_cursorIndexOfConditionUnit);
        }
        final int _tmpEdge_monitoring_interval;
        _tmpEdge_monitoring_interval = _cursor.getInt(_cursorIndexOfEdgeMonitoringInterval);
        final int _tmpAlarm_triggered_duration;
        _tmpAlarm_triggered_duration = _cursor.getInt(_cursorIndexOfAlarmTriggeredDuration);
        final int _tmpRepeat_times;
        _tmpRepeat_times = _cursor.getInt(_cursorIndexOfRepeatTimes);
        final boolean _tmpTriggered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTriggered);
        // Any nonzero value counts as true, so 1, 2 and -1 all read as triggered.
        _tmpTriggered = _tmp != 0;
        // The constructor sets isStart to false, so the stored isStart value has to be applied
        // after it.
        _item = new AlarmSettingEntity(_tmpAlarm_command_id,_tmpAlarm_item,_tmpAlarm_operator,_tmpCondition_value,_tmpCondition_unit,_tmpEdge_monitoring_interval,_tmpAlarm_triggered_duration,_tmpRepeat_times,_tmpTriggered);
        final boolean _tmpIsStart;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsStart);
        _tmpIsStart = _tmp_1 != 0;
        // Restores isStart; without this step every loaded row would report false.
        _item.setStart(_tmpIsStart);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query returned to the pool even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public AlarmSettingEntity getAlarmSettingByCommandid(String command_id) {
    final String _sql = "select * FROM AlarmSetting WHERE alarm_command_id = ?";
    // Pool entry sized for one bound argument.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL; because "= NULL" is never true, the method then returns null.
    if (command_id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, command_id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfAlarmCommandId = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_command_id");
      final int _cursorIndexOfAlarmItem = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_item");
      final int _cursorIndexOfAlarmOperator = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_operator");
      final int _cursorIndexOfConditionValue = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_value");
      final int _cursorIndexOfConditionUnit = CursorUtil.getColumnIndexOrThrow(_cursor, "condition_unit");
      final int _cursorIndexOfEdgeMonitoringInterval = CursorUtil.getColumnIndexOrThrow(_cursor, "edge_monitoring_interval");
      final int _cursorIndexOfAlarmTriggeredDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "alarm_triggered_duration");
      final int _cursorIndexOfRepeatTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "repeat_times");
      final int _cursorIndexOfTriggered = CursorUtil.getColumnIndexOrThrow(_cursor, "triggered");
      final int _cursorIndexOfIsStart = CursorUtil.getColumnIndexOrThrow(_cursor, "isStart");
      final AlarmSettingEntity _result;
      // Only the first row is read; the id is the primary key, so at most one row can match.
      if(_cursor.moveToFirst()) {
        final String _tmpAlarm_command_id;
        if (_cursor.isNull(_cursorIndexOfAlarmCommandId)) {
          _tmpAlarm_command_id = null;
        } else {
          _tmpAlarm_command_id = _cursor.getString(_cursorIndexOfAlarmCommandId);
        }
        final String _tmpAlarm_item;
        if (_cursor.isNull(_cursorIndexOfAlarmItem)) {
          _tmpAlarm_item = null;
        } else {
          _tmpAlarm_item = _cursor.getString(_cursorIndexOfAlarmItem);
        }
        final String _tmpAlarm_operator;
        if (_cursor.isNull(_cursorIndexOfAlarmOperator)) {
          _tmpAlarm_operator = null;
        } else {
          _tmpAlarm_operator = _cursor.getString(_cursorIndexOfAlarmOperator);
        }
        final int _tmpCondition_value;
        _tmpCondition_value = _cursor.getInt(_cursorIndexOfConditionValue);
        final String _tmpCondition_unit;
        if (_cursor.isNull(_cursorIndexOfConditionUnit)) {
          _tmpCondition_unit = null;
        } else {
          _tmpCondition_unit = _cursor.getString(_cursorIndexOfConditionUnit);
        }
        final int _tmpEdge_monitoring_interval;
        _tmpEdge_monitoring_interval = _cursor.getInt(_cursorIndexOfEdgeMonitoringInterval);
        final int _tmpAlarm_triggered_duration;
        _tmpAlarm_triggered_duration = _cursor.getInt(_cursorIndexOfAlarmTriggeredDuration);
        final int _tmpRepeat_times;
        _tmpRepeat_times = _cursor.getInt(_cursorIndexOfRepeatTimes);
        final boolean _tmpTriggered;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfTriggered);
        _tmpTriggered = _tmp != 0;
        _result = new AlarmSettingEntity(_tmpAlarm_command_id,_tmpAlarm_item,_tmpAlarm_operator,_tmpCondition_value,_tmpCondition_unit,_tmpEdge_monitoring_interval,_tmpAlarm_triggered_duration,_tmpRepeat_times,_tmpTriggered);
        final boolean _tmpIsStart;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsStart);
        _tmpIsStart = _tmp_1 != 0;
        _result.setStart(_tmpIsStart);
      } else {
        // With no matching row, the method returns null instead of throwing.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
