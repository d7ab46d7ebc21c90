/*
 * Holds one standard-equipment entry for a vehicle as a mutable bean with plain getters and
 * setters. It carries a record id, the vehicle key, category id and name, equipment type id and
 * type, and the equipment text. It has no price field and no logic.
 */
package com.torderia.person2vehicle.data.model.vehicle.equipment;

public class VehicleStandardEquipmentDto {
    private Long _VehicleStandardEquipmentId;
    private Long _VehicleKey;
    private Integer _CategoryId;
    private String _Category;
    private Integer _EquipTypeId;
    /**
     * Unlike the optional-equipment bean, the equipment type here is an Integer rather than a
     * String, so the value cannot be copied between the two classes without conversion.
     */
    private Integer _EquipType;
    private String _Equipment;

    public Long GetVehicleStandardEquipmentId() {
        return _VehicleStandardEquipmentId;
    }

    public void SetVehicleStandardEquipmentId(Long p_VehicleStandardEquipmentId) {
        _VehicleStandardEquipmentId = p_VehicleStandardEquipmentId;
    }

    public Long GetVehicleKey() {
        return _VehicleKey;
    }

    public void SetVehicleKey(Long p_VehicleKey) {
        _VehicleKey = p_VehicleKey;
    }

    public Integer GetCategoryId() {
        return _CategoryId;
    }

    public void SetCategoryId(Integer p_CategoryId) {
        _CategoryId = p_CategoryId;
    }

    public String GetCategory() {
        return _Category;
    }

    public void SetCategory(String p_Category) {
        _Category = p_Category;
    }

    public Integer GetEquipTypeId() {
        return _EquipTypeId;
    }

    public void SetEquipTypeId(Integer p_EquipTypeId) {
        _EquipTypeId = p_EquipTypeId;
    }

    public Integer GetEquipType() {
        return _EquipType;
    }

    public void SetEquipType(Integer p_EquipType) {
        _EquipType = p_EquipType;
    }

    public String GetEquipment() {
        return _Equipment;
    }

    public void SetEquipment(String p_Equipment) {
        _Equipment = p_Equipment;
    }
}
