/*
 * Carries one message posted in a group chat as a Serializable bean of get_/set_ pairs. It links
 * to its chat through _GroupChatKey and to its sender both by keys and by optional nested UserDto
 * and VehicleDto, and wraps the message body in a Message object. No method validates or derives
 * anything; each setter stores its argument exactly as given.
 */
package com.torderia.person2vehicle.data.model.group;

import com.torderia.person2vehicle.data.model.Message;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.io.Serializable;
import java.util.Date;

public class GroupMessage implements Serializable {

    private Long _GroupMessageId;
    /**
     * The nested Message is serialized with this object, so whenever it is non-null it must be
     * serializable, or writeObject fails with NotSerializableException.
     */
    private Message _Message;
    private Long _GroupChatKey;
    private Long _SenderUserKey;
    /**
     * The sender keys and _SenderRegCode are independent fields; setting one never fills the
     * others.
     */
    private Long _SenderVehicleKey;
    private String _SenderRegCode;
    private String _FunctionalityCode;
    private String _ImgUrl;
    private String _EmoCode;
    /**
     * java.util.Date is mutable and the getter and setter pass the same instance, so changing the
     * returned Date also changes this message's time.
     */
    private Date _DateTime;
    /**
     * Deleted is a stored flag only; nothing here removes or hides the message, and null is
     * distinct from false.
     */
    private Boolean _Deleted;
    private Long _TimestampCrt;
    private Long _TimestampUpd;

    private UserDto _UserMessage;
    private VehicleDto _VehicleMessage;

    /**
     * Unlike the other fields this name starts in lowercase, so its accessors are get_sendToServer
     * and set_sendToServer; as a Boolean it is null until set.
     */
    private Boolean _sendToServer;

    public Long get_GroupMessageId() {
        return _GroupMessageId;
    }

    public void set_GroupMessageId(Long _GroupMessageId) {
        this._GroupMessageId = _GroupMessageId;
    }

    public Message get_Message() {
        return _Message;
    }

    public void set_Message(Message _Message) {
        this._Message = _Message;
    }

    public Long get_GroupChatKey() {
        return _GroupChatKey;
    }

    public void set_GroupChatKey(Long _GroupChatKey) {
        this._GroupChatKey = _GroupChatKey;
    }

    public Long get_SenderUserKey() {
        return _SenderUserKey;
    }

    public void set_SenderUserKey(Long _SenderUserKey) {
        this._SenderUserKey = _SenderUserKey;
    }

    public Long get_SenderVehicleKey() {
        return _SenderVehicleKey;
    }

    public void set_SenderVehicleKey(Long _SenderVehicleKey) {
        this._SenderVehicleKey = _SenderVehicleKey;
    }

    public String get_SenderRegCode() {
        return _SenderRegCode;
    }

    public void set_SenderRegCode(String _SenderRegCode) {
        this._SenderRegCode = _SenderRegCode;
    }

    public String get_FunctionalityCode() {
        return _FunctionalityCode;
    }

    public void set_FunctionalityCode(String _FunctionalityCode) {
        this._FunctionalityCode = _FunctionalityCode;
    }

    public String get_ImgUrl() {
        return _ImgUrl;
    }

    public void set_ImgUrl(String _ImgUrl) {
        this._ImgUrl = _ImgUrl;
    }

    public String get_EmoCode() {
        return _EmoCode;
    }

    public void set_EmoCode(String _EmoCode) {
        this._EmoCode = _EmoCode;
    }

    public Date get_DateTime() {
        return _DateTime;
    }

    public void set_DateTime(Date _DateTime) {
        this._DateTime = _DateTime;
    }

    public Boolean get_Deleted() {
        return _Deleted;
    }

    public void set_Deleted(Boolean _Deleted) {
        this._Deleted = _Deleted;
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

    public UserDto get_UserMessage() {
        return _UserMessage;
    }

    public void set_UserMessage(UserDto _UserMessage) {
        this._UserMessage = _UserMessage;
    }

    public VehicleDto get_VehicleMessage() {
        return _VehicleMessage;
    }

    public Boolean get_sendToServer() {
        return _sendToServer;
    }

    public void set_sendToServer(Boolean _sendToServer) {
        this._sendToServer = _sendToServer;
    }

    public void set_VehicleMessage(VehicleDto _VehicleMessage) {
        this._VehicleMessage = _VehicleMessage;
    }
}
