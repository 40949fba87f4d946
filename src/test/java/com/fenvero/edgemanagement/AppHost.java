package com.fenvero.edgemanagement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvero.edgemanagement.aidl.IEdgeManager;
import com.fenvero.edgemanagement.aidl.IPlugInManager;
import com.fenvero.edgemanagement.service.EdgeManagerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Does the system's part that Robolectric leaves out: it creates EdgeManagerService, hands its own
 * binders to bindService for the two actions, and runs onStartCommand for each startService call.
 */
public class AppHost {
	public final ServiceController<EdgeManagerService> service;
	private final Application app = RuntimeEnvironment.getApplication();
	private int startId = 0;

	public AppHost() {
		service = Robolectric.buildService(EdgeManagerService.class).create();
		ComponentName name = new ComponentName(app, EdgeManagerService.class);
		ShadowApplication shadow = shadowOf(app);
		for (String action : new String[]{IEdgeManager.class.getName(), IPlugInManager.class.getName()}) {
			Intent intent = new Intent(app, EdgeManagerService.class).setAction(action);
			shadow.setComponentNameAndServiceForBindServiceForIntent(intent, name, service.get().onBind(intent));
		}
	}

	/** Runs the started services' onStartCommand and the main looper for about millis. */
	public void run(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Intent started;
			while ((started = shadowOf(app).getNextStartedService()) != null) {
				// Robolectric lists bindService calls here too: the pages bind with this action, which
				// nothing starts the service with.
				if (!IEdgeManager.class.getName().equals(started.getAction())) {
					service.withIntent(started).startCommand(0, ++startId);
				}
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Starts a test HTTPS server on 127.0.0.1:443 standing in for https://registry.example (the
	 * hosts file and trust store of the test run point the name at it).
	 */
	public static HttpsServer registry(HttpHandler handler) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream("src/test/resources/registry.p12"), "changeit".toCharArray());
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(keys, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(factory.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", handler);
		server.start();
		return server;
	}

	/** The shown texts of a view tree, one per line. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				out.append(texts(group.getChildAt(i)));
			}
		}
		return out.toString();
	}
}
