/*
 * Holds the fixed values the rest of the app reads. These are server endpoint addresses built by
 * joining path pieces onto one base address, JSON field names, keys for stored objects and screen
 * extras, input length limits, fragment tags, date patterns, timeouts, message category codes, and
 * a lookup from vehicle make name to logo drawable. Every field is static and final, so nothing
 * needs an instance or a call order. Every field except logos is a compile-time constant, which
 * Java copies into each class that uses it, so after changing a value every class that reads it
 * must be recompiled. The logo map is filled by the static block when the class is first
 * initialized.
 */
package com.torderia.person2vehicle;

import java.util.HashMap;
import java.util.Map;

/**
 * Used only through its static fields; it declares no instance state and no methods, just
 * constants and one static initializer.
 */
public class AppConstants {

    /**
     * GA_ID and BASE_URL both branch on this flag. Because the flag is an inlined constant,
     * flipping it takes effect only in classes recompiled afterwards.
     */
    public static final boolean DEBUG_MODE_ON = true;
    public static final String PRODUCTION_URL = "https://backend.example/s/";
    /**
     * Both branches name PRODUCTION_URL, so BASE_URL equals PRODUCTION_URL whatever DEBUG_MODE_ON
     * holds. Every endpoint below starts from it and relies on its trailing slash:
     * USER_REGISTER_URL is the base followed by user/create.
     */
    public static final String BASE_URL = DEBUG_MODE_ON ? PRODUCTION_URL : PRODUCTION_URL;
    /**
     * Picked by the same flag as BASE_URL; both branches hold the same literal, so the flag does
     * not change the result.
     */
    public static final String GA_ID = DEBUG_MODE_ON ? "UA-XXXXXXXX-X" : "UA-XXXXXXXX-X";

    public static final int VERSION_JELLY = 16;// API 16 for JELLY BEAN (4.1.x)

    /**
     * The text forms of the two boolean values, for places that carry booleans as strings;
     * comparisons against them are exact and case-sensitive.
     */
    public static final String TRUE_STRING = "true";
    public static final String FALSE_STRING = "false";

    /**
     * JSON names are matched exactly and case-sensitively, so pairs such as Vehicle and vehicles
     * below differ in both case and plural and cannot stand in for each other.
     */
    public static final String JSON_TAG_CONTACT_OPTION = "contactOption";
    public static final String JSON_TAG_COUNTRIES = "countries";

    public static final String JSON_TAG_EMAIL = "email";
    public static final String JSON_TAG_URL = "url";
    public static final String JSON_TAG_TOKEN = "tokenId";
    public static final String JSON_TAG_OK = "ok";
    public static final String JSON_TAG_USER = "user";
    public static final String JSON_TAG_USER_PHONE = "phone";
    public static final String JSON_TAG_USER_XTRA = "userXtra";
    public static final String JSON_TAG_VEHICLE = "Vehicle";
    public static final String JSON_TAG_VEHICLES = "vehicles";
    /**
     * Holds the same text as JSON_TAG_VEHICLE_PROFILE further down. The two are separate literals,
     * so editing one leaves the other unchanged.
     */
    public static final String JSON_KEY_TAG_P2V_CALL_PROFILE = "P2VCallProfile";
    public static final String JSON_TAG_VEHICLE_XTRA = "VehicleXtra";
    public static final String JSON_TAG_VEHICLE_PRIVATE_DATA = "VehiclePrivateData";
    public static final String JSON_TAG_VEHICLE_PHOTO_GALLERY = "VehiclePhotoGallery";
    public static final String JSON_TAG_VALIDATE = "validate";
    public static final String JSON_TAG_INFO = "GsonInfo";
    public static final String JSON_TAG_ERROR = "error";
    public static final String JSON_TAG_RESULTS = "Results";
    public static final String JSON_TAG_PRIVACY1 = "_PrivacyCheck1";
    public static final String JSON_TAG_PRIVACY2 = "_PrivacyCheck2";
    public static final String JSON_TAG_PRIVACY3 = "_PrivacyCheck3";
    public static final String JSON_TAG_UNSUSCRIBED_REASON = "UnsubscribedReason";
    public static final String JSON_TAG_UNSUSCRIBED_REASON_NAME_VALUES = "_NameValues";
    public static final String JSON_TAG_LOCALE = "locale";
    public static final String JSON_TAG_VEHICLE_VERSION = "Version";
    public static final String JSON_TAG_VEHICLE_NUMBER_PLATE_REGISTRATION_DATE = "Date";
    public static final String JSON_TAG_VEHICLE_MAKE = "Make";
    public static final String JSON_TAG_VEHICLE_MODEL = "Model";
    /**
     * These one-letter values are used exactly as written; the receiving side must read the same
     * letters.
     */
    public static final String JSON_KEY_TAG_MESSAGE = "m";
    public static final String JSON_KEY_TAG_EMAIL = "e";
    public static final String JSON_KEY_TAG_LOCALE = "l";
    public static final String JSON_KEY_TAG_VEHICLE = "v";
    public static final String JSON_KEY_TAG_USER = "u";
    public static final String JSON_KEY_TAG_IMAGE = "i";
    /**
     * Unlike the one-letter keys around it, this key is a full name and is spelled differently
     * from the field name; code should refer to the constant rather than retype the text.
     */
    public static final String JSON_KEY_TAG_DELETE_GALLEY = "VehiclePhotoGalleryIds";
    public static final String JSON_KEY_TAG_VEHICLE_PHOTO_GALLERY = "p";
    public static final String JSON_KEY_TAG_DELETE = "d";
    public static final String JSON_KEY_TAG_PRIVACY_GROUP = "privacyGroup";

