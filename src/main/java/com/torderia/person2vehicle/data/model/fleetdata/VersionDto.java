package com.torderia.person2vehicle.data.model.fleetdata;

import com.google.gson.annotations.SerializedName;

public class VersionDto
{
    @SerializedName("_Model")
    private String model;
    @SerializedName("_VersionId")
    private  String _VersionId  ;
    @SerializedName("_Version")
    private  String _Version   ;
    @SerializedName("_Cc")
    private  String cc   ;
    @SerializedName("_FuelType")
    private  String fuelType   ;
    @SerializedName("_Price")
    private  String price   ;

    public String get_VersionId() {
        return _VersionId;
    }

    public void set_VersionId(String _VersionId) {
        this._VersionId = _VersionId;
    }

    public String get_Version() {
        return _Version;
    }

    public void set_Version(String _Version) {
        this._Version = _Version;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public VersionDto() {}

    public VersionDto(String p_VersionId,String p_Version) {
        SetVersionId(p_VersionId);
        SetVersion(p_Version);

    }



    /**
     * Same fields as get_VersionId and get_Version, so a value set through either pair is seen
     * through the other.
     */
    public String GetVersionId()
    {
        return _VersionId;
    }
    public void SetVersionId(String p_VersionId)
    {
        this._VersionId= p_VersionId;
    }
    public String GetVersion()
    {
        return _Version;
    }
    public void SetVersion(String p_Version)
    {
        this._Version= p_Version;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof VersionDto) {
            VersionDto otherVersion = (VersionDto) o;
            // Equality compares only the version name; versions with equal names but different
            // ids, models or prices are equal, and a null name is never equal to anything.
            return (_Version != null) ? _Version.equals(otherVersion.GetVersion()) : false;
        }
        return false;
    }
}
