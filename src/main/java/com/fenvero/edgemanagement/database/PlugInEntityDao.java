/*
 * Declares the Plug_in operations the database hands out: batch insert, delete and update matched
 * by primary key, a full-table read, and a lookup by packageName.
 */
package com.fenvero.edgemanagement.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface PlugInEntityDao {

    @Insert
    void insertPlugIn(PlugInEntity... plugInEntities);

    @Delete
    void delPlunIn(PlugInEntity plugInEntity);

    @Update
    void updateDatas(PlugInEntity... plugInEntities);

    @Query("select * FROM Plug_in")
    List<PlugInEntity> getPlugInList();

    /**
     * Returns one entity: the first matching row when several share a packageName, or null when
     * none match.
     */
    @Query("select * FROM Plug_in WHERE packageName = :packageName")
    PlugInEntity getPlugInByName(String packageName);
}
