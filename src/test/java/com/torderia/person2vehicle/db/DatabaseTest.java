/*
 * Checks the local SQLite layer from write to read to delete. setUp drops the database handles
 * cached in VehwayData's statics and opens a writable one on this test's application. The test
 * then saves one Chat and two Messages through Database.saveData and reads them back through
 * VehwayData's queries. It saves the read chat again with a changed read flag, which must replace
 * the row rather than add one, and ends by deleting one message and then the chat. The message
 * helper puts every message in chat "42", so all queries here look at that one conversation.
 */
package com.torderia.person2vehicle.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The ORM's round trip: Database.saveData writes a chat and its messages, VehwayData reads them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	private Context context;
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		// Clearing both handles makes getDbWritable open its database on the current application
		// context instead of handing back one cached by an earlier test.
		VehwayData.dbWritable = null; // a new process of the app opens its database anew
		VehwayData.dbReadable = null;
		context = RuntimeEnvironment.getApplication();
		db = VehwayData.getDbWritable(context);
	}

	/**
	 * Builds an unread message in chat "42" from sender "8" (plate 5678FGH) to receiver "9" (plate
	 * 1234BCD); only id, date and text vary between calls.
	 */
	private static Messages message(String id, String date, String text) {
		Messages m = new Messages();
		m.set_messageLogId(id);
		m.set_chatKey("42");
		m.set_date(date);
		m.set_message(text);
		m.set_senderId("8");
		m.set_receiverId("9");
		m.set_senderRegCode("5678FGH");
		m.set_receiverRegCode("1234BCD");
		m.set_read(0);
		return m;
	}

	@Test
	public void chatAndMessagesSavedAreReadBackAndReplaced() {
		// User 9 in vehicle 10 talks to vehicle 8; the alias and message hold single quotes and
		// accented characters, and the asserts below expect them back unchanged.
		Chat chat = new Chat();
		chat.set_chatKey("42");
		chat.set_userId("9");
		chat.set_userVehicleKey("10");
		chat.set_receiverVehicleKey("8");
		chat.set_regCode("5678FGH");
		chat.set_alias("O'Neill");
		chat.set_message("¿Dónde 'estás'?");
		chat.set_date("2000");
		chat.set_messageLogId("7");
		chat.set_leido(0);
		assertTrue(Database.saveData(db, chat));
		// Message 7 is saved before message 6 although its date, 2000, is later than 6's 1000, so
		// the read order below can only come from the dates.
		assertTrue(Database.saveData(db, message("7", "2000", "¿Dónde 'estás'?")));
		assertTrue(Database.saveData(db, message("6", "1000", "Hola")));

		Chat back = VehwayData.getChatByChatKey(context, "42");
		assertEquals("O'Neill", back.get_alias());
		assertEquals("¿Dónde 'estás'?", back.get_message());
		assertEquals("8", back.get_receiverVehicleKey());
		assertEquals(Integer.valueOf(0), back.get_leido());
		// _status is never set on this chat, so the 1 read back has to come from the table's
		// default.
		assertEquals(Integer.valueOf(1), back.get_status()); // column default
		assertEquals(1, VehwayData.getChatsByUserAndVehicle(context, "9", "10").size());
		// The chat's date string "2000" comes back as the Long 2000, the newest timestamp among
		// vehicle 10's chats.
		assertEquals(Long.valueOf(2000), VehwayData.getLastTimestampChatsByVehicle(context, "10"));
		// getNewChatByVehicle returns this chat only because its _leido is still 0.
		assertEquals(back.get_chatKey(), VehwayData.getNewChatByVehicle(context, "10").get_chatKey()); // unread

		ArrayList<Messages> messages = VehwayData.getReadMessageLogByChatKey(context, "42");
		assertEquals(2, messages.size());
		assertEquals("Hola", messages.get(0).get_message()); // oldest first
		assertEquals("¿Dónde 'estás'?", messages.get(1).get_message());
		assertEquals("5678FGH", messages.get(1).get_senderRegCode());
		// Message 7 is the last one because its date 2000 is the later of the two.
		assertEquals("7", VehwayData.getLastMessageLogByChatKey(context, "42").get_messageLogId());

		// saving the read row again replaces it, not adds one
		back.set_leido(1);
		// back comes from the database with chat key "42", so this second save hits the same key.
		assertTrue(Database.saveData(db, back));
		assertEquals(Integer.valueOf(1), VehwayData.getChatByChatKey(context, "42").get_leido());
		assertEquals(1, VehwayData.getChatsByUserAndVehicle(context, "9", "10").size());
		// With _leido now 1, vehicle 10 has no unread chat left, so the query yields null.
		assertEquals(null, VehwayData.getNewChatByVehicle(context, "10"));

		// a deleted message is kept but no longer read; deleting the chat takes its messages
		VehwayData.deleteMessagelog(context, "6");
		assertEquals(1, VehwayData.getReadMessageLogByChatKey(context, "42").size());
		VehwayData.deleteChat(context, "42");
		assertEquals(null, VehwayData.getChatByChatKey(context, "42"));
		// Message 7 was never deleted on its own, so its absence shows that deleteChat also
		// removed the chat's messages.
		assertEquals(null, VehwayData.getMessageLogById(context, "7"));
	}
}
