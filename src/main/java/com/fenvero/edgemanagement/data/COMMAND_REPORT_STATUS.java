/*
 * Holds the status text reported to the server for a command, starting as "queued". Handlers call
 * setName with one of the constants, and the source-retained Status annotation lets lint check the
 * argument without any run-time enforcement.
 */
package com.fenvero.edgemanagement.data;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class COMMAND_REPORT_STATUS {
    private String mName = QUEUE;

    public static final String QUEUE = "queued";
    public static final String SUCCESS = "completed";
    public static final String FAILED = "failed";

    public static final String DEPLOYED = "deployed";
    public static final String RESET = "reset";
    /**
     * The wire value is "triggered" while the constant is spelled TRGGERED.
     */
    public static final String TRGGERED ="triggered";

    @StringDef({QUEUE,SUCCESS,FAILED,DEPLOYED,RESET,TRGGERED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status{}

    public void setName(@Status String commandName) {
        mName = commandName;
    }


    public String getName() {
        return mName;
    }
}
