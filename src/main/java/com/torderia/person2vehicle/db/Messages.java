/*
 * Holds one stored private message row as strings plus an Integer read flag and turns a list of
 * such rows into Messagelog objects. parseMessagelog parses the numeric strings with
 * Long.parseLong, maps an empty receiver id to -1, and sets the sent flags only for messages whose
 * sender is the current user. That check reads the user from DataManager.sharedManager(), so a
 * user must already be set there before conversion.
 */
package com.torderia.person2vehicle.db;

import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Message;
import com.torderia.person2vehicle.data.model.Messagelog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Data base que controla los mensajes de la aplicación
 */
public class Messages {

    /**
     * Ids, chat key and date are stored as strings and must hold plain decimal digits, except
     * _receiverId, which may also be empty.
     */
    public String _chatKey;
    public String _messageLogId;
    public String _senderRegCode;
    public String _message;
    public String _date;
    public String _imgUrl;
    public String _emoCode;
    public String _receiverId;
    public String _senderId;
    public String _receiverRegCode;
    /**
     * Read as 1 for delivered; it is unboxed only for the current user's own messages, where a
     * null value would throw.
     */
    public Integer _read;

    /**
     * Returns one Messagelog per row, in input order; an empty list gives an empty list, and any
     * unparsable number aborts the whole call.
     */
    public static ArrayList<Messagelog> parseMessagelog(ArrayList<Messages> mensajes) {

        ArrayList<Messagelog> messages = new ArrayList<>();

        for (int i = 0; i < mensajes.size(); i++) {

            Messages m = mensajes.get(i);
            Messagelog message = new Messagelog();

            message.setChatKey(Long.parseLong(m.get_chatKey()));
            // The date column holds epoch milliseconds, used both as the raw timestamp and as a
            // Date.
            message.setTimestamp(Long.parseLong(m.get_date()));

            Date d = new Date(Long.parseLong(m.get_date()));
            message.setDateTime(d);

            Message msg = new Message();
            msg.setValue(m.get_message());

            message.set_ImgUrl(m.get_imgUrl());

            message.setMessage(msg);
            message.setEmoCode(m.get_emoCode());

            message.setMessageLogId(Long.parseLong(m.get_messageLogId()));

            message.setSenderRegCode(m.get_senderRegCode());
            message.setSenderUserKey(Long.parseLong(m.get_senderId()));

            // An empty receiver id becomes -1, so "" gives -1 and "42" gives 42; a null receiver
            // id throws.
            message.setReceiverUserKey((m.get_receiverId().toString().length() > 0) ? Long.parseLong(m.get_receiverId()) : -1L);
            message.setReceiverRegCode(m.get_receiverRegCode());

            // A sender key of -1 never counts as the current user, so those messages skip the sent
            // flags.
            if (message.getSenderUserKey() != null && message.getSenderUserKey() != -1) {

                //Estos mensajes han sido salvados correctamente
                if (message.getSenderUserKey().toString().equals(DataManager.sharedManager().getUserDto().get_UserId().toString())) {

                    // Own messages are taken as already on the server; delivery to the device
                    // follows _read, and for other senders neither flag is set here.
                    message.setSentToDevice(m.get_read() == 1);
                    message.setSentToServer(true);
                }
            }

            messages.add(message);
        }

        return messages;
    }

    /**
     * Plain getters and setters over the public fields; parseMessagelog reads through them.
     */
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

    public String get_chatKey() {
        return _chatKey;
    }

    public void set_chatKey(String _chatKey) {
        this._chatKey = _chatKey;
    }

    public String get_messageLogId() {
        return _messageLogId;
    }

    public void set_messageLogId(String _messageLogId) {
        this._messageLogId = _messageLogId;
    }

    public String get_receiverId() {
        return _receiverId;
    }

    public void set_receiverId(String _receiverId) {
        this._receiverId = _receiverId;
    }

    public String get_senderId() {
        return _senderId;
    }

    public void set_senderId(String _senderId) {
        this._senderId = _senderId;
    }

    public String get_receiverRegCode() {
        return _receiverRegCode;
    }

    public void set_receiverRegCode(String _receiverRegCode) {
        this._receiverRegCode = _receiverRegCode;
    }

    public String get_senderRegCode() {
        return _senderRegCode;
    }

    public void set_senderRegCode(String _senderRegCode) {
        this._senderRegCode = _senderRegCode;
    }

    public String get_message() {
        return _message;
    }

    public void set_message(String _message) {
        this._message = _message;
    }

    public String get_date() {
        return _date;
    }

    public void set_date(String _date) {
        this._date = _date;
    }

    public Integer get_read() {
        return _read;
    }

    public void set_read(Integer _read) {
        this._read = _read;
    }
}
