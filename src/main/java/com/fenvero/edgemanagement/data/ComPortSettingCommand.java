package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.Set;

import org.json.JSONObject;

/**
 * set-ioboard: sets I/O board port "com" to "value" through the service's SET_COM broadcast.
 */
public class ComPortSettingCommand extends ServerCommandData {
    private final String key_com = "com";
    private final String key_value = "value";

    private int com;
    private int value;

    public ComPortSettingCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }

    @Override
    public boolean toWork() {
        Logger.e(TAG, "set com " + com + " to " + value);
        serverCommandStatusCallBack.SendComPortSetting(com, value);
        command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
        replyServerCommand();
        return false;
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_com:
                    com = (int) map.get(key);
                    break;
                case key_value:
                    value = (int) map.get(key);
                    break;
                default:
                    break;
            }
        }
    }
}
