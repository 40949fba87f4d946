/*
 * Checks the service's start work end to end: boot and package-replacement receivers, reading the
 * serial from the EEPROM file, the token and register calls, reuse of a stored registration,
 * licence window checks, and update download and install. setUp starts an HTTPS server through
 * AppHost.registry whose handler answers each path from the replies and codes maps, with 404 when
 * a path has no reply, and records every request as method, path, Authorization header and body.
 * It also registers a receiver that logs the app's broadcasts. Tests fill in replies, the EEPROM
 * and config, create an AppHost, start the service with start, and poll with await until requests
 * or received show the step they expect.
 */
package com.fenvero.edgemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInstaller;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.fragment.DeviceErrorFragment;
import com.fenvero.edgemanagement.fragment.DeviceStatusFragment;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.StartVirtualHere;
import com.fenvero.edgemanagement.tools.Tools;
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

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;


import okio.Okio;

/**
 * The service's start-up jobs: boot, EEPROM serial, registration, update and licence,
 * with a test HTTPS server standing in for https://registry.example (the hosts file and trust store
 * of the test run point the name at it).
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceStartTest {
	/**
	 * Kept as "METHOD path" so count can match request records directly, while reply strips the
	 * method off to key by path.
	 */
	private static final String TOKEN = "POST /oauth/token", REGISTER = "POST /api/v1/device/register";
	private static final String XML = "/AndroidEdge/EdgeService/release/EdgeUpdate.xml";
	/**
	 * Also logged by the receiver; the install check waits for it.
	 */
	private static final String REPLACED = Intent.ACTION_MY_PACKAGE_REPLACED;

	@Rule
	public TemporaryFolder eepromDir = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Keyed by path and written together by reply; every path given a reply needs a code too,
	 * because the handler unboxes codes.get(path) whenever a reply exists.
	 */
	private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
	private final Map<String, Integer> codes = new ConcurrentHashMap<>();
	/**
	 * count locks this list while iterating, as a synchronized list requires, since handler
	 * threads add to it concurrently.
	 */
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	private HttpsServer server;
	/**
	 * Null when a test creates no host; tearDown checks for that before stopping the client.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		// App classes keep their static fields from test to test (one sandbox): start unconnected.
		EdgeManagerService.Succeed.set(false);
		server = AppHost.registry(exchange -> {
			String path = exchange.getRequestURI().getPath();
			// The body is read before replying, so the record holds it even for 404 paths.
			String body = Okio.buffer(Okio.source(exchange.getRequestBody())).readUtf8();
			byte[] reply = replies.get(path);
			// -1 tells the server no body follows.
			exchange.sendResponseHeaders(reply == null ? 404 : codes.get(path), reply == null ? -1 : reply.length);
			if (reply != null) {
				exchange.getResponseBody().write(reply);
			}
			exchange.close();
			// Recorded once answered, so a test that saw its last request can stop the server.
			requests.add(exchange.getRequestMethod() + " " + path + " "
					+ exchange.getRequestHeaders().getFirst("Authorization") + " " + body);
		});
		// eeprom() writes under this root at 0-0050/eeprom; with no file written, the service
		// finds none.
		System.setProperty("edge.eeprom.dir", eepromDir.getRoot().getPath());
		IntentFilter filter = new IntentFilter();
		for (String action : new String[]{"eeprom_error", "server_error", "action_registered_data", "action_app_update", REPLACED}) {
			filter.addAction(action);
		}
		// Registered on the application, so it sees broadcasts from both the service and the
		// activities; delivery runs on the main looper, so host.run or idle must happen before
		// received shows them.
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent.getAction());
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop(0);
		if (host != null) {
			host.service.get().doStopVirtualHere();
		}
		System.clearProperty("edge.eeprom.dir");
	}

	@Test
	public void bootStartsServiceOnlyOnceAgreedAndReplacementOpensMainActivity() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Delivers the broadcast; without idling, the receiver would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).peekNextStartedService());

		Tools.setConfig(app, "agreement", "isAgree", true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(EdgeManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		app.sendBroadcast(new Intent(REPLACED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startSendsEEPromErrorWithoutSerialAndReadsSerialWithIt() throws Exception {
		// No EEPROM file exists yet, so this start can only send eeprom_error and make no request.
		host = new AppHost();
		start();
		await("eeprom_error", () -> received.contains("eeprom_error"));
		assertTrue(requests.isEmpty());

		eeprom("model=X1;sn=FEC-START-00;"); // the serial is read from the first field only
		start();
		await("eeprom_error", () -> Collections.frequency(received, "eeprom_error") == 2);

		eeprom("sn=FEC-START-01;model=X1;");
		start();
		await("token request", () -> count(TOKEN) > 0);
		EdgeManagerService service = host.service.get();
		// The serial read from the EEPROM becomes the service's temporary ID.
		assertEquals("FEC-START-01", service.getTempAndroidID());
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertTrue(shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkCallbacks().contains(service.networkCallback));
		assertEquals(2, Collections.frequency(received, "eeprom_error"));
		// Waits a further 300 to show that no later token request arrives.
		host.run(300);
		assertEquals(1, count(TOKEN)); // none without a serial
	}

	@Test
	public void serviceCreatedAgainRestartsItsVirtualHereClient() {
		host = new AppHost();
		// The first host's service has started the client through the StartVirtualHere singleton.
		StartVirtualHere first = StartVirtualHere.getInstance();
		assertTrue(first.isStart());
		host = new AppHost();
		// Creating a second service stops the old instance and leaves a new, running one in the
		// singleton.
		assertTrue(!first.isStart() && StartVirtualHere.getInstance().isStart());
	}

	@Test
	public void blankEEPromLeavesTheStartToAFakeID() throws Exception {
		// Only the token gets a reply; the register path answers 404, which is enough to read the
		// serial sent.
		reply(TOKEN, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"tok-3\"}");
		byte[] blank = new byte[256];
		Arrays.fill(blank, (byte) 0xFF); // an erased EEPROM: its length reads as -1
		Files.write(new File(eepromDir.newFolder("0-0050"), "eeprom").toPath(), blank);
		// The stored fake ID is used when the EEPROM holds no readable text, and no eeprom_error
		// is sent.
		Tools.setConfig(app, "fake_id", "ID", "FEC-FAKE-01");
		host = new AppHost();
		start();
		await("register request", () -> count(REGISTER) > 0);
		// The second request is the register call, carrying the token from the first and the fake
		// ID as serial.
		assertTrue(requests.get(1), requests.get(1).startsWith(REGISTER + " Bearer tok-3 deviceInfo={\"serialNumber\":\"FEC-FAKE-01\"}"));
		assertFalse(received.contains("eeprom_error"));
	}

	@Test
	public void registrationIsStoredAndShownOnStatusPage() throws Exception {
		// A licence window that closed yesterday.
		String registration = registration(-366, -1);
		reply(TOKEN, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"tok-1\"}");
		reply(REGISTER, 200, registration);
		eeprom("sn=FEC-REG-0001;");
		Tools.setConfig(app, "agreement", "isAgree", true);
		host = new AppHost();
		// Launching with the agreement stored starts the service the host has created.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for both the registration broadcast and the update fetch that follows it.
		await("registration", () -> received.contains("action_registered_data") && count("GET " + XML) > 0);

		assertTrue(requests.get(0).startsWith(TOKEN));
		// Token first, then register with "Bearer" and that token plus the serial as deviceInfo.
		assertTrue(requests.get(1), requests.get(1).startsWith(REGISTER + " Bearer tok-1 deviceInfo={\"serialNumber\":\"FEC-REG-0001\"}"));
		assertEquals(registration, Tools.getConfig(app, "RegisterDevice", null));
		host.run(100);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof DeviceStatusFragment);
		assertEquals("data.registry.example", ((TextView) activity.findViewById(R.id.tv_data_server)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.tv_license)).getText().toString().startsWith("KEY-1\n"));
		assertEquals(R.drawable.a11b, shadowOf(activity.findViewById(R.id.rl_license).getBackground()).getCreatedFromResId());
	}

	@Test
	public void refusedRegistrationIsStoredAndShownOnErrorPage() throws Exception {
		String refusal = "{\"message\":\"The serial number field is required.\"}";
		reply(TOKEN, 200, "{\"token_type\":\"Bearer\",\"access_token\":\"tok-2\"}");
		// 422 carries the refusal JSON, which must end up stored as ServerError and not as a
		// registration.
		reply(REGISTER, 422, refusal);
		eeprom("sn=FEC-ERR-0001;");
		Tools.setConfig(app, "agreement", "isAgree", true);
		host = new AppHost();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		await("server_error", () -> received.contains("server_error"));
		host.run(100);

		assertEquals(refusal, Tools.getConfig(app, "ServerError", null));
		assertNull(Tools.getConfig(app, "RegisterDevice", null));
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.ll_container) instanceof DeviceErrorFragment);
		assertEquals("Device : FEC-ERR-0001 The serial number field is required.",
				((TextView) activity.findViewById(R.id.error_textView)).getText().toString());
	}

	@Test
	public void storedRegistrationIsReusedAndLicenceOutsideItsWindowKeepsIotHubOff() throws Exception {
		eeprom("sn=FEC-LIC-0001;");
		Tools.setConfig(app, "RegisterDevice", registration(-366, -1));
		host = new AppHost();
		start();
		await("update check", () -> received.contains("action_registered_data") && count("GET " + XML) > 0);
		// A stored registration is used as is: no token and no register request.
		assertEquals(0, count(TOKEN));
		assertEquals("data.registry.example", host.service.get().getDeviceRegisteredData().getServerInfoData().getDataServer());

		// A window that has not begun yet is refused as well.
		Tools.setConfig(app, "RegisterDevice", registration(1, 366));
		start();
		await("update check", () -> count("GET " + XML) > 1);
		// Read by reflection because the field is private; null means the service never began an
		// IoT hub connection thread.
		Field connectThread = EdgeManagerService.class.getDeclaredField("mConnectThread");
		connectThread.setAccessible(true);
		assertNull(connectThread.get(host.service.get()));
		assertTrue(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().isEmpty());
		assertEquals(0, count(TOKEN));
	}

	@Test
	public void updateInstallsOnlyANewerPackageWithItsMD5() throws Exception {
		// The MD5 is written as lowercase hex, two digits per byte, so 32 characters.
		byte[] apk = "stand-in package 1.0.12".getBytes("UTF-8");
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
			md5.append(String.format("%02x", b));
		}
		// Both paths serve the same bytes; only the MD5 offered with bad.apk fails to match them.
		replies.put("/pkg/bad.apk", apk);
		codes.put("/pkg/bad.apk", 200);
		replies.put("/pkg/good.apk", apk);
		codes.put("/pkg/good.apk", 200);
		eeprom("sn=FEC-UPD-0001;");
		Tools.setConfig(app, "RegisterDevice", registration(-366, -1));
		host = new AppHost();

		// A version equal to 65553 must not be downloaded, though the update broadcast still goes
		// out.
		offer(65553, "equal.apk", md5.toString());
		start();
		await("equal version", () -> received.contains("action_app_update"));
		// Newer with a wrong checksum: downloaded, but no install session may follow.
		offer(65554, "bad.apk", "0123456789abcdef0123456789abcdef");
		start();
		await("wrong MD5 download", () -> count("GET /pkg/bad.apk") > 0);
		offer(65554, "good.apk", md5.toString());
		start();
		// A matching MD5 leads to an install, which the receiver sees as MY_PACKAGE_REPLACED.
		await("install", () -> received.contains(REPLACED));

		List<PackageInstaller.SessionInfo> sessions = app.getPackageManager().getPackageInstaller().getAllSessions();
		assertEquals(1, sessions.size());
		assertEquals(app.getPackageName(), sessions.get(0).getAppPackageName());
		assertEquals(0, count("GET /pkg/equal.apk"));
		// One update broadcast for each of the three starts.
		assertEquals(3, Collections.frequency(received, "action_app_update"));
	}

	/** Starts the service as MainActivity does and runs its start. */
	private void start() throws Exception {
		// The action IPlugInManager's class name is the start path whose run this helper checks.
		app.startService(new Intent(app, EdgeManagerService.class).setAction(IPlugInManager.class.getName()));
		host.run(50);
	}

	private void await(String what, Callable<Boolean> done) throws Exception {
		// Ten seconds of wall clock; a timeout reports every request seen, to show where the start
		// stopped.
		long end = System.currentTimeMillis() + 10000;
		while (!done.call()) {
			assertTrue("timed out waiting for " + what + "; requests " + requests, System.currentTimeMillis() < end);
			host.run(100);
		}
	}

	private int count(String prefix) {
		int n = 0;
		synchronized (requests) {
			for (String request : requests) {
				// The trailing space makes "GET /pkg/bad.apk" match that path only, not a longer
				// one beginning with it.
				n += request.startsWith(prefix + " ") ? 1 : 0;
			}
		}
		return n;
	}

	private void reply(String request, int code, String body) throws Exception {
		// "POST /oauth/token" becomes the key "/oauth/token".
		String path = request.substring(request.indexOf(' ') + 1);
		replies.put(path, body.getBytes("UTF-8"));
		codes.put(path, code);
	}

	private void offer(int versionCode, String file, String md5) throws Exception {
		// Each offer replaces the XML reply; the package URL points at this test's server under
		// /pkg/ and carries the given MD5.
		reply("GET " + XML, 200, "<?xml version=\"1.0\" encoding=\"utf-8\"?><update><item><versioncode>" + versionCode
				+ "</versioncode><versionname>1.0.x</versionname><url>https://registry.example/pkg/" + file
				+ "</url><mandatory>false</mandatory><checksum algorithm=\"MD5\">" + md5 + "</checksum></item></update>");
	}

	/** An EEPROM in the device's format: the length in 2 bytes, little-endian, then the text. */
	private void eeprom(String content) throws Exception {
		// mkdirs() may find the folder already made by an earlier call in the same test.
		File dir = new File(eepromDir.getRoot(), "0-0050");
		dir.mkdirs();
		byte[] text = content.getBytes("US-ASCII");
		// Example: "sn=FEC-REG-0001;" is 16 bytes, so the file starts with the bytes 0x10 0x00 and
		// is 18 bytes long.
		ByteBuffer data = ByteBuffer.allocate(text.length + 2).order(ByteOrder.LITTLE_ENDIAN);
		data.putShort((short) text.length).put(text);
		Files.write(new File(dir, "eeprom").toPath(), data.array());
	}

	/** A register reply whose licence window runs from startDays to endDays from now (UTC). */
	private static String registration(int startDays, int endDays) {
		// UTC formatting keeps the window independent of the machine's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// day is long, so startDays * day is computed in long and does not overflow; -366 lands
		// 366 days before now.
		long now = System.currentTimeMillis(), day = 24L * 60 * 60 * 1000;
		return "{\"serverInfo\":{\"updateServer\":\"https://registry.example/\","
				+ "\"iotHubConnection\":\"HostName=iothub.registry.example;SharedAccessKeyName=owner;SharedAccessKey=a2V5\","
				+ "\"dataServer\":\"data.registry.example\"},\"license\":{\"key\":\"KEY-1\",\"startDatetime\":\""
				+ format.format(new Date(now + startDays * day)) + "\",\"endDatetime\":\""
				+ format.format(new Date(now + endDays * day)) + "\"}}";
	}
}
