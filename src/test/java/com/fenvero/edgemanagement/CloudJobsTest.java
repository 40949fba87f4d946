/*
 * Drives EdgeManagerService, as AppHost builds it, through the paths that start at the cloud.
 * Direct-method commands feed the command queue. Alarm settings create monitor threads that read
 * RAM and storage load. Telemetry and plug-in events reach the hub through the send queue, and
 * plug-ins talk to the service over its binder. Each test reads its outcome back from
 * ShadowHubClient.sent, polling with waitFor while host.run lets the app's threads work. The
 * queues, monitors and Room databases are static singletons, so reset() runs before and after
 * every test, and connect() must run before any command is expected to finish.
 */
package com.fenvero.edgemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.room.RoomDatabase;

import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.aidl.IPlugInManagerCallBack;
import com.fenvero.edgemanagement.database.AlarmSettingDatabase;
import com.fenvero.edgemanagement.database.AlarmSettingEntity;
import com.fenvero.edgemanagement.database.PlugInDatabase;
import com.fenvero.edgemanagement.database.PlugInEntity;
import com.fenvero.edgemanagement.database.PlugInEntityDao;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.service.MonitorHeartBeatService;
import com.fenvero.edgemanagement.thread.CommandJobQueue;
import com.fenvero.edgemanagement.thread.MonitorJobQueue;
import com.fenvero.edgemanagement.thread.MonitorThread;
import com.fenvero.edgemanagement.thread.SendInfoQueue;
import com.fenvero.edgemanagement.thread.StartFrpcServer;
import com.fenvero.edgemanagement.thread.StartVncServer;
import com.fenvero.edgemanagement.tools.Tools;
import com.microsoft.azure.sdk.iot.device.DeviceClient;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.DeviceMethodCallback;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.DeviceMethodData;
import com.microsoft.azure.sdk.iot.device.DeviceTwin.TwinPropertyCallBack;
import com.microsoft.azure.sdk.iot.device.InternalClient;
import com.microsoft.azure.sdk.iot.device.IotHubClientProtocol;
import com.microsoft.azure.sdk.iot.device.IotHubEventCallback;
import com.microsoft.azure.sdk.iot.device.IotHubStatusCode;
import com.microsoft.azure.sdk.iot.device.Message;
import com.microsoft.azure.sdk.iot.service.Device;
import com.microsoft.azure.sdk.iot.service.RegistryManager;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Cloud commands, telemetry, alarms and plug-ins, behind the licence check: the service
 * as the app builds it, its mDevice a real SDK Device, its client a real DeviceClient (never opened)
 * whose sends ShadowHubClient takes, as IoT Hub would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CloudJobsTest.ShadowHubClient.class, CloudJobsTest.ShadowDeviceClient.class}, instrumentedPackages = "com.microsoft.azure.sdk.iot.device")
public class CloudJobsTest {
	// Package name of the row that plugin("s1", ...) makes; row() reads it back, and the plug-in
	// tests register and remove it.
	private static final String PLUGIN = "com.example.plugin";
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private AppHost host;
	private EdgeManagerService service;
	// serve() starts it on first use and tearDown stops it; it stays null when a test serves no
	// files.
	private HttpServer http;

	/** Keeps each message sent to the hub and acknowledges it. */
	@Implements(value = InternalClient.class, isInAndroidSdk = false)
	public static class ShadowHubClient {
		/**
		 * Synchronized because the service's threads add to it while the test thread reads it;
		 * readers take a toArray snapshot before iterating, as sent() does.
		 */
		static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		static volatile InternalClient last; // the client that sent the last message
		@RealObject
		InternalClient real;

		@Implementation
		public void sendEventAsync(Message message, IotHubEventCallback callback, Object context) {
			sent.add(new String(message.getBytes(), StandardCharsets.UTF_8));
			last = real;
			callback.execute(IotHubStatusCode.OK_EMPTY, context);
		}
	}

	/** Opens and closes without a hub; the hub refuses the device twin. */
	@Implements(value = DeviceClient.class, isInAndroidSdk = false)
	public static class ShadowDeviceClient extends ShadowHubClient {
		/**
		 * open and closeNow do nothing, so the host in the connection string is never contacted.
		 */
		@Implementation
		public void open() { }

		@Implementation
		public void closeNow() { }

		/**
		 * Subscribing does nothing; the tests reach the service's method callback directly through
		 * method(), not through the client.
		 */
		@Implementation
		public void subscribeToDeviceMethod(DeviceMethodCallback callback, Object context, IotHubEventCallback status, Object statusContext) { }

