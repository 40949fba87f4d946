package com.fenvero.edgemanagement.thread;

/**
 * Runs the VirtualHere client with the log and config files that asynctask/Starter gives it.
 * Unlike Starter it runs the client from the root shell's PATH and without -n (daemon), so that
 * the client stays this thread's child and interrupt() stops it.
 */
public class StartVirtualHere extends RootProgramThread {

    private static StartVirtualHere mInstance = null;

    public static synchronized StartVirtualHere getInstance() {
        if (mInstance == null || mInstance.hasEnded())
            mInstance = new StartVirtualHere();
        return mInstance;
    }

    @Override
    protected String command() {
        return "vhclientarmhf -l /data/data/vhclientarmhf.log -c /data/data/vhclientarmhf.ini";
    }
}
