/*
 * Opens MainActivity's features page on an AppHost service and checks two of its tiles against the
 * machine they run on. The remote-assistance tile starts and stops a real frpc process, which the
 * test finds through /proc. The update tile downloads from a local HttpServer a package that the
 * test builds with aapt and signs with jarsigner under generated keys. ArchiveSigners supplies the
 * package signers, so the page must install only a package named like this app and signed with its
 * key. waitFor mixes looper idling with real sleeps because downloads, installs and processes run
 * on other threads.
 */
package com.fenvero.edgemanagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.fenvero.edgemanagement.fragment.DeviceFeaturesFragment;
import com.fenvero.edgemanagement.fragment.DeviceFragement;
import com.fenvero.edgemanagement.service.EdgeManagerService;
import com.fenvero.edgemanagement.thread.StartFrpcServer;
import com.fenvero.edgemanagement.tools.Logger;
import com.fenvero.edgemanagement.tools.Tools;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.CodeSigner;
import java.security.KeyStore;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The features page's device programs and update package: the remote-assistance
 * toggle runs frpc through the service's binder; the update tile downloads, checks and installs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceProgramsTest.ArchiveSigners.class)
public class DeviceProgramsTest {
	/**
	 * The app's own package name; the served app.apk must use it.
	 */
	private static final String PACKAGE = "com.fenvero.edgemanagement";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Bodies served by name under /files/; only the update test fills it.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private AppHost host;
	private MainActivity activity;
	private HttpServer server;
	/**
	 * Temporary folder for the keys and packages, made by the update test.
	 */
	private File work;

