/*
 * Static data-access helpers for the local tables CHAT, MESSAGES, CHATGROUPDB, GROUPMESSAGEDB,
 * PREDEFINIDOS and HIDDENCAMPAIGNS. Each query or update method first gets a handle from
 * getDbReadable or getDbWritable, which open one connection each through VehwaySQLiteHelper on
 * first use and cache it in static fields shared by every caller. Read methods run a query, walk
 * the cursor, hand each row to Database.getObjectByCursor and cast the result, close the cursor,
 * then return a list, one object, a count or null. Some writes only flag rows through _status or
 * _read, while others delete rows outright.
 */
package com.torderia.person2vehicle.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

public class VehwayData {
    /**
     * Cached writable handle, null until the first getDbWritable call; this class never closes or
     * resets it, so the same connection serves the whole process.
     */
    public static SQLiteDatabase dbWritable = null;
    /**
     * Cached handle from getReadableDatabase, filled lazily by getDbReadable and kept for the life
     * of the process.
     */
    public static SQLiteDatabase dbReadable = null;

    /*---------------------------------------------------------------------------------------------
     *-----------------------------MESSAGELOG----------------------------------------------------
     *---------------------------------------------------------------------------------------------*/
    public static ArrayList<Messages> getReadMessageLogByChatKey(Context context, String chatKey) {
        SQLiteDatabase db = getDbReadable(context);
        // Only rows with _status 1 are returned, so messages hidden by deleteMessagelog (which
        // sets _status 0) drop out; the rest come oldest first.
        String sql = "SELECT * FROM MESSAGES" + " WHERE _chatKey=? AND _status=1" +
                " ORDER BY _date ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey)});
        ArrayList<Messages> messages = new ArrayList<Messages>();
        // moveToFirst is false on an empty result, so a chat with no matching messages yields an
        // empty list, never null.
        if (c.moveToFirst()) {
            do {
                Messages chat = (Messages) Database.getObjectByCursor(db, Messages.class, c);
                messages.add(chat);
            } while (c.moveToNext());
        }
        c.close();
        return messages;
    }

