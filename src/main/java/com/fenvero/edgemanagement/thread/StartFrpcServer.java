package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs frpc (remote assistance, from the root shell's PATH) through the root shell, with the
 * config that VncConnectCommand writes (frpc.ini in the service's files folder), and logs its
 * output. The thread lives as long as frpc runs; interrupt() stops frpc. One instance at a time:
 * getInstance() hands a new thread once the last one has ended or was interrupted.
 */
public class StartFrpcServer extends Thread {

    private static final String FRPC_CONFIG = "frpc.ini";

    private final String TAG = getClass().getSimpleName();
    private static StartFrpcServer mInstance = null;
    private final Object lock = new Object();
    private Process process;
    private volatile boolean stopped = false;

    public static synchronized StartFrpcServer getInstance() {
        if (mInstance == null || mInstance.stopped || mInstance.getState() == State.TERMINATED)
            mInstance = new StartFrpcServer();
        return mInstance;
    }

    /**
     * True from start() until frpc has ended or interrupt() has stopped it.
     */
    public boolean isStart() {
        return isAlive() && !stopped;
    }

    @Override
    public void run() {
        File config = new File(EdgeManagerService.getInstance().getFilesDir(), FRPC_CONFIG);
        String command = "exec frpc -c " + config.getAbsolutePath() + "\n";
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
            Logger.e(TAG, "frpc ended: " + process.waitFor());
        } catch (IOException e) {
            Logger.e(TAG, "frpc: " + e.getMessage());
        } catch (InterruptedException e) {
            Logger.e(TAG, "frpc interrupted");
        }
    }

    /**
     * Stops frpc: ends the root shell that runs it.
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
