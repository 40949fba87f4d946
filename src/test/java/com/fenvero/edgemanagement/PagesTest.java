/*
 * Drives MainActivity's pages under Robolectric against the real EdgeManagerService and checks
 * what each page shows and what its buttons change in stored config, preferences, the Wi-Fi
 * manager and the service. setUp writes an EEPROM file carrying SERIAL, points the edge.eeprom.dir
 * property at it, starts a local HTTP update server, stores a registration naming that server and
 * only then creates the AppHost, so the service it creates finds everything in place. Tests open
 * activities through launch, which records each controller for tearDown, and wait on background
 * work with await, which keeps running the host until a condition holds. tearDown undoes the
 * shared state, the property, the client the service started and the static Succeed flag, because
 * static fields outlive a single test.
 */
package com.fenvero.edgemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.RemoteException;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.fenvero.edgemanagement.fragment.DeviceAgreementFragment;
import com.fenvero.edgemanagement.aidl.IEdgeManager;
import com.fenvero.edgemanagement.fragment.DeviceErrorFragment;
import com.fenvero.edgemanagement.fragment.DeviceFECConnectFragment;
import com.fenvero.edgemanagement.fragment.DeviceFeaturesFragment;
import com.fenvero.edgemanagement.fragment.DeviceSmartPairingFragment;
import com.fenvero.edgemanagement.fragment.DeviceStatusFragment;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.tools.Tools;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import okio.Okio;

