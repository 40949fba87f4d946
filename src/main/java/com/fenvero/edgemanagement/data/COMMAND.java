/*
 * Holds the command names exchanged with the server as string constants, plus a mutable name that
 * defaults to DOWNLOAD_FILE. The Commands annotation lists the allowed values so lint can check
 * arguments to setName. It has source retention, so nothing is enforced at run time and any string
 * can be stored. Handlers such as AlarmSettingCommand switch on these constants, comparing by
 * string equality.
 */
package com.fenvero.edgemanagement.data;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class COMMAND {
    /**
     * Holds DOWNLOAD_FILE until setName replaces it.
     */
    private String mName = DOWNLOAD_FILE;

    /**
     * Wire values mix hyphens and underscores and must match the server's strings exactly, since
     * commands are matched by string equality.
     */
    public static final String DOWNLOAD_FILE = "download-file";
    public static final String AP_UPDATE = "ap-update";
    public static final String LAUNCH_FILE = "launch-file";
    public static final String VNC_CONNECT = "vnc-connect";
    public static final String COM_PORT_SETTING = "set-ioboard";

    public static final String PLUGIN_DEPLOY = "plugin_deploy";
    public static final String PLUGIN_REMOVE = "plugin_remove";
    public static final String PLUGIN_UPGRADE = "plugin_upgrade";
    /**
     * The constant's name and its wire value differ: PLUGIN_UPDATE is sent and matched as
     * "plugin_cmd".
     */
    public static final String PLUGIN_UPDATE = "plugin_cmd";

    public static final String PLUGIN_MANUAL_START = "plugin_manual_start";
    public static final String PLUGIN_MANUAL_STOP = "plugin_manual_stop";

    /**
     * These values name jobs (message, status report, heartbeat, alarm triggered) rather than
     * commands received from the server.
     */
    public static final String PLUGIN_MESSAGE_JOB = "plugin_message_job";
    public static final String PLUGIN_STATUS_REPORT_JOB = "plugin_status_report_job";
    public static final String PLUGIN_HEARTBEAT_JOB = "plugin_heartbeat_job";
    public static final String ALARM_TREGGERED_JOB = "alarm_triggered_job";


    public static final String CREATE_ALARM_SETTING = "create_alarm_setting";
    public static final String UPDATE_ALARM_SETTING = "update_alarm_setting";
    public static final String DELETE_ALARM_SETTING = "delete_alarm_setting";
    public static final String RESET_ALARM_SETTING = "reset_alarm_setting";


    /**
     * A constant added above must also be listed here, or lint will flag setName calls that pass
     * it.
     */
    @StringDef({DOWNLOAD_FILE, AP_UPDATE, LAUNCH_FILE, VNC_CONNECT, COM_PORT_SETTING,
            PLUGIN_DEPLOY, PLUGIN_REMOVE, PLUGIN_UPGRADE, PLUGIN_UPDATE, PLUGIN_MANUAL_START, PLUGIN_MANUAL_STOP,
            PLUGIN_MESSAGE_JOB,PLUGIN_STATUS_REPORT_JOB,PLUGIN_HEARTBEAT_JOB,
            CREATE_ALARM_SETTING, UPDATE_ALARM_SETTING, DELETE_ALARM_SETTING,
            RESET_ALARM_SETTING,ALARM_TREGGERED_JOB
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Commands {
    }

    public void setName(@Commands String commandName) {
        mName = commandName;
    }


    public String getName() {
        return mName;
    }
}
