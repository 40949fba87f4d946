/*
 * Lists the USB servers and devices that the edge manager reports, and lets the user auto-use or
 * release all of them. Commands go through a single worker thread (IPCProcessor). It takes one
 * queued command string, sends it with requestVH_IPC, then blocks until ReceiveVH_IPC or
 * ReceiveVH_Error sets ipcReceived and notifies under the ipcProcessor lock, so only one command
 * is in flight at a time. ServiceConnected starts the worker and queues LIST. The LIST reply
 * yields the server name and triggers SERVER INFO. That reply swaps the name for the serial number
 * and rebuilds the model map that the adapter displays. The buttons queue AUTO USE ALL or AUTO USE
 * CLEAR ALL; the clear chain continues with STOP USING ALL. Results are stored under
 * "fec_connect", and the screen returns to the features screen. onDestroyView stops the worker.
 */
package com.fenvero.edgemanagement.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvero.edgemanagement.R;
import com.fenvero.edgemanagement.adapter.VirtualHereAdapter;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;
import com.fenvero.edgemanagement.util.IPC_COMMAND;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

public class DeviceFECConnectFragment extends DeviceFragement {
    private LinearLayout ll_virtual_front;
    private LinearLayout ll_virtual_top;
    private LinearLayout ll_virtual_bottom;
    private ImageView img_use;
    private ImageView img_unuse;
    private ImageView img_cancel;

    private ExpandableListView virtual_listView;
    private VirtualHereAdapter adapter;

    /**
     * Thread-safe queues. In the shown code only deviceNames is filled, by updateListInfo.
     */
    private LinkedBlockingQueue<String> serverNames = new LinkedBlockingQueue<>();
    private LinkedBlockingQueue<String> deviceNames = new LinkedBlockingQueue<>();
    /**
     * Raw text of the latest LIST reply, after the 0x01 separator. SERVER INFO handling later
     * edits it and re-parses it.
     */
    private String modelAsString = "";
    /**
     * Maps each server line to its device names. The adapter holds this same map instance, so it
     * must be cleared and refilled in place, never replaced.
     */
    private HashMap<String, ArrayList<String>> model = new HashMap<>();

    /**
     * Handshake flag between the worker and the reply callbacks. It is false while a command waits
     * for its reply.
     */
    private boolean ipcReceived = false;
    private Thread ipcProcessorThread;
    private IPCProcessor ipcProcessor;
    /**
     * Guards startIPCProcessor so that only one worker thread exists at a time.
     */
    private boolean ipcProcessorStarted = false;

    private RequestListRunnable requestListRunnable;
    private Thread requestListThread;

    //IPC COMMAND
    private IPC_COMMAND ipc_command;

    //LIST
    private String ListName;

    /**
     * Latest parsed SERVER INFO reply. Its serial number replaces the server name in the list.
     */
    private ServerInfo serverInfo;

