/*
 * Stores a group chat in its local database form and converts between that form and the GroupChat
 * model. Keys and timestamps are held as strings and flags as 0/1 integers. The converters
 * therefore turn Long values into strings in one direction and parse them back with Long.parseLong
 * in the other. Single-item and list converters exist in both directions, each with its own
 * defaults for missing values. Only createGroupChat writes to the database, through
 * Database.saveData.
 */
package com.torderia.person2vehicle.db;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.group.GroupChat;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable works here because every field is a String or an Integer.
 */
public class ChatGroupDB implements Serializable {
    public String _groupKey;
    public String _creatorUserKey;
    public String _creatorVehicleKey;
    public String _creatorUserRegCode;
    public String _name;
    public String _description;
    public String _avatar;
    /**
     * Timestamp text as written by the converters. It holds the group's last-message timestamp, or
     * a fallback when that is null: the current time in the single-item converters, "0" in
     * parseToChatGroup.
     */
    public String _timestamp;
    /**
     * Flags such as this one, _isMember and _isConfirmed hold 1 or 0. Every conversion into this
     * class sets this flag to 1.
     */
    public Integer _read;
    public Integer _isMember;
    public Integer _showMessage;
    public String _userVehicleKey;
    public Integer _isConfirmed;
    public String _backgroundImage;


    /**
     * Converts one GroupChat without saving it. A null group id becomes an empty key, and a null
     * last-message timestamp becomes the current time in milliseconds. Membership and confirmation
     * become 1 only when the Boolean is non-null and true. The user vehicle key is always the
     * current one from DataManager. Creator user and vehicle keys are dereferenced, so they must
     * be non-null.
     */
    public static ChatGroupDB  parseChatGroupDB (GroupChat group) {
        ChatGroupDB groupDB = new ChatGroupDB();

        groupDB.set_avatar(group.get_AvatarUrl());
        groupDB.set_creatorUserKey(group.get_CreatorUserKey().toString());
        groupDB.set_creatorUserRegCode(group.get_CreatorVehicleRegCode());
        groupDB.set_creatorVehicleKey(group.get_CreatorVehicleKey().toString());
        groupDB.set_description(group.get_Description());
        groupDB.set_groupKey(group.get_GroupChatId() != null ? group.get_GroupChatId().toString():"");
        groupDB.set_name(group.get_Name());
        groupDB.set_timestamp(group.get_LastMessageTimeStamp() != null ? group.get_LastMessageTimeStamp().toString():String.valueOf(System.currentTimeMillis()));
        groupDB.set_read(1);
        groupDB.set_isMember(group.get_IsMember() != null && group.get_IsMember() ? 1:0);
        groupDB.set_userVehicleKey(DataManager.sharedManager().getCurrentVehicleKey());
        groupDB.set_isConfirmed(group.get_IsConfirmed() != null && group.get_IsConfirmed() ? 1:0);
        groupDB.set_backgroundImage(group.get_BackGroundUrl());

        return groupDB;
    }

    /**
     * Uses the same mapping as parseChatGroupDB, except that membership and confirmation are
     * forced to 1 whatever the GroupChat holds. The row is saved through Database.saveData before
     * it is returned.
     */
    public static ChatGroupDB createGroupChat (GroupChat group) {

        ChatGroupDB groupDB = new ChatGroupDB();

        groupDB.set_avatar(group.get_AvatarUrl());
        groupDB.set_creatorUserKey(group.get_CreatorUserKey().toString());
        groupDB.set_creatorUserRegCode(group.get_CreatorVehicleRegCode());
        groupDB.set_creatorVehicleKey(group.get_CreatorVehicleKey().toString());
        groupDB.set_description(group.get_Description());
        groupDB.set_groupKey(group.get_GroupChatId() != null ? group.get_GroupChatId().toString():"");
        groupDB.set_name(group.get_Name());
        groupDB.set_timestamp(group.get_LastMessageTimeStamp() != null ? group.get_LastMessageTimeStamp().toString():String.valueOf(System.currentTimeMillis()));
        groupDB.set_read(1);
        groupDB.set_isMember(1);
        groupDB.set_userVehicleKey(DataManager.sharedManager().getCurrentVehicleKey());
        groupDB.set_isConfirmed(1);
        groupDB.set_backgroundImage(group.get_BackGroundUrl());

        Database.saveData(VehwayData.getDbWritable(AppManager.context), groupDB);
        return groupDB;
    }

    /**
     * Reverses parseChatGroupDB for one row. Long.parseLong requires the creator keys, group key
     * and timestamp to be numeric strings, so the empty group key written for a null id would
     * throw NumberFormatException. Confirmation is true only when the stored value is exactly 1;
     * null reads as false.
     */
    public static GroupChat parseChatGroup (ChatGroupDB groupDB) {

        GroupChat group=new GroupChat();
        group.set_AvatarUrl(groupDB.get_avatar());
        group.set_CreatorUserKey(Long.parseLong(groupDB.get_creatorUserKey()));
        group.set_CreatorVehicleKey(Long.parseLong(groupDB.get_creatorVehicleKey()));
        group.set_CreatorVehicleRegCode(groupDB.get_creatorUserRegCode());
        group.set_GroupChatId(Long.parseLong(groupDB.get_groupKey()));
        group.set_LastMessageTimeStamp(Long.parseLong(groupDB.get_timestamp()));
        group.set_Name(groupDB.get_name());
        group.set_Description(groupDB.get_description());
        group.set_IsConfirmed(groupDB.get_isConfirmed() != null && groupDB.get_isConfirmed() == 1);
        group.set_BackGroundUrl(groupDB.get_backgroundImage());


        return group;
    }

