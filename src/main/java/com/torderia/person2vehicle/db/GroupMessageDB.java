/*
 * Holds one stored group chat message as plain strings in public fields and turns a list of such
 * rows into GroupMessage model objects. parseGroupMessage reads each row through its getters,
 * parses the numeric strings with Long.parseLong, and builds the nested Message, UserDto and
 * VehicleDto that GroupMessage carries. The vehicle type string is matched against four fixed
 * names to pick a VehicleType. If rows go through Database.insert, only public fields are written
 * and the table name is the upper-cased simple class name, GROUPMESSAGEDB.
 */
package com.torderia.person2vehicle.db;

import com.torderia.person2vehicle.data.model.Message;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

import java.util.ArrayList;
import java.util.Date;

public class GroupMessageDB {

    /**
     * Every field is a String, even the ids, chat key, timestamp and sender keys, which
     * parseGroupMessage turns into longs and which must therefore hold plain decimal digits.
     */
    public String _groupMessageId;
    public String _groupChatKey;
    public String _message;
    public String _imgUrl;
    public String _emoCode;
    public String _avatar;
    public String _timestamp;
    public String _senderRegCode;
    public String _senderVehicleKey;
    public String _senderUserKey;
    public String _type;
    public String _alias;

    /**
     * Returns one GroupMessage per input row, in the same order; an empty list gives an empty
     * list. Any numeric field that is null or not a number makes Long.parseLong throw, which
     * aborts the whole conversion.
     */
    public static ArrayList<GroupMessage> parseGroupMessage(ArrayList<GroupMessageDB> mensajes) {

        ArrayList<GroupMessage> messages = new ArrayList<>();

        for (int i = 0; i < mensajes.size(); i++) {

            GroupMessageDB m = mensajes.get(i);
            GroupMessage message = new GroupMessage();

            message.set_GroupMessageId(Long.parseLong(m.get_groupMessageId()));
            message.set_GroupChatKey(Long.parseLong(m.get_groupChatKey()));
            // The timestamp is read as epoch milliseconds and used twice: as the raw long and as a
            // Date, so "1000" becomes one second after the epoch.
            message.set_TimestampCrt(Long.parseLong(m.get_timestamp()));

            //Parseo de la fecha
            Date d = new Date(Long.parseLong(m.get_timestamp()));
            message.set_DateTime(d);

            //Parseo del mensaje
            Message ms = new Message();
            // The stored text only becomes the value of a new Message; nothing else on Message is
            // set here.
            ms.setValue(m.get_message());

            message.set_Message(ms);
            message.set_ImgUrl(m.get_imgUrl());

            message.set_EmoCode(m.get_emoCode());
            message.set_SenderRegCode(m.get_senderRegCode());
            message.set_SenderUserKey(Long.parseLong(m.get_senderUserKey()));
            message.set_SenderVehicleKey(Long.parseLong(m.get_senderVehicleKey()));

            //Parseo del usuario
            UserDto u = new UserDto();
            // Of the sender's user data, only the alias is stored in the row, so the UserDto
            // carries just that.
            u.set_Alias(m.get_alias());

            message.set_UserMessage(u);

            //Parseo del vehiculo
            VehicleDto v = new VehicleDto();

            // The match is exact and case-sensitive, so "coche" or any other string leaves the
            // vehicle type unset, and a null _type throws NullPointerException.
            if (m.get_type().equals("COCHE")) {

                v.SetType(VehicleType.COCHE);

            } else if (m.get_type().equals("INDUSTRIAL")) {

                v.SetType(VehicleType.INDUSTRIAL);

            } else if (m.get_type().equals("MOTO")) {

                v.SetType(VehicleType.MOTO);

            } else if (m.get_type().equals("OTROS")) {

                v.SetType(VehicleType.OTROS);
            }

            // The stored avatar belongs to the vehicle, not to the user.
            v.SetAvatarUrl(m.get_avatar());

            message.set_VehicleMessage(v);

            messages.add(message);
        }

        return messages;
    }

    /**
     * Plain getters and setters over the public fields; parseGroupMessage reads through them.
     */
    public String get_groupMessageId() {
        return _groupMessageId;
    }

    public void set_groupMessageId(String _groupMessageId) {
        this._groupMessageId = _groupMessageId;
    }

    public String get_groupChatKey() {
        return _groupChatKey;
    }

    public void set_groupChatKey(String _groupChatKey) {
        this._groupChatKey = _groupChatKey;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String _message) {
        this._message = _message;
    }

    public String get_imgUrl() {
        return _imgUrl;
    }

    public void set_imgUrl(String _imgUrl) {
        this._imgUrl = _imgUrl;
    }

    public String get_emoCode() {
        return _emoCode;
    }

    public void set_emoCode(String _emoCode) {
        this._emoCode = _emoCode;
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

    public String get_senderRegCode() {
        return _senderRegCode;
    }

    public void set_senderRegCode(String _senderRegCode) {
        this._senderRegCode = _senderRegCode;
    }

    public String get_senderVehicleKey() {
        return _senderVehicleKey;
    }

    public void set_senderVehicleKey(String _senderVehicleKey) {
        this._senderVehicleKey = _senderVehicleKey;
    }

    public String get_senderUserKey() {
        return _senderUserKey;
    }

    public void set_senderUserKey(String _senderUserKey) {
        this._senderUserKey = _senderUserKey;
    }

    public String get_type() {
        return _type;
    }

    public void set_type(String _type) {
        this._type = _type;
    }

    public String get_alias() {
        return _alias;
    }

    public void set_alias(String _alias) {
        this._alias = _alias;
    }
}