	/**
	 * Stands in for the platform's reading of a package's signers, which Robolectric can't do (its
	 * StrictJarFile and APK v2 readers need Android's native file access): the archive as Robolectric
	 * parses it, with the JAR signers that the JDK verifies in that file.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class ArchiveSigners extends ShadowApplicationPackageManager {
		@Implementation
		protected PackageInfo getPackageArchiveInfo(String path, int flags) {
			// Robolectric parses the archive with GET_SIGNATURES masked out, and signers are
			// filled in below only when the caller asked for them.
			PackageInfo info = super.getPackageArchiveInfo(path, flags & ~PackageManager.GET_SIGNATURES);
			if (info != null && (flags & PackageManager.GET_SIGNATURES) != 0) {
				// Passing true turns on JAR verification. An entry's code signers are known only
				// after it has been read to the end, which is why the loop below reads it.
				try (JarFile jar = new JarFile(path, true)) {
					JarEntry entry = jar.getJarEntry("AndroidManifest.xml");
					InputStream in = jar.getInputStream(entry);
					while (in.read(new byte[4096]) != -1) {
					}
					CodeSigner[] signers = entry.getCodeSigners();
					// An unsigned archive has no signers and gets an empty array, not null.
					info.signatures = new Signature[signers == null ? 0 : signers.length];
					for (int i = 0; i < info.signatures.length; i++) {
						// Each signer's first certificate, the signing one, becomes a Signature
						// built from its encoded bytes.
						info.signatures[i] = new Signature(signers[i].getSignerCertPath().getCertificates().get(0).getEncoded());
					}
				} catch (Exception e) {
					// Any failure, such as an archive with no AndroidManifest.xml entry, is
					// reported as an unreadable package.
					return null;
				}
			}
			return info;
		}
	}

	@Before
	public void openFeaturesPage() throws Exception {
		Tools.setConfig(app, "agreement", "isAgree", true);
		host = new AppHost();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btn_features).performClick();
		// Wait until the features fragment fills ll_container and has its edgeManager, which the
		// tiles use.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Object page = activity.getSupportFragmentManager().findFragmentById(R.id.ll_container);
				return page instanceof DeviceFeaturesFragment && ((DeviceFragement) page).edgeManager != null;
			}
		});
	}

	@After
	public void stop() {
		// frpc is interrupted only when a test left it started.
		if (StartFrpcServer.getInstance().isStart()) {
			StartFrpcServer.getInstance().interrupt();
		}
		host.service.get().doStopVirtualHere();
		if (server != null) {
			server.stop(0);
		}
		// The update test raises the log level; it goes back to 0 here.
		Logger.LOG_LEVEL = 0;
	}

	@Test
	public void remoteAssistanceToggleRunsAndStopsFrpc() throws Exception {
		File config = new File(host.service.get().getFilesDir(), "frpc.ini");
		// A minimal frpc.ini in the service's files folder. The toggle runs frpc with this file,
		// and its command line is what running() looks for.
		Files.write(config.toPath(), "[common]\nserver_addr = localhost\nserver_port = 7000\n".getBytes("UTF-8"));
		final String frpc = "frpc -c " + config.getAbsolutePath();
		TextView label = activity.findViewById(R.id.tv_remote_assistance);
		assertEquals("Status: Disable", label.getText().toString());
		// Two rounds show the toggle can start frpc again after stopping it.
		for (int i = 0; i < 2; i++) {
			activity.findViewById(R.id.rl_remote_assistance).performClick();
			assertEquals("Status: Enable", label.getText().toString());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return running(frpc);
				}
			});
			assertTrue(StartFrpcServer.getInstance().isStart());
			activity.findViewById(R.id.rl_remote_assistance).performClick();
			assertEquals("Status: Disable", label.getText().toString());
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !running(frpc);
				}
			});
			assertFalse(StartFrpcServer.getInstance().isStart());
		}
	}

	@Test
	public void updateTileInstallsOnlyThisAppSignedLikeIt() throws Exception {
		work = Files.createTempDirectory("update").toFile();
		File ours = key("ours");
		File other = key("other");
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(ours), "changeit".toCharArray());
		// Our key's certificate becomes the installed app's signature, so only packages signed
		// with the ours key match it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(PACKAGE).signatures =
				new Signature[]{new Signature(store.getCertificate("ours").getEncoded())};
		// Five cases: the right package and key, another key, another package name, no signature,
		// and bytes that aren't a package at all.
		files.put("app.apk", apk(PACKAGE, ours));
		files.put("other-key.apk", apk(PACKAGE, other));
		files.put("other-app.apk", apk("com.example.other", ours));
		files.put("unsigned.apk", apk(PACKAGE, null));
		files.put("broken.apk", "not a package".getBytes("UTF-8"));
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Serves files.get(name) for /files/<name>, always with status 200.
		server.createContext("/files/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = files.get(exchange.getRequestURI().getPath().substring("/files/".length()));
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// update() looks for the page's install messages in ShadowLog, so the level is raised here
		// and restored in stop().
		Logger.LOG_LEVEL = 5;

		EdgeManagerService service = host.service.get();
		set(service, "mAppUpdateVersion", 65554);
		set(service, "mAppUpdateVersionName", "1.0.12");
		// With the version fields set as the service would hold them, the broadcast reaches the
		// page once the main looper idles, and the label then names the version.
		service.sendBroadcast(new Intent(DeviceFeaturesFragment.ACTION_APP_UPDATE));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1.0.12 is Available", ((TextView) activity.findViewById(R.id.tv_app_update)).getText().toString());

		// Only app.apk installs; every other package is downloaded in full but not installed.
		assertTrue(update("app.apk"));
		for (String name : new String[]{"other-key.apk", "other-app.apk", "unsigned.apk", "broken.apk"}) {
			assertFalse(name, update(name));
		}
	}

	/** Clicks the update tile for the served file; true when the page had pm install it. */
	private boolean update(String name) throws Exception {
		set(host.service.get(), "mAppUpdateUrl", "http://localhost:" + server.getAddress().getPort() + "/files/" + name);
		// Logs are cleared so a message from an earlier call can't end this wait.
		ShadowLog.clear();
		// Remembering the newest dialog before the click makes the wait need a new ProgressDialog,
		// not an old one.
		final Dialog before = ShadowDialog.getLatestDialog();
		activity.findViewById(R.id.rl_app_update).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				// The progress dialog must be a new one that is no longer showing.
				if (dialog == before || !(dialog instanceof ProgressDialog) || dialog.isShowing()) {
					return false;
				}
				// The install runs off the main thread: wait for it, or for the rejection.
				for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
					// "install msg is" marks an install attempt, and "does not match" marks a
					// rejection.
					if (String.valueOf(item.msg).startsWith("install msg is") || String.valueOf(item.msg).contains("does not match")) {
						return true;
					}
				}
				return false;
			}
		});
		// Every package, rejected or not, is saved under its own name in the public Downloads
		// folder and must equal the bytes served.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
		assertArrayEquals(files.get(name), Files.readAllBytes(saved.toPath()));
		boolean installed = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) {
			// Only tag TAG's install messages count, and none of them may report Failure.
			if (item.msg.startsWith("install msg is")) {
				assertFalse(item.msg, item.msg.contains("Failure"));
				installed = true;
			}
		}
		return installed;
	}

	/** A package as a build makes one: aapt, then jarsigner with the key store's key (none: unsigned). */
	private byte[] apk(String packageName, File keyStore) throws Exception {
		// Each package gets its own folder under work, so builds don't overwrite each other's
		// app.apk.
		File dir = Files.createTempDirectory(work.toPath(), "apk").toFile();
		File manifest = new File(dir, "AndroidManifest.xml");
		Files.write(manifest.toPath(), ("<manifest package=\"" + packageName + "\"/>").getBytes("UTF-8"));
		File apk = new File(dir, "app.apk");
		// aapt must be on the PATH. It packages the one-line manifest into app.apk.
		exec("aapt", "package", "-M", manifest.getPath(), "-F", apk.getPath());
		if (keyStore != null) {
			// The alias is the key store's file name without .p12, which matches key(), since
			// key() names the file after the alias.
			String alias = keyStore.getName().replace(".p12", "");
			exec(jdkTool("jarsigner"), "-keystore", keyStore.getPath(), "-storepass", "changeit", apk.getPath(), alias);
		}
		return Files.readAllBytes(apk.toPath());
	}

	private File key(String alias) throws Exception {
		File keyStore = new File(work, alias + ".p12");
		// An EC key pair in a PKCS12 store, valid 365 days, with store and key password both
		// changeit. apk() and the test's KeyStore.load use the same password.
		exec(jdkTool("keytool"), "-genkeypair", "-keystore", keyStore.getPath(), "-storetype", "PKCS12",
				"-storepass", "changeit", "-keypass", "changeit", "-alias", alias, "-keyalg", "EC",
				"-dname", "CN=" + alias, "-validity", "365");
		return keyStore;
	}

	private static String jdkTool(String name) {
		// keytool and jarsigner come from the running JDK's bin folder, not from the PATH.
		return new File(System.getProperty("java.home"), "bin/" + name).getPath();
	}

	private static void exec(String... command) throws Exception {
		// Output goes to /dev/null with errors merged in, so a full pipe can't stall the tool. A
		// non-zero exit fails the assertion with the tool's name.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File("/dev/null")).start();
		assertEquals(command[0], 0, process.waitFor());
	}

	/** True while a process of this machine runs with the command line. */
	private static boolean running(String commandLine) {
		// /proc/<pid>/cmdline holds the arguments separated by NUL bytes. They are joined with
		// spaces so they can be compared with commandLine.
		for (File process : new File("/proc").listFiles()) {
			try {
				byte[] line = Files.readAllBytes(new File(process, "cmdline").toPath());
				if (new String(line, "UTF-8").replace('\0', ' ').contains(commandLine)) {
					return true;
				}
			} catch (IOException e) {
				// not a process, or it has ended
			}
		}
		return false;
	}

	private static void set(Object target, String name, Object value) throws Exception {
		// Finds only fields declared on the target's own class, not inherited ones.
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Runs the main looper, with real time for the background threads, until done (at most 10 s). */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// The deadline is checked before each round, and done is tested only after a round. So
		// even a condition that is already met gets 50 ms of looper time and 50 ms of real time
		// first.
		do {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		} while (!done.call());
	}
}