    public static DeviceFECConnectFragment newInstance() {
        return new DeviceFECConnectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_virtual_here, null);
        findView(view);
        // Created after findView. Each request method sets the command on this shared object, then
        // reads its name.
        ipc_command = new IPC_COMMAND();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends the worker, also when it is waiting for a reply or for a command, when the view
        // goes away.
        stopIPCProcessor();
    }

    private void findView(View view) {
        ll_virtual_front = view.findViewById(R.id.ll_virtual_front);
        ll_virtual_top = view.findViewById(R.id.ll_virtual_top);
        ll_virtual_bottom = view.findViewById(R.id.ll_virtual_bottom);

        virtual_listView = view.findViewById(R.id.virtual_listView);
        // Built over the empty map. Contents appear only after updateModel refills it and calls
        // notifyDataSetChanged.
        adapter = new VirtualHereAdapter(model, getActivity());
        virtual_listView.setAdapter(adapter);

        img_use = view.findViewById(R.id.img_use);
        img_unuse = view.findViewById(R.id.img_unuse);
        img_cancel = view.findViewById(R.id.img_cancel);

        Tools.setViewSize(ll_virtual_front, 1180, 610);
        Tools.setViewSize(ll_virtual_top, 1000, 450);
        ll_virtual_top.setBackgroundColor(Color.WHITE);
        Tools.setViewMargin(ll_virtual_bottom, 0, 50, 0, 0);
        Tools.setViewMargin(img_unuse, 100, 0, 0, 0);
        Tools.setViewMargin(img_cancel, 100, 0, 0, 0);


        img_use.setOnClickListener(mClickListener);
        img_unuse.setOnClickListener(mClickListener);
        img_cancel.setOnClickListener(mClickListener);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_use:
                    // Only queues the command. The screen changes when the reply arrives in
                    // ReceiveVH_IPC.
                    requestAutoUseAll();
                    break;
                case R.id.img_unuse:
                    // Starts the two-step release: CLEAR ALL first, then STOP USING ALL once CLEAR
                    // ALL answers OK.
                    requestAutoUseClearAll();
                    break;
                case R.id.img_cancel:
                    // Leaves without sending anything.
                    mCallBack.setFragment(DeviceFeaturesFragment.newInstance());
                    break;
            }

        }
    };
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            adapterView.getItemAtPosition(i);
        }
    };

    /**
     * The runnable to periodically request the VirtualHere list
     */
    private class RequestListRunnable implements Runnable {

        // Whether the runnable should stop
        private boolean shutdown;

        /**
         * Constructor
         */
        RequestListRunnable() {
            shutdown = false;
        }

        /**
         * Shutdown the runnable
         */
        void shutdown() {
            this.shutdown = true;
        }

        @Override
        public void run() {
            // Queues a LIST about once a second. An interrupt during the sleep ends the loop at
            // once instead of waiting for the flag.
            while (!shutdown) {
                requestList();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /**
     * Does nothing while a runnable already exists, so repeated calls never start a second poller.
     */
    private void startRequestListThread() {
        if (requestListRunnable == null) {
            requestListRunnable = new RequestListRunnable();
            requestListThread = new Thread(requestListRunnable);
            requestListThread.start();
        }
    }

    private void stopRequestListThread() {
        if (requestListRunnable != null) {
            requestListRunnable.shutdown();
            requestListThread.interrupt();
            requestListRunnable = null;

            // Stopping also empties the displayed list, so no stale servers remain on screen.
            model.clear();
            modelAsString = "";
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Request the current VirtualHere state
     */
    private void requestState() {
        try {
            // Goes straight to the edge manager and bypasses the worker queue.
            edgeManager.requestVH_CurrentState();
        } catch (final RemoteException e) {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplicationContext(), "IPC error, check logcat for details",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * LIST
     */
    private void requestList() {
        // Before the worker exists this is a no-op and the command is dropped, not kept for later.
        // The same holds for every request method below.
        if (ipcProcessor != null) {
            ipc_command.setCommand(IPC_COMMAND.LIST);
            ipcProcessor.postIPC(ipc_command.getCommandName());
        }
    }

    /**
     * SERVER INFO
     * @param listName
     */
    private void requestServerInfo(String listName) {
        if (ipcProcessor != null) {
            ipc_command.setCommand(IPC_COMMAND.SERVER_INFO);
            // The server name is appended directly to the command name. With ListName "Hub " the
            // string sent is the SERVER INFO command name followed by "Hub ".
            ipcProcessor.postIPC(ipc_command.getCommandName() + listName);
        }

    }

    /**
     * AUTO USE ALL
     */
    private void requestAutoUseAll() {
        if (ipcProcessor != null) {
            ipc_command.setCommand(IPC_COMMAND.AUTO_USE_ALL);
            ipcProcessor.postIPC(ipc_command.getCommandName());
        }
    }

    /**
     * AUTO USE CLEAR ALL
     */
    private void requestAutoUseClearAll() {
        if (ipcProcessor != null) {
            ipc_command.setCommand(IPC_COMMAND.AUTO_USE_CLEAR_ALL);
            ipcProcessor.postIPC(ipc_command.getCommandName());
        }
    }

    /**
     * STOP USING ALL
     */
    private void requestStopUseAll() {
        if (ipcProcessor != null) {
            ipc_command.setCommand(IPC_COMMAND.STOP_USING_ALL);
            ipcProcessor.postIPC(ipc_command.getCommandName());
        }
    }

    /**
     * Serializes commands. Each message taken from the queue is sent and then must be answered
     * before the next is taken.
     */
    private class IPCProcessor implements Runnable {
        private LinkedBlockingQueue<String> ipcQueue;

        IPCProcessor() {
            ipcQueue = new LinkedBlockingQueue<>();
        }

        /**
         * Callable from any thread; add on an unbounded LinkedBlockingQueue does not block.
         */
        void postIPC(String msg) {
            ipcQueue.add(msg);
        }

        @Override
        public void run() {
            Logger.e(TAG, "IPCProcessor start");
            while(true) {
                try {
                    // Blocks until a command is queued. An interrupt here throws into the outer
                    // catch and ends the worker.
                    String msg = ipcQueue.take();
                    // With no service binding the worker ends; a later ServiceConnected starts a
                    // new one.
                    if (edgeManager == null) {
                        Logger.e(TAG, "edgeManager == null");
                        break;
                    }
                    if (msg == null) {
                        Logger.e(TAG, "msg == null");
                        break;
                    }

                    try {
                        // Reset before sending, so the flag can only be set by a reply to this
                        // command or by stopIPCProcessor.
                        ipcReceived = false;
                        edgeManager.requestVH_IPC(msg);

                        // Wait until the reply has been handled before sending the next command
                        try {
                            synchronized(this) {
                                // Loops rather than waiting once, so that only a set flag ends the
                                // wait. A reply that sets it before wait() is reached causes no
                                // wait at all.
                                while(!ipcReceived) {
                                    wait();
                                }
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Kept, so that the take() below ends the worker.
                            Thread.currentThread().interrupt();
                        }
                        // Also set when the wait was interrupted, so the pending command counts as
                        // done.
                        ipcReceived = true;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        // This runs on the worker thread, which has no Looper for a toast.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity().getApplicationContext(), "IPC error, check log for details", Toast.LENGTH_LONG).show();
                            }
                        });
                        // A failed send ends the worker. ipcProcessorStarted stays true until
                        // stopIPCProcessor runs.
                        break;
                    }
                } catch(InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Commands still queued when the worker ends are discarded, not sent.
            ipcQueue.clear();
        }
    }

    private void startIPCProcessor() {
        // Only one worker at a time: the flag is reset only when stopIPCProcessor ends the worker.
        if (!ipcProcessorStarted) {
            ipcProcessor = new IPCProcessor();
            ipcProcessorThread = new Thread(ipcProcessor);
            ipcProcessorThread.start();
            ipcProcessorStarted = true;
        }
    }

    private void stopIPCProcessor() {
        if (ipcProcessorStarted) {
            // Releases a worker that is waiting for a reply, in addition to the interrupt below.
            ipcReceived = true;
            synchronized(ipcProcessor) {
                ipcProcessor.notify();
            }
            // A worker blocked in take() leaves only on an interrupt. A later ServiceConnected
            // starts a new one.
            ipcProcessorThread.interrupt();
            ipcProcessorStarted = false;
        }
    }

    /**
     * Finds the first line after the blank line that ends the header, and keeps the text before
     * the first "(" as the server name. Example: "Hub (host:7575)" gives ListName "Hub ", with the
     * trailing space kept. It then queues SERVER INFO for that name.
     */
    private void updateName(String list) {
        BufferedReader reader = new BufferedReader(new StringReader(list));
        try {
            // Skip the header lines up to the first blank line
            String line = reader.readLine();
            // Assumes the text contains a blank line after the header.
            while (!line.trim().isEmpty()) {
                line = reader.readLine();
            }
            // The next line holds the server name
            line = reader.readLine().trim();
            if (!line.isEmpty()) {
                Logger.e("updateName", line);
                String regex = "\\(";
                ListName = line.split(regex)[0];
                requestServerInfo(ListName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the model from the LIST text. Each line after the header up to the next blank line
     * is a server unless it starts with "-->" or "*-->". Device lines are added to the most recent
     * server's list, without the arrow prefix.
     */
    private void updateModel(String list) {
        modelAsString = list;
        model.clear();
        ArrayList<String> value = null;
        // A single counter is shared by every duplicate. Server lines "A", "A", "B", "B" become
        // keys "A", "A(1)", "B", "B(2)".
        int serialID = 0;
        BufferedReader reader = new BufferedReader(new StringReader(list));
        try {
            String line = reader.readLine();
            while (!line.trim().isEmpty()) {
                line = reader.readLine();
            }
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    break;
                boolean isPlugged = true;
                // The "*-->" form is also a device line; the star is dropped along with the text
                // before "-->".
                if (line.startsWith("-->") || line.startsWith("*-->")) {
                    isPlugged = false;
                }
                if (isPlugged) {
                    value = new ArrayList<>();
                    // Checks the unsuffixed text, so a third "A" is also caught and becomes
                    // "A(2)".
                    if (model.containsKey(line)) {
                        serialID++;
                        line += "(" + serialID + ")";
                    }
                    model.put(line, value);
                } else {
                    // Device lines belong to the most recent server entry
                    if (line.contains("USB Audio"))
                        continue;
                    // Device lines that come before any server line have no list to join and are
                    // skipped.
                    if (value == null)
                        continue;
                    // Example: "*-->  Keyboard" becomes "Keyboard".
                    value.add(line.substring(line.indexOf("-->") + 3).trim());
                }
            }
            adapter.notifyDataSetChanged();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers device names from the same LIST layout into deviceNames, skipping "USB Audio"
     * entries. Names are only added; nothing here clears the queue first.
     */
    private void updateListInfo(String list) {
        BufferedReader reader = new BufferedReader(new StringReader(list));
        try {
            String line = reader.readLine();
            while (!line.trim().isEmpty()) {
                line = reader.readLine();
            }
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    break;
                if (line.startsWith("-->")) {
                    if (line.contains("USB Audio"))
                        continue;
                    if (deviceNames == null)
                        continue;
                    // Strips the three-character "-->" prefix; the "*-->" branch below strips
                    // four.
                    String name = line.substring(3).trim();
                    deviceNames.add(name);
                } else if (line.startsWith("*-->")) {
                    if (line.contains("USB Audio"))
                        continue;
                    if (deviceNames == null)
                        continue;
                    String name = line.substring(4).trim();
                    deviceNames.add(name);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a SERVER INFO reply of "KEY:value" lines up to the first empty line. Keys that are
     * missing leave their field null; getSerial_number being null is how ReceiveVH_IPC detects a
     * reply without a serial.
     */
    public class ServerInfo {
        private String name;
        private String version;
        private String state;
        private String address;
        private String port;
        private String connected_for;
        private String max_devices;
        private String connection_id;
        private String vh_interface;
        private String serial_number;
        private String easyfind;
        private int index = 0;

        public ServerInfo(String info) {
            BufferedReader reader = new BufferedReader(new StringReader(info));
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty())
                        break;
                    // Each line is "KEY:value"
                    String key = "";
                    String value = "";
                    // Splits on every colon and keeps only the second piece: "ADDRESS:fe80::1"
                    // stores "fe80". "NAME:" yields a single piece because trailing empty strings
                    // are dropped, so that line is skipped.
                    String[] ret = line.split(":");
                    if (ret.length <2) {
                        continue;
                    } else {
                        key = ret[0];
                        value = ret[1];
                    }

                    // Exact, case-sensitive match with no trimming. A value keeps any space after
                    // the colon, and unknown keys are ignored.
                    switch (key) {
                        case "NAME":
                            name = value;
                            break;
                        case "VERSION":
                            version = value;
                            break;
                        case "STATE":
                            state = value;
                            break;
                        case "ADDRESS":
                            address = value;
                            break;
                        case "PORT":
                            port = value;
                            break;
                        case "CONNECTED FOR":
                            connected_for = value;
                            break;
                        case "MAX DEVICES":
                            max_devices = value;
                            break;
                        case "CONNECTION ID":
                            connection_id = value;
                            break;
                        case "INTERFACE":
                            vh_interface = value;
                            break;
                        case "SERIAL NUMBER":
                            serial_number = value;
                            break;
                        case "EASYFIND":
                            easyfind = value;
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }

        public String getState() {
            return state;
        }

        public String getAddress() {
            return address;
        }

        public String getPort() {
            return port;
        }

        public String getConnected_for() {
            return connected_for;
        }

        public String getMax_devices() {
            return max_devices;
        }

        public String getConnection_id() {
            return connection_id;
        }

        public String getVh_interface() {
            return vh_interface;
        }

        public String getSerial_number() {
            return serial_number;
        }

        public String getEasyfind() {
            return easyfind;
        }

        public int getIndex() {
            return index;
        }
    }

    public class DeviceInfo {
        private String address;
        private String vendor;
        private String vendor_id;
        private String product;
        private String product_id;
        private String serial;
        private String in_use_by;

        /**
         * Same "KEY:value" parsing as ServerInfo, with the same colon and empty-line rules,
         * applied to device fields.
         */
        public DeviceInfo(String info) {
            BufferedReader reader = new BufferedReader(new StringReader(info));
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    if (line.isEmpty())
                        break;
                    // Each line is "KEY:value"
                    String key = "";
                    String value = "";
                    String[] ret = line.split(":");
                    if (ret.length < 2) {
                        continue;
                    } else {
                        key = ret[0];
                        value = ret[1];
                    }

                    switch (key) {
                        case "ADDRESS":
                            address = value;
                            break;
                        case "VENDOR":
                            vendor = value;
                            break;
                        case "VENDOR ID":
                            vendor_id = value;
                            break;
                        case "PRODUCT":
                            product = value;
                            break;
                        case "PRODUCT ID":
                            product_id = value;
                            break;
                        case "SERIAL":
                            serial = value;
                            break;
                        case "IN USE BY":
                            in_use_by = value;
                            break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public String getAddress() {
            return address;
        }

        public String getVendor() {
            return vendor;
        }

        public String getVendor_id() {
            return vendor_id;
        }

        public String getProduct() {
            return product;
        }

        public String getProduct_id() {
            return product_id;
        }

        public String getSerial() {
            return serial;
        }

        public String getIn_use_by() {
            return in_use_by;
        }
    }

    /**
     * Receive a response from the previously sent IPC command
     *
     * @param result The IPC command response
     */
    @Override
    public void ReceiveVH_IPC(String result) {
        Logger.e("ReceiveVH_IPC", result);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The prefixes are checked in order. "AUTO USE CLEAR ALL" does not start with
                // "AUTO USE ALL", so the two branches cannot catch each other's replies.
                if (result.startsWith("LIST")) {
                    // The reply text follows the 0x01 separator character
                    String ret = result.substring(result.indexOf(1) + 1);

                    // Stored so the SERVER INFO reply can edit this same text before it is parsed
                    // into the model.
                    modelAsString = ret;

                    updateName(modelAsString);
                } else if (result.startsWith("SERVER INFO,")) {
                    String ret = result.substring(result.indexOf(1) + 1);
                    // Example: a LIST line "Hub (host:7575)" with ListName "Hub " and serial "SN1"
                    // becomes "SN1(host:7575)" in the displayed list.
                    serverInfo = new ServerInfo(ret);

                    // Show the server by its serial number instead of its name, when the reply
                    // has one (an error reply has none).
                    if (serverInfo.getSerial_number() != null)
                        modelAsString = modelAsString.replace(ListName, serverInfo.getSerial_number());
                    // Runs on the stored LIST text with the server name already swapped for the
                    // serial number, if the reply had one.
                    updateModel(modelAsString);

                } else if (result.startsWith("AUTO USE ALL")) {
                    String ret = result.substring(result.indexOf(1) + 1);
                    // Any reply not starting with "OK" records the connection as off.
                    if (ret.startsWith("OK")) {
                        Tools.setConfig(getActivity(), "fec_connect", "isConnected", true);
                    } else {
                        Tools.setConfig(getActivity(), "fec_connect", "isConnected", false);
                    }
                    // Returns to the features screen whatever the outcome.
                    mCallBack.setFragment(DeviceFeaturesFragment.newInstance());
                } else if (result.startsWith("AUTO USE CLEAR ALL")) {
                    String ret = result.substring(result.indexOf(1) + 1);
                    if (ret.startsWith("OK")) {
                        // Only queued here. The worker sends it after the notify below releases
                        // the current command.
                        requestStopUseAll();
                    } else {
                        Logger.e("ReceiveVH_IPC", "Something wrong");
                    }

                } else if (result.startsWith("STOP USING ALL")) {
                    // Only OK clears the stored connection flag and leaves the screen. Otherwise
                    // the screen stays and only a log line is written.
                    String ret = result.substring(result.indexOf(1) + 1);
                    if (ret.startsWith("OK")) {
                        Tools.setConfig(getActivity(), "fec_connect", "isConnected", false);
                        mCallBack.setFragment(DeviceFeaturesFragment.newInstance());
                    } else {
                        Logger.e("ReceiveVH_IPC", "Something wrong");
                    }
                } else {
                    Logger.e("ReceiveVH_IPC", "unknow command");
                }

                // Wakes the worker only after this reply has been handled. This relies on
                // ServiceConnected having created ipcProcessor. The flag is set under the same
                // lock, so a worker that has not yet reached wait() skips waiting.
                synchronized(ipcProcessor) {
                    ipcReceived = true;
                    ipcProcessor.notify();
                }
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void ServiceConnected() {
        // The worker must exist first, or requestList would drop the LIST command.
        startIPCProcessor();
        requestList();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void ReceiveResult(String result) {
    }

    @Override
    public void ReceiveVH_Error(String error) {
        // An error is the reply to the command sent, so it wakes the worker like ReceiveVH_IPC.
        Logger.e("ReceiveVH_IPC", error);
        // Uses the same lock as ReceiveVH_IPC, so a worker still between send and wait() sees the
        // flag and skips waiting.
        synchronized(ipcProcessor) {
            ipcReceived = true;
            ipcProcessor.notify();
        }
    }

    @Override
    public void ReceiveCode(int code) {

    }

    @Override
    public void ReceiveVH_state(int state) {

    }
}
