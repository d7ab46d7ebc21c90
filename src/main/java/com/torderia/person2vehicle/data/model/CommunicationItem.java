/*
 * Describes one selectable communication option for a vehicle: a functionality id, a label, the
 * vehicle id and opt-out flags for SMS, email and chat. It lazily builds a P2VCallProfile seeded
 * with the functionality and vehicle ids, and routes channel keys and a profile id into that
 * profile.
 */
package com.torderia.person2vehicle.data.model;

import java.util.ArrayList;

public class CommunicationItem {
	private Long p2vCallFuntionalityDtoId;
	private String label;
	private long vehicleId;
	private P2VCallProfile p2vCallProfile;
	private boolean notSMS;
	private boolean notEmail;
	private boolean notChat;
	
	/**
	 * Shorthand that leaves all three opt-out flags false.
	 */
	public CommunicationItem(Long p2vCallFuntionalityDtoId, String label, long vehicleId) {
		this(p2vCallFuntionalityDtoId, label, vehicleId, false, false, false);
	}
	
	public CommunicationItem(Long p2vCallFuntionalityDtoId, String label, long vehicleId, boolean notSMS, boolean notEmail, boolean notChat) {
		this.p2vCallFuntionalityDtoId = p2vCallFuntionalityDtoId;
		this.label = label;
		this.vehicleId = vehicleId;
		this.notChat = notChat;
		this.notEmail = notEmail;
		this.notSMS = notSMS;
	}
	
	public boolean isNotSMS() {
		return notSMS;
	}

	public void setNotSMS(boolean notSMS) {
		this.notSMS = notSMS;
	}

	public boolean isNotEmail() {
		return notEmail;
	}

	public void setNotEmail(boolean notEmail) {
		this.notEmail = notEmail;
	}

	public boolean isNotChat() {
		return notChat;
	}

	public void setNotChat(boolean notChat) {
		this.notChat = notChat;
	}

	/**
	 * Unboxes the stored Long, so the id must be non-null when this is called.
	 */
	public long getFuntionalityId() {
		return p2vCallFuntionalityDtoId;
	}
	
	public String getLabel() {
		return label;
	}
	public void setP2VCallProfile(P2VCallProfile p2vCallProfile) {
		this.p2vCallProfile = p2vCallProfile;
	}
	public P2VCallProfile getP2VCallProfile() {
		// The first call creates the profile and copies in the functionality id and vehicle id;
		// later calls return that same instance, so edits made to it persist.
		if(this.p2vCallProfile == null){
			this.p2vCallProfile = new P2VCallProfile();
			this.p2vCallProfile.set_P2VCallFunctionalityKey(p2vCallFuntionalityDtoId);
			this.p2vCallProfile.set_VehicleKey(vehicleId);
		}
		return p2vCallProfile;
	}
	public void setP2VCallCommChannelKeys(ArrayList<Long> keys) {
		if(this.p2vCallProfile == null){
			this.p2vCallProfile = getP2VCallProfile();
		}
		this.p2vCallProfile.setP2VCommChannel(keys);
	}
	/**
	 * Takes effect only once a profile exists, through getP2VCallProfile, setP2VCallProfile or
	 * setP2VCallCommChannelKeys; before that the key is dropped.
	 */
	public void setProfileId(Long key) {
		if(this.p2vCallProfile != null){
			this.p2vCallProfile.set_P2VCallProfileId(key);
		}
	}
}
