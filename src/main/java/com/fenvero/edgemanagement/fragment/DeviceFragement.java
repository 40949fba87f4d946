/*
 * Binds to EdgeManagerService as soon as the fragment is attached to an activity, registers an
 * AIDL callback stub once the connection arrives, and passes each service callback straight to an
 * abstract Receive* hook that subclasses implement. The host activity must implement
 * ChangeFragmentListener, because onAttach casts the context to it. Once the callback is
 * registered, ServiceConnected lets a subclass query the service. onDetach undoes the registration
 * and the binding. edgeManager and mBound are shared with subclasses and stay unset until
 * onServiceConnected runs.
 */
package com.fenvero.edgemanagement.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.fenvero.edgemanagement.MainActivity;
import com.fenvero.edgemanagement.aidl.IEdgeManager;
import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.service.EdgeManagerService;

public abstract class DeviceFragement extends Fragment {

    /**
     * Built from the runtime class, so each subclass logs under its own simple name, not under
     * this base class.
     */
    public final String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach by casting the host context; an activity that does not implement
     * ChangeFragmentListener makes onAttach throw ClassCastException.
     */
    public ChangeFragmentListener mCallBack;

    public interface ChangeFragmentListener {
        void setFragment(Fragment fragment);
        void registerCallBack(MainActivity.MainActivityListener mainActivityListener);
        void unRegisterCallBack(MainActivity.MainActivityListener mainActivityListener);
    }

    /**
     * Becomes true only in onServiceConnected, not when bindService is called, so it means
     * "connected" rather than "bind requested".
     */
    public boolean mBound = false;
    /**
     * Null from construction until onServiceConnected wraps the binder, so subclasses can use it
     * only after ServiceConnected has run.
     */
    public IEdgeManager edgeManager;

    public ServiceConnection EdgeManagerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // asInterface returns a proxy for the service's binder, and every call through it can
            // throw RemoteException.
            edgeManager = IEdgeManager.Stub.asInterface(iBinder);
            mBound = true;
            try {
                // Registers the same stub instance that onDetach later unregisters; a failed
                // registration is only printed, and ServiceConnected is still called.
                edgeManager.registerCallBack(edgeManagerCallBack);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mBound = true;
            ServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the flag is cleared; edgeManager keeps the old proxy, so onDetach will still
            // try to unregister through it.
            mBound = false;
        }
    };

    /**
     * Each method forwards its argument unchanged to the matching abstract hook, so subclasses
     * never handle RemoteException on this path.
     */
    private IEdgeManagerCallBack edgeManagerCallBack = new IEdgeManagerCallBack.Stub(){

        @Override
        public void responseCode(int code) throws RemoteException {
            ReceiveCode(code);
        }

        @Override
        public void response(String msg) throws RemoteException {
            ReceiveResult(msg);
        }

        @Override
        public void responseVH_state(int code) throws RemoteException {
            ReceiveVH_state(code);
        }

        @Override
        public void responseVH_IPC(String channel) throws RemoteException {
            ReceiveVH_IPC(channel);
        }

        @Override
        public void responseVH_Error(String msg) throws RemoteException {
            ReceiveVH_Error(msg);
        }
    };

    public abstract void ReceiveCode(int code);
    public abstract void ReceiveResult(String msg);
    public abstract void ReceiveVH_state(int code);
    public abstract void ReceiveVH_IPC(String channel);
    public abstract void ReceiveVH_Error(String msg);

    public abstract void ServiceConnected();

    /**
     * Skips binding while a connection is live. BIND_AUTO_CREATE creates the service if it is not
     * running, and the action is set to the interface's class name.
     */
    private void bindService(){
        if(!mBound){
            Intent intent = new Intent(getActivity(), EdgeManagerService.class);
            intent.setAction(IEdgeManager.class.getName());
            getActivity().bindService(intent, EdgeManagerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Log.e(TAG, "onAttach");
        mCallBack = (ChangeFragmentListener) context;
        // Binding starts only after mCallBack is set, and its result arrives later through
        // EdgeManagerConnection.
        bindService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach");
        // The callback is unregistered before unbinding so the service stops calling into a
        // detached fragment. A failed unregister is only logged, and unbinding still goes ahead.
        // The binding made in onAttach is released even if it never connected or the service
        // has died, and mBound is cleared so that a later onAttach binds again.
        if(mBound){
            if(edgeManager != null){
                try {
                    edgeManager.unregisterCallBack(edgeManagerCallBack);
                } catch (RemoteException e) {
                    Log.e(TAG, "unregisterCallBack error");
                    e.printStackTrace();
                }
            }
        }
        getActivity().unbindService(EdgeManagerConnection);
        mBound = false;

    }
}
