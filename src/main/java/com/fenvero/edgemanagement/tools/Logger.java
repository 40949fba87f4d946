/*
 * Wraps android.util.Log so output appears only when the mutable static LOG_LEVEL exceeds a
 * method's category constant; the default 0 silences all five methods.
 */
package com.fenvero.edgemanagement.tools;

import android.util.Log;

public class Logger{
	/**
	 * Comparisons are strict, so setting this to DEBUG (4) enables e, w and i but not d or v.
	 */
	public static int LOG_LEVEL = 0;

	public static int ERROR = 1;
	public static int WARN = 2;
	public static int INFO = 3;
	public static int DEBUG = 4;
	public static int VERBOS = 5;

	public static void e(String TAG, String string) {
		if(LOG_LEVEL > ERROR) {
			Log.e(TAG, string);
		}
	}

	public static void w(String TAG, String string) {
		if(LOG_LEVEL > WARN) {
			Log.w(TAG, string);
		}
	}

	public static void i(String TAG, String string) {
		if(LOG_LEVEL > INFO) {
			Log.i(TAG, string);
		}
	}

	public static void d(String TAG, String string) {
		if(LOG_LEVEL > DEBUG) {
			Log.d(TAG, string);
		}
	}

	public static void v(String TAG, String string) {
		if(LOG_LEVEL > VERBOS) {
			Log.v(TAG, string);
		}
	}

	
}
