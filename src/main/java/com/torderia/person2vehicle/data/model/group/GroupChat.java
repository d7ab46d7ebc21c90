/*
 * Carries one group chat between layers as a Serializable bean of get_/set_ pairs over nullable
 * wrapper fields, with no validation or derived logic. The fields before the blank line describe
 * the chat and its creator by key and timestamps. Those after it hold extra values such as the
 * creator's registration code and name, member and message counts and status flags, which are
 * filled in separately and stay null until set.
 */
package com.torderia.person2vehicle.data.model.group;

import java.io.Serializable;

public class GroupChat implements Serializable {

    /**
     * Long rather than long, so null marks a chat with no identifier assigned yet; callers that
     * unbox it must check for null first.
     */
    private Long _GroupChatId;
    private String _Name;
    private String _Description;
    private Long _CreatorUserKey;
    private Long _CreatorVehicleKey;
    /**
     * Both timestamps are plain Long values that the class never sets or compares, so their unit
     * and meaning come entirely from whoever fills them.
     */
    private Long _TimestampCrt;
    private Long _TimestampUpd;

    private String _AvatarUrl;
    private String _CreatorVehicleRegCode;
    private String _CreatorUserName;
    /**
     * The counts are only stored, never kept in step with any member or message list; they stay
     * null until a setter runs, so unboxing them unchecked throws NullPointerException.
     */
    private Integer _CountMembers;
    private Integer _CountMessages;
    private Long _LastMessageTimeStamp;
    /**
     * Three-state Boolean: null, false and true are distinct, so test with Boolean.TRUE.equals
     * rather than by unboxing.
     */
    private Boolean _IsMember;
    private Boolean _IsConfirmed;
    private String _BackGroundUrl;

    public Long get_GroupChatId() {
        return _GroupChatId;
    }

    public void set_GroupChatId(Long _GroupChatId) {
        this._GroupChatId = _GroupChatId;
    }

    public String get_Name() {
        return _Name;
    }

    public void set_Name(String _Name) {
        this._Name = _Name;
    }

    public String get_Description() {
        return _Description;
    }

    public void set_Description(String _Description) {
        this._Description = _Description;
    }

    public Long get_CreatorUserKey() {
        return _CreatorUserKey;
    }

    public void set_CreatorUserKey(Long _CreatorUserKey) {
        this._CreatorUserKey = _CreatorUserKey;
    }

    public Long get_CreatorVehicleKey() {
        return _CreatorVehicleKey;
    }

    public void set_CreatorVehicleKey(Long _CreatorVehicleKey) {
        this._CreatorVehicleKey = _CreatorVehicleKey;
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

    public String get_AvatarUrl() {
        return _AvatarUrl;
    }

    public void set_AvatarUrl(String _AvatarUrl) {
        this._AvatarUrl = _AvatarUrl;
    }

    public String get_CreatorVehicleRegCode() {
        return _CreatorVehicleRegCode;
    }

    public void set_CreatorVehicleRegCode(String _CreatorVehicleRegCode) {
        this._CreatorVehicleRegCode = _CreatorVehicleRegCode;
    }

    public String get_CreatorUserName() {
        return _CreatorUserName;
    }

    public void set_CreatorUserName(String _CreatorUserName) {
        this._CreatorUserName = _CreatorUserName;
    }

    public Integer get_CountMembers() {
        return _CountMembers;
    }

    public void set_CountMembers(Integer _CountMembers) {
        this._CountMembers = _CountMembers;
    }

    public Integer get_CountMessages() {
        return _CountMessages;
    }

    public void set_CountMessages(Integer _CountMessages) {
        this._CountMessages = _CountMessages;
    }

    public Long get_LastMessageTimeStamp() {
        return _LastMessageTimeStamp;
    }

    public void set_LastMessageTimeStamp(Long _LastMessageTimeStamp) {
        this._LastMessageTimeStamp = _LastMessageTimeStamp;
    }

    public Boolean get_IsMember() {
        return _IsMember;
    }

    public void set_IsMember(Boolean _IsMember) {
        this._IsMember = _IsMember;
    }

    public Boolean get_IsConfirmed() {
        return _IsConfirmed;
    }

    public void set_IsConfirmed(Boolean _IsConfirmed) {
        this._IsConfirmed = _IsConfirmed;
    }

    public String get_BackGroundUrl() {
        return _BackGroundUrl;
    }

    public void set_BackGroundUrl(String _BackGroundUrl) {
        this._BackGroundUrl = _BackGroundUrl;
    }
}
