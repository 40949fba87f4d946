/*
 * Launches the bundled native client binary with root and reports the outcome to every registered
 * IEdgeManagerCallBack as the ordinal of a Virtual_State.STATE. An UNKNOWN state first probes the
 * process list. Only a STOPPED state leads to copying the binary for the device architecture out
 * of assets, making it executable and starting it through su. Half a second after a successful
 * start, a Timer checks the process list again and broadcasts STARTED or ERROR; every other
 * STOPPED path broadcasts at once, and any other state broadcasts nothing. The message field
 * collects a text reason for failures.
 */
package com.fenvero.edgemanagement.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.data.Virtual_State;

import eu.chainfire.libsuperuser.Shell;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Starter extends AsyncTask<Void, Void, Void> {

    private String message;
    private Virtual_State.STATE state;
    private Context mContext;

    private final RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList;

    public Starter(Virtual_State.STATE status, Context context, RemoteCallbackList<IEdgeManagerCallBack> list) {
        state = status;
        mContext = context;
        edgeManagerCallBackList = list;
    }

    /**
     * The loop ends when read returns 0 or -1. On IOException it records the reason in message and
     * returns false.
     */
    private boolean copyFile(String src, String dstFilename, Context context) {
        boolean result = false;
        try {
            InputStream is = context.getAssets().open(src);
            FileOutputStream fos = new FileOutputStream(dstFilename);
            byte[] buff = new byte[165535];
            int read;
            while ((read = is.read(buff)) > 0) {
                fos.write(buff, 0, read);
            }
            fos.close();
            is.close();
            result = true;
        } catch (IOException e) {
            message = "Copy error, " + e.getMessage();
        }
        return result;
    }

    private boolean copyProcessFile() {
        // Values containing "arm" or "aarch64" pick "arm", values containing "mips" pick "mips",
        // and anything else picks "x86". For example, "aarch64" gives asset "arm/vhclientarmhf".
        String arch = System.getProperty("os.arch");

        String src;
        if (arch.contains("arm") || arch.contains("aarch64")) {
            src = "arm";
        } else if (arch.contains("mips")) {
            src = "mips";
        } else {
            src = "x86";
        }

        src += "/vhclientarmhf";
        // The binary is placed in the parent of the files directory. setProcessExecutable and
        // startProcess build the same path, so the three must stay in step.
        String dst = mContext.getFilesDir().getParentFile().getAbsolutePath() + "/vhclientarmhf";
        return copyFile(src, dst, mContext);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        if (state == Virtual_State.STATE.UNKNOWN)
            determineInitialState();

        if (state == Virtual_State.STATE.STOPPED) {
            boolean sendUpdate = true;

            // su is checked before copying but only acted on after the copy succeeds. Without it
            // the state stays STOPPED, message is set, and STOPPED is broadcast.
            boolean superuser = Shell.SU.available();
            Log.e("Starter", "su resulte = " + superuser);

            if (!copyProcessFile()) {
                state = Virtual_State.STATE.ERROR;
            } else {
                if (!superuser) {
                    message = "superuser permissions unavailable";
                } else if (!setProcessExecutable()) {
                    state = Virtual_State.STATE.ERROR;
                } else if (!startProcess()) {
                    state = Virtual_State.STATE.ERROR;
                } else {
                    // Wait half a second, then update.
                    Timer timer = new Timer();
                    // This runs on the Timer's thread after 500 ms, giving the started process
                    // time to show up in ps.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            int pid = getPid();
                            if (pid == -1) {
                                state = Virtual_State.STATE.ERROR;
                            } else if (pid == -2) {
                                state = Virtual_State.STATE.ERROR;
                            } else {
                                state = Virtual_State.STATE.STARTED;
                            }
                            sendStateToClients();
                            // Cancelling ends the Timer's thread after this single run.
                            timer.cancel();
                        }
                    }, 500);
                    // This stops an immediate broadcast of the old STOPPED state; the timer sends
                    // the real result instead.
                    sendUpdate = false;
                }
            }
            if (sendUpdate) {
                sendStateToClients();
            }
        }
        return null;
    }

    /**
     * Maps the getPid codes: -2 (no match) gives STOPPED, -1 (shell or parse failure) gives ERROR,
     * and a real pid gives STARTED.
     */
    void determineInitialState() {
        int pid = getPid();
        if (pid == -2) {
            state = Virtual_State.STATE.STOPPED;
        } else if (pid == -1) {
            state = Virtual_State.STATE.ERROR;
        } else {
            state = Virtual_State.STATE.STARTED;
        }
    }

    int getPid() {
        // This runs without root. "grep -v grep" drops the grep command's own line, so an empty
        // list means the process is not running.
        List<String> suResult = Shell.SH.run("busybox ps | grep vhclientarmhf | grep -v grep");
        if (suResult == null) {
            message = "getPid sh null";
            return -1;
        } else if (suResult.size() == 0) {
            // process not running
            return -2;
        } else {
            // Takes the first field of the first line, so "1234 root 0:00 vhclientarmhf" gives
            // 1234. The line needs at least two fields to count.
            String[] strArr = suResult.get(0).trim().split("\\s+");
            if (strArr.length > 1) {
                return Integer.parseInt(strArr[0]);
            } else {
                message = "getPid parse error";
                return -1;
            }
        }
    }

    boolean setProcessExecutable() {
        // Mode 751 gives the owner rwx, the group r-x and others x. chmod prints nothing on
        // success, so any output line is treated as failure.
        List<String> suResult = Shell.SU.run("chmod 751 " + mContext.getFilesDir().getParentFile().getPath() + "/vhclientarmhf");
        if (suResult == null) {
            message = "setProcessExecutable su = null";
            return false;
        } else if (suResult.size() == 0) {
            return true;
        } else {
            message = "setProcessExecutable error su = " + suResult.get(0);
            return false;
        }
    }

    boolean startProcess() {
        // Success means su ran and printed nothing; any output line is taken as an error, and its
        // first line is kept in message.
        List<String> suResult = Shell.SU.run(mContext.getFilesDir().getParentFile().getPath() + "/vhclientarmhf -n -l /data/data/vhclientarmhf.log -c /data/data/vhclientarmhf.ini");
        if (suResult == null) {
            message = "startProcess su = null";
            return false;
        } else if (suResult.size() == 0) {
            return true;
        } else {
            message = "startProcess error su = " + suResult.get(0);
            return false;
        }
    }

    private void sendStateToClients() {
        // beginBroadcast and finishBroadcast must pair. RemoteExceptions are caught inside the
        // loop, so finishBroadcast is always reached.
        int count = edgeManagerCallBackList.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                edgeManagerCallBackList.getBroadcastItem(i).responseVH_state(state.ordinal());
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        edgeManagerCallBackList.finishBroadcast();
    }
}
