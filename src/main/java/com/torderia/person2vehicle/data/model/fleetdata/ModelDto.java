/*
 * A vehicle model with its id, its name and the id of its make. Gson reads and writes makeId under
 * the key "_MakeId", and _ModelId and _Model under their own field names.
 */
package com.torderia.person2vehicle.data.model.fleetdata;

import com.google.gson.annotations.SerializedName;

public class ModelDto {

    @SerializedName("_MakeId")
    private String makeId;
    private String _ModelId;
    private String _Model;

    public ModelDto(String modelId, String model){
        _ModelId = modelId;
        _Model = model;
    }

    public String GetModelId()
    {
        return _ModelId;
    }
    public void SetModelId(String p_ModelId)
    {
        this._ModelId= p_ModelId;
    }
    public String GetModel()
    {
        return _Model;
    }
    public void SetModel(String p_Model)
    {
        this._Model= p_Model;
    }

    public void setMakeId(String makeId) {
        this.makeId = makeId;
    }

    public String getMakeId() {
        return makeId;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ModelDto) {
            ModelDto otherModel = (ModelDto) o;
            // Equality compares only the model name, so ids and makeId are ignored; a null name is
            // never equal to anything.
            return (_Model != null) ? _Model.equals(otherModel.GetModel()) : false;
        }
        return false;
    }
}
