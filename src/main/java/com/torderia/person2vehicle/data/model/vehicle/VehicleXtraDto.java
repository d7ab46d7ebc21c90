/*
 * Carries a vehicle's extra listing data for JSON mapping with Gson: make, model and version with
 * their ids, postcode, price, engine size, fuel type, mileage and an id. The @SerializedName
 * annotations tie some fields to JSON keys that differ from their Java names. The accessors use
 * mixed naming styles, and all of them read and write the same public fields without checks.
 */
package com.torderia.person2vehicle.data.model.vehicle;

import com.google.gson.annotations.SerializedName;

public class VehicleXtraDto {

    /**
     * Gson reads and writes this field under the key _MakeId rather than makeId; modelId and
     * versionId follow the same pattern.
     */
    @SerializedName("_MakeId")
    public String makeId;
    @SerializedName("_ModelId")
    public String modelId;
    @SerializedName("_VersionId")
    public String versionId;
    @SerializedName("_Make")
    public String _Make;
    @SerializedName("_Model")
    public String _Model;
    @SerializedName("_Version")
    public String _Version;
    /**
     * This field is named _Postcode in Java but mapped to the JSON key _VehicleZone, so
     * GetPostcode and SetPostcode work with that key's value.
     */
    @SerializedName("_VehicleZone")
    public String _Postcode;
    public Float _Price;
    public Long _VehicleXtraId;
    public Integer _Cc;
    public String _FuelType;
    public Integer _Mileage;

    public Long GetVehicleXtraId() {
        return _VehicleXtraId;
    }

    /**
     * get_Make/set_Make and GetMake/SetMake share one field, as do the Model and Version pairs.
     */
    public String get_Make() {
        return _Make;
    }

    public void set_Make(String _Make) {
        this._Make = _Make;
    }

    public String get_Model() {
        return _Model;
    }

    public void set_Model(String _Model) {
        this._Model = _Model;
    }

    public String get_Version() {
        return _Version;
    }

    public void set_Version(String _Version) {
        this._Version = _Version;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getMakeId() {
        return makeId;
    }

    public void setMakeId(String makeId) {
        this.makeId = makeId;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void SetVehicleXtraId(Long p_VehicleXtraId) {
        _VehicleXtraId = p_VehicleXtraId;
    }

    public String GetMake() {
        return _Make;
    }

    public void SetMake(String p_Make) {
        _Make = p_Make;
    }

    public String GetModel() {
        return _Model;
    }

    public void SetModel(String p_Model) {
        _Model = p_Model;
    }

    public String GetVersion() {
        return _Version;
    }

    public void SetVersion(String p_Version) {
        _Version = p_Version;
    }

    public Integer GetCc() {
        return _Cc;
    }

    public void SetCc(Integer p_Cc) {
        _Cc = p_Cc;
    }

    public String GetFuelType() {
        return _FuelType;
    }

    public void SetFuelType(String p_FuelType) {
        _FuelType = p_FuelType;
    }

    public Float GetPrice() {
        return _Price;
    }

    public void SetPrice(Float p_Price) {
        _Price = p_Price;
    }

    public String GetPostcode() {
        return _Postcode;
    }

    public void SetPostcode(String p_Postcode) {
        _Postcode = p_Postcode;
    }

    public Integer GetMileage() {
        return _Mileage;
    }

    public void SetMileage(Integer p_Mileage) {
        _Mileage = p_Mileage;
    }


}
