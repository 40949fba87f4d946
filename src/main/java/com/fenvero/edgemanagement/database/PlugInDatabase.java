/*
 * Gives the app one shared Room database, stored in the file PlugInDatabase.db, that holds the
 * PlugInEntity table; callers get it through getInstance and reach its rows through the DAO from
 * getPlugInDao. It is a separate file and a separate instance from the alarm setting database.
 */
package com.fenvero.edgemanagement.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

@Database(entities = { PlugInEntity.class }, version = 1, exportSchema = false)
public abstract class PlugInDatabase extends RoomDatabase {

    //定義資料庫檔名
    private static final String DB_NAME = "PlugInDatabase.db";

    private static volatile PlugInDatabase instance;


    /**
     * 建立資料庫單例模式(SingLeton design pattern)
     */
    public static synchronized PlugInDatabase getInstance(Context context) {
        // The null check runs under the class lock, so concurrent first callers build only one
        // instance; the context passed on later calls is ignored.
        if (instance == null) {
            instance = create(context);
        }
        return instance;
    }

    /**
     * 建立Room database
     */
    private static PlugInDatabase create(final Context context) {
        return Room.databaseBuilder(
                context,
                PlugInDatabase.class,
                DB_NAME).build();
    }

    /**
     * Entity存取介面
     */
    public abstract PlugInEntityDao getPlugInDao();

}
