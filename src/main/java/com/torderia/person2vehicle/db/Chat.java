/*
 * Keeps the local record of a one-to-one chat thread and builds it from a sent or received
 * Messagelog. Both factory methods first look up a stored row by chat key through VehwayData. Only
 * when none exists do they fill the identity fields. In every case they then refresh the flag
 * _leido, the date, the preview text, the last message log id and, when present, the alias. One
 * factory also builds a Messages row for the same log, and both write through Database.saveData
 * only when saveInDB is true.
 */
package com.torderia.person2vehicle.db;

import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.Messagelog;

public class Chat {
    public Integer id;
    public String _ChatId;
    public String _regCode;
    public String _alias;
    public String _avatar;
    public String _chatKey;
    public String _userId;
    /**
     * Stored as text: the factories write String.valueOf of the log's timestamp, or of
     * getDateTime().getTime() when the timestamp is -1.
     */
    public String _date;
    public String _userVehicleKey;
    public String _receiverVehicleKey;
    public String _ReceiverRegCode;
    public String _messageLogId;
    /**
     * Both factories set this to 1 for new and existing chats alike.
     */
    public Integer _leido;
    public Integer _status;

    public String _userRegCode;
    public String _message;

    /**
     * Merges a message log into its chat and also records the message. The returned Chat is the
     * stored row when one exists for the log's chat key, otherwise a new one. The Messages row is
     * built on every call but is written only when saveInDB is true; with false it is dropped and
     * only the returned Chat remains. isChatSend decides which side of the log is the local one:
     * when true, the sender's vehicle becomes the user vehicle and the receiver's reg code names
     * the other party.
     */
    public static Chat createChatAndFirstMessageByMessageLog(Messagelog mlDto, Boolean isChatSend,Boolean saveInDB) {

        Chat chat_aux =   VehwayData.getChatByChatKey (AppManager.context, mlDto.getChatKey().toString() );
        Chat chat = chat_aux;

        if ( chat_aux == null ) {
            chat = new Chat();
            chat.set_chatKey(mlDto.getChatKey().toString());

            // A received log that has a receiver user key uses that key as the chat's user. A sent
            // log, or one without a receiver key, falls back to the user id held by DataManager.
            if ((!isChatSend) && (mlDto.getReceiverUserKey() != null ))
                 { chat.set_userId(mlDto.getReceiverUserKey().toString());
            }
                else
                {  chat.set_userId(DataManager.sharedManager().getUserDto().get_UserId().toString()); }

            chat.set_regCode(isChatSend ? mlDto.getReceiverRegCode() : mlDto.getSenderRegCode());
            // For a received log whose receiver vehicle key is "-1", the current chat vehicle's id
            // from DataManager is used instead. For example, receiver key -1 with chat vehicle id
            // 42 gives "42", while receiver key 7 gives "7".
            chat.set_userVehicleKey(isChatSend ? mlDto.getSenderVehicleKey().toString() : (mlDto.getReceiverVehicleKey().toString().equals("-1")) ? DataManager.sharedManager().getChatVehicleDto().GetId().toString()  :  mlDto.getReceiverVehicleKey().toString());
            chat.set_receiverVehicleKey(isChatSend ? mlDto.getReceiverVehicleKey().toString() : mlDto.getSenderVehicleKey().toString());
            chat.set_userRegCode(DataManager.sharedManager().getChatVehicleDto().GetRegCode());
        }

        chat.set_leido(1);

        // The same timestamp rule sets the message date below, so the chat and its message carry
        // the same date.
        chat.set_date(String.valueOf((mlDto.getTimestamp() != -1) ? mlDto.getTimestamp() : mlDto.getDateTime().getTime()));



        // The preview text is chosen in this order: a non-empty emoCode gives the sticker string,
        // otherwise a non-empty image URL gives the image string, otherwise the message text. The
        // sent or received variant of each string follows isChatSend. The Messages row below
        // stores the raw text, URL and code instead.
        if (mlDto.getEmoCode() != null && !mlDto.getEmoCode().isEmpty()) {
            chat.set_message(isChatSend ? AppManager.context.getString(R.string.notif_sticker_sended) : AppManager.context.getString(R.string.notif_sticker));
        }
        else if (mlDto.get_ImgUrl() != null && !mlDto.get_ImgUrl().isEmpty()) {
            chat.set_message(isChatSend ? AppManager.context.getString(R.string.notif_image_sended) : AppManager.context.getString(R.string.notif_image));
        }
        else
            chat.set_message(mlDto.getMessage().getValue());

        chat.set_messageLogId(mlDto.getMessageLogId().toString());

        // A null or empty alias leaves any alias already on an existing chat untouched.
        if ( (mlDto.getAlias() != null) && (!mlDto.getAlias().isEmpty())) {

            chat.set_alias(mlDto.getAlias());
        }


        Messages m=new Messages();
        m.set_chatKey(mlDto.getChatKey().toString());
        m.set_date(String.valueOf((mlDto.getTimestamp() != -1) ? mlDto.getTimestamp() : mlDto.getDateTime().getTime()));
        m.set_message(mlDto.getMessage().getValue());
        m.set_imgUrl(mlDto.get_ImgUrl());
        m.set_emoCode(mlDto.getEmoCode());
        m.set_messageLogId(mlDto.getMessageLogId().toString());
        // getSentToDevice() true maps to 1 and false maps to 0.
        m.set_read(mlDto.getSentToDevice()?1:0);
        // A missing receiver key becomes an empty string, while a missing sender key below falls
        // back to the DataManager user's id.
        m.set_receiverId(mlDto.getReceiverUserKey() != null ? mlDto.getReceiverUserKey().toString():"");
        m.set_receiverRegCode(mlDto.getReceiverRegCode());
        m.set_senderId(mlDto.getSenderUserKey() != null ? mlDto.getSenderUserKey().toString() : DataManager.sharedManager().getUserDto().get_UserId().toString());
        m.set_senderRegCode(mlDto.getSenderRegCode());

        // The chat is saved before the message, each through its own getDbWritable call.
        if (saveInDB)    {
            Database.saveData(VehwayData.getDbWritable(AppManager.context), chat);
            Database.saveData(VehwayData.getDbWritable(AppManager.context),m);
        }

        return chat;
    }

