package com.torderia.person2vehicle.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Text body of a chat message, sent and received as the _Message object of a Messagelog or a
 * GroupMessage. Carried in a Parcel as its single string.
 */
public class Message implements Parcelable, Serializable {

    @SerializedName("_Value")
    private String value;

    public Message() {
    }

    public Message(Parcel in) {
        this.value = in.readString();
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(value);
    }

    public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
