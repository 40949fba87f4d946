/*
 * Stops the vhclientarmhf process when it is running and reports the resulting state to every
 * registered callback. An UNKNOWN state is first resolved by a ps lookup. A STARTED state is then
 * rechecked through getPid. If a PID is found and root is available, stopProcess sends "EXIT"
 * through an IPC task, and a Timer rechecks three seconds later and broadcasts from its own
 * thread. Any starting state other than STARTED produces no broadcast, and state and message are
 * written from both the worker and timer threads.
 */
package com.fenvero.edgemanagement.asynctask;

import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.data.Virtual_State;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Stopper extends AsyncTask<Void, Void, Void> {

    private Virtual_State.STATE state;

    private final RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList;

    private String message;

    public Stopper(Virtual_State.STATE state, RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList) {
        this.state = state;
        this.edgeManagerCallBackList = edgeManagerCallBackList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (state == Virtual_State.STATE.UNKNOWN) {
            determineInitialState();
        }

        if (state == Virtual_State.STATE.STARTED) {
            // Cleared only when the delayed timer check takes over the broadcast, so each path
            // through STARTED notifies clients exactly once.
            boolean updateClient = true;
            // The PID is fetched again even for a passed-in STARTED, which may be stale by the
            // time the task runs.
            int pid = getPid();
            if (pid == -2) {
                state = Virtual_State.STATE.STOPPED;
            } else if (pid == -1) {
                state = Virtual_State.STATE.ERROR;
            } else {
                if (Shell.SU.available()) {
                    if (stopProcess()) {
                        updateClient = false;
                        // The three-second delay gives the process time to exit; if it is still
                        // listed, state stays STARTED with an explanatory message, and the
                        // broadcast still goes out.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                int pid = getPid();
                                if (pid == -2) {
                                    state = Virtual_State.STATE.STOPPED;
                                } else if (pid == -1) {
                                    state = Virtual_State.STATE.ERROR;
                                } else {
                                    message = "Could not stop USB Client. Try again later";
                                }
                                sendStateToClients();
                            }
                        }, 3000);
                    } else {
                        state = Virtual_State.STATE.ERROR;
                    }
                } else {
                    // State stays STARTED here, so clients are told the process is still running.
                    message = "superuser permissions unavailable";
                }
            }

            if (updateClient) {
                sendStateToClients();
            }
        }
        return null;
    }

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

    /**
     * Returns -2 when no line matches, -1 on a null shell result or a one-token line, otherwise
     * the first token of the first line as the PID.
     */
    int getPid() {
        List<String> res = Shell.SH.run("busybox ps | grep vhclientarmhf | grep -v grep");
        if (res == null) {
            message = "getPid sh null";
            return -1;
        }

        if (res.size() == 0) {
            return -2;
        }

        String[] strings = res.get(0).trim().split("\\s+");
        if (strings.length > 1) {
            return Integer.parseInt(strings[0]);
        }
        message = "getPid parse error";
        return -1;
    }

    private void sendStateToClients() {
        int n = edgeManagerCallBackList.beginBroadcast();
        try {
            for (int i = 0; i < n; i++) {
                try {
                    edgeManagerCallBackList.getBroadcastItem(i).responseVH_state(state.ordinal());
                } catch (RemoteException e) {
                }
            }
        } finally {
            edgeManagerCallBackList.finishBroadcast();
        }
    }

    /**
     * Starts the IPC task asynchronously and returns true without waiting for it; the timer check
     * in doInBackground is what observes whether the process actually exited.
     */
    boolean stopProcess() {
        new IPC("EXIT",state,edgeManagerCallBackList).execute();
        return true;
    }
}
