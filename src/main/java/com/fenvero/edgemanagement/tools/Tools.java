package com.fenvero.edgemanagement.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.edgemanagement.service.EdgeManagerService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Tools {
	private static final String TAG = "Tools";

	/**
	 * The file of the two-argument getConfig/setConfig forms. MainActivity clears it when a fake
	 * ID is set, so the service registers again under the new ID.
	 */
	private static final String CONFIG_NAME = "SharedPreferencesName";

	/**
	 * Sizes in the code are for a screen 1280 pixels wide.
	 */
	private static final float DESIGN_WIDTH = 1280f;

	public static boolean isGetScreenSize = false;
	private static int screenWidth;

	public static boolean getConfig(Context context, String fileName, String key, boolean defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defValue);
	}

	public static String getConfig(Context context, String fileName, String key, String defValue) {
		return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static String getConfig(Context context, String key, String defValue) {
		return getConfig(context, CONFIG_NAME, key, defValue);
	}

	public static void setConfig(Context context, String fileName, String key, boolean value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	public static void setConfig(Context context, String fileName, String key, String value) {
		context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static void setConfig(Context context, String key, String value) {
		setConfig(context, CONFIG_NAME, key, value);
	}

	public static void getScreenSize(Context context) {
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		isGetScreenSize = true;
	}

	private static int scale(float size) {
		return (int) (size * screenWidth / DESIGN_WIDTH);
	}

	/**
	 * A view inflated without a parent has no layout params yet; it gets margin params, which the
	 * parent converts when the view is added.
	 */
	private static ViewGroup.LayoutParams getParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return params;
	}

	public static void setViewSize(View view, int width, int height) {
		ViewGroup.LayoutParams params = getParams(view);
		params.width = scale(width);
		params.height = scale(height);
		view.setLayoutParams(params);
	}

	public static void setViewMargin(View view, int left, int top, int right, int bottom) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getParams(view);
		params.setMargins(scale(left), scale(top), scale(right), scale(bottom));
		view.setLayoutParams(params);
	}

	public static void setTextSize(TextView view, float size) {
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * screenWidth / DESIGN_WIDTH);
	}

	/**
	 * True when the file's MD5 equals the given hex digest, case ignored; false when the file
	 * cannot be read.
	 */
	public static boolean checkMD5(String md5, String filePath) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(filePath);
			try {
				byte[] buffer = new byte[64 * 1024];
				int n;
				while ((n = in.read(buffer)) != -1) {
					digest.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			String fileMD5 = bytesToHex(digest.digest());
			Logger.e(TAG, "checkMD5 file:" + fileMD5 + " expected:" + md5);
			return fileMD5.equalsIgnoreCase(md5);
		} catch (IOException | NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Installs through the service's su "pm install -r".
	 */
	public static boolean install(String apkPath) {
		return EdgeManagerService.getInstance().install(apkPath);
	}

	public static boolean networkIsConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Drops spaces, tabs and line breaks.
	 */
	public static String replaceBlank(String str) {
		return str.replaceAll("[ \t\r\n]", "");
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
