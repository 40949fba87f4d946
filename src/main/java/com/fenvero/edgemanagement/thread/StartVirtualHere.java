package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs the VirtualHere client through the root shell, with the log and config files that
 * asynctask/Starter gives it, and logs its output. Unlike Starter it runs the client from the root
 * shell's PATH and without -n (daemon), so that the client stays this thread's child: the thread
 * lives as long as the client runs, and interrupt() stops it. One instance at a time:
 * getInstance() hands a new thread once the last one has ended or was interrupted.
 */
public class StartVirtualHere extends Thread {

    private static final String VH_CLIENT = "vhclientarmhf -l /data/data/vhclientarmhf.log -c /data/data/vhclientarmhf.ini";

    private final String TAG = getClass().getSimpleName();
    private static StartVirtualHere mInstance = null;
    private final Object lock = new Object();
    private Process process;
    private volatile boolean stopped = false;

    public static synchronized StartVirtualHere getInstance() {
        if (mInstance == null || mInstance.stopped || mInstance.getState() == State.TERMINATED)
            mInstance = new StartVirtualHere();
        return mInstance;
    }

    /**
     * True from start() until the VirtualHere client has ended or interrupt() has stopped it.
     */
    public boolean isStart() {
        return isAlive() && !stopped;
    }

    @Override
    public void run() {
        String command = "exec " + VH_CLIENT + "\n";
        try {
            synchronized (lock) {
                if (stopped)
                    return;
                process = new ProcessBuilder("su").redirectErrorStream(true).start();
            }
            OutputStream outputStream = process.getOutputStream();
            outputStream.write(command.getBytes("UTF-8"));
            outputStream.close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                Logger.e(TAG, line);
            }
            reader.close();
            Logger.e(TAG, "VirtualHere client ended: " + process.waitFor());
        } catch (IOException e) {
            Logger.e(TAG, "VirtualHere client: " + e.getMessage());
        } catch (InterruptedException e) {
            Logger.e(TAG, "VirtualHere client interrupted");
        }
    }

    /**
     * Stops the VirtualHere client: ends the root shell that runs it.
     */
    @Override
    public void interrupt() {
        synchronized (lock) {
            stopped = true;
            if (process != null)
                process.destroy();
        }
        super.interrupt();
    }
}
