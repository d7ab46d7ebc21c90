/*
 * Defines the schema of the VEHWAY_DB SQLite database and opens it at version 135. onCreate and
 * onUpgrade both run createTables, whose IF NOT EXISTS statements add any missing tables and leave
 * existing ones alone. Upgrades from below version 134 add missing CHATGROUPDB columns, then copy
 * every row into a new table keyed by (_groupKey, _userVehicleKey), drop the old table and rename
 * the copy into its place. clearTables drops all six tables.
 */
package com.torderia.person2vehicle.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Vector;

public class VehwaySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * _leido and _status both default to 1, so a new row counts as read and active unless it is
	 * stored otherwise.
	 */
	private String sqlCreateTablaCHAT = "CREATE"
			+ " TABLE IF NOT EXISTS CHAT (_chatKey "
			+ "TEXT PRIMARY KEY, _userVehicleKey TEXT, _receiverVehicleKey TEXT, _userId TEXT, _messageLogId INTEGER, _receiverId INTEGER, _senderId INTEGER, "
			+ "_regCode TEXT, _message TEXT, _alias TEXT,_date TEXT, _avatar TEXT, _userRegCode TEXT, _leido INTEGER DEFAULT 1, _status INTEGER DEFAULT 1)";

	/**
	 * _read defaults to 0 and _status to 1; deleteMessagelog sets _status 0 to hide a row.
	 */
	private String sqlCreateTablaMESSAGES = "CREATE TABLE IF NOT EXISTS MESSAGES ( _messageLogId"
			+ " INTEGER PRIMARY KEY, _chatKey TEXT, _receiverId INTEGER, _senderId INTEGER, "
			+ "_receiverRegCode TEXT, _senderRegCode TEXT, _message TEXT, _date NUMERIC, _read INTEGER DEFAULT 0, "
			+ "_received INTEGER DEFAULT 0, _imgUrl TEXT, _emoCode TEXT, _status INTEGER DEFAULT 1)";

	private String sqlCreateTablaPREDEFINIDOS = "CREATE TABLE IF NOT EXISTS PREDEFINIDOS ( id INTEGER PRIMARY KEY AUTOINCREMENT," +
			" text TEXT)";

	/**
	 * The composite key allows one row per group and vehicle; onUpgrade builds CHATGROUPDBCOPY
	 * with the same columns and key and renames it to this name. _read has no default and stays
	 * NULL when not given.
	 */
	private String sqlCreateTablaGROUPCHAT = "CREATE TABLE IF NOT EXISTS CHATGROUPDB (_groupKey TEXT, "
			+ "_creatorUserKey TEXT, _creatorVehicleKey TEXT, _creatorUserRegCode TEXT, _name TEXT, _description TEXT,_avatar"
			+ " TEXT, _backgroundImage TEXT, _timestamp TEXT, _userVehicleKey TEXT, _read INTEGER, _isMember INTEGER, _showMessage INTEGER DEFAULT 0, _isConfirmed INTEGER DEFAULT 1, PRIMARY KEY (_groupKey, _userVehicleKey))";

	/**
	 * _timestamp is TEXT with default 0, so timestamps compare as strings in SQL.
	 */
	private String sqlCreateTablaGROUPMESSAGES = "CREATE TABLE IF NOT EXISTS GROUPMESSAGEDB (_groupMessageId TEXT PRIMARY KEY,"
			+ " _groupChatKey TEXT,"
			+ " _message TEXT,"
			+ " _imgUrl TEXT,"
			+ " _emoCode TEXT,"
			+ " _avatar TEXT,"
			+ " _timestamp TEXT DEFAULT 0,"
			+ " _senderUserKey TEXT,"
			+ " _senderVehicleKey TEXT,"
			+ " _senderRegCode TEXT,"
			+ " _type TEXT,"
			+ " _alias TEXT)";

	/**
	 * endDate is TEXT, which is why removals of expired campaigns compare it as text.
	 */
	private String sqlCreateTablaHIDDENCAMPAIGNS = "CREATE TABLE IF NOT EXISTS HIDDENCAMPAIGNS (campaignId TEXT PRIMARY KEY," +
			" endDate TEXT)";

	public VehwaySQLiteHelper(Context contexto, String nombre,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(contexto, nombre, factory, version);
	}

	public VehwaySQLiteHelper(Context contexto) {
		// Raising this number makes the next open of an existing database run onUpgrade with the
		// old and new versions.
		this(contexto, "VEHWAY_DB", null, 135);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int versionAnterior, int versionNueva) {
		// Runs first so that any table absent from the old install exists before the migration
		// reads CHATGROUPDB.
		createTables(db);
		if (versionAnterior < 134) {
			// SELECT * is used to learn the existing column list: getColumnIndex returns -1 for a
			// column the table lacks, and each missing one is then added.
			String isConfirmedAddedSql = "Select * from CHATGROUPDB";
			Cursor c = db.rawQuery(isConfirmedAddedSql, null);
			if (c.getColumnIndex("_isConfirmed") == -1) {
				db.execSQL("ALTER TABLE CHATGROUPDB ADD COLUMN _isConfirmed INTEGER DEFAULT 1");
			}
			if (c.getColumnIndex("_showMessage") == -1) {
				db.execSQL("ALTER TABLE CHATGROUPDB ADD COLUMN _showMessage INTEGER DEFAULT 0");
			}
			if (c.getColumnIndex("_backgroundImage") == -1) {
				db.execSQL("ALTER TABLE CHATGROUPDB ADD COLUMN _backgroundImage TEXT");
			}

			// Rebuild the table so that the primary key becomes (_groupKey, _userVehicleKey)
			String changeKeySql = "CREATE TABLE IF NOT EXISTS CHATGROUPDBCOPY (_groupKey TEXT, "
					+ "_creatorUserKey TEXT, _creatorVehicleKey TEXT, _creatorUserRegCode TEXT, _name TEXT, _description TEXT,_avatar"
					+ " TEXT,_backgroundImage TEXT, _timestamp TEXT, _userVehicleKey TEXT, _read INTEGER, _isMember INTEGER, _showMessage INTEGER DEFAULT 0, _isConfirmed INTEGER DEFAULT 1, PRIMARY KEY (_groupKey, _userVehicleKey));";
			db.execSQL(changeKeySql);
			ChatGroupDB chat;
			if (c.moveToFirst()) {
				do {
					// A null Integer field concatenates as the word null, which SQL reads as NULL.
					// If two old rows share a group key and vehicle key, the insert hits the new
					// primary key and execSQL throws, ending the upgrade.
					chat = (ChatGroupDB) Database.getObjectByCursor(db, ChatGroupDB.class, c);
					// The four integer fields are concatenated into the SQL. The rest are bound
					// as text, with a null field kept as NULL.
					String insert = "INSERT INTO CHATGROUPDBCOPY (_groupKey, "
							+ "_creatorUserKey, _creatorVehicleKey, _creatorUserRegCode , _name , _description,_avatar,_backgroundImage, _timestamp , _userVehicleKey , _read , _isMember , _showMessage, _isConfirmed) VALUES(?,"
							+ "?,?,?,?,?,?,?,"
							+ "?," + "?,"+chat._read+","+chat._isMember+","+chat._showMessage+ ","+chat._isConfirmed+")";
					db.execSQL(insert, new Object[]{textOrNull(chat._groupKey),
							textOrNull(chat._creatorUserKey), textOrNull(chat._creatorVehicleKey),
							textOrNull(chat._creatorUserRegCode), textOrNull(chat._name),
							textOrNull(chat._description), textOrNull(chat._avatar),
							textOrNull(chat._backgroundImage), textOrNull(chat._timestamp),
							textOrNull(chat._userVehicleKey)});
				} while (c.moveToNext());
			}
			// The old table is dropped only after all rows are copied; the rename gives the copy
			// the old name, so queries elsewhere keep working unchanged.
			String drop = "DROP TABLE CHATGROUPDB";
			db.execSQL(drop);
			String alterTable = "ALTER TABLE CHATGROUPDBCOPY RENAME TO CHATGROUPDB";
			db.execSQL(alterTable);
			c.close();

		}
	}

	/**
	 * String.valueOf on a null object gives the text "null", so nulls are passed through as null
	 * and are stored as SQL NULL, not as the four-letter string.
	 */
	private static String textOrNull(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * Drops the tables instead of emptying them, so createTables must run again before any of them
	 * can be used.
	 */
	public void clearTables(SQLiteDatabase db) {
		Vector<String> v = new Vector<String>();
		v.add("CHAT");
		v.add("CHATGROUPDB");
		v.add("MESSAGES");
		v.add("PREDEFINIDOS");
		v.add("GROUPMESSAGEDB");
		v.add("HIDDENCAMPAIGNS");

		for (int i = 0; i < v.size(); i++) {
			db.execSQL("DROP TABLE IF EXISTS " + (String) v.get(i));
		}
	}

	/**
	 * IF NOT EXISTS turns each statement into a no-op for a table that already exists, so it never
	 * adds columns to an old table; onUpgrade does that for CHATGROUPDB itself. Each statement is
	 * also logged at info level.
	 */
	public void createTables(SQLiteDatabase db) {

		db.execSQL(sqlCreateTablaCHAT);
		Log.i("SQL Helper", sqlCreateTablaCHAT);

		db.execSQL(sqlCreateTablaMESSAGES);
		Log.i("SQL Helper", sqlCreateTablaMESSAGES);

		db.execSQL(sqlCreateTablaPREDEFINIDOS);
		Log.i("SQL Helper", sqlCreateTablaPREDEFINIDOS);

		db.execSQL(sqlCreateTablaGROUPCHAT);
		Log.i("SQL Helper", sqlCreateTablaGROUPCHAT);

		db.execSQL(sqlCreateTablaGROUPMESSAGES);
		Log.i("SQL Helper", sqlCreateTablaGROUPMESSAGES);

		db.execSQL(sqlCreateTablaHIDDENCAMPAIGNS);
		Log.i("SQL Helper", sqlCreateTablaHIDDENCAMPAIGNS);
	}

}
