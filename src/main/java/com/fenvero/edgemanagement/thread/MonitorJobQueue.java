/*
 * Starts alarm monitor threads and keeps a list of the ones still active so they can be stopped by
 * command id. Callers add MonitorThreads to a blocking queue. This singleton thread takes each
 * one, records it in a synchronized list and starts it. A monitor thread removes itself from the
 * list through removeMonitorThread when it fires or is interrupted, and stopMonitorThread
 * interrupts the running threads whose id matches.
 */
package com.fenvero.edgemanagement.thread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class MonitorJobQueue extends Thread implements MonitorThread.MonitorJobQuereCallBack {

    private final String TAG = this.getName();
    private LinkedBlockingQueue<MonitorThread> queue;
    private List<MonitorThread> monitorThreadList = Collections.synchronizedList(new ArrayList<>());

    private boolean isStart = false;
    private static MonitorJobQueue mInstance = null;

    public static MonitorJobQueue getInstance(){

        if(mInstance == null)
           mInstance = new MonitorJobQueue();

        return mInstance;
    }

    public MonitorJobQueue() {
        queue = new LinkedBlockingQueue<MonitorThread>();
    }

    /**
     * The callback is set before the thread is queued, because a MonitorThread calls it both when
     * it fires and when it is interrupted.
     */
    public void add(final MonitorThread... s) {
        if (s != null) {
            for ( MonitorThread data : s ) {
                data.setMonitorJobQuereCallBack(this);
                queue.add(data);
            }
        }
    }


    /**
     * Matches command ids ignoring case. Only threads whose run loop has begun are interrupted, so
     * a listed thread that has not yet set isStart is left running.
     */
    public void stopMonitorThread(String command_id){
        // iterate over a copy: interrupt() removes the thread from monitorThreadList
        for(MonitorThread monitorThread : new ArrayList<>(monitorThreadList)){
            if(command_id.equalsIgnoreCase(monitorThread.getCommand_id())){
                if(monitorThread.isStart())
                    monitorThread.interrupt();
            }
        }
    }

    @Override
    public void run() {
        super.run();
        this.isStart = true;
        try {
            while (true) {
                MonitorThread monitorThread = this.queue.take();
                if(monitorThread == null){
                    break;
                }else {
                    // added before it starts, so one that fires on its first pass can remove itself
                    monitorThreadList.add(monitorThread);
                    monitorThread.start();
                }
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }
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

    @Override
    public void removeMonitorThread( MonitorThread monitorThread ) {
        monitorThreadList.remove(monitorThread);
    }
}
