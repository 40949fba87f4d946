/*
 * Declares the operations on the AlarmSetting table: insert, delete and update by primary key,
 * read all rows, and read one row by alarm_command_id; AlarmSettingEntityDao_Impl supplies the SQL
 * behind each.
 */
package com.fenvero.edgemanagement.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface AlarmSettingEntityDao {

	//插入資料
	@Insert
	void insertAlarmSetting(AlarmSettingEntity... alarmSettingEntities);

	//刪除資料
	@Delete
	int delAlarmSetting(AlarmSettingEntity alarmSettingEntity);

	//更新資料
	@Update
	int updateAlarmSetting(AlarmSettingEntity... alarmSettingEntities);

	//查詢資料，select * FROM AlarmSetting
	@Query("select * FROM AlarmSetting")
	//傳入該sql程式碼，可以取得AlarmSettingEntity列表
	List<AlarmSettingEntity> getAlarmSettingList();

	/**
	 * Returns null when no row has that id.
	 */
	@Query("select * FROM AlarmSetting WHERE alarm_command_id = :command_id")
	AlarmSettingEntity getAlarmSettingByCommandid(String command_id);

}
