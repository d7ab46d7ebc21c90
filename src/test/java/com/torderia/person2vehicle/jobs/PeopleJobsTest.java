/*
 * Drives the profile, contact, block and abuse-report screens end to end under Robolectric against
 * the stub backend held by AppHost. Every assertion is checked in two places: on the screen, and
 * in the server's users, contacts, blocks and abuses maps. Each test gets a fresh host, and setUp
 * registers a second account with a car through the backend's endpoints, so the logged-in user has
 * someone to look up, add, block or report. The helpers post contacts or blocks under the
 * logged-in token before opening a list screen, so that screen's first load already includes them.
 * The error tests delete server data after a screen has loaded, so the client's next request is
 * refused and the server's own message must surface in a dialog or toast.
 */
package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.ui.activity.RBAbuseActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBConfiguracionActivity;
import com.torderia.person2vehicle.ui.activity.RBContactosActivity;
import com.torderia.person2vehicle.ui.activity.RBUsuariosBloqueadosActivity;
import com.torderia.person2vehicle.ui.activity.RBVehicleFullProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs on profiles, contacts, blocking and abuse, each from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {

	/**
	 * A new host per test; its server maps are what the assertions read after each client action.
	 */
	private AppHost host;
	/**
	 * User id of the account registered in setUp; every contact, block and abuse record the tests
	 * expect must carry it as its key.
	 */
	private long ownerId;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		// Registered before any screen opens, so openProfile's plate search and vehicleOf/userOf
		// can find this owner and car.
		ownerId = register("ana", "ana@example.com", "5678CDF");
	}

	@After
	public void tearDown() {
		host.stop();
	}

	@Test
	public void profileFromChatHeader() throws Exception {
		// Reached by plate search, then the chat header; the phone shown is the one register put
		// into the user's JSON.
		Activity profile = openProfile("5678CDF");
		assertTrue(profile instanceof RBVehicleFullProfileActivity);
		assertEquals("ana", text(profile, R.id.userName));
		assertEquals("5678CDF", text(profile, R.id.regCode));
		assertEquals("600111222", text(profile, R.id.phonenumber));
		assertTrue(((RBVehicleFullProfileActivity) profile).getSupportFragmentManager().findFragmentByTag("error_fragment") == null); // nor from its gallery
	}

	@Test
	public void addAndRemoveOwnerAsContact() throws Exception {
		Activity profile = openProfile("5678CDF");
		// The same button toggles: the first click creates the contact on the server and relabels
		// itself, the second click below deletes it.
		profile.findViewById(R.id.btn_aniadir_contacto).performClick();
		host.settle();
		assertEquals(1, host.server.contacts.size());
		JsonObject c = host.server.contacts.values().iterator().next();
		// The contact points at the owner's user id although the profile was reached through the
		// plate.
		assertEquals(ownerId, c.get("_UserContactKey").getAsLong());
		assertEquals("CONTACTO AÑADIDO", text(profile, R.id.btn_contacto_text));
		assertEquals(profile.getString(R.string.contact_added), message());

		profile.findViewById(R.id.btn_aniadir_contacto).performClick();
		host.settle();
		assertTrue(host.server.contacts.isEmpty());
		assertEquals("AÑADIR CONTACTO", text(profile, R.id.btn_contacto_text));
		assertEquals(profile.getString(R.string.contact_deleted), message());
	}

	@Test
	public void reportAbuse() throws Exception {
		Activity profile = openProfile("5678CDF");
		// Item 0 of the abuse menu is the report; after its confirm, it opens the abuse screen as
		// a floating window.
		abuseMenu(profile, 0);
		Activity abuse = host.front();
		assertTrue(String.valueOf(abuse), abuse instanceof RBAbuseActivity);
		assertTrue(abuse.getWindow().isFloating()); // a popup over the profile
		((EditText) abuse.findViewById(R.id.abuseText)).setText("Insultos");
		abuse.findViewById(R.id.accept_button).performClick();
		host.settle();
		host.run(100);
		// Exactly one abuse record, holding the typed reason and the owner's id.
		assertEquals(1, host.server.abuses.size());
		JsonObject a = host.server.abuses.values().iterator().next();
		assertEquals(ownerId, a.get("_UserAbuseKey").getAsLong());
		assertEquals("Insultos", a.get("_Reason").getAsString());
		assertEquals(profile.getString(R.string.denuncia_completa), ShadowToast.getTextOfLatestToast());
		// Once the report is sent, the abuse screen is gone and the profile is in front again.
		assertTrue(host.front() == profile);
	}

	@Test
	public void blockUser() throws Exception {
		Activity profile = openProfile("5678CDF");
		// Item 1 blocks right after its confirm, with no further screen; the result shows only as
		// a toast.
		abuseMenu(profile, 1);
		host.settle();
		assertEquals(1, host.server.blocks.size());
		assertEquals(ownerId, host.server.blocks.values().iterator().next().get("_BlockedUserKey").getAsLong());
		assertEquals(profile.getString(R.string.user_blocked), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listAndFilterContacts() throws Exception {
		// A second owner gives the contact list two rows, so the filter has one to drop.
		register("luis", "luis@example.com", "9999FGH");
		// The second owner's contact is posted first.
		Activity contacts = openContacts("9999FGH", "5678CDF");
		ListView list = contacts.findViewById(R.id.lv_contactos);
		assertEquals(2, list.getAdapter().getCount());
		// Row 0 is the setUp owner even though that contact was posted second, so the list does
		// not keep posting order.
		assertEquals(ownerId, ((ContactDto) list.getItemAtPosition(0)).get_UserContactKey().longValue());
		((EditText) contacts.findViewById(R.id.et_buscar_contacto)).setText("LUI");
		// The filter applies as the text changes; the typed text is upper case while the alias was
		// registered lower case, and one row still matches.
		host.run(100);
		assertEquals(1, list.getAdapter().getCount());
		// The empty view stays hidden while at least one row matches.
		assertEquals(View.GONE, contacts.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void deleteContact() throws Exception {
		Activity contacts = openContacts("5678CDF");
		ListView list = contacts.findViewById(R.id.lv_contactos);
		// A long press opens an item menu; item 1 of that menu deletes the contact.
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.settle();
		assertTrue(host.server.contacts.isEmpty());
		// The row leaves the adapter as well as the server, and the empty view appears.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.empty).getVisibility());
	}

	@Test
	public void listAndFilterBlockedUsers() throws Exception {
		register("luis", "luis@example.com", "9999FGH");
		// Blocks are posted in argument order, yet row 0 shows the setUp owner's alias.
		Activity blocked = openBlocked("luis", "ana");
		ListView list = blocked.findViewById(R.id.lv_contactos);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("ana", text(list.getChildAt(0), R.id.blocked_user_alias));
		((EditText) blocked.findViewById(R.id.et_buscar_contacto)).setText("UI");
		// The text "UI" occurs in only one of the two aliases, so one row stays, and it is the
		// other user.
		host.run(100);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("luis", text(list.getChildAt(0), R.id.blocked_user_alias));
	}

	@Test
	public void unblockBySwipe() throws Exception {
		Activity blocked = openBlocked("ana");
		ListView list = blocked.findViewById(R.id.lv_contactos);
		View row = list.getChildAt(0);
		// The swipe slides the row's front layer left to uncover the unblock button behind it; the
		// negative translation shows the gesture was taken.
		swipeLeft(list, row);
		View front = row.findViewById(R.id.swipelist_front);
		assertTrue(front.getTranslationX() < 0);
		row.findViewById(R.id.btnUnblock).performClick();
		host.settle();
		assertTrue(host.server.blocks.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(blocked.getString(R.string.user_unblocked), ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------ rules and error paths

	/** A contact row opens the profile, which knows from the server's reply that the owner is a contact. */
	@Test
	public void contactRowOpensProfileAlreadyAdded() throws Exception {
		Activity contacts = openContacts("5678CDF");
		ListView list = contacts.findViewById(R.id.lv_contactos);
		// Passes the row view itself, as a tap would deliver it, so the click handler can read the
		// row.
		list.performItemClick(list.getChildAt(0), 0, 0);
		host.run(300);
		host.settle();
		Activity profile = host.front();
		assertTrue(String.valueOf(profile), profile instanceof RBVehicleFullProfileActivity);
		// The button already reads as added, so the profile took the contact state from the
		// server's reply; tapping it deletes the contact.
		assertEquals("CONTACTO AÑADIDO", text(profile, R.id.btn_contacto_text));
		profile.findViewById(R.id.btn_aniadir_contacto).performClick();
		host.settle();
		assertTrue(host.server.contacts.isEmpty());
		assertEquals("AÑADIR CONTACTO", text(profile, R.id.btn_contacto_text));
	}

	/** Deleting a contact another device already deleted: error dialog; coming back: the empty list. */
	@Test
	public void contactDeleteFailsThenListEmpty() throws Exception {
		Activity contacts = openContacts("5678CDF");
		// Cleared after the list has loaded, so the row is still on screen while the server no
		// longer has the contact.
		host.server.contacts.clear();
		((ListView) contacts.findViewById(R.id.lv_contactos)).getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		host.settle();
		assertEquals(contacts.getString(R.string.error_delete_contact), message());
		// Leaving and reopening from Home's contacts button fetches the list again, and the server
		// now returns it empty.
		contacts = reopen(contacts, R.id.contactos);
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.empty).getVisibility());
	}

	/** Unblocking a user the server no longer holds as blocked: its error in a dialog; then the empty list. */
	@Test
	public void unblockFailsThenListEmpty() throws Exception {
		Activity blocked = openBlocked("ana");
		// Emptied after the list loaded, so the unblock request targets a block the server no
		// longer holds.
		host.server.blocks.clear();
		ListView list = blocked.findViewById(R.id.lv_contactos);
		View row = list.getChildAt(0);
		swipeLeft(list, row);
		row.findViewById(R.id.btnUnblock).performClick();
		host.settle();
		// This text comes from the server's error reply, not from a string resource.
		assertEquals("El usuario no está bloqueado", message());
		blocked = reopen(blocked, R.id.bloqueo);
		assertEquals(View.VISIBLE, blocked.findViewById(R.id.empty).getVisibility());
	}

	/** Block and report about a user the server no longer knows: an error dialog; the report screen closes unsent and says why. */
	@Test
	public void blockAndReportRefused() throws Exception {
		Activity profile = openProfile("5678CDF");
		// Removing the owner after the profile has loaded makes both the block and the report fail
		// on the server.
		host.server.users.remove(ownerId);
		abuseMenu(profile, 1);
		host.settle();
		assertTrue(host.server.blocks.isEmpty());
		assertEquals("Usuario no encontrado", message());

		abuseMenu(profile, 0);
		Activity abuse = host.front();
		// Sent with no reason typed; the refusal comes from the server, not from a local check.
		abuse.findViewById(R.id.accept_button).performClick();
		host.settle();
		host.run(100);
		// A refused report finishes the abuse screen with RESULT_CANCELED and shows the server's
		// message as a toast.
		assertTrue(abuse.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(abuse).getResultCode());
		assertTrue(host.server.abuses.isEmpty());
		assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
	}

	// ------------------------------------------------------------ helpers

	/** Another user registers with a car, as another client of the backend; returns the user id. */
	private long register(String alias, String email, String plate) throws Exception {
		// The JSON is built by concatenation, so alias, email and plate must not contain quotes;
		// the fixed phone is what profileFromChatHeader expects to see.
		String user = "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + email + "\",\"_Pass\":\"x\",\"_Phones\":[{\"_Number\":\"600111222\",\"_MobileOS\":\"ANDROID\"}]},\"userXtra\":{},\"locale\":\"es_ES\"}";
		// The account-creation reply carries the token that authenticates the vehicle post; null
		// sends the first call without one.
		String token = host.post("user", "u", user, null).get("tokenId").getAsString();
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token);
		// The server's token map turns the new token into the user id.
		return host.server.tokens.get(token);
	}

	private long vehicleOf(String plate) {
		// Exact string match on the stored plate; an unknown plate fails the test with the plate
		// as the message.
		for (JsonObject v : host.server.vehicles.values()) if (plate.equals(v.get("_RegCode").getAsString())) return v.get("_VehicleId").getAsLong();
		throw new AssertionError(plate);
	}

	private long userOf(String alias) {
		// Same scan by alias over the server's users; an unknown alias fails the test.
		for (JsonObject u : host.server.users.values()) if (alias.equals(u.get("_Alias").getAsString())) return u.get("_UserId").getAsLong();
		throw new AssertionError(alias);
	}

	/** Home, plate search, the conversation, its header: the owner's profile. */
	private Activity openProfile(String plate) throws Exception {
		Activity home = host.home();
		((EditText) home.findViewById(R.id.matricula)).setText(plate);
		home.findViewById(R.id.search).performClick();
		// The plate search opens the conversation with that vehicle.
		host.settle();
		host.run(300);
		Activity chat = host.front();
		assertTrue(String.valueOf(chat), chat instanceof RBCommunicationActivity);
		// Tapping the conversation's header opens the owner's full profile.
		chat.findViewById(R.id.layout_userinfo).performClick();
		host.run(300);
		host.settle();
		return host.front();
	}

	/** The abuse button's menu, item index, then the confirm button of the dialog it shows. */
	private void abuseMenu(Activity profile, int item) {
		// The abuse button shows a list dialog; the chosen item opens a second dialog whose
		// confirm button must also be clicked.
		profile.findViewById(R.id.btn_abuse).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.findViewById(R.id.dialog_confirm_button).performClick();
		host.run(300);
	}

	/** My contacts, stored on the server, then Home's contacts button. */
	private Activity openContacts(String... plates) throws Exception {
		Activity home = host.home();
		for (String plate : plates) {
			// Posted with the token that host.home's login stored, so each contact belongs to the
			// logged-in user.
			host.post("contact/Create", "p", "{\"contact\":{\"_VehicleContactKey\":" + vehicleOf(plate) + "}}", DataManager.sharedManager().getToken());
		}
		home.findViewById(R.id.contactos).performClick();
		host.run(300);
		host.settle();
		Activity contacts = host.front();
		assertTrue(String.valueOf(contacts), contacts instanceof RBContactosActivity);
		return contacts;
	}

	/** Users I blocked on the server, then Home, menu, settings, blocked users. */
	private Activity openBlocked(String... aliases) throws Exception {
		Activity home = host.home();
		for (String alias : aliases) {
			// Each block is created under the logged-in user's token, using the user id found by
			// alias.
			host.post("abuse/block", "p", "{\"userblock\":{\"_BlockedUserKey\":" + userOf(alias) + "}}", DataManager.sharedManager().getToken());
		}
		// The nav bar logo opens the side menu that holds the settings entry.
		home.findViewById(R.id.logoNavBar).performClick();
		home.findViewById(R.id.menu_configuracion).performClick();
		host.run(300);
		Activity settings = host.front();
		assertTrue(String.valueOf(settings), settings instanceof RBConfiguracionActivity);
		settings.findViewById(R.id.bloqueo).performClick();
		host.run(300);
		host.settle();
		Activity blocked = host.front();
		assertTrue(String.valueOf(blocked), blocked instanceof RBUsuariosBloqueadosActivity);
		return blocked;
	}

	/** Back from a list screen, then the button that opened it: the list loaded anew. */
	private Activity reopen(Activity screen, int button) {
		// Back returns to the screen that owns the button; clicking it again creates a new list
		// screen, which loads from the server again.
		screen.onBackPressed();
		host.run(300);
		host.front().findViewById(button).performClick();
		host.run(300);
		host.settle();
		return host.front();
	}

	/** A finger moving right to left across the row. */
	private void swipeLeft(ListView list, View row) {
		// Starts 10 px inside the list's right edge, at the row's vertical middle.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Five moves of 60 px, 20 ms apart, then the up at 300 px left after 120 ms, a leftward
		// speed of 2.5 px/ms (2500 px/s).
		for (int k = 1; k <= 5; k++) list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 20, MotionEvent.ACTION_MOVE, x - k * 60, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		// Advances the clock so the row's slide has ended before the caller reads its translation.
		host.run(400);
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, including views outside the content layout.
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View v, int id) {
		TextView t = v.findViewById(id);
		// A missing view fails here with a clear assertion rather than a null pointer later.
		assertNotNull(t);
		return t.getText().toString();
	}

	/** The message of the last dialog shown. */
	private static String message() {
		// String.valueOf gives "null" when the latest dialog has no message, so the comparison
		// fails instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
