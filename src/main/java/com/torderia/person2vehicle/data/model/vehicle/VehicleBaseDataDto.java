/*
 * Holds one vehicle's base data as a flat mutable record: a record id, a vehicle key, make and
 * model names with their numeric ids, and a long list of further attributes ending with two prices
 * and a photo field. Every field has a plain getter and setter that store and return the value as
 * given, with no parsing, range check or link between fields. Because all fields are boxed types
 * or String, any of them reads as null until its setter is called.
 */
package com.torderia.person2vehicle.data.model.vehicle;

public class VehicleBaseDataDto
{
	/**
	 * _VehicleBaseDataId identifies this record and _VehicleKey is a separate key value; the class
	 * never relates the two, and both are boxed Long, so an unset key reads as null, not 0.
	 */
	private Long _VehicleBaseDataId;
	private Long _VehicleKey;
	private String _Fullname;
	private String _Carid;
	/**
	 * The make and model ids are Integer while their names are String; nothing links an id to its
	 * name, so setting one never updates the other.
	 */
	private Integer _Makeid;
	private String _Make;
	private Integer _Modelid;
	private String _Model;
	private String _vehicletype;
	private String _Segment;
	private String _Fueltype;
	private String _bodygroup;
	/**
	 * From here to _Sparetyre every attribute is kept as String even where the name suggests a
	 * number, so a value is stored exactly as written (for example "4.5" or "5 ") and a caller
	 * must parse and trim it before doing arithmetic or comparing numerically.
	 */
	private String _Doors;
	private String _Length;
	private String _Width;
	private String _Height;
	private String _Dee;
	private String _Frontsusp;
	private String _Rearsusp;
	private String _Brakes;
	private String _Numseats;
	private String _Bcapacity;
	private String _Fuelcapacity;
	private String _Grosswheight;
	private String _Kurbeweight;
	private String _ratioweigth_kwempty;
	private String _Warranty;
	private String _Transmission;
	private String _Ngears;
	private String _Drivetrain;
	private String _Architect;
	private String _Cc;
	private String _Valves;
	private String _Powerhp;
	private String _Torque;
	private String _Injecc;
	private String _accel_0_100;
	private String _Maxspeed;
	private String _consumption_urban;
	private String _consumption_extraurban;
	private String _consumption_mixed;
	private String _co2;
	private String _fronttyre;
	private String _Reartyre;
	private String _Ntyres;
	private String _Sparetyre;
	/**
	 * The two prices are Float, which holds about seven significant digits: 12345.67 is stored as
	 * 12345.669921875, so sums over many prices can drift in the last cents.
	 */
	private Float _Baseprice;
	private Float _iaprice;
	private String _foto;

	/**
	 * Returns null until SetVehicleBaseDataId is called, and unboxing that null into a primitive
	 * long throws NullPointerException.
	 */
	public Long GetVehicleBaseDataId() {
		return _VehicleBaseDataId;
	}

	public void SetVehicleBaseDataId( Long p_VehicleBaseDataId ) {
		this._VehicleBaseDataId = p_VehicleBaseDataId;
	}

	public Long GetVehicleKey() {
		return _VehicleKey;
	}

	public void SetVehicleKey( Long p_VehicleKey ) {
		this._VehicleKey = p_VehicleKey;
	}

	public String GetFullname() {
		return _Fullname;
	}

	public void SetFullname( String p_Fullname ) {
		this._Fullname = p_Fullname;
	}

	public String GetCarid() {
		return _Carid;
	}

	public void SetCarid( String p_Carid ) {
		this._Carid = p_Carid;
	}

	/**
	 * Returns Integer, so assigning an unset value to an int throws NullPointerException;
	 * GetModelid behaves the same way.
	 */
	public Integer GetMakeid() {
		return _Makeid;
	}

	public void SetMakeid( Integer p_Makeid ) {
		this._Makeid = p_Makeid;
	}

	public String GetMake() {
		return _Make;
	}

	public void SetMake( String p_Make ) {
		this._Make = p_Make;
	}

	public Integer GetModelid() {
		return _Modelid;
	}

	public void SetModelid( Integer p_Modelid ) {
		this._Modelid = p_Modelid;
	}

