package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.List;
import java.util.Set;

import eu.chainfire.libsuperuser.Shell;

import org.json.JSONObject;

/**
 * plugin_remove: asks the deployed plug-in "packageName" to stop, uninstalls it through su
 * "pm uninstall" and removes its row.
 */
public class PlugInUninstallCommand extends ServerCommandData {
    private final String key_packageName = "packageName";

    private String packageName;

    public PlugInUninstallCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }

    @Override
    public boolean toWork() {
        PlugInEntityDao plugInEntityDao = PlugInDatabase.getInstance(EdgeManagerService.getInstance().getApplicationContext()).getPlugInDao();
        PlugInEntity plugInEntity = packageName == null ? null : plugInEntityDao.getPlugInByName(packageName);
        if (plugInEntity != null) {
            serverCommandStatusCallBack.SendStopPlugIn(plugInEntity.getCallback_id());
            if (uninstall(packageName)) {
                plugInEntityDao.delPlunIn(plugInEntity);
                command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
            } else {
                command_status.setName(COMMAND_REPORT_STATUS.FAILED);
            }
        } else {
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        }
        replyServerCommand();
        return false;
    }

    /**
     * Like the service's install: the shell must run, and no output line may hold "Failure".
     */
    private boolean uninstall(String packageName) {
        List<String> result = Shell.SU.run("pm uninstall " + packageName);
        Logger.e(TAG, "uninstall " + packageName + " : " + result);
        if (result == null) {
            return false;
        }
        for (String line : result) {
            if (line.contains("Failure")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_packageName:
                    packageName = String.valueOf(map.get(key));
                    break;
                default:
                    break;
            }
        }
    }
}
