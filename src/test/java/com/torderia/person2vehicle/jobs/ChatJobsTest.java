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
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torderia.person2vehicle.AppHost;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.db.VehwayData;
import com.torderia.person2vehicle.ui.activity.FullScreenImageActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationActivity;
import com.torderia.person2vehicle.ui.activity.RBCommunicationHistoricActivity;
import com.torderia.person2vehicle.ui.activity.SearchResultListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Plate search and private chat jobs, each run from the app's start against
 * the stub server: Home (stored login, car 1234BCD of pepe), then as the user goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * A new host per test, stopped in tearDown.
	 */
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
	}

	@After
	public void tearDown() {
		host.stop();
	}

	// ------------------------------------------------------------ helpers

	/** Registers another user with one car on the stub server; returns its token. */
	private String other(String alias, String plate) throws Exception {
		String user = "{\"user\":{\"_Alias\":\"" + alias + "\",\"_Email\":\"" + alias + "@example.com\",\"_Pass\":\"x\"},\"userXtra\":{}}";
		// The token returned for the new user is what authorizes its vehicle save, and it is also
		// the key into server.tokens.
		String token = host.post("user", "u", user, null).get("tokenId").getAsString();
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"" + plate + "\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", token);
		return token;
	}

	/** The other user writes a text to a plate, as their own client does. */
	private JsonObject write(String token, String plate, String text) throws Exception {
		// The Chat object is left empty; the returned MessageLog carries _ChatKey and
		// _MessageLogId, which the tests use to find the notification, the local rows and the
		// server's record.
		return host.post("messagelog/send", "m", "{\"MessageLog\":{\"_FunctionalityCode\":\"TEXTO-LIBRE\",\"_Message\":{\"_Value\":\"" + text
				+ "\"},\"_ReceiverRegCode\":\"" + plate + "\"},\"Chat\":{}}", token).getAsJsonObject("MessageLog");
	}

	/**
	 * Home, on a phone that has run the app before: the push registration of the first run goes
	 * to the server with the login of the second, so the server can reach this device.
	 */
	private Activity home() throws Exception {
		// The second launch runs on the same host, with pepe's login already stored from the
		// first.
		host.home();
		host.launch();
		host.run(1500);
		host.settle();
		return host.front();
	}

	/** Home, then a plate typed into its field and the search button tapped. */
	private Activity search(String plate) throws Exception {
		Activity home = home();
		((EditText) home.findViewById(R.id.matricula)).setText(plate);
		home.findViewById(R.id.search).performClick();
		// idle() returns whatever screen the search opened: a chat, a list of results, or Home
		// itself.
		return idle();
	}

	/**
	 * run(300) lets posted and short delayed work fire, then settle finishes it; the screen in
	 * front is returned.
	 */
	private Activity idle() {
		host.run(300);
		host.settle();
		return host.front();
	}

	/** Types a text into the chat and taps send. */
	private void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_chat)).setText(text);
		// The send goes through the real button, so empty text and refusals follow the app's own
		// checks.
		chat.findViewById(R.id.bt_enviar).performClick();
		idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String str(int id) {
		// Reads strings from the running application, so expected texts match the app's resources.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Title and text of the FragmentDialogText with this tag, or null. */
	private static String[] textDialog(Activity a, String tag) {
		// Tags seen in these tests are error_fragment, progress_fragment and text_fragment; the
		// title and text are read from the fragment's arguments.
		DialogFragment f = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag(tag);
		return f == null ? null : new String[]{f.getArguments().getString("title"), f.getArguments().getString("text")};
	}

	/** Title text of the latest Dialogs.newConfirmDialog shown. */
	private static String confirmTitle() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Reads the title from the dialog's own dialog_title view, so it works only for dialogs
		// built with that layout.
		return d == null ? null : ((TextView) d.findViewById(R.id.dialog_title)).getText().toString();
	}

	/** Long-presses a row of the list and taps an item of the context menu the screen shows. */
	private void contextItem(ListView list, int position, int index) {
		// run(100) lets the list lay out its rows; getChildAt counts only visible rows, so the
		// position is offset by the first visible one.
		host.run(100);
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		host.run(100);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private long countMessages(String where, String... args) {
		// Counts on the app's own database handle, with the WHERE clause filled in from args.
		return android.database.DatabaseUtils.longForQuery(VehwayData.getDbWritable(AppManager.context), "SELECT COUNT(*) FROM MESSAGES WHERE " + where, args);
	}

	private long countChats(String where, String... args) {
		return android.database.DatabaseUtils.longForQuery(VehwayData.getDbWritable(AppManager.context), "SELECT COUNT(*) FROM CHAT WHERE " + where, args);
	}

	private JsonObject lastServerMessage() {
		// Walks the server's messages map to its final entry, or returns null when it is empty;
		// tests read it right after a send as the message just made.
		JsonObject last = null;
		for (JsonObject m : host.server.messages.values()) last = m;
		return last;
	}

	// ------------------------------------------------------------ search

	@Test
	public void searchOnePlateOpensItsChat() throws Exception {
		other("ana", "5678FGH");
		// The plate is typed with a dash, yet the chat shows "5678FGH" without it, along with
		// ana's alias and pepe's own plate.
		Activity chat = search("5678-FGH");
		assertTrue(chat instanceof RBCommunicationActivity);
		assertEquals("5678FGH", text(chat, R.id.coche_matricula));
		assertEquals("ana", text(chat, R.id.coche_propietario));
		assertEquals("1234BCD", text(chat, R.id.mi_coche));
	}

	@Test
	public void searchRules_emptyMalformedAndUnknownForeignPlate() throws Exception {
		Activity home = home();
		EditText field = (EditText) home.findViewById(R.id.matricula);
		// An empty field starts nothing: neither an error nor a progress dialog appears.
		field.setText("");
		home.findViewById(R.id.search).performClick();
		idle();
		assertNull(textDialog(home, "error_fragment"));
		assertNull(textDialog(home, "progress_fragment"));

		// A plate with a dot is refused locally with the malformed-plate error.
		field.setText("12.34");
		home.findViewById(R.id.search).performClick();
		idle();
		assertEquals(str(R.string.error_plate_malformated), textDialog(home, "error_fragment")[1]);

		// 0 results and not the current Spanish format: no registration-date lookup, "no results"
		field.setText("M-1234-AB");
		home.findViewById(R.id.search).performClick();
		assertSame(home, idle());
		assertEquals("Sin resultados", textDialog(home, "text_fragment")[1]);
	}

	@Test
	public void unregisteredPlateOffersInviteAndTakesAMessage() throws Exception {
		// The plate is typed in lower case and reaches the chat's extra and header in upper case.
		Activity chat = search("1111bbb");
		assertTrue(chat instanceof RBCommunicationActivity);
		assertEquals("1111BBB", chat.getIntent().getStringExtra("licensePlate"));
		assertEquals("1111BBB", text(chat, R.id.coche_matricula));
		// No user owns this plate, so the chat asks first whether to invite; yes sends a chooser
		// wrapping the share text.
		assertEquals(str(R.string.title_no_user), confirmTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent share = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(str(R.string.share_text_to_share), ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// The message is still sent: the server stores the plate with receiver vehicle key -1, and
		// the local chat row gets the alias "Usuario no registrado".
		send(chat, "Tus luces");
		JsonObject m = lastServerMessage();
		assertEquals("1111BBB", m.get("_ReceiverRegCode").getAsString());
		assertEquals(-1L, m.get("_ReceiverVehicleKey").getAsLong());
		assertEquals(1, countChats("_regCode=? AND _alias=?", "1111BBB", "Usuario no registrado"));
	}

	@Test
	public void pickOneOfSeveralResults() throws Exception {
		other("ana", "5678FGH");
		// a foreign car whose plate reads the same as the Spanish one with its country letter
		String luc = host.post("user", "u", "{\"user\":{\"_Alias\":\"luc\",\"_Email\":\"luc@example.com\",\"_Pass\":\"x\"},\"userXtra\":{}}", null)
				.get("tokenId").getAsString();
		host.post("vehicle/save", "v", "{\"Vehicle\":{\"_RegCode\":\"E5678FGH\",\"_CountryCode\":\"F\",\"_Type\":\"COCHE\"},\"VehicleXtra\":{},\"VehiclePrivateData\":{}}", luc);
		// Both cars match, so a list of results opens instead of a chat.
		Activity list = search("5678FGH");
		assertTrue(list instanceof SearchResultListActivity);
		ListView results = list.findViewById(android.R.id.list);
		assertEquals(2, results.getAdapter().getCount());
		// Tapping the second row opens the chat with luc's car, plate E5678FGH.
		results.performItemClick(results.getChildAt(1), 1, 1);
		Activity chat = idle();
		assertTrue(chat instanceof RBCommunicationActivity);
		assertEquals("E5678FGH", text(chat, R.id.coche_matricula));
		assertEquals("luc", text(chat, R.id.coche_propietario));
	}

	// ------------------------------------------------------------ chat

	@Test
	public void conversationsListShowsAChatStartedByAnother() throws Exception {
		String ana = other("ana", "5678FGH");
		home();
		write(ana, "1234BCD", "Tus luces encendidas");
		// No poll() runs before the tap; the row is there by the time idle() returns.
		host.front().findViewById(R.id.chats).performClick();
		Activity list = idle();
		assertTrue(list instanceof RBCommunicationHistoricActivity);
		ListView rows = list.findViewById(R.id.list_communication);
		assertEquals(1, rows.getAdapter().getCount());
		View row = rows.getChildAt(0);
		assertEquals("5678FGH", ((TextView) row.findViewById(R.id.coche_matricula)).getText().toString());
		assertEquals("Tus luces encendidas", ((TextView) row.findViewById(R.id.message)).getText().toString());
		// The conversation is stored locally as unread, with _leido "0".
		assertEquals(1, countChats("_regCode=? AND _leido=?", "5678FGH", "0"));
	}

	/** ana writes to pepe, whose phone gets the push; pepe opens the conversation from the chats list. */
	private Activity openChatFromList(String ana) throws Exception {
		home();
		write(ana, "1234BCD", "Tus luces encendidas");
		// poll() delivers the push before the chats list opens, so the list and the chat start
		// from what the push stored.
		poll();
		host.front().findViewById(R.id.chats).performClick();
		Activity list = idle();
		ListView rows = list.findViewById(R.id.list_communication);
		// The first and only row opens ana's conversation.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return idle();
	}

	@Test
	public void searchOpensAKnownConversationAndLoadsItsHistory() throws Exception {
		String ana = other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		// pepe's first message creates the conversation, and ana's reply then goes into it.
		send(chat, "Hola");
		JsonObject reply = write(ana, "1234BCD", "Ya voy");
		chat.onBackPressed();
		Activity home = idle();
		((EditText) home.findViewById(R.id.matricula)).setText("5678FGH");
		home.findViewById(R.id.search).performClick();
		chat = idle();
		assertTrue(chat instanceof RBCommunicationActivity);
		// The second search finds the existing conversation and passes its chat key, so the chat
		// screen loads its history.
		assertEquals(reply.get("_ChatKey").getAsString(), chat.getIntent().getStringExtra("chat_key"));
		assertEquals("5678FGH", text(chat, R.id.coche_matricula));
		assertEquals("ana", text(chat, R.id.coche_propietario));
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		// Both messages are listed, with ana's reply second in the other party's text view.
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals("Ya voy", ((TextView) messages.getChildAt(1).findViewById(R.id.amigo_text)).getText().toString());
		assertEquals(1, countMessages("_message=?", "Ya voy"));
		// Loading the history marks the reply on the server as sent to the device, and it is
		// stored just once locally.
		assertTrue(host.server.messages.get(reply.get("_MessageLogId").getAsLong()).get("_SentToDevice").getAsBoolean());
	}

	@Test
	public void sendFreeTextPredefinedStickerAndEmoji() throws Exception {
		other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		send(chat, "Hola");
		JsonObject m = lastServerMessage();
		assertEquals("TEXTO-LIBRE", m.get("_FunctionalityCode").getAsString());
		assertEquals("Hola", m.getAsJsonObject("_Message").get("_Value").getAsString());
		String chatKey = m.get("_ChatKey").getAsString();
		// The server's chat key is used for both local rows: one chat with ana's plate and one
		// message.
		assertEquals(1, countChats("_chatKey=? AND _regCode=?", chatKey, "5678FGH"));
		assertEquals(1, countMessages("_chatKey=? AND _message=?", chatKey, "Hola"));

		// predefined text: the tray, its tab, the first built-in text
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_predefinidos).performClick();
		ListView predef = chat.findViewById(R.id.gv_predefinidos);
		host.run(100);
		predef.performItemClick(predef.getChildAt(0), 0, 0);
		idle();
		m = lastServerMessage();
		assertEquals("TEXTO-PREDEFINIDO", m.get("_FunctionalityCode").getAsString());
		// The first of the built-in mensajes_predef texts is sent under the same chat key.
		assertEquals(chat.getResources().getStringArray(R.array.mensajes_predef)[0], m.getAsJsonObject("_Message").get("_Value").getAsString());
		assertEquals(chatKey, m.get("_ChatKey").getAsString());

		// sticker
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_stickers).performClick();
		GridView stickers = chat.findViewById(R.id.gv_stickers);
		host.run(100);
		stickers.performItemClick(stickers.getChildAt(0), 0, 0);
		idle();
		m = lastServerMessage();
		assertEquals("EMOTICONES", m.get("_FunctionalityCode").getAsString());
		// A sticker goes out as its resource entry name, taken from the first item of the stickers
		// array.
		assertEquals(chat.getResources().getResourceEntryName(chat.getResources().obtainTypedArray(R.array.stickers).getResourceId(0, 0)),
				m.get("_EmoCode").getAsString());

		// emoji into the text field, shown as an image
		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_emoticons).performClick();
		GridView emoji = chat.findViewById(R.id.gv_emoji);
		host.run(100);
		// The emoji goes into the field as one image span and is not sent; the list still has
		// three messages: text, predefined and sticker.
		emoji.getChildAt(0).performClick();
		EditText input = chat.findViewById(R.id.et_chat);
		assertTrue(input.getText().length() > 0);
		assertEquals(1, ((Spanned) input.getText()).getSpans(0, input.getText().length(), ImageSpan.class).length);
		assertEquals(3, ((ListView) chat.findViewById(R.id.list_detail_communication)).getAdapter().getCount());
	}

	@Test
	public void sendRules_emptyIgnoredAndRefusedByReceiver() throws Exception {
		String ana = other("ana", "5678FGH");
		// server.tokens maps ana's token to her user key; setting _PrivacyCheck1 to false makes
		// her refuse messages.
		host.server.users.get(host.server.tokens.get(ana)).addProperty("_PrivacyCheck1", false);
		Activity chat = search("5678FGH");
		int messages = host.server.messages.size();
		send(chat, "");
		// An empty send makes no server message.
		assertEquals(messages, host.server.messages.size());

		// ana takes no messages: the field warns when tapped, a send is refused by the server
		chat.findViewById(R.id.et_chat).performClick();
		assertEquals(str(R.string.text_cant_send_message_conf_messages_desactivated), ShadowToast.getTextOfLatestToast());
		send(chat, "Hola");
		assertEquals(messages, host.server.messages.size());
		// The refused text adds no server message and shows an error dialog.
		assertNotNull(textDialog(chat, "error_fragment"));
		// a refused photo keeps no image URL from the text before it
		sendPhoto(chat);
		assertEquals(messages, host.server.messages.size());
		ListAdapter list = ((ListView) chat.findViewById(R.id.list_detail_communication)).getAdapter();
		// The last row in the list keeps a null image URL.
		assertNull(((Messagelog) list.getItem(list.getCount() - 1)).get_ImgUrl());
	}

	@Test
	public void addAndDeletePredefinedTexts() throws Exception {
		other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		ListView predef = chat.findViewById(R.id.gv_predefinidos);
		// The count of built-in texts is taken before the user's own text is added.
		int builtIn = predef.getAdapter().getCount();
		chat.findViewById(R.id.label_add).performClick();
		assertEquals(View.VISIBLE, chat.findViewById(R.id.introduceTag).getVisibility());
		EditText tag = chat.findViewById(R.id.tag);
		View ok = ((ViewGroup) tag.getParent()).getChildAt(1); // android:onClick="onOkPressed"
		ok.performClick(); // empty: ignored, the entry stays open
		assertEquals(View.VISIBLE, chat.findViewById(R.id.introduceTag).getVisibility());
		tag.setText("Mueve el coche, por favor");
		ok.performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.introduceTag).getVisibility());
		// The new text is appended after the built-ins and also saved in the database.
		assertEquals(builtIn + 1, predef.getAdapter().getCount());
		assertEquals("Mueve el coche, por favor", predef.getAdapter().getItem(builtIn));
		assertTrue(VehwayData.getPredefinido(AppManager.context).contains("Mueve el coche, por favor"));

		chat.findViewById(R.id.layoutsticker).performClick();
		chat.findViewById(R.id.btn_predefinidos).performClick();
		host.run(100);
		// a built-in text cannot be deleted
		predef.getChildAt(0).performLongClick();
		assertEquals(str(R.string.delete_message), confirmTitle());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the delete of a built-in text shows cannot_delete and removes nothing.
		assertEquals(str(R.string.cannot_delete), textDialog(chat, "error_fragment")[1]);
		// the own one can
		predef.setSelection(builtIn); // scrolled to the end
		host.run(100);
		// The row's child index is offset by the first visible position, as in contextItem.
		predef.getChildAt(builtIn - predef.getFirstVisiblePosition()).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(builtIn, predef.getAdapter().getCount());
		// Deleting the user's text restores the built-in count and removes it from the database.
		assertFalse(VehwayData.getPredefinido(AppManager.context).contains("Mueve el coche, por favor"));
	}

	/** Taps attach and hands in a picture as the gallery's chooser returns it. */
	private void sendPhoto(Activity chat) throws Exception {
		// The chooser is answered with a file URI to a 640x480 JPEG written to the cache
		// directory, the way a gallery returns a picked image.
		chat.findViewById(R.id.adjuntar).performClick();
		idle();
		Intent chooser = host.outside.get(host.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idle();
	}

	@Test
	public void sendPhoto() throws Exception {
		other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		sendPhoto(chat);
		JsonObject m = lastServerMessage();
		assertEquals("IMAGE", m.get("_FunctionalityCode").getAsString());
		// The image is uploaded to the stub server, and the message's URL points under the
		// server's root.
		assertTrue(m.get("_ImgUrl").getAsString().startsWith(host.server.root()));
		assertFalse(host.server.files.isEmpty());
		assertEquals(1, countMessages("_imgUrl=?", m.get("_ImgUrl").getAsString()));
		// The chat row summarizes the photo with notif_image_sended instead of a text.
		assertEquals(1, countChats("_chatKey=? AND _message=?", m.get("_ChatKey").getAsString(), str(R.string.notif_image_sended)));
	}

	@Test
	public void tapAChatImageOpensItFullScreen() throws Exception {
		other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		sendPhoto(chat);
		String url = lastServerMessage().get("_ImgUrl").getAsString();
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		host.run(100);
		// The photo is the first and only message, so its row shows the image view.
		View image = messages.getChildAt(0).findViewById(R.id.chat_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		image.performClick();
		Activity full = idle();
		assertTrue(full instanceof FullScreenImageActivity);
		// The full-screen activity gets the uploaded URL in its "image" extra.
		assertEquals(url, full.getIntent().getStringExtra("image"));
	}

	@Test
	public void copyThenDeleteAMessage() throws Exception {
		String ana = other("ana", "5678FGH");
		Activity chat = openChatFromList(ana);
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		// Context item 0 copies and item 1 deletes; the copy puts the message's text on the
		// clipboard.
		contextItem(messages, 0, 0); // copy
		ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Tus luces encendidas", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		long id = lastServerMessage().get("_MessageLogId").getAsLong();
		contextItem(messages, 0, 1); // delete
		assertEquals(0, messages.getAdapter().getCount());
		// The list empties while the local row stays with _status 0, and the server records the
		// message in its hidden map.
		assertEquals(1, countMessages("_messageLogId=? AND _status=?", String.valueOf(id), "0")); // kept, marked deleted
		assertTrue(host.server.hidden.get(id) != null && !host.server.hidden.get(id).isEmpty());
	}

	@Test
	public void deleteAConversation() throws Exception {
		String ana = other("ana", "5678FGH");
		home();
		JsonObject m = write(ana, "1234BCD", "Hola");
		host.front().findViewById(R.id.chats).performClick();
		Activity list = idle();
		ListView rows = list.findViewById(R.id.list_communication);
		assertEquals(1, rows.getAdapter().getCount());
		contextItem(rows, 0, 1); // delete
		assertEquals(0, rows.getAdapter().getCount());
		// Unlike a message, a deleted conversation leaves no local chat row; the server's hidden
		// map gets the chat key, and the empty-list view shows.
		assertEquals(0, countChats("_chatKey=?", m.get("_ChatKey").getAsString()));
		assertTrue(host.server.hidden.get(m.get("_ChatKey").getAsLong()) != null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.empty_historic).getVisibility());
	}

	// ------------------------------------------------------------ pushes

	/** Lets the GCM stand-in poll the stub server and hand the pushes over. */
	private void poll() {
		// 3.5 seconds of looper time, then settle handles what the pushes started.
		host.run(3500);
		host.settle();
	}

	@Test
	public void pushForANewMessageNotifiesAndIsAcknowledged() throws Exception {
		String ana = other("ana", "5678FGH");
		home();
		JsonObject m = write(ana, "1234BCD", "Tus luces encendidas");
		poll();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's id is the chat key as an int, and its title is the sender's plate.
		Notification n = shadowOf(nm).getNotification(m.get("_ChatKey").getAsInt());
		assertNotNull(n);
		assertEquals("5678FGH", shadowOf(n).getContentTitle().toString());
		// ChatReceivedService told the server, which confirms delivery to ana's device
		assertTrue(host.server.messages.get(m.get("_MessageLogId").getAsLong()).get("_SentToDevice").getAsBoolean());
		// a tap on it opens the conversation with the message
		n.contentIntent.send();
		Activity chat = idle();
		assertTrue(chat instanceof RBCommunicationActivity);
		assertEquals("5678FGH", text(chat, R.id.coche_matricula));
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		// The tapped notification opens the conversation with ana's one message.
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("Tus luces encendidas", ((TextView) messages.getChildAt(0).findViewById(R.id.amigo_text)).getText().toString());
	}

	@Test
	public void pushForANewMessageUpdatesTheOpenChat() throws Exception {
		String ana = other("ana", "5678FGH");
		Activity chat = openChatFromList(ana);
		write(ana, "1234BCD", "Y el freno de mano");
		poll();
		// The push updates the chat already in front: the same activity lists two messages, and
		// the new one is stored once.
		assertSame(chat, host.front());
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		assertEquals(2, messages.getAdapter().getCount());
		assertEquals(1, countMessages("_message=?", "Y el freno de mano"));
	}

	@Test
	public void tapOnANotificationTurnsTheOpenChatToItsConversation() throws Exception {
		String ana = other("ana", "5678FGH");
		// The open chat belongs to the unregistered plate, and the tapped notification is for
		// ana's separate conversation.
		Activity chat = search("1111bbb");
		send(chat, "Tus luces");
		JsonObject m = write(ana, "1234BCD", "Ya voy");
		poll();
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf(nm).getNotification(m.get("_ChatKey").getAsInt()).contentIntent.send();
		idle();
		// The same activity instance stays in front and takes over ana's conversation.
		assertSame(chat, host.front());
		// a reply goes to ana's conversation, which keeps her plate, not the plate-only one's
		send(chat, "Gracias");
		// The reply is stored under ana's chat key with her plate 5678FGH.
		assertEquals(1, countChats("_chatKey=? AND _regCode=?", m.get("_ChatKey").getAsString(), "5678FGH"));
	}

	@Test
	public void deliveryTickWhenTheOtherReads() throws Exception {
		String ana = other("ana", "5678FGH");
		Activity chat = search("5678FGH");
		send(chat, "Hola");
		ListView messages = chat.findViewById(R.id.list_detail_communication);
		host.run(100);
		// Right after sending, only the first tick shows; the second stays invisible until the
		// other side loads the chat.
		assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.tick1).getVisibility());
		assertEquals(View.INVISIBLE, messages.getChildAt(0).findViewById(R.id.tick2).getVisibility());
		// ana's client loads the chat: the server marks it delivered and pushes the check
		JsonObject m = lastServerMessage();
		// Stands in for ana's client: a history request for the chat, sent with her token after
		// "Basic", which the server accepts with 200.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(host.server.root() + "s/messagelog/historic?ck="
				+ m.get("_ChatKey").getAsString() + "&t=0&p=1").openConnection();
		c.setRequestProperty("Authorization", "Basic " + ana);
		assertEquals(200, c.getResponseCode());
		poll();
		host.run(100);
		// The push from that request, delivered by poll(), turns on the second tick in the same
		// row.
		assertEquals(View.VISIBLE, messages.getChildAt(0).findViewById(R.id.tick2).getVisibility());
	}
}
