/*
 * Keeps the app's user, vehicle, chat, group-chat, call-profile and country data in one
 * process-wide instance and mirrors most of it into the default SharedPreferences. Setters update
 * a field and then write it through save (plain strings), saveObject or saveList (Gson JSON
 * wrapped under the property "sp_jsonobject"), or through direct putLong calls for timestamps.
 * Many getters fill a null field lazily from the stored copy, so a value survives process restarts
 * without callers loading it. Callers reach the instance through sharedManager or after
 * init(Context), because every read and write goes through the static prefs, which deleteAll
 * leaves in place when it swaps the instance.
 */
package com.torderia.person2vehicle.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.data.model.GroupTimestamp;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.geo.country.CountryDto;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.user.contactoption.ContactOptionDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager
{
	private static final String LOG_TAG = DataManager.class.getSimpleName();
	private static DataManager singleInstance;
	private static SharedPreferences prefs;

	/**
	 * Shared across threads through the synchronized wrapper; per the Collections.synchronizedList
	 * contract, code that iterates it must still hold the list's own lock.
	 */
	public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	// Data to be saved ===============================================================
	// User
	private UserDto userDto;
	private UserXtraDto userXtraDto;

	// Vehicles
	private ArrayList<VehicleDto> myVehicleList;
	/**
	 * Persisted under "sp_vehicle_list", unlike myVehicleList, which lives only in memory.
	 */
	private ArrayList<VehicleDto> vehicleList;
	private VehicleDto vehicleDto;
	private VehiclePrivateDataDto vehiclePrivateDataDto;
	private ArrayList<VehicleXtraDto> vehicleXtraList;
	private VehicleXtraDto vehicleXtraDto;
	private String aliasUser; // Name of the current user
	private String myPhoneNumber; // Phone number of the current user
	private ArrayList<String> publicProperties;

	// Chat
	private VehicleDto chatVehicleDto;
	private String currentChatKey;
	private Messagelog messagelog;

	// GroupChat
	private GroupMessage groupMessage;
	private ArrayList<GroupMessage> groupMessages;

	//Call
	private ArrayList<P2VCallProfile> listP2VCallProfileReceiver;

	private ArrayList<ContactOptionDto> contactOptionList;
	private ArrayList<CountryDto> countryList;
	/**
	 * Starts empty rather than null, so the first getToken call reads the stored token.
	 */
	private String token = "";
	/**
	 * Mirrors the stored long, but getSelectedVehicleId rereads the preference on every call and
	 * ignores this cached value.
	 */
	private Long selectedVehicleId = (long) 0;
	private String licensePlate = "";
	private String currentRegCode;
	private String currentVehicleKey;

	/**
	 * Holds the list loaded by the last getHistoricGroupTimestampByKey call, or is empty on a
	 * fresh instance; setHistoricGroupTimestampByKey edits this copy and writes it back whole.
	 */
	private ArrayList<GroupTimestamp> historicGroupTimestamp = new ArrayList<>();

	/**
	 * Lazy read: the stored string is fetched only while the field is null and prefs exists; after
	 * that the field answers alone. The other single-value getters below follow the same pattern.
	 */
	public String getCurrentRegCode()
	{
		if (this.currentRegCode == null && this.prefs != null)
		{
			this.currentRegCode = this.prefs.getString("sp_currentRegCode", null);
		}
		return this.currentRegCode;
	}

	/**
	 * save removes the preference when given null, so passing null also clears the stored code and
	 * the next getter call reads null again.
	 */
	public void setCurrentRegCode(String RegCode)
	{
		this.currentRegCode = RegCode;

		// Save to preferences
		this.save("sp_currentRegCode", currentRegCode);
	}


	public String getCurrentVehicleKey()
	{
		if (this.currentVehicleKey == null && this.prefs != null)
		{
			this.currentVehicleKey = this.prefs.getString("sp_currentVehicleKey", null);
		}
		return this.currentVehicleKey;
	}

	public void setCurrentVehicleKey(String currentVehicleKey)
	{
		this.currentVehicleKey = currentVehicleKey;

		// Save to preferences
		this.save("sp_currentVehicleKey", this.currentVehicleKey);
	}

	public String getCurrentChatKey()
	{
		if (this.currentChatKey == null && this.prefs != null)
		{
			this.currentChatKey = this.prefs.getString("sp_chatKey", null);
		}
		return this.currentChatKey;
	}

	public void setCurrentChatKey(String chatKey)
	{
		this.currentChatKey = chatKey;

		// Save to preferences
		this.save("sp_chatKey", this.currentChatKey);
	}

	private boolean refresh;
	/**
	 * Copy-on-write lists start empty with each new instance, so reads here see only what was
	 * added since then.
	 */
	private CopyOnWriteArrayList<Messagelog> notificationMessagelogList;
	private CopyOnWriteArrayList<GroupMessage> notificationGroupMessageList;

	/**
	 * Matches on decimal text: chatId 42 matches a Messagelog whose chat key prints as "42".
	 * Returns the first match, or null when none exists; a null chatId throws.
	 */
	public Messagelog getNotificationMessagelogById(Long chatId)
	{
		Iterator<Messagelog> iterator = this.notificationMessagelogList.iterator();
		while (iterator.hasNext())
		{
			Messagelog m = iterator.next();
			if (m.getChatKey().toString().equals(chatId.toString()))
			{
				return m;
			}
		}
		return null;
	}

	public void addNotificationMessagelog(Messagelog message)
	{
		// The whole list is serialized again after every add, so the stored copy tracks the
		// in-memory list.
		this.notificationMessagelogList.add(message);
		this.saveList("sp_notificationMessagelogList", this.notificationMessagelogList, new TypeToken<CopyOnWriteArrayList<Messagelog>>()
		{
		}.getType());
	}

	public void deleteNotificationMessagelog(Long chatId)
	{
		// Removing inside the loop does not disturb it, because CopyOnWriteArrayList iterators
		// walk a snapshot; break limits the call to the first entry with that key.
		for (Messagelog m : this.notificationMessagelogList)
		{
			if (m.getChatKey().toString().equals(chatId.toString()))
			{
				this.notificationMessagelogList.remove(m);
				break;
			}
		}
		// Runs even when nothing matched, rewriting the unchanged list.
		this.saveList("sp_notificationMessagelogList", this.notificationMessagelogList, new TypeToken<CopyOnWriteArrayList<Messagelog>>()
		{
		}.getType());
	}

	/**
	 * Same text match as the Messagelog lookup, but on the group chat key.
	 */
	public GroupMessage getNotificationGroupMessageById(Long chatId)
	{
		Iterator<GroupMessage> iterator = this.notificationGroupMessageList.iterator();
		while (iterator.hasNext())
		{
			GroupMessage m = iterator.next();
			if (m.get_GroupChatKey().toString().equals(chatId.toString()))
			{
				return m;
			}
		}
		return null;
	}

	public void addNotificationGroupMessage(GroupMessage message)
	{
		this.notificationGroupMessageList.add(message);
		this.saveList("sp_notificationGroupMessageList", this.notificationGroupMessageList, new TypeToken<CopyOnWriteArrayList<GroupMessage>>()
		{
		}.getType());
	}

	public void deleteNotificationGroupMessage(Long chatId)
	{
		for (GroupMessage m : this.notificationGroupMessageList)
		{
			if (m.get_GroupChatKey().toString().equals(chatId.toString()))
			{
				this.notificationGroupMessageList.remove(m);
				break;
			}
		}
		this.saveList("sp_notificationGroupMessageList", this.notificationGroupMessageList, new TypeToken<CopyOnWriteArrayList<GroupMessage>>()
		{
		}.getType());
	}


	/**
	 * Not lazily loaded and not persisted; it holds only what setMyVehicleList last put here.
	 */
	public ArrayList<VehicleDto> getMyVehicleList()
	{
		return myVehicleList;
	}

	public void setMyVehicleList(ArrayList<VehicleDto> myVehicleList)
	{

		this.myVehicleList = myVehicleList;
	}


	public boolean isRefresh()
	{
		return refresh;
	}

	public void setRefresh(boolean refresh)
	{
		this.refresh = refresh;
	}

	/**
	 * Reads "sp_user_alias" when no alias is cached yet.
	 */
	public String getAliasUser()
	{
		if (this.aliasUser == null && this.prefs != null)
		{
			this.aliasUser = this.prefs.getString("sp_user_alias", null);
		}
		return this.aliasUser;
	}

	public void setAliasUser(String alias)
	{
		this.aliasUser = alias;

		// Save to preferences
		this.save("sp_user_alias", this.aliasUser);
	}

	/**
	 * Uses the same preference key as getLoginPhone, so the two accessors share one stored value.
	 */
	public String getMyPhoneNumber()
	{
		if (this.myPhoneNumber == null && this.prefs != null)
		{
			this.myPhoneNumber = this.prefs.getString("sp_user_phone", null);
		}

		return this.myPhoneNumber;
	}

	public void setMyPhoneNumber(String phone)
	{
		this.myPhoneNumber = phone;

		// Save to preferences
		this.save("sp_user_phone", this.myPhoneNumber);
	}

	public ArrayList<String> getPublicProperties()
	{
		if (this.publicProperties == null && this.prefs != null)
		{
			// loadList returns null when nothing parseable is stored, so the field stays null and
			// a later call tries the load again.
			this.publicProperties = (ArrayList<String>) this.loadList("sp_public_properties", new TypeToken<ArrayList<String>>()
			{
			}.getType());
		}
		return this.publicProperties;
	}

	public void setPublicProperties(ArrayList<String> publicProperties)
	{
		this.publicProperties = publicProperties;

		// Save to preferences
		this.saveList("sp_public_properties", this.publicProperties, new TypeToken<ArrayList<String>>()
		{
		}.getType());
	}

	public GroupMessage getGroupMessage()
	{
		return groupMessage;
	}

	/**
	 * Persisted, but getGroupMessage returns only the field and does not fall back to the stored
	 * copy.
	 */
	public void setGroupMessage(GroupMessage messagelog)
	{
		this.groupMessage = messagelog;

		// Save to preferences
		this.saveObject("sp_groupmessage", this.groupMessage);


	}

	public Messagelog getMessagelog()
	{
		return messagelog;
	}

	public void setMessagelog(Messagelog messagelog)
	{
		this.messagelog = messagelog;

		// Save to preferences
		this.saveObject("sp_messagelog", this.messagelog);
	}

	/**
	 * Private so instances come only from init, sharedManager or deleteAll.
	 */
	private DataManager()
	{
		this.notificationMessagelogList = new CopyOnWriteArrayList<Messagelog>();

		this.notificationGroupMessageList = new CopyOnWriteArrayList<GroupMessage>();
	}

	/**
	 * Synchronized so two threads calling init together do not each build an instance. Creating
	 * the instance and fetching prefs are separate steps, so a later init with a context can
	 * supply prefs even when the instance already exists. The result reports whether both are now
	 * set.
	 */
	public synchronized static boolean init(Context context)
	{
		if (singleInstance == null)
		{
			singleInstance = new DataManager();
		}
		if (prefs == null)
		{
			// The application context is used, so the preferences object is bound to the
			// application rather than to the component that called init.
			prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		}

		return (singleInstance != null && prefs != null);
	}

	/**
	 * Not synchronized itself; the first caller that finds no instance falls through to the
	 * synchronized init using the application context from AppManager.
	 */
	public static DataManager sharedManager()
	{
		if (singleInstance == null)
		{
			init(AppManager.getAppContext());
		}
		return singleInstance;
	}

	public ArrayList<GroupMessage> getGroupMessages()
	{

		return groupMessages;
	}

	public void setGroupMessages(ArrayList<GroupMessage> messageLogs)
	{

		this.groupMessages = messageLogs;

		// Save to preferences
		this.saveList("sp_groupmessages", this.groupMessages, new TypeToken<ArrayList<GroupMessage>>()
		{
		}.getType());

	}

	private ArrayList<Messagelog> messageLogs;

	public ArrayList<Messagelog> getMessageLogs()
	{
		return messageLogs;
	}

	public void setMessageLogs(ArrayList<Messagelog> messageLogs)
	{

		this.messageLogs = messageLogs;

		// Save to preferences
		this.saveList("sp_messagelogs", this.messageLogs, new TypeToken<ArrayList<Messagelog>>()
		{
		}.getType());

	}

	public ArrayList<P2VCallProfile> getListP2VCallProfileReceiver()
	{
		return listP2VCallProfileReceiver;
	}

	public void setListP2VCallProfileReceiver(ArrayList<P2VCallProfile> _listP2VCallProfile)
	{

		this.listP2VCallProfileReceiver = _listP2VCallProfile;

		// Stored under "sp_list_p2v_call_profile_receiver"; the getter reads only the field.
		this.saveList("sp_list_p2v_call_profile_receiver", this.listP2VCallProfileReceiver, new TypeToken<ArrayList<P2VCallProfile>>()
		{
		}.getType());
	}


	private ArrayList<Messagelog> messageLogsSent;

	public ArrayList<Messagelog> getMessageLogsSent()
	{
		return messageLogsSent;
	}

	public void setMessageLogsSent(ArrayList<Messagelog> messageLogs)
	{

		this.messageLogsSent = messageLogs;

		// Save to preferences
		this.saveList("sp_messageLogsSent", this.messageLogsSent, new TypeToken<ArrayList<Messagelog>>()
		{
		}.getType());

	}

	/**
	 * Because the field starts as an empty string, the stored plate is read only once a setter has
	 * put null here.
	 */
	public String getLicensePlate()
	{
		if (this.licensePlate == null && this.prefs != null)
		{
			this.licensePlate = this.prefs.getString("sp_license_plate", null);
		}
		return this.licensePlate;
	}

	public void setLicensePlate(String licensePlate)
	{
		this.licensePlate = licensePlate;

		// Save to preferences
		this.save("sp_license_plate", this.licensePlate);
	}

	/**
	 * A stored copy that fails to parse is logged by loadObject and yields null, so the getter
	 * then returns null.
	 */
	public VehiclePrivateDataDto getVehiclePrivateDataDto()
	{
		if (vehiclePrivateDataDto == null && this.prefs != null)
		{
			vehiclePrivateDataDto = (VehiclePrivateDataDto) this.loadObject("sp_vehicle_private_data_dto", VehiclePrivateDataDto.class);
		}

		return vehiclePrivateDataDto;
	}

	public void setVehiclePrivateDataDto(VehiclePrivateDataDto vehiclePrivateDataDto)
	{
		this.vehiclePrivateDataDto = vehiclePrivateDataDto;

		// Save to preferences
		this.saveObject("sp_vehicle_private_data_dto", this.vehiclePrivateDataDto);
	}

	public VehicleXtraDto getVehicleXtraDto()
	{
		if (vehicleXtraDto == null && this.prefs != null)
		{
			vehicleXtraDto = (VehicleXtraDto) this.loadObject("sp_vehicle_xtra_dto", VehicleXtraDto.class);
		}
		return vehicleXtraDto;
	}

	public void setVehicleXtraDto(VehicleXtraDto vehicleXtraDto)
	{
		this.vehicleXtraDto = vehicleXtraDto;

		// Save to preferences
		this.saveObject("sp_vehicle_xtra_dto", this.vehicleXtraDto);
	}

	public VehicleDto getChatVehicleDto()
	{
		if (this.chatVehicleDto == null && this.prefs != null)
		{
			this.chatVehicleDto = (VehicleDto) this.loadObject("sp_chatVehicleDto", VehicleDto.class);
		}
		return this.chatVehicleDto;
	}

	public void setChatVehicleDto(VehicleDto chatVehicleDto)
	{
		this.chatVehicleDto = chatVehicleDto;

		// Save to preferences
		this.saveObject("sp_chatVehicleDto", this.chatVehicleDto);
	}


	public VehicleDto getVehicleDto()
	{
		if (vehicleDto == null && this.prefs != null)
		{
			vehicleDto = (VehicleDto) this.loadObject("sp_vehicle_dto", VehicleDto.class);
		}
		return vehicleDto;
	}

	public void setVehicleDto(VehicleDto vehicleDto)
	{
		this.vehicleDto = vehicleDto;

		// Save to preferences
		this.saveObject("sp_vehicle_dto", this.vehicleDto);
	}

	/**
	 * The cast is unchecked; Gson builds whatever list type the TypeToken describes, here
	 * ArrayList<VehicleDto>.
	 */
	public ArrayList<VehicleDto> getVehicleList()
	{
		if (vehicleList == null && this.prefs != null)
		{
			vehicleList = (ArrayList<VehicleDto>) this.loadList("sp_vehicle_list", new TypeToken<ArrayList<VehicleDto>>()
			{
			}.getType());
		}
		return vehicleList;
	}

	public void setVehicleList(ArrayList<VehicleDto> vehicleList)
	{
		this.vehicleList = vehicleList;

		// Save to preferences
		this.saveList("sp_vehicle_list", this.vehicleList, new TypeToken<ArrayList<VehicleDto>>()
		{
		}.getType());
	}

	public ArrayList<VehicleXtraDto> getVehicleXtraList()
	{
		if (vehicleXtraList == null && this.prefs != null)
		{
			vehicleXtraList = (ArrayList<VehicleXtraDto>) this.loadList("sp_vehicle_xtra_list", new TypeToken<ArrayList<VehicleXtraDto>>()
			{
			}.getType());
		}
		return vehicleXtraList;
	}

	public void setVehicleXtraList(ArrayList<VehicleXtraDto> vehicleXtraList)
	{
		this.vehicleXtraList = vehicleXtraList;

		// Save to preferences
		this.saveList("sp_vehicle_xtra_list", this.vehicleXtraList, new TypeToken<ArrayList<VehicleXtraDto>>()
		{
		}.getType());

	}

	public UserDto getUserDto()
	{
		if (userDto == null && this.prefs != null)
		{
			userDto = (UserDto) this.loadObject("sp_user_dto", UserDto.class);
		}
		return userDto;
	}

	public void setUserDto(UserDto userDto)
	{
		this.userDto = userDto;

		// Save to preferences
		this.saveObject("sp_user_dto", this.userDto);
	}

	public UserXtraDto getUserXtraDto()
	{
		if (userXtraDto == null && this.prefs != null)
		{
			userXtraDto = (UserXtraDto) this.loadObject("sp_user_xtra_dto", UserXtraDto.class);
		}
		return userXtraDto;

	}

	public void setUserXtraDto(UserXtraDto userXtraDto)
	{
		this.userXtraDto = userXtraDto;

		// Save to preferences
		this.saveObject("sp_user_xtra_dto", this.userXtraDto);
	}

	public void setContactOptionList(ArrayList<ContactOptionDto> contactOptionList)
	{
		this.contactOptionList = contactOptionList;

		// Save to preferences
		this.saveList("sp_contact_option_list", this.contactOptionList, new TypeToken<ArrayList<ContactOptionDto>>()
		{
		}.getType());
	}

	public ArrayList<CountryDto> getCountryList()
	{
		if (countryList == null && this.prefs != null)
		{
			countryList = (ArrayList<CountryDto>) this.loadList("sp_country_list", new TypeToken<ArrayList<CountryDto>>()
			{
			}.getType());
		}
		return countryList;
	}

	public void setCountryList(ArrayList<CountryDto> countryList)
	{
		this.countryList = countryList;

		// Save to preferences
		this.saveList("sp_country_list", this.countryList, new TypeToken<ArrayList<CountryDto>>()
		{
		}.getType());
	}

	// Login and validation
	public String getLoginUser()
	{
		return prefs.getString("sp_user_user", "");
	}

	public boolean setLoginUser(String user)
	{
		return save("sp_user_user", user);
	}

	public String getLoginPhone()
	{
		// Reads "sp_user_phone", the same key that setMyPhoneNumber writes.
		return prefs.getString("sp_user_phone", "");
	}

	public boolean setLoginPhone(String phone)
	{
		return save("sp_user_phone", phone);
	}

	public String getValidatedPhone()
	{
		return prefs.getString("sp_validated_phone", "");
	}

	public boolean setValidatedPhone(String phone)
	{
		return save("sp_validated_phone", phone);
	}

	/**
	 * Reloads whenever the cached token is null or empty, so an empty token in memory always falls
	 * back to the stored one, itself "" by default.
	 */
	public String getToken()
	{

		if (this.token == null || this.token.equals(""))
		{
			this.token = prefs.getString("sp_user_token", "");

		}
		return this.token;
	}

	/**
	 * The field is set before saving, so it holds the new token even when commit fails.
	 */
	public boolean set_token(String token)
	{
		this.token = token;

		return save("sp_user_token", token);
	}


	/**
	 * Always rereads the preference, defaulting to 0 when nothing is stored.
	 */
	public Long getSelectedVehicleId()
	{
		this.selectedVehicleId = prefs.getLong("sp_selected_vehicle_id", 0);
		return this.selectedVehicleId;
	}

	public boolean setSelectedVehicleId(Long selectedVehicleId)
	{
		this.selectedVehicleId = selectedVehicleId;

		SharedPreferences.Editor editor = this.prefs.edit();
		// putLong takes a primitive long, so a null argument throws during unboxing before
		// anything is written.
		editor.putLong("sp_selected_vehicle_id", selectedVehicleId);
		return editor.commit();
	}

	private Long historicTimestamp = (long) 0;

	/**
	 * Always rereads "historicTimestamp", defaulting to 0.
	 */
	public Long getHistoricTimestamp()
	{
		this.historicTimestamp = prefs.getLong("historicTimestamp", 0);
		return this.historicTimestamp;
	}

	public boolean setHistoricTimestamp(Long historicTimestamp)
	{
		this.historicTimestamp = historicTimestamp;

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putLong("historicTimestamp", historicTimestamp);
		return editor.commit();
	}

	/**
	 * Reloads the whole stored list on every call and replaces the cached field, then matches keys
	 * by text; vehicle key 7 matches an entry whose key prints as "7". Returns 0 when no entry
	 * matches or nothing is stored; a null key is compared as the text "null".
	 */
	public Long getHistoricGroupTimestampByKey(Long vehicleKey)
	{
		this.historicGroupTimestamp = (ArrayList<GroupTimestamp>) this.loadList("historicGroupTime", new TypeToken<ArrayList<GroupTimestamp>>()
		{
		}.getType());
		if (this.historicGroupTimestamp != null)
		{
			for (GroupTimestamp m : this.historicGroupTimestamp)
			{
				if (m.vehicleKey.toString().equals(String.valueOf(vehicleKey)))
				{
					return m.timestamp;
				}
			}
		}
		else
		{
			// Keeps the field non-null for the setter even when nothing could be loaded.
			this.historicGroupTimestamp = new ArrayList<GroupTimestamp>();
		}
		return (long) 0;
	}

	/**
	 * Updates the first entry with the same key in the cached list or appends a new one, then
	 * writes the full list. For example, setting key 7 to 1500 when the cache holds only key 3
	 * appends {7, 1500} and stores both. The key must not be null, because toString is called on
	 * it. Returns true whatever commit reports.
	 */
	public boolean setHistoricGroupTimestampByKey(Long vehicleKey, Long historicTimestamp)
	{
		boolean exists = false;
		if (this.historicGroupTimestamp != null)
		{
			for (GroupTimestamp m : this.historicGroupTimestamp)
			{
				if (m.vehicleKey.toString().equals(vehicleKey.toString()))
				{
					m.timestamp = historicTimestamp;
					exists = true;
					break;
				}
			}
		}
		else
		{
			this.historicGroupTimestamp = new ArrayList<GroupTimestamp>();
		}
		if (!exists)
		{
			GroupTimestamp m = new GroupTimestamp();
			m.timestamp = historicTimestamp;
			m.vehicleKey = vehicleKey;
			this.historicGroupTimestamp.add(m);
		}

		this.saveList("historicGroupTime", this.historicGroupTimestamp, new TypeToken<ArrayList<GroupTimestamp>>()
		{
		}.getType());
		return true;

	}

	/**
	 * Clears every preference this app keeps in the default file and swaps in a fresh instance;
	 * prefs is static and survives. Code still holding the old instance keeps its cached fields.
	 */
	public void deleteAll()
	{
		this.prefs.edit().clear().commit();
		this.singleInstance = new DataManager();

	}

	private ArrayList<VehicleDto> selectableVehicleList;

	/**
	 * Unlike the lazy getters, this reloads from preferences on every call whenever prefs exists,
	 * overwriting whatever setSelectableVehicleList last put in the field.
	 */
	public ArrayList<VehicleDto> getSelectableVehicleList()
	{
		if (this.prefs != null)
		{
			this.selectableVehicleList = (ArrayList<VehicleDto>) this.loadList("sp_selectable_vehicle_list", new TypeToken<ArrayList<VehicleDto>>()
			{
			}.getType());
		}
		return this.selectableVehicleList;
	}

	public void setSelectableVehicleList(ArrayList<VehicleDto> selectableVehicleList)
	{
		this.selectableVehicleList = selectableVehicleList;

		// Save to preferences
		this.saveList("sp_selectable_vehicle_list", this.selectableVehicleList, new TypeToken<ArrayList<VehicleDto>>()
		{
		}.getType());
	}

	// Help functions
	// Private generic storage and retrieving

	// JSON to save a single object of type <T>
	private boolean saveObject(String key, Object object)
	{
		// Stores the Gson tree of the object under one property, e.g. {"sp_jsonobject":{...}}, the
		// shape loadObject expects. A null key or object returns false and writes nothing.
		boolean result;
		if (key != null && object != null)
		{
			final Gson gson = new Gson();
			final JsonObject jo = new JsonObject();
			JsonElement je = gson.toJsonTree(object);
			jo.add("sp_jsonobject", je);
			result = save(key, jo.toString());
		}
		else
		{
			result = false;
		}
		return result;
	}

	// JSON to save a list of objects of type <T>
	private boolean saveList(String key, ArrayList<?> list, Type collectionType)
	{
		boolean result;
		if (key != null && list != null && collectionType != null)
		{
			final Gson gson = new Gson();
			final JsonObject jo = new JsonObject();
			// The explicit collection type makes Gson serialize the elements by their declared
			// generic type, matching how loadList later reads them back.
			JsonElement je = gson.toJsonTree(list, collectionType);
			jo.add("sp_jsonobject", je);
			result = save(key, jo.toString());
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Overload for the copy-on-write notification lists, writing the same wrapped JSON shape as
	 * the ArrayList version.
	 */
	private boolean saveList(String key, CopyOnWriteArrayList<?> list, Type collectionType)
	{
		boolean result;
		if (key != null && list != null && collectionType != null)
		{
			final Gson gson = new Gson();
			final JsonObject jo = new JsonObject();
			JsonElement je = gson.toJsonTree(list, collectionType);
			jo.add("sp_jsonobject", je);
			result = save(key, jo.toString());
		}
		else
		{
			result = false;
		}
		return result;
	}

	// JSON to read a list of objects of type <T>
	private ArrayList<?> loadList(String key, Type collectionType)
	{
		// Parses the wrapper with org.json, extracts the array, then hands its text to Gson for
		// typed decoding.
		ArrayList<?> result;
		final Gson gson = new Gson();
		String json = prefs.getString(key, "");
		try
		{
			// A missing key gives the empty default, which JSONObject rejects with JSONException;
			// that and any non-array property are logged and turn into a null result.
			JSONObject jo = new JSONObject(json);
			JSONArray ja = jo.getJSONArray("sp_jsonobject");

			// Only JSONException is caught here, so Gson parse errors are not turned into null.
			result = (ArrayList<?>) gson.fromJson(ja.toString(), collectionType);
		} catch (JSONException e)
		{
			Log.e(LOG_TAG, String.format("loadList(%s)", key), e);
			result = null;
		}
		return result;
	}

	// JSON to read a single object of type <T>
	private Object loadObject(String key, Class<?> type)
	{
		// Unlike loadList, an empty stored string returns null without logging, and any exception
		// during parsing is caught and turns into null.
		Object result;
		final Gson gson = new Gson();
		String json = prefs.getString(key, "");
		Log.v(LOG_TAG, "jsonerror " + json);
		if (json != null && !json.equalsIgnoreCase(""))
		{
			try
			{
				JSONObject jo = new JSONObject(json);

				// get("sp_jsonobject") yields the nested JSONObject, whose text is handed to Gson
				// for the requested class.
				result = (Object) gson.fromJson(jo.get("sp_jsonobject").toString(), type);
			} catch (Exception e)
			{
				Log.e(LOG_TAG, String.format("loadObject(%s)", key), e);
				result = null;
			}
		}
		else
		{
			result = null;
		}
		return result;
	}

	// Save generic strings
	private boolean save(String key, String value)
	{
		// A null key returns false without touching preferences.
		boolean result;
		// commit() writes synchronously and reports success. A null value removes the stored entry.
		if (key != null)
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			if (value != null)
				editor.putString(key, value);
			else
				editor.remove(key);
			result = editor.commit();
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Stores under the chat key exactly as given, with no prefix, in the same file as every other
	 * preference.
	 */
	public boolean saveTimestamp(String chatKey, Long value)
	{
		boolean result;
		if (chatKey != null && value != null)
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong(chatKey, value);
			result = editor.commit();
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * Returns 0 both for a null key and for a key never saved.
	 */
	public Long loadTimestampByChatKey(String key)
	{
		Long res;
		if (key == null)
			res = (long) 0;
		else
			res = prefs.getLong(key, 0);

		return res;
	}

	/**
	 * The "G" prefix keeps group timestamps apart from chat timestamps sharing the same key text:
	 * group "17" is stored under "G17".
	 */
	public boolean saveGroupTimestamp(String groupKey, Long value)
	{
		boolean result;
		if (groupKey != null && value != null)
		{
			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putLong("G" + groupKey, value);
			result = editor.commit();
		}
		else
		{
			result = false;
		}
		return result;
	}


	/**
	 * Defaults to -1, not 0 as loadTimestampByChatKey does, so callers can tell a group with no
	 * saved timestamp from one saved as 0.
	 */
	public Long loadGroupTimestampByChatKey(String key)
	{
		Long res;
		if (key == null)
			res = (long) -1;
		else
			res = prefs.getLong("G" + key, -1);

		return res;
	}


}