	public String GetModel() {
		return _Model;
	}

	public void SetModel( String p_Model ) {
		this._Model = p_Model;
	}

	/**
	 * Accessor names copy the field's casing, so this is Getvehicletype with a lower-case v;
	 * Getbodygroup, Getaccel_0_100, Getco2, Getfronttyre, Getiaprice, Getfoto and the consumption
	 * accessors follow the same pattern, and code that finds them by name must use this exact
	 * spelling.
	 */
	public String Getvehicletype() {
		return _vehicletype;
	}

	public void Setvehicletype( String p_vehicletype ) {
		this._vehicletype = p_vehicletype;
	}

	public String GetSegment() {
		return _Segment;
	}

	public void SetSegment( String p_Segment ) {
		this._Segment = p_Segment;
	}

	public String GetFueltype() {
		return _Fueltype;
	}

	public void SetFueltype( String p_Fueltype ) {
		this._Fueltype = p_Fueltype;
	}

	public String Getbodygroup() {
		return _bodygroup;
	}

	public void Setbodygroup( String p_bodygroup ) {
		this._bodygroup = p_bodygroup;
	}

	public String GetDoors() {
		return _Doors;
	}

	public void SetDoors( String p_Doors ) {
		this._Doors = p_Doors;
	}

	public String GetLength() {
		return _Length;
	}

	public void SetLength( String p_Length ) {
		this._Length = p_Length;
	}

	public String GetWidth() {
		return _Width;
	}

	public void SetWidth( String p_Width ) {
		this._Width = p_Width;
	}

	public String GetHeight() {
		return _Height;
	}

	public void SetHeight( String p_Height ) {
		this._Height = p_Height;
	}

	public String GetDee() {
		return _Dee;
	}

	public void SetDee( String p_Dee ) {
		this._Dee = p_Dee;
	}

	public String GetFrontsusp() {
		return _Frontsusp;
	}

	public void SetFrontsusp( String p_Frontsusp ) {
		this._Frontsusp = p_Frontsusp;
	}

	public String GetRearsusp() {
		return _Rearsusp;
	}

	public void SetRearsusp( String p_Rearsusp ) {
		this._Rearsusp = p_Rearsusp;
	}

	public String GetBrakes() {
		return _Brakes;
	}

	public void SetBrakes( String p_Brakes ) {
		this._Brakes = p_Brakes;
	}

	public String GetNumseats() {
		return _Numseats;
	}

	public void SetNumseats( String p_Numseats ) {
		this._Numseats = p_Numseats;
	}

	public String GetBcapacity() {
		return _Bcapacity;
	}

	public void SetBcapacity( String p_Bcapacity ) {
		this._Bcapacity = p_Bcapacity;
	}

	public String GetFuelcapacity() {
		return _Fuelcapacity;
	}

	public void SetFuelcapacity( String p_Fuelcapacity ) {
		this._Fuelcapacity = p_Fuelcapacity;
	}

	public String GetGrosswheight() {
		return _Grosswheight;
	}

	public void SetGrosswheight( String p_Grosswheight ) {
		this._Grosswheight = p_Grosswheight;
	}

	public String GetKurbeweight() {
		return _Kurbeweight;
	}

	public void SetKurbeweight( String p_Kurbeweight ) {
		this._Kurbeweight = p_Kurbeweight;
	}

	public String Getratioweigth_kwempty() {
		return _ratioweigth_kwempty;
	}

	public void Setratioweigth_kwempty( String p_ratioweigth_kwempty ) {
		this._ratioweigth_kwempty = p_ratioweigth_kwempty;
	}

	public String GetWarranty() {
		return _Warranty;
	}

	public void SetWarranty( String p_Warranty ) {
		this._Warranty = p_Warranty;
	}

	public String GetTransmission() {
		return _Transmission;
	}

	public void SetTransmission( String p_Transmission ) {
		this._Transmission = p_Transmission;
	}

	public String GetNgears() {
		return _Ngears;
	}

	public void SetNgears( String p_Ngears ) {
		this._Ngears = p_Ngears;
	}

	public String GetDrivetrain() {
		return _Drivetrain;
	}