    //JSON TAGS LOG
    public static final String JSON_KEY_TAG_NEW = "new";
    /**
     * Forms a pair with JSON_KEY_TAG_NEW, one key holding the new value and the other the old one.
     */
    public static final String JSON_KEY_TAG_OLD = "old";

    public static final String JSON_KEY_TAG_CONTACT_NAME = "cn";
    public static final String JSON_KEY_TAG_CONTACT_ID = "ci";
    /**
     * Uses the same letter p as JSON_KEY_TAG_VEHICLE_PHOTO_GALLERY. A JSON object holds one value
     * per key, so the two cannot both appear in the same object.
     */
    public static final String JSON_TAG_CONTACT = "p";
    public static final String JSON_KEY_TAG_UNSUSCRIBE_REASON = "r";
    public static final String JSON_KEY_TAG_UNSUSCRIBE_REASON_TEXT = "rt";

    public static final String JSON_KEY_TAG_MESSAGE_LOG = "messagelog";

    /**
     * Differs from JSON_KEY_TAG_MESSAGE_LOG only in letter case. A case-sensitive lookup treats
     * them as two keys, so use the one whose case matches the payload being read.
     */
    public static final String JSON_KEY_TAG_MESSAGE_LOG_2 = "MessageLog";

    public static final String JSON_KEY_TAG_GROUP_MESSAGE = "GroupMessage";

    /**
     * Same text as JSON_KEY_TAG_P2V_CALL_PROFILE; either constant yields the same lookup.
     */
    public static final String JSON_TAG_VEHICLE_PROFILE = "P2VCallProfile";

    public static final String JSON_TAG_GROUP = "c";


    public static final String HEADER_AUTHORIZATION = "Authorization";
    /**
     * The trailing space separates the scheme word from the encoded credentials appended after it,
     * as the HTTP Basic scheme requires. The full header value is therefore this prefix plus the
     * encoded text.
     */
    public static final String HEADER_AUTHORIZATION_BASIC = "Basic ";
    public static final String HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Form-encoded bodies carry only name-value pairs. The multipart type below is the standard
     * one for bodies that mix fields with file parts.
     */
    public static final String HEADER_CONTENT_TYPE_URLENCODED = "application/x-www-form-urlencoded";
    public static final String HEADER_CONTENT_TYPE_MULTIPART_FORM = "multipart/form-data";


