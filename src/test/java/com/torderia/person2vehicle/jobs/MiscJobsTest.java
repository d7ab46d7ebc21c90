/*
 * Robolectric tests that drive the app through AppHost, which wraps a stub backend (host.server),
 * the foreground activity, a list of intents sent outside the app (host.outside) and a clock
 * advanced by run and settle. Each test gets a new host in setUp, and tearDown stops it. The
 * helpers open the home side menu, add other users and vehicles through the backend, find views by
 * text or description, replay Twitter's sign-in redirect, write tiny local pictures and start the
 * gallery upload service. Tests then check server records, preferences, toasts, dialogs, outgoing
 * intents and the SDKs' log output.
 */
package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.facebook.Request;
import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.facebook.FacebookHelper;
import com.torderia.person2vehicle.services.UploadVehicleGalleryService;
import com.torderia.person2vehicle.ui.activity.HelpActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBConfiguracionActivity;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;
import com.torderia.person2vehicle.ui.activity.RBShareActivity;
import com.torderia.person2vehicle.ui.activity.SearchResultListActivity;
import com.torderia.person2vehicle.ui.activity.TwitterWebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** Settings, sharing, rating, voice and camera search, push registration, gallery upload, SDK calls. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

	/**
	 * Reassigned before every test, so no test sees an earlier test's host or server data.
	 */
	private AppHost host;

	@Before
	public void setUp() {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		// Stopping here keeps one test's host from running into the next test.
		host.stop();
	}

	/** Home's side menu: opens it and taps the item. */
	private <T extends Activity> T menu(int item) {
		// T comes from the caller's assignment; if another screen is in front, the
		// ClassCastException is thrown at the caller.
		Activity home = host.front();
		home.findViewById(R.id.logoNavBar).performClick();
		home.findViewById(item).performClick();
		// Running the clock and then settling lets the menu's click start its screen before
		// host.front() is read.
		host.run(100);
		host.settle();
		return host.front();
	}

	/** Another user of the backend with one vehicle. */
	private void otherVehicle(String alias, String country, String plate) throws Exception {
		String user = "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + alias + "@example.com\",\"_Pass\":\"x\",\"_Phones\":[]},\"userXtra\":{},\"locale\":\"es_ES\"}";
		// The user post returns a tokenId, and the vehicle save is sent with it so the vehicle
		// belongs to that user.
		String token = host.post("user", "u", user, null).get("tokenId").getAsString();
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_CountryCode\":\"" + country + "\",\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token);
	}

	/** Home → plate search with two matches → the result list, whose bar has voice and camera search. */
	private SearchResultListActivity resultList() throws Exception {
		// Both plates contain 5678XYZ (E/5678XYZ and P/E5678XYZ), so the home search matches two
		// vehicles.
		otherVehicle("ana", "E", "5678XYZ");
		otherVehicle("luis", "P", "E5678XYZ");
		Activity home = host.home();
		((EditText) home.findViewById(R.id.matricula)).setText("5678XYZ");
		home.findViewById(R.id.search).performClick();
		host.settle();
		host.run(100);
		return host.front();
	}

	private View byText(Activity a, int text) {
		ArrayList<View> found = new ArrayList<>();
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
		// Takes the first view showing that string and throws IndexOutOfBoundsException if none
		// shows it.
		return found.get(0);
	}

	private View byDescription(Activity a, int description) {
		ArrayList<View> found = new ArrayList<>();
		// Matches on content description, which is how the result bar's icon-only voice and camera
		// buttons are found.
		a.getWindow().getDecorView().findViewsWithText(found, a.getString(description), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		return found.get(0);
	}

	/** Share popup → Twitter: the sign-in page opens; its WebViewClient is handed the address the browser goes on to. */
	private void twitterSignIn(RBShareActivity share, boolean allow) throws Exception {
		share.findViewById(R.id.btn_share_twitter).performClick();
		host.settle();
		host.run(100);
		TwitterWebActivity web = host.front();
		// Robolectric's WebView loads nothing: the redirect the page answers is read here.
		HttpURLConnection page = (HttpURLConnection) new URL(web.getIntent().getStringExtra("URL")).openConnection();
		page.setInstanceFollowRedirects(false);
		// A denied sign-in is modelled with a fixed callback carrying a denied parameter, so the
		// stub server is not asked.
		String next = allow ? page.getHeaderField("Location") : "oauth://t4jsample?denied=x";
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// Passes the address to the app's own WebViewClient, as though the browser had navigated
		// there.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, next);
		// Clock runs around the settle give the token exchange and the status post time to finish.
		host.run(100);
		host.settle();
		host.run(100);
	}

	private static String logged(String tag) {
		StringBuilder all = new StringBuilder();
		// Joins every message under the tag, one per line, so a contains check can search them all
		// and a failed assert prints them.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) all.append(item.msg).append('\n');
		return all.toString();
	}

	private JsonObject pepePhone() {
		// The _DeviceToken of this first phone is what the registration test compares against.
		return host.server.userByEmail("pepe@example.com").getAsJsonArray("_Phones").get(0).getAsJsonObject();
	}

	/** A small picture file on the device, as its URI. */
	private static String picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Only the file's existence and size matter to the upload; the four bytes are never
		// checked.
		Files.write(f.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		// Gives a file: URI, as opposed to the http: address that the gallery test expects to be
		// skipped.
		return f.toURI().toString();
	}

	/** Starts the gallery upload with its extras, as a screen would, and lets it run. */
	private void upload(long vehicle, String... pictures) {
		// The service reads its list from the "pictures" extra and the target vehicle from
		// "vehicle_id".
		RuntimeEnvironment.getApplication().startService(new Intent(RuntimeEnvironment.getApplication(), UploadVehicleGalleryService.class)
				.putStringArrayListExtra("pictures", new ArrayList<>(Arrays.asList(pictures))).putExtra("vehicle_id", vehicle));
		host.run(100);
		host.settle();
	}

	private int photosOf(long vehicle) {
		int n = 0;
		// Counts the server's photos linked to the vehicle through _VehicleKey; photos of other
		// vehicles are ignored.
		for (JsonObject photo : host.server.photos.values()) if (photo.get("_VehicleKey").getAsLong() == vehicle) n++;
		return n;
	}

	@Test
	public void privacyTogglesSavedOnServerAndDevice() throws Exception {
		host.home();
		RBConfiguracionActivity settings = menu(R.id.menu_configuracion);
		ToggleButton messages = settings.findViewById(R.id.mensajes);
		ToggleButton vehicle = settings.findViewById(R.id.privacidadVehicle);
		// Messages are on by default, so one click turns them off.
		assertTrue(messages.isChecked());
		messages.performClick();
		// Settling after each click lets each save reach the server before the next toggle
		// changes.
		host.settle();
		vehicle.performClick();
		host.settle();
		JsonObject user = host.server.userByEmail("pepe@example.com");
		// After both clicks the server holds _PrivacyCheck1 false and _PrivacyCheck2 and
		// _PrivacyCheck3 true.
		assertEquals(false, user.get("_PrivacyCheck1").getAsBoolean());
		assertEquals(true, user.get("_PrivacyCheck2").getAsBoolean());
		assertEquals(true, user.get("_PrivacyCheck3").getAsBoolean());
		// The cached UserDto must agree with the server, or the settings screen would reopen with
		// stale values.
		UserDto cached = DataManager.sharedManager().getUserDto();
		assertEquals(false, cached.get_PrivacyCheck1());
		assertEquals(true, cached.get_PrivacyCheck3());
	}

	@Test
	public void shareOnFacebookLogsInPostsToFeedAndThanks() throws Exception {
		Activity home = host.home();
		RBShareActivity share = menu(R.id.menu_compartir);
		// Feed posts are read through a static call, so the test counts from the current size
		// instead of expecting one post in total.
		int before = Request.getFeedPosts().size();
		share.findViewById(R.id.btn_share_facebook).performClick();
		host.run(200);
		host.settle();
		assertEquals(before + 1, Request.getFeedPosts().size());
		assertEquals(share.getString(R.string.share_text_to_share), Request.getFeedPosts().get(before).get("message"));
		assertEquals(share.getString(R.string.share_thanks), ShadowToast.getTextOfLatestToast());
		// Being back on home shows the share screen finished after thanking.
		assertTrue(host.front() == home);
		// The Facebook login data is still held after posting.
		assertTrue(new FacebookHelper(home).verify_logindata());
	}

	/**
	 * One test for all of Twitter: twitter4j's RequestToken takes the authentication URL from a
	 * configuration read once per JVM, i.e. with the stub server of the first test that signs in.
	 */
	@Test
	public void shareOnTwitterAfterDeniedThenAllowedSignIn() throws Exception {
		host.home();
		RBShareActivity share = menu(R.id.menu_compartir);
		twitterSignIn(share, false);
		// A denied sign-in returns to the share screen without posting a status.
		assertTrue(host.front() == share);
		assertEquals(0, host.server.statuses.size());
		twitterSignIn(share, true);
		// The allowed sign-in posts exactly one status, carrying the share text.
		assertEquals(1, host.server.statuses.size());
		assertEquals(share.getString(R.string.share_text_to_share), host.server.statuses.get(0).get("text").getAsString());
		assertEquals(share.getString(R.string.share_thanks), ShadowToast.getTextOfLatestToast());
		// After a successful post the app ends on the home screen.
		assertTrue(host.front() instanceof RBHomeActivity);
	}

	@Test
	public void shareByMailOpensChooserAndThanksOnReturn() throws Exception {
		host.home();
		RBShareActivity share = menu(R.id.menu_compartir);
		share.findViewById(R.id.btn_share_mail).performClick();
		host.run(100);
		// The newest outgoing intent is the chooser that wraps the mail intent.
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(share.getString(R.string.share_text_to_share), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(share.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// Simulates the user coming back from the chooser with RESULT_OK, which is what triggers
		// the thanks toast.
		shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
		host.run(100);
		assertEquals(share.getString(R.string.share_thanks), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
	}

	@Test
	public void rateOpensMarketFromMenuAndHelp() throws Exception {
		Activity home = host.home();
		menu(R.id.menu_puntuanos);
		Intent market = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// The rate link opens the market page for the app's package id.
		assertEquals("market://details?id=com.torderia.person2vehicle", market.getDataString());
		// Clearing the list puts the help screen's intent at index 0.
		host.outside.clear();
		byText(home, R.string.common_help).performClick();
		host.run(100);
		HelpActivity help = host.front();
		help.findViewById(R.id.b_rate_us).performClick();
		host.run(100);
		assertEquals("market://details?id=com.torderia.person2vehicle", host.outside.get(0).getDataString());
	}

	@Test
	public void voiceSearchPutsFirstMatchInPlateFieldAndSearches() throws Exception {
		// eva's vehicle makes the spoken plate exist on the server.
		otherVehicle("eva", "E", "9999ZZZ");
		SearchResultListActivity list = resultList();
		byDescription(list, R.string.search_voice).performClick();
		host.run(100);
		Intent recognizer = host.outside.get(host.outside.size() - 1);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.getAction());
		assertEquals(RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH, recognizer.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
		assertEquals(list.getString(R.string.number_plate_mic), recognizer.getStringExtra(RecognizerIntent.EXTRA_PROMPT));
		// Two candidates are heard; only the first one is used, with its space removed, giving
		// "9999 ZZZ" → "9999ZZZ".
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("9999 ZZZ", "9999 222")));
		shadowOf(list).receiveResult(recognizer, Activity.RESULT_OK, heard);
		assertEquals("9999ZZZ", ((EditText) list.findViewById(R.id.et_matricula)).getText().toString());
		host.settle();
		host.run(100);
		// The search on the spoken plate ends on the communication screen instead of another list.
		assertTrue(host.front() instanceof RBCommunicationActivity);
	}

	@Test
	public void noRecognizerShowsInfoDialog() throws Exception {
		SearchResultListActivity list = resultList();
		// With activity checking on, starting an intent that no installed activity handles throws
		// ActivityNotFoundException, so the recognizer cannot start.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		byDescription(list, R.string.search_voice).performClick();
		host.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.no_voice), shadowOf(dialog).getMessage().toString());
		// The dialog is shown over the list, and the screen stays the same.
		assertTrue(host.front() == list);
	}

	@Test
	public void cameraShowsNotAvailableDialog() throws Exception {
		SearchResultListActivity list = resultList();
		byDescription(list, R.string.search_camera).performClick();
		host.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.title_dialog_fragment_camera), shadowOf(dialog).getTitle().toString());
		assertEquals(list.getString(R.string.text_dialog_fragment_camera), shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void registrationIdKeptAndRenewedOnServer() throws Exception {
		Activity home = host.home();
		// The app keeps its current registration id under key_token in sp_gcm. The first id must
		// already be registered on the server's push list.
		SharedPreferences gcm = RuntimeEnvironment.getApplication().getSharedPreferences("sp_gcm", Context.MODE_PRIVATE);
		String first = gcm.getString("key_token", "");
		assertTrue(first, host.server.pushes.containsKey(first));
		home.onBackPressed(); // leaves the app, which logs in with the id at its next start
		// Confirms the exit dialog that back press opens on home.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_confirm_button).performClick();
		host.run(100);
		host.launch();
		// The relaunch gets a longer clock run than other steps, covering its startup before
		// login.
		host.run(1500);
		host.settle();
		// Logging in again sends the stored id, which the server keeps on the user's first phone.
		assertEquals(first, pepePhone().get("_DeviceToken").getAsString());
		// GCM hands the app a new id, as its push service does.
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.root() + "gcm/register").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.getOutputStream().write("sender=YOUR_GCM_SENDER_ID".getBytes());
		// The stub's response body, trimmed, is the new id.
		String second = new String(c.getInputStream().readAllBytes()).trim();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		// The package and category are set to the app's own package so that its registration
		// receiver gets the broadcast.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.putExtra("registration_id", second).setPackage(pkg).addCategory(pkg));
		host.run(100);
		host.settle();
		// The new id replaces the stored one and is also sent to the server.
		assertEquals(second, gcm.getString("key_token", ""));
		assertEquals(second, pepePhone().get("_DeviceToken").getAsString());
	}

	@Test
	public void galleryServiceUploadsEachLocalPicture() throws Exception {
		host.home();
		long vehicle = host.server.vehicleByPlate("E1234BCD").get("_VehicleId").getAsLong();
		int files = host.server.files.size();
		// Two of the three pictures are local, so two uploads are expected.
		upload(vehicle, picture("a.jpg"), "http://elsewhere.example/c.jpg", picture("b.jpg")); // remote ones are skipped
		assertEquals(2, photosOf(vehicle));
		// The server gains one file for each uploaded picture.
		assertEquals(files + 2, host.server.files.size());
	}

	@Test
	public void refusedUploadStopsTheRun() throws Exception {
		otherVehicle("ana", "E", "5678XYZ");
		host.home();
		// This vehicle belongs to ana, not to the logged-in user.
		long notMine = host.server.vehicleByPlate("E5678XYZ").get("_VehicleId").getAsLong();
		int files = host.server.files.size();
		upload(notMine, picture("a.jpg"), picture("b.jpg"));
		// The server refuses to link the first picture to someone else's vehicle, so no photo is
		// saved.
		assertEquals(0, photosOf(notMine));
		assertEquals(files + 1, host.server.files.size()); // the second picture is not tried
	}

	@Test
	public void screensCallTheSdks() throws Exception {
		host.home();
		menu(R.id.menu_misvehiculos);
		// Each tag is the log tag one SDK writes under; the collected text doubles as the assert
		// message.
		String crash = logged("BugSenseHandler"), booster = logged("af_NotificationsManager"), views = logged("Tracker");
		for (String screen : new String[]{"RBHomeActivity", "RBMyVehiclesActivity"}) assertTrue(crash, crash.contains(screen));
		assertTrue(booster, booster.contains("SplashActivity") && booster.contains("RBMyVehiclesActivity"));
		assertTrue(logged("MSConversionTracker").contains("goal 1"));
		assertTrue(views, views.contains("sendView /login") && views.contains("sendView /my_vehicles"));
		// At least two app events are logged across the login and the screen change.
		assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").size() >= 2);
	}
}
