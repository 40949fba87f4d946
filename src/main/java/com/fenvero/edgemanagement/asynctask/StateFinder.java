/*
 * Works out whether a vhclientarmhf process is running and broadcasts the state to every
 * registered callback. A known state passed to the constructor is reported unchanged. Only UNKNOWN
 * triggers a ps lookup through getPid, and determineInitialState maps that result to STOPPED,
 * ERROR or STARTED. The broadcast sends the enum's ordinal, so clients depend on the declaration
 * order of Virtual_State.STATE.
 */
package com.fenvero.edgemanagement.asynctask;

import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.data.Virtual_State;
import com.fenvero.edgemanagement.tools.Logger;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

public class StateFinder extends AsyncTask<Void, Void, Void> {
    private Virtual_State.STATE state;
    private final RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList;
    /**
     * Written only by getPid to record why it returned -1; nothing in this class reads it back.
     */
    private String message;

    public StateFinder(Virtual_State.STATE state, RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList) {
        this.state = state;
        this.edgeManagerCallBackList = edgeManagerCallBackList;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (state == Virtual_State.STATE.UNKNOWN) {
            Logger.e(getClass().getSimpleName(), "STATE.UNKNOWN");
            determineInitialState();
        }
        Logger.e(getClass().getSimpleName(), String.valueOf(state));
        sendStateToClients();
        return null;
    }

    /**
     * A result of -2 (no matching line) becomes STOPPED, -1 (shell or parse failure) becomes
     * ERROR, and any parsed PID becomes STARTED.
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

    // -2: stopped
    // -1: error
    int getPid() {
        // The final grep -v grep drops the grep command's own line from the listing, so an empty
        // result means no matching process.
        List<String> res = Shell.SH.run("busybox ps | grep vhclientarmhf | grep -v grep");
        if (res == null) {
            message = "getPid sh null";
            return -1;
        }

        if (res.size() == 0) {
            return -2;
        }

        // Only the first matching line is used: "1234 root 0:00 vhclientarmhf" trims and splits on
        // whitespace into four tokens, and 1234 is returned; a non-numeric first token makes
        // parseInt throw NumberFormatException.
        String[] strings = res.get(0).trim().split("\\s+");
        if (strings.length > 1) {
            return Integer.parseInt(strings[0]);
        }
        message = "getPid parse error";
        return -1;
    }

    private void sendStateToClients() {
        // finishBroadcast sits in finally so the list is released even if a callback throws
        // unchecked; a RemoteException from one client is swallowed so the rest still get the
        // state.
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
}