/** The pages of MainActivity with the real service behind them. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
	/**
	 * Serial written into the EEPROM; the status page shows it whole as the serial and its first 8
	 * characters, "FEC-EDGE", as the model name.
	 */
	private static final String SERIAL = "FEC-EDGE-0042";

	/**
	 * JUnit deletes this folder, and with it the EEPROM file, after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller made by launch; tearDown pauses, stops and destroys each one so no activity
	 * from one test is left running into the next.
	 */
	private final List<ActivityController<MainActivity>> launched = new ArrayList<>();
	private AppHost host;
	private HttpServer updateServer;
	/**
	 * Version code the update server reports; volatile because the server's handler thread reads
	 * it while the test thread changes it. The reported versionname is 1.0.(code - 65542), so
	 * 65554 becomes 1.0.12.
	 */
	private volatile String updateVersion = "65553";
	/**
	 * Paths requested from the update server, synchronized because handler threads add to it while
	 * the test thread reads it.
	 */
	private final List<String> served = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() throws Exception {
		// The EEPROM, in the device's format, holds the serial.
		File dir = tmp.newFolder("i2c", "0-0050");
		byte[] content = ("sn=" + SERIAL + ";").getBytes("UTF-8");
		// A two-byte little-endian length, then the text: "sn=FEC-EDGE-0042;" is 17 bytes, so the
		// buffer holds 19.
		ByteBuffer eeprom = ByteBuffer.allocate(content.length + 2).order(ByteOrder.LITTLE_ENDIAN);
		eeprom.putShort((short) content.length).put(content);
		Files.write(new File(dir, "eeprom").toPath(), eeprom.array());
		System.setProperty("edge.eeprom.dir", dir.getParent());
		// The update server of the stored registration: EdgeUpdate.xml names updateVersion (65553 is 1.0.11).
		updateServer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		updateServer.createContext("/", exchange -> {
			served.add(exchange.getRequestURI().getPath());
			// Built from the live port so the package URL in the XML points back at this same
			// server.
			String base = "http://localhost:" + updateServer.getAddress().getPort() + "/";
			// Worked example: updateVersion "65553" gives 65553 - 65542 = 11, so versionname
			// 1.0.11.
			byte[] body = ("<items><item><versioncode>" + updateVersion + "</versioncode><versionname>1.0."
					+ (Integer.parseInt(updateVersion) - 65542) + "</versionname><url>" + base + "app.apk</url>"
					+ "<checksum algorithm=\"MD5\">00</checksum></item></items>").getBytes("UTF-8");
			// Only the exact update XML path gets 200 and the body; every other path, the package
			// included, gets 404, and -1 tells the server no body follows.
			boolean xml = exchange.getRequestURI().getPath().endsWith("/AndroidEdge/EdgeService/release/EdgeUpdate.xml");
			exchange.sendResponseHeaders(xml ? 200 : 404, xml ? body.length : -1);
			// Closing the body stream ends the exchange, which the 404 case also needs even though
			// nothing is written.
			try (OutputStream out = exchange.getResponseBody()) {
				if (xml) out.write(body);
			}
		});
		updateServer.start();
		// Stored after the server is created, since the registration embeds its port.
		storeRegistration();
		// Made last so the service it creates sees the EEPROM, the property and the stored
		// registration already set.
		host = new AppHost();
	}

	@After
	public void tearDown() {
		for (ActivityController<MainActivity> controller : launched) {
			controller.pause().stop().destroy();
		}
		updateServer.stop(0);
		// Stops the client the service started, so it does not carry into the next test's service.
		host.service.get().doStopVirtualHere();
		System.clearProperty("edge.eeprom.dir");
		// Succeed is static and statusLightsFollowTheIotStatus sets it; resetting it keeps later
		// tests starting unconnected.
		EdgeManagerService.Succeed.set(false);
	}

	/** A registration whose licence has ended; stored, it keeps the service's starts here off the registry. */
	private String registration() {
		// The update server named here is this test's HTTP server, so the service's update checks
		// reach the handler in setUp.
		return "{\"serverInfo\":{\"updateServer\":\"http://localhost:"
				+ updateServer.getAddress().getPort() + "/\",\"iotHubConnection\":\"HostName=hub.example\","
				+ "\"dataServer\":\"data.example\"},\"license\":{\"key\":\"K-1\",\"startDatetime\":"
				+ "\"2000-01-01 00:00:00\",\"endDatetime\":\"2000-12-31 00:00:00\"}}";
	}

	private void storeRegistration() {
		Tools.setConfig(app, "RegisterDevice", registration());
	}

	private void agree() {
		// The flag BootReceiver and the pages check; set before launch, the first page is the
		// status page instead of the agreement.
		Tools.setConfig(app, "agreement", "isAgree", true);
	}

	/**
	 * setup() takes the activity through create, start and resume; the controller is recorded for
	 * tearDown and the host is run for 200 before the activity is returned, so the work the launch
	 * queued has had its turn.
	 */
	private MainActivity launch(Intent intent) throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		launched.add(controller);
		host.run(200);
		return controller.get();
	}

	private MainActivity launch() throws Exception {
		// A null intent gives the default launch intent.
		return launch(null);
	}

	private void click(Activity activity, int id) throws Exception {
		activity.findViewById(id).performClick();
		host.run(200);
	}

	/**
	 * Tries the condition up to 100 times with host.run(100) between tries, then asserts it, so a
	 * condition that is never met fails instead of hanging.
	 */
	private void await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			host.run(100);
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * The page is whichever fragment currently fills ll_container.
	 */
	private static Fragment page(MainActivity activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.ll_container);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clickable (1) or not (0): status button, features button, left arrow, right arrow. */
	private static String nav(Activity activity) {
		String result = "";
		for (int id : new int[]{R.id.btn_status, R.id.btn_features, R.id.img_middle_left, R.id.img_middle_right}) {
			result += activity.findViewById(id).isClickable() ? "1" : "0";
		}
		return result;
	}

	/**
	 * Resource id the ImageView's drawable was created from, read through Robolectric's shadow, so
	 * a test can tell which light image is showing.
	 */
	private static int image(Activity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchShowsAgreementWithNavigationHidden() throws Exception {
		// No agree() call first, so the agreement flag is unset and the agreement page must come
		// up.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		host.run(100);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof DeviceAgreementFragment);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_status).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.img_middle_right).getVisibility());
	}

	@Test
	public void agreementSkipDisagreeAndAgree() throws Exception {
		MainActivity skipped = launch();
		assertEquals("file:///android_asset/agreement.html",
				shadowOf((WebView) skipped.findViewById(R.id.agreement_webView)).getLastLoadedUrl());
		click(skipped, R.id.skip_btn);
		assertTrue(page(skipped) instanceof DeviceStatusFragment);
		// Skipping stores no agreement and starts no service.
		assertFalse(Tools.getConfig(app, "agreement", "isAgree", false));
		assertNull(shadowOf(app).peekNextStartedService());
		// Without the agreement the features page keeps remote assistance locked.
		click(skipped, R.id.btn_features);
		assertFalse(skipped.findViewById(R.id.rl_remote_assistance).isClickable());
		// Nor does a newer version unlock the update tile, found by the service when another app starts it.
		updateVersion = "65554";
		// A start command on the already created service, as another app's start would be, runs
		// the update check again.
		host.service.startCommand(0, 1);
		await(() -> text(skipped, R.id.tv_app_update).equals("1.0.12 is Available"));
		assertFalse(skipped.findViewById(R.id.rl_app_update).isClickable());

		MainActivity disagreed = launch();
		click(disagreed, R.id.disagree_btn);
		// Disagreeing closes the activity.
		assertTrue(disagreed.isFinishing());

		MainActivity agreed = launch();
		// Clicked without running the host, so the stored flag and the start request are checked
		// before the page change that host.run then carries out.
		agreed.findViewById(R.id.agree_btn).performClick();
		assertTrue(Tools.getConfig(app, "agreement", "isAgree", false));
		Intent started = shadowOf(app).peekNextStartedService();
		assertEquals(EdgeManagerService.class.getName(), started.getComponent().getClassName());
		host.run(200);
		assertTrue(page(agreed) instanceof DeviceStatusFragment);
	}

	@Test
	public void statusPageShowsVersionAndTheServiceTempId() throws Exception {
		agree();
		// The service runs from boot before the app is opened.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(100);
		MainActivity activity = launch();
		assertEquals("1.0.11", text(activity, R.id.tv_version));
		assertEquals(SERIAL, text(activity, R.id.tv_sn));
		assertEquals(SERIAL.substring(0, 8), text(activity, R.id.tv_model_name));
		// An ID shorter than that, such as a fake ID, shows whole.
		Tools.setConfig(app, "fake_id", "ID", "FAKE-7");
		// A second boot start lets the service take up the fake ID; the fresh launch then shows
		// it.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		host.run(100);
		assertEquals("FAKE-7", text(launch(), R.id.tv_model_name));
	}

	@Test
	public void featuresPageShowsTheServiceUpdateVersion() throws Exception {
		agree();
		MainActivity activity = launch();
		// Waits until the service has read 65553 from the update server before opening the page,
		// so the tile reflects the service's value: no newer version, text "Not Update Available"
		// and the tile disabled.
		await(() -> host.service.get().getUpdateVersion() == 65553);
		click(activity, R.id.btn_features);
		assertEquals("Not Update Available", text(activity, R.id.tv_app_update));
		assertFalse(activity.findViewById(R.id.rl_app_update).isEnabled());
		// A newer version found by the service's update check reaches the open page.
		updateVersion = "65554";
		// Runs the check directly on the live service instead of through a start command.
		host.service.get().doCheckUpdate();
		await(() -> text(activity, R.id.tv_app_update).equals("1.0.12 is Available"));
		assertTrue(activity.findViewById(R.id.rl_app_update).isEnabled());
		// With its view made again (the same page), the tile still downloads the update.
		Fragment features = page(activity);
		// Detach and attach destroy and rebuild the fragment's view while keeping the same
		// fragment instance, which is the case the click below checks.
		activity.getSupportFragmentManager().beginTransaction().detach(features).commitNow();
		activity.getSupportFragmentManager().beginTransaction().attach(features).commitNow();
		click(activity, R.id.rl_app_update);
		// The request for /app.apk proves the click began a download from the URL in the XML; this
		// server answers it with 404.
		await(() -> served.contains("/app.apk"));
	}

	@Test
	public void smartPairingShowsStoredValuesAndConfirmReachesTheService() throws Exception {
		agree();
		// commit() writes at once, so the values are in place before the page reads them at
		// launch.
		app.getSharedPreferences("smart_pairing", 0).edit().putString("ssid", "HomeNet")
				.putString("password", "secret").putBoolean("autopair", true).putBoolean("isConnect", true).commit();
		MainActivity activity = launch();
		click(activity, R.id.btn_features);
		click(activity, R.id.rl_smart_pair);
		assertTrue(page(activity) instanceof DeviceSmartPairingFragment);
		assertEquals("HomeNet", text(activity, R.id.sn_edit));
		assertEquals("secret", text(activity, R.id.pw_edit));
		CheckBox autoPair = activity.findViewById(R.id.auto_pair_checkbox);
		assertTrue(autoPair.isChecked());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_mid).getVisibility());

		((EditText) activity.findViewById(R.id.sn_edit)).setText("Lab-5G");
		((EditText) activity.findViewById(R.id.pw_edit)).setText("robot-pass-9");
		autoPair.setChecked(false);
		// Confirm writes the edited values back to smart_pairing and adds a Wi-Fi configuration.
		click(activity, R.id.confirm_btn);
		SharedPreferences stored = app.getSharedPreferences("smart_pairing", 0);
		assertEquals("Lab-5G", stored.getString("ssid", null));
		assertEquals("robot-pass-9", stored.getString("password", null));
		assertFalse(stored.getBoolean("autopair", true));
		// WifiConfiguration keeps a text SSID and key in double quotes, which is why both expected
		// values carry quotes.
		WifiConfiguration network = ((WifiManager) app.getSystemService(WifiManager.class)).getConfiguredNetworks().get(0);
		assertEquals("\"Lab-5G\"", network.SSID);
		assertEquals("\"robot-pass-9\"", network.preSharedKey);
	}

	/** Agrees, launches and opens the FEC connect page from the features page once its list shows. */
	private MainActivity fecConnectPage() throws Exception {
		agree();
		MainActivity activity = launch();
		// The service started the VirtualHere client (the stand-in on PATH) when it was created.
		await(() -> new File("/data/data/ipc").exists());
		click(activity, R.id.btn_features);
		click(activity, R.id.rl_fec_connect);
		ExpandableListView view = activity.findViewById(R.id.virtual_listView);
		// One group, the hub the client reports; the list fills in asynchronously, so the test
		// waits for it.
		await(() -> view.getExpandableListAdapter().getGroupCount() == 1);
		return activity;
	}

	@Test
	public void fecConnectPageListsTheClientsDevicesAndUsesThem() throws Exception {
		MainActivity activity = fecConnectPage();
		ExpandableListView view = activity.findViewById(R.id.virtual_listView);
		ExpandableListAdapter list = view.getExpandableListAdapter();
		// The group label begins with the hub's serial; its two children are the devices it
		// offers.
		assertTrue(((String) list.getGroup(0)).startsWith("FEC-HUB-0001"));
		assertEquals(2, list.getChildrenCount(0));
		assertEquals("FEC Motor Board (edgehub.11)", list.getChild(0, 0));

		// Using a device sends the page back to the features page and stores fec_connect
		// isConnected as true.
		click(activity, R.id.img_use);
		await(() -> page(activity) instanceof DeviceFeaturesFragment);
		assertTrue(Tools.getConfig(app, "fec_connect", "isConnected", false));
		assertEquals("CONNECTED", text(activity, R.id.tv_fec_connect));
	}

	@Test
	public void fecConnectPageOutlivesErrorReplies() throws Exception {
		MainActivity activity = fecConnectPage();
		ExpandableListView view = activity.findViewById(R.id.virtual_listView);
		DeviceFECConnectFragment fec = (DeviceFECConnectFragment) page(activity);
		// A SERVER INFO error reply has no serial number; the list stays.
		fec.edgeManager.requestVH_IPC("SERVER INFO,NoSuchHub");
		host.run(500);
		assertEquals(1, view.getExpandableListAdapter().getGroupCount());
		// An error reply (the client down, its FIFOs gone) lets the next command go once it is back.
		host.service.get().doStopVirtualHere();
		new File("/data/data/ipc").delete();
		new File("/data/data/ipc_response").delete();
		click(activity, R.id.img_unuse);
		// With the FIFO deleted, the unuse command ends up written into a plain file at that path.
		await(() -> new File("/data/data/ipc").isFile());
		host.run(200);
		host.service.get().doStartVirtualHere();
		// isFile() is false for a FIFO, so this waits until the restarted client has made the ipc
		// path a pipe again.
		await(() -> new File("/data/data/ipc").exists() && !new File("/data/data/ipc").isFile());
		click(activity, R.id.img_use);
		await(() -> page(activity) instanceof DeviceFeaturesFragment);
		// A failed call to the service shows its toast.
		click(activity, R.id.rl_fec_connect);
		fec = (DeviceFECConnectFragment) page(activity);
		// A new page binds afresh; calls must wait until mBound is true.
		await(() -> ((DeviceFECConnectFragment) page(activity)).mBound);
		IEdgeManager service = fec.edgeManager;
		// A proxy that throws RemoteException for every method, so the page's next call to the
		// service fails.
		fec.edgeManager = (IEdgeManager) Proxy.newProxyInstance(IEdgeManager.class.getClassLoader(),
				new Class<?>[]{IEdgeManager.class}, (proxy, method, args) -> {
					throw new RemoteException("service died");
				});
		click(activity, R.id.img_use);
		await(() -> "IPC error, check log for details".equals(ShadowToast.getTextOfLatestToast()));
		// Restored so the page's later calls reach the real binder again.
		fec.edgeManager = service;
	}

	/**
	 * Scans every live thread's stack for a frame of the page's IPCProcessor nested class, matched
	 * by name suffix, to tell whether the worker thread is still running.
	 */
	private static boolean ipcWorkerRuns() {
		return Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
				.anyMatch(frame -> frame.getClassName().endsWith("DeviceFECConnectFragment$IPCProcessor"));
	}

	@Test
	public void pagesBindWhileShownAndLeaveNothingBehind() throws Exception {
		// As on Android, unbinding does not call onServiceDisconnected.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		agree();
		MainActivity activity = launch();
		await(() -> new File("/data/data/ipc").exists());
		// A page left before its service connection arrives still unbinds.
		DeviceStatusFragment left = DeviceStatusFragment.newInstance();
		activity.setFragment(left);
		activity.getSupportFragmentManager().executePendingTransactions();
		activity.setFragment(DeviceFeaturesFragment.newInstance());
		activity.getSupportFragmentManager().executePendingTransactions();
		host.run(200);
		// Its connection is no longer bound, so leaving the page early did not leak the binding.
		assertFalse(shadowOf(app).getBoundServiceConnections().contains(left.EdgeManagerConnection));
		// The FEC page's worker ends with the page; the same page shown again binds and works again.
		DeviceFECConnectFragment fec = DeviceFECConnectFragment.newInstance();
		activity.setFragment(fec);
		host.run(200);
		ExpandableListView view = activity.findViewById(R.id.virtual_listView);
		await(() -> view.getExpandableListAdapter().getGroupCount() == 1);
		activity.setFragment(DeviceStatusFragment.newInstance());
		// Replacing the page has to end its worker thread.
		await(() -> !ipcWorkerRuns());
		activity.setFragment(fec);
		await(() -> fec.mBound && ipcWorkerRuns());
		click(activity, R.id.img_use);
		await(() -> page(activity) instanceof DeviceFeaturesFragment);
	}

	@Test
	public void errorPageShowsTheStoredServerError() throws Exception {
		MainActivity activity = launch();
		// A JSON error contributes only its message; a plain string such as "Bad Gateway" below is
		// shown whole, after "Device : " and the serial.
		Tools.setConfig(app, "ServerError", "{\"message\":\"serialNumber is required\"}");
		app.sendBroadcast(new Intent("server_error"));
		host.run(200);
		assertTrue(page(activity) instanceof DeviceErrorFragment);
		assertEquals("Device : " + SERIAL + " serialNumber is required", text(activity, R.id.error_textView));
		Tools.setConfig(app, "ServerError", "Bad Gateway");
		app.sendBroadcast(new Intent("server_error"));
		host.run(200);
		assertEquals("Device : " + SERIAL + " Bad Gateway", text(activity, R.id.error_textView));
		// Sent while the app is in the background, it shows when the app comes back.
		launched.get(0).pause().stop();
		Tools.setConfig(app, "ServerError", "Gone");
		app.sendBroadcast(new Intent("server_error"));
		host.run(200);
		launched.get(0).start().resume();
		host.run(200);
		assertEquals("Device : " + SERIAL + " Gone", text(activity, R.id.error_textView));
	}

	@Test
	public void statusLightsFollowTheIotStatus() throws Exception {
		MainActivity activity = launch();
		// Succeed is a static flag on the service; 1100 gives the page's poll time to read it.
		EdgeManagerService.Succeed.set(true);
		host.run(1100);
		// Connected: the pass light uses a03b and the other two use a03a.
		assertEquals(R.drawable.a03b, image(activity, R.id.img_status_pass));
		assertEquals(R.drawable.a03a, image(activity, R.id.img_status_crash));
		assertEquals(R.drawable.a03a, image(activity, R.id.img_status_warning));
		EdgeManagerService.Succeed.set(false);
		host.run(1100);
		// Unconnected: pass goes back to a03a and crash uses a03d.
		assertEquals(R.drawable.a03a, image(activity, R.id.img_status_pass));
		assertEquals(R.drawable.a03d, image(activity, R.id.img_status_crash));
		// The service's eeprom_error: a toast, and the page closes after 3 s while the poll runs on.
		app.sendBroadcast(new Intent("eeprom_error"));
		host.run(200);
		assertEquals("EEProm is null", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// 3200 is past the 3 s delay, so the activity is finishing by now.
		host.run(3200);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void fakeIdIsStoredAndUsedByTheRestartedService() throws Exception {
		agree();
		MainActivity activity = launch();
		// Drops the overlay permission request made at launch.
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		click(activity, R.id.img_service_logo);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertNull(Tools.getConfig(app, "fake_id", "ID", null));
		assertNull(shadowOf(activity).getNextStartedActivity());

		click(activity, R.id.img_service_logo);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fake_id_edit)).setText("FAKE-0007");
		// A non-empty ID is stored, the stored registration is cleared, MainActivity is started
		// with FLAG_ACTIVITY_CLEAR_TASK and the process kills itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.run(100);
		assertEquals("FAKE-0007", Tools.getConfig(app, "fake_id", "ID", null));
		assertNull(Tools.getConfig(app, "RegisterDevice", null));
		Intent restart = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));

		// The system starts the app and its sticky service again in a new process: a new service.
		List<String> bodies = Collections.synchronizedList(new ArrayList<String>());
		// With the registration cleared, the new service has to register again; this server
		// answers /oauth/token with a bearer token and any other path with registration(),
		// recording each request body.
		HttpsServer registry = AppHost.registry(exchange -> {
			bodies.add(Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8());
			byte[] reply = (exchange.getRequestURI().getPath().equals("/oauth/token")
					? "{\"token_type\":\"Bearer\",\"access_token\":\"tok\"}" : registration()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		try {
			// The old process's VirtualHere client ends with it; the new service starts its own.
			host.service.get().doStopVirtualHere();
			// A new AppHost stands for the new process and creates a new service, which then gets
			// the sticky restart's start command.
			host = new AppHost();
			host.service.startCommand(0, 1);
			MainActivity restarted = launch(restart);
			// The data server shows once the register reply has been stored and sent to the page.
			await(() -> text(restarted, R.id.tv_data_server).equals("data.example"));
			assertTrue(bodies.toString(), bodies.contains("deviceInfo={\"serialNumber\":\"FAKE-0007\"}"));
			assertEquals("FAKE-0007", text(restarted, R.id.tv_sn));
		} finally {
			// Stopped in finally so a failed assertion does not leave the server bound to its
			// port.
			registry.stop(0);
		}
	}

	@Test
	public void navigationFollowsThePage() throws Exception {
		// Without agreement the agreement page shows and all four are unclickable.
		assertEquals("0000", nav(launch()));
		agree();
		MainActivity activity = launch();
		assertEquals("0111", nav(activity));
		click(activity, R.id.btn_features);
		// On the features page: status clickable, features not, both arrows clickable.
		assertEquals("1011", nav(activity));
		click(activity, R.id.img_middle_left);
		assertTrue(page(activity) instanceof DeviceStatusFragment);
		assertEquals("0111", nav(activity));
		click(activity, R.id.img_middle_right);
		assertTrue(page(activity) instanceof DeviceFeaturesFragment);
		click(activity, R.id.rl_smart_pair);
		// Smart pairing blocks all four but keeps them visible, unlike the error page below, which
		// hides them.
		assertEquals("0000", nav(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_status).getVisibility());
		click(activity, R.id.cancel_btn);
		assertTrue(page(activity) instanceof DeviceFeaturesFragment);
		app.sendBroadcast(new Intent("server_error"));
		host.run(200);
		assertEquals("0000", nav(activity));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btn_features).getVisibility());
	}

	@Test
	public void networkCallbackSendsCodesAndRepairs() throws Exception {
		agree();
		app.getSharedPreferences("smart_pairing", 0).edit().putString("ssid", "HomeNet")
				.putString("password", "secret").putBoolean("autopair", false).commit();
		MainActivity activity = launch();
		click(activity, R.id.btn_features);
		click(activity, R.id.rl_smart_pair);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		// The service's own callback; it must be registered with ConnectivityManager for the calls
		// below to stand for real network events.
		ConnectivityManager.NetworkCallback callback = host.service.get().networkCallback;
		assertTrue(shadowOf(cm).getNetworkCallbacks().contains(callback));
		// Network 7 is given Wi-Fi transport capabilities, so any lookup of this network reports
		// Wi-Fi.
		Network network = ShadowNetwork.newInstance(7);
		NetworkCapabilities wifiCaps = ShadowNetworkCapabilities.newInstance();
		shadowOf(wifiCaps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
		shadowOf(cm).setNetworkCapabilities(network, wifiCaps);
		WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);

		// With autopair false, a loss only shows a toast and adds no network.
		callback.onLost(network);
		host.run(200);
		assertEquals("wifi is not connect", ShadowToast.getTextOfLatestToast());
		assertTrue(wifi.getConfiguredNetworks().isEmpty());
		app.getSharedPreferences("smart_pairing", 0).edit().putBoolean("autopair", true).commit();
		// With autopair true, the stored network is added inside onLost itself; the check follows
		// with no host run.
		callback.onLost(network);
		assertEquals("\"HomeNet\"", wifi.getConfiguredNetworks().get(0).SSID);

		// The first onAvailable after the losses brings the features page back with the tile still
		// at Disconnect; only the next onAvailable shows Connected.
		callback.onAvailable(network);
		host.run(200);
		assertTrue(page(activity) instanceof DeviceFeaturesFragment);
		// On the features page the smart-pair tile follows the codes.
		assertEquals("Disconnect", text(activity, R.id.tv_smart_pair));
		callback.onAvailable(network);
		host.run(200);
		assertEquals("Connected", text(activity, R.id.tv_smart_pair));
		callback.onLost(network);
		host.run(200);
		assertEquals("Disconnect", text(activity, R.id.tv_smart_pair));
		// So does the smart pairing broadcast.
		app.sendBroadcast(new Intent(DeviceFeaturesFragment.SMART_PAIRING).putExtra("ssid", "Lab-5G").putExtra("isConnect", true));
		host.run(200);
		assertEquals("Lab-5G", text(activity, R.id.tv_smart_pair));
	}
}
