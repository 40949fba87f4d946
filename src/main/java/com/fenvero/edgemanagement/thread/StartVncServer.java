package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs the VNC server (androidvncserver, from the root shell's PATH) through the root shell, for
 * remote assistance through frpc (VncConnectCommand forwards local port 5900), and logs its
 * output. The thread lives as long as the server runs; interrupt() stops it. One instance at a
 * time: getInstance() hands a new thread once the last one has ended or was interrupted.
 */
public class StartVncServer extends Thread {

    private static final String VNC_SERVER = "androidvncserver";

    private final String TAG = getClass().getSimpleName();
    private static StartVncServer mInstance = null;
    private final Object lock = new Object();
    private Process process;
    private volatile boolean stopped = false;

    public static synchronized StartVncServer getInstance() {
        if (mInstance == null || mInstance.stopped || mInstance.getState() == State.TERMINATED)
            mInstance = new StartVncServer();
        return mInstance;
    }

    /**
     * True from start() until the VNC server has ended or interrupt() has stopped it.
     */
    public boolean isStart() {
        return isAlive() && !stopped;
    }

    @Override
    public void run() {
        String command = "exec " + VNC_SERVER + "\n";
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
            Logger.e(TAG, "VNC server ended: " + process.waitFor());
        } catch (IOException e) {
            Logger.e(TAG, "VNC server: " + e.getMessage());
        } catch (InterruptedException e) {
            Logger.e(TAG, "VNC server interrupted");
        }
    }

    /**
     * Stops the VNC server: ends the root shell that runs it.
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