	public void SetDrivetrain( String p_Drivetrain ) {
		this._Drivetrain = p_Drivetrain;
	}

	public String GetArchitect() {
		return _Architect;
	}

	public void SetArchitect( String p_Architect ) {
		this._Architect = p_Architect;
	}

	public String GetCc() {
		return _Cc;
	}

	public void SetCc( String p_Cc ) {
		this._Cc = p_Cc;
	}

	public String GetValves() {
		return _Valves;
	}

	public void SetValves( String p_Valves ) {
		this._Valves = p_Valves;
	}

	public String GetPowerhp() {
		return _Powerhp;
	}

	public void SetPowerhp( String p_Powerhp ) {
		this._Powerhp = p_Powerhp;
	}

	public String GetTorque() {
		return _Torque;
	}

	public void SetTorque( String p_Torque ) {
		this._Torque = p_Torque;
	}

	public String GetInjecc() {
		return _Injecc;
	}

	public void SetInjecc( String p_Injecc ) {
		this._Injecc = p_Injecc;
	}

	public String Getaccel_0_100() {
		return _accel_0_100;
	}

	public void Setaccel_0_100( String p_accel_0_100 ) {
		this._accel_0_100 = p_accel_0_100;
	}

	public String GetMaxspeed() {
		return _Maxspeed;
	}

	public void SetMaxspeed( String p_Maxspeed ) {
		this._Maxspeed = p_Maxspeed;
	}

	/**
	 * _consumption_urban, _consumption_extraurban and _consumption_mixed are independent strings:
	 * Getconsumption_mixed returns only what Setconsumption_mixed stored, never a value worked out
	 * from the other two.
	 */
	public String Getconsumption_urban() {
		return _consumption_urban;
	}

	public void Setconsumption_urban( String p_consumption_urban ) {
		this._consumption_urban = p_consumption_urban;
	}

	public String Getconsumption_extraurban() {
		return _consumption_extraurban;
	}

	public void Setconsumption_extraurban( String p_consumption_extraurban ) {
		this._consumption_extraurban = p_consumption_extraurban;
	}

	public String Getconsumption_mixed() {
		return _consumption_mixed;
	}

	public void Setconsumption_mixed( String p_consumption_mixed ) {
		this._consumption_mixed = p_consumption_mixed;
	}

	public String Getco2() {
		return _co2;
	}

	public void Setco2( String p_co2 ) {
		this._co2 = p_co2;
	}

	public String Getfronttyre() {
		return _fronttyre;
	}

	public void Setfronttyre( String p_fronttyre ) {
		this._fronttyre = p_fronttyre;
	}

	public String GetReartyre() {
		return _Reartyre;
	}

	public void SetReartyre( String p_Reartyre ) {
		this._Reartyre = p_Reartyre;
	}

	/**
	 * _Ntyres is text and is never compared with _fronttyre, _Reartyre or _Sparetyre; all four are
	 * stored and returned independently.
	 */
	public String GetNtyres() {
		return _Ntyres;
	}

	public void SetNtyres( String p_Ntyres ) {
		this._Ntyres = p_Ntyres;
	}

	public String GetSparetyre() {
		return _Sparetyre;
	}

	public void SetSparetyre( String p_Sparetyre ) {
		this._Sparetyre = p_Sparetyre;
	}

	public Float GetBaseprice() {
		return _Baseprice;
	}

	/**
	 * Accepts null, which clears the price; a primitive float argument is autoboxed, so
	 * SetBaseprice(19990f) stores Float 19990.0.
	 */
	public void SetBaseprice( Float p_Baseprice ) {
		this._Baseprice = p_Baseprice;
	}

	public Float Getiaprice() {
		return _iaprice;
	}

	/**
	 * _iaprice is stored independently of _Baseprice, and neither is computed from the other.
	 */
	public void Setiaprice( Float p_iaprice ) {
		this._iaprice = p_iaprice;
	}

	public String Getfoto() {
		return _foto;
	}

	/**
	 * Stores the string as given; nothing here reads, loads or validates what it refers to.
	 */
	public void Setfoto( String p_foto ) {
		this._foto = p_foto;
	}

}
