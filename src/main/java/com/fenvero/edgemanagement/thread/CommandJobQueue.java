/*
 * Runs server commands one at a time on a single worker thread. Callers add JSON command strings
 * to a blocking queue. run takes them in arrival order, turns each into a command object chosen by
 * its "command" name, and calls toWork on it before taking the next. A command that cannot be
 * parsed or built is skipped. A RuntimeException from a command is logged and does not stop the
 * loop.
 */
package com.fenvero.edgemanagement.thread;

import com.fenvero.edgemanagement.data.APUpdateCommand;
import com.fenvero.edgemanagement.data.AlarmSettingCommand;
import com.fenvero.edgemanagement.data.COMMAND_REPORT_STATUS;
import com.fenvero.edgemanagement.data.ComPortSettingCommand;
import com.fenvero.edgemanagement.data.DownloadFileCommand;
import com.fenvero.edgemanagement.data.FileLaunchCommand;
import com.fenvero.edgemanagement.data.PlugInInstallCommand;
import com.fenvero.edgemanagement.data.PlugInUninstallCommand;
import com.fenvero.edgemanagement.data.ServerCommandData;
import com.fenvero.edgemanagement.data.VncConnectCommand;
import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandJobQueue extends Thread{

    private final String TAG = this.getName();
    private LinkedBlockingQueue<ServerCommandData> queue;
    private LinkedBlockingQueue<String> stringQueue;
    private boolean isStart = false;
    private static CommandJobQueue mInstance = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static CommandJobQueue getInstance(){

        if(mInstance == null)
           mInstance = new CommandJobQueue();

        return mInstance;
    }

    public CommandJobQueue() {
        queue = new LinkedBlockingQueue<ServerCommandData>();
        stringQueue = new LinkedBlockingQueue<String>();
    }

    public void add(final ServerCommandData... s) {
        if (s != null) {
            for ( ServerCommandData data : s ) {
                queue.add(data);
            }
        }
    }

    /**
     * A null array is ignored. Strings join the queue that run drains, in the order given. A null
     * element makes LinkedBlockingQueue.add throw a NullPointerException.
     */
    public void add(final String... s) {
        if (s != null) {
            for ( String data : s ) {
                stringQueue.add(data);
            }
        }
    }

    /**
     * Builds a command only when the line parses as JSON with string "command_id" and "command"
     * fields and a "parameters" object. Otherwise the JSONException is logged and null is
     * returned; an unknown command name also gives null. For example,
     * {"command_id":"a","command":"reset_alarm_setting","parameters":{}} yields an
     * AlarmSettingCommand.
     */
    private ServerCommandData newData(String line){
        ServerCommandData serverCommandData = null;
        String command_id = null;
        String command = null;
        JSONObject parameter = null;
        JSONObject json = null;
        COMMAND_REPORT_STATUS command_status = new COMMAND_REPORT_STATUS();
        try {
            json = new JSONObject(line);
            command_id = json.getString("command_id");
            command = json.getString("command");
            parameter = json.getJSONObject("parameters");
            // Each new command starts in the QUEUE status, set only after all three fields have
            // parsed.
            command_status.setName(COMMAND_REPORT_STATUS.QUEUE);
            switch (command){
                case "vnc-connect":
                    // Only vnc-connect also receives the temporary Android ID. Every command gets
                    // its own new status callback.
                    serverCommandData = new VncConnectCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack(),EdgeManagerService.getInstance().getTempAndroidID());
                    break;
                case "plugin_deploy":
                    serverCommandData = new PlugInInstallCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "plugin_remove":
                    serverCommandData = new PlugInUninstallCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "create_alarm_setting":
                case "update_alarm_setting":
                case "reset_alarm_setting":
                case "delete_alarm_setting":
                    serverCommandData = new AlarmSettingCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "ap-update":
                    serverCommandData = new APUpdateCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "download-file":
                    serverCommandData = new DownloadFileCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "set-ioboard":
                    serverCommandData = new ComPortSettingCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                case "launch-file":
                    serverCommandData = new FileLaunchCommand(command_id,command,parameter,command_status,new EdgeManagerService.ServerCommandStatusCallBack());
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return serverCommandData;
    }


    /**
     * Reports a command's id and current status name as a small JSON string through SendInfoQueue
     * rather than sending it directly.
     */
    private void sendStatus(ServerCommandData data) {
        try {
            JSONObject json = new JSONObject();
            json.put("command_id",data.getCommand_id());
            json.put("command_status",data.getCommand_status().getName());

            SendInfoQueue.getInstance().add(json.toString());
        } catch ( JSONException e ) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts one plug-in row whose five constructor values are all "1111".
     */
    private void insertDB(){
        PlugInDatabase plugInDatabase;
        PlugInEntity plugInEntity;
        PlugInEntityDao plugInEntityDao;

        Logger.e(TAG,"insertDB");
        plugInEntity = new PlugInEntity("1111","1111","1111","1111","1111");
        plugInDatabase = PlugInDatabase.getInstance(EdgeManagerService.getInstance().getApplicationContext());
        plugInEntityDao = plugInDatabase.getPlugInDao();

        plugInEntityDao.insertPlugIn(plugInEntity);
    }

    @Override
    public void run() {
        super.run();
        this.isStart = true;
        try {
            while (true) {
                // take blocks until a string arrives, so an idle worker uses no CPU.
                String command = this.stringQueue.take();
                if(command == null){
                    break;
                }else {
                    Logger.e(TAG,command);
                    try {
                        ServerCommandData commandData = newData(command);
                        // unknown or malformed commands yield no data and are skipped
                        if (commandData != null) {
                            // toWork runs on this worker thread, so a long command holds back
                            // every command queued after it.
                            commandData.toWork();
                            Logger.e(TAG,"command work complete");
                        }
                    } catch ( RuntimeException e ) {
                        // a command that throws is dropped; the worker goes on with the next one
                        e.printStackTrace();
                    }
                }
            }
        } catch ( Exception e ) {
            // Only an interrupt ends the loop and stops this worker.
            e.printStackTrace();
        }
        // Cleared only after the loop has ended, so isStart reports whether run is still looping.
        this.isStart = false;
    }

    /**
     * When run has already set isStart, the running loop is interrupted before Thread.start is
     * called.
     */
    @Override
    public synchronized void start() {

        if(this.isStart){
            this.interrupt();
        }
        super.start();
    }

    public boolean isStart() {
        return isStart;
    }
}
