/*
 * Handles server commands that create, update, delete or reset an alarm setting, storing it in
 * AlarmSettingDatabase and restarting its monitor job. The first constructor opens the DAO. It
 * then builds an entity from the alarm fields when the command carries parameters, or loads the
 * stored one by command id when it carries none. toWork dispatches on the command name, changes
 * the database and MonitorJobQueue, sets the reported status and always replies to the server.
 * Both stored rows and monitor threads are keyed by command id.
 */
package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.database.AlarmSettingDatabase;
import com.fenvero.edgemanagement.database.AlarmSettingEntity;
import com.fenvero.edgemanagement.database.AlarmSettingEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.MonitorJobQueue;
import com.fenvero.edgemanagement.thread.MonitorThread;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.Set;

import org.json.JSONObject;

public class AlarmSettingCommand extends ServerCommandData {
    private final String key_alarm_item = "alarm_item";
    private final String key_alarm_operator = "alarm_operator";
    private final String key_condition_value = "condition_value";
    private final String key_condition_unit = "condition_unit";
    private final String key_edge_monitoring_interval = "edge_monitoring_interval";
    private final String key_alarm_triggered_duration = "alarm_triggered_duration";
    private final String key_repeat_times = "repeat_times";
    private final String key_triggered = "triggered";

    /**
     * The record written to or read from the database; it is null if the parameter-less lookup
     * finds no stored row.
     */
    AlarmSettingEntity alarmSettingEntity;

    private AlarmSettingDatabase alarmSettingDatabase;
    private AlarmSettingEntityDao alarmSettingEntityDao;

    private String alarm_item;
    private String alarm_operator;
    private int condition_value;
    private String condition_unit;
    private int edge_monitoring_interval;
    private int alarm_triggered_duration;
    private int repeat_times;
    private boolean triggered;



    public AlarmSettingCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
        createDB();
        if (command_params.length() > 0){
            // The entity takes the alarm fields as they stand at this point in construction, with
            // command_id as its key.
            alarmSettingEntity = new AlarmSettingEntity(commandid,alarm_item,alarm_operator,condition_value,condition_unit,edge_monitoring_interval,alarm_triggered_duration,repeat_times,triggered);
        }else {
            alarmSettingEntity = alarmSettingEntityDao.getAlarmSettingByCommandid(commandid);
        }

    }

    /**
     * Builds the command from one alarm JSON object; it does not call createDB and leaves the DAO
     * and entity unset.
     */
    public AlarmSettingCommand(JSONObject alarmData, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(alarmData,command_status,serverCommandStatusCallBack);
    }

    private void createDB(){
        alarmSettingDatabase = AlarmSettingDatabase.getInstance(EdgeManagerService.getInstance().getApplicationContext());
        alarmSettingEntityDao = alarmSettingDatabase.getAlarmSettingDao();
    }

    private void insertDB(){
        // Inserts only when no row exists for command_id, so a repeated create keeps the first
        // stored setting.
        if (!isExistByCommandid()){
            alarmSettingEntityDao.insertAlarmSetting(alarmSettingEntity);
        }
    }

    /**
     * Returns the DAO's update result, or -1 when no row exists for command_id; toWork only logs
     * this number.
     */
    private int updateDB(){
        if (isExistByCommandid()){
            Logger.e(TAG,""+ alarmSettingEntity.getCondition_value());
            return alarmSettingEntityDao.updateAlarmSetting(alarmSettingEntity);
        }
        return -1;
    }

    /**
     * Same convention as updateDB: the DAO's result, or -1 when nothing is stored for command_id.
     */
    private int deleteDB(){
        if (isExistByCommandid()){
           return alarmSettingEntityDao.delAlarmSetting(alarmSettingEntity);
        }
        return -1;
    }

    private boolean isExistByCommandid(){
        return alarmSettingEntityDao.getAlarmSettingByCommandid(command_id)!=null;
    }


    private void startMonitorThread(){
        // The monitor thread gets the DAO and command id rather than the entity, so it reads the
        // stored setting itself.
        MonitorJobQueue.getInstance().add(new MonitorThread(alarmSettingEntityDao,command_id));
    }
    
    @Override
    public boolean toWork() {
        switch (command) {
            case COMMAND.CREATE_ALARM_SETTING:
                Logger.e(TAG, "create_alarm_setting : " + alarmSettingEntity.getAlarm_item());
                insertDB();
                startMonitorThread();
                command_status.setName(COMMAND_REPORT_STATUS.DEPLOYED);
                break;
            case COMMAND.UPDATE_ALARM_SETTING:
                Logger.e(TAG, "update_alarm_setting : " + updateDB());
                // The old monitor is stopped before a new one is queued, so a given command id
                // does not end up with two running monitors.
                MonitorJobQueue.getInstance().stopMonitorThread(command_id);
                startMonitorThread();
                command_status.setName(COMMAND_REPORT_STATUS.DEPLOYED);
                break;
            case COMMAND.DELETE_ALARM_SETTING:
                Logger.e(TAG, "delete_alarm_setting : " + deleteDB());
                MonitorJobQueue.getInstance().stopMonitorThread(command_id);
                command_status.setName(COMMAND_REPORT_STATUS.DEPLOYED);
                break;
            case COMMAND.RESET_ALARM_SETTING:
                // Reset clears the triggered flag in the stored row, restarts monitoring and
                // reports RESET instead of DEPLOYED.
                alarmSettingEntity.setTriggered(false);
                Logger.e(TAG, "delete_alarm_setting : " + updateDB());
                MonitorJobQueue.getInstance().stopMonitorThread(command_id);
                startMonitorThread();
                command_status.setName(COMMAND_REPORT_STATUS.RESET);
                break;

        }
        // Runs for every command name; an unmatched name replies with command_status unchanged.
        replyServerCommand();
        return false;
    }

    @Override
    public void setParams() {
        Logger.e("Jordan","setParams");
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_alarm_item:
                    alarm_item = String.valueOf(map.get(key));
                    break;
                case key_alarm_operator:
                    alarm_operator = String.valueOf(map.get(key));
                    break;
                case key_condition_value:
                    // Numeric and boolean values are cast directly, so the map must hold Integer
                    // and Boolean objects; a Long, Double or String throws ClassCastException, and
                    // a null throws NullPointerException on unboxing.
                    condition_value = (int) map.get(key);
                    break;
                case key_condition_unit:
                    condition_unit = String.valueOf(map.get(key));
                    break;
                case key_edge_monitoring_interval:
                    edge_monitoring_interval = (int) map.get(key);
                    break;
                case key_alarm_triggered_duration:
                    alarm_triggered_duration = (int) map.get(key);
                    break;
                case key_repeat_times:
                    repeat_times = (int) map.get(key);
                    break;
                case key_triggered:
                    triggered = (boolean) map.get(key);
                    break;
                default:
                    break;
            }

        }
    }


}
