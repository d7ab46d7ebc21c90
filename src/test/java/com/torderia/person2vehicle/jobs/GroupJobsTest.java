/*
 * Drives the group chat screens from Home against the stub server that AppHost runs, under
 * Robolectric. Helpers post straight to that server as the other user ("ana") or as me, tap
 * through the activities, and then check four places: the server's maps, the list adapters, the
 * local DB through VehwayData, and the dialogs, toasts and notifications shown. setUp builds a
 * fresh host and gives ana a car before each test, and tearDown stops the host. Any helper that
 * needs my car or token works only after host.home(), so tests call it before those helpers. Taps
 * are followed by settle() so that queued requests and UI work finish before the asserts.
 */
package com.torderia.person2vehicle.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.db.ChatGroupDB;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.ui.activity.RBContactosActivity;
import com.torderia.person2vehicle.ui.activity.RBCrearGrupoActivity;
import com.torderia.person2vehicle.ui.activity.RBGrupoCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBHomeActivity;
import com.torderia.person2vehicle.ui.activity.RBInfoGrupoActivity;
import com.torderia.person2vehicle.ui.activity.RBMisGruposActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** Group chat jobs, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

	/**
	 * Rebuilt for every test. It holds the stub server whose maps (groups, groupMessages,
	 * groupMembers, users, vehicles, tokens) the asserts read, and it reports the activity in
	 * front.
	 */
	private AppHost host;
	/** The other user: token and vehicle id. */
	private String otherToken;
	/**
	 * Server id of ana's car (plate 5678FGH). It is the creator key in otherGroup, the sender in
	 * otherSays and the member id in ana's join and leave posts.
	 */
	private long otherVehicle;

	@Before
	public void setUp() throws Exception {
		// The host must exist before user() and car() run, because both post to its server.
		host = new AppHost();
		// Registered with no login of mine, so tests can prepare groups and messages before the
		// app starts.
		otherToken = user("ana");
		otherVehicle = car(otherToken, "5678FGH");
	}

	@After
	public void tearDown() {
		// Shuts down the host of this test, so the next test starts from a new server and app.
		host.stop();
	}

	/** Another user registers on the server, as from their own phone; returns the token. */
	private String user(String alias) throws Exception {
		// host.post takes the path, the form text up to the last field name, the last field's
		// value and a token (null here, as nobody is logged in). The reply's tokenId is what later
		// posts use to act as this user.
		return host.post("user", "u", "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + alias + "@example.com\",\"_Pass\":\"x\"},\"userXtra\":{}}", null)
				.get("tokenId").getAsString();
	}

	/**
	 * Saves a COCHE with this plate under the token's user and reads the new id from the reply's
	 * Vehicle object.
	 */
	private long car(String token, String plate) throws Exception {
		return host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token)
				.getAsJsonObject("Vehicle").get("_VehicleId").getAsLong();
	}

	/** I keep the car of the user with this token as a contact. */
	private void contact(String token, long car) throws Exception {
		// The contact's user key comes from the server's tokens map for that token. The request is
		// posted with my token, so it only works after host.home().
		host.post("contact/Create", "p", "{\"contact\":{\"_UserKey\":" + DataManager.sharedManager().getUserDto().get_UserId()
				+ ",\"_UserContactKey\":" + host.server.tokens.get(token) + ",\"_VehicleContactKey\":" + car + "}}", myToken());
	}

	/** The other user creates a group; returns its id. */
	private long otherGroup(String name) throws Exception {
		// The description is always "<name> desc"; showsGroupInfoAndMembers relies on this when it
		// expects "Ruteros desc".
		return host.post("groupchat/save", "c", "{\"GroupChat\":{\"_CreatorVehicleKey\":" + otherVehicle + ",\"_Name\":\"" + name
				+ "\",\"_Description\":\"" + name + " desc\"}}", otherToken).getAsJsonObject("GroupChat").get("_GroupChatId").getAsLong();
	}

	/** A form POST of plain fields (name, value, ...) as the other user. */
	private JsonObject otherPost(String path, Object... kv) throws Exception {
		StringBuilder head = new StringBuilder();
		// Joins every pair except the last into "name=value&". For example, ("v", 7, "c", 3) gives
		// head "v=7&", and the post below receives "v=7&c" and "3".
		for (int i = 0; i < kv.length - 2; i += 2) head.append(kv[i]).append('=').append(kv[i + 1]).append('&');
		// Needs an even number of arguments, at least two. The last name is appended to head and
		// its value is passed separately, which is the form host.post expects.
		return host.post(path, head + String.valueOf(kv[kv.length - 2]), String.valueOf(kv[kv.length - 1]), otherToken);
	}

	private long myVehicle() {
		// My car is the one with plate 1234BCD, so it must already be on the server; if it is
		// missing the helper fails the test with an AssertionError.
		for (JsonObject v : host.server.vehicles.values()) if ("1234BCD".equals(v.get("_RegCode").getAsString())) return v.get("_VehicleId").getAsLong();
		throw new AssertionError("no car");
	}

	/** From Home, taps the groups button and waits for the list. */
	private RBMisGruposActivity myGroups() throws Exception {
		// Taps the groups button only when Home is in front. Otherwise it returns whatever screen
		// is in front, for example the list the app returned to after leaving a chat.
		if (host.front() instanceof RBHomeActivity) {
			host.front().findViewById(R.id.grupos).performClick();
			settle();
		}
		// The return type is inferred from the caller, so a wrong screen in front shows up as a
		// ClassCastException at the call site.
		return host.front();
	}

	private ListView list(RBMisGruposActivity a) {
		return a.findViewById(R.id.lv_grupos);
	}

	/** Types into the group search field and searches, as the keyboard's search key does. */
	private void search(RBMisGruposActivity groups, String text) {
		// Runs the search through the editor action, as the keyboard would, rather than through a
		// button.
		EditText search = groups.findViewById(R.id.et_buscar_grupo);
		search.setText(text);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only settles, without running the clock first, because the action itself already queued
		// the search request.
		host.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String value(JsonObject message) {
		// Reads the text of a server-side message JSON, which is nested under _Message._Value.
		return message.getAsJsonObject("_Message").get("_Value").getAsString();
	}

	private String myToken() {
		// The token the app stored at login, so it is only set after host.home().
		return DataManager.sharedManager().getToken();
	}

	@Test
	public void listsMyGroupsAndInvitations() throws Exception {
		long joined = otherGroup("Ruteros"), invited = otherGroup("Moteros");
		otherGroup("Ajeno");
		host.home();
		// join and the invite below need my car, so they come after host.home().
		join(joined);
		otherPost("groupchat/invite", "v", myVehicle(), "c", invited);
		ListView list = list(myGroups());
		// Only the joined and invited groups are listed; "Ajeno" is not.
		assertEquals(2, list.getAdapter().getCount());
		ChatGroupDB first = (ChatGroupDB) list.getItemAtPosition(0), second = (ChatGroupDB) list.getItemAtPosition(1);
		assertEquals("Ruteros", first.get_name());
		// The joined group comes first and is marked as a member; the invitation follows, still
		// unconfirmed.
		assertEquals(1, (int) first.get_isMember());
		assertEquals("Moteros", second.get_name());
		assertEquals(0, (int) second.get_isConfirmed());
		// An invitation is kept in the local DB as well as shown.
		assertNotNull(VehwayData.getGroupChatByKey(host.front(), String.valueOf(invited)));
	}

	@Test
	public void searchesGroups() throws Exception {
		otherGroup("Moteros");
		otherGroup("Ruteros");
		otherGroup("Ruta 66/Norte");
		host.home();
		RBMisGruposActivity groups = myGroups();
		// With three groups, "66/nor" matches only "Ruta 66/Norte".
		search(groups, "66/nor"); // searched as typed, slash included
		assertEquals(1, list(groups).getAdapter().getCount());
		search(groups, "moter");
		assertEquals(1, list(groups).getAdapter().getCount());
		// Matching ignores case: "moter" finds "Moteros" but not "Ruteros".
		assertEquals("Moteros", ((ChatGroupDB) list(groups).getItemAtPosition(0)).get_name());
		// Search results are only shown, not stored in the local DB.
		assertNull(VehwayData.getGroupChatByKey(groups, ((ChatGroupDB) list(groups).getItemAtPosition(0)).get_groupKey()));

		search(groups, "nada");
		assertEquals(0, list(groups).getAdapter().getCount());
		// An empty search shows the empty_result text, not the empty_groups text that
		// noGroupsSaysSo expects.
		assertEquals(groups.getString(R.string.empty_result), text(groups, R.id.empty));
	}

	@Test
	public void createsGroupWithAvatarAndBackground() throws Exception {
		host.home();
		RBMisGruposActivity groups = myGroups();
		click(groups, R.string.groups_create);
		RBCrearGrupoActivity create = host.front();
		((EditText) create.findViewById(R.id.group_name)).setText("Clasicos");
		((EditText) create.findViewById(R.id.group_desc)).setText("Coches de antes");
		// Each image tap opens a chooser, and pick answers it before the next tap, because pick
		// takes the last chooser recorded.
		create.findViewById(R.id.groupAvatar).performClick();
		pick(create);
		create.findViewById(R.id.groupBackImage).performClick();
		pick(create);
		click(create, R.string.save);
		settle();

		// Saving returns to the same groups list instance.
		assertSame(groups, host.front());
		// The server had no groups before, so the first one is the new group.
		JsonObject g = host.server.groups.values().iterator().next();
		assertEquals("Clasicos", g.get("_Name").getAsString());
		// Both images were uploaded, so both URLs point at the server's /img/ path.
		assertTrue(g.get("_AvatarUrl").getAsString().contains("/img/"));
		assertTrue(g.get("_BackGroundUrl").getAsString().contains("/img/"));
		assertEquals(1, list(groups).getAdapter().getCount());
		ChatGroupDB row = VehwayData.getGroupChatByKey(groups, g.get("_GroupChatId").getAsString());
		// The local row keeps the avatar URL the server gave back.
		assertEquals(g.get("_AvatarUrl").getAsString(), row.get_avatar());
	}

	@Test
	public void opensGroupChatWithItsMessages() throws Exception {
		long g = otherGroup("Ruteros");
		// The messages exist before the app starts, so opening the chat must fetch them.
		otherSays(g, "Hola");
		otherSays(g, "Quedamos el sabado");
		host.home();
		join(g);
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		assertEquals(2, messages.getAdapter().getCount());
		// Oldest first: the second message posted is at row 1.
		assertEquals("Quedamos el sabado", ((GroupMessage) messages.getItemAtPosition(1)).get_Message().getValue());
		// Both fetched messages are also stored locally.
		assertEquals(2, VehwayData.getAllGroupMessageByChatKey(chat, String.valueOf(g)).size());
		assertEquals("Ruteros", text(chat, R.id.groupName));
	}

	@Test
	public void sendsTextPredefinedStickerEmojiAndPhoto() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		join(g);
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		EditText text = chat.findViewById(R.id.et_chat);
		text.setText("Hola a todos");
		// Message 1: free text.
		send(chat, R.id.bt_enviar);

		// Message 2: the first built-in predefined text.
		pickPredefined(chat, 0);
		// Message 3: the first sticker. The tray opens through layoutsticker, then the stickers
		// tab.
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_stickers).performClick();
		shadowOf((GridView) chat.findViewById(R.id.gv_stickers)).performItemClick(0);
		settle();
		// The tray is opened again for the emoji tab; picking an emoji only puts it into the text
		// field.
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_emoticons).performClick();
		GridView emoji = chat.findViewById(R.id.gv_emoji);
		// Fills the grid's children so that getChildAt(0) is not null.
		shadowOf(emoji).populateItems();
		emoji.getChildAt(0).performClick();
		String smiley = text.getText().toString();
		assertTrue(smiley.length() > 0);
		// Message 4: the text field holding the emoji.
		send(chat, R.id.bt_enviar);

		// Message 5: a photo answered through the chooser.
		chat.findViewById(R.id.adjuntar).performClick();
		pick(chat);
		settle();

		// The checks below read the messages in the order they were sent, by index.
		List<JsonObject> sent = new ArrayList<>(host.server.groupMessages.values());
		assertEquals(5, sent.size());
		assertEquals("Hola a todos", value(sent.get(0)));
		assertEquals("TEXTO-PREDEFINIDO", sent.get(1).get("_FunctionalityCode").getAsString());
		assertEquals(chat.getResources().getStringArray(R.array.mensajes_predef)[0], value(sent.get(1)));
		assertEquals("EMOTICONES", sent.get(2).get("_FunctionalityCode").getAsString());
		// A sticker is sent with a non-empty _EmoCode rather than as text.
		assertFalse(sent.get(2).get("_EmoCode").getAsString().isEmpty());
		assertEquals(smiley, value(sent.get(3)));
		assertEquals("IMAGE", sent.get(4).get("_FunctionalityCode").getAsString());
		assertTrue(sent.get(4).get("_ImgUrl").getAsString().contains("/img/"));
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		assertEquals(5, messages.getAdapter().getCount());
		// Every row shown is flagged as sent to the server.
		for (int k = 0; k < 5; k++) assertTrue(((GroupMessage) messages.getItemAtPosition(k)).get_sendToServer());
		assertEquals(5, VehwayData.getAllGroupMessageByChatKey(chat, String.valueOf(g)).size());
	}

	@Test
	public void joinsFoundGroupAndAcceptsInvitation() throws Exception {
		long found = otherGroup("Moteros"), invited = otherGroup("Ruteros");
		host.home();
		otherPost("groupchat/invite", "v", myVehicle(), "c", invited);
		RBMisGruposActivity groups = myGroups();
		search(groups, "moteros");
		shadowOf(list(groups)).performItemClick(0);
		settle();
		RBGrupoCommunicationActivity chat = host.front();
		// For a non-member, btnUnion joins and confirms on the server.
		send(chat, R.id.btnUnion);
		assertEquals("Te has unido al grupo", dialog(chat, "text_fragment"));
		assertTrue(member(found).get("_IsConfirmed").getAsBoolean());
		assertEquals(1, (int) VehwayData.getGroupChatByKey(chat, String.valueOf(found)).get_isMember());
		// After joining, the same button's label reads exit.
		assertEquals(chat.getString(R.string.exit), text(chat, R.id.label_union));

		chat.onBackPressed();
		settle();
		chat = openGroup("Ruteros");
		// Opening an invited group shows an alert. The negative button accepts the invitation, as
		// the asserts below show.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		assertTrue(member(invited).get("_IsConfirmed").getAsBoolean());
		assertEquals(1, (int) VehwayData.getGroupChatByKey(chat, String.valueOf(invited)).get_isConfirmed());
	}

	@Test
	public void leavesGroupAndDeclinesInvitation() throws Exception {
		long joined = otherGroup("Moteros"), invited = otherGroup("Ruteros");
		host.home();
		join(joined);
		otherPost("groupchat/invite", "v", myVehicle(), "c", invited);
		RBGrupoCommunicationActivity chat = openGroup("Moteros");
		// For a member, btnUnion leaves: the app goes back to the list with a toast, and both the
		// server record and the local row are gone.
		send(chat, R.id.btnUnion);
		assertTrue(host.front() instanceof RBMisGruposActivity);
		assertEquals("Has abandonado el grupo", ShadowToast.getTextOfLatestToast());
		assertNull(member(joined));
		assertNull(VehwayData.getGroupChatByKey(chat, String.valueOf(joined)));

		chat = openGroup("Ruteros");
		// The positive button on the invitation alert declines it. The chat finishes, and the
		// member record and local row are removed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(chat.isFinishing());
		assertNull(member(invited));
		assertNull(VehwayData.getGroupChatByKey(chat, String.valueOf(invited)));
	}

	@Test
	public void editsGroupAsCreator() throws Exception {
		host.home();
		long g = myGroup("Clasicos");
		RBInfoGrupoActivity info = info(openGroup("Clasicos"));
		// btn_done is visible to the creator only; showsGroupInfoAndMembers checks that it is GONE
		// for a member.
		assertEquals(View.VISIBLE, info.findViewById(R.id.btn_done).getVisibility());
		info.findViewById(R.id.btn_done).performClick();
		settle();
		RBCrearGrupoActivity edit = host.front();
		EditText name = edit.findViewById(R.id.group_name);
		// The edit screen opens with the current name filled in.
		assertEquals("Clasicos", name.getText().toString());
		name.setText("Clasicos 80");
		click(edit, R.string.save);
		settle();
		// Saving returns to the info screen, which then shows the new name, as do the server and
		// the local row.
		assertSame(info, host.front());
		assertEquals("Clasicos 80", host.server.groups.get(g).get("_Name").getAsString());
		assertEquals("Clasicos 80", text(info, R.id.groupName));
		assertEquals("Clasicos 80", VehwayData.getGroupChatByKey(info, String.valueOf(g)).get_name());
	}

	@Test
	public void showsGroupInfoAndMembers() throws Exception {
		long g = otherGroup("Ruteros");
		otherSays(g, "Hola");
		host.home();
		join(g);
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		// Renamed on the server after the chat opened. The info screen shows the new name, so it
		// reads the group again rather than using the chat's copy.
		host.server.groups.get(g).addProperty("_Name", "Ruteros del norte");
		RBInfoGrupoActivity info = info(chat);
		assertEquals("Ruteros del norte", text(info, R.id.groupName));
		assertEquals("Ruteros desc", text(info, R.id.groupDesc));
		assertEquals("ana", text(info, R.id.groupOwner));
		// Two members: ana as creator and me.
		assertEquals("2", text(info, R.id.txtGroupMembers));
		// The one message ana posted.
		assertEquals("1", text(info, R.id.txtMessagesNumber));
		// One row for each member.
		assertEquals(2, ((ViewGroup) info.findViewById(R.id.lv_members)).getChildCount());
		assertEquals(View.GONE, info.findViewById(R.id.btn_done).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.layoutNotifiacation).getVisibility());
		assertEquals(View.VISIBLE, info.findViewById(R.id.btnAddMember).getVisibility());

		click(info, R.string.common_back);
		settle();
		assertSame(chat, host.front());
		// Going back also updates the chat header to the new name.
		assertEquals("Ruteros del norte", text(chat, R.id.groupName));
	}

	@Test
	public void turnsGroupNotificationsOffAndOn() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		join(g);
		RBInfoGrupoActivity info = info(openGroup("Ruteros"));
		ToggleButton toggle = info.findViewById(R.id.toggleNotifications);
		// Notifications start on, and each click flips _Notificate on my member record on the
		// server.
		assertTrue(toggle.isChecked());
		toggle.performClick();
		settle();
		assertFalse(member(g).get("_Notificate").getAsBoolean());
		toggle.performClick();
		settle();
		assertTrue(member(g).get("_Notificate").getAsBoolean());
	}

	@Test
	public void invitesAContact() throws Exception {
		long g = otherGroup("Ruteros");
		String luis = user("luis");
		long luisCar = car(luis, "9999KLM");
		host.home();
		join(g);
		// luis is my only contact, so he is row 0 of the contacts list.
		contact(luis, luisCar);
		RBInfoGrupoActivity info = info(openGroup("Ruteros"));
		info.findViewById(R.id.btnAddMember).performClick();
		settle();
		RBContactosActivity contacts = host.front();
		shadowOf((ListView) contacts.findViewById(R.id.lv_contactos)).performItemClick(0);
		settle();
		assertSame(info, host.front());
		assertEquals(info.getString(R.string.user_invited), ShadowToast.getTextOfLatestToast());
		// Inviting adds a member record for luis's car that is not yet confirmed.
		assertFalse(member(g, luisCar).get("_IsConfirmed").getAsBoolean());
	}

	@Test
	public void blocksAndUnblocksAMemberAsCreator() throws Exception {
		host.home();
		long g = myGroup("Clasicos");
		// ana joins my group, so she has a row that I, as creator, can block.
		otherPost("groupchat/join", "v", otherVehicle, "c", g);
		RBInfoGrupoActivity info = info(openGroup("Clasicos"));
		View row = memberRow(info, "ana");
		View front = row.findViewById(R.id.front_groupMembers);
		// Drags the row's front view left from 300 to 100; run(500) then lets it slide, uncovering
		// btnUnblock.
		swipe(front, 300, 100);
		host.run(500);
		assertTrue(front.getTranslationX() < 0);
		row.findViewById(R.id.btnUnblock).performClick();
		settle();
		// Blocking shows a dialog and sets _IsBlocked on ana's member record.
		assertEquals("Usuario bloqueado", dialog(info, "text_fragment"));
		assertTrue(member(g, otherVehicle).get("_IsBlocked").getAsBoolean());
		// The row is looked up again after each click instead of reusing row, so the check reads
		// the row shown now.
		Button button = memberRow(info, "ana").findViewById(R.id.btnUnblock);
		assertEquals(info.getString(R.string.unblocked), button.getText().toString());

		button.performClick();
		settle();
		assertFalse(member(g, otherVehicle).get("_IsBlocked").getAsBoolean());
		assertEquals(info.getString(R.string.block), ((Button) memberRow(info, "ana").findViewById(R.id.btnUnblock)).getText().toString());
	}

	@Test
	public void deletesAndCopiesAGroupMessage() throws Exception {
		long g = otherGroup("Ruteros");
		otherSays(g, "Hola");
		otherSays(g, "Quedamos el sabado");
		host.home();
		join(g);
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		// Deletes "Hola", which removes it from both the list and the local DB; "Quedamos el
		// sabado" becomes row 0.
		contextMenu(messages, 0, R.id.delete);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals(1, VehwayData.getAllGroupMessageByChatKey(chat, String.valueOf(g)).size());
		// Copying row 0 puts its text on the clipboard.
		contextMenu(messages, 0, R.id.copy);
		ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Quedamos el sabado", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void pushForAGroupMessageNotifiesOrUpdatesTheOpenChat() throws Exception {
		long g = otherGroup("Ruteros");
		// Pushes reach the app only after the relaunch has registered this device.
		relaunchedHome();
		join(g);
		list(myGroups()); // the group is kept on this device
		otherSays(g, "Hola");
		poll();
		// The notification id is the group id narrowed to int.
		Notification n = notification((int) g);
		assertEquals("Ruteros", shadowOf(n).getContentTitle().toString());
		// The text is the count of new messages followed by new_message, and the group is marked
		// unread locally.
		assertEquals("1 " + host.front().getString(R.string.new_message), shadowOf(n).getContentText().toString());
		assertEquals(0, (int) VehwayData.getGroupChatByKey(host.front(), String.valueOf(g)).get_read());

		// the tap opens the group chat with the message
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		// Starts the chat with the intent the notification would fire, and checks that opening it
		// clears the notification.
		host.start(RBGrupoCommunicationActivity.class, tap);
		settle();
		RBGrupoCommunicationActivity chat = host.front();
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		assertEquals(1, messages.getAdapter().getCount());
		assertNull(notification((int) g));

		// A message that arrives while this chat is open is added to the list and raises no
		// notification.
		otherSays(g, "Quedamos el sabado");
		poll();
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("Quedamos el sabado", ((GroupMessage) messages.getItemAtPosition(1)).get_Message().getValue());
		assertNull(notification((int) g));
	}

	@Test
	public void pushForAGroupInvitationNotifiesAndOpensMyGroups() throws Exception {
		long g = otherGroup("Ruteros");
		relaunchedHome();
		otherPost("groupchat/invite", "v", myVehicle(), "c", g);
		poll();
		Notification n = notification((int) g);
		assertEquals("Ruteros", shadowOf(n).getContentTitle().toString());
		// The invitation text names ana and the group.
		assertEquals("ana te invita al grupo Ruteros", shadowOf(n).getContentText().toString());

		// The invitation's tap opens my groups, where the group shows as unconfirmed.
		host.start(RBMisGruposActivity.class, shadowOf(n.contentIntent).getSavedIntent());
		settle();
		ListView list = list(host.front());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(0, (int) ((ChatGroupDB) list.getItemAtPosition(0)).get_isConfirmed());
	}

	// ------------------------------------------------------------ rules and error paths

	@Test
	public void noGroupsSaysSo() throws Exception {
		host.home();
		RBMisGruposActivity groups = myGroups();
		assertEquals(0, list(groups).getAdapter().getCount());
		TextView empty = groups.findViewById(R.id.empty);
		assertEquals(View.VISIBLE, empty.getVisibility());
		// With no groups, the empty view shows empty_groups.
		assertEquals(groups.getString(R.string.empty_groups), empty.getText().toString());
	}

	@Test
	public void createGroupNeedsNameAndDescription() throws Exception {
		host.home();
		click(myGroups(), R.string.groups_create);
		RBCrearGrupoActivity create = host.front();
		// A save with both fields empty reports the name first; the description is reported only
		// once a name is set.
		click(create, R.string.save);
		assertEquals(create.getString(R.string.name_empty), dialog(create, "error_fragment"));
		((EditText) create.findViewById(R.id.group_name)).setText("Clasicos");
		click(create, R.string.save);
		settle();
		assertEquals(create.getString(R.string.desc_empty), dialog(create, "error_fragment"));
		// A failed save stays on the create screen and sends nothing to the server.
		assertSame(create, host.front());
		assertTrue(host.server.groups.isEmpty());
	}

	@Test
	public void ownPredefinedTextIsSentOnlyWhileMyMessagesAreOn() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		join(g);
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		// label_add opens the form for one of my own predefined texts.
		chat.findViewById(R.id.label_add).performClick();
		((EditText) chat.findViewById(R.id.tag)).setText("Voy de camino");
		click(chat, R.string.accept);
		// My own texts follow the built-in ones, so the first one sits at index = number of
		// built-ins; with 5 built-ins it is position 5.
		int own = chat.getResources().getStringArray(R.array.mensajes_predef).length;
		pickPredefined(chat, own);
		assertEquals("Voy de camino", value(host.server.groupMessages.values().iterator().next()));

		// messages turned off on another device: only the built-in texts go
		host.server.users.get(DataManager.sharedManager().getUserDto().get_UserId()).addProperty("_PrivacyCheck1", false);
		chat.onBackPressed();
		settle();
		chat = openGroup("Ruteros");
		pickPredefined(chat, own);
		// My own text is refused with a toast and the server count stays 1, while built-in text 0
		// still goes.
		assertEquals(chat.getString(R.string.text_cant_send_message_predef), ShadowToast.getTextOfLatestToast());
		assertEquals(1, host.server.groupMessages.size());
		pickPredefined(chat, 0);
		assertEquals(2, host.server.groupMessages.size());
	}

	private void pickPredefined(RBGrupoCommunicationActivity chat, int position) {
		// Opens the tray through layoutsticker, then its predefined tab, and taps the row at this
		// position.
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_predefinidos).performClick();
		shadowOf((ListView) chat.findViewById(R.id.gv_predefinidos)).performItemClick(position);
		settle();
	}

	@Test
	public void onlyMembersSendAndEmptyTextIsNotSent() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		RBMisGruposActivity groups = myGroups();
		search(groups, "ruteros");
		shadowOf(list(groups)).performItemClick(0);
		settle();
		RBGrupoCommunicationActivity chat = host.front();
		((EditText) chat.findViewById(R.id.et_chat)).setText("Hola");
		send(chat, R.id.bt_enviar);
		// A non-member's send is refused with a dialog.
		assertEquals(chat.getString(R.string.user_in_not_member), dialog(chat, "text_fragment"));

		// After joining, an empty text field sends nothing, neither to the server nor to the list.
		send(chat, R.id.btnUnion);
		((EditText) chat.findViewById(R.id.et_chat)).setText("");
		send(chat, R.id.bt_enviar);
		assertTrue(host.server.groupMessages.isEmpty());
		assertEquals(0, ((ListView) chat.findViewById(R.id.list_detail_communication)).getAdapter().getCount());
	}

	@Test
	public void blockedMemberCannotReadNorWrite() throws Exception {
		long g = otherGroup("Ruteros");
		otherSays(g, "Hola");
		host.home();
		join(g);
		// The u field carries my user id, not my car id.
		otherPost("groupchat/userblock", "c", g, "u", DataManager.sharedManager().getUserDto().get_UserId());
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		// A blocked member sees an error dialog, finds the input and send controls disabled, and
		// sees none of the group's messages.
		assertEquals("Has sido bloqueado en este grupo", dialog(chat, "error_fragment"));
		assertFalse(chat.findViewById(R.id.et_chat).isEnabled());
		assertFalse(chat.findViewById(R.id.bt_enviar).isEnabled());
		assertFalse(chat.findViewById(R.id.adjuntar).isEnabled());
		assertEquals(0, ((ListView) chat.findViewById(R.id.list_detail_communication)).getAdapter().getCount());
	}

	@Test
	public void invitingAMemberAgainShowsTheError() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		join(g);
		// ana's car is my contact and already a member, so inviting her again makes the server
		// return an error, which is shown as a dialog.
		contact(otherToken, otherVehicle);
		RBInfoGrupoActivity info = info(openGroup("Ruteros"));
		info.findViewById(R.id.btnAddMember).performClick();
		settle();
		shadowOf((ListView) ((Activity) host.front()).findViewById(R.id.lv_contactos)).performItemClick(0);
		settle();
		assertSame(info, host.front());
		assertEquals("Ya es miembro del grupo", dialog(info, "error_fragment"));
	}

	@Test
	public void newOwnerIsToldOnceWhenTheCreatorLeaves() throws Exception {
		long g = otherGroup("Ruteros");
		host.home();
		join(g);
		RBMisGruposActivity groups = myGroups();
		otherPost("groupchat/leave", "v", otherVehicle, "c", g);
		groups.onBackPressed();
		settle();
		RBGrupoCommunicationActivity chat = openGroup("Ruteros");
		assertEquals(chat.getString(R.string.new_owner_text), dialog(chat, "text_fragment"));
		chat.onBackPressed();
		settle();
		chat = openGroup("Ruteros");
		// Opening the chat a second time shows no owner dialog.
		assertNull(dialog(chat, "text_fragment"));
	}

	/**
	 * Home, on a phone that has run the app before: the push registration of the first run goes
	 * to the server with the login of the second, so the server can reach this device.
	 */
	private void relaunchedHome() throws Exception {
		host.home();
		// launch starts the app again over the first run; run(1500) then lets the registration and
		// login reach the server.
		host.launch();
		host.run(1500);
		host.settle();
	}

	/** Lets the GCM stand-in poll the stub server and hand the pushes over. */
	private void poll() {
		host.run(3500);
		host.settle();
		host.run(100);
	}

	private static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with this id is shown; the tests that expect a cleared
		// notification use this.
		return shadowOf(nm).getNotification(id);
	}

	/** Long-presses the list row and picks this item of the context menu. */
	private void contextMenu(ListView list, int position, int item) {
		// Runs first so the list has laid out its child views. The child index is relative to the
		// first visible row.
		host.run(100);
		assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView items = menu.getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			// Clicks the menu entry with this item id; nothing is clicked if no entry matches.
			if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == item) shadowOf(menu).clickOnItem(i);
		}
		settle();
	}

	private static void swipe(View v, float fromX, float toX) {
		// Only a down event and an up event 100 apart in time at y 10, with no move events in
		// between.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, toX, 10, 0));
	}

	private static View memberRow(RBInfoGrupoActivity info, String alias) {
		ViewGroup rows = info.findViewById(R.id.lv_members);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Matches the row's user_name text exactly. A test fails with AssertionError when no
			// row carries that alias.
			if (alias.contentEquals(((TextView) rows.getChildAt(i).findViewById(R.id.user_name)).getText())) return rows.getChildAt(i);
		}
		throw new AssertionError("no row of " + alias);
	}

	/** My car creates a group on the server, as from another session of mine; returns its id. */
	private long myGroup(String name) throws Exception {
		// Posted with my token and my car as creator, so it needs host.home() first.
		return host.post("groupchat/save", "c", "{\"GroupChat\":{\"_CreatorVehicleKey\":" + myVehicle() + ",\"_Name\":\"" + name
				+ "\",\"_Description\":\"" + name + " desc\"}}", myToken()).getAsJsonObject("GroupChat").get("_GroupChatId").getAsLong();
	}

	/** From the group chat, taps its header: the group's info screen. */
	private RBInfoGrupoActivity info(RBGrupoCommunicationActivity chat) {
		// The chat's header view opens the info screen.
		chat.findViewById(R.id.layout_userinfo).performClick();
		settle();
		return host.front();
	}

	/** My car's member record of the group on the server, or null. */
	private JsonObject member(long group) {
		return member(group, myVehicle());
	}

	private JsonObject member(long group, long car) {
		// Linear scan for the record whose group key and member car both match.
		for (JsonObject m : host.server.groupMembers.values()) {
			if (m.get("_GroupChatKey").getAsLong() == group && m.get("_VehicleMemberKey").getAsLong() == car) return m;
		}
		// Null means no record, which the leave and decline tests assert.
		return null;
	}

	/** The text of the DialogHelper dialog with this tag the activity shows, or null. */
	private static String dialog(FragmentActivity a, String tag) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
		// The dialog's text is read from the fragment's "text" argument. Null means no fragment
		// with this tag is attached.
		return f == null ? null : f.getArguments().getString("text");
	}

	private void send(Activity a, int button) {
		// Taps, then settles so the request and its UI update finish.
		a.findViewById(button).performClick();
		settle();
	}

	private void settle() {
		// Runs the clock a little so posted work becomes due, then drains it.
		host.run(100);
		host.settle();
	}

	/** The other user posts a text to the group. */
	private void otherSays(long group, String text) throws Exception {
		// Sent as free text (TEXTO-LIBRE) from ana's car, with ana's token.
		host.post("groupchat/send", "m", "{\"GroupMessage\":{\"_GroupChatKey\":" + group + ",\"_SenderVehicleKey\":" + otherVehicle
				+ ",\"_FunctionalityCode\":\"TEXTO-LIBRE\",\"_Message\":{\"_Value\":\"" + text + "\"}}}", otherToken);
	}

	/** My car joins the group on the server, as from another device. */
	private void join(long group) throws Exception {
		// Builds the form "v=<my car>&c=<group>" and posts it with my token, as if from my other
		// device.
		host.post("groupchat/join", "v=" + myVehicle() + "&c", String.valueOf(group), myToken());
	}

	/** From Home, opens my groups and taps the row of this group. */
	private RBGrupoCommunicationActivity openGroup(String name) throws Exception {
		ListView list = list(myGroups());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Taps every row whose name matches. With no match nothing is tapped and the list
			// stays in front.
			if (name.equals(((ChatGroupDB) list.getItemAtPosition(i)).get_name())) shadowOf(list).performItemClick(i);
		}
		settle();
		return host.front();
	}

	/** Taps the view showing this text. */
	private void click(Activity a, int text) {
		// Finds the view by its visible text, so the text resource must be on a shown TextView or
		// Button.
		View v = find(a.getWindow().getDecorView(), a.getString(text));
		assertNotNull(a.getString(text), v);
		v.performClick();
		// Only runs the clock briefly and does not settle, so callers that need a request finished
		// call settle() themselves.
		host.run(100);
	}

	private static View find(View v, String text) {
		// Depth-first search that returns the first shown TextView whose text is exactly this one;
		// Buttons count, as they are TextViews.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Answers the image chooser the activity opened with a picture from the gallery. */
	private void pick(Activity a) throws Exception {
		// The short run lets the activity record its chooser intent in host.outside.
		host.run(50);
		// Takes the most recent outside intent, which must be a chooser.
		Intent chooser = host.outside.remove(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File f = File.createTempFile("pic", ".jpg");
		// A real 8x8 JPEG in a temp file, so the app gets a readable image file.
		BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "jpg", f);
		// Delivers RESULT_OK with the file's Uri as the answer to that chooser.
		shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}
}
