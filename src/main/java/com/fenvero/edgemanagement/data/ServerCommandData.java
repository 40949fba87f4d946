package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.service.EdgeManagerService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One cloud command: its id, its name, its parameters and its report status. The parameters keep
 * the JSON types (numbers stay Integer, booleans Boolean). Subclasses read them in setParams(),
 * which the constructor calls once the map is filled, so the fields it sets must have no
 * initializers of their own.
 */
public abstract class ServerCommandData {
    protected final String TAG = this.getClass().getSimpleName();
    protected String command_id;
    protected String command;
    protected Map<String, Object> map = new HashMap<>();
    protected COMMAND_REPORT_STATUS command_status;
    protected CommandCallBack serverCommandStatusCallBack;

    public ServerCommandData(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        this.command_id = commandid;
        this.command = command;
        this.command_status = command_status;
        this.serverCommandStatusCallBack = serverCommandStatusCallBack;
        if (command_params != null) {
            Iterator<String> keys = command_params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, command_params.opt(key));
            }
        }
        setParams();
    }

    /**
     * alarmData is one whole command: "command_id", "command" and its "parameters" object.
     */
    public ServerCommandData(JSONObject alarmData, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        this(alarmData.optString("command_id"), alarmData.optString("command"), alarmData.optJSONObject("parameters"), command_status, serverCommandStatusCallBack);
    }

    /**
     * Runs the command on the caller's thread.
     */
    public abstract boolean toWork();

    public abstract void setParams();

    /**
     * Hands this command, with its current status, to the callback that reports it to the cloud.
     */
    public void replyServerCommand() {
        serverCommandStatusCallBack.replyServerCommandStatus(this);
    }

    public String getCommand() {
        return command;
    }

    public String getCommand_id() {
        return command_id;
    }

    public COMMAND_REPORT_STATUS getCommand_status() {
        return command_status;
    }

    public JSONObject getReplyServerJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("command_id", command_id);
            json.put("command_status", command_status.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
