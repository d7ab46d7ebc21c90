/*
 * Represents one membership of a user and vehicle in a group chat as a Serializable bean. It holds
 * the chat, user and vehicle both as Long keys and as optional nested GroupChat, UserDto and
 * VehicleDto objects. The setters write each field independently, so a key and its nested object
 * can disagree unless the caller sets both.
 */
package com.torderia.person2vehicle.data.model.group;

import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.io.Serializable;

public class GroupMember implements Serializable {

    private Long _GroupMemberId;
    /**
     * Setting this key does not touch the nested GroupChat, and set_GroupChat does not update it;
     * e.g. key 5 with a GroupChat whose id is 7 is accepted as is.
     */
    private Long _GroupChatKey;
    private Long _UserMemberKey;
    private Long _VehicleMemberKey;
    private Long _TimestampCrt;
    private Long _TimestampUpd;

    /**
     * Java serialization writes these nested objects along with the member, so any non-null
     * UserDto or VehicleDto here must itself be serializable, or writeObject throws
     * NotSerializableException.
     */
    private UserDto _UserMember;
    private VehicleDto _VehicleMember;
    private GroupChat _GroupChat;

    private String _UserMemberName;
    /**
     * The three flags are Boolean wrappers, so null is possible alongside true and false, and
     * unboxing a null one in a condition throws NullPointerException.
     */
    private Boolean _IsBlocked;
    private Boolean _IsConfirmed;
    private Boolean _Notificate;

    public Long get_GroupMemberId() {
        return _GroupMemberId;
    }

    public void set_GroupMemberId(Long _GroupMemberId) {
        this._GroupMemberId = _GroupMemberId;
    }

    public Long get_GroupChatKey() {
        return _GroupChatKey;
    }

    public void set_GroupChatKey(Long _GroupChatKey) {
        this._GroupChatKey = _GroupChatKey;
    }

    public Long get_UserMemberKey() {
        return _UserMemberKey;
    }

    public void set_UserMemberKey(Long _UserMemberKey) {
        this._UserMemberKey = _UserMemberKey;
    }

    public Long get_VehicleMemberKey() {
        return _VehicleMemberKey;
    }

    public void set_VehicleMemberKey(Long _VehicleMemberKey) {
        this._VehicleMemberKey = _VehicleMemberKey;
    }

    public Long get_TimestampCrt() {
        return _TimestampCrt;
    }

    public void set_TimestampCrt(Long _TimestampCrt) {
        this._TimestampCrt = _TimestampCrt;
    }

    public Long get_TimestampUpd() {
        return _TimestampUpd;
    }

    public void set_TimestampUpd(Long _TimestampUpd) {
        this._TimestampUpd = _TimestampUpd;
    }

    public UserDto get_UserMember() {
        return _UserMember;
    }

    public void set_UserMember(UserDto _UserMember) {
        this._UserMember = _UserMember;
    }

    public VehicleDto get_VehicleMember() {
        return _VehicleMember;
    }

    public void set_VehicleMember(VehicleDto _VehicleMember) {
        this._VehicleMember = _VehicleMember;
    }

    public GroupChat get_GroupChat() {
        return _GroupChat;
    }

    public void set_GroupChat(GroupChat _GroupChat) {
        this._GroupChat = _GroupChat;
    }

    public String get_UserMemberName() {
        return _UserMemberName;
    }

    public void set_UserMemberName(String _UserMemberName) {
        this._UserMemberName = _UserMemberName;
    }

    public Boolean get_IsBlocked() {
        return _IsBlocked;
    }

    public void set_IsBlocked(Boolean _IsBlocked) {
        this._IsBlocked = _IsBlocked;
    }

    public Boolean get_IsConfirmed() {
        return _IsConfirmed;
    }

    public void set_IsConfirmed(Boolean _IsConfirmed) {
        this._IsConfirmed = _IsConfirmed;
    }

    public Boolean get_Notificate() {
        return _Notificate;
    }

    public void set_Notificate(Boolean _Notificate) {
        this._Notificate = _Notificate;
    }
}
