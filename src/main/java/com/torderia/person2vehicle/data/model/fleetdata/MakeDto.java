/*
 * A vehicle make as an id and a name; the two-argument constructor fills both through the setters,
 * and equality uses only the name.
 */
package com.torderia.person2vehicle.data.model.fleetdata;

public class MakeDto
{

    private  String _MakeId  ;
    private  String _Make   ;



    public MakeDto() {}

    public MakeDto(String p_MakeId,String p_Make) {
        SetMakeId(p_MakeId);
        SetMake(p_Make);

    }



    public String GetMakeId()
    {
        return _MakeId;
    }
    public void SetMakeId(String p_MakeId)
    {
        this._MakeId= p_MakeId;
    }
    public String GetMake()
    {
        return _Make;
    }
    public void SetMake(String p_Make)
    {
        this._Make= p_Make;
    }

    @Override
    public boolean equals(Object o) {
        // Two makes with different ids but the same name are equal; a make whose name is null
        // equals nothing, not even itself.
        if (o != null && o instanceof MakeDto) {
            MakeDto otherMake = (MakeDto) o;
            return (_Make != null) ? _Make.equals(otherMake.GetMake()) : false;
        }
        return false;
    }
}
