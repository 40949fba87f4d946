/*
 * Handles a server command that updates an installed app. It reads download and install parameters
 * from the command's map, derives a file name from the link, downloads that file into the public
 * Downloads folder, installs it and reports the outcome. setParams must run before toWork, which
 * needs old_apname, link, md5 and fileName. toWork passes this object to a DownloadFileThread as
 * its DownloadTaskCallBack, and commandProcess then receives the downloaded path, installs it,
 * refreshes the program list on success and replies SUCCESS or FAILED.
 */
package com.fenvero.edgemanagement.data;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.DownloadFileThread;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;
import com.fenvero.edgemanagement.util.DataQueryUtil;

import java.io.File;
import java.io.IOException;
import java.util.Base64;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class APUpdateCommand extends ServerCommandData implements DownloadTaskCallBack {
    /**
     * These keys are final Strings with literal initialisers, which makes them constant
     * expressions that the switch in setParams can use as case labels.
     */
    private final String key_old_apname = "old_apname";
    private final String key_new_apname = "new_apname";
    private final String key_uninstall_cmd = "uninstall_cmd";
    private final String key_install_cmd = "install_cmd";
    private final String key_link = "link";
    private final String key_encode = "encode";
    private final String key_md5 = "md5";
    private final String key_filetype = "filetype";

    private String old_apname;
    private String new_apname;
    private String uninstall_cmd;
    private String install_cmd;
    private String link;
    private String encode;
    private String md5;
    private String filetype;
    /**
     * Download directory, resolved once when the command object is constructed.
     */
    private String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    private DownloadFileThread downloadFileThread;
    private String fileName;

    public APUpdateCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }


    @Override
    public boolean toWork() {
        // The download starts only when the app being replaced has a launch intent and the file
        // name resolves inside path; otherwise the command fails and is reported at once.
        if (isExistByName(old_apname) && isInsideDownloadFolder(fileName)) {
            downloadFileThread = new DownloadFileThread(link, path, fileName, md5, this);
            downloadFileThread.start();
        } else {
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
            replyServerCommand();
        }
        // Returns false on both paths; the outcome reaches the server through replyServerCommand,
        // either here or later from commandProcess.
        return false;
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_old_apname:
                    old_apname = String.valueOf(map.get(key));
                    break;
                case key_new_apname:
                    new_apname = String.valueOf(map.get(key));
                    break;
                case key_uninstall_cmd:
                    uninstall_cmd = String.valueOf(map.get(key));
                    break;
                case key_install_cmd:
                    install_cmd = String.valueOf(map.get(key));
                    break;
                case key_link:
                    link = String.valueOf(map.get(key));
                    break;
                case key_encode:
                    encode = String.valueOf(map.get(key));
                    break;
                case key_md5:
                    md5 = String.valueOf(map.get(key));
                    break;
                case key_filetype:
                    filetype = String.valueOf(map.get(key));
                    break;
                default:
                    break;
            }
        }
        // fileName is set only when encode is "base64"; any other value leaves it null.
        parseEncode(encode, link);
    }

    /**
     * For "base64", the link's last path segment without its query string is decoded, using
     * java.util.Base64 from API 26 and android.util.Base64 below that.
     */
    private void parseEncode(String encode, String link) {
        switch (encode) {
            case "base64":
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    byte[] b = Base64.getDecoder().decode(parseFileName(link));
                    fileName = new String(b);
                } else {
                    byte[] b = android.util.Base64.decode(parseFileName(link).getBytes(), android.util.Base64.DEFAULT);
                    fileName = new String(b);
                }

                break;
        }
        Logger.e(TAG, "decode filename = " + fileName);
    }

    private String parseFileName(String link) {
        // Splitting on runs of slashes and then cutting at the first '?' turns "a//b/c?d=1" into
        // ["a", "b", "c?d=1"] and returns "c".
        String[] folder = link.split("/+");
        String name = folder[folder.length - 1].split("\\?")[0];
        Logger.e(TAG, "parseFileName = " + name);
        return name;
    }

    /**
     * Both paths are canonicalised, which resolves ".." and symlinks, so "../x" falls outside
     * base; the added separator also rejects a sibling folder whose name only starts with base's
     * name. A null name passes, and an IOException rejects.
     */
    private boolean isInsideDownloadFolder(String name) {
        if (name == null) {
            return true;
        }
        try {
            File base = new File(path).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    // 判斷app是否存在
    private boolean isExistByName(String app_name) {
        // Presence is judged by getLaunchIntentForPackage, so an installed package with no
        // launcher activity counts as absent.
        Intent intent = EdgeManagerService.getInstance().getPackageManager().getLaunchIntentForPackage(app_name);
        return intent != null;
    }

    private void updatePrograms() {
        // Re-collects the installed app list and sends it under "programs" as a one-element JSON
        // array, so the server sees the result of the install.
        DataQueryUtil dataQueryUtil = new DataQueryUtil(android.os.Build.BRAND);
        JSONObject commandres = EdgeManagerService.getInstance().getDeviceData("programs", dataQueryUtil.getAPKINFO(EdgeManagerService.getInstance()), "");
        JSONArray outerArray = new JSONArray();
        outerArray.put(commandres);
        EdgeManagerService.getInstance().SendContents(outerArray.toString());
    }

    @Override
    public void commandProcess(String path) {
        // path here is the downloaded file's location passed in by the download callback, and it
        // shadows the Downloads folder field.
        if (Tools.install(path)) {
            Logger.e(TAG, "安裝成功");
            updatePrograms();
            command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
        } else {
            Logger.e(TAG, "安裝失敗");
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        }
        replyServerCommand();
    }

}