    public static Messages getLastMessageLogByChatKey(Context context, String chatKey) {
        SQLiteDatabase db = getDbReadable(context);
        // No _status filter here, so a message hidden by deleteMessagelog can still be returned;
        // DESC with LIMIT 1 picks the newest row, and the result is null when the chat has none.
        String sql = "SELECT * FROM MESSAGES" + " WHERE _chatKey=?" +
                " ORDER BY _date DESC LIMIT 1";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey)});
        Messages messages = null;
        if (c.moveToFirst()) {
            messages = (Messages) Database.getObjectByCursor(db, Messages.class, c);
        }
        c.close();
        return messages;
    }
    /*---------------------------------------------------------------------------------------------
     *-----------------------------CHAT----------------------------------------------------------
     *---------------------------------------------------------------------------------------------*/

    public static ArrayList<Chat> getChatsByUserAndVehicle(Context context, String userId,
                                                           String userVehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // Both the user id and the vehicle key must match; results come oldest _date first.
        String sql = "SELECT * FROM CHAT" + " WHERE _userId=?" +
                " AND _userVehicleKey=? ORDER BY _date" +
                " ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userId), String.valueOf(userVehicleKey)});
        ArrayList<Chat> chats = new ArrayList<Chat>();
        if (c.moveToFirst()) {
            do {
                Chat chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
                chats.add(chat);
            } while (c.moveToNext());
        }
        c.close();
        return chats;
    }

    public static Long getLastTimestampChatsByVehicle(Context context, String userVehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // Every chat of the vehicle is read and parsed; the ORDER BY does not decide the result
        // because the loop below keeps the largest value itself.
        String sql = "SELECT * FROM CHAT" + " WHERE _userVehicleKey=?" +
                " ORDER BY _date ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userVehicleKey)});
        int pos = 0;
        Long date = null;
        if (c.moveToFirst()) {
            do {
                Chat chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
                // _date is stored as TEXT, so it is parsed here; a value that is not a whole
                // number makes Long.parseLong throw NumberFormatException.
                Long aux = Long.parseLong(chat.get_date());
                // The first row (pos 0) seeds date, so the later comparison never unboxes a null.
                // For _date values "100", "300", "200" the result goes 100, then 300, and stays
                // 300. With no rows the method returns null.
                if (pos > 0) {
                    if (aux > date) {
                        date = aux;
                    }
                } else {
                    date = aux;
                }
                pos++;
            } while (c.moveToNext());
        }
        c.close();
        return date;
    }

    public static Chat getChatByChatKey(Context context, String chatKey) {
        SQLiteDatabase db = getDbReadable(context);
        // _chatKey is the primary key of CHAT, so at most one row matches and the loop below
        // yields it or leaves chat null.
        String sql = "SELECT * FROM CHAT" + " WHERE _chatKey=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey)});
        Chat chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static Chat getChatByChatKeyAndVehicle(Context context, String chatKey, String vehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // At most one row can match, since _chatKey alone is already unique; the extra vehicle
        // condition only turns a chat of another vehicle into a null result.
        String sql = "SELECT * FROM CHAT" + " WHERE _chatKey=?" + " and _userVehicleKey=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey), String.valueOf(vehicleKey)});
        Chat chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static Chat getNewChatByVehicle(Context context, String vehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // _leido defaults to 1 in the schema, so only rows stored with _leido 0 match; without
        // ORDER BY, when several match, the one kept is whichever the cursor returns last.
        String sql = "SELECT * FROM CHAT" + " WHERE _userVehicleKey=?" + " AND _leido=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(vehicleKey)});
        Chat chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static Chat getChatByRegCode(Context context, String _regCode) {
        SQLiteDatabase db = getDbReadable(context);
        // _regCode is not unique in CHAT, so with several matches the loop overwrites chat and the
        // last row the cursor yields wins.
        String sql = "SELECT * FROM CHAT" + " WHERE _regCode=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(_regCode)});
        Chat chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static Chat getChatByUserVehicleKeyAndVehicleKey(Context context, String _receiverKey, String _vehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // The first argument is matched against _receiverVehicleKey and the second against
        // _userVehicleKey; with several matches the last row read is returned.
        String sql = "SELECT * FROM CHAT" + " WHERE _receiverVehicleKey=?" +
                " and _userVehicleKey=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(_receiverKey), String.valueOf(_vehicleKey)});
        Chat chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (Chat) Database.getObjectByCursor(db, Chat.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    /*---------------------------------------------------------------------------------------------
     *-----------------------------MESSAGELOG----------------------------------------------------
     *---------------------------------------------------------------------------------------------*/
    public static Messages getMessageLogById(Context context, String messagelogId) {
        SQLiteDatabase db = getDbReadable(context);
        // The id is bound as text; because the column has integer affinity, SQLite converts the
        // bound value for the comparison, so "42" matches row 42. The primary key means at most
        // one result.
        String sql = "SELECT * FROM MESSAGES" + " WHERE _messageLogId=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(messagelogId)});
        Messages messages = null;
        if (c.moveToFirst()) {
            messages = (Messages) Database.getObjectByCursor(db, Messages.class, c);
        }
        c.close();
        return messages;
    }
    public static void updateMessages(Context context, String chatKey) {

        SQLiteDatabase db = getDbWritable(context);
        ContentValues cv = new ContentValues();
        // Marks every message of the chat as read, including rows already hidden with _status 0.
        cv.put("_read", Integer.valueOf(1));
        db.update("MESSAGES", cv, "_chatKey =?", new String[]{String.valueOf(chatKey)});

    }

    public static void deleteMessagelog(Context context, String messagelogId) {

        SQLiteDatabase db = getDbWritable(context);
        ContentValues cv = new ContentValues();
        // Soft delete: the row stays in MESSAGES but getReadMessageLogByChatKey stops returning
        // it.
        cv.put("_status", Integer.valueOf(0));
        db.update("MESSAGES", cv, "_messageLogId =?", new String[]{String.valueOf(messagelogId)});

    }
    /*---------------------------------------------------------------------------------------------
     *-----------------------------CHAT----------------------------------------------------------
     *---------------------------------------------------------------------------------------------*/
    public static void deleteChat(Context context, String chatKey) {
        SQLiteDatabase db = getDbWritable(context);
        // Both deletes are hard and run without a transaction, so if the second statement fails
        // the messages are already gone while the CHAT row remains.
        db.execSQL("DELETE FROM MESSAGES WHERE _chatKey=?", new Object[]{String.valueOf(chatKey)});
        db.execSQL("DELETE FROM CHAT WHERE _chatKey=?", new Object[]{String.valueOf(chatKey)});
    }


    public static int hasMessages(Context context, Long regcode) {

        SQLiteDatabase db = getDbWritable(context);

        // The regcode goes into the SQL as its decimal text inside quotes; the integer affinity of
        // _senderId converts '123' back to 123 for the match. A null regcode throws
        // NullPointerException at toString. The count includes hidden (_status 0) messages.
        String sql ="Select count(*) from MESSAGES where _senderId='"+regcode.toString()+"'";
        Cursor c1 = db.rawQuery(sql, null);
        int rowcount = 0 ;
        if(c1.moveToFirst()){
            rowcount = c1.getInt(0);
        }
        c1.close();
        return rowcount;
    }

    public static void updateChat(Context context, String chatKey) {
        SQLiteDatabase db = getDbWritable(context);
        ContentValues cv = new ContentValues();
        // Sets _status back to 1, the same value the CHAT column defaults to.
        cv.put("_status", Integer.valueOf(1));
        db.update("CHAT", cv, "_chatKey =?", new String[]{String.valueOf(chatKey)});
    }


    /**
     * Only CHAT and MESSAGES are emptied; the tables themselves stay, and group chats, group
     * messages, presets and hidden campaigns are untouched.
     */
    public static void deleteAll(Context context) {
        SQLiteDatabase db = getDbWritable(context);
        Vector<String> v = new Vector<String>();
        v.add("CHAT");
        v.add("MESSAGES");
        for (int i = 0; i < v.size(); i++) {
            db.execSQL("DELETE FROM " + v.get(i));
        }
    }


    /*---------------------------------------------------------------------------------------------
     *-----------------------------GROUP_CHAT----------------------------------------------------
     *---------------------------------------------------------------------------------------------*/


    public static ChatGroupDB getGroupChatByKey(Context context, String chatKey) {
        SQLiteDatabase db = getDbReadable(context);
        // CHATGROUPDB is keyed by (_groupKey, _userVehicleKey), so one group key can have a row
        // per vehicle; matching on the group key alone keeps whichever row the cursor returns
        // last.
        String sql = "SELECT * FROM CHATGROUPDB"
                + " WHERE _groupKey=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey)});
        ChatGroupDB chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (ChatGroupDB) Database.getObjectByCursor(db,
                        ChatGroupDB.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static int hasNewGroupChatByVehicle(Context context, String vehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // The _read column has no default, so rows inserted without it hold NULL and are not
        // counted, because NULL = 0 is not true in SQL.
        String sql = "SELECT COUNT(*) FROM CHATGROUPDB"
                + " WHERE _userVehicleKey=?" +
                " AND _read=0";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(vehicleKey)});
        int count = 0;
        if (c.moveToFirst()) {
            count = c.getInt(0);
        }
        c.close();
        return count;
    }

    public static ChatGroupDB getGroupChatByChatKeyAndVehicle(Context context, String chatKey, String vehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // Filters on _creatorVehicleKey rather than _userVehicleKey; several member rows of the
        // same group can share one creator, and the last one read is kept.
        String sql = "SELECT * FROM CHATGROUPDB WHERE _groupKey" +
                "=?" + " and _creatorVehicleKey=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey), String.valueOf(vehicleKey)});
        ChatGroupDB chat = null;
        if (c.moveToFirst()) {
            do {
                chat = (ChatGroupDB) Database.getObjectByCursor(
                        db, ChatGroupDB.class, c);
            } while (c.moveToNext());
        }
        c.close();
        return chat;
    }

    public static GroupMessageDB getGroupMessageById(Context context, String groupMessageId) {
        SQLiteDatabase db = getDbReadable(context);
        // _groupMessageId is the primary key, so this returns the single match or null.
        String sql = "SELECT * FROM GROUPMESSAGEDB"
                + " WHERE _groupMessageId=?";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(groupMessageId)});
        GroupMessageDB messages = null;
        if (c.moveToFirst()) {
            messages = (GroupMessageDB) Database.getObjectByCursor(db, GroupMessageDB.class, c);
        }
        c.close();
        return messages;
    }

    public static Long getLastTimestampGroupChatsByVehicle(Context context, String userVehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        // _timestamp is TEXT, so this sort is by characters ("1000" before "900"); the loop below
        // still finds the numeric maximum, giving 1000 for those two rows.
        String sql = "SELECT * FROM CHATGROUPDB WHERE _userVehicleKey=?"
                + " ORDER BY _timestamp ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userVehicleKey)});
        int pos = 0;
        Long date = null;
        if (c.moveToFirst()) {
            do {
                ChatGroupDB chat = (ChatGroupDB) Database.getObjectByCursor(db, ChatGroupDB.class, c);
                // A null timestamp, or the literal text "null", counts as 0 instead of making
                // parseLong throw.
                Long aux = Long.parseLong(chat.get_timestamp() != null && !chat.get_timestamp().equals("null") ? chat.get_timestamp() : "0");
                if (pos > 0) {
                    if (aux > date) {
                        date = aux;
                    }
                } else {
                    date = aux;
                }
                pos++;
            } while (c.moveToNext());
        }
        c.close();
        // Unlike getLastTimestampChatsByVehicle, an empty result gives 0 rather than null.
        return date != null ? date : 0L;
    }

    public static void deleteGroupChatByKey(Context context, String chatKey, String userVehicleKey) {
        SQLiteDatabase db = getDbWritable(context);
        // Removes only this vehicle's row of the group; the group's rows in GROUPMESSAGEDB are
        // left in place.
        db.execSQL("DELETE FROM CHATGROUPDB"
                + " WHERE "
                + "_groupKey=? AND _userVehicleKey=?",
                new Object[]{String.valueOf(chatKey), String.valueOf(userVehicleKey)});
    }

    public static void deleteGroupMessage(Context context, String groupMessageId){
        SQLiteDatabase db = getDbWritable(context);
        db.delete("GROUPMESSAGEDB", "_groupMessageId =?", new String[]{String.valueOf(groupMessageId)});
    }

    public static ArrayList<GroupMessageDB> getAllGroupMessageByChatKey(Context context, String chatKey) {
        SQLiteDatabase db = getDbReadable(context);
        // Ordering compares the TEXT timestamps by character, so timestamps with different digit
        // counts do not sort numerically.
        String sql = "SELECT * FROM GROUPMESSAGEDB WHERE "
                + "_groupChatKey=?"
                + " ORDER BY _timestamp ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(chatKey)});
        ArrayList<GroupMessageDB> messages = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                GroupMessageDB chat = (GroupMessageDB) Database.getObjectByCursor(
                        db, GroupMessageDB.class, c);
                messages.add(chat);
            } while (c.moveToNext());
        }
        c.close();
        return messages;
    }

    public static ArrayList<ChatGroupDB> getGroupChatsByVehicleKey(Context context, String userVehicleKey) {
        SQLiteDatabase db = getDbReadable(context);
        String sql = "SELECT * FROM CHATGROUPDB WHERE _userVehicleKey=?"
                + " ORDER BY _timestamp ASC";
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(userVehicleKey)});
        ArrayList<ChatGroupDB> chats = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                ChatGroupDB chat = (ChatGroupDB) Database.getObjectByCursor(
                        db, ChatGroupDB.class, c);
                chats.add(chat);
            } while (c.moveToNext());
        }
        c.close();
        return chats;
    }
    public static ArrayList<String> getPredefinido(Context context) {
        // The AUTOINCREMENT id keeps presets in insertion order; only the text column is read, so
        // the list holds plain strings.
        SQLiteDatabase db = getDbWritable(context);
        String sql = "SELECT text FROM PREDEFINIDOS"
                + " ORDER BY id ASC";
        Cursor c = db.rawQuery(sql, null);

        ArrayList<String> mensajes = new ArrayList<String>();
        if (c.moveToFirst()) {
            do {
                mensajes.add(c.getString(0));
            } while (c.moveToNext());
        }
        c.close();
        return mensajes;
    }
    public static void addPredefinido(Context context, String text) {
        SQLiteDatabase db = getDbWritable(context);
        ContentValues cv = new ContentValues();
        cv.put("text", text);
        // The text column has no unique constraint, so adding the same text twice stores two rows.
        db.insert("PREDEFINIDOS", null, cv);

    }

    public static boolean deletePredefinido(Context context, String text){
        SQLiteDatabase db = getDbWritable(context);
        // Removes every row with exactly this text, duplicates included, and reports true when at
        // least one went away.
        int result = db.delete("PREDEFINIDOS", "text =?", new String[]{String.valueOf(text)});
        return result > 0;
    }

    public static boolean isCampaignByIdHidden(Context context, String campaignId){
        SQLiteDatabase db = getDbWritable(context);
        String sql = "SELECT campaignId FROM HIDDENCAMPAIGNS"
                + " WHERE campaignId=?";
        // Only existence matters: any matching row makes the result true.
        Cursor c = db.rawQuery(sql, new String[]{String.valueOf(campaignId)});
        boolean r = false;
        if (c.moveToFirst()) {
            r = true;
        }
        c.close();
        return r;
    }

    public static boolean deleteCampaigns(Context context){
        SQLiteDatabase db = getDbWritable(context);
        Calendar c = Calendar.getInstance();
        // endDate is TEXT and the current time in milliseconds is quoted, so SQLite compares the
        // two as text; that agrees with numeric order only when both have the same number of
        // digits. Returns true when any row was removed.
        int result = db.delete("HIDDENCAMPAIGNS", "endDate <'"+c.getTimeInMillis()+"'", null);
        return result > 0;
    }

    /*----------COGER INSTANCIA UNICA------BBDD Readable------------------------*/
    public static SQLiteDatabase getDbReadable(Context contexto) {
        // The context is used only on the first call; later calls return the cached handle
        // whatever context they pass. This helper instance is separate from the one getDbWritable
        // builds.
        if (dbReadable == null) {
            VehwaySQLiteHelper sqliteHelper = new VehwaySQLiteHelper(contexto);
            dbReadable = sqliteHelper.getReadableDatabase();
        }
        return dbReadable;
    }
    public static SQLiteDatabase getDbWritable(Context contexto) {
        // The first open through the helper runs onCreate or onUpgrade when the stored version
        // differs, so schema work happens on this call.
        if (dbWritable == null) {
            VehwaySQLiteHelper sqliteHelper = new VehwaySQLiteHelper(contexto);
            dbWritable = sqliteHelper.getWritableDatabase();
        }
        return dbWritable;
    }

}
