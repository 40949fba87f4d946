/*
 * Sends each string passed to execute as its own Azure IoT device message through the already
 * connected DeviceClient. Each message gets a fresh random id, and the service's EventCallback
 * receives its delivery result with context 1. Any exception sets EdgeManagerService.Succeed to
 * false and posts MSG_RETRY_CONNECT to the given handler, which then takes over reconnecting.
 * Strings after the failing one are not sent.
 */
package com.fenvero.edgemanagement.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.Message;

import java.util.UUID;

import javax.xml.transform.Result;

public class SendDeviceInfoTask extends AsyncTask<String, Void, Result> {

    private DeviceClient mClient = null;
    private EdgeManagerService.EventCallback mEventCallback = null;
    private Handler mHandler = null;

    public SendDeviceInfoTask(DeviceClient client, EdgeManagerService.EventCallback eventCallback, Handler handler) {
        mClient = client;
        mEventCallback = eventCallback;
        mHandler = handler;
    }

    /**
     * The message is delivered on the handler's thread after the delay, not on this worker thread.
     */
    private void retryConnectWithDelay(long milliseconds) {
        mHandler.sendEmptyMessageDelayed(EdgeManagerService.MSG_RETRY_CONNECT, milliseconds);
    }

    @Override
    protected Result doInBackground(String... deviceInfo) {

        try {
            for (String info : deviceInfo) {
                Message msg = new Message(info);
                msg.setMessageId(UUID.randomUUID().toString());
                Logger.e("SendDeviceInfoTask", "device info array = " + info);
                // This returns once the message is queued; the outcome arrives later through
                // mEventCallback.
                mClient.sendEventAsync(msg, mEventCallback, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            EdgeManagerService.Succeed.set(false);
            // 1000 * 20 gives a retry 20000 ms after the failure.
            retryConnectWithDelay(1000 * 20);
        }


        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        Logger.e("SendDeviceInfoTask", "onPostExecute");
    }

}