    public String get_userRegCode() {
        return _userRegCode;
    }

    public void set_userRegCode(String _userRegCode) {
        this._userRegCode = _userRegCode;
    }

    /**
     * Performs the same merge as createChatAndFirstMessageByMessageLog, but never builds or saves
     * a Messages row.
     */
    public static Chat createChatByMessageLog(Messagelog mlDto, Boolean isChatSend, Boolean saveInDB) {

        Chat chat_aux =   VehwayData.getChatByChatKey (AppManager.context, mlDto.getChatKey().toString() );
        Chat chat = chat_aux;

        if ( chat_aux == null ) {
            chat = new Chat();
            chat.set_chatKey(mlDto.getChatKey().toString());

            if ((!isChatSend) && (mlDto.getReceiverUserKey() != null ))
            { chat.set_userId(mlDto.getReceiverUserKey().toString());
            }
            else
            {  chat.set_userId(DataManager.sharedManager().getUserDto().get_UserId().toString()); }

            chat.set_regCode(isChatSend ? mlDto.getReceiverRegCode() : mlDto.getSenderRegCode());
            chat.set_userVehicleKey(isChatSend ? mlDto.getSenderVehicleKey().toString() : (mlDto.getReceiverVehicleKey().toString().equals("-1")) ? DataManager.sharedManager().getChatVehicleDto().GetId().toString()  :  mlDto.getReceiverVehicleKey().toString());
            chat.set_receiverVehicleKey(isChatSend ? mlDto.getReceiverVehicleKey().toString() : mlDto.getSenderVehicleKey().toString());

            // When DataManager has no chat vehicle, the reg code comes from the log instead: the
            // sender's for a sent log, the receiver's otherwise.
            chat.set_userRegCode(DataManager.sharedManager().getChatVehicleDto() != null ? DataManager.sharedManager().getChatVehicleDto().GetRegCode() : isChatSend ? mlDto.getSenderRegCode() : mlDto.getReceiverRegCode());
        }

        chat.set_leido(1);

        chat.set_date(String.valueOf((mlDto.getTimestamp() != -1) ? mlDto.getTimestamp() : mlDto.getDateTime().getTime()));



        if (mlDto.getEmoCode() != null && !mlDto.getEmoCode().isEmpty()) {
            chat.set_message(isChatSend ? AppManager.context.getString(R.string.notif_sticker_sended) : AppManager.context.getString(R.string.notif_sticker));
        }
        else if (mlDto.get_ImgUrl() != null && !mlDto.get_ImgUrl().isEmpty()) {
            chat.set_message(isChatSend ? AppManager.context.getString(R.string.notif_image_sended) : AppManager.context.getString(R.string.notif_image));
        }
        else
            chat.set_message(mlDto.getMessage().getValue());

        chat.set_messageLogId(mlDto.getMessageLogId().toString());

        if ( (mlDto.getAlias() != null) && (!mlDto.getAlias().isEmpty())) {

            chat.set_alias(mlDto.getAlias());
        }

        if (saveInDB)    {
            Database.saveData(VehwayData.getDbWritable(AppManager.context), chat);
        }

        return chat;
    }

    public Integer get_leido() {
        return _leido;
    }

    public void set_leido(Integer _leido) {
        this._leido = _leido;
    }

    public Integer get_status() {
        return _status;
    }

    public void set_status(Integer _status) {
        this._status = _status;
    }



    public String get_userVehicleKey() {
        return _userVehicleKey;
    }

    public void set_userVehicleKey(String _userVehicleKey) {
        this._userVehicleKey = _userVehicleKey;
    }

    public String get_receiverVehicleKey() {
        return _receiverVehicleKey;
    }

    public void set_receiverVehicleKey(String _receiverVehicleKey) {
        this._receiverVehicleKey = _receiverVehicleKey;
    }

    public String get_userId() {
        return _userId;
    }

    public void set_userId(String _userId) {
        this._userId = _userId;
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

    public String get_regCode() {
        return _regCode;
    }

    public void set_regCode(String _regCode) {
        this._regCode = _regCode;
    }

    public String get_avatar() {
        return _avatar;
    }

    public void set_avatar(String _avatar) {
        this._avatar = _avatar;
    }

    public String get_alias() {
        return _alias;
    }

    public void set_alias(String _alias) {
        this._alias = _alias;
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
}
