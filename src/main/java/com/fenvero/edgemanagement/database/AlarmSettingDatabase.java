/*
 * Gives the app one shared Room database, stored in the file AlarmSetting.db, that holds the
 * AlarmSetting table; callers get it through getInstance and reach its rows only through the DAO
 * that getAlarmSettingDao returns.
 */
package com.fenvero.edgemanagement.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { AlarmSettingEntity.class }, version = 1, exportSchema = false)

public abstract class AlarmSettingDatabase extends RoomDatabase {

	//定義資料庫檔名
	private static final String DB_NAME = "AlarmSetting.db";

	private static volatile AlarmSettingDatabase instance;


	/**
	 * 建立資料庫單例模式(SingLeton design pattern)
	 */
	public static synchronized AlarmSettingDatabase getInstance(Context context) {
		// The method is synchronized, so concurrent first calls build only one database; later
		// calls return the cached one and ignore the context they pass.
		if (instance == null) {
			instance = create(context);
		}
		return instance;
	}

	/**
	 * 建立Room database
	 */
	private static AlarmSettingDatabase create(final Context context) {
		return Room.databaseBuilder(
				context,
				AlarmSettingDatabase.class,
				DB_NAME).build();
	}

	/**
	 * Entity存取介面
	 */
	public abstract AlarmSettingEntityDao getAlarmSettingDao();

}
