/*
 * Holds one campaign's descriptive data (title, status, price, client, image, start and end dates,
 * URL, typology) and a list of parameter names, and turns such a list into a URL query string
 * filled from vehicle data. getParametersToString looks each name up among the declared fields of
 * VehicleDto, then VehicleXtraDto, then VehiclePrivateDataDto, and reads the matching field's
 * value from the given object by reflection. It appends each result as a name=value pair. Dates
 * are kept as strings and the two timestamps as Longs, while the two boolean flags start false and
 * change only through their setters.
 */
package com.torderia.person2vehicle.data.model.campaign;

import com.torderia.person2vehicle.data.model.vehicle.VehicleDto;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto;
import com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class CampaignDto implements Serializable {

	private Long _CampaignId;
	private String _Title;
	private String _Status;
	private String _Description;
	private String _Price;
	private String _Details;
	private String _ClientName;
	private String _ImageUrl;
	private String _StartDate;
	private String _EndDate;
	private Long _TimestampCrt;
	private Long _TimestampUpd;
	private String _Url;
    private boolean isDetailsShowing = false;
    private boolean isDescriptionShowing = false;
    private String _CampaignTypology;
    /**
     * Parameter names for getParametersToString; a name that matches no vehicle field still
     * appears in the query, with an empty value.
     */
    private ArrayList<String> _ParametersToSend;

	public Long get_CampaignId() {
		return _CampaignId;
	}

	public void set_CampaignId(Long _campaignId) {
		this._CampaignId = _campaignId;
	}

	public String get_Title() {
		return _Title;
	}

	public void set_Title(String _title) {
		this._Title = _title;
	}

	public String get_Status() {
		return _Status;
	}

	public void set_Status(String _status) {
		this._Status = _status;
	}

	public String get_Description() {
		return _Description;
	}

	public void set_Description(String _description) {
		this._Description = _description;
	}

	public String get_Price() {
		return _Price;
	}

	public void set_Price(String _price) {
		this._Price = _price;
	}

	public String get_Details() {
		return _Details;
	}

	public void set_Details(String _details) {
		this._Details = _details;
	}

	public String get_ClientName() {
		return _ClientName;
	}

	public void set_ClientName(String _clientName) {
		this._ClientName = _clientName;
	}

	public String get_ImageUrl() {
		return _ImageUrl;
	}

	public void set_ImageUrl(String _imageUrl) {
		this._ImageUrl = _imageUrl;
	}

	public String get_StartDate() {
		return _StartDate;
	}

	public void set_StartDate(String _startDate) {
		this._StartDate = _startDate;
	}

	public String get_EndDate() {
		return _EndDate;
	}

	public void set_EndDate(String _endDate) {
		this._EndDate = _endDate;
	}

	public Long get_TimestampCrt() {
		return _TimestampCrt;
	}

	public void set_TimestampCrt(Long _timestampCrt) {
		this._TimestampCrt = _timestampCrt;
	}

	public Long get_TimestampUpd() {
		return _TimestampUpd;
	}

	public void set_TimestampUpd(Long _timestampUpd) {
		this._TimestampUpd = _timestampUpd;
	}

	public String get_Url() {
		return _Url;
	}

	public void set_Url(String _url) {
		this._Url = _url;
	}

    public boolean isDetailsShowing() {
        return isDetailsShowing;
    }

    public void setDetailsShowing(boolean isDetailsShowing) {
        this.isDetailsShowing = isDetailsShowing;
    }

    public boolean isDescriptionShowing() {
        return isDescriptionShowing;
    }

    public void setDescriptionShowing(boolean isDescriptionShowing) {
        this.isDescriptionShowing = isDescriptionShowing;
    }

	public String get_CampaignTypology() {
		return _CampaignTypology;
	}

	public void set_CampaignTypology(String _campaignTypology) {
		this._CampaignTypology = _campaignTypology;
	}

    /**
     * Static, so the caller passes the list (for example from get_ParametersToSend) and the three
     * vehicle objects, and each reflected field is read from the object of its own class. A null
     * or empty list returns the empty string. Example: the list [a, b] gives "?a=" + value of a +
     * "&b=" + value of b, where the first pair takes ? and every later pair takes &. Values are
     * joined by string concatenation, so a null field value adds the text null.
     */
    public static String getParametersToString(ArrayList<String> _parametersToSend, VehicleDto vehicleDto, VehicleXtraDto vehicleXtraDto, VehiclePrivateDataDto vehiclePrivateDto) {
        String _urlParams = "";

        if (_parametersToSend != null && _parametersToSend.size() > 0){
            for (int i = 0; i < _parametersToSend.size(); i++) {
                String param = _parametersToSend.get(i);
                // The key is written before the lookup, so a name that no field matches, or whose
                // read throws, leaves "name=" with nothing after it.
                _urlParams += (i == 0 ? "?" : "&") + param + "=";

                // Once a value has been appended, find stops the search from falling through to
                // the next vehicle class.
                boolean find = false;
                Class vehicleDtoClazz = null, vehicleXtraDtoClazz = null, vehiclePRivateDtoClazz = null;
                // The three classes are resolved by name on every iteration; a lookup failure only
                // prints the stack trace.
                try {
                    vehicleDtoClazz = Class.forName("com.torderia.person2vehicle.data.model.vehicle.VehicleDto");
                    vehicleXtraDtoClazz = Class.forName("com.torderia.person2vehicle.data.model.vehicle.VehicleXtraDto");
                    vehiclePRivateDtoClazz = Class.forName("com.torderia.person2vehicle.data.model.vehicle.VehiclePrivateDataDto");
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                for (Field f : vehicleDtoClazz.getDeclaredFields()) {
                    // Matching ignores case, so "abc" picks a field declared as "_Abc" only if the
                    // names are equal apart from case, underscores included.
                    if (f.getName().equalsIgnoreCase(param)) {
                        if (f.getName().equalsIgnoreCase("_RegLicensePlate") ) {
                            Date _registrationDate = null;
                            Object _rawValue = null;
                            try {
                                _rawValue = f.get(vehicleDto);
                                // The raw value must be a String in the pattern MMM dd, yyyy
                                // hh:mm:ss a with English month names; it is then rewritten as
                                // yyyy/MM/dd.
                                _registrationDate = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a", Locale.ENGLISH).parse( (String) _rawValue);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                            // When reading or parsing fails, the date stays null and the raw value
                            // is appended unchanged instead.
                            _urlParams += _registrationDate != null ? format.format(_registrationDate) : _rawValue;
                            find = true;
                        }else {
                            try {
                                _urlParams += f.get(vehicleDto);
                                find = true;
                                // Stops at the first field that was read, so no later field can
                                // append a second value for the same parameter.
                                break;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Reached only when no VehicleDto field supplied the value; the same
                // case-insensitive lookup then runs on VehicleXtraDto.
                if (!find) {
                    for (Field f : vehicleXtraDtoClazz.getDeclaredFields()) {
                        if (f.getName().equalsIgnoreCase(param)) {
                            try {
                                _urlParams += f.get(vehicleXtraDto);
                                find = true;
                                break;
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Last fallback, searching the fields of VehiclePrivateDataDto.
                if (!find) {
                    for (Field f : vehiclePRivateDtoClazz.getDeclaredFields()) {
                        if (f.getName().equalsIgnoreCase(param)) {
                            // These two fields go through SimpleDateFormat.format(Object), which
                            // accepts a Date or a Number and writes it as yyyy/MM/dd.
                            if (f.getName().equalsIgnoreCase("_RegDate") || f.getName().equalsIgnoreCase("_InsuranceExpirationDate") ) {
                                SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
                                try {
                                    _urlParams += format.format(f.get(vehiclePrivateDto));
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    _urlParams += f.get(vehiclePrivateDto);
                                    break;
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }
                }
            }
        }
        return _urlParams;
    }

    public ArrayList<String> get_ParametersToSend() {
        return _ParametersToSend;
    }

    public void set_ParametersToSend(ArrayList<String> _parametersToSend) {
        this._ParametersToSend = _parametersToSend;
    }
}
