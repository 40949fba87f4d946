package com.fenvero.edgemanagement.thread;

import android.os.Handler;

import com.fenvero.edgemanagement.asynctask.SendDeviceInfoTask;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.microsoft.azure.sdk.iot.device.DeviceClient;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Worker thread that sends queued contents to IoT Hub, one message at a time: each waits until the
 * hub has answered the previous one (EventCallback's canSend). Contents may be added before the
 * client exists (getInstance()); they wait in the queue until newInstance() hands the client to
 * the same instance and the thread is started.
 */
public class SendInfoQueue extends Thread {

    private final String TAG = this.getName();
    private LinkedBlockingQueue<String> queue;
    private DeviceClient client;
    private EdgeManagerService.EventCallback callback;
    private Handler handler;
    private static SendInfoQueue mInstance = null;

    public static synchronized SendInfoQueue getInstance() {

        if (mInstance == null)
            mInstance = new SendInfoQueue();

        return mInstance;
    }

    public static synchronized SendInfoQueue newInstance(DeviceClient client, EdgeManagerService.EventCallback callback, Handler handler) {
        SendInfoQueue sendInfoQueue = getInstance();
        sendInfoQueue.client = client;
        sendInfoQueue.callback = callback;
        sendInfoQueue.handler = handler;
        return sendInfoQueue;
    }

    public SendInfoQueue() {
        queue = new LinkedBlockingQueue<String>();
    }

    public void add(final String... s) {
        if (s != null) {
            for ( String data : s ) {
                queue.add(data);
            }
        }
    }

    @Override
    public void run() {
        super.run();
        try {
            while (true) {
                // take() blocks until a content arrives; the loop ends through an interrupt.
                String content = this.queue.take();
                while (!callback.isCanSend()) {
                    Thread.sleep(100);
                }
                // EventCallback.execute sets it back once the hub answers this message.
                callback.setCanSend(false);
                Logger.e(TAG, "send : " + content);
                new SendDeviceInfoTask(client, callback, handler).execute(content);
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
}
