/*
 * Holds one vehicle gallery photo as a mutable record of its own id, a vehicle key, a URL, a title
 * and a size, written and read through plain accessors.
 */
package com.torderia.person2vehicle.data.model.vehicle;

public class VehiclePhotoGalleryDto
{
	// Static Properties
	public static final long	VEHICLE_KEY_FAIL				= -1;

	// Properties
	private Long				_VehiclePhotoGalleryId;
	/**
	 * Refers to the vehicle only by key value; no vehicle object is held, so nothing here checks
	 * that the key matches an existing vehicle.
	 */
	private Long				_VehicleKey;
	private String				_Url;
	private String				_Title;
	/**
	 * Boxed Long, so the size reads as null until SetSize is called.
	 */
	private Long				_Size;

	// Methods
	public Long getVehiclePhotoGalleryId() {
		return _VehiclePhotoGalleryId;
	}

	public void SetVehiclePhotoGalleryId( Long p_VehiclePhotoGalleryId ) {
		_VehiclePhotoGalleryId = p_VehiclePhotoGalleryId;
	}

	public Long GetVehicleKey() {
		return _VehicleKey;
	}

	public void SetVehicleKey( Long p_VehicleKey ) {
		_VehicleKey = p_VehicleKey;
	}

	public String GetUrl() {
		return _Url;
	}

	public void SetUrl( String p_Url ) {
		_Url = p_Url;
	}

	public String GetTitle() {
		return _Title;
	}

	public void SetTitle( String p_Title ) {
		_Title = p_Title;
	}

	public Long GetSize() {
		return _Size;
	}

	public void SetSize( Long p_Size ) {
		_Size = p_Size;
	}

}
