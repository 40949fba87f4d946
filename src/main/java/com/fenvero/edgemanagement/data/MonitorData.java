package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.database.AlarmSettingEntity;

/**
 * The values of one alarm setting that its monitor checks.
 */
public class MonitorData {
    private String alarm_item;
    private String alarm_operator;
    private int condition_value;
    private int edge_monitoring_interval;
    private int alarm_triggered_duration;

    public MonitorData(AlarmSettingEntity alarmSettingEntity) {
        this.alarm_item = alarmSettingEntity.getAlarm_item();
        this.alarm_operator = alarmSettingEntity.getAlarm_operator();
        this.condition_value = alarmSettingEntity.getCondition_value();
        this.edge_monitoring_interval = alarmSettingEntity.getEdge_monitoring_interval();
        this.alarm_triggered_duration = alarmSettingEntity.getAlarm_triggered_duration();
    }

    public String getAlarm_item() {
        return alarm_item;
    }

    public String getAlarm_operator() {
        return alarm_operator;
    }

    public int getCondition_value() {
        return condition_value;
    }

    public int getEdge_monitoring_interval() {
        return edge_monitoring_interval;
    }

    public int getAlarm_triggered_duration() {
        return alarm_triggered_duration;
    }
}