    //URL-Constaint for communication-system
    public static final String MATRIX_COMM_URL = BASE_URL + "p2vcall/";
    /**
     * Ends in the query marker and parameter name, so the caller appends the value directly.
     * Appending a value v gives the base followed by p2vcall/functionality?l=v, and a value with
     * reserved characters needs URL encoding first.
     */
    public static final String MATRIX_COMM_GET_URL = MATRIX_COMM_URL + "functionality?l=";
    /**
     * The get path ends in a slash for an appended value, while the save path has none and is used
     * as written.
     */
    public static final String MATRIX_COMM_GET_TOGGLES_VALUES = BASE_URL + "vehicle/p2vcallprofile/get/";
    public static final String MATRIX_COMM_POST_EDIT_URL = BASE_URL + "vehicle/p2vcallprofile/save";
    public static final String MATRIX_COMM_CHANNELS = BASE_URL + "p2vcall/commchannel";


    //URL-Constaints for contacts
    public static final String CONTACT_GET_ALL = BASE_URL + "contact/GetAll";
    public static final String CONTACT_CREATE = BASE_URL + "contact/Create";
    public static final String CONTACT_DELETE = BASE_URL + "contact/Delete";


    //URL-Constraint for campaign
    public static final String CAMPAIGN = BASE_URL + "campaign";
    /**
     * CAMPAIGN has no trailing slash, so each child adds its own leading one. CAMPAIGN_PENDING is
     * the base followed by campaign/NumberOfPendingCampaigns.
     */
    public static final String CAMPAIGN_PENDING= CAMPAIGN + "/NumberOfPendingCampaigns";
    public static final String CAMPAIGN_LOG = CAMPAIGN + "/log/";
    /**
     * CAMPAIGN_LOG ends in a slash, so these three sit under campaign/log/. CAMPAIGN_GOTO, for
     * example, is the base followed by campaign/log/goto.
     */
    public static final String CAMPAIGN_DETAILS = CAMPAIGN_LOG + "details";
    public static final String CAMPAIGN_DISCOUNT = CAMPAIGN_LOG + "discount";
    public static final String CAMPAIGN_GOTO = CAMPAIGN_LOG + "goto";


    //URL-Constraint for COUNTRY
    public static final String COUNTRY_URL = BASE_URL + "country/";


    /**
     * The four abuse actions share this prefix, which ends in a slash so each child adds only its
     * own segment.
     */
    public static final String ABUSE_BASE_URL = BASE_URL + "abuse/";
    public static final String ABUSE_REPORTABUSE= ABUSE_BASE_URL + "reportabuse";
    public static final String ABUSE_BLOCKED= ABUSE_BASE_URL + "block";
    public static final String ABUSE_UNBLOCKED= ABUSE_BASE_URL + "unblock";
    public static final String ABUSE_BLOCKEDLIST= ABUSE_BASE_URL + "userblocklist";


    //URL-Constraint for group-chat
    public static final String GROUP_CHAT_BASE_URL = BASE_URL + "groupchat/";
    /**
     * Find, details and groupmessages end in a slash, leaving room for a value appended after
     * them. The others end without one, so anything appended to them would run into their last
     * segment.
     */
    public static final String GROUP_CHAT_SEARCH = GROUP_CHAT_BASE_URL + "find/";
    public static final String GROUP_CHAT_NOTIFICATE = GROUP_CHAT_BASE_URL + "notificate";
    public static final String GROUP_CHAT_DETAIL = GROUP_CHAT_BASE_URL + "details/";
    public static final String GROUP_CHAT_CREATE_WITH_AVATAR = GROUP_CHAT_BASE_URL + "get_groupchat_upload_url";
    public static final String GROUP_CHAT_CREATE_WITH_BACKGROUND = GROUP_CHAT_BASE_URL + "get_groupchat_background__upload_url";
    public static final String GROUP_CHAT_JOIN = GROUP_CHAT_BASE_URL + "join";
    public static final String GROUP_CHAT_LEAVE = GROUP_CHAT_BASE_URL + "leave";
    public static final String GROUP_CHAT_INVITE = GROUP_CHAT_BASE_URL + "invite";
    public static final String GROUP_CHAT_SEND_MESSAGE = GROUP_CHAT_BASE_URL + "send";
    public static final String GROUP_CHAT_MESSAGES = GROUP_CHAT_BASE_URL + "groupmessages/";
    public static final String GROUP_CHAT_SEND_IMAGE = GROUP_CHAT_BASE_URL + "get_message_upload_url";
    public static final String GROUP_CHAT_HISTORIC = GROUP_CHAT_BASE_URL + "groupchathistoric";
    public static final String GROUP_CHAT_BLOCK_USER= GROUP_CHAT_BASE_URL + "userblock";
    public static final String GROUP_CHAT_UNBLOCK_USER= GROUP_CHAT_BASE_URL + "userunblock";
    public static final String GROUP_CHAT_CREATE_GROUP = GROUP_CHAT_BASE_URL + "save";


