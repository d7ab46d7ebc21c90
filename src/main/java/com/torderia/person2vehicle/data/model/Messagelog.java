/*
 * Represents one chat message log entry as exchanged in JSON, with Gson mapping each field to an
 * underscore-prefixed key through @SerializedName. The no-argument constructor fills keys and the
 * timestamp with -1, strings with empty text and flags with false, and it creates a fresh Message
 * and the current Date. A second constructor rebuilds an entry from an Android Parcel by reading
 * the fields in a fixed order, and the static CREATOR hands parcels to that constructor. The
 * accessors are plain and add no checks.
 */
package com.torderia.person2vehicle.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Messagelog implements Serializable {

    public Messagelog() {
        // -1 marks each key and the timestamp as not set; Gson uses a no-argument constructor when
        // one exists, so keys missing from incoming JSON keep these defaults.
        this.messageLogId = -1L;
        this.chatKey = -1L;
        this.senderUserKey = -1L;
        this.senderVehicleKey = -1L;
        this.receiverUserKey = -1L;
        this.timestamp = -1L;
        this.receiverVehicleKey = -1L;

        this.senderRegCode = "";
        this.receiverRegCode = "";
        this.receiverPhoneNumber = "";
        this.senderPhoneNumber = "";
        this.localeTextKey = "";
        this.message = new Message();
        this.dateTime = new Date();
        this.visibility = false;
        this.read = false;
        this.sentToServer = false;
        this.sentToDevice = false;
        this.emoCode = "";
        this.error = "";
        this.functionalityCode = "";
        this.alias = "";
        this._ImgUrl = "";
        this.regCode = "";
        // Of all the fields, only defaultVehicleRegCode and p2VCallCommChannelKeys are left null
        // by this constructor.
        this.name = "";
    }

    /**
     * Reads values in exactly this sequence, so whatever wrote the parcel must have written the
     * same types in the same order; a single mismatch shifts every later read.
     * p2VCallCommChannelKeys is not read and stays null.
     */
    public Messagelog(Parcel in) {
        this.messageLogId = in.readLong();
        this.chatKey = in.readLong();
        this.senderUserKey = in.readLong();
        this.senderVehicleKey = in.readLong();
        this.receiverUserKey = in.readLong();
        this.timestamp = in.readLong();
        this.receiverPhoneNumber = in.readString();
        this.senderPhoneNumber = in.readString();
        this.localeTextKey = in.readString();
        // Message is restored with its own class loader, which readParcelable needs in order to
        // locate and build that class.
        this.message = in.readParcelable(Message.class.getClassLoader());
        // The date travels as epoch milliseconds in a long, so the instant is restored to the
        // millisecond.
        this.dateTime = new Date(in.readLong());
        // The flags are stored as ints, and any value above 0 reads as true: 1 gives true, while 0
        // or a negative value gives false.
        this.visibility = (in.readInt() > 0);
        this.read = (in.readInt() > 0);
        this.sentToServer = (in.readInt() > 0);
        this.sentToDevice = (in.readInt() > 0);
        this.emoCode = in.readString();
        this.error = in.readString();
        this.functionalityCode = in.readString();
        this._ImgUrl = in.readString();

        this.alias = in.readString();
        this.regCode = in.readString();
        this.defaultVehicleRegCode = in.readString();
        this.name = in.readString();
        // receiverVehicleKey and the two registration codes come last in the stream, after name,
        // although the default constructor sets them elsewhere.
        this.receiverVehicleKey = in.readLong();
        this.senderRegCode = in.readString();
        this.receiverRegCode = in.readString();
    }

    public String get_ImgUrl() {
        return _ImgUrl;
    }

    public void set_ImgUrl(String _ImgUrl) {
        this._ImgUrl = _ImgUrl;
    }

    @SerializedName("_SenderVehicleKey")
    private Long senderVehicleKey;

    public Long getSenderVehicleKey() {
        return senderVehicleKey;
    }

    public void setSenderVehicleKey(Long senderVehicleKey) {
        this.senderVehicleKey = senderVehicleKey;
    }


    @SerializedName("_Timestamp")
    private Long timestamp;

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    @SerializedName("_Name")
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SerializedName("_Alias")
    private String alias;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    @SerializedName("_RegCode")
    private String regCode;

    public String getRegCode() {
        return regCode;
    }

    public void setRegCode(String regCode) {
        this.regCode = regCode;
    }

    @SerializedName("_DefaultVehicleRegCode")
    private String defaultVehicleRegCode;

    public String getDefaultVehicleRegCode() {
        return defaultVehicleRegCode;
    }

    public void setDefaultVehicleRegCode(String defaultVehicleRegCode) {
        this.defaultVehicleRegCode = defaultVehicleRegCode;
    }

    @SerializedName("_FunctionalityCode")
    private String functionalityCode;

    public String getFunctionalityCode() {
        return functionalityCode;
    }

    public void setFunctionalityCode(String functionalityCode) {
        this.functionalityCode = functionalityCode;
    }

    @SerializedName("_MessageLogId")
    private Long messageLogId;

    public Long getMessageLogId() {
        return messageLogId;
    }

    public void setMessageLogId(Long messageLogId) {
        this.messageLogId = messageLogId;
    }

    @SerializedName("_ChatKey")
    private Long chatKey;

    public Long getChatKey() {
        return chatKey;
    }

    public void setChatKey(Long chatKey) {
        this.chatKey = chatKey;
    }

    @SerializedName("_SenderUserKey")
    private Long senderUserKey;

    public Long getSenderUserKey() {
        return senderUserKey;
    }

    public void setSenderUserKey(Long senderUserKey) {
        this.senderUserKey = senderUserKey;
    }

    @SerializedName("_ReceiverUserKey")
    private Long receiverUserKey;

    public Long getReceiverUserKey() {
        return receiverUserKey;
    }

    public void setReceiverUserKey(Long receiverUserKey) {
        this.receiverUserKey = receiverUserKey;
    }

    @SerializedName("_ReceiverPhoneNumber")
    private String receiverPhoneNumber;

    public String getReceiverPhoneNumber() {
        return receiverPhoneNumber;
    }

    public void setReceiverPhoneNumber(String receiverPhoneNumber) {
        this.receiverPhoneNumber = receiverPhoneNumber;
    }

    @SerializedName("_SenderPhoneNumber")
    private String senderPhoneNumber;

    public String getSenderPhoneNumber() {
        return senderPhoneNumber;
    }

    public void setSenderPhoneNumber(String senderPhoneNumber) {
        this.senderPhoneNumber = senderPhoneNumber;
    }

    /**
     * This is the only field that neither constructor assigns, so it stays null until it is set or
     * filled from JSON; the getter returns the array itself.
     */
    @SerializedName("_P2VCallCommChannelKeys")
    private Long[] p2VCallCommChannelKeys;

    public Long[] getP2VCallCommChannelKeys() {
        return p2VCallCommChannelKeys;
    }

    public void setP2VCallCommChannelKeys(Long[] p2VCallCommChannelKeys) {
        this.p2VCallCommChannelKeys = p2VCallCommChannelKeys;
    }

    @SerializedName("_LocaleTextKey")
    private String localeTextKey;

    public String getLocaleTextKey() {
        return localeTextKey;
    }

    public void setLocaleTextKey(String localeTextKey) {
        this.localeTextKey = localeTextKey;
    }

    @SerializedName("_Message")
    private Message message;

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    @SerializedName("_DateTime")
    private Date dateTime;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * The four flags are boxed Booleans, so if one is set to null, unboxing it in a condition
     * throws NullPointerException.
     */
    @SerializedName("_Visibility")
    private Boolean visibility;

    public Boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(Boolean visibility) {
        this.visibility = visibility;
    }

    @SerializedName("_Read")
    private Boolean read;

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    @SerializedName("_SentToServer")
    private Boolean sentToServer;

    public Boolean getSentToServer() {
        return sentToServer;
    }

    public void setSentToServer(Boolean sentToServer) {
        this.sentToServer = sentToServer;
    }

    @SerializedName("_SentToDevice")
    private Boolean sentToDevice;

    public Boolean getSentToDevice() {
        return sentToDevice;
    }

    public void setSentToDevice(Boolean sentToDevice) {
        this.sentToDevice = sentToDevice;
    }

    @SerializedName("_EmoCode")
    private String emoCode;

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    @SerializedName("_Error")
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.getClass().getName()).append(" : ");
        builder.append("receiverPhoneNumber : ").append(this.receiverPhoneNumber).append("\n");
        // This label has no " : " separator, so an id of 5 prints as "messageLogId5".
        builder.append("messageLogId").append(String.valueOf(messageLogId)).append("\n");
        builder.append("senderPhoneNumber : ").append(this.senderPhoneNumber).append("\n");
        builder.append("localeTextKey : ").append(this.localeTextKey).append("\n");
        builder.append("message : ").append(this.message.getValue()).append("\n");
        builder.append("_DATE : ").append(this.dateTime.toString()).append("\n");
        builder.append("_Timestamp : ").append(String.valueOf(timestamp)).append("\n");
        return builder.toString();
    }

    public String getSenderRegCode() {
        return this.senderRegCode;
    }

    public void setSenderRegCode(String senderRegCode) {
        this.senderRegCode = senderRegCode;
    }

    public String getReceiverRegCode() {
        return this.receiverRegCode;
    }

    public void setReceiverRegCode(String receiverRegCode) {
        this.receiverRegCode = receiverRegCode;
    }

    public Long getReceiverVehicleKey() {
        return this.receiverVehicleKey;
    }

    public void setReceiverVehicleKey(Long regCod) {
        this.receiverVehicleKey = regCod;
    }

    @SerializedName("_ReceiverVehicleKey")
    private Long receiverVehicleKey;

    @SerializedName("_SenderRegCode")
    private String senderRegCode;

    @SerializedName("_ReceiverRegCode")
    private String receiverRegCode;

    @SerializedName("_ImgUrl")
    private String _ImgUrl;

    /**
     * Builds entries through the Parcel constructor, while newArray returns an array of the given
     * size with every slot null.
     */
    public static final Parcelable.Creator<Messagelog> CREATOR = new Parcelable.Creator<Messagelog>() {
        @Override
        public Messagelog createFromParcel(Parcel in) {
            return new Messagelog(in);
        }

        @Override
        public Messagelog[] newArray(int size) {
            return new Messagelog[size];
        }
    };

}
