package com.torderia.person2vehicle;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.ui.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The host's part of a run under Robolectric: the stub server, the passing of time on the main
 * looper, and the activities and services the app starts, created and resumed as Android would,
 * with results handed back to the activity that asked for them.
 */
public class AppHost {

	public final StubServer server;
	/** Activities in start order; the last one is in front. */
	public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> requests = new ArrayList<>();
	private final List<Integer> requestCodes = new ArrayList<>();

	public AppHost() {
		freshProcess();
		server = StubServer.start(Integer.getInteger("stub.port", 0));
		server.useForApp();
	}

	/**
	 * Robolectric keeps static fields from one test to the next; a new process of the app would not
	 * have them: the cached preferences, database connections, pending notifications and the local
	 * broadcast receivers of the screens left open.
	 */
	private static void freshProcess() {
		String app = "com.torderia.person2vehicle.";
		String[][] statics = {{app + "data.DataManager", "singleInstance", "prefs"}, {app + "db.VehwayData", "dbWritable", "dbReadable"},
				{app + "help.NotifHelper", "notifications", "groupNotifications"}, {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
		try {
			for (String[] s : statics) {
				Class<?> type = Class.forName(s[0]);
				for (int i = 1; i < s.length; i++) {
					java.lang.reflect.Field f = type.getDeclaredField(s[i]);
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		server.stop();
	}

	/** Starts the launcher activity, as the launcher does. */
	public SplashActivity launch() {
		return start(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), SplashActivity.class));
	}

	public <T extends Activity> T start(Class<T> type, Intent intent) {
		return start(type, intent, -1);
	}

	private <T extends Activity> T start(Class<T> type, Intent intent, int requestCode) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent);
		if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
		stack.add(c);
		requests.add(intent);
		requestCodes.add(requestCode);
		c.setup();
		return c.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T front() {
		return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
	}

	/** Lets ms of app time pass, with network replies, new activities, results and services handled. */
	public void run(long ms) {
		for (long t = 0; t <= ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			step();
		}
	}

	/**
	 * Waits, with little app time passing, until the stub server has been quiet for 300 ms, no
	 * request of the app is on its way and the main looper is idle: the replies of the requests the
	 * app made have been handled.
	 */
	public void settle() {
		long start = System.nanoTime(), deadline = start + 30_000_000_000L;
		int calm = 0; // checks in a row that found all quiet: a request the step just sent has its thread running by the next
		while (System.nanoTime() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			step();
			long quiet = System.nanoTime() - Math.max(start, server.lastDone);
			boolean still = server.busy.get() == 0 && quiet > 300_000_000L && shadowOf(Looper.getMainLooper()).isIdle() && !requestRunning();
			calm = still ? calm + 1 : 0;
			if (calm == 2) return;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * True while a background thread of the app works: a pool worker out of its queue (the HTTP
	 * client's request, perhaps not at the server yet on a slow machine, or its reply not yet
	 * posted to the main looper) or the GCM stand-in fetching.
	 */
	private static boolean requestRunning() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			if (t.getKey() == Thread.currentThread()) continue;
			boolean worker = false, waiting = false;
			for (StackTraceElement f : t.getValue()) {
				if (f.getClassName().equals("com.google.android.gcm.GCMRegistrar")) return true;
				if (f.getClassName().equals("java.util.concurrent.ThreadPoolExecutor")) {
					worker |= f.getMethodName().equals("runWorker");
					waiting |= f.getMethodName().equals("getTask");
				}
			}
			if (worker && !waiting) return true;
		}
		return false;
	}

	/** Starts the app with a stored login with a vehicle: it logs in and Home is in front. */
	public <T extends Activity> T home() throws Exception {
		storeLoginWithVehicle("pepe", "pepe@example.com", "1234BCD");
		launch();
		run(1500);
		settle();
		return front();
	}

	private void step() {
		ShadowActivity.IntentForResult next;
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			Intent i = next.intent;
			if (i.getComponent() == null || !i.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
				outside.add(i);
				continue;
			}
			if ((i.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 && front() != null && front().getClass().getName().equals(i.getComponent().getClassName())) {
				stack.get(stack.size() - 1).newIntent(i); // the one in front takes it
				continue;
			}
			try {
				start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i, next.requestCode);
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
		}
		for (int k = stack.size() - 1; k >= 0; k--) {
			Activity a = stack.get(k).get();
			if (!a.isFinishing()) continue;
			ActivityController<? extends Activity> c = stack.remove(k);
			Intent request = requests.remove(k);
			int requestCode = requestCodes.remove(k);
			if (k > 0) { // the result goes to the caller also when the finished one was not in front
				Activity caller = stack.get(k - 1).get();
				ShadowActivity s = shadowOf(a);
				if (requestCode >= 0) { // only a start for a result returns one
					shadowOf(caller).receiveResult(request, s.getResultCode(), s.getResultIntent());
				}
				if (k == stack.size() && !caller.isFinishing()) stack.get(k - 1).resume(); // Android resumes no finished one
			}
			c.pause().stop().destroy();
		}
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			runService(service);
		}
	}

	/** Intents the app started for other apps (browser, market, camera, e-mail, recognizer). */
	public final List<Intent> outside = new ArrayList<>();

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) {
		try {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent().destroy();
			} else {
				Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
			}
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	// ------------------------------------------------------------ stored login

	/**
	 * Registers a user with one car on the stub server and stores the login on the device as a
	 * former session of the app leaves it: the user and the token in DataManager. No car when plate is null.
	 */
	public UserDto storeLoginWithVehicle(String alias, String email, String plate) throws Exception {
		String user = "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + email + "\",\"_Pass\":\"5baa61e4c9b93f3f0682250b6cf8331b7ee68fd8\","
				+ "\"_Phones\":[{\"_DeviceToken\":\"\",\"_MobileOS\":\"ANDROID\",\"_Status\":\"AWAKE\"}]},\"userXtra\":{},\"locale\":\"es_ES\"}";
		String token = post("user", "u", user, null).get("tokenId").getAsString();
		if (plate != null) post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token);
		JsonObject login = post("user/NewLogin", "u", "{\"user\":{}}", token);
		UserDto dto = new Gson().fromJson(login.get("user"), UserDto.class);
		DataManager.init(RuntimeEnvironment.getApplication());
		DataManager.sharedManager().setUserDto(dto);
		DataManager.sharedManager().set_token(token);
		return dto;
	}

	/** A form POST to the stub server's REST routes, as another client of the backend. */
	public JsonObject post(String path, String field, String json, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.root() + "s/" + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (token != null) c.setRequestProperty("Authorization", "Basic " + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write((field + "=" + URLEncoder.encode(json, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Gson().fromJson(body, JsonObject.class);
	}
}
