package com.fenvero.edgemanagement.data;

import android.os.Environment;

import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.DownloadFileThread;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

import java.util.Set;

import org.json.JSONObject;

/**
 * plugin_deploy: downloads the plug-in package from "link" into the public Downloads folder,
 * checks its "md5", installs it, and stores its row (keyed by this command's id) with
 * "packageName", "version", "isLaunch" and the heartbeat timeout "checkTime_out" in ms.
 */
public class PlugInInstallCommand extends ServerCommandData implements DownloadTaskCallBack {
    private final String key_link = "link";
    private final String key_md5 = "md5";
    private final String key_packageName = "packageName";
    private final String key_version = "version";
    private final String key_isLaunch = "isLaunch";
    private final String key_checkTime_out = "checkTime_out";

    // three missed heartbeats of the 5 s period the service asks plug-ins for
    private static final int DEFAULT_CHECKTIME_OUT = 3 * 5000;

    private String link;
    private String md5;
    private String packageName;
    private String version;
    private String isLaunch;
    private Integer checkTime_out;
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    private DownloadFileThread downloadFileThread;

    public PlugInInstallCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }

    @Override
    public boolean toWork() {
        if (link != null && packageName != null) {
            downloadFileThread = new DownloadFileThread(link, path, packageName + ".apk", md5, this);
            downloadFileThread.start();
        } else {
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
            replyServerCommand();
        }
        return false;
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_link:
                    link = String.valueOf(map.get(key));
                    break;
                case key_md5:
                    md5 = String.valueOf(map.get(key));
                    break;
                case key_packageName:
                    packageName = String.valueOf(map.get(key));
                    break;
                case key_version:
                    version = String.valueOf(map.get(key));
                    break;
                case key_isLaunch:
                    isLaunch = String.valueOf(map.get(key));
                    break;
                case key_checkTime_out:
                    checkTime_out = (int) map.get(key);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any row of the same package, so getPlugInByName finds only this one.
     */
    private void insertDB() {
        PlugInEntityDao plugInEntityDao = PlugInDatabase.getInstance(EdgeManagerService.getInstance().getApplicationContext()).getPlugInDao();
        PlugInEntity old = plugInEntityDao.getPlugInByName(packageName);
        if (old != null) {
            plugInEntityDao.delPlunIn(old);
        }
        PlugInEntity plugInEntity = new PlugInEntity(command_id, packageName, version, md5, isLaunch);
        plugInEntity.setCheckTime_out(checkTime_out != null ? checkTime_out : DEFAULT_CHECKTIME_OUT);
        // -1: no callback registered yet (0 would name the first registered plug-in)
        plugInEntity.setCallback_id(-1);
        plugInEntityDao.insertPlugIn(plugInEntity);
    }

    /**
     * Called by DownloadFileThread with the saved package's path, or "md5 error".
     */
    @Override
    public void commandProcess(String path) {
        if (!"md5 error".equals(path) && Tools.install(path)) {
            Logger.e(TAG, "plug-in installed: " + packageName);
            insertDB();
            command_status.setName(COMMAND_REPORT_STATUS.DEPLOYED);
        } else {
            Logger.e(TAG, "plug-in install failed: " + packageName);
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        }
        replyServerCommand();
    }
}