    //URL-Constraint for user
    public static final String USER_BASE_URL = BASE_URL + "user";
    /**
     * USER_BASE_URL above lacks the trailing slash that this one has. Every user endpoint below
     * extends USER_URL, so USER_LOGIN_URL is the base followed by user/NewLogin.
     */
    public static final String USER_URL = BASE_URL + "user/";
    public static final String USER_REGISTER_URL = USER_URL + "create";
    public static final String USER_REGISTER_FILE_URL = USER_URL + "create_with_file";
    public static final String USER_UPDATE_FILE_URL = USER_URL + "update_with_file";
    public static final String USER_GET_UPLOAD_URL = USER_URL + "get_upload_url";
    public static final String USER_LOGIN_URL = USER_URL + "NewLogin";
    public static final String USER_MY_PROFILE_URL = USER_URL + "my_profile";
    public static final String USER_SEND_ACTIVATION_EMAIL = USER_URL + "mail/send_confirm";
    public static final String USER_RESET_PASS_URL = USER_URL + "reset_password";
    /**
     * Phone endpoints nest one level deeper, so USER_PHONE_ADD_URL is the base followed by
     * user/phone/add.
     */
    public static final String USER_PHONE_URL = USER_URL + "phone/";
    public static final String USER_PHONE_ADD_URL = USER_PHONE_URL + "add";
    public static final String USER_PHONE_CODE_URL = USER_PHONE_URL + "code";
    public static final String USER_PHONE_CONFIRM_URL = USER_PHONE_URL + "confirm";
    public static final String USER_UNSUSCRIBE_REASON_URL = USER_URL + "unsubscribed_reason_list";
    public static final String USER_UNSUSCRIBE_URL = USER_URL + "unsubscribe";
    public static final String USER_PROFILE = USER_URL + "profile/";
    /**
     * Builds the phone/ segment from a literal instead of from USER_PHONE_URL. Renaming that
     * segment therefore means editing both places.
     */
    public static final String USER_DEVICE_TOKEN_RENEW_URL = USER_URL + "phone/device_token_renew";


    //URL-Constraint for privacy
    public static final String PRIVACY_URL = BASE_URL + "privacy/";
    /**
     * PRIVACY_CHECKS ends in a slash for an appended value; PRIVACY_SAVE does not.
     */
    public static final String PRIVACY_CHECKS = PRIVACY_URL + "GetPrivacyChecks/";
    public static final String PRIVACY_SAVE = PRIVACY_URL + "SavePrivacyChecks";
    /**
     * Holds the same text as PRIVACY_URL but is built separately, so changing one does not change
     * the other.
     */
    public static final String PRIVACY_PUT_URL = BASE_URL + "privacy/";


    //URL-Constraint for contact
    public static final String CONTACT_OPTION_URL = BASE_URL + "contactoption/";
    /**
     * The id and name segments are joined without a slash, giving the base followed by
     * contactoption/id and contactoption/name.
     */
    public static final String CONTACT_OPTION_ID_URL = CONTACT_OPTION_URL + "id";
    public static final String CONTACT_OPTION_NAME_URL = CONTACT_OPTION_URL + "name";


