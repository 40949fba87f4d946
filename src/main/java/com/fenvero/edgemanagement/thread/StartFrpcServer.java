package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.service.EdgeManagerService;

import java.io.File;

/**
 * Runs frpc (remote assistance) with the config that VncConnectCommand writes (frpc.ini in the
 * service's files folder).
 */
public class StartFrpcServer extends RootProgramThread {

    public static final String FRPC_CONFIG = "frpc.ini";

    private static StartFrpcServer mInstance = null;

    public static synchronized StartFrpcServer getInstance() {
        if (mInstance == null || mInstance.hasEnded())
            mInstance = new StartFrpcServer();
        return mInstance;
    }

    @Override
    protected String command() {
        return "frpc -c " + new File(EdgeManagerService.getInstance().getFilesDir(), FRPC_CONFIG).getAbsolutePath();
    }
}
