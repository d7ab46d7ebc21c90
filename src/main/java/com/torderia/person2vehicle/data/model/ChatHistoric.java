/*
 * Bundles one chat history entry: its last Messagelog, a timestamp, the receiver registration
 * code, the chat id, the user and vehicle DTOs, and string arrays of vehicle and user keys. The
 * fields are public and also have getters and setters, so code can read or change them either way,
 * and the accessors add no checks.
 */
package com.torderia.person2vehicle.data.model;

import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;

/**
 * Chat Historic modelo
 */
public class ChatHistoric {

    /**
     * Leaves every field null, so callers fill in what they need through the setters or the public
     * fields.
     */
    public ChatHistoric(){}

    public Messagelog get_LastMessageDto() {
        return _LastMessageDto;
    }

    public void set_LastMessageDto(Messagelog _LastMessageDto) {
        this._LastMessageDto = _LastMessageDto;
    }

    public VehicleDto get_VehicleDto() {
        return _VehicleDto;
    }

    public void set_VehicleDto(VehicleDto _vehicleDto) {
        this._VehicleDto = _vehicleDto;
    }

    //getter setter for ReceiverCODE
    public String get_ReceiverRegCode() {return _ReceiverRegCode;}
    public void set_ReceiverRegCode(String _ReceiverCode) { this._ReceiverRegCode= _ReceiverCode;}

    public Long get_ChatId() {
        return _ChatId;
    }

    public void set_ChatId(Long _ChatId) {
        this._ChatId = _ChatId;
    }

    public UserDto get_UserDto() {
        return _UserDto;
    }

    public void set_UserDto(UserDto _UserDto) {
        this._UserDto = _UserDto;
    }

    public String[] get_VehiclesKey() {
        return _VehiclesKey;
    }

    /**
     * Keeps the passed array reference, so later edits to that array change this object; keys here
     * are Strings, while ChatDto holds its user keys as Longs.
     */
    public void set_VehiclesKey(String[] _VehiclesKeys) {
        this._VehiclesKey=_VehiclesKeys;
    }

    public String[] get_UsersKey() {
        return _UsersKey;
    }

    public void set_UsersKey(String[] _UsersKeys) {
        this._UsersKey=_UsersKeys;
    }

    public Long get_Timestamp() {
        return _Timestamp;
    }

    public void set_Timestamp(Long _Timestamp) {
        this._Timestamp = _Timestamp;
    }

    public Messagelog _LastMessageDto;
    public Long _Timestamp;
    public String _ReceiverRegCode;
    public Long _ChatId;
    public UserDto _UserDto;
    public VehicleDto _VehicleDto;
    public String[] _VehiclesKey;
    public String[] _UsersKey;
}