		/**
		 * Reporting ERROR at once is the refused twin, after which refusedDeviceTwinRetries...
		 * expects MSG_RETRY_CONNECT to be queued.
		 */
		@Implementation
		public void startDeviceTwin(IotHubEventCallback status, Object context, TwinPropertyCallBack property, Object propertyContext) {
			status.execute(IotHubStatusCode.ERROR, context);
		}
	}

	@Before
	public void setUp() throws Exception {
		// reset() runs here as well as in tearDown, so any singleton still set when a test starts
		// is replaced before the service is used.
		reset();
		ShadowHubClient.sent.clear();
		host = new AppHost();
		service = host.service.get();
		// FEC0001 is the deviceid that every telemetry object must carry, as
		// realtimeAndInventoryTelemetryReachTheHub checks.
		field(EdgeManagerService.class, "mDevice").set(service, Device.createFromId("FEC0001", null, null));
		// The connection string takes its shared access key in Base64, so a plain word is encoded
		// here. The client is never opened.
		String key = Base64.getEncoder().encodeToString("key".getBytes(StandardCharsets.UTF_8));
		field(EdgeManagerService.class, "client").set(service, new DeviceClient("HostName=h.azure-devices.net;DeviceId=FEC0001;SharedAccessKey=" + key, IotHubClientProtocol.MQTT));
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// With totalMem 1000 MiB and availMem 250 MiB, RAM load is (1000 - 250) / 1000 = 75 %, the
		// value every alarm condition below is worked against.
		memory.totalMem = 1000L << 20;
		memory.availMem = 250L << 20; // RAM load 75 %
		shadowOf((ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// 100 blocks with 40 free and 40 available leaves 60 of 100 used, which is 60 %. The
		// "disk" alarm (> 59) relies on this value.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 40, 40); // storage use 60 %
	}

	@After
	public void tearDown() throws Exception {
		if (http != null) {
			http.stop(0);
		}
		// The VNC, frpc and VirtualHere programs may have been started by the test. Stopping them
		// here keeps them from running on into the next test.
		service.doStopVnc();
		service.doStopFrpc();
		service.doStopVirtualHere();
		// Succeed is static and one test sets it, so it is put back to false before the next test.
		EdgeManagerService.Succeed.set(false);
		System.clearProperty("edge.eeprom.dir");
		reset();
	}

	@Test
	public void directMethodQueuesKnownCommandsAndRefusesOthers() throws Exception {
		connect();
		// format-disk is not a known command. The callback answers 400 with command_status failed
		// at once, and the check below shows that nothing for c0 ever reaches the hub.
		DeviceMethodData unknown = method("command", "{'command_id':'c0','command':'format-disk','parameters':{}}");
		assertEquals(400, unknown.getStatus());
		assertEquals("failed", new JSONObject(unknown.getResponseMessage()).getString("command_status"));
		// Only the method named command is accepted; reboot gets 400 even with a valid body.
		assertEquals(400, method("reboot", "{'command_id':'c1'}").getStatus());
		// The int parameters become extras of the SET_COM broadcast, which is read back below as
		// com 2 and value 1 once c2 completes.
		command("c2", "set-ioboard", "com", 2, "value", 1);
		assertEquals("completed", status(null, "c2"));
		Intent set = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("android.intent.action.SET_COM 2 1", set.getAction() + " " + set.getIntExtra("com", 0) + " " + set.getIntExtra("value", 0));
		assertTrue(sent(null, "c0").isEmpty());
		command("c3", "reset_alarm_setting"); // no such setting: its command throws
		command("c4", "set-ioboard", "com", 1, "value", 0);
		assertEquals("completed", status(null, "c4")); // the queue goes on
	}

	@Test
	public void downloadCommandsCheckMd5AndInstall() throws Exception {
		connect();
		byte[] body = "PK edge package".getBytes(StandardCharsets.UTF_8);
		String md5 = Tools.bytesToHex(MessageDigest.getInstance("MD5").digest(body));
		String folder = new File(service.getFilesDir(), "dl").getPath();
		// With encode base64, the link ends in the Base64 of the name, yet the file must be saved
		// as report.txt, so the service decodes the name before saving. The md5 is lowercased
		// here, so the check must accept lowercase hex whatever case bytesToHex gives.
		command("d1", "download-file", "link", serve(b64("report.txt"), body), "encode", "base64", "md5", md5.toLowerCase(), "path", folder);
		// An md5 of 00 can never match, so d2 fails after its download.
		command("d2", "download-file", "link", serve("bad.bin", body), "md5", "00", "path", folder);
		// ap-update naming this app's own package is expected to complete and then send an
		// inventory object with table programs.
		command("u1", "ap-update", "old_apname", service.getPackageName(), "link", serve(b64("EdgeNew.apk"), body), "encode", "base64", "md5", md5);
		// Deploying writes the plug-in's row. The row read below keeps subscribed_id p1,
		// callback_id -1 because no plug-in has registered yet, and checkTime_out 60000.
		command("p1", "plugin_deploy", "link", serve("plugin.apk", body), "md5", md5, "packageName", PLUGIN, "version", "1.0", "isLaunch", "true", "checkTime_out", 60000);
		// The serve calls above started the server, but it has no context for this path.
		command("d3", "download-file", "link", "http://localhost:" + http.getAddress().getPort() + "/missing.bin", "md5", md5, "path", folder); // 404
		command("d4", "download-file", "link", "http://localhost:1/refused.bin", "md5", md5, "path", folder); // no server
		// Statuses are read only after all six commands are queued; each read waits up to 10 s.
		assertEquals("completed", status("job", "d1"));
		assertTrue(Arrays.equals(body, Files.readAllBytes(new File(folder, "report.txt").toPath())));
		assertEquals("failed", status("job", "d2"));
		assertEquals("failed", status("job", "d3"));
		assertEquals("failed", status("job", "d4"));
		assertEquals("completed", status("job", "u1"));
		assertEquals("programs", await("inventory", null).getString("table"));
		assertEquals("deployed", status("plugin_job", "p1"));
		PlugInEntity row = row();
		assertEquals("p1 -1 60000", row.getSubscribed_id() + " " + row.getCallback_id() + " " + row.getCheckTime_out());
	}

	@Test
	public void launchAndVncCommandsRunTheirPrograms() throws Exception {
		connect();
		// Launching the app's own package starts MainActivity, which is checked below. A package
		// that isn't installed makes l2 fail.
		command("l1", "launch-file", "apname", service.getPackageName());
		command("l2", "launch-file", "apname", "com.example.none");
		// The frpc.ini written for this command holds server_addr and server_port, a section named
		// by getTempAndroidID(), and local port 5900 mapped to remote_port 6000.
		command("v1", "vnc-connect", "server_addr", "localhost", "server_port", 7000, "remote_port", 6000);
		assertEquals("completed", status("job", "l1"));
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertEquals("failed", status("job", "l2"));
		assertEquals("completed", status("job", "v1"));
		String config = new String(Files.readAllBytes(new File(service.getFilesDir(), "frpc.ini").toPath()), StandardCharsets.UTF_8);
		assertTrue(config, config.contains("server_addr = localhost\nserver_port = 7000\n\n[" + service.getTempAndroidID() + "]"));
		assertTrue(config, config.contains("local_port = 5900\nremote_port = 6000\n"));
		// The servers start after the reply is sent, and 1000 ms of host.run gives both time to
		// report isStart.
		host.run(1000);
		assertTrue(StartVncServer.getInstance().isStart() && StartFrpcServer.getInstance().isStart());
	}

	@Test
	public void alarmSettingsChangeDatabaseAndMonitors() throws Exception {
		connect();
		// At 75 % RAM neither >= 90 setting fires, but each gets its own monitor thread.
		command("al", "create_alarm_setting", alarm("RAM Loading", ">=", 90, 1, 1));
		command("a2", "create_alarm_setting", alarm("RAM Loading", ">=", 90, 1, 1));
		// al's row is read after only a2's reply has arrived, so this relies on the queue taking
		// commands in the order they were queued.
		assertEquals("deployed", status("create_alarm_setting_job", "a2"));
		assertEquals(90, setting("al").getCondition_value());
		waitFor(() -> monitors("al") == 1 && monitors("a2") == 1);
		// Lowering al to >= 50 makes 75 >= 50 true, so the new monitor fires with the measured
		// 75.0 %.
		command("al", "update_alarm_setting", alarm("RAM Loading", ">=", 50, 1, 1));
		assertEquals("deployed", status("update_alarm_setting_job", "al"));
		JSONObject alarm = await("alarm_triggered_job", "al").getJSONObject("data");
		assertEquals("triggered 75.0 %", alarm.getString("command_status") + " " + alarm.getString("triggered_value") + " " + alarm.getString("triggered_unit"));
		// With repeat_times 1, another 1.5 s shows the alarm was sent once only, and the updated
		// setting is stored as triggered.
		host.run(1500);
		assertEquals(1, sent("alarm_triggered_job", "al").size());
		assertEquals(50, setting("al").getCondition_value());
		assertTrue(setting("al").isTriggered());
		assertEquals(0, monitors("al")); // the >= 90 monitor was stopped
		// After the reset, al fires a second time, since 75 % still meets >= 50.
		command("al", "reset_alarm_setting");
		assertEquals("reset", status("reset_alarm_setting_job", "al"));
		waitFor(() -> sent("alarm_triggered_job", "al").size() == 2);
		// Deleting a2 removes its row and its monitor. a2 never fired, because 75 < 90.
		command("a2", "delete_alarm_setting");
		assertEquals("deployed", status("delete_alarm_setting_job", "a2"));
		assertNull(setting("a2"));
		assertEquals(0, monitors("a2"));
		assertTrue(sent("alarm_triggered_job", "a2").isEmpty());
	}

	@Test
	public void monitorsFireOnceWhenTheirConditionHoldsForTheDuration() throws Exception {
		connect();
		// Against 75 % RAM and 60 % storage, gt, lt, ge, le, eq and disk hold, while gt75 (75 >
		// 75), le74 (75 <= 74) and short (75 > 90) do not.
		command("gt", "create_alarm_setting", alarm("RAM Loading", ">", 74, 1, 1));
		command("lt", "create_alarm_setting", alarm("RAM Loading", "<", 76, 1, 1));
		command("ge", "create_alarm_setting", alarm("RAM Loading", ">=", 75, 1, 1));
		command("le", "create_alarm_setting", alarm("RAM Loading", "<=", 75, 1, 1));
		command("eq", "create_alarm_setting", alarm("RAM Loading", "=", 75, 1, 1));
		command("disk", "create_alarm_setting", alarm("Storage Usage", ">", 59, 1, 1));
		command("gt75", "create_alarm_setting", alarm("RAM Loading", ">", 75, 1, 1));
		command("le74", "create_alarm_setting", alarm("RAM Loading", "<=", 74, 1, 1));
		// ne (75 != 0) and gpu are expected never to fire, as the final list shows.
		command("ne", "create_alarm_setting", alarm("RAM Loading", "!=", 0, 1, 1));
		command("gpu", "create_alarm_setting", alarm("GPU Load", ">", 0, 1, 1));
		command("short", "create_alarm_setting", alarm("RAM Loading", ">", 90, 2, 1)); // duration below the interval
		command("long", "create_alarm_setting", alarm("RAM Loading", ">", 0, 1, 3)); // three hits in a row
		// Each of these six has a duration of 1, so each fires on its first check.
		for (String id : new String[]{"gt", "lt", "ge", "le", "eq", "disk"}) {
			await("alarm_triggered_job", id);
		}
		// Checked right after the six fired: long needs three matching checks in a row, so it is
		// expected not to have been sent yet.
		assertTrue(sent("alarm_triggered_job", "long").isEmpty());
		await("alarm_triggered_job", "long");
		// Another 1.5 s lets any repeat show up. The sorted ids must each appear exactly once.
		host.run(1500);
		List<String> fired = new ArrayList<String>();
		// sent(..., null) matches every alarm message, so an id sent twice would appear twice in
		// fired.
		for (JSONObject o : sent("alarm_triggered_job", null)) {
			fired.add(o.getJSONObject("data").getString("command_id"));
		}
		Collections.sort(fired);
		assertEquals("[disk, eq, ge, gt, le, long, lt]", fired.toString()); // each once
	}

	@Test
	@Config(qualifiers = "de-rDE") // a comma decimal separator
	public void realtimeAndInventoryTelemetryReachTheHub() throws Exception {
		File eeprom = new File(temp.newFolder("0-0050"), "eeprom"); // the device's EEPROM, found through -Dedge.eeprom.dir
		// These bytes are expected to come back as OEMString1 "sn=FEC001," in fec_smbios_type11,
		// which is checked below.
		Files.write(eeprom.toPath(), new byte[]{10, 0, 's', 'n', '=', 'F', 'E', 'C', '0', '0', '1', ';'});
		System.setProperty("edge.eeprom.dir", temp.getRoot().getPath());
		new File("/system/bin").mkdirs(); // the device's folder that DataQueryUtil runs its commands in
		// With 4096-byte blocks, (262144 - 65536) / 262144 = 75 % is used, the 75.0 expected for
		// fec_hwmonitor_hdd below.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 18, 1 << 16, 1 << 16); // 1 GB, 256 MB free
		connect();
		EdgeManagerService.Succeed.set(true); // the device twin answered
		// With Succeed true, startJob is expected to send 3 realtime objects and 24 inventory
		// objects.
		call("startJob");
		waitFor(() -> sent("realtime", null).size() == 3 && sent("inventory", null).size() == 24);
		Set<String> tables = new HashSet<String>();
		Map<String, JSONArray> data = new HashMap<String, JSONArray>();
		for (JSONObject o : sent(null, null)) {
			// tables.add returns false for a table seen before, so each table may appear only once
			// across realtime and inventory.
			assertTrue(o.toString(), tables.add(o.getString("table")) && o.getString("deviceid").equals("FEC0001"));
			data.put(o.getString("table"), o.getJSONArray("data"));
			if (o.getString("table").equals("fec_hwmonitor_ram") || o.getString("table").equals("fec_smbios_type11")) {
				// Under de-DE the RAM value must still be "75.0" with a dot, so numbers must be
				// formatted without regard to the locale's comma.
				assertTrue(o.toString(), o.getJSONArray("data").toString().matches(".*(\"Value\":\"75.0\"|\"OEMString1\":\"sn=FEC001,\").*"));
			}
		}
		assertTrue(tables.toString(), tables.containsAll(Arrays.asList("fec_hwmonitor_cpu", "fec_hwmonitor_hdd", "os_version", "programs")));
		// Core loads and clocks, then the total, from stubs/bin/cpustats; used space; uptime; users.
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < 5; i++) {
			values.append(data.get("fec_hwmonitor_cpu").getJSONObject(i).getString("Value")).append(' ');
		}
		JSONObject uptime = data.get("uptime").getJSONObject(0);
		values.append(data.get("fec_hwmonitor_hdd").getJSONObject(0).getString("Value")).append(' ')
				.append(uptime.getString("days")).append('-').append(uptime.getString("hours"));
		for (int i = 0; i < data.get("users").length(); i++) {
			values.append(", ").append(data.get("users").getJSONObject(i).getString("username"));
		}
		assertEquals("78.75 2000.0 78.75 2000.0 78.75 75.0 00-00, Owner, Work profile", values.toString());
		// Advancing the main looper 61 s brings another realtime round of 3 objects. No new
		// inventory is sent in that time, so it stays at 24.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> sent("realtime", null).size() == 6);
		assertEquals(24, sent("inventory", null).size());
		Files.write(eeprom.toPath(), new byte[]{(byte) 0xFF, (byte) 0xFF}); // erased
		// An erased EEPROM must not stop the inventory: all 24 objects are sent again, 48 in all.
		service.sendInventoryDeviceInfo();
		waitFor(() -> sent("inventory", null).size() == 48);
	}

	@Test
	public void plugInManagerThroughTheServiceBinder() throws Exception {
		// The row exists before binding with callback_id -1, so the change made by registration
		// can be seen.
		db(() -> {
			plugins().insertPlugIn(plugin("s1", false, 0));
			return null;
		});
		Plugin plugin = new Plugin();
		IPlugInManager manager = bind();
		// Before registerCallBack returns, the service has called startHeartBeat with 5000 ms. The
		// row then gets callback_id 0, the first id after reset().
		manager.registerCallBack(plugin, PLUGIN);
		assertEquals(5000, plugin.period);
		waitFor(() -> row().getCallback_id() == 0);
		long before = System.currentTimeMillis();
		// heartBeat answers responseStatus 1 and stores a heartbeat time no earlier than the time
		// read before the call.
		manager.heartBeat(PLUGIN);
		waitFor(() -> plugin.codes.contains(1));
		assertTrue(row().getHeartBeatTime() >= before);
		// Each event answers the next status code, 2 and then 3, before the call returns, as the
		// list check right after shows. The contents themselves wait until there is a client.
		manager.sendEventAsync("{'function':'status_report','parameters':{'state':'running'}}");
		manager.sendEventAsync("{'function':'plugin_message','parameters':{'text':'hi'}}");
		assertEquals(Arrays.asList(1, 2, 3), plugin.codes);
		host.run(300);
		assertTrue(ShadowHubClient.sent.isEmpty()); // no hub client yet: the contents wait for it
		// connect() hands the client to the send queue, which then sends both waiting events.
		connect();
		assertEquals("running", await("plugin_status_report_job", null).getJSONObject("data").getString("state"));
		assertEquals("hi", await("plugin_message_job", null).getJSONObject("data").getString("text"));
		// Removing the plug-in calls its stopSelf and deletes its row.
		command("r1", "plugin_remove", "packageName", PLUGIN);
		assertEquals("completed", status(null, "r1"));
		assertTrue(plugin.stopped);
		assertNull(row());
		manager.unregisterCallBack(plugin, PLUGIN);
	}

	@Test
	public void refusedDeviceTwinRetriesAndTheSendQueueTakesTheNewClient() throws Exception {
		connect();
		// createFromConnectionString only parses the string, so no hub is contacted here.
		field(EdgeManagerService.class, "registryManager").set(service, RegistryManager.createFromConnectionString("HostName=h.azure-devices.net;SharedAccessKeyName=owner;SharedAccessKey=a2V5"));
		// InitClient runs on a separate thread bounded at 5 s, so a blocking call fails the test
		// instead of hanging it.
		FutureTask<Void> init = new FutureTask<Void>(() -> {
			call("InitClient");
			return null;
		});
		new Thread(init).start();
		init.get(5, TimeUnit.SECONDS);
		// ShadowDeviceClient refuses the twin, so InitClient must leave MSG_RETRY_CONNECT queued
		// on mHandler.
		assertTrue(((Handler) field(EdgeManagerService.class, "mHandler").get(service)).hasMessages(EdgeManagerService.MSG_RETRY_CONNECT));
		call("InitSendThread"); // as connectIOTHub does after InitClient
		service.SendContents("[{\"message\":\"realtime\"}]");
		await("realtime", null);
		// Sends must go through the client now in the field, the one InitClient left, not the one
		// setUp put there.
		assertSame(field(EdgeManagerService.class, "client").get(service), ShadowHubClient.last);
	}

	@Test
	public void stopRequestReachesItsPlugInAfterAnotherUnregisters() throws Exception {
		db(() -> {
			// Two rows: s1, whose package is PLUGIN, and s2, whose package is com.example.s2.
			plugins().insertPlugIn(plugin("s1", false, 0), plugin("s2", false, 0));
			return null;
		});
		Plugin first = new Plugin(), second = new Plugin();
		IPlugInManager manager = bind();
		manager.registerCallBack(first, PLUGIN);
		waitFor(() -> row().getCallback_id() != -1);
		manager.registerCallBack(second, "com.example.s2");
		// callback_id leaves -1 once the service has given com.example.s2 its callback.
		waitFor(() -> db(() -> plugins().getPlugInByName("com.example.s2")).getCallback_id() != -1);
		// Once the first plug-in has unregistered, the stop request for s2 must still reach the
		// second callback.
		manager.unregisterCallBack(first, PLUGIN);
		connect();
		command("r2", "plugin_remove", "packageName", "com.example.s2");
		assertEquals("completed", status(null, "r2"));
		assertTrue(second.stopped);
		manager.unregisterCallBack(second, "com.example.s2");
		host.run(200); // its database thread ends before the database closes
	}

	@Test
	public void heartBeatJobReportsOnlyChangedPlugIns() throws Exception {
		connect();
		// now is read once, so all four rows share one reference time.
		final long now = System.currentTimeMillis();
		db(() -> {
			// With checkTime_out 10000 from plugin(), a beat 60000 ms old is past its timeout and
			// one at now is within it. So silent goes from alive to dead and back goes from dead
			// to alive, while alive and gone keep their state.
			plugins().insertPlugIn(plugin("silent", true, now - 60000), plugin("alive", true, now), plugin("gone", false, now - 60000), plugin("back", false, now));
			return null;
		});
		MonitorHeartBeatService job = Robolectric.buildService(MonitorHeartBeatService.class).create().get();
		// In a JobService, a true return means the work goes on after onStartJob returns.
		// getIsJobFinished below shows the job then finished by itself.
		assertTrue(job.onStartJob(null));
		assertFalse(await("plugin_heartbeat_job", "silent").getJSONObject("data").getBoolean("heartbeat"));
		assertTrue(await("plugin_heartbeat_job", "back").getJSONObject("data").getBoolean("heartbeat"));
		host.run(500);
		// Only the two plug-ins whose state changed are reported.
		assertEquals(2, sent("plugin_heartbeat_job", null).size());
		assertTrue(shadowOf(job).getIsJobFinished());
		for (PlugInEntity row : db(() -> plugins().getPlugInList())) {
			// The stored alive flags must end up true for alive and back only.
			assertEquals(row.getSubscribed_id(), row.getSubscribed_id().matches("alive|back"), row.isAlive());
		}
	}

	// Records what the service calls back on a plug-in: status codes in order, the heartbeat
	// period, and whether stopSelf was called. The fields are synchronized or volatile because the
	// service may call from its own threads.
	static class Plugin extends IPlugInManagerCallBack.Stub {
		final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());
		volatile long period;
		volatile boolean stopped;

		public void responseStatus(int state) { codes.add(state); }
		public void response(String result) { }
		public void stopSelf() { stopped = true; }
		public void startHeartBeat(long milliSeconds) { period = milliSeconds; }
	}