    //URL-Constraint for MessageLog
    public static final String MESSAGELOG__URL = BASE_URL + "messagelog/";
    /**
     * Some of these repeat the messagelog/ literal after BASE_URL while others extend
     * MESSAGELOG__URL. Both produce the same prefix, but only the second kind follows a change to
     * MESSAGELOG__URL.
     */
    public static final String MESSAGELOG_HISTORIC_URL = BASE_URL + "messagelog/historic";
    public static final String MESSAGELOG_CHAT_HISTORIC_URL = BASE_URL + "messagelog/chathistoric";
    public static final String MESSAGELOG_SEND_URL = MESSAGELOG__URL + "send/";
    public static final String MESSAGELOG_CHAT_HISTORIC_VEHICLE_URL = BASE_URL + "messagelog/chathistoricbyVehicle";
    public static final String MESSAGELOG_RECEIVED_URL = MESSAGELOG__URL + "received/";
    public static final String MESSAGELOG_GET_UPLOAD_URL = MESSAGELOG__URL + "get_upload_url";
    public static final String MESSAGELOG_CHAT_URL = MESSAGELOG__URL + "chat/";
    public static final String MESSAGELOG_DELETE_MESSAGE = MESSAGELOG__URL + "messageLog";
    /**
     * Refers to MESSAGELOG_CHAT_URL itself, so the chat-deletion address and the chat address are
     * identical and stay equal if the chat path changes.
     */
    public static final String MESSAGELOG_DELETE_CHAT = MESSAGELOG_CHAT_URL;


    //URL-Constraint for vehicle
    public static final String VEHICLE_URL = BASE_URL + "vehicle/";
    /**
     * Every vehicle path here ends in a slash, leaving room for a value after it. VEHICLE_GET_URL
     * plus a value x gives the base followed by vehicle/get/x.
     */
    public static final String VEHICLE_GET_URL = VEHICLE_URL + "get/";
    public static final String VEHICLE_FULLPROFILE_URL = VEHICLE_URL + "fullprofile/";
    public static final String VEHICLE_GET_UPLOAD_URL = VEHICLE_URL + "get_upload_url/";
    public static final String VEHICLE_GALLERY_URL = VEHICLE_URL + "gallery/";
    /**
     * Gallery paths nest under vehicle/gallery/, so this one is the base followed by
     * vehicle/gallery/get_upload_url/.
     */
    public static final String VEHICLE_GET_GALLERY_UPLOAD_URL = VEHICLE_GALLERY_URL + "get_upload_url/";
    public static final String VEHICLE_GET_GALLERY_URL = VEHICLE_GALLERY_URL + "get/";
    public static final String VEHICLE_DEACTIVATE_URL = VEHICLE_URL + "deactivate/";
    public static final String VEHICLE_SET_DEFAULT = VEHICLE_URL + "default/";
    public static final String VEHICLE_SEARCH_URL = VEHICLE_URL + "reglicenseplate/";
    public static final String VEHICLE_DELETE_GALLERY_URL = VEHICLE_GALLERY_URL + "delete/";
    public static final String VEHICLE_NUMBER_PLATE_DATE = VEHICLE_URL + "datereglicenseplate/";
    public static final String VEHICLE_MAKERS = VEHICLE_URL + "makes/";
    public static final String VEHICLE_MODELS = VEHICLE_URL + "models/";
    public static final String VEHICLE_VERSIONS = VEHICLE_URL + "versions/";
    public static final String VEHICLE_CREATE = VEHICLE_URL + "save/";


