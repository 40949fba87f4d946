/*
 * Marks each stored plug-in alive or dead from how old its last heartbeat is, each time the
 * scheduled job runs, and reports any change to the server. onStartJob posts the job parameters to
 * a handler, whose callback starts a worker thread. That thread runs the scan and then calls
 * jobFinished. The scan reads every plug-in row, writes the newly computed alive flag back, and
 * sends a "plugin_heartbeat_job" message only for rows whose flag changed.
 */
package com.fenvero.edgemanagement.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Message;

import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MonitorHeartBeatService extends JobService {

    private PlugInDatabase plugInDatabase;
    private PlugInEntityDao plugInEntityDao;
    private List<PlugInEntity> plugInEntityList;
    private long heartBeatTime;
    private long checkTime_out;
    private String TAG = getClass().getSimpleName();
    private boolean historyFlag = false;
    private boolean currentFlag = false;


    /**
     * Runs on the thread of the looper the handler was built on. It hands the work to a new thread
     * so the database scan stays off that thread, and returns true to mark the message as handled.
     */
    private Handler mJobHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage( Message msg ) {
            final JobParameters params = ( JobParameters ) msg.obj;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    monitorHeartBeat();
                    // The job is reported finished once the scan completes; false asks for no retry.
                    jobFinished(params, false);
                }
            }).start();
            return true;
        }
    });

    @Override
    public boolean onStartJob( JobParameters params ) {
        Logger.e(TAG, "onStartJob");

        // Message code 1 is the code onStopJob removes. Returning true tells the system the work
        // goes on after this method returns, so the job stays active until jobFinished is called.
        mJobHandler.sendMessage(Message.obtain(mJobHandler, 1, params));
        return true;
    }

    private void monitorHeartBeat() {
        plugInDatabase = PlugInDatabase.getInstance(EdgeManagerService.getInstance().getApplicationContext());
        plugInEntityDao = plugInDatabase.getPlugInDao();
        plugInEntityList = plugInEntityDao.getPlugInList();

        for(PlugInEntity plugInEntity : plugInEntityList){
            heartBeatTime = plugInEntity.getHeartBeatTime();
            checkTime_out = plugInEntity.getCheckTime_out();

            // A plug-in is dead only when its heartbeat is strictly older than its timeout. With a
            // heartbeat at 10,000 ms, a timeout of 5,000 and now at 16,000, the age is 6,000 >
            // 5,000, so it is dead; an age of exactly 5,000 still counts as alive.
            if((System.currentTimeMillis() - heartBeatTime) > checkTime_out){
                currentFlag = false;
            }else{
                currentFlag = true;
            }
            // The stored flag must be read before setAlive overwrites it, or the comparison below
            // would never see a change.
            historyFlag = plugInEntity.isAlive();
            plugInEntity.setAlive(currentFlag);
            plugInEntityDao.updateDatas(plugInEntity);

            if(historyFlag != currentFlag)
                sendServer(plugInEntity);
        }

    }

    /**
     * The payload carries the subscription id as "command_id" and the new alive flag as
     * "heartbeat". It is wrapped by getDeviceData and sent straight away; a JSONException is only
     * logged.
     */
    private void sendServer(PlugInEntity plugInEntity) {
        JSONObject response = new JSONObject();
        try {
            response.put("command_id", plugInEntity.getSubscribed_id());
            response.put("heartbeat", plugInEntity.isAlive());

            JSONObject jsonObject = EdgeManagerService.getInstance().getDeviceData("plugin_heartbeat_job", response);
            EdgeManagerService.getInstance().SendContents(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStopJob( JobParameters params ) {
        // Drops a start message still waiting in the handler; a scan thread that has already
        // started keeps running. Returning false asks the system not to reschedule the stopped
        // job.
        mJobHandler.removeMessages(1);
        return false;
    }
}
