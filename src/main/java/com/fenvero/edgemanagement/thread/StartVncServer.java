package com.fenvero.edgemanagement.thread;

/**
 * Runs the VNC server (androidvncserver) for remote assistance through frpc (VncConnectCommand
 * forwards local port 5900).
 */
public class StartVncServer extends RootProgramThread {

    private static StartVncServer mInstance = null;

    public static synchronized StartVncServer getInstance() {
        if (mInstance == null || mInstance.hasEnded())
            mInstance = new StartVncServer();
        return mInstance;
    }

    @Override
    protected String command() {
        return "androidvncserver";
    }
}
