package com.fenvero.edgemanagement.data;

import android.os.Build;
import android.os.Environment;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.DownloadFileThread;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.Base64;
import java.util.Set;

import org.json.JSONObject;

/**
 * download-file: downloads "link" into the folder "path" (the public Downloads folder when none is
 * given) and checks its "md5". The file name is the link's last segment, Base64-decoded when
 * "encode" is base64.
 */
public class DownloadFileCommand extends ServerCommandData implements DownloadTaskCallBack {
    private final String key_link = "link";
    private final String key_encode = "encode";
    private final String key_md5 = "md5";
    private final String key_path = "path";

    private String link;
    private String encode;
    private String md5;
    private String path;
    private DownloadFileThread downloadFileThread;
    private String fileName;

    public DownloadFileCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
    }

    @Override
    public boolean toWork() {
        if (link != null) {
            downloadFileThread = new DownloadFileThread(link, path, fileName, md5, this);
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
                case key_encode:
                    encode = String.valueOf(map.get(key));
                    break;
                case key_md5:
                    md5 = String.valueOf(map.get(key));
                    break;
                case key_path:
                    path = String.valueOf(map.get(key));
                    break;
                default:
                    break;
            }
        }
        if (path == null) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        if (link != null) {
            fileName = parseFileName(link);
            if ("base64".equals(encode)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    fileName = new String(Base64.getDecoder().decode(fileName));
                } else {
                    fileName = new String(android.util.Base64.decode(fileName.getBytes(), android.util.Base64.DEFAULT));
                }
            }
        }
        Logger.e(TAG, "filename = " + fileName);
    }

    private String parseFileName(String link) {
        String[] folder = link.split("/+");
        return folder[folder.length - 1].split("\\?")[0];
    }

    /**
     * Called by DownloadFileThread with the saved file's path, or "md5 error".
     */
    @Override
    public void commandProcess(String path) {
        if ("md5 error".equals(path)) {
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        } else {
            command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
        }
        replyServerCommand();
    }
}