    //OBJECT KEYS
    public static final String SP_USER = "sp_user";
    /**
     * Each key text is distinct from the others, so no two entries collide. Singular and plural
     * pairs such as sp_messagelog and sp_messagelogs differ only by the final letter. Changing a
     * key's text means data saved under the old text is no longer found by the new one.
     */
    public static final String SP_USER_TOKEN = "sp_user_token";
    public static final String SP_USER_USER = "sp_user_user";
    public static final String SP_USER_PASS = "sp_user_pass";
    public static final String SP_USER_ALIAS = "sp_user_alias";
    public static final String SP_USER_PHONE = "sp_user_phone";
    public static final String SP_JSONOBJECT = "sp_jsonobject";
    public static final String SP_LICENSE_PLATE = "sp_license_plate";
    public static final String SP_CHAT = "sp_chat";
    public static final String SP_MESSAGELOGS = "sp_messagelogs";
    public static final String SP_MESSAGELOG = "sp_messagelog";
    public static final String SP_VEHICLE_DTO = "sp_vehicle_dto";
    public static final String SP_USER_DTO = "sp_user_dto";
    public static final String SP_USER_XTRA_DTO = "sp_user_xtra_dto";
    public static final String SP_VEHICLE_XTRA_DTO = "sp_vehicle_xtra_dto";
    public static final String SP_VEHICLE_PRIVATE_DATA_DTO = "sp_vehicle_private_data_dto";
    public static final String SP_COUNTRY_LIST = "sp_country_list";
    public static final String SP_CONTACT_OPTION_LIST = "sp_contact_option_list";
    public static final String SP_SELECTED_VEHICLE_ID = "sp_selected_vehicle_id";
    public static final String SP_SELECTABLE_VEHICLE_LIST = "sp_selectable_vehicle_list";
    public static final String SP_VEHICLE_LIST = "sp_vehicle_list";
    public static final String SP_LIST_P2V_CALL_PROFILE_RECEIVER = "sp_list_p2v_call_profile_receiver";
    public static final String SP_VEHICLE_XTRA_LIST = "sp_vehicle_xtra_list";
    public static final String SP_GROUPMESSAGES = "sp_groupmessages";
    public static final String SP_GROUPMESSAGE = "sp_groupmessage";
    public static final String SP_PUBLIC_PROPERTIES = "sp_public_properties";

    //INTENT STRINGS
    public static final String INTENT_TITLE = "title";
    /**
     * Plain string keys. A sender and a receiver agree only if both use the same constant, and a
     * retyped literal with a typo would compile but fail to match.
     */
    public static final String INTENT_TEXT = "text";
    public static final String INTENT_EMAIL = "email";
    public static final String INTENT_PHONE = "phone";
    public static final String INTENT_USER_EDIT = "user_edit";
    public static final String INTENT_VEHICLE_EDIT = "vehicle_edit";
    public static final String INTENT_VEHICLE_ID = "vehicle_id";
    public static final String INTENT_CHAT_NEW = "new_chat";
    public static final String INTENT_CHAT_KEY = "chat_key";
    public static final String INTENT_MY_PROFILE_FRAGMENT = "my_profile_fragment";
    public static final String INTENT_MY_PROFILE_SELECTED_FRAGMENT = "my_profile_selected_fragment";
    public static final String INTENT_MY_PROFILE_FULL_FRAGMENT = "my_profile_full_fragment";
    public static final String INTENT_MY_PROFILE_PRIVACY_FRAGMENT = "my_profile_privacy_fragment";
    public static final String INTENT_PHONE_VALIDATION_TO_HOME = "phone_need_validation";
    public static final String INTENT_MESSAGE_NEW = "nuevomensaje";
    public static final String INTENT_GROUP_KEY = "groupkey";

    //USER CONSTANTS
    public static final String USER_NOT_REGISTER = "Usuario no registrado";

    //ERROR PASSWORD VALIDATION
    public static final int COMPONENT_WORDCHECKER_PASS_MIN_LENGHT = 4;

    //ERROR USER ALIAS VALIDATION
    public static final int COMPONENT_WORDCHECKER_ALIAS_MIN_LENGHT = 1;
    /**
     * Together with the password minimum above, these give the alias limits 1 and 25. Whether a
     * bound is inclusive is decided by the comparison that applies it.
     */
    public static final int COMPONENT_WORDCHECKER_ALIAS_MAX_LENGHT = 25;

    //MINIMUM AGE
    public static final int COMPONENT_WORDCHECKER_MIN_EDAD = 14;

    //MIN AND MAX PHONE LENGTH
    public static final int COMPONENT_WORDCHECKER_PHONE_MIN_LENGHT = 9;
    /**
     * Phone length limits 9 and 15, given only as numbers; the code that checks them defines what
     * is counted.
     */
    public static final int COMPONENT_WORDCHECKER_PHONE_MAX_LENGHT = 15;

    //NOTIFICATION MESSAGES
    public static final String NOTIFICATION_NEW="Nuevo mensaje";

