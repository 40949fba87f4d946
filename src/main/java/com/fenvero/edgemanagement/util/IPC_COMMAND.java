/*
 * Defines the fixed command strings for IPC requests and a small holder that records which one is
 * selected. The StringDef annotation ties setCommand's parameter to these constants so lint can
 * flag other values, and getCommandName returns whatever was stored last, starting from HELP.
 */
package com.fenvero.edgemanagement.util;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IPC_COMMAND {

    /**
     * SOURCE retention means the annotation exists only for lint at build time; nothing checks
     * command values while the app runs.
     */
    @StringDef({
            ADD_REVERSE,
            AUTOFIND,
            AUTO_USE_ALL,
            AUTO_USE_CLEAR_ALL,
            AUTO_USE_DEVICE,
            AUTO_USE_DEVICE_PORT,

            AUTO_USE_HUB,
            AUTO_USE_PORT,
            CLEAR_LOG,
            CUSTOM_EVENT,
            DEVICE_INFO,

            DEVICE_RENAME,
            EXIT,
            GET_CLIENT_STATE,
            HELP,
            LICENSE_SERVER,

            LIST,
            LIST_LICENSES,
            MANUAL_HUB_ADD,
            MANUAL_HUB_LIST,
            MANUAL_HUB_REMOVE,

            MANUAL_HUB_REMOVE_ALL,
            REMOVE_REVERSE,
            REVERSE,
            SERVER_INFO,
            SERVER_RENAME,

            SSLREVERSE,
            STOP_USING_ALL,
            STOP_USING_ALL_LOCAL,
            STOP_USING_DEVICE,
            Use_A_DEVICE,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface IPC_Commands {}

    /**
     * The exact text, including inner spaces and any trailing comma, is what setCommand stores and
     * getCommandName returns, so "USE," and "LIST" differ in more than wording.
     */
    public static final String ADD_REVERSE = "ADD REVERSE,";
    public static final String AUTOFIND = "AUTOFIND";
    public static final String AUTO_USE_ALL = "AUTO USE ALL";
    public static final String AUTO_USE_CLEAR_ALL = "AUTO USE CLEAR ALL";
    public static final String AUTO_USE_DEVICE = "AUTO USE DEVICE,";
    public static final String AUTO_USE_DEVICE_PORT = "AUTO USE DEVICE PORT,";
    public static final String AUTO_USE_HUB = "AUTO USE HUB,";
    public static final String AUTO_USE_PORT = "AUTO USE PORT,";
    public static final String CLEAR_LOG = "CLEAR LOG";
    public static final String CUSTOM_EVENT = "CUSTOM EVENT,";
    public static final String DEVICE_INFO = "DEVICE INFO,";
    public static final String DEVICE_RENAME = "DEVICE RENAME,";
    public static final String EXIT = "EXIT";
    public static final String GET_CLIENT_STATE = "GET CLIENT STATE";
    public static final String HELP = "HELP";
    public static final String LICENSE_SERVER = "LICENSE SERVER,";
    public static final String LIST = "LIST";
    public static final String LIST_LICENSES = "LIST LICENSES";
    public static final String MANUAL_HUB_ADD = "MANUAL HUB ADD,";
    public static final String MANUAL_HUB_LIST = "MANUAL HUB LIST";
    public static final String MANUAL_HUB_REMOVE = "MANUAL HUB REMOVE,";
    public static final String MANUAL_HUB_REMOVE_ALL = "MANUAL HUB REMOVE ALL";
    public static final String REMOVE_REVERSE = "REMOVE REVERSE,";
    public static final String REVERSE = "REVERSE";
    public static final String SERVER_INFO = "SERVER INFO,";
    public static final String SERVER_RENAME = "SERVER RENAME,";
    public static final String SSLREVERSE = "SSLREVERSE";
    public static final String STOP_USING_ALL = "STOP USING ALL";
    public static final String STOP_USING_ALL_LOCAL = "STOP USING ALL LOCAL";
    public static final String STOP_USING_DEVICE = "STOP USING,";
    public static final String Use_A_DEVICE = "USE,";

    /**
     * Starts as HELP, so getCommandName returns "HELP" until setCommand is called.
     */
    private String commandName = HELP;

    /**
     * Stores the argument unchanged; lint warns about strings outside the list, but at run time
     * any value, including null, is accepted.
     */
    public void setCommand(@IPC_Commands String command) {
        commandName = command;
    }

    public String getCommandName() {
        return commandName;
    }

}
