package com.fenvero.edgemanagement.asynctask;

import android.os.AsyncTask;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.data.Virtual_State;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class IPC extends AsyncTask<Void, Void, Void> {

    private String verbArg;
    private Virtual_State.STATE state;

    private final RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList;

    public IPC(String verbArg, Virtual_State.STATE state, RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList) {
        this.verbArg = verbArg;
        this.state = state;
        this.edgeManagerCallBackList = edgeManagerCallBackList;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        FileOutputStream ipcfileOutputStream = null;
        boolean ipcwritesuccess = false;
        switch (state) {
            case STARTED:
                try {
                    ipcfileOutputStream = new FileOutputStream("/data/data/ipc");
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    sendError(verbArg + '\u0001' + e.getMessage());
                }
                if (ipcfileOutputStream != null) {
                    try {
                        ipcfileOutputStream.write((verbArg.getBytes()));
                        ipcwritesuccess = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendError(verbArg + '\u0001' + e.getMessage());
                    }
                    try {
                        ipcfileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (ipcwritesuccess) {
                        try {
                            FileInputStream fis = new FileInputStream("/data/data/ipc_response");
                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    fis));
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line).append("\n");
                            }
                            send(verbArg + '\u0001' + sb.toString());
                            reader.close();
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            sendError(verbArg + '\u0001' + e.getMessage());
                        } catch (IOException e) {
                            e.printStackTrace();
                            sendError(verbArg + '\u0001' + e.getMessage());
                        }
                    }
                }
                break;
            default:
                break;
        }
        return null;
    }

    private void send(String msg) {
        final int N = edgeManagerCallBackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                edgeManagerCallBackList.getBroadcastItem(i).responseVH_IPC(msg);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        edgeManagerCallBackList.finishBroadcast();
    }

    private void sendError(String msg) {
        final int N = edgeManagerCallBackList.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                edgeManagerCallBackList.getBroadcastItem(i).responseVH_Error(msg);
            } catch (RemoteException e) {
                // The RemoteCallbackList will take care of removing
                // the dead object for us.
            }
        }
        edgeManagerCallBackList.finishBroadcast();
    }

}