    //FRAGMENT TAGS
    public static final String FRAGMENT_TAG_ERROR="error_fragment";
    /**
     * Each tag text is distinct from the others, so looking a fragment up by tag cannot return
     * another kind.
     */
    public static final String FRAGMENT_TAG_COUNTRY="country_fragment";
    public static final String FRAGMENT_TAG_GENDER="gender_fragment";
    public static final String FRAGMENT_TAG_DATE="date_fragment";
    public static final String FRAGMENT_TAG_TEXT="text_fragment";
    public static final String FRAGMENT_TAG_FORGOT_EMAIL="forgot_email_fragment";
    public static final String FRAGMENT_TAG_PROGRESS="progress_fragment";
    public static final String FRAGMENT_TAG_GALLERY="gallery_fragment";
    public static final String FRAGMENT_TAG_CONFIRM="confirm_fragment";

    //DEFAULT DATE FORMAT
    public static final String DATE_FORMAT="dd/MM/yy";
    /**
     * Both patterns put the day before the month. DATE_FORMAT writes a two-digit year and
     * DATE_FORMAT_2 a four-digit one, so text written with one pattern has a different shape from
     * text written with the other.
     */
    public static final String DATE_FORMAT_2="dd/MM/yyyy";

    //DEFAULT FILE EXTENSION
    public static final String JPG=".jpg";
    /**
     * Both include the leading dot, so they append straight onto a base name: photo plus JPG gives
     * photo.jpg.
     */
    public static final String PNG=".png";

    //TIMEOUTS
    public static final int TIMEOUT_LOGIN=200000;
    /**
     * TIMEOUT_LOGIN is ten times TIMEOUT, 200000 against 20000; the unit is set by whatever code
     * reads them.
     */
    public static final int TIMEOUT=20000;

    //GCM CONSTANTS
    public static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
    public static final String API_KEY_MEDIASMART="YOUR_MEDIASMART_API_KEY";


    /**
     * Channel names are upper-case text and must be compared exactly as written.
     */
    public static final String COMM_CHANNEL_EMAIL="EMAIL";
    public static final String COMM_CHANNEL_SMS="SMS";
    public static final String COMM_CHANNEL_APP="APPLICATION";



    //FUNCTIONALITY TAGS
    public static final String FUNCTIONALITY_WARNING="WARNING";
    /**
     * Codes are upper case. TEXTO_PREDEFINIDO and TEXTO_LIBRE use a hyphen in their value even
     * though the field names use an underscore.
     */
    public static final String FUNCTIONALITY_TOQUE="TOQUE";
    public static final String FUNCTIONALITY_MOLESTA="MOLESTA";
    public static final String FUNCTIONALITY_MULTA="MULTA";
    public static final String FUNCTIONALITY_GRACIAS="GRACIAS";
    public static final String FUNCTIONALITY_REPROCHE="REPROCHE";
    public static final String FUNCTIONALITY_AYUDA="AYUDA";
    public static final String FUNCTIONALITY_EMOTICONES="EMOTICONES";
    public static final String FUNCTIONALITY_VEHWITOS="VEHWITOS";
    public static final String FUNCTIONALITY_IMAGE="IMAGE";
    public static final String FUNCTIONALITY_VENTA="VENTA";
    public static final String FUNCTIONALITY_DISCULPA="DISCULPA";
    public static final String FUNCTIONALITY_OLVIDO="OLVIDO";
    public static final String FUNCTIONALITY_TEXTO_PREDEFINIDO="TEXTO-PREDEFINIDO";
    public static final String FUNCTIONALITY_TEXTO_LIBRE="TEXTO-LIBRE";
    public static final String FUNCTIONALITY_CONTACTA="CONTACTA";


    //VEHICLE IMAGE TAGS
    public static final String MOTO_TAG="MOTO";
    /**
     * Several values are not spelled the same as their field names, for example OTRO_TAG holds a
     * plural form, so always compare against the constant rather than retyping the text.
     */
    public static final String CAR_TAG="COCHE";
    public static final String OTRO_TAG="OTROS";
    public static final String INDUSTRIAL_TAG="INDUSTRIAL";


