package com.fenvero.edgemanagement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;

/**
 * Boot starts the service only after the agreement was accepted; an app update opens the activity
 * instead, which checks the agreement itself.
 */
public class BootReceiver extends BroadcastReceiver {
    private static final String TAG = "BootReceiver";
    private final String AGREEMENT = "agreement";

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.e(TAG, "intent action :" + intent.getAction());
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            startEdgeService(context);
        } else if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    private void startEdgeService(Context context) {
        // Uses the same preference name and key as MainActivity; false when never set.
        if(Tools.getConfig(context, AGREEMENT, "isAgree", false)) {
            Intent myIntent = new Intent(context, EdgeManagerService.class);
            // From API 26 a start from the background has to use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(myIntent);
            } else {
                context.startService(myIntent);
            }
        }
    }
}
