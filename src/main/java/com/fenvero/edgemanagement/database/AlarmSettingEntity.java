/*
 * Holds one alarm setting as a row of the AlarmSetting table, with one field per column and plain
 * getters and setters that the DAO implementation uses to bind values on insert and update and to
 * rebuild objects on reads. Room fills the first nine fields through the constructor and sets
 * isStart afterwards through setStart.
 */
package com.fenvero.edgemanagement.database;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "AlarmSetting")
public class AlarmSettingEntity {

    /**
     * Primary key: inserting a second row with the same id aborts, and update and delete find
     * their row by this value; the column is NOT NULL, so it must be set before the object is
     * written.
     */
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "alarm_command_id")
    private String alarm_command_id;

    @ColumnInfo(name = "alarm_item")
    private String alarm_item;

    @ColumnInfo(name = "alarm_operator")
    private String alarm_operator;

    @ColumnInfo(name = "condition_value")
    private int condition_value;

    @ColumnInfo(name = "condition_unit")
    private String condition_unit;

    @ColumnInfo(name = "edge_monitoring_interval")
    private int edge_monitoring_interval;

    @ColumnInfo(name = "alarm_triggered_duration")
    private int alarm_triggered_duration;

    @ColumnInfo(name = "repeat_times")
    private int repeat_times;

    /**
     * Stored as INTEGER 1 or 0; on read, any nonzero value becomes true.
     */
    @ColumnInfo(name = "triggered")
    private boolean triggered;

    @ColumnInfo(name = "isStart")
    private boolean isStart;

    /**
     * Takes every column except isStart, which always starts as false here; when a row is loaded,
     * the DAO calls setStart right after construction, so the stored value replaces that default.
     */
    public AlarmSettingEntity(String alarm_command_id, String alarm_item, String alarm_operator, int condition_value, String condition_unit, int edge_monitoring_interval, int alarm_triggered_duration, int repeat_times, boolean triggered) {
        this.alarm_command_id = alarm_command_id;
        this.alarm_item = alarm_item;
        this.alarm_operator = alarm_operator;
        this.condition_value = condition_value;
        this.condition_unit = condition_unit;
        this.edge_monitoring_interval = edge_monitoring_interval;
        this.alarm_triggered_duration = alarm_triggered_duration;
        this.repeat_times = repeat_times;
        this.triggered = triggered;
        this.isStart = false;
    }

    public String getAlarm_command_id() {
        return alarm_command_id;
    }

    public void setAlarm_command_id(String alarm_command_id) {
        this.alarm_command_id = alarm_command_id;
    }

    public String getAlarm_item() {
        return alarm_item;
    }

    public void setAlarm_item(String alarm_item) {
        this.alarm_item = alarm_item;
    }

    public String getAlarm_operator() {
        return alarm_operator;
    }

    public void setAlarm_operator(String alarm_operator) {
        this.alarm_operator = alarm_operator;
    }

    public int getCondition_value() {
        return condition_value;
    }

    public void setCondition_value(int condition_value) {
        this.condition_value = condition_value;
    }

    public String getCondition_unit() {
        return condition_unit;
    }

    public void setCondition_unit(String condition_unit) {
        this.condition_unit = condition_unit;
    }

    public int getEdge_monitoring_interval() {
        return edge_monitoring_interval;
    }

    public void setEdge_monitoring_interval(int edge_monitoring_interval) {
        this.edge_monitoring_interval = edge_monitoring_interval;
    }

    public int getAlarm_triggered_duration() {
        return alarm_triggered_duration;
    }

    public void setAlarm_triggered_duration(int alarm_triggered_duration) {
        this.alarm_triggered_duration = alarm_triggered_duration;
    }

    public int getRepeat_times() {
        return repeat_times;
    }

    public void setRepeat_times(int repeat_times) {
        this.repeat_times = repeat_times;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public boolean isStart() {
        return isStart;
    }

    /**
     * The DAO uses this to restore the isStart column after construction; it is also the only way
     * to set isStart on a new object before inserting it.
     */
    public void setStart(boolean start) {
        isStart = start;
    }
    
}
