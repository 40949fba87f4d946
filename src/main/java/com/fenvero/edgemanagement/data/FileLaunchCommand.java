package com.fenvero.edgemanagement.data;

import android.content.Intent;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.Set;

import org.json.JSONObject;

/**
 * launch-file: starts the installed app named by "apname" (its package) through its launch intent.
 */
public class FileLaunchCommand extends ServerCommandData {
    private final String key_apname = "apname";

    private String apname;

    public FileLaunchCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }

    @Override
    public boolean toWork() {
        Intent intent = apname == null ? null : EdgeManagerService.getInstance().getPackageManager().getLaunchIntentForPackage(apname);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            EdgeManagerService.getInstance().startActivity(intent);
            Logger.e(TAG, "launch " + apname);
            command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
        } else {
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        }
        replyServerCommand();
        return false;
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_apname:
                    apname = String.valueOf(map.get(key));
                    break;
                default:
                    break;
            }
        }
    }
}