    /**
     * Maps a make name to its logo drawable id. The field is final but the map is a plain HashMap,
     * so its entries can still be changed and it has no synchronization. Lookups are exact and
     * case-sensitive, and get returns null for a name not listed; unboxing that null into an int
     * throws NullPointerException, so callers need a fallback.
     */
    public static final Map<String, Integer> logos = new HashMap<>();
    static {
        // Runs after the field initializer above has created the map, so every put has a map to
        // fill. The block adds 59 entries with distinct keys, so no put overwrites an earlier one.
        // Keys contain spaces and hyphens, so a name spelled with different spacing or case finds
        // nothing.
        logos.put("Alfa Romeo", R.drawable.alfa_romeo);
        logos.put("Aston Martin", R.drawable.aston_martin);
        logos.put("Atlanta Acura", R.drawable.acura);
        logos.put("Audi", R.drawable.audi);
        logos.put("Bentley", R.drawable.bentley);
        logos.put("BMW", R.drawable.bmw);
        logos.put("Buick", R.drawable.buick);
        logos.put("Cadillac", R.drawable.cadillac);
        logos.put("Chevrolet" ,R.drawable.chevrolet);
        logos.put("Chrysler", R.drawable.chrysler);
        logos.put("Citroen", R.drawable.citroen);
        logos.put("Dacia", R.drawable.dacia);
        logos.put("Daewoo", R.drawable.daewoo);
        logos.put("Daihatsu", R.drawable.daihatsu);
        logos.put("Dodge", R.drawable.dodge);
        logos.put("Ferrari", R.drawable.ferrari);
        logos.put("Fiat", R.drawable.fiat);
        logos.put("Ford", R.drawable.ford);
        logos.put("Honda", R.drawable.honda);
        logos.put("Hyundai", R.drawable.hyundai);
        logos.put("Infiniti",R.drawable.infiniti);
        logos.put("Isuzu", R.drawable.isuzu);
        logos.put("Iveco", R.drawable.iveco);
        logos.put("Jaguar", R.drawable.jaguar);
        logos.put("Jeep", R.drawable.jeep);
        logos.put("Kia", R.drawable.kia);
        logos.put("Koenigsegg", R.drawable.koenigsegg);
        logos.put("Lada", R.drawable.lada);
        logos.put("Lamborghini", R.drawable.lamborguini);
        logos.put("Lancia", R.drawable.lancia);
        logos.put("Land Rover", R.drawable.land_rover);
        logos.put("Lexus", R.drawable.lexus);
        logos.put("Lotus", R.drawable.lotus);
        logos.put("Mahindra", R.drawable.mahindra);
        logos.put("Maserati", R.drawable.maserati);
        logos.put("Mazda", R.drawable.mazda);
        logos.put("Mercedes-Benz", R.drawable.mercedes_benz);
        logos.put("Mini", R.drawable.mini);
        logos.put("Mitsubishi", R.drawable.mitsubishi);
        logos.put("Morgan", R.drawable.morgan);
        logos.put("Nissan", R.drawable.nissan);
        logos.put("Oldsmobile", R.drawable.oldsmobile);
        logos.put("Opel", R.drawable.opel);
        logos.put("Peugeot", R.drawable.peugeot);
        logos.put("Pontiac", R.drawable.pontiac);
        logos.put("Porsche", R.drawable.porsche);
        logos.put("Renault", R.drawable.renault);
        logos.put("Rolls-Royce", R.drawable.rolls_royce);
        logos.put("Saab", R.drawable.saab);
        logos.put("Saturn",R.drawable.saturn);
        logos.put("Seat", R.drawable.seat);
        logos.put("Skoda", R.drawable.skoda);
        logos.put("Smart",R.drawable.smart);
        logos.put("SsangYong",R.drawable.ssangyong);
        logos.put("Subaru", R.drawable.subaru);
        logos.put("Talbot", R.drawable.talbot);
        logos.put("Toyota", R.drawable.toyota);
        logos.put("Volkswagen", R.drawable.volkswagen);
        logos.put("Volvo", R.drawable.volvo);


    }
}
