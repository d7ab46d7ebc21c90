/*
 * Holds one optional-equipment entry for a vehicle as a mutable bean. It carries a record id, the
 * owning vehicle key, a category and an equipment type each as both a numeric id and a text label,
 * the equipment text, and a price. It has only getters and setters and no logic.
 */
package com.torderia.person2vehicle.data.model.vehicle.equipment;

public class VehicleOptionalEquipment {
    private Long _VehicleOptionalEquipmentId;
    /**
     * Key of the vehicle this entry belongs to; nothing in this class checks that it refers to an
     * existing vehicle.
     */
    private Long _VehicleKey;
    private Integer _CategoryId;
    private String _Category;
    private Integer _EquipTypeId;
    private String _EquipType;
    private String _Equipment;
    /**
     * Price is a boxed Float, so it stays null until set, and callers that unbox it must check for
     * null first.
     */
    private Float _Price;

    public Long GetVehicleOptionalEquipmentId() {
        return _VehicleOptionalEquipmentId;
    }

    public void SetVehicleOptionalEquipmentId(Long p_VehicleOptionalEquipmentId) {
        _VehicleOptionalEquipmentId = p_VehicleOptionalEquipmentId;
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

    public String GetEquipType() {
        return _EquipType;
    }

    public void SetEquipType(String p_EquipType) {
        _EquipType = p_EquipType;
    }

    public String GetEquipment() {
        return _Equipment;
    }

    public void SetEquipment(String p_Equipment) {
        _Equipment = p_Equipment;
    }

    public Float GetPrice() {
        return _Price;
    }

    public void SetPrice(Float p_Price) {
        _Price = p_Price;
    }
}
