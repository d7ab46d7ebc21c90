/*
 * Configures one functionality for one vehicle with a profile id, the vehicle and functionality
 * keys, a list of channel keys and an autoresponse flag with its text. The channel list is created
 * once in the constructor, and the add and set helpers skip keys already present.
 */
package com.torderia.person2vehicle.data.model;

import java.util.ArrayList;

public class P2VCallProfile {
	private Long _P2VCallProfileId;
	private Long _VehicleKey;
	private Long _P2VCallFunctionalityKey;
	private ArrayList<Long> _P2VCallCommChannelKeys;
	private Boolean _AutorresponseOn;
	private String _AutorresponseText;

	/**
	 * Starts with autoresponse off, empty text and an empty, non-null channel list; no setter
	 * replaces the list, so the helpers never see null.
	 */
	public P2VCallProfile(){
		this._AutorresponseOn = false;
		this._AutorresponseText = "";
		this._P2VCallCommChannelKeys = new ArrayList<Long>();
	}
	
	public Long get_P2VCallProfileId() {
		return _P2VCallProfileId;
	}
	
	public void set_P2VCallProfileId(Long _P2VCallProfileId) {
		this._P2VCallProfileId = _P2VCallProfileId;
	}
	
	public Long get_VehicleKey() {
		return _VehicleKey;
	}
	
	public void set_VehicleKey(Long _VehicleKey) {
		this._VehicleKey = _VehicleKey;
	}
	
	public Long get_P2VCallFunctionalityKey() {
		return _P2VCallFunctionalityKey;
	}
	
	public void set_P2VCallFunctionalityKey(Long _P2VCallFunctionalityKey) {
		this._P2VCallFunctionalityKey = _P2VCallFunctionalityKey;
	}
	
	/**
	 * Returns the live list, so adding to it directly bypasses the duplicate check.
	 */
	public ArrayList<Long> get_P2VCallCommChannelKeys() {
		return _P2VCallCommChannelKeys;
	}

	public Boolean get_AutorresponseOn() {
		return _AutorresponseOn;
	}

	public void set_AutorresponseOn(Boolean _AutorresponseOn) {
		this._AutorresponseOn = _AutorresponseOn;
	}

	public String get_AutorresponseText() {
		return _AutorresponseText;
	}

	public void set_AutorresponseText(String _AutorresponseText) {
		this._AutorresponseText = _AutorresponseText;
	}

	/**
	 * Clears first and then adds, so [3, 5, 3] leaves [3, 5]; passing the list from
	 * get_P2VCallCommChannelKeys empties it before the loop reads any element.
	 */
	public void setP2VCommChannel(ArrayList<Long> lChannelId){
		this.clearP2VCommChannel();
		this.addP2VCommChannel(lChannelId);
	}
	
	public void addP2VCommChannel(ArrayList<Long> lChannelId){
		// Each Long is unboxed to call the long overload, so a null element or a null list throws
		// NullPointerException.
		for(Long channelId : lChannelId){
			this.addP2VCommChannel(channelId);
		}
	}
	
	public void clearP2VCommChannel(){
		this._P2VCallCommChannelKeys.clear();
	}

	public void addP2VCommChannel(long channelId) {
		// indexOf boxes channelId and compares with equals, so duplicates are caught by value in a
		// linear scan.
		if(this._P2VCallCommChannelKeys.indexOf(channelId) == -1){
			this._P2VCallCommChannelKeys.add(channelId);
		}
	}
	
	

}