    /**
     * List form of parseChatGroup. It walks the input in index order, so the output keeps the same
     * order and size. Every converted group is marked as a member regardless of the stored
     * _isMember value.
     */
    public static ArrayList<GroupChat> parseChats ( ArrayList<ChatGroupDB> groupChats){

        ArrayList<GroupChat> groupsChat = new ArrayList<GroupChat>();

        for ( int i =0; i< groupChats.size() ; i++) {
            ChatGroupDB gDB = groupChats.get(i);

            GroupChat group=new GroupChat();
            group.set_AvatarUrl(gDB.get_avatar());
            group.set_CreatorUserKey(Long.parseLong(gDB.get_creatorUserKey()));
            group.set_CreatorVehicleKey(Long.parseLong(gDB.get_creatorVehicleKey()));
            group.set_GroupChatId(Long.parseLong(gDB.get_groupKey()));
            group.set_IsMember(true);
            group.set_LastMessageTimeStamp(Long.parseLong(gDB.get_timestamp()));
            group.set_Name(gDB.get_name());
            group.set_Description(gDB.get_description());
            group.set_IsConfirmed(gDB.get_isConfirmed() != null && gDB.get_isConfirmed() == 1);
            group.set_BackGroundUrl(gDB.get_backgroundImage());

            groupsChat.add(group);
        }
        return groupsChat;
    }

    /**
     * List conversion toward the database form, with defaults that differ from parseChatGroupDB. A
     * null timestamp becomes "0" rather than the current time. A null confirmation becomes 1
     * rather than 0: IsConfirmed null gives 1 here but 0 there. Group id and IsMember are used
     * without null checks, so each group needs both.
     */
    public static ArrayList<ChatGroupDB> parseToChatGroup (ArrayList<GroupChat> groupChats){

        ArrayList<ChatGroupDB> groupsChat = new ArrayList<ChatGroupDB>();

        for ( int i =0; i< groupChats.size() ; i++) {
            GroupChat group_aux = groupChats.get(i);

            ChatGroupDB group = new ChatGroupDB();
            group.set_avatar(group_aux.get_AvatarUrl());
            group.set_creatorUserKey(group_aux.get_CreatorUserKey().toString());
            group.set_creatorUserRegCode(group_aux.get_CreatorVehicleRegCode());
            group.set_creatorVehicleKey(group_aux.get_CreatorVehicleKey().toString());
            group.set_description(group_aux.get_Description());
            group.set_groupKey(group_aux.get_GroupChatId().toString());
            group.set_isMember(group_aux.get_IsMember() ? 1 : 0);
            group.set_name(group_aux.get_Name());
            group.set_read(1);
            group.set_timestamp(group_aux.get_LastMessageTimeStamp() != null ? group_aux.get_LastMessageTimeStamp().toString() : "0");
            // Non-members get an empty user vehicle key, and members get the current vehicle key
            // from DataManager.
            group.set_userVehicleKey(group_aux.get_IsMember() ? DataManager.sharedManager().getCurrentVehicleKey() : "");
            group.set_isConfirmed(group_aux.get_IsConfirmed() == null || group_aux.get_IsConfirmed() ? 1:0);
            group.set_backgroundImage(group_aux.get_BackGroundUrl());
            groupsChat.add(group);
        }
        return groupsChat;
    }


    public String get_groupKey() {
        return _groupKey;
    }

    public void set_groupKey(String _groupKey) {
        this._groupKey = _groupKey;
    }

    public String get_creatorUserKey() {
        return _creatorUserKey;
    }

    public void set_creatorUserKey(String _creatorUserKey) {
        this._creatorUserKey = _creatorUserKey;
    }

    public String get_creatorVehicleKey() {
        return _creatorVehicleKey;
    }

    public void set_creatorVehicleKey(String _creatorVehicleKey) {
        this._creatorVehicleKey = _creatorVehicleKey;
    }

    public String get_creatorUserRegCode() {
        return _creatorUserRegCode;
    }

    public void set_creatorUserRegCode(String _creatorUserRegCode) {
        this._creatorUserRegCode = _creatorUserRegCode;
    }

    public String get_name() {
        return _name;
    }

    public void set_name(String _name) {
        this._name = _name;
    }

    public String get_description() {
        return _description;
    }

    public void set_description(String _description) {
        this._description = _description;
    }

    public String get_avatar() {
        return _avatar;
    }

    public void set_avatar(String _avatar) {
        this._avatar = _avatar;
    }

    public String get_timestamp() {
        return _timestamp;
    }

    public void set_timestamp(String _timestamp) {
        this._timestamp = _timestamp;
    }

    public Integer get_read() {
        return _read;
    }

    public void set_read(Integer _read) {
        this._read = _read;
    }

    public Integer get_isMember() {
        return _isMember;
    }

    public void set_isMember(Integer _isMember) {
        this._isMember = _isMember;
    }

    public String get_userVehicleKey() {
        return _userVehicleKey;
    }

    public void set_userVehicleKey(String _userVehicleKey) {
        this._userVehicleKey = _userVehicleKey;
    }

    public Integer get_showMessage() {
        return _showMessage;
    }

    public void set_showMessage(Integer _showMessage) {
        this._showMessage = _showMessage;
    }

    public Integer get_isConfirmed() {
        return _isConfirmed;
    }

    public void set_isConfirmed(Integer _isConfirmed) {
        this._isConfirmed = _isConfirmed;
    }

    public String get_backgroundImage() {
        return _backgroundImage;
    }

    public void set_backgroundImage(String _backgroundImage) {
        this._backgroundImage = _backgroundImage;
    }
}
