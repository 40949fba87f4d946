/*
 * Watches one alarm setting by sampling a device metric at a fixed interval and comparing it with
 * the setting's operator and limit. The setting is loaded from the DAO when the thread is built
 * and wrapped in MonitorData, which supplies the item, operator, limit and timings. After enough
 * consecutive hits the thread sends an "alarm_triggered_job" message, removes itself from
 * MonitorJobQueue's list and saves the setting as triggered. The volatile triggered flag ends the
 * loop; it is set either on firing or by interrupt.
 */
package com.fenvero.edgemanagement.thread;

import android.os.Build;

import com.fenvero.edgemanagement.data.COMMAND_REPORT_STATUS;
import com.fenvero.edgemanagement.data.MonitorData;
import com.fenvero.edgemanagement.database.AlarmSettingEntity;
import com.fenvero.edgemanagement.database.AlarmSettingEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.util.CMDExecute;
import com.fenvero.edgemanagement.util.CPU_Util;
import com.fenvero.edgemanagement.util.MEMORY_Util;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorThread extends Thread{
    private final String TAG = this.getClass().getSimpleName();
    private CPU_Util cpu_util;
    private AlarmSettingEntity alarmSettingEntity = null;
    private AlarmSettingEntityDao alarmSettingEntityDao = null;
    private MonitorJobQuereCallBack monitorJobQuereCallBack;
    private MonitorData monitorData = null;
    private CMDExecute cmdExecute;
    private boolean isStart = false;
    private volatile boolean triggered = false;

    /**
     * Monitoring intervals are in seconds, so an interval of 10 sleeps 10 × 1,000 = 10,000 ms
     * between samples.
     */
    private long delayTimeUnit = 1*1000;
    private Double triggerValue;

    /**
     * Loads the alarm setting by command id on the caller's thread, so the DAO call happens before
     * the thread starts.
     */
    public MonitorThread(AlarmSettingEntityDao alarmSettingEntityDao,String commnad_id){
        this.alarmSettingEntityDao = alarmSettingEntityDao;
        this.alarmSettingEntity = alarmSettingEntityDao.getAlarmSettingByCommandid(commnad_id);
        this.monitorData = new MonitorData(alarmSettingEntity);
    }

    public boolean isStart() {
        return this.isStart;
    }

    public String getCommand_id() {
        return this.alarmSettingEntity.getAlarm_command_id();
    }

    /**
     * Picks the metric by the alarm item's text. An item not listed here never triggers, so such a
     * thread keeps sampling until it is interrupted.
     */
    private boolean monitorTrigger() {
        boolean result = false;
        String cmdItem = monitorData.getAlarm_item();

        switch ( cmdItem ) {
            case "CPU Temperature":
                result = this.isTriggerCpuTemp();
                break;
            case "CPU Loading":
                result = this.isTriggerCpuLoading();
                break;
            case "RAM Loading":
                result = this.isTriggerRamLoading();
                break;
            case "Storage Usage":
                result = this.isTriggerStorage();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Reads the CPU temperature using the device's primary ABI string from Build.CPU_ABI.
     */
    private boolean isTriggerCpuTemp() {
        cpu_util = new CPU_Util();
        return isTrigger(cpu_util.getCPUTemperature(Build.CPU_ABI));
    }

    private boolean isTriggerStorage(){
        return isTrigger(new MEMORY_Util(EdgeManagerService.getInstance().getApplicationContext()).getStroageUsePresent());
    }

    private boolean isTriggerRamLoading(){
        return isTrigger(new MEMORY_Util(EdgeManagerService.getInstance().getApplicationContext()).getRAMUsePresent());
    }

    private boolean isTriggerCpuLoading() {
        cpu_util = new CPU_Util();
        return isTrigger(cpu_util.getTotalCpuStats().getUsedMhzPercentage());
    }

    /**
     * Keeps the latest sample in triggerValue for the alarm report. For example, with operator
     * ">=" and a condition value of 80, a usage of 80.0 triggers. An unknown operator never
     * triggers.
     */
    private boolean isTrigger(Double usage) {
        boolean result = false;
        this.triggerValue = usage;
        Logger.e(TAG,"usage = " + usage);
        String monitorDataOperator = monitorData.getAlarm_operator();

        switch ( monitorDataOperator ) {
            case ">":
                if (usage> monitorData.getCondition_value()) {
                    result = true;
                }
                break;
            case "<":
                if (usage< monitorData.getCondition_value()) {
                    result = true;
                }
                break;
            case ">=":
                if (usage>= monitorData.getCondition_value()) {
                    result = true;
                }
                break;
            case "<=":
                if (usage<= monitorData.getCondition_value()) {
                    result = true;
                }
                break;
            case "=":
                if (usage == monitorData.getCondition_value()) {
                    result = true;
                }
                break;

            default:
                break;
        }
        return result;
    }


    @Override
    public void run() {
        super.run();

        // number of consecutive positive checks needed before the alarm fires
        int count = monitorData.getAlarm_triggered_duration() / monitorData.getEdge_monitoring_interval();
        // Integer division: duration 30 with interval 10 needs 3 consecutive hits, and duration 25
        // needs 2. A duration below the interval gives 0, so the first hit fires. An interval of 0
        // throws ArithmeticException.
        int currentCount = 0;
        while (!triggered) {
            Logger.e(TAG, "monitor command : " + alarmSettingEntity.getAlarm_item() + " " + alarmSettingEntity.getCondition_value());
            // Set inside the loop, so isStart becomes true only once the first sample is about to
            // be taken.
            this.isStart = true;
            boolean triggerResult = monitorTrigger();
            if(triggerResult){
                currentCount += 1;
                Logger.e(TAG, "triggered currentCount : " + currentCount);
            } else {
                currentCount = 0;
            }

            // Fires only on a hit that meets the count. The thread still sleeps one more interval
            // before the loop sees triggered and exits.
            if(triggerResult && currentCount >= count){
                sendTriggerToServer();
                triggered = true;
                monitorJobQuereCallBack.removeMonitorThread(this);
                alarmSettingEntity.setTriggered(triggered);
                alarmSettingEntityDao.updateAlarmSetting(alarmSettingEntity);
            }

            try {
                // An interrupt during this sleep is caught here. The loop then re-checks
                // triggered, which interrupt() has already set, and ends.
                Thread.sleep(monitorData.getEdge_monitoring_interval() * delayTimeUnit);
            } catch ( InterruptedException e ) {
                e.printStackTrace();
            }
        }
        this.isStart = false;
        Logger.e(TAG,"Close monitor command : " + alarmSettingEntity.getAlarm_item());
    }

    public interface MonitorJobQuereCallBack {
        void removeMonitorThread(MonitorThread monitorThread);
    }

    /**
     * Reports the command id, the TRGGERED status, the last sample rounded to two decimals as a
     * string, and the setting's unit. A JSONException is only logged.
     */
    private void sendTriggerToServer() {
        JSONObject response = new JSONObject();
        try {
            response.put("command_id", getCommand_id());
            response.put("command_status", COMMAND_REPORT_STATUS.TRGGERED);
            response.put("triggered_value", Double.toString(parsePresent(this.triggerValue)));
            response.put("triggered_unit", this.alarmSettingEntity.getCondition_unit());
            JSONObject jsonObject = EdgeManagerService.getInstance().getDeviceData("alarm_triggered_job", response);
            EdgeManagerService.getInstance().SendContents(jsonObject.toString());
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds half up to two decimals, so 85.456 becomes 85.46. The exact binary value of the
     * double is rounded, and a NaN or infinite input makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private double parsePresent(double x) {
        BigDecimal bd = new BigDecimal(x);
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    @Override
    public void interrupt() {
        // set before the thread is woken, so it leaves its loop without sampling again
        triggered = true;
        super.interrupt();
        Logger.e(TAG, "interrupt monitor command : " + getCommand_id());
        // Requires the callback set through setMonitorJobQuereCallBack; MonitorJobQueue.add sets
        // it before queueing.
        monitorJobQuereCallBack.removeMonitorThread(this);
    }

    /**
     * Set by MonitorJobQueue.add before the thread is queued. Both firing and interrupt call it to
     * leave the active list.
     */
    public void setMonitorJobQuereCallBack( MonitorJobQuereCallBack monitorJobQuereCallBack ) {
        this.monitorJobQuereCallBack = monitorJobQuereCallBack;
    }
}
