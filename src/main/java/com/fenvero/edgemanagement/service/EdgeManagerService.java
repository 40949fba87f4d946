/*
 * Runs as a foreground Android service that gives this device an identity with a registration
 * server, checks for its own app update and a licence window, and then connects to Azure IoT Hub
 * to send telemetry and receive direct-method commands. Control starts in onStartCommand, which
 * reads the serial and calls startCommand. startCommand either reuses a stored registration or
 * runs the token-then-register HTTP chain, and every HTTP response comes back through the one
 * OkHttp callback, which dispatches by URL. Once licensed, connectIOTHub runs the registry lookup,
 * client setup, send queue, job queues and monitors in that order, while a Handler drives
 * connection retries and the repeating telemetry timers. Two AIDL binders let plug-ins and a
 * companion app drive the service. The static instance, the Succeed flag and both
 * RemoteCallbackLists are shared state that nested and outside classes reach directly.
 */
package com.fenvero.edgemanagement.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Xml;

import com.fenvero.edgemanagement.aidl.IEdgeManager;
import com.fenvero.edgemanagement.aidl.IEdgeManagerCallBack;
import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.aidl.IPlugInManagerCallBack;
import com.fenvero.edgemanagement.asynctask.DownloadFile;
import com.fenvero.edgemanagement.asynctask.IPC;
import com.fenvero.edgemanagement.data.COMMAND_REPORT_STATUS;
import com.fenvero.edgemanagement.data.CommandCallBack;
import com.fenvero.edgemanagement.data.DeviceRegisteredData;
import com.fenvero.edgemanagement.data.DownloadTaskCallBack;
import com.fenvero.edgemanagement.data.ServerCommandData;
import com.fenvero.edgemanagement.data.Virtual_State;
import com.fenvero.edgemanagement.data.WifiConfig;
import com.fenvero.edgemanagement.data.XMLItem;
import com.fenvero.edgemanagement.database.AlarmSettingDatabase;
import com.fenvero.edgemanagement.database.AlarmSettingEntity;
import com.fenvero.edgemanagement.database.AlarmSettingEntityDao;
import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.thread.CommandJobQueue;
import com.fenvero.edgemanagement.thread.MonitorJobQueue;
import com.fenvero.edgemanagement.thread.MonitorThread;
import com.fenvero.edgemanagement.thread.SendInfoQueue;
import com.fenvero.edgemanagement.thread.StartFrpcServer;
import com.fenvero.edgemanagement.thread.StartVirtualHere;
import com.fenvero.edgemanagement.thread.StartVncServer;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;
import com.fenvero.edgemanagement.util.DataQueryUtil;
import com.fenvero.edgemanagement.util.EEProm;
import com.fenvero.edgemanagement.util.QUERYNAME;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.DeviceMethodCallback;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.DeviceMethodData;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.Pair;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.Property;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.TwinPropertyCallBack;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubEventCallback;
import com.microsoft.azure.sdk.iot.device.IotHubMessageResult;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.service.Device;
import com.microsoft.azure.sdk.iot.service.RegistryManager;
import com.microsoft.azure.sdk.iot.service.exceptions.IotHubException;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static code reaches the service through getInstance, so nested callbacks and outside classes
 * only work after onCreate has run at least once.
 */
public class EdgeManagerService extends Service {

	/**
	 * Assigned in onCreate; ServerCommandStatusCallBack, the download callback and the plug-in
	 * database threads all reach the service through this field.
	 */
	private static EdgeManagerService mInstance = null;

	/**
	 * Routes command results back out: status replies go to IoT Hub through SendContents, plug-in
	 * directives go to the plug-in binder whose cookie equals the given id, and COM port settings
	 * leave as a system broadcast.
	 */
	public static class ServerCommandStatusCallBack implements CommandCallBack {

		@Override
		public void replyServerCommandStatus(ServerCommandData data) {
			// The single envelope is wrapped in a one-element array, the same shape each inventory
			// message gets in sendInventoryDeviceInfo.
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(EdgeManagerService.getInstance().getDeviceData(data.getCommand(), data.getReplyServerJSON()));
			EdgeManagerService.getInstance().SendContents(jsonArray.toString());
		}

		@Override
		public void SendStopPlugIn(int callback_id) {
			// Every beginBroadcast must be matched by finishBroadcast before another broadcast can
			// begin on the same list, so nothing in the loop may escape past the closing call.
			final int N = plugInCallBackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				// Cookies are the boxed ids passed to register in registerCallBack, so equals
				// compares values rather than references; for example callback_id 3 reaches only
				// the binder registered with cookie 3, and any other entries are skipped.
				if (Integer.valueOf(callback_id).equals(plugInCallBackList.getBroadcastCookie(i))) {
					try {
						plugInCallBackList.getBroadcastItem(i).stopSelf();
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing
						// the dead object for us
					}
				}
			}
			plugInCallBackList.finishBroadcast();
		}

