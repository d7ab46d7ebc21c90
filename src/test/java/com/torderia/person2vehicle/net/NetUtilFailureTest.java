package com.torderia.person2vehicle.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.LoginDataCallback;

import org.apache.http.client.HttpResponseException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/**
 * NetUtil.handlerOnFailure's mapping of failures to the FailureCallback methods, and a handler's GsonInfo error branch, through real requests where they can be had quickly.
 */
@RunWith(RobolectricTestRunner.class)
public class NetUtilFailureTest {

	private StubServer server;
	private final List<String> calls = new ArrayList<>();

	@Before
	public void setUp() {
		server = StubServer.start(0);
		server.useForApp();
	}

	@After
	public void tearDown() {
		server.stop();
		System.clearProperty("p2v.baseUrl");
	}

	@Test
	public void failuresReachTheirCallbacks() throws Exception {
		// real requests: no token on a protected route, an unknown path
		NetUtil.postSendActivationEmail(null, callback);
		await();
		System.setProperty("p2v.baseUrl", server.root() + "none/");
		NetUtil.postResetPass("pepe@example.com", "es_ES", callback);
		await();
		// The clients wait 20 s or more for a reply, and async-http 1.4.3 hands an unresolved host on
		// as an UnknownHostException only once this machine's resolver has given up: these and the
		// statuses the stub server never sends are handed in.
		NetUtil.handlerOnFailure(callback, new UnknownHostException("no-such-host.invalid"));
		NetUtil.handlerOnFailure(callback, new HttpResponseException(503, "Service Unavailable"));
		NetUtil.handlerOnFailure(callback, new HttpResponseException(500, "Internal Server Error"));
		NetUtil.handlerOnFailure(callback, new SocketTimeoutException("Read timed out"));
		NetUtil.handlerOnFailure(callback, new IOException("Connection reset"));
		NetUtil.handlerOnFailure(null, new IOException("nobody listens"));
		assertEquals(Arrays.asList("onFailure401 " + R.string.failure_401, "onFailure404 " + R.string.failure_404,
				"onCantResolveHost " + R.string.no_connection, "onFailure50x " + R.string.failure_50x,
				"onFailureUnknown HttpResponseException", "onTimeout " + R.string.failure_timeout,
				"onFailureUnknown IOException"), calls);
	}

	@Test
	public void gsonInfoErrorReachesErrorCallback() {
		NetUtil.postResetPass("nadie@example.com", "es_ES", callback);
		await();
		assertEquals(Arrays.asList("loginResetPassError Email desconocido"), calls);
	}

	/** Lets the main looper run until one more callback has come in. */
	private void await() {
		int n = calls.size();
		long deadline = System.currentTimeMillis() + 20_000;
		while (calls.size() == n && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private final LoginDataCallback callback = new LoginDataCallback() {
		public void loginDataLoadedOk() { calls.add("loginDataLoadedOk"); }
		public void loginDataLoadedError(String error) { calls.add("loginDataLoadedError " + error); }
		public void loginResetPassOk(String title, String text) { calls.add("loginResetPassOk " + text); }
		public void loginResetPassError(String error) { calls.add("loginResetPassError " + error); }
		public void onFailure401(int id) { calls.add("onFailure401 " + id); }
		public void onFailureUnknown(Throwable t) { calls.add("onFailureUnknown " + t.getClass().getSimpleName()); }
		public void onFailure50x(int id) { calls.add("onFailure50x " + id); }
		public void onCantResolveHost(int id) { calls.add("onCantResolveHost " + id); }
		public void onFailure404(int id) { calls.add("onFailure404 " + id); }
		public void onTimeout(int id) { calls.add("onTimeout " + id); }
	};
}
