package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.tools.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * Runs one program through the root shell and logs its output. The thread lives as long as the
 * program runs; interrupt() stops the program. The Start* threads hand a new instance from
 * getInstance() once the last one hasEnded().
 */
abstract class RootProgramThread extends Thread {

    private final String TAG = getClass().getSimpleName();
    private final Object lock = new Object();
    private Process process;
    private volatile boolean stopped = false;

    /**
     * The program's command line, found on the root shell's PATH.
     */
    protected abstract String command();

    boolean hasEnded() {
        return stopped || getState() == State.TERMINATED;
    }

    /**
     * True from start() until the program has ended or interrupt() has stopped it.
     */
    public boolean isStart() {
        return isAlive() && !stopped;
    }

    @Override
    public void run() {
        String command = "exec " + command() + "\n";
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
            Logger.e(TAG, "ended: " + process.waitFor());
        } catch (IOException e) {
            Logger.e(TAG, e.getMessage());
        } catch (InterruptedException e) {
            Logger.e(TAG, "interrupted");
        }
    }

    /**
     * Stops the program: ends the root shell that runs it.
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
