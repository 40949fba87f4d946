/*
 * Probes for root access in the background with libsuperuser and, when root is available, records
 * the su version strings and the output of two commands, then logs a summary. onPreExecute
 * configures Shell before any su call. doInBackground fills the four fields on the worker thread.
 * onPostExecute reads them only after that has finished, so AsyncTask's ordering keeps the fields
 * consistent.
 */
package com.fenvero.edgemanagement.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import eu.chainfire.libsuperuser.Shell;

import java.util.List;

public class Startup extends AsyncTask<Void, Void, Void> {
    /**
     * When root is absent these defaults stand: false, null and null, which onPostExecute prints
     * as "No" and "N/A".
     */
    private boolean suAvailable = false;
    private String suVersion = null;
    private String suVersionInternal = null;
    private List<String> suResult = null;

    @Override
    protected void onPreExecute() {
        Shell.setRedirectDeprecated(false);
    }

    @Override
    protected Void doInBackground(Void... params) {
        suAvailable = Shell.SU.available();
        if (suAvailable) {
            suVersion = Shell.SU.version(false);
            suVersionInternal = Shell.SU.version(true);
            suResult = Shell.SU.run(new String[]{
                    "id",
                    "ls -l /"
            });
        }

        try {
            // Holds the task for five seconds before onPostExecute runs; an interrupt only ends
            // the wait early.
            Thread.sleep(5000);
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        StringBuilder sb = new StringBuilder();
        sb.append("Root? ").append(suAvailable ? "Yes" : "No").append('\n');
        sb.append("Version: ").append(suVersion == null ? "N/A" : suVersion).append('\n');
        sb.append("Version (internal): ").append(suVersionInternal == null ? "N/A" : suVersionInternal).append('\n');
        sb.append('\n');
        // suResult stays null without root, so the summary then ends after the blank line.
        if (suResult != null) {
            for (String line : suResult) {
                sb.append(line).append('\n');
            }
        }

        Log.e(getClass().getName(), sb.toString());
    }


    /**
     * Stores nothing and returns this, so a call can be chained as in new
     * Startup().setContext().execute().
     */
    public Startup setContext() {
        return this;
    }

}
