/*
 * Holds one row of the Plug_in table, with subscribed_id as the non-null primary key. The
 * constructor takes the five text columns, and the numeric and flag fields are filled through
 * setters. That is how the DAO rebuilds a row: construct it, then set heartBeatTime,
 * checkTime_out, isAlive and callback_id.
 */
package com.fenvero.edgemanagement.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "Plug_in")
public class PlugInEntity {

    /**
     * Inserting a second entity with the same subscribed_id aborts, and updates and deletes find
     * their row by this value.
     */
    @PrimaryKey
    @NonNull
    private String subscribed_id;

    private String packageName;

    private String version;

    private String md5;

    private String isLaunch;

    // 上一个心跳时间
    private long heartBeatTime;

    // 心跳超时时间
    private long checkTime_out;

    // 是否存活
    private boolean isAlive = false;

    /**
     * Not set by the constructor, so it stays 0 until setCallback_id is called.
     */
    private int callback_id;

    /**
     * heartBeatTime and checkTime_out start at 0, and isAlive starts at false.
     */
    public PlugInEntity(String subscribed_id, String packageName, String version, String md5, String isLaunch) {
        this.subscribed_id = subscribed_id;
        this.packageName = packageName;
        this.version = version;
        this.md5 = md5;
        this.isLaunch = isLaunch;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSubscribed_id() {
        return subscribed_id;
    }

    public void setSubscribed_id(String subscribed_id) {
        this.subscribed_id = subscribed_id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getCallback_id() {
        return callback_id;
    }

    public void setCallback_id(int callback_id) {
        this.callback_id = callback_id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getIsLaunch() {
        return isLaunch;
    }

    public void setIsLaunch(String isLaunch) {
        this.isLaunch = isLaunch;
    }

    public long getHeartBeatTime() {
        return heartBeatTime;
    }

    public void setHeartBeatTime(long heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public long getCheckTime_out() {
        return checkTime_out;
    }

    public void setCheckTime_out(long checkTime_out) {
        this.checkTime_out = checkTime_out;
    }

    public boolean isAlive() {
        return isAlive;
    }

    public void setAlive(boolean alive) {
        isAlive = alive;
    }
}