		@Override
		public void SendPlugInCommand(int callback_id, String content) {
			// Same lookup as SendStopPlugIn, but the matched plug-in gets the content through
			// response instead of being told to stop.
			final int N = plugInCallBackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				if (Integer.valueOf(callback_id).equals(plugInCallBackList.getBroadcastCookie(i))) {
					try {
						plugInCallBackList.getBroadcastItem(i).response(content);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing
						// the dead object for us
					}
				}
			}
			plugInCallBackList.finishBroadcast();
		}

		@Override
		public void SendComPortSetting(int com_num, int operate) {
			// The receiver of this action is outside this class; it gets the port number under
			// "com" and the requested operation under "value".
			Intent intent = new Intent();
			intent.setAction("android.intent.action.SET_COM");
			intent.putExtra("com", com_num);
			intent.putExtra("value", operate);
			mInstance.sendBroadcast(intent);
		}
	}

	public EdgeManagerService() {    }

	/**
	 * Static so the static nested callback class can broadcast to it; each entry's cookie is the
	 * Integer id taken from nextCallbackId when the plug-in registered.
	 */
	static final RemoteCallbackList<IPlugInManagerCallBack> plugInCallBackList = new RemoteCallbackList<IPlugInManagerCallBack>();
	// a plug-in's callback id: its cookie in plugInCallBackList, kept in its row
	private static final AtomicInteger nextCallbackId = new AtomicInteger();
	/**
	 * Companion-app callbacks, registered without cookies; sendResposeCode reaches every entry,
	 * and requestVH_IPC hands the whole list to IPC.
	 */
	static final RemoteCallbackList<IEdgeManagerCallBack> edgeManagerCallBackList = new RemoteCallbackList<IEdgeManagerCallBack>();
	private static final String APPUPDATE_FOLDER = "AndroidEdge/EdgeService/dev/";
	private static final String APPUPDATE_FILE = "EdgeUpdate.xml";
	/**
	 * Not final: doCheckUpdate overwrites it with the XML address built from the registration
	 * data, and mCallback recognises update responses by comparing each request URL with this
	 * value, so both must see the same string.
	 */
	private static String APPUPDATE_URL = "http://update.example:2766/appupdate.php";
	private String brand;
	/**
	 * Replaced in onStartCommand by the EEProm serial, and then by the fake_id preference when one
	 * is stored; it becomes the IoT Hub device id and the serial sent for registration.
	 */
	private static String AndroidID = "fec_cloud00278";
	/**
	 * Only DeviceTwinStatusCallBack sets this true, on an OK or OK_EMPTY twin status. InitClient
	 * clears it and then polls it, startJob starts telemetry only while it is true, and
	 * startCommand does nothing while it is true.
	 */
	public static AtomicBoolean Succeed = new AtomicBoolean(false);
	final String TAG = EdgeManagerService.class.getSimpleName();
	public final String SMART_PAIRING = "smart_pair";
	public final String FEC_CONNECT = "fec_connect";

	public String getTempAndroidID() {
		return AndroidID;
	}

	public static EdgeManagerService getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Goes foreground before anything else so the service is not stopped as a background
		// service on Android O and later; below O the helper does nothing.
		startForegroundWithNotification();
		mInstance = this;
		Logger.e(TAG, "EdgeManagerService onCreate");
		// Despite the field's name it holds the CPU ABI string, which every DataQueryUtil built
		// for telemetry receives.
		brand = android.os.Build.CPU_ABI;
		Tools.getScreenSize(this);
		// One client serves the update check, the token and register requests, and the re-enqueue
		// in mCallback.onFailure, so it has to exist before onStartCommand triggers any request.
		mOkHttpClient = new OkHttpClient();
		doStartVirtualHere();
	}

	private void startForegroundWithNotification(){
		NotificationManager manager =
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel id and the notification id 1 are fixed. Creating a channel whose id already
		// exists leaves it unchanged, so running this on every onCreate is harmless.
		String channelId = "101";
		String channelName = "EdgeService";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					channelName, NotificationManager.IMPORTANCE_HIGH);
			manager.createNotificationChannel(channel);

			// Only the channel is set on the notification; it carries no title or text.
			Notification notification = new Notification.Builder(getApplicationContext(), channelId)
					.build();
			startForeground(1,notification);
		}
	}

	@Override
	public void onDestroy() {
		// The callback is registered only on API 24 and later, so the flag keeps this from
		// unregistering a callback that was never registered, which would throw.
		if (isNetworkCallbackRegister) {
			connectivityManager.unregisterNetworkCallback(networkCallback);
			isNetworkCallbackRegister = false;
		}
		// Clears pending retry and telemetry messages so the handler stops re-posting its
		// one-minute and 24-hour loops once the service is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.e(TAG, "Received start id " + startId + ": " + intent);
		Logger.e(TAG, "EdgeService onStartCommand");
		try {
			// The stored fake id is applied before the null test, so a stored value lets the
			// device run even when the EEProm read returns null.
			AndroidID = new EEProm().getSN();
			getFakeID();
			if (AndroidID == null) {
				// Without an id nothing registers or connects; the eeprom_error broadcast reports
				// it, and START_STICKY keeps the service so a later start can try again.
				sendEEPromError();
				return START_STICKY;
			}
			// Registering for network changes before startCommand means Wi-Fi events reach clients
			// even while registration is still pending.
			registerConnectManager();
			startCommand();
		} catch (Exception e) {
			e.printStackTrace();
			sendEEPromError();
		}
		return START_STICKY;
	}

	/**
	 * Returned from onBind for the IPlugInManager action. A plug-in registers with its package
	 * name, and the id given to its binder is saved in that package's database row so later
	 * commands addressed by id can find the binder.
	 */
	private IPlugInManager.Stub plugInManager = new IPlugInManager.Stub() {

		@Override
		public void registerCallBack(IPlugInManagerCallBack callback, String packagename)
		        throws RemoteException {
			if (callback != null) {
				// The counter starts at 0 and never repeats an id, so a plug-in that registers
				// again gets a new id and its row is overwritten to match; the first plug-in gets
				// 0 and the next gets 1.
				int callbackId = nextCallbackId.getAndIncrement();
				plugInCallBackList.register(callback, callbackId);
				Logger.e("IPlugInManager", "packagename = " + packagename);
				// The row is updated on a background thread, so a lookup by id right after
				// registration may still read the row's previous id.
				setCallBackID(packagename, callbackId);
				// The argument is in milliseconds; each beat the plug-in reports arrives through
				// heartBeat, which stamps the time in its row.
				callback.startHeartBeat(5000);// 每５秒更新狀態
			}
		}

		@Override
		public void unregisterCallBack(IPlugInManagerCallBack callback, String packagename)
		        throws RemoteException {
			if (callback != null) {
				Logger.e("IPlugInManager", "unregister packagename = " + packagename);
				plugInCallBackList.unregister(callback);
				// nextCallbackId starts at 0 and only grows, so -1 can never match a registered
				// cookie; this marks the row as having no live binder.
				setCallBackID(packagename, -1);
			}
		}

		@Override
		public void sendEventAsync(String content) throws RemoteException {
			Logger.e("IPlugInManager", "Client call sendEvent content = " + content);
			try {
				// Malformed JSON is only logged, and the plug-in then receives no response code at
				// all.
				parseFunction(content);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		private void parseFunction(String content) throws JSONException {
			// The content must be a JSON object with a "function" name and a "parameters" string
			// that itself holds object text. For example
			// {"function":"status_report","parameters":"{\"cpu\":1}"} queues a
			// plugin_status_report_job envelope and then sends code 2. A missing parameters value
			// gives an empty string, and parsing that throws into sendEventAsync.
			JSONObject data = new JSONObject(content);
			if (data.has("function")) {
				String function = data.optString("function");
				String parameters = data.optString("parameters");
				// response codes: 1 heartbeat updated, 2 job queued, 3 callback response
				switch (function) {
					case "status_report":
						SendContents(getDeviceData("plugin_status_report_job", new JSONObject(parameters)).toString());
						// responseClient reaches every registered plug-in, not only the one that
						// made this call.
						responseClient(2);
						break;
					case "plugin_message":
						SendContents(getDeviceData("plugin_message_job", new JSONObject(parameters)).toString());
						responseClient(3);
						break;
					// Unknown function names are dropped without sending any response code.
					default:
						break;
				}
			}
		}

		// Dead binders are pruned by the list, so a RemoteException only skips that one plug-in
		// and the loop carries on.
		private void responseClient(int responseCode) {
			final int N = plugInCallBackList.beginBroadcast();
			for (int i = 0; i < N; i++) {
				try {
					plugInCallBackList.getBroadcastItem(i).responseStatus(responseCode);
				} catch (RemoteException e) {
					// The RemoteCallbackList will take care of removing
					// the dead object for us
				}
			}
			plugInCallBackList.finishBroadcast();
		}

		@Override
		public void heartBeat(final String packagename) throws RemoteException {
			Logger.e("IPlugInManager", "heartBeat packagename = " + packagename);
			// The database work runs on a new thread so the binder call returns at once; code 1 is
			// sent after the update, even when no row exists for the package name.
			new Thread(new Runnable() {
				@Override
				public void run() {
					Context context = EdgeManagerService.getInstance()
							                  .getApplicationContext();
					PlugInDatabase database = PlugInDatabase.getInstance(context);
					PlugInEntityDao plugInDao = database.getPlugInDao();
					PlugInEntity entity = plugInDao.getPlugInByName(packagename);
					if (entity != null) {
						entity.setHeartBeatTime(System.currentTimeMillis());
						plugInDao.updateDatas(entity);
					}
					responseClient(1);
				}
			}).start();

		}

		// Used by both registerCallBack, with a fresh id, and unregisterCallBack, with -1; a
		// package without a row is ignored.
		private void setCallBackID(final String packagename, final int callbackId) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Context context = EdgeManagerService.getInstance()
							                  .getApplicationContext();
					PlugInDatabase database = PlugInDatabase.getInstance(context);
					PlugInEntityDao plugInDao = database.getPlugInDao();
					PlugInEntity entity = plugInDao.getPlugInByName(packagename);
					if (entity != null) {
						entity.setCallback_id(callbackId);
						plugInDao.updateDatas(entity);
					}
				}
			}).start();

		}
	};
	/**
	 * Returned from onBind for the IEdgeManager action; it lets the companion app set Wi-Fi, ask
	 * for an update check and start or stop the VNC, Frpc and VH helpers.
	 */
	private IEdgeManager.Stub edgeManager = new IEdgeManager.Stub() {
		@Override
		public void registerCallBack(IEdgeManagerCallBack callback) throws RemoteException {
			if (callback != null) {
				edgeManagerCallBackList.register(callback);
			}
		}

		@Override
		public void unregisterCallBack(IEdgeManagerCallBack callback) throws RemoteException {
			if (callback != null) {
				edgeManagerCallBackList.unregister(callback);
			}
		}

		@Override
		public void setWifiConfig(String ssid, String password, boolean autoPair) throws RemoteException {
			// enableWifiConfig runs first and records isConnect; the ssid, password and autoPair
			// stored next are what onLost reads to re-pair the network automatically.
			enableWifiConfig(ssid,password,autoPair);
			writeSharedPreferences(ssid, password, autoPair);
		}

		@Override
		public void checkUpdate(int versionCode) throws RemoteException {
			// The version passed in is not used; isUpdateAvailable compares against the installed
			// package's versionCode instead.
			doCheckUpdate();
		}

		@Override
		public void startVncServer() throws RemoteException {
			doStartVnc();
		}

		@Override
		public void stopVncServer() throws RemoteException {
			doStopVnc();
		}

		@Override
		public void startFrpc() throws RemoteException {
			doStartFrpc();
		}

		@Override
		public void stopFrpc() throws RemoteException {
			doStopFrpc();
		}

		@Override
		public String requestVH_IPC(String request) throws RemoteException {
			Logger.e(TAG,"requestVH_IPC");
			// IPC runs asynchronously with the callback list, so its result reaches clients
			// through their callbacks and this method always returns null.
			new IPC(request, Virtual_State.STATE.STARTED,edgeManagerCallBackList).execute();
			return null;
		}

		@Override
		public int requestVH_CurrentState() throws RemoteException {
			return 0;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// The bind intent's action must be the fully qualified name of one of the two interface
		// classes; any other action gets a null binder, so the bind fails.
		if (IPlugInManager.class.getName().equals(intent.getAction())) {
			Logger.e("Dana", "IPlugInManager bind");
			return plugInManager;
		} else if (IEdgeManager.class.getName().equals(intent.getAction())) {
			Logger.e("Dana", "IEdgeManager bind");
			return edgeManager;
		} else {
			return null;
		}
	}


	/**
	 * Runs on every onStartCommand but does nothing once Succeed is true, so restarting while
	 * connected does not repeat registration. Stored registration JSON under "RegisterDevice" is
	 * reused; with none stored, or when it does not parse, the token request starts the register
	 * chain in mCallback.
	 */
	private void startCommand() {
		Logger.e(TAG, "Succeed.get():"+Succeed.get());
		if (!Succeed.get()) {
			String deviceRegisterInfo = Tools.getConfig(mInstance,
			                                            "RegisterDevice", null);
			if (deviceRegisterInfo != null) {
				// A stored value that fails to parse sets the field to null, which sends the flow
				// into a fresh registration below.
				mDeviceRegisteredData = parserRegisterDeviceInfo(deviceRegisterInfo);
			}

			if (mDeviceRegisteredData != null) {
				Logger.e(TAG, "registered");
				doCheckUpdate();
				// checkLicense clears mLicenseEnable before testing the window, so it must run
				// before this check; outside the licence window the update check still ran, but
				// IoT Hub and the heartbeat job stay off.
				checkLicense();
				if (mLicenseEnable) {
					connectIOTHubThread();
					startHeartBeatJob();
				}
			} else {
				Logger.e(TAG, "go register");
				getRegisterTokenAPI();
			}
		}
	}

	private void getFakeID() {
		SharedPreferences pref = getSharedPreferences("fake_id",
		                                              Context.MODE_PRIVATE);
		// A non-null "ID" in the fake_id preferences file replaces the serial read from EEProm.
		String id = pref.getString("ID", null);

		if (id != null) {
			AndroidID = id;
		}
	}

	public DeviceRegisteredData parserRegisterDeviceInfo(String deviceRegisterInfo) {
		DeviceRegisteredData result = null;
		Logger.e("parserRegisterDevice", "parsing registered device info");

		try {
			// Returns null when the text is not valid JSON for DeviceRegisteredData, and callers
			// treat null as not registered.
			result = new DeviceRegisteredData(deviceRegisterInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}


	private String appendSlash(String filename, String Name) {
		// Only the first part's trailing slash is checked: ("base/", "x") and ("base", "x") both
		// give "base/x".
		if (filename.endsWith("/")) {
			return filename + Name;
		} else {
			return filename + "/" + Name;
		}
	}

	private String getAppUpdateXML(String url) {
		// For an update server "base" this yields
		// "base/AndroidEdge/EdgeService/release/EdgeUpdate.xml".
		String folder = appendSlash(url, "AndroidEdge/EdgeService/release");
		return appendSlash(folder , APPUPDATE_FILE);
	}

	/**
	 * Builds one XMLItem per item element and fills its fields from child tags as they appear, so
	 * those tags must sit inside an item. The list is created at START_DOCUMENT, so the parser
	 * must start at the document beginning. A versioncode that is not an integer throws, and
	 * mandatory is true only for the text "true" in any case.
	 */
	public List<XMLItem> parse(XmlPullParser parser) throws Exception {
		List<XMLItem> items = null;
		XMLItem item = null;
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					items = new ArrayList<XMLItem>();
					break;

				case XmlPullParser.START_TAG:
					if ("item".equals(parser.getName())) {
						item = new XMLItem();
					} else if ("versioncode".equals(parser.getName())) {
						item.setVersionCode(Integer.parseInt(parser.nextText()));
					} else if ("versionname".equals(parser.getName())) {
						item.setVersionName(parser.nextText());
					} else if ("url".equals(parser.getName())) {
						item.setUrl(parser.nextText());
					} else if ("mandatory".equals(parser.getName())) {
						item.setMandatory(Boolean.parseBoolean(parser.nextText()));
					} else if ("checksum".equals(parser.getName())) {
						// The algorithm must be the checksum tag's first attribute, and it is read
						// before nextText because nextText moves the parser past the start tag.
						item.setAlgorithm(parser.getAttributeValue(0));
						item.setMD5(parser.nextText());
					}
					break;

				case XmlPullParser.END_TAG:
					// An item is kept only when its end tag arrives, so an item left open at the
					// end of the document is not returned.
					if ("item".equals(parser.getName())) {
						items.add(item);
						item = null;
					}
					break;
			}
			eventType = parser.next();
		}
		return items;
	}

	private OkHttpClient mOkHttpClient;
	private Thread mConnectThread;
	private DeviceClient client;
	/**
	 * -1 means no update file has been parsed yet, and isUpdateAvailable treats it as no update.
	 */
	private int mAppUpdateVersion = -1;
	private String mAppUpdateVersionName;
	// Return Url of New APK
	private String mAppUpdateUrl;
	private boolean mLicenseEnable;
	/**
	 * Chooses which message callback InitClient installs: MessageCallbackMqtt for MQTT,
	 * MessageCallback otherwise.
	 */
	private IotHubClientProtocol protocol = IotHubClientProtocol.MQTT;
	private Device mDevice;
	private RegistryManager registryManager;
	private DeviceRegisteredData mDeviceRegisteredData;
	private SendInfoQueue sendInfoQueue = null;
	private CommandJobQueue jobQueue = null;
	/**
	 * Each telemetry pass re-posts its own message after these delays, which makes the two
	 * repeating loops.
	 */
	private final long REALTIME_TIME = 1000 * 60; // 1 min
	private final long INVENTORY_TIME = 1000 * 60 * 60 * 24; // 24 hour
	/**
	 * One id is used to find, cancel and reschedule the heartbeat job, so at most one such job
	 * exists.
	 */
	private static final int JOB_ID = 1<<16; //65536

	/**
	 * Public while the other two codes are private; mHandler is also handed to SendInfoQueue.
	 */
	public static final int MSG_RETRY_CONNECT = 1;
	private static final int MSG_SEND_REALTIME_INFO = 2;
	private static final int MSG_SEND_INVENTORY_INFO = 3;
	private ConnectivityManager connectivityManager;
	private boolean isNetworkCallbackRegister = false;

	/**
	 * The Handler binds to the looper of the thread that builds the service, the main thread, so
	 * handleMessage runs there and the slow telemetry work is moved onto new threads.
	 */
	private final EdgeManagementServiceHandler mHandler = new EdgeManagementServiceHandler(this);

	/**
	 * Static with a WeakReference so messages delayed by up to 24 hours do not keep a destroyed
	 * service object reachable.
	 */
	private static class EdgeManagementServiceHandler extends Handler {
		private final WeakReference<EdgeManagerService> mService;

		public EdgeManagementServiceHandler(EdgeManagerService service) {
			mService = new WeakReference<EdgeManagerService>(service);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			final EdgeManagerService service = mService.get();
			switch(msg.what) {
				case MSG_RETRY_CONNECT:
					// The message being handled is already off the queue; this drops any other
					// copies, so several retry posts collapse into one connection attempt.
					removeMessages(MSG_RETRY_CONNECT);
					service.connectIOTHubThread();
					break;
				case MSG_SEND_REALTIME_INFO:
					Logger.e("Dana", "MSG_SEND_REALTIME_INFO");
					removeMessages(MSG_SEND_REALTIME_INFO);
					// Queries and sending run off the main thread; sendRealtimeInfo posts this
					// message again a minute later, which keeps the loop going.
					new Thread(new Runnable() {
						@Override
						public void run() {
							service.sendRealtimeInfo();
						}
					}).start();
					break;
				case MSG_SEND_INVENTORY_INFO:
					Logger.e("Dana", "MSG_SEND_INVENTORY_INFO");
					removeMessages(MSG_SEND_INVENTORY_INFO);
					new Thread(new Runnable() {
						@Override
						public void run() {
							service.sendInventoryDeviceInfo();
						}
					}).start();
					break;
			}
		}
	}

	private static final int SHOW_DOWNLOAD_DIALOG = 0;

	/**
	 * DownloadFile hands over the local path of the fetched APK, which is then installed over this
	 * same package through the PackageInstaller overload.
	 */
	private DownloadTaskCallBack downloadTaskCallBack = new DownloadTaskCallBack() {
		@Override
		public void commandProcess(String filePath) {
			Logger.e("downloadTaskCallBack", filePath);
			try {
				install(getInstance().getApplicationContext(), getInstance().getApplicationContext().getPackageName(), filePath);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Shared by the update, token and register requests. onResponse picks the branch by comparing
	 * the request URL, ignoring case, and onFailure re-enqueues the same request after every
	 * failure.
	 */
	private okhttp3.Callback mCallback = new okhttp3.Callback() {
		@Override
		public void onFailure(Call call, IOException e) {
			e.printStackTrace();
			if (e instanceof SocketTimeoutException) {
				Logger.e(TAG, "mCallback SocketTimeoutException");
			}
			if (e instanceof ConnectException) {
				Logger.e(TAG, "mCallback SocketTimeoutException");
				//连接异常 当没有外网或者 服务器挂掉等原因会出现连接异常
			}
			// The sleep blocks the OkHttp thread that delivered the failure for half a second
			// before the request is enqueued again.
			try {
				//睡眠0.5秒后重新连接
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			mOkHttpClient.newCall(call.request()).enqueue(this);//重新开启一次访问 重新连接
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			String url = call.request().url().toString();
			int stateCode = response.code();
			Logger.e(TAG, "url = " + url);
			Logger.e(TAG, "response.code() = " + stateCode);
			if (stateCode == HttpURLConnection.HTTP_OK) {
				// The body can be read only once, so it is read here and passed to every branch.
				String responseString = response.body().string();
				// This matches only while APPUPDATE_URL still holds the value doCheckUpdate set
				// for this request.
				if (url.equalsIgnoreCase(APPUPDATE_URL)) {
					Logger.e(TAG, "update result : " + responseString);

					XmlPullParser pullParser = Xml.newPullParser();
					try {
						pullParser.setInput(new StringReader(responseString));
						List<XMLItem> xmlItems = parse(pullParser);
						// The file must hold exactly one item; with zero or several the response
						// is ignored. xmlItem is kept because appUpdate later needs its MD5.
						if (xmlItems.size() == 1) {
							xmlItem = xmlItems.get(0);
							mAppUpdateVersion = xmlItem.getVersionCode();
							mAppUpdateVersionName = xmlItem.getVersionName();
							mAppUpdateUrl = xmlItem.getUrl();
							// The broadcast goes out before the version comparison, so listeners
							// hear about every parsed update file, not only newer ones.
							sendBroadcast(new Intent("action_app_update"));
							isUpdateAvailable();
						}
					} catch (XmlPullParserException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (url.equalsIgnoreCase("https://registry.example/oauth/token")) {
					Logger.e(TAG, "API token received");
					try {
						JSONObject data = new JSONObject(
								responseString);
						// The token response must carry token_type and access_token. The JSON
						// {"serialNumber": id} built here becomes the deviceInfo form field of the
						// register call.
						String token_type = data.getString("token_type");
						String access_token = data.getString("access_token");
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("serialNumber",
						               AndroidID);
						getRegisterAPI(token_type, access_token,
						               jsonObject.toString());
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(TAG, "maybe serialNumber error");
					}
				} else if (url.equalsIgnoreCase("https://registry.example/api/v1/device/register")) {
					// The raw response is saved before use, so the next start can skip
					// registration in startCommand; the steps after parsing match startCommand's
					// registered path.
					Tools.setConfig(mInstance,
					                "RegisterDevice",
					                responseString);
					Logger.e(TAG, "REGISTER_URL:" + url);
					Logger.e(TAG, "API register received");
					mDeviceRegisteredData = parserRegisterDeviceInfo(responseString);
					doCheckUpdate();
					checkLicense();
					if (mLicenseEnable) {
						connectIOTHubThread();
						startHeartBeatJob();
					}
				}  else {
					Logger.e(TAG, "response.body() = " + responseString);
				}
			} else {
				// Only a 422 body is stored under "ServerError" and broadcast; any other non-200
				// code just closes the response.
				if (stateCode == 422) {
					String responseString = response.body().string();
					Logger.e(TAG, "server return : " + responseString);
					Tools.setConfig(mInstance, "ServerError", responseString);
					Intent intent = new Intent(
							"server_error");
					sendBroadcast(intent);
				}
			}
			response.close();
		}
	};

	private XMLItem xmlItem = null;

	public static String getAppupdateUrl() {
		return APPUPDATE_URL;
	}

	public void doCheckUpdate() {
		// Needs mDeviceRegisteredData. The address is rebuilt on every call and kept in the static
		// field so mCallback can recognise the reply.
		APPUPDATE_URL = getAppUpdateXML(mDeviceRegisteredData
				                                .getServerInfoData().getUpdateServer());
		Request request = new Request.Builder().url(APPUPDATE_URL).build();
		mOkHttpClient.newCall(request).enqueue(mCallback);
	}

	//update
	private void isUpdateAvailable() {
		Logger.e(TAG, "isUpdateAvailable");

		// The value comes from the last parsed update file, or -1 when none has been parsed.
		int newVersion = EdgeManagerService.getInstance()
				.getUpdateVersion();

		// -1就没更新
		if (newVersion != -1) {
			// If this package's own info is not found, version stays 0, so any fetched versionCode
			// above 0 starts an update; fetched 12 against installed 11 updates, while fetched 11
			// does nothing.
			int version = 0;
			try {
				version = getPackageManager()
				.getPackageInfo(getPackageName(), 0).versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			if (newVersion > version) {
				Logger.e(TAG, "appUpdate");
				appUpdate();

			} else {
				Logger.e(TAG, "else");
			}
		}
	}

	private void appUpdate() {
		// The file goes into the public Downloads directory under the URL's last path segment, so
		// a URL ending "/x/app.apk" saves as app.apk. The parsed MD5 and downloadTaskCallBack go
		// to DownloadFile, which starts the install when it finishes.
		final String updateUrl = EdgeManagerService.getInstance()
				.getUpdateUrl();
		if (updateUrl != null && !updateUrl.isEmpty()) {
			Logger.e(TAG, "updateUrl:" + updateUrl);
			Uri uri = Uri.parse(updateUrl);
			File dest_directory = Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			String file_path = dest_directory.getAbsolutePath();
			String filename = uri.getLastPathSegment();
			DownloadFile task = new DownloadFile(file_path, filename, xmlItem.getMD5(),
			                                     downloadTaskCallBack);
			task.execute(updateUrl);

		} else {
			Logger.e(TAG, "updateUrl: null");
		}
	}


	/**
	 * Installs through a root shell: it writes a pm install -r line, then exit, waits for the
	 * shell to end, and reads only its error stream. The result is true unless that stream
	 * contains "Failure"; any exception, such as su not being available, gives false.
	 */
	public boolean install(String apkPath) {
		boolean result = false;

		//创建su进程
		Process process = null;
		DataOutputStream outputStream = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec("su");
			outputStream = new DataOutputStream(process.getOutputStream());
			//执行pm install命令
			String command = "pm install -r " + apkPath + "\n";
			outputStream.write(command.getBytes(Charset.forName("utf-8")));
			outputStream.flush();

			//提交命令
			outputStream.writeBytes("exit\n");
			outputStream.flush();

			// waitFor returns only after the shell ends, which the exit line written above causes.
			process.waitFor();
			reader = new BufferedReader(new InputStreamReader(process.getErrorStream()));
			String line;
			String msg = "";
			while ((line = reader.readLine()) != null) {
				msg = msg + line;
			}
			Logger.d("TAG", "install msg is " + msg);
			//如果执行结果中包含Failure字样就认为安装失败，否则就是安装成功
			if (!msg.contains("Failure")) {
				result = true;
			}
		} catch (Exception e) {
			Logger.e("TAG", e.getMessage());
		} finally {
			try {
				if (outputStream != null) {
					outputStream.close();
				}
				if (reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				Logger.e("TAG", e.getMessage());
			}

		}
		return result;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void install(Context context, String packageName, String filePath) throws IOException {
		PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
		PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
		params.setAppPackageName(packageName);
		// set params
		int sessionId = packageInstaller.createSession(params);
		PackageInstaller.Session session = packageInstaller.openSession(sessionId);
		// Length -1 means the size is not declared in advance, and the session entry is named
		// after the package.
		try (OutputStream out = session.openWrite(packageName, 0, -1);
		     FileInputStream is = new FileInputStream(new File(filePath))) {
			byte[] buffer = new byte[64 * 1024];
			int c;
			while ((c = is.read(buffer)) != -1) {
				out.write(buffer, 0, c);
			}
			// fsync makes sure the written bytes reach storage before the session is committed.
			session.fsync(out);
		} catch (IOException e) {
			// On a copy failure the session is closed without committing and the exception goes
			// back to the caller.
			session.close();
			throw e;
		}
		//安装完成后，系统会将结果通过intent一个广播告知
		Intent intent = new Intent("android.intent.action.MY_PACKAGE_REPLACED");
		// Using the session id as the request code gives each install its own PendingIntent, and
		// the system reports the outcome through it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, sessionId, intent, 0);
		session.commit(pendingIntent.getIntentSender());
		session.close();
	}

	// check license
	private void checkLicense() {
		// Cleared first, so a licence date that fails to parse leaves the licence disabled.
		mLicenseEnable = false;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
		// Both start and end are read as UTC in "yyyy-MM-dd HH:mm:ss" form and compared with the
		// current UTC millisecond count.
		simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

		try {
			Calendar calendar = Calendar.getInstance(TimeZone
				                                       .getTimeZone("UTC"));
			Date start = simpleDateFormat.parse(mDeviceRegisteredData
				                                    .getLicenseData().getStartDatetime());
			Date end = simpleDateFormat.parse(mDeviceRegisteredData
				                                  .getLicenseData().getEndDatetime());
			Logger.e(TAG, "calendar:" + calendar.getTimeInMillis());
			Logger.e(TAG, "License start:" + start.getTime());
			Logger.e(TAG, "License end:" + end.getTime());
			// Both ends are inclusive, so a current time exactly equal to start or end counts as
			// licensed.
			if (start.getTime() <= calendar.getTimeInMillis() && end.getTime() >= calendar.getTimeInMillis()) {
				mLicenseEnable = true;
			}
			// The registration data is broadcast whether or not the licence is valid, but not when
			// a date fails to parse.
			Intent i = new Intent("action_registered_data");
			Bundle bundle = new Bundle();
			bundle.putSerializable("data", mDeviceRegisteredData);
			i.putExtras(bundle);
			sendBroadcast(i);
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	private void connectIOTHubThread() {
		Logger.e(TAG, "connectIOTHubThread");
		// Connecting blocks for up to a minute in InitClient, so it runs on a new thread; retries
		// come back through the main-thread Handler, which starts a new thread each time.
		mConnectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectIOTHub();
			}
		});
		mConnectThread.start();
	}

	private void connectIOTHub() {
		// Re-checked here because retries reach this method through the Handler without passing
		// checkLicense again.
		if (!mLicenseEnable) {
			return;
		}
		if (mDeviceRegisteredData != null) {
			// The order matters: register supplies mDevice and registryManager for InitClient,
			// InitSendThread needs the new client, and startJob needs the job queues. Each listed
			// exception schedules a retry in 20 seconds.
			try {
				register();
				InitClient();
				InitSendThread();
				initJobQueue();
				startMonitorThread();
				startJob();
			} catch (IotHubException e) {
				e.printStackTrace();
				retryConnectWithDelay(20*1000);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				retryConnectWithDelay(20*1000);
			} catch (IOException e) {
				e.printStackTrace();
				retryConnectWithDelay(20*1000);
			}
		}

	}

	private void InitSendThread() {
		// A queue is built around the current client on every connection, and it is started only
		// if its thread is not already running.
		sendInfoQueue = SendInfoQueue.newInstance(client, new EventCallback(), mHandler);
		if (!sendInfoQueue.isAlive()) {
			sendInfoQueue.start();
		}
	}

	private void initJobQueue() {
		// CommandJobQueue starts only once per service object; MonitorJobQueue is checked through
		// isStart, so reconnecting does not start it twice.
		if (jobQueue == null) {
			jobQueue = CommandJobQueue.getInstance();
			jobQueue.start();
		}
		if (!MonitorJobQueue.getInstance().isStart()) {
			MonitorJobQueue.getInstance().start();
		}
	}

	private void startMonitorThread() {
		AlarmSettingEntityDao dao = AlarmSettingDatabase.getInstance(this).getAlarmSettingDao();
		// One MonitorThread is queued for each saved alarm setting every time a connection attempt
		// gets this far; an empty table queues nothing.
		List<AlarmSettingEntity> list = dao.getAlarmSettingList();
		for (AlarmSettingEntity a : list) {
			MonitorJobQueue.getInstance().add(new MonitorThread(dao, a.getAlarm_command_id()));
		}
	}

	public void SendContents(String... contents) {
		// Works before any connection by falling back to SendInfoQueue.getInstance; all strings
		// are handed over in a single add call.
		if (sendInfoQueue == null) {
			sendInfoQueue = SendInfoQueue.getInstance();
		}
		sendInfoQueue.add(contents);
	}

	private void startJob() {
		Logger.e(TAG, "EdgeService onStartJob");
		// Without a network the client is closed, Succeed is cleared and a reconnect is scheduled
		// in 20 seconds. With a network, both telemetry loops start at once, but only when the
		// twin came up.
		if (!Tools.networkIsConnected(mInstance)) {
			Succeed.set(false);
			try {
				stopClient();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			retryConnectWithDelay(20*1000);
		} else {
			if (Succeed.get()) {
				mHandler.sendEmptyMessage(MSG_SEND_REALTIME_INFO);
				mHandler.sendEmptyMessage(MSG_SEND_INVENTORY_INFO);
			}
		}
	}

	private void stopClient() throws URISyntaxException, IOException {
		// The OS name is only used in the log line.
		final String osName = System.getProperty("os.name");
		if (client != null) {
			client.closeNow();
		}
		Logger.e(TAG, "Shutting down..." + osName);
	}

	public void register() throws IOException, IotHubException {
		// The registry connection comes from the IoT Hub connection string in the registration
		// data, and the device is looked up by AndroidID.
		registryManager = RegistryManager
		        .createFromConnectionString(mDeviceRegisteredData.getServerInfoData()
		                                            .getIotHubConnection());
		Device device = null;
		Logger.e(TAG, "AndroidID : "+AndroidID);
		Logger.e(TAG, "AndroidID : "+AndroidID.length());
		try {
			device = registryManager.getDevice(new String(AndroidID.getBytes(), "UTF-8"));
		} catch (IotHubException e) {
			e.printStackTrace();
		}
		if (device == null) {
			Logger.e(TAG, "Device == null");
			device = Device.createFromId(new String(AndroidID.getBytes(), "UTF-8"), null, null);
			try {
				// The object returned by addDevice replaces the local one, so mDevice holds what
				// the hub stored.
				device = registryManager.addDevice(device);
				Logger.e(TAG, "Device created success: " + device.getDeviceId());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Logger.e(TAG, "Device != null");
		}
		registryManager.close();
		mDevice = device;
	}

	private void getRegisterTokenAPI() {
		// A client-credentials token request; its reply lands in mCallback's token branch, which
		// goes on to call getRegisterAPI.
		RequestBody body = RequestBody.create("grant_type=client_credentials&client_id=YOUR_CLIENT_ID&scope=*&client_secret=YOUR_CLIENT_SECRET", MediaType.parse("x-www-form-urlencoded"));
		Request request = new Request.Builder().url("https://registry.example/oauth/token").header("Content-Type", "application/x-www-form-urlencoded").post(body).build();
		mOkHttpClient.newCall(request).enqueue(mCallback);
	}

	private void getRegisterAPI(String token_type, String access_token,
	                            String serialNumber) {

		final MediaType urlEncode = MediaType.parse("x-www-form-urlencoded");
		// The third argument is the JSON object text built in mCallback, sent as the deviceInfo
		// form field with the token in the Authorization header.
		RequestBody body = RequestBody.create("deviceInfo=" + serialNumber, urlEncode);

		Request request = new Request.Builder()
				.url("https://registry.example/api/v1/device/register")
				.addHeader("Content-Type", "application/x-www-form-urlencoded")
				.addHeader("Accept", "application/json")
				.addHeader("Authorization", token_type + " " + access_token)
				.post(body).build();
		mOkHttpClient.newCall(request).enqueue(mCallback);

	}

	private void InitClient() throws URISyntaxException, IOException {
		Logger.e(TAG, "InitClient start");
		// The device connection string comes from the registry for mDevice, so register must have
		// completed first.
		client = new DeviceClient(registryManager.getDeviceConnectionString(mDevice), protocol);
		Logger.e(TAG, "InitClient device client created");
		// Open the connection and subscribe to cloud-to-device messages
		try {
			// Every exception in this block closes the client and schedules a retry but is not
			// rethrown, so connectIOTHub continues with its later steps either way.
			client.open();
			Logger.e(TAG, "protocol:"+protocol);
			if (protocol == IotHubClientProtocol.MQTT) {
				MessageCallbackMqtt callback = new MessageCallbackMqtt();
				// Each new client gets its own counter starting at 0, which its message callback
				// uses to number messages.
				Counter counter = new Counter(0);
				client.setMessageCallback(callback, counter);
			} else {
				MessageCallback callback = new MessageCallback();
				Counter counter = new Counter(0);
				client.setMessageCallback(callback, counter);
			}

			// Subscribe to any C-to-D Method invocations
			client.subscribeToDeviceMethod(new SampleDeviceMethodCallback(), null,
			                               new DeviceMethodStatusCallBack(), null);

			// init Succeed
			Succeed.set(false);

			// Succeed is cleared just before the twin starts, so only this twin's status callback
			// can set it true again.
			DeviceTwinStatusCallBack twinStatusCallBack = new DeviceTwinStatusCallBack();
			client.startDeviceTwin(twinStatusCallBack, null,
			                       new onProperty(), null);

			// 等待Device Twin訂閱完成: a refusal, or no answer within a minute, goes to the retry below
			int waitedSeconds = 0;
			do {
				// Checked before each one-second sleep; waitedSeconds equals 60 only on the 61st
				// check, so the wait gives up after about 60 seconds, and it ends early when the
				// callback marks the twin refused.
				if (twinStatusCallBack.refused || waitedSeconds++ == 60) {
					throw new IOException("device twin not started");
				}
				// The do-while means at least one full second passes even if the status callback
				// has already set Succeed.
				Thread.sleep(1000);
			} while (!Succeed.get());


			// Subscribe to Desired properties on device Twin
			HashMap<Property, Pair<TwinPropertyCallBack, Object>> desiredPropertiesToObserve = new HashMap<Property, Pair<TwinPropertyCallBack, Object>>() {
			};

			// The map is empty, so no desired property gets its own callback from this
			// subscription.
			client.subscribeToTwinDesiredProperties(desiredPropertiesToObserve);
			Logger.e(TAG, "Subscribe to Desired properties on device Twin...");

		} catch (Exception e) {
			e.printStackTrace();
			client.closeNow();
			Logger.e(TAG, "Shutting down...");
			retryConnectWithDelay(20*1000);
		}
		Logger.e(TAG, "InitClient finish");
	}

	private void retryConnectWithDelay(long delayMillis) {
		// All retries use one message code, so the handler's removeMessages merges overlapping
		// requests into one attempt.
		mHandler.sendEmptyMessageDelayed(MSG_RETRY_CONNECT, delayMillis);
	}

	protected static class onProperty implements TwinPropertyCallBack {

		@Override
		public void TwinPropertyCallBack(Property property, Object context) {
			// Only logs the property; no device state changes here.
			Logger.e(getClass().getName(),
			         "onProperty callback for " + (property.getIsReported() ? "reported" : "desired") + " property "
			         + property.getKey() + " to " + property.getValue() + ", " + "Properties version:"
			         + property.getVersion());

			// You can parse the value using the property object
		}
	}

	protected static class DeviceTwinStatusCallBack implements IotHubEventCallback {
		/**
		 * Written on the SDK callback thread and read by InitClient's polling loop, hence
		 * volatile.
		 */
		volatile boolean refused = false;

		@Override
		public void execute(IotHubStatusCode status, Object context) {
			// OK and OK_EMPTY both count as success; any other status both clears Succeed and
			// marks the twin refused.
			if (status == IotHubStatusCode.OK || status == IotHubStatusCode.OK_EMPTY ){
				Succeed.set(true);
			} else {
				Succeed.set(false);
				refused = true;
			}
			Logger.e(getClass().getName(), "IoT Hub responded to device twin operation with status " + status.name());
		}
	}

	protected static class DeviceMethodStatusCallBack implements IotHubEventCallback {

		@Override
		public void execute(IotHubStatusCode status, Object context) {
			Logger.e(getClass().getName(),
			         "IoT Hub responded to device method operation with status " + status.name());
		}
	}

	protected static class SampleDeviceMethodCallback implements DeviceMethodCallback {

		@Override
		public DeviceMethodData call(String methodName, Object methodData, Object context) {
			String payload = new String((byte[]) methodData);
			int status = 400;
			Logger.e(getClass().getName(), "SampleDeviceMethodCallback methodName:" + methodName + " methodData:" + payload);

			// Both "ReceivedServerCommand" and "command" run method_command; any other method name
			// gets 400 from method_default.
			switch (methodName) {
				case "ReceivedServerCommand":
					Logger.e(getClass().getName(), "ReceivedServerCommand");
					status = method_command(methodData);
					break;
				case "command":
					Logger.e(getClass().getName(), "command");
					status = method_command(methodData);
					break;
				default:
					Logger.e(getClass().getName(), "default");
					status = method_default(methodData);
					break;
			}

			Logger.e(getClass().getSimpleName(), "status = " + status);
			// The reply is built from the raw payload, so the payload must also hold command_id
			// for the hub to get a response.
			return isCorrect(payload, status);
		}

		/**
		 * For example, payload {"command_id":"7"} with status 200 gives DeviceMethodData(200,
		 * {"command_id":"7","command_status": QUEUE's name}), and any other status reports FAILED.
		 * A payload without command_id makes this return null.
		 */
		private DeviceMethodData isCorrect(String json, int status) {
			COMMAND_REPORT_STATUS state = new COMMAND_REPORT_STATUS();
			String callback = null;
			try {
				JSONObject mInformation = new JSONObject(json);
				String command_id = mInformation.getString("command_id");
				JSONObject mContent = new JSONObject();
				mContent.put("command_id", command_id);

				if (status == METHOD_SUCCESS) {
					state.setName(COMMAND_REPORT_STATUS.QUEUE);

				} else {
					state.setName(COMMAND_REPORT_STATUS.FAILED);
				}
				mContent.put("command_status", state.getName());
				callback = mContent.toString();
				return new DeviceMethodData(status, callback);

			} catch (JSONException e) {
				e.printStackTrace();
				Logger.e("isCorrect", "isCorrect error");
			}
			return null;
		}
	}

	static class MessageCallback implements com.microsoft.azure.sdk.iot.device.MessageCallback {

		@Override
		public IotHubMessageResult execute(Message msg, Object context) {

			Counter counter = (Counter) context;

			Logger.e(getClass().getName(), "Received message " + counter.toString() + " with content: " + new String(
			        msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));

			IotHubMessageResult result;
			// Replies cycle by message number: message 0 is completed, 1 abandoned, 2 rejected, 3
			// completed again, and so on.
			switch (counter.get() % 3) {
				case 0:
					result = IotHubMessageResult.COMPLETE;
					break;
				case 1:
					result = IotHubMessageResult.ABANDON;
					break;
				case 2:
					result = IotHubMessageResult.REJECT;
					break;
				default:
					// should never happen.
					throw new IllegalStateException("Invalid message result specified.");
			}

			Logger.e(getClass().getName(),
			         "Responding to message " + counter.toString() + " with " + result.name());

			counter.increment();

			return result;
		}
	}

	static class MessageCallbackMqtt implements com.microsoft.azure.sdk.iot.device.MessageCallback {

		@Override
		public IotHubMessageResult execute(Message msg, Object context) {

			Logger.e(getClass().getName(), "MessageCallbackMqtt");
			Counter counter = (Counter) context;

			Logger.e(getClass().getName(), "Received message " + counter.toString() + " with content: " + new String(
			        msg.getBytes(), Message.DEFAULT_IOTHUB_MESSAGE_CHARSET));

			// The MQTT path always completes the message; the counter is only used for numbering
			// log lines.
			IotHubMessageResult result = IotHubMessageResult.COMPLETE;

			counter.increment();

			return result;
		}
	}

	/**
	 * A mutable int given to the SDK as callback context so a callback can count across calls.
	 */
	static class Counter {
		int num;

		Counter(int num) {
			this.num = num;
		}

		int get() {
			return this.num;
		}

		void increment() {
			this.num++;
		}

		@Override
		public String toString() {
			return Integer.toString(this.num);
		}
	}


	public static class EventCallback implements IotHubEventCallback {

		/**
		 * Set back to true on every response, failures included; setCanSend and isCanSend expose
		 * it to whoever holds the callback. The context sent with each message must be an Integer.
		 */
		boolean canSend = true;

		public void execute(IotHubStatusCode status, Object context) {
			Integer i = (Integer) context;
			Logger.e(getClass().getName(), "IoT Hub responded to message " + i.toString() + " with status "
			         + status.name());
			canSend = true;
		}

		public void setCanSend(boolean canSend) {
			this.canSend = canSend;
		}

		public boolean isCanSend() {
			return canSend;
		}
	}

	public void sendInventoryDeviceInfo() {
		Logger.e(TAG,"sendInventoryDeviceInfo");
		// Each table becomes its own one-element array string, and all of them are queued in one
		// SendContents call. Every path here, including "df", is outside the three realtime paths,
		// so each envelope is labelled "inventory".
		DataQueryUtil dataQueryUtil = new DataQueryUtil(brand);
		List<JSONObject> list = new ArrayList<>();
		list.add(getDeviceData("FECAppInfo",dataQueryUtil.getFECAPPINFO(this),""));
		list.add(getDeviceData("os_version", dataQueryUtil.getOS_Version(), ""));
		list.add(getDeviceData("system_info", dataQueryUtil.getSystem_info(), ""));
		list.add(getDeviceData("platform_info", dataQueryUtil.getPlatform_info(), ""));
		list.add(getDeviceData("disk_info", dataQueryUtil.getSTORAGE_INFO(), "df"));
		list.add(getDeviceData("logical_drives", dataQueryUtil.getLOGICAL_STORAGE_INFO(), ""));
		list.add(getDeviceData("interface_addresses", dataQueryUtil.getINTERFACE_ADDRESSES(), ""));
		list.add(getDeviceData("interface_details", dataQueryUtil.getINTERFACE_DETAILS(), ""));
		list.add(getDeviceData("patches", dataQueryUtil.getPATCHES(), ""));
		list.add(getDeviceData("uptime", dataQueryUtil
			.getUPTIME(), ""));
		list.add(getDeviceData("cpuid", dataQueryUtil.getCPUID(), ""));
		list.add(getDeviceData("users", dataQueryUtil.getUSERS(), ""));
		list.add(getDeviceData("user_groups", dataQueryUtil.getUSER_GROUP(), ""));
		list.add(getDeviceData("fec_smart_driveinfo", dataQueryUtil.getFec_Smart_DriverInfo(), ""));
		list.add(getDeviceData("fec_smart_info_PhyDrive0", dataQueryUtil.getFec_Smart_Info(), ""));
		list.add(getDeviceData("fec_smart_health_PhyDrive0", dataQueryUtil.getFec_Smart_Health_Info(), ""));
		list.add(getDeviceData("fec_smart_attribute_PhyDrive0", dataQueryUtil.getFec_Smart_Attribute_Info(), ""));
		list.add(getDeviceData("fec_smbios_type0", dataQueryUtil.getFec_Smbios_type0_info(), ""));
		list.add(getDeviceData("fec_smbios_type1", dataQueryUtil.getFec_Smbios_type1_info(), ""));
		list.add(getDeviceData("fec_smbios_type4", dataQueryUtil.getFec_Smbios_type4_info(), ""));
		list.add(getDeviceData("fec_smbios_type11", dataQueryUtil.getFec_Smbios_type11_info(), ""));
		list.add(getDeviceData("drivers", dataQueryUtil.getFec_Drivers_info(), ""));
		list.add(getDeviceData("fec_devices_info", dataQueryUtil.getFec_Device_info(), ""));
		list.add(getDeviceData("programs", dataQueryUtil.getAPKINFO(this), ""));
		List<String> contents = new ArrayList<>();
		for (JSONObject data : list) {
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(data);
			contents.add(jsonArray.toString());
		}
		SendContents(contents.toArray(new String[0]));
		// Re-posting here starts the next 24-hour cycle, so the loop keeps going only while passes
		// complete.
		mHandler.sendEmptyMessageDelayed(MSG_SEND_INVENTORY_INFO, INVENTORY_TIME);
	}

	public void sendRealtimeInfo() {
		Logger.e(TAG, "sendRealtimeInfo");
		DataQueryUtil dataQueryUtil = new DataQueryUtil(brand);
		// All three tables go out as one array message, and their paths give each envelope the
		// "realtime" label.
		JSONArray jsonArray = new JSONArray();
		jsonArray.put(getDeviceData("fec_hwmonitor_cpu", dataQueryUtil.getCPUINFO(), "/proc/cpuinfo"));
		jsonArray.put(getDeviceData("fec_hwmonitor_ram", dataQueryUtil.getMEMORYINFO(), "/proc/meminfo"));
		jsonArray.put(getDeviceData("fec_hwmonitor_hdd", dataQueryUtil.getDISKINFO(), "/system/bin/df"));
		SendContents(jsonArray.toString());
		mHandler.sendEmptyMessageDelayed(MSG_SEND_REALTIME_INFO, REALTIME_TIME);
	}

	/**
	 * Same envelope as the String overload below, with the path taken from the QUERYNAME's name.
	 */
	private JSONObject getDeviceData(String table, JSONArray array, QUERYNAME path) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceid", mDevice.getDeviceId());

			switch(path.getName()) {
				case "/proc/cpuinfo":
				case "/proc/meminfo":
				case "/system/bin/df":
					jsonObject.put("message", "realtime");
					break;
				default:
					jsonObject.put("message", "inventory");
					break;
			}
			jsonObject.put("table", table);
			jsonObject.put("datetime", getUTCTime());
			jsonObject.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * For ("fec_hwmonitor_ram", data, "/proc/meminfo") this gives {"deviceid": hub id,
	 * "message":"realtime", "table":"fec_hwmonitor_ram", "datetime": ms string, "data": data}. It
	 * reads mDevice, so register must have run.
	 */
	public JSONObject getDeviceData(String table, JSONArray array, String path) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceid", mDevice.getDeviceId());
			switch(path) {
				case "/proc/cpuinfo":
				case "/proc/meminfo":
				case "/system/bin/df":
					jsonObject.put("message", "realtime");
					break;
				default:
					jsonObject.put("message", "inventory");
					break;
			}
			jsonObject.put("table", table);
			jsonObject.put("datetime", getUTCTime());
			jsonObject.put("data", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public JSONObject getDeviceData(String command, JSONObject data) {
		JSONObject jsonobject = null;
		try {
			jsonobject = new JSONObject();

			// Falls back to AndroidID before mDevice exists, so plug-in messages sent before
			// connecting still carry the serial.
			jsonobject.put("deviceid", mDevice != null ? mDevice.getDeviceId() : AndroidID);
			//check command
			switch (command) {
				case "download-file":
				case "launch-file":
				case "ap-update":
				case "vnc-connect":
					jsonobject.put("message", "job");
					break;
				case "plugin_deploy":
					jsonobject.put("message", "plugin_job");
					break;
				case "create_alarm_setting":
					jsonobject.put("message", "create_alarm_setting_job");
					break;
				case "update_alarm_setting":
					jsonobject.put("message", "update_alarm_setting_job");
					break;
				case "delete_alarm_setting":
					jsonobject.put("message", "delete_alarm_setting_job");
					break;
				case "reset_alarm_setting":
					jsonobject.put("message", "reset_alarm_setting_job");
					break;
				case "alarm_triggered_job":
					jsonobject.put("message", "alarm_triggered_job");
					break;
				case "plugin_status_report_job":
					jsonobject.put("message", "plugin_status_report_job");
					break;
				case "plugin_heartbeat_job":
					jsonobject.put("message", "plugin_heartbeat_job");
					break;
				case "plugin_message_job":
					jsonobject.put("message", "plugin_message_job");
					break;
			}
			jsonobject.put("datetime", getUTCTime());
			jsonobject.put("data", data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return jsonobject;
	}

	private String getUTCTime() {
		// Epoch milliseconds written as a decimal string; because the count is from the epoch it
		// does not depend on the device time zone.
		return "" + System.currentTimeMillis();
	}

	public int getUpdateVersion() {
		return mAppUpdateVersion;
	}

	public String getUpdateVersionName() {
		return mAppUpdateVersionName;
	}

	public String getUpdateUrl() {
		return mAppUpdateUrl;
	}

	public boolean getIOTStatus() {
		if (Succeed == null)
			return false;
		else
			return Succeed.get();
	}

	public DeviceRegisteredData getDeviceRegisteredData() {
		return mDeviceRegisteredData;
	}

	/**
	 * Returned to IoT Hub as the method status: 200 when a command was queued, 400 otherwise.
	 */
	private static final int METHOD_SUCCESS = 200;
	private static final int METHOD_NOT_DEFINED = 400;

	private static int method_command(Object methodData) {
		// Recognised commands are queued as the raw JSON text for CommandJobQueue; an unknown
		// command, or JSON without "command", gives 400 and nothing is queued.
		int status = METHOD_NOT_DEFINED;
		String strJSON = new String((byte[]) methodData);
		try {
			JSONObject cloudcommand = new JSONObject(strJSON);
			switch (cloudcommand.getString("command")) {
				case "download-file":
				case "launch-file":
				case "ap-update":
				case "plugin_deploy":
				case "plugin_remove":
				case "vnc-connect":
				case "create_alarm_setting":
				case "update_alarm_setting":
				case "reset_alarm_setting":
				case "delete_alarm_setting":
				case "set-ioboard":
					// save job
					CommandJobQueue.getInstance().add(strJSON);
					status = METHOD_SUCCESS;
					break;
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return status;
	}

	private static int method_default(Object methodData) {
		Logger.e("method_default", "invoking default method for this device");
		return METHOD_NOT_DEFINED;
	}

	private void sendEEPromError() {
		Intent intent = new Intent("eeprom_error");
		sendBroadcast(intent);
	}

	private void startHeartBeatJob() {
		Logger.e(TAG, "startHeartBeatJob() = ");
		// Any pending job with the same id is cancelled first, then a periodic job for
		// MonitorHeartBeatService is scheduled, which runs only on an unmetered network.
		JobScheduler jobScheduler = (JobScheduler) getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (isJobPollServiceOn()) {
			jobScheduler.cancel(JOB_ID);
		}
		JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(getInstance(), MonitorHeartBeatService.class))
				                  .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
				                  .setPeriodic(5*1000*60) // 5 mins
				                  .build();
		jobScheduler.schedule(jobInfo);
	}

	private boolean isJobPollServiceOn() {
		JobScheduler scheduler = (JobScheduler) getInstance().getSystemService(Context.JOB_SCHEDULER_SERVICE);

		boolean hasBeenScheduled = false;

		// Scans this app's pending jobs for JOB_ID; with no pending jobs the result is false.
		for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
			if (jobInfo.getId() == JOB_ID) {
				hasBeenScheduled = true;
				break;
			}
		}

		return hasBeenScheduled;
	}

	private void registerConnectManager() {
		connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Below API 24 no callback is registered, so Wi-Fi response codes and automatic re-pairing
		// never happen there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (!isNetworkCallbackRegister) {
				connectivityManager.registerDefaultNetworkCallback(networkCallback);
				isNetworkCallbackRegister = true;
			}
		}
	}

	public void enableWifiConfig(String ssid, String password, boolean autoPairing){
		WifiConfiguration wifiConfig = new WifiConfiguration();
		// WifiConfiguration expects the SSID and passphrase in double quotes; ssid Lab becomes
		// "\"Lab\"", and the same quoted form is used in the search below.
		wifiConfig.SSID = "\"" + ssid + "\"";
		wifiConfig.preSharedKey = "\"" + password + "\"";
		wifiConfig.hiddenSSID = true;
		wifiConfig.status = WifiConfiguration.Status.ENABLED;
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
		wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
		wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
		wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
		WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(true);
		wifiManager.addNetwork(wifiConfig);
		boolean isConnect = false;
		// The network just added is found again by SSID among the configured networks; if none
		// matches, isConnect stays false.
		for (WifiConfiguration i : wifiManager.getConfiguredNetworks()) {
			if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
				wifiManager.disconnect();
				// Passing true disables all other configured networks, so the device joins this
				// one.
				wifiManager.enableNetwork(i.networkId, true);
				isConnect = wifiManager.reconnect();
				wifiManager.saveConfiguration();
				break;
			}
		}
		// This stores reconnect's return value, which reports whether the request was accepted
		// rather than whether a link came up.
		writeSharedPreferences(isConnect);
	}

	private boolean isWifi(Network network) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// A network that has just been lost can return null capabilities, which counts as not
			// Wi-Fi here. Below API 23 the active network is checked instead of the given one.
			NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
			return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
		} else {
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
			return info.getType() == ConnectivityManager.TYPE_WIFI;
		}
	}

	private void sendResposeCode(final int status) {
		// Every companion-app callback receives the code; a RemoteException is logged and the loop
		// moves on.
		final int N = edgeManagerCallBackList.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				edgeManagerCallBackList.getBroadcastItem(i).responseCode(status);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		edgeManagerCallBackList.finishBroadcast();
	}

	public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {

		@Override
		public void onAvailable(Network network) {
			super.onAvailable(network);
			if (isWifi(network)) {
				// 1: wifi connected
				sendResposeCode(1);
			}
		}

		@Override
		public void onLosing(Network network, int maxMsToLive) {
			super.onLosing(network, maxMsToLive);
		}

		@Override
		public void onLost(Network network) {
			super.onLost(network);
			if (isWifi(network)) {
				// 2: wifi disconnected
				sendResposeCode(2);
			}
			// On every lost network the stored pairing is read back; when autopair is true, the
			// saved SSID and password are applied again.
			WifiConfig wifiConfig = getWifiConfig();
			if (wifiConfig.isAutoPair()) {
				enableWifiConfig(wifiConfig.getSsid(),wifiConfig.getPassword(),wifiConfig.isAutoPair());
			}

		}

		@Override
		public void onUnavailable() {
			super.onUnavailable();
		}
	};

	private WifiConfig getWifiConfig() {
		SharedPreferences sharedPreferences = getSharedPreferences("smart_pairing", Context.MODE_PRIVATE);
		// getSharedPreferences does not return null, so the result is always a WifiConfig, with
		// null strings and false flags when nothing has been saved.
		if (sharedPreferences != null) {
			String ssid = sharedPreferences.getString("ssid", null);
			boolean isConnect = sharedPreferences.getBoolean("isConnect", false);
			String password = sharedPreferences.getString("password", null);
			boolean autopair = sharedPreferences.getBoolean("autopair", false);
			return new WifiConfig(ssid, password,isConnect,autopair);
		}
		return null;
	}

	private void writeSharedPreferences(String ssid, String password, boolean autoPair) {
		// Both writers share the smart_pairing file; commit writes synchronously, so getWifiConfig
		// sees the new values at once.
		SharedPreferences sharedPreferences = getSharedPreferences("smart_pairing", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("ssid", ssid);
		editor.putString("password", password);
		editor.putBoolean("autopair", autoPair);
		editor.commit();
	}

	private void writeSharedPreferences(boolean isConnect) {
		SharedPreferences sharedPreferences = getSharedPreferences("smart_pairing", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean("isConnect", isConnect);
		editor.commit();
	}


	public void doStartVnc() {
		// Starting always means restarting: a running instance is interrupted, then getInstance is
		// asked again and started.
		if (StartVncServer.getInstance().isStart()) {
			try {
				Logger.e(TAG, "interrupt vnc");
				StartVncServer.getInstance().interrupt();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		StartVncServer.getInstance().start();
	}

	public void doStopVnc() {
		// Stops only when running; otherwise nothing happens.
		if (StartVncServer.getInstance().isStart()) {
			StartVncServer.getInstance().interrupt();
		}
	}

	public void doStartFrpc() {
		// Same restart pattern as doStartVnc, but without catching exceptions from interrupt.
		if (StartFrpcServer.getInstance().isStart()) {
			StartFrpcServer.getInstance().interrupt();
		}
		StartFrpcServer.getInstance().start();
	}

	public void doStopFrpc() {
		if (StartFrpcServer.getInstance().isStart()) {
			StartFrpcServer.getInstance().interrupt();
		}
	}

	public void doStartVirtualHere() {
		// Called from onCreate, so this helper restarts every time the service is created.
		if (StartVirtualHere.getInstance().isStart()) {
			StartVirtualHere.getInstance().interrupt();
		}
		StartVirtualHere.getInstance().start();
	}

	public void doStopVirtualHere() {
		if (StartVirtualHere.getInstance().isStart()) {
			StartVirtualHere.getInstance().interrupt();
		}
	}


}
