package com.fenvero.edgemanagement.data;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.StartFrpcServer;
import com.fenvero.edgemanagement.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

import org.json.JSONObject;

/**
 * vnc-connect: writes frpc's config (frpc.ini in the app's files folder) so that the frp server
 * "server_addr":"server_port" (with "token" when given) forwards its "remote_port" to the local
 * VNC server, in a proxy named by the device's temp ID; then starts the VNC server and frpc.
 */
public class VncConnectCommand extends ServerCommandData {
    private static final int VNC_PORT = 5900;

    private final String key_server_addr = "server_addr";
    private final String key_server_port = "server_port";
    private final String key_remote_port = "remote_port";
    private final String key_token = "token";

    private String server_addr;
    private String server_port;
    private String remote_port;
    private String token;
    private String tempAndroidID;

    public VncConnectCommand(String commandid, String command, JSONObject command_params, COMMAND_REPORT_STATUS command_status, EdgeManagerService.ServerCommandStatusCallBack serverCommandStatusCallBack, String tempAndroidID) {
        super(commandid, command, command_params, command_status, serverCommandStatusCallBack);
        this.tempAndroidID = tempAndroidID;
    }

    @Override
    public boolean toWork() {
        try {
            writeConfig();
            EdgeManagerService.getInstance().doStartVnc();
            EdgeManagerService.getInstance().doStartFrpc();
            command_status.setName(COMMAND_REPORT_STATUS.SUCCESS);
        } catch (IOException e) {
            e.printStackTrace();
            command_status.setName(COMMAND_REPORT_STATUS.FAILED);
        }
        replyServerCommand();
        return false;
    }

    private void writeConfig() throws IOException {
        StringBuilder config = new StringBuilder();
        config.append("[common]\n");
        config.append("server_addr = ").append(server_addr).append("\n");
        config.append("server_port = ").append(server_port).append("\n");
        if (token != null) {
            config.append("token = ").append(token).append("\n");
        }
        config.append("\n[").append(tempAndroidID).append("]\n");
        config.append("type = tcp\n");
        config.append("local_ip = 127.0.0.1\n");
        config.append("local_port = ").append(VNC_PORT).append("\n");
        config.append("remote_port = ").append(remote_port).append("\n");

        File file = new File(EdgeManagerService.getInstance().getFilesDir(), StartFrpcServer.FRPC_CONFIG);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(config.toString().getBytes("UTF-8"));
        } finally {
            out.close();
        }
        Logger.e(TAG, "frpc config written: " + file.getAbsolutePath());
    }

    @Override
    public void setParams() {
        Set<String> keys = map.keySet();
        for (String key : keys) {
            switch (key) {
                case key_server_addr:
                    server_addr = String.valueOf(map.get(key));
                    break;
                case key_server_port:
                    server_port = String.valueOf(map.get(key));
                    break;
                case key_remote_port:
                    remote_port = String.valueOf(map.get(key));
                    break;
                case key_token:
                    token = String.valueOf(map.get(key));
                    break;
                default:
                    break;
            }
        }
    }
}