	/** A plug-in row; "s1" is PLUGIN, deployed with no callback yet. */
	private static PlugInEntity plugin(String id, boolean alive, long heartBeat) {
		// Rows other than s1 take com.example.<id> as their package. Every row starts with
		// callback_id -1 and checkTime_out 10000, the values the plug-in tests compare against.
		PlugInEntity entity = new PlugInEntity(id, id.equals("s1") ? PLUGIN : "com.example." + id, "1.0", "00", "true");
		entity.setAlive(alive);
		entity.setHeartBeatTime(heartBeat);
		entity.setCheckTime_out(10000);
		entity.setCallback_id(-1);
		return entity;
	}

	private IPlugInManager bind() {
		// A one-element array lets the anonymous connection store the binder it receives.
		final IBinder[] bound = new IBinder[1];
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EdgeManagerService.class).setAction(IPlugInManager.class.getName());
		RuntimeEnvironment.getApplication().bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) { bound[0] = binder; }
			public void onServiceDisconnected(ComponentName name) { }
		}, Context.BIND_AUTO_CREATE);
		// Robolectric delivers onServiceConnected on the main looper, so idling it fills bound[0]
		// before asInterface reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return IPlugInManager.Stub.asInterface(bound[0]);
	}

	/** Hands the hub client to the send queue and starts the job queues, as connectIOTHub does. */
	private void connect() throws Exception {
		call("InitSendThread");
		call("initJobQueue");
	}

	// Finds only no-argument methods declared on EdgeManagerService itself. Whatever they throw
	// arrives wrapped in InvocationTargetException.
	private void call(String name) throws Exception {
		Method method = EdgeManagerService.class.getDeclaredMethod(name);
		method.setAccessible(true);
		method.invoke(service);
	}

	// Builds the service's private SampleDeviceMethodCallback and calls it with the method name
	// and the UTF-8 body, without going through the client; the context passed is null.
	private static DeviceMethodData method(String name, String json) throws Exception {
		Constructor<?> c = Class.forName(EdgeManagerService.class.getName() + "$SampleDeviceMethodCallback").getDeclaredConstructor();
		c.setAccessible(true);
		return ((DeviceMethodCallback) c.newInstance()).call(name, json.getBytes(StandardCharsets.UTF_8), null);
	}

	/** Invokes the direct method `command` as IoT Hub would; it must be queued. */
	private static void command(String id, String name, Object... params) throws Exception {
		// params come as name/value pairs. An odd count throws ArrayIndexOutOfBoundsException on
		// the last name.
		JSONObject p = new JSONObject();
		for (int i = 0; i < params.length; i += 2) {
			p.put((String) params[i], params[i + 1]);
		}
		// Because the body is built with JSONObject, values keep their JSON types: ints stay
		// numbers and "true" stays a string.
		DeviceMethodData reply = method("command", new JSONObject().put("command_id", id).put("command", name).put("parameters", p).toString());
		assertEquals(200, reply.getStatus());
		// The reply must match this exact string, keys in this order, so an extra field or a
		// reordering fails every command.
		assertEquals("{\"command_id\":\"" + id + "\",\"command_status\":\"queued\"}", reply.getResponseMessage());
	}

	// Name/value pairs for command(). repeat_times is always 1, triggered always false and the
	// unit always %.
	private static Object[] alarm(String item, String operator, int value, int interval, int duration) {
		return new Object[]{"alarm_item", item, "alarm_operator", operator, "condition_value", value, "condition_unit", "%",
				"edge_monitoring_interval", interval, "alarm_triggered_duration", duration, "repeat_times", 1, "triggered", false};
	}

	private String serve(String name, final byte[] body) throws Exception {
		// The server starts on the first call, on a free port (0), and stays up until tearDown;
		// each later call only adds a context.
		if (http == null) {
			http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
			http.start();
		}
		// HttpServer refuses a second context with the same path, so each name can be served once
		// per test. Every request gets 200 and the whole body with its length.
		http.createContext("/" + name, exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		return "http://localhost:" + http.getAddress().getPort() + "/" + name;
	}

	private static String b64(String name) {
		return Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8));
	}

	/** The objects sent to the hub with this message and data.command_id (null: any). */
	private static List<JSONObject> sent(String message, String id) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// toArray copies under the list's lock, so a send arriving mid-scan can't break the loop.
		for (String text : ShadowHubClient.sent.toArray(new String[0])) {
			// A payload is either a JSON array of objects or a single object, and both are scanned
			// the same way.
			JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONArray().put(new JSONObject(text));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				JSONObject data = o.optJSONObject("data");
				// optString gives "" when message is missing. A null id also matches objects
				// without data, but a given id needs data.command_id to equal it.
				if ((message == null || message.equals(o.optString("message"))) && (id == null || data != null && id.equals(data.optString("command_id")))) {
					found.add(o);
				}
			}
		}
		return found;
	}

	private JSONObject await(final String message, final String id) throws Exception {
		waitFor(() -> !sent(message, id).isEmpty());
		// Returns the first match in send order.
		return sent(message, id).get(0);
	}

	private String status(String message, String id) throws Exception {
		return await(message, id).getJSONObject("data").getString("command_status");
	}

	private void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is 10 s of real time, checked after each failed try; the timeout message lists
		// everything sent so far.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out; sent: " + ShadowHubClient.sent, System.currentTimeMillis() < end);
			// Each round gives the app 100 ms through host.run before the condition is checked
			// again.
			host.run(100);
		}
	}

	/** Room refuses the main thread, which runs the tests. */
	private static <T> T db(Callable<T> query) throws Exception {
		// The caller waits at most 10 s: a timeout throws TimeoutException, and an error inside
		// the query comes back as ExecutionException.
		FutureTask<T> task = new FutureTask<T>(query);
		new Thread(task).start();
		return task.get(10, TimeUnit.SECONDS);
	}

	// The DAO comes from the singleton database, which is built anew after reset() clears its
	// instance.
	private static PlugInEntityDao plugins() {
		return PlugInDatabase.getInstance(RuntimeEnvironment.getApplication()).getPlugInDao();
	}

	// Returns null when no row has this command id, as after delete_alarm_setting.
	private static AlarmSettingEntity setting(String id) throws Exception {
		return db(() -> AlarmSettingDatabase.getInstance(RuntimeEnvironment.getApplication()).getAlarmSettingDao().getAlarmSettingByCommandid(id));
	}

	private static PlugInEntity row() throws Exception {
		return db(() -> plugins().getPlugInByName(PLUGIN));
	}

	// Finds only fields declared on c itself, not inherited ones.
	private static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	@SuppressWarnings("unchecked")
	private static List<MonitorThread> monitors(MonitorJobQueue queue) throws Exception {
		// A null queue, as before any alarm command, gives an empty list. Otherwise the result is
		// a copy, so counting never iterates the live list the queue changes.
		return queue == null ? new ArrayList<MonitorThread>() : new ArrayList<MonitorThread>((List<MonitorThread>) field(MonitorJobQueue.class, "monitorThreadList").get(queue));
	}

	// Counts the monitor threads for this command id: 0 once its monitor has stopped, and 2 would
	// mean a duplicate.
	private static int monitors(String id) throws Exception {
		int n = 0;
		for (MonitorThread monitor : monitors(MonitorJobQueue.getInstance())) {
			n += id.equals(monitor.getCommand_id()) ? 1 : 0;
		}
		return n;
	}

	/** The queues, monitors and databases are singletons: each test gets new ones. */
	private static void reset() throws Exception {
		((AtomicInteger) field(EdgeManagerService.class, "nextCallbackId").get(null)).set(0);
		// nextCallbackId goes back to 0, so the first plug-in registered gets callback id 0.
		// Monitors are read and interrupted while mInstance still holds the old MonitorJobQueue,
		// because the loop below clears it.
		for (MonitorThread monitor : monitors((MonitorJobQueue) field(MonitorJobQueue.class, "mInstance").get(null))) {
			monitor.interrupt();
		}
		// Each queue thread is interrupted and its mInstance cleared, so the next getInstance
		// builds a new one.
		for (Class<?> c : new Class<?>[]{CommandJobQueue.class, MonitorJobQueue.class, SendInfoQueue.class}) {
			Thread queue = (Thread) field(c, "mInstance").get(null);
			if (queue != null) {
				queue.interrupt();
			}
			field(c, "mInstance").set(null, null);
		}
		// An open database is closed before its instance is cleared, so the next test opens a new
		// one.
		for (Class<?> c : new Class<?>[]{AlarmSettingDatabase.class, PlugInDatabase.class}) {
			RoomDatabase database = (RoomDatabase) field(c, "instance").get(null);
			if (database != null) {
				database.close();
			}
			field(c, "instance").set(null, null);
		}
	}
}
