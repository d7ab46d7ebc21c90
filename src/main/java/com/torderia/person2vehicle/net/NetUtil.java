/*
 * Sends every HTTP request the app makes to its REST backend and hands each reply to a callback
 * interface, either through a handler object or through an inline AsyncHttpResponseHandler. Most
 * methods share one static AsyncHttpClient; they set the timeout, Content-Type and a Basic
 * Authorization header built from the DataManager token on it and then issue the request. Because
 * those settings live on the client, each persists until a later call overwrites it. Request data
 * usually travels as a single form field (u, p, m, v, c or e) whose value is JSON text built with
 * Gson. Many inline success paths first call checkAndSaveToken, so a tokenId in any reply replaces
 * the stored token before the callback runs. Image flows take two steps: one of the upload-URL
 * getters fetches an absolute address, then a post...With... method posts multipart data to that
 * address as given.
 */
package com.torderia.person2vehicle.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.AppManager;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.AbuseCallback;
import com.torderia.person2vehicle.callback.CampaignCallback;
import com.torderia.person2vehicle.callback.ChatCallback;
import com.torderia.person2vehicle.callback.ContactsCallback;
import com.torderia.person2vehicle.callback.CountryListDataCallback;
import com.torderia.person2vehicle.callback.DeleteUserDataCallback;
import com.torderia.person2vehicle.callback.DeleteVehicleDataCallback;
import com.torderia.person2vehicle.callback.EditAccountDataCallback;
import com.torderia.person2vehicle.callback.FailureCallback;
import com.torderia.person2vehicle.callback.GroupCallback;
import com.torderia.person2vehicle.callback.GroupChatCallback;
import com.torderia.person2vehicle.callback.GroupHistoricCallback;
import com.torderia.person2vehicle.callback.HistoricCallback;
import com.torderia.person2vehicle.callback.LoginDataCallback;
import com.torderia.person2vehicle.callback.MakersDataCallback;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.callback.MessagelogImageDataCallback;
import com.torderia.person2vehicle.callback.ModelsDataCallback;
import com.torderia.person2vehicle.callback.MyProfileDataCallback;
import com.torderia.person2vehicle.callback.MyProfilePrivacySettings;
import com.torderia.person2vehicle.callback.MyVehiclesDataCallback;
import com.torderia.person2vehicle.callback.NewAccountDataCallback;
import com.torderia.person2vehicle.callback.NewVehicleDataCallback;
import com.torderia.person2vehicle.callback.NumberPlateRegistrationDateDataCallback;
import com.torderia.person2vehicle.callback.PhoneValidationCallback;
import com.torderia.person2vehicle.callback.PrivacyCallback;
import com.torderia.person2vehicle.callback.ProfileUserCallback;
import com.torderia.person2vehicle.callback.SearchResultCallback;
import com.torderia.person2vehicle.callback.SetDefaultVehicleDataCallback;
import com.torderia.person2vehicle.callback.UnsuscribeReasonListCallback;
import com.torderia.person2vehicle.callback.UploadVehicleGalleryServiceCallback;
import com.torderia.person2vehicle.callback.VehicleDataCallback;
import com.torderia.person2vehicle.callback.VersionsDataCallback;
import com.torderia.person2vehicle.data.DataManager;
import com.torderia.person2vehicle.data.model.*;
import com.torderia.person2vehicle.data.model.ChatDto;
import com.torderia.person2vehicle.data.model.Messagelog;
import com.torderia.person2vehicle.data.model.P2VCallFunctionalityDto;
import com.torderia.person2vehicle.data.model.P2VCallProfile;
import com.torderia.person2vehicle.data.model.constant.VehicleType;
import com.torderia.person2vehicle.data.model.group.GroupChat;
import com.torderia.person2vehicle.data.model.group.GroupMessage;
import com.torderia.person2vehicle.data.model.user.*;
import com.torderia.person2vehicle.data.model.user.ContactDto;
import com.torderia.person2vehicle.data.model.user.UserAbuseDto;
import com.torderia.person2vehicle.data.model.user.UserBlockDto;
import com.torderia.person2vehicle.data.model.user.UserDto;
import com.torderia.person2vehicle.data.model.user.UserXtraDto;
import com.torderia.person2vehicle.data.model.vehicle.*;
import com.torderia.person2vehicle.data.model.vehicle.VehiclePhotoGalleryDto;
import com.torderia.person2vehicle.help.FileHelper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.client.HttpResponseException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static entry points for every REST call the app makes. Most replies are read by the handler
 * classes of this package; nearly every success handler written inline here follows one shape.
 * It parses the body as JSON and takes the payload key when present; otherwise it reads
 * GsonInfo.error. When the body is not JSON, or carries neither key, no success or error callback
 * fires at all. Transport and HTTP failures go through handlerOnFailure instead.
 */
public class NetUtil {
    static final String LOG_TAG = NetUtil.class.getSimpleName();
    /**
     * Shared by most request methods. Every setTimeout and addHeader call on it outlasts the
     * request that made it, so a later request that sets no Authorization or Content-Type still
     * sends the last value set. Methods that declare a local AsyncHttpClient named client shadow
     * this field, and their headers and timeout never reach it.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Only 401, 404 and 503 get dedicated callbacks in handlerOnFailure. Any other HTTP status,
     * including 500 or 502, goes to onFailureUnknown.
     */
    private static final int FAILURE_401 = 401;
    private static final int FAILURE_404 = 404;
    private static final int FAILURE_503 = 503;
    /**
     * Timeout in milliseconds (35 seconds) for chat and group-message calls. Most other calls set
     * 20000, and postLogin sets 200000 on its own client.
     */
    private static final int TIMEOUT_CHAT = 35000;

    /**
     * Writes a Date as its epoch milliseconds, so a Date 1500 ms after the epoch becomes the JSON
     * number 1500. A null Date yields a Java null instead of a JSON element.
     */
    static JsonSerializer<Date> ser = new JsonSerializer<Date>(){
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return src==null ? null : new JsonPrimitive(src.getTime());
        }
    };
    /**
     * Reverses ser: getAsLong reads the number, so 1500 becomes a Date 1500 ms after the epoch. A
     * value that getAsLong cannot read makes it throw.
     */
    static JsonDeserializer<Date> deser = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return json == null ? null : new Date(json.getAsLong());
        }
    };

    // DETALLE USUARIO
    public static void getMyProfilePrivacy(final MyProfilePrivacySettings callback){
        // Fetches the user's privacy settings.
        client.setTimeout(20000);
        // Both headers go onto the shared client. The Authorization value is read from DataManager
        // at call time, so a token saved by checkAndSaveToken from an earlier reply is the one
        // sent here.
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        // privacy/ is also the path putPrivacySend writes with PUT, so this GET reads the resource
        // that call updates.
        client.get(getAbsoluteUrl("privacy/"), new MyProfilePrivacyHandler(callback));
    }

    public static void putPrivacySend(String[] publicProperties, final MyProfilePrivacySettings callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // Plain Gson with default date handling. The same instance parses the reply.
        final Gson gson = new Gson();

        // The JSON root holds a single key. Gson turns the String array into a JSON array, so
        // {"a","b"} gives {"privacyGroup":["a","b"]}, and a null array gives privacyGroup:null.
        JsonObject jo = new JsonObject();

        JsonElement  je1 = gson.toJsonTree(publicProperties);
        jo.add("privacyGroup", je1);

        Log.d("PRIVACY SEND - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        // The server receives the JSON as the text value of form field p, not as separate form
        // fields, which is why Content-Type stays form-urlencoded.
        params.put("p", jo.toString());

        client.put(getAbsoluteUrl("privacy/"), params, new PrivacySendHandler(gson, callback));

    }

    // BORRADO HISTORICOS DE UN CHAT

    public static void deleteHistoric(final ChatCallback callback){

        // Deletes the chat history on the server.
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // No key is sent. The path messagelog/historic is the same one getHistoricMessageLog and
        // getHistoric read, so this clears the data those calls return.
        client.delete(getAbsoluteUrl("messagelog/historic"), new DeleteHistoricMessageHandler(callback));
    }

    public static void getHistoricMessageLog(final ChatCallback callback, int offset, int limit) {
        // The timeout is stored on the shared client, so it stays at 35000 ms until the next
        // method sets its own value.
        client.setTimeout(TIMEOUT_CHAT);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // offset and limit go in the query as o and l. For example, offset 20 and limit 10 give
        // messagelog/historic?o=20&l=10.
        client.get(getAbsoluteUrl("messagelog/historic") + "?o=" + offset + "&l=" + limit, new HistoricMessageLogHandler(callback));
    }
    public static void getChatMessageLog(String chatKey, final ChatCallback callback) {

        client.setTimeout(TIMEOUT_CHAT);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // chatKey is appended to the path without encoding, so it must contain only characters
        // that are valid in a URL path segment.
        client.get(getAbsoluteUrl("messagelog/chat") + "/" + chatKey, new ChatMessageLogHandler(callback));

    }

    /**
     * Tells the server the message with this id arrived.
     */
    public static void getReceiveMessageLog(final String messageLogId, final ChatCallback callback){

        // Uses the chat timeout because this is part of the message exchange, unlike the profile
        // and vehicle calls at 20000 ms.
        client.setTimeout(TIMEOUT_CHAT);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        Log.d(LOG_TAG, String.format("Confirm to server that I have received the messagelog: %s", messageLogId));

        // This PUT has no params. The id in the path is all the server receives, and the handler
        // gets only the callback.
        client.put(getAbsoluteUrl("messagelog/received") + "/" + messageLogId, new ReceiveMessageLogHandler(callback));

    }

    public static void postSendMessageLog(ChatDto chat, Messagelog dto, Long receiverVehicleId, final ChatCallback callback) {
        client.setTimeout(TIMEOUT_CHAT);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // Dates in MessageLog and Chat are written as text in this pattern: abbreviated month,
        // two-digit day, four-digit year, then a 12-hour time with an AM/PM marker, in the default
        // locale. The same instance is handed to the handler below.
        final Gson gson  = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

        JsonObject jo = new JsonObject();
        // A MessageLog id of -1 is treated as no id. Setting it to null makes Gson, which skips
        // null fields by default, leave the id out of the JSON. This changes dto itself, so the
        // caller's object holds null afterwards.
        if (dto != null && dto.getMessageLogId()!=null &&
            (dto.getMessageLogId().equals(-1L) || dto.getMessageLogId().longValue()==-1L))
            dto.setMessageLogId(null);

        // The same -1 rule applies to the chat key: it is nulled on the caller's dto before
        // serialization.
        if (dto != null && dto.getChatKey()!=null &&
             (dto.getChatKey().equals(-1L) || dto.getChatKey().longValue()==-1L))
        dto.setChatKey(null);

        // toJsonTree(null) returns JsonNull, so a null dto or chat is sent as MessageLog:null or
        // Chat:null rather than causing an exception here.
        JsonElement je  = gson.toJsonTree(dto);
        JsonElement je1 = gson.toJsonTree(chat);
        jo.add("MessageLog", je);
        jo.add("Chat", je1);

        // A null receiver id is left out of the JSON entirely instead of being sent as null.
        if (receiverVehicleId != null) {
            JsonElement je2 = gson.toJsonTree(receiverVehicleId, Long.class);
            jo.add("ReceiverVehicleId", je2);
        }

        Log.d("SEND MESSAGE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        // The whole object travels as the text of form field m.
        params.put("m", jo.toString());

        // The handler receives the dto after the -1 ids were nulled, plus this date-formatted gson
        // instance.
        client.post(getAbsoluteUrl("messagelog/send/"), params, new SendMessageLogHandler(dto, gson, callback));
    }

    public static void getFullVehicleProfile(final long vehicleID, final VehicleDataCallback callback) {

        client.setTimeout(20000);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        Log.d("VehicleId", "" + vehicleID);
        // vehicleID is a primitive long, so it is appended as a plain decimal, e.g.
        // vehicle/fullprofile/15.
        client.get(getAbsoluteUrl("vehicle/fullprofile/") + vehicleID, new FullVehicleProfileHandler(callback));
    }

    public static void getProfileUser(String alias, final ProfileUserCallback callback){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // Uri.encode escapes spaces and reserved characters, so an alias such as "a b" becomes
        // a%20b and cannot add extra path segments or a query.
        client.get(getAbsoluteUrl("user/profile/") + Uri.encode(alias), new ProfileUserHandler(callback));
    }

	public static void setDefaultVehicle(Long vehicleId, final SetDefaultVehicleDataCallback callback) {
	    client.setTimeout(20000);
	    client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        Log.d("setDefaultVehicle: ", "URL: " + getAbsoluteUrl("vehicle/default/") + vehicleId);
        // Passing null params sends a PUT with no body; the vehicle id in the path is the only
        // data.
        client.put(getAbsoluteUrl("vehicle/default/") + vehicleId, null, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                // Any success status counts: detDefaultVehicleOk fires whatever the body contains,
                // after checkAndSaveToken has stored a tokenId if the body carries one.
                Log.d("setDefaultVehicle", response);
                checkAndSaveToken(response);
                callback.detDefaultVehicleOk();
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }
        });

    }

    public static void getP2VCallFunctionalityGet(String locale, final MatrixCommCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // The format joins the base path, ?l= and the locale, so locale es gives
        // p2vcall/functionality?l=es. The locale is not encoded.
        client.get(String.format("%s%s", getAbsoluteUrl("p2vcall/functionality") + "?l=", locale),
                null,
                new P2VCallFunctionalityHandler(callback));

    }

    /**
     * Sorts functionality entries by get_Order in ascending order. Orders 3 and 1 compare as 1, so
     * the entry with order 1 comes first. Comparing explicitly instead of subtracting cannot
     * overflow.
     */
    static class FunctionalityComparator implements Comparator<P2VCallFunctionalityDto> {
        public int compare(P2VCallFunctionalityDto left, P2VCallFunctionalityDto right) {
            return left.get_Order() < right.get_Order() ? -1 : (left.get_Order() > right.get_Order() ? 1 : 0);
        }
    }
    public static void getP2VCallFunctionalityGetToggles(long vehicleId, final MatrixCommCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // The vehicle id is appended to the path with no separator beyond the trailing slash, e.g.
        // vehicle/p2vcallprofile/get/15.
        client.get(getAbsoluteUrl("vehicle/p2vcallprofile/get/") + vehicleId, new P2VCallFunctionalityTogglesHandler(callback));

    }

    public static void postP2VCallFunctionality(ArrayList<P2VCallProfile> p2vcalldto, final MatrixCommCallback callback) {


        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        // The TypeToken carries the element type past erasure, so Gson serializes each list entry
        // as a P2VCallProfile. The result looks like {"P2VCallProfile":[{...},{...}]}.
        Type collectionType = new TypeToken<ArrayList<P2VCallProfile>>(){}.getType();

        JsonElement je = gson.toJsonTree(p2vcalldto, collectionType);
        jo.add("P2VCallProfile", je);
        RequestParams params = new RequestParams();
        params.put("p", jo.toString());
        Log.d("POST WITH " + getAbsoluteUrl("vehicle/p2vcallprofile/save"), "p2vcalldto: " + jo.toString());

        // The save goes to a path with no trailing slash, unlike the getter above.
        client.post(getAbsoluteUrl("vehicle/p2vcallprofile/save"), params, new SaveP2VCallFunctionalityHandler(callback));

    }

    public static void getCommChannels(String locale, final MatrixCommCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // The locale becomes the query parameter l and is not encoded, so p2vcall/commchannel?l=es
        // for es.
        client.get(String.format("%s?l=%s", getAbsoluteUrl("p2vcall/commchannel"), locale), new CommChannelsHandler(callback));

    }

    public static void searchVehicle(String licensePlate, final SearchResultCallback callback){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        // Spaces and hyphens are removed before the lookup, so "1234 AB-C" becomes 1234ABC. A null
        // licensePlate throws here before any request is made.
        String license = licensePlate.replaceAll(" ","").replaceAll("-","") ;
        // The cleaned plate is both encoded into the path and handed to the handler, so the
        // handler sees the same form the server was asked about.
        client.get(getAbsoluteUrl("vehicle/reglicenseplate/") + Uri.encode(license), null, new GsonInfoListHandler(callback, license));

    }

    // DETALLE USUARIO

    public static void getMyProfileUser(final MyProfileDataCallback callback){

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        DataManager dm = DataManager.sharedManager();
        String token = dm.getToken();
        // The token is read once into a local variable, which is equivalent to the inline
        // DataManager reads in the other methods.
        client.addHeader("Authorization", "Basic " + token);
        client.get(getAbsoluteUrl("user/my_profile"), new MyProfileUserHandler(callback));
    }

    public static void getContactOptionById(String id) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("contactoption/id"), null, new ContactOptionByIdHandler());
    }
    public static void getContactOptionByName(String name){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("contactoption/name"), null, new ContactOptionByNameHandler());
    }

    public static void getContactOption(){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.get(getAbsoluteUrl("contactoption/"), null, new ContactOptionHandler());
    }

    public static void getUnsuscribeReasonList(final String locale, final UnsuscribeReasonListCallback callback){

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        final RequestParams params = new RequestParams();
        // On a GET the library appends params to the URL, so this request becomes
        // user/unsubscribed_reason_list?l= followed by the encoded locale.
        params.put("l", locale);
        client.get(getAbsoluteUrl("user/unsubscribed_reason_list"), params, new UnsubscribedReasonListHandler(callback));
    }

    public static void getCountryList(final String locale, final CountryListDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // No Authorization header is added here, but one left on the shared client by an earlier
        // call is still sent. The locale is a path segment, e.g. country/es.
        client.get(getAbsoluteUrl("country/") + locale, null,  new CountryListHandler(callback));
    }

    public static void getRegistrationDate(final String registrationPlateNumber, final NumberPlateRegistrationDateDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // The plate is encoded into the path as given. Unlike searchVehicle, spaces and hyphens
        // are not stripped first.
        client.get(getAbsoluteUrl("vehicle/datereglicenseplate/") + Uri.encode(registrationPlateNumber), null, new NumberPlateRegistrationDateHandler(callback));

    }

    public static void getVehiclesList(final MyVehiclesDataCallback callback){

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // With no stored token, no Authorization header is added. Any value an earlier call left
        // on the shared client is still sent with this request.
        if(DataManager.sharedManager().getToken() == null || DataManager.sharedManager().getToken().equals("")){
        } else {
            client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        }

        client.get(getAbsoluteUrl("vehicle/get/"), null, new MyVehiclesHandler(callback));

    }

    public static void getVehicleData(long vehicleId, final VehicleDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // %d formats the long id in decimal directly after vehicle/get/, the same path
        // getVehiclesList requests without an id.
        client.get(String.format("%s%d", getAbsoluteUrl("vehicle/get/"), vehicleId), null, new VehicleDataHandler(callback));
    }

    public static void getCarMakers(VehicleType type, final MakersDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        String sType;
        // Maps the enum to the path segment the server expects. A null type makes the switch throw
        // a NullPointerException before any request.
        switch (type) {
            case COCHE:
                sType = "COCHE";
                break;

            case MOTO:
                sType = "MOTO";
                break;

            case INDUSTRIAL:
                sType = "INDUSTRIAL";
                break;

            // Any constant other than the three above, now or added later, is requested as OTROS.
            default:
                sType = "OTROS";
                break;
        }

        Log.d(LOG_TAG, String.format("sType %s", sType));

        // The original enum value also goes to the handler, so the reply is tied to the type that
        // was asked for even if several requests overlap.
        client.get(String.format("%s%s", getAbsoluteUrl("vehicle/makes/"), sType), new MakersHandler(callback, type));
    }

    public static void getCarModels(String makerId, final ModelsDataCallback callback){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("vehicle/models/") + makerId, new ModelsHandler(callback));
    }

    public static void getCarVersions(String modelId, final VersionsDataCallback callback){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("vehicle/versions/") + modelId, new VersionsHandler(callback));
    }

    /**
     * Stores a token from a reply and reports whether one was found. {"tokenId":"abc"} stores abc
     * and returns true. A body without tokenId, with an empty tokenId, or that is not JSON returns
     * false and leaves the stored token unchanged.
     */
    static boolean checkAndSaveToken(String content)
    {
        boolean isCorrect = false;

        // Null or empty bodies return false before parsing is attempted.
        if(content==null || content.equals("")) return isCorrect;

        String token  = null;
        try {
            JSONObject jo = new JSONObject(content);
            // getString also returns text when tokenId holds a number or boolean, so any non-empty
            // value is accepted as a token.
            if (jo.has("tokenId")) {
                token = jo.getString("tokenId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (token != null && !token.equals("")) {
            isCorrect = true;
            DataManager.sharedManager().set_token(token);
        }

        return isCorrect;
    }

    public static void getUploadUrl(final boolean isEdit, final NewAccountDataCallback callback) {

        // A local client shadows the shared one, so the optional Authorization header set below
        // never reaches other requests, and none left by them is sent here.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);

        // The header is sent only when editing an existing account. An account-creation request
        // goes without one, since there is no token yet.
        if (isEdit) client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("user/get_upload_url"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("NEW ACCOUNT IMAGE URL - RESPONSE", response);
                // The token check runs before the url is read, so a renewed token is already in
                // DataManager when the callback starts the upload.
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    // url takes precedence; GsonInfo is examined only when url is absent, so a
                    // body with both reports success.
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Unlike the common shape, every outcome here reaches a callback: an empty url
                // counts as absent, and a body that is not JSON or has neither key ends in
                // newAccountWithAvatarError(null).
                if (url != null && !url.equals("")) {
                    callback.newAccountWithAvatarOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.newAccountWithAvatarError(error);
                } else {
                    callback.newAccountWithAvatarError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    /**
     * This overload serves vehicle-gallery images. It uses the shared client and sets no
     * Content-Type, so whatever an earlier call left is sent.
     */
    public static void getUploadUrl(final UploadVehicleGalleryServiceCallback callback) {

        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("vehicle/gallery/get_upload_url/"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("NEW ACCOUNT IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The same three outcomes apply: uploadPicture with a non-empty url, onFailure
                // with the server error, or onFailure(null) when there is neither.
                if (url != null && !url.equals("")) {
                    callback.uploadPicture(url);
                } else if (error != null && !error.equals("")) {
                    callback.onFailure(error);
                } else {
                    callback.onFailure(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    /**
     * This overload serves a new vehicle's main image. Its path differs from the gallery one only
     * by the missing gallery/ segment.
     */
    public static void getUploadUrl(final NewVehicleDataCallback callback) {

        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("vehicle/get_upload_url/"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("NEW ACCOUNT IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The outcomes follow the other overloads: newVehicleWithAvatarOk with the url,
                // otherwise newVehicleWithAvatarError with the server error or null.
                if (url != null && !url.equals("")) {
                    callback.newVehicleWithAvatarOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.newVehicleWithAvatarError(error);
                } else {
                    callback.newVehicleWithAvatarError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    public static void getVehicleGallery(long vehicleId, final VehicleDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // No Content-Type is set here, so the request carries whatever an earlier call left on the
        // shared client.
        client.get(getAbsoluteUrl("vehicle/gallery/get/") + vehicleId, null, new VehicleGalleryHandler(callback));
    }

    /**
     * Prefixes the service base to a relative path. The relative part should not start with a
     * slash, or the result contains a double slash. Paths ending in a slash are meant for an id to
     * follow, as in vehicle/get/ plus 15. The system property p2v.baseUrl, when set, replaces
     * the service base.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        // The property is read on every call, so setting p2v.baseUrl takes effect from the next
        // request, not just at startup.
        return System.getProperty("p2v.baseUrl", "https://api.backend.example/s/") + relativeUrl;
    }

    /**
     * Unlike the named methods, this sets no timeout or headers. The request carries whatever the
     * shared client last had.
     */
    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void postLogin(String token, Object dto, final String validation, final String locale, final LoginDataCallback callback) {
        // A local client with a 200000 ms (200 second) timeout, ten times the usual 20000, keeps
        // the login headers off the shared client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(200000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // A null or empty token sends the login without Authorization.
        if(token!=null && !token.equals("")) client.addHeader("Authorization", "Basic " + token);

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(dto);
        jo.add("user", je);
        // The two-argument toJsonTree turns a null string into JsonNull, so validate and locale
        // are always present as keys, possibly with null values.
        je  = gson.toJsonTree(validation, String.class);
        jo.add("validate", je);
        je  = gson.toJsonTree(locale, String.class);
        jo.add("locale", je);
        Log.d("LOGIN - JSON", jo.toString() );
        RequestParams params = new RequestParams();
        // Form field u holds {"user":...,"validate":...,"locale":...}.
        params.put("u", jo.toString());

        client.post(getAbsoluteUrl("user/NewLogin"), params, new LoginHandler(gson, callback));
    }

    public static void postResetPass(String userEmail, final String locale, final LoginDataCallback callback) {

        // No Authorization is added for a password reset. A token left on the shared client by an
        // earlier call is still sent.
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je = gson.toJsonTree(userEmail, String.class);
        jo.add("email", je);
        je  = gson.toJsonTree(locale, String.class);
        jo.add("locale", je);

        Log.d("LOGIN - RESET PASS - JSON", jo.toString() );
        RequestParams params = new RequestParams();
        // The email and locale travel together as JSON in form field e.
        params.put("e", jo.toString());

        client.post(getAbsoluteUrl("user/reset_password"), params, new LoginResetPassHandler(gson, callback));

    }

    /**
     * Despite the post prefix this is a GET. The library turns the params into a query string, so
     * the serialized user JSON travels URL-encoded in the URL as u.
     */
    public static void postSendActivationEmail(Object dto, final LoginDataCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(dto);
        jo.add("user", je);

        Log.d("LOGIN - SEND ACTIVATION EMAIL - JSON", " json : " + jo);
        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // The handler receives this plain gson instance for reading the reply.
        client.get(getAbsoluteUrl("user/mail/send_confirm"), params, new LoginActivationEmailHandler(gson, callback));
    }

    /**
     * Creates an account on a separate client with no Authorization header. Form field u carries
     * user, userXtra and locale.
     */
    public static void postNewAccount(Object user, Object userXtra, final String locale, final NewAccountDataCallback callback) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(user);
        jo.add("user", je);
        je  = gson.toJsonTree(userXtra);
        jo.add("userXtra", je);
        je  = gson.toJsonTree(locale, String.class);
        jo.add("locale", je);
        Log.d("NEW ACCOUNT - JSON", jo.toString() );
        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // The path is the bare user resource with no trailing slash; putEditUser sends a PUT to
        // user/ instead.
        client.post(getAbsoluteUrl("user"), params, new NewAccountHandler(gson, callback));
    }

    public static void postNewAccountWithAvatar(
            final Context context,
            final boolean isEdit,
            final Object user,
            final Object userXtra,
            final String locale,
            final String url,
            final String image,
            final NewAccountDataCallback callback)
    {
        // A local client keeps this call's headers apart from the shared client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // Authorization is sent only when editing. When creating an account the post goes out
        // without it.
        if (isEdit) client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(user);
        jo.add("user", je);
        je  = gson.toJsonTree(userXtra);
        jo.add("userXtra", je);
        je  = gson.toJsonTree(locale, String.class);
        jo.add("locale", je);
        Log.d("NEW ACCOUNT AVATAR - JSON", jo.toString() );
        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // Without an image the post carries only field u.
        if (image != null) {
            try {
                File f = FileHelper.getPictureSize300(context, image);
                // If FileHelper returns null, or opening the file throws, the error is only
                // printed and the post still goes out with just field u.
                if (f != null) params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // url is an absolute address used as given, not passed through getAbsoluteUrl, such as one
        // obtained from getUploadUrl.
        client.post(url, params, new NewAccountAvatarHandler(gson, callback));
    }

    public static void postNewVehiclePicture(final Context context,
                                             final VehiclePhotoGalleryDto vpgDto,
                                             String url,
                                             final String image,
                                             final UploadVehicleGalleryServiceCallback callback) {

        client.setTimeout(20000);
        // This Content-Type is set on the shared client and stays until another call sets a
        // form-urlencoded one, so calls that set none afterwards, such as the upload-URL getters
        // on the shared client, send it too.
        client.addHeader("Content-Type", "multipart/form-data");

        final Gson gson = new Gson();
        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(vpgDto);
        jo.add("VehiclePhotoGallery", je);

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        try {
            // image is passed to FileHelper without a null check here, unlike the avatar methods
            // that skip the file part when image is null.
            File f = FileHelper.getPictureSize300(context, image);
            if (f!= null) {
                params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, String.format("postNewVehiclePicture-PARAMS: %s", params));

        // The handler receives the gallery dto that was sent along with the callback.
        client.post(url, params, new UploadVehicleGalleryHandler(gson, vpgDto, callback));

    }

    public static void postNewVehicle(Object vehicleDto, Object vehicleXtraDto, Object vehiclePrivateDataDto, final NewVehicleDataCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // Dates in the three vehicle objects are written as text in the MMM dd, yyyy hh:mm:ss a
        // pattern, in the default locale.
        final Gson gson = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(vehicleDto);
        jo.add("Vehicle", je);
        je  = gson.toJsonTree(vehicleXtraDto);
        jo.add("VehicleXtra", je);
        je  = gson.toJsonTree(vehiclePrivateDataDto);
        jo.add("VehiclePrivateData", je);

        RequestParams params = new RequestParams();
        // All three objects go under their keys in one JSON text in form field v.
        params.put("v", jo.toString());

        Log.d(LOG_TAG, String.format("postNewVehicle-PARAMS: %s", params));

        client.post(getAbsoluteUrl("vehicle/save/"), params, new NewVehicleResponseHandler(gson, callback));

    }

    public static void postNewVehicleWithAvatar(final Context context,
                                                Object vehicleDto,
                                                Object vehicleXtraDto,
                                                Object vehiclePrivateDataDto,
                                                String url,
                                                final String image,
                                                final NewVehicleDataCallback callback)
    {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        // A plain Gson here means dates are written in Gson's default form, not the explicit
        // pattern postNewVehicle uses, so the two paths can send a date differently.
        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(vehicleDto);
        jo.add("Vehicle", je);
        je  = gson.toJsonTree(vehicleXtraDto);
        jo.add("VehicleXtra", je);
        je  = gson.toJsonTree(vehiclePrivateDataDto);
        jo.add("VehiclePrivateData", je);

        RequestParams params = new RequestParams();
        params.put("v", jo.toString());

        try {
            File f = FileHelper.getPictureSize300(context, image);
            if (f!= null) {
                params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Log.d(LOG_TAG, String.format("postNewVehicleWithAvatar-PARAMS: %s", params));

        // Posts to the absolute url from the caller. If the image could not be attached, the post
        // carries only field v.
        client.post(url, params, new PostNewVehicleWithAvatarHandler(gson, callback));
    }

    /**
     * Asks the server to send the phone code again.
     */
    public static void postResendSMS(UserDto userDto, final PhoneValidationCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(userDto);
        jo.add("user", je);

        Log.d("RESEND CODE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // Form field u carries {"user":...}, the same shape postValidateCode sends to
        // user/phone/confirm.
        client.post(getAbsoluteUrl("user/phone/code"), params, new ResendCodeSmsHandler(gson, callback));
    }

    /**
     * Confirms the phone code with a token passed in by the caller instead of the stored one.
     */
    public static void postValidateCode(UserDto userDto, String token, final PhoneValidationCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The caller's token replaces Authorization on the shared client and stays there until the
        // next method sets it from DataManager.
        client.addHeader("Authorization", "Basic " + token);

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(userDto);
        jo.add("user", je);

        Log.d("RESEND CODE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // Only the path differs from postResendSMS; the body has the same shape.
        client.post(getAbsoluteUrl("user/phone/confirm"), params, new ResendCodeHandler(gson, callback));
    }

    /**
     * Sends the old and new device tokens as query parameters, because the library appends GET
     * params to the URL.
     */
    public static void getRenewToken(String oldToken, String newToken, final PhoneValidationCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");

        Log.d("[DEBUG]","onPostRenewToken");

        RequestParams params = new RequestParams();
        // As GET params these become the query ?old=...&new=..., with both values encoded by the
        // library.
        params.put("old", oldToken);
        params.put("new", newToken);

        // No Authorization is added here; any value left on the shared client is still sent.
        client.get(getAbsoluteUrl("user/phone/device_token_renew"), params, new RenewTokenHandler(callback));
    }

    /**
     * Like post, this sets nothing on the shared client and relies on its current headers and
     * timeout.
     */
    public static void put(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.put(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void putEditUser(Object userDto, Object userXtraDto, final NewAccountDataCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je1  = gson.toJsonTree(userDto);
        jo.add("user", je1);
        JsonElement je2  = gson.toJsonTree(userXtraDto);
        jo.add("userXtra", je2);

        Log.d("EDIT USER - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("u", jo.toString());

        // The trailing slash in user/ distinguishes this edit from the account-creation post to
        // user.
        client.put(getAbsoluteUrl("user/"), params, new EditUserHandler(gson, callback));
    }

    /**
     * Adds a phone and triggers the SMS, using a token supplied by the caller.
     */
    public static void putAddPhoneAndSendSMS(Object phoneDto, String token, final PhoneValidationCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // As in postValidateCode, this token stays on the shared client after the call.
        client.addHeader("Authorization", "Basic " + token);

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je1  = gson.toJsonTree(phoneDto);
        jo.add("phone", je1);

        Log.d("ADD PHONE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        client.put(getAbsoluteUrl("user/phone/add"), params, new AddPhoneHandler(gson, callback));
    }

    public static void putUnsuscribeAccount(String reason, String reasonText, Boolean check, final DeleteUserDataCallback callback){

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("r", reason);
        params.put("rt", reasonText);
        // check must be non-null, since toString is called on it; d is sent as true or false.
        params.put("d", check.toString());

        client.put(getAbsoluteUrl("user/unsubscribe"), params, new DeleteUserHandler(callback));
    }

    public static void deletePhotoGallery(List<Long> idsToDelete, Long vehicleKey) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();
        JsonObject jo = new JsonObject();

        // The TypeToken keeps the element type, so ids 3 and 7 give
        // {"VehiclePhotoGalleryIds":[3,7]}.
        Type collectionType = new TypeToken<ArrayList<Long>>(){}.getType();

        JsonElement je = gson.toJsonTree(idsToDelete, collectionType);
        jo.add("VehiclePhotoGalleryIds", je);
        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        // %d prints vehicleKey in decimal, and a null key prints as null. The ids to delete go in
        // form field p of the PUT.
        client.put(String.format("%s%d", getAbsoluteUrl("vehicle/gallery/delete/"), vehicleKey), params, new AsyncHttpResponseHandler() {
            // No callback parameter exists and onFailure is not overridden. A failed deletion
            // reports nothing back, and success only refreshes the token.
            @Override
            public void onSuccess(String response) {
                Log.d("DELETE VEHICLE GALLERY - RESPONSE", response);
                checkAndSaveToken(response);
            }
        });
    }

    /**
     * Deactivates a vehicle. vehicleId must be non-null.
     */
    public static void putDeactivateVehicle(Long vehicleId, final DeleteVehicleDataCallback callback){
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // toString makes a null id throw before any request is made.
        client.put(getAbsoluteUrl("vehicle/deactivate/")+vehicleId.toString(), null, new DeactivateVehicleHandler(callback));
    }

    public static void delete(String url, AsyncHttpResponseHandler responseHandler) {
        // The handler receives the raw reply. No timeout or header is set here.
        client.delete(getAbsoluteUrl(url), responseHandler);
    }

    /**
     * Sorts a failure into one FailureCallback method, passing a string resource id for the user
     * message. A null callback or throwable does nothing. Only HttpResponseException,
     * UnknownHostException and SocketTimeoutException get specific treatment.
     */
    static void handlerOnFailure(FailureCallback callback, Throwable e) {
        if(callback==null || e == null)
            return;

        // The status code picks the branch: 401, 404 and 503 go to their own callbacks, while 500
        // or 502 fall to onFailureUnknown with the exception itself.
        if (e instanceof HttpResponseException) {
            int codeStatusError = ((HttpResponseException) e).getStatusCode();
            Log.d("failure: ", "failure : " + ((HttpResponseException) e).getMessage());

            switch (codeStatusError) {
                case FAILURE_401:
                    callback.onFailure401(R.string.failure_401);
                    break;

                case FAILURE_503:
                    callback.onFailure50x(R.string.failure_50x);
                    break;

                case FAILURE_404:
                    callback.onFailure404(R.string.failure_404);
                    break;

                default:
                    callback.onFailureUnknown(e);
                    break;
            }

        } else if (e instanceof UnknownHostException) {
            // Raised when the host name cannot be resolved, typically with no network, and
            // reported with the no_connection message.
            callback.onCantResolveHost(R.string.no_connection);
        } else if (e instanceof SocketTimeoutException) {
            // A connect or read timeout, governed by the setTimeout value of the request, is
            // reported as failure_timeout.
            callback.onTimeout(R.string.failure_timeout);
        } else {
            // Any other throwable, such as a refused connection, goes to onFailureUnknown with the
            // exception.
            callback.onFailureUnknown(e);
        }
    }

    /**
     * Reports whether the device has an active network right now. ctx must be non-null, and the
     * app needs network-state permission for getSystemService to answer.
     */
    public static boolean isConnectionAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        // All three must hold: some active network exists, it is available, and it is connected.
        // With no active network, netInfo is null and the result is false.
        return netInfo != null && netInfo.isAvailable() && netInfo.isConnected();
    }

    public static void getHistoric(final HistoricCallback callback, String chatKey, Long timeStamp) {

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        StringBuilder url = new StringBuilder(getAbsoluteUrl("messagelog/historic"));
        url.append("?");
        url.append("ck=");
        url.append(chatKey);
        url.append("&t=");
        // timeStamp is unboxed for the comparison, so a null value throws here. Both branches
        // append the same number: 0 gives t=0 and 1500 gives t=1500.
        url.append( timeStamp != 0 ? timeStamp : 0);
        url.append("&p=");
        // p flags the first page. Timestamp 0 gives ...?ck=K&t=0&p=1, any other gives p=0. chatKey
        // is appended raw, without encoding.
        if (timeStamp == 0)  url.append(1);
        else  url.append(0);


        Log.d("Get Historic REQUEST", url.toString());

        client.get(url.toString(), new HistoricHandler(callback));
    }

    public static void getChatHistoric(final HistoricCallback callback, Long timeStamp) {

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        // String.valueOf on a null Long gives the text null, which is then sent as t.
        String s = String.valueOf(timeStamp);

        // The query starts with an empty parameter before t. For timestamp 1500 the URL ends in
        // chathistoric?&t=1500.
        client.get(getAbsoluteUrl("messagelog/chathistoric")+"?&t="+s,new ChatHistoricHandler(callback));
    }

    public static void postEditUserWihtAvatar(final EditAccountDataCallback callback,UserDto user, UserXtraDto userXtra, String url, final String image, final Context context) {

        // A local client keeps these headers apart from the shared one.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();

        JsonElement je = gson.toJsonTree(user);
        jo.add("user", je);
        JsonElement je2 = gson.toJsonTree(userXtra);
        jo.add("userXtra", je2);

        Log.d("EDIT ACCOUNT AVATAR - JSON", jo.toString());

        RequestParams params = new RequestParams();
        // Unlike the account-creation post, no locale is included; field u carries only user and
        // userXtra.
        params.put("u", jo.toString());

        if (image != null) {
            try {
                File f = FileHelper.getPictureSize300(context, image);
                if (f != null) params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // url is used as given. The file part is present only when image was non-null and
        // FileHelper produced a readable file.
        client.post(url, params, new EditUserWithAvatarHandler(gson, callback));

    }

    public static void getAllContacts(final ContactsCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        // No query is added, so the builder just yields the absolute URL of contact/GetAll.
        StringBuilder url = new StringBuilder(getAbsoluteUrl("contact/GetAll"));

        client.get(url.toString(), new AllContactsHandler(callback));
    }

    public static void postCreateContact(final ContactDto contact, final ContactsCallback callback) {
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(contact);
        jo.add("contact", je);

        Log.d("Create Contact - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        // The contact goes under the key contact in form field p.
        params.put("p", jo.toString());

        client.post(getAbsoluteUrl("contact/Create"), params, new CreateContactHandler(gson, callback));
    }

    public static void deleteContact(final ContactsCallback callback, Long contactId) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        String s = String.valueOf(contactId);

        // The contact id goes in the query as p after an empty parameter, so id 42 gives
        // contact/Delete?&p=42.
        client.delete(getAbsoluteUrl("contact/Delete")+"?&p="+s, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.d("DELETE CONTACT MESSAGE - SUCCESS", response);
                checkAndSaveToken(response);

                String info = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    // Success needs an ok key holding non-empty text. Any other parsed or unparsed
                    // body ends in the error branch, so a callback always fires.
                    if (jo.has("ok")) {
                        info = (String) jo.get("ok");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (info != null && !info.isEmpty()) {
                    callback.onDeleteContactOK();
                }
                else {
                    // The fallback message comes from string resources through AppManager.context,
                    // which must be set by the time a reply arrives.
                    String error = AppManager.context.getString(R.string.error_delete_contact);
                    callback.onDeleteContactError(error);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }
        });
    }

    public static void getChatHistoricByVehicle(final HistoricCallback callback, Long idVehicle) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        String s = String.valueOf(idVehicle);

        // The vehicle id goes in the query as p after an empty parameter; a null id is sent as the
        // text null.
        client.get(getAbsoluteUrl("messagelog/chathistoricbyVehicle")+"?&p="+s,new ChatHistoricByVehicleHandler(callback));
    }

    /**
     * This overload serves images attached to chat messages. It uses its own client, so only
     * Authorization is sent.
     */
    public static void getUploadUrl(
            final MessagelogImageDataCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("messagelog/get_upload_url"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("NEW MESSAGE IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty url counts as absent. Both a server error and an unusable body end in
                // newMessageWithImageError, the latter with null.
                if (url != null && !url.equals("")) {
                    callback.newMessageWithImageOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.newMessageWithImageError(error);
                } else {
                    callback.newMessageWithImageError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    public static void postSendMessageWithFile(
            final Context context,
            ChatDto chat,
            Messagelog message,
            String url,
            final String image,
            Long receiverVehicleId,
            final MessagelogImageDataCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // A plain Gson, so dates go out in Gson's default form rather than the pattern
        // postSendMessageLog uses.
        final Gson gson  = new Gson();
        JsonObject jo = new JsonObject();

        // As in postSendMessageLog, a -1 id or chat key is nulled on the caller's message so Gson
        // omits it.
        if (message != null && message.getMessageLogId()!=null &&
                (message.getMessageLogId().equals(-1L) || message.getMessageLogId().longValue()==-1L))
            message.setMessageLogId(null);

        if (message != null && message.getChatKey()!=null &&
                (message.getChatKey().equals(-1L) || message.getChatKey().longValue()==-1L))
            message.setChatKey(null);

        JsonElement je  = gson.toJsonTree(message);
        JsonElement je1 = gson.toJsonTree(chat);
        jo.add("MessageLog", je);
        jo.add("Chat", je1);

        if (receiverVehicleId != null) {
            JsonElement je2 = gson.toJsonTree(receiverVehicleId, Long.class);
            jo.add("ReceiverVehicleId", je2);
        }

        Log.d("SEND MESSAGE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("m", jo.toString());

        // Without an image, the post to url carries only the m field.
        if (image != null) {
            try {
                File f = FileHelper.getPictureSize300(context, image);
                if (f != null) params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The handler receives the message after the -1 ids were cleared.
        client.post(url, params, new MessagelogImageHandler(message, gson, callback));
    }

    public static void getPrivacyChecks(final PrivacyCallback callback, Long userId) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        String s = String.valueOf(userId);

        // The user id is appended after a slash, e.g. privacy/GetPrivacyChecks/7. This reply is
        // not passed to checkAndSaveToken.
        client.get(getAbsoluteUrl("privacy/GetPrivacyChecks")+ "/" +s, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {
                Log.d("GET PRIVACY CHECKS - RESPONSE", response);

                boolean[] privacy = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);

                    // The array exists only when _PrivacyCheck1 is present. Checks 2 and 3 keep
                    // their default of false when their keys are absent.
                    if (jo.has("_PrivacyCheck1")) {
                        privacy = new boolean[3];
                        privacy[0] = jo.getBoolean("_PrivacyCheck1");
                    }

                    if (jo.has("_PrivacyCheck2")){
                        privacy[1] = jo.getBoolean("_PrivacyCheck2");
                    }

                    if (jo.has("_PrivacyCheck3")){
                        privacy[2] = jo.getBoolean("_PrivacyCheck3");
                    }

                    // Read independently of the checks, not as an else branch, so a body with both
                    // data and an error fires onGetChecks and then onGetChecksError.
                    if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (privacy != null) {

                    callback.onGetChecks(privacy);
                }

                if (error!=null){

                    callback.onGetChecksError(error);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public static void putSavePrivacy(final boolean privacyCheck1, final boolean privacyCheck2, final boolean privacyCheck3, final PrivacyCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();

        // Each boolean becomes a JSON true or false, so the body looks like
        // {"_PrivacyCheck1":true,"_PrivacyCheck2":false,"_PrivacyCheck3":true}.
        JsonElement je1  = gson.toJsonTree(privacyCheck1);
        jo.add("_PrivacyCheck1", je1);

        JsonElement je2  = gson.toJsonTree(privacyCheck2);
        jo.add("_PrivacyCheck2", je2);

        JsonElement je3  = gson.toJsonTree(privacyCheck3);
        jo.add("_PrivacyCheck3", je3);

        Log.d("PRIVACY SEND - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        // The three sent values also go to the handler along with gson.
        client.put(getAbsoluteUrl("privacy/SavePrivacyChecks"), params, new PrivacySaveHandler(gson, callback, privacyCheck1, privacyCheck2, privacyCheck3));
    }

    /**
     * The chat key goes in the query as c.
     */
    public static void deleteChat(final ChatCallback callback, Long chatKey) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        String s = String.valueOf(chatKey);

        // The query starts with an empty parameter, so key 9 gives messagelog/chat/?&c=9; a null
        // key is sent as the text null.
        client.delete(getAbsoluteUrl("messagelog/chat/")+"?&c="+s, new DeleteChatHandler(callback));
    }

    public static void deleteMessage(final ChatCallback callback, Long messagelogId) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        String s = String.valueOf(messagelogId);

        // The message id goes in the query as m; a null id is sent as the text null.
        client.delete(getAbsoluteUrl("messagelog/messageLog")+"?&m="+s, new DeleteMessageHandler(callback));
    }

    /**
     * Blocks a user. The dto goes under userblock in form field p.
     */
    public static void postBlockUser(final UserBlockDto userBlocked, final AbuseCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(userBlocked);
        jo.add("userblock", je);

        Log.d("Block user - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        // The handler receives this plain gson instance.
        client.post(getAbsoluteUrl("abuse/block"), params, new BlockContactHandler(gson, callback));
    }

    /**
     * The request wraps the dto under userblock, the same key postBlockUser uses.
     */
    public static void postUnblockUser(final UserBlockDto userBlocked, final AbuseCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(userBlocked);
        jo.add("userblock", je);

        Log.d("Unblock user - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        client.post(getAbsoluteUrl("abuse/unblock"), params, new UnblockContactHandler(gson, callback));
    }

    public static void postReportAbuse(UserAbuseDto userAbuse, final AbuseCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();
        JsonElement je  = gson.toJsonTree(userAbuse);
        // The abuse report goes under the key userabuse in form field p.
        jo.add("userabuse", je);

        Log.d("REPORTABUSE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("p", jo.toString());

        client.post(getAbsoluteUrl("abuse/reportabuse"), params, new ReportAbuseHandler(gson, callback));
    }

    public static void getUsersBlocked(final AbuseCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        StringBuilder url = new StringBuilder(getAbsoluteUrl("abuse/userblocklist"));

        // No query is added; the builder only yields the absolute URL of abuse/userblocklist.
        client.get(url.toString(), new BlockedUsersHandler(callback));
    }

    public static void getGroupHistoricChats(Long vehicleKey, Long lastTimestamp, final GroupHistoricCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);
        String s = String.valueOf(vehicleKey);
        String s1 = String.valueOf(lastTimestamp);
        // String.valueOf turns a null key or timestamp into the text null. For keys 5 and 1500 the
        // query is ?v=5&t=1500.
        client.get(getAbsoluteUrl("groupchat/groupchathistoric")+"?v="+s+"&t="+s1,new GroupChatHistoricHandler(callback));
    }

    public static void postCreateOrEditGroup(final GroupChat groupChat, final GroupCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();

        JsonElement je = gson.toJsonTree(groupChat);
        jo.add("GroupChat", je);
        Log.d("CREATE GROUP - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        // The group travels as {"GroupChat":...} in form field c, the same field the avatar
        // variant uses.
        params.put("c", jo.toString());

        client.post(getAbsoluteUrl("groupchat/save"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String response) {

                Log.d("CREATEGROUP - RESPONSE", response);
                checkAndSaveToken(response);

                GroupChat controlUploadGroup = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("GroupChat")) {
                        JSONObject jon = jo.getJSONObject("GroupChat");
                        // The nested object is turned back into text and read with the request's
                        // gson, which therefore also sets how dates in the reply are read.
                        controlUploadGroup = gson.fromJson(jon.toString(), GroupChat.class);
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A parsed group wins. Otherwise a GsonInfo error is reported, and a body that is
                // not JSON or has neither key ends in onCreateGroupError with an empty string.
                if (controlUploadGroup != null) {
                    // null is passed as the second argument; only the avatar variant passes a real
                    // isAvatar value.
                    callback.onCreateGroupOk(controlUploadGroup, null);

                }
                else if (error!=null){

                    callback.onCreateGroupError(error);
                }
                else {
                    callback.onCreateGroupError("");
                }

            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    public static void getUploadUrlGroup(final GroupCallback callback) {

        // A local client, so only Authorization is sent and no header reaches the shared client.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        client.get(getAbsoluteUrl("groupchat/get_groupchat_upload_url"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("CREATE GROUP IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Same rule as the other upload-URL getters: a non-empty url succeeds, otherwise
                // the error or null goes to onCreateGroupWithImageError.
                if (url != null && !url.equals("")) {
                    callback.onCreateGroupWithImageOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.onCreateGroupWithImageError(error);
                } else {
                    callback.onCreateGroupWithImageError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    public static void getUploadUrlBackgroundGroup(final GroupCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // The background-image URL comes from its own path; the result goes to the
        // background-specific callbacks below.
        client.get(getAbsoluteUrl("groupchat/get_groupchat_background__upload_url"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("CREATE GROUP BACKGROUND IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty url counts as absent, and both failures end in
                // onCreateGroupWithImageBackgroundError.
                if (url != null && !url.equals("")) {
                    callback.onCreateGroupWithImageBackgroundOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.onCreateGroupWithImageBackgroundError(error);
                } else {
                    callback.onCreateGroupWithImageBackgroundError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    public static void postCreateGroupWihtAvatar(final GroupCallback callback, final GroupChat groupChat, String url, final String image, final Boolean isAvatar, final Context context) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        final Gson gson = new Gson();

        JsonObject jo = new JsonObject();

        JsonElement je2 = gson.toJsonTree(groupChat);
        jo.add("GroupChat", je2);

        Log.d("CREATE GROUP AVATAR - JSON", jo.toString());
        RequestParams params = new RequestParams();
        // Form field c carries the GroupChat; the file part i is added only when an image file
        // could be opened.
        params.put("c", jo.toString());

        if (image != null) {
            try {

                File f = FileHelper.getPictureSize300(context, image);
                if (f != null) params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // url is absolute and used as given. This reply is not passed to checkAndSaveToken.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String response) {
                Log.d("CREATE GROUP AVATAR - RESPONSE", response);

                GroupChat controlUploadGroup = null;

                String error = null;

                try {

                    JSONObject jo = new JSONObject(response);

                    if (jo.has("GroupChat")) {
                        JSONObject jon = jo.getJSONObject("GroupChat");
                        controlUploadGroup = gson.fromJson(jon.toString(), GroupChat.class);
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");

                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not JSON reaches this call, and then falls through to
                    // onCreateGroupError with an empty string below, so two callbacks fire.
                    callback.onCreateGroupWithImageError(null);
                }

                if (controlUploadGroup != null) {


                    // isAvatar is handed back unchanged, so the caller can tell which upload this
                    // reply belongs to.
                    callback.onCreateGroupOk(controlUploadGroup, isAvatar);

                }
                else if (error!=null ){
                    callback.onCreateGroupError(error);
                }
                else {
                    callback.onCreateGroupError("");
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }
        });
    }

    public static void postSendGroupMessage(GroupMessage message, final GroupChatCallback callback) {

        client.setTimeout(TIMEOUT_CHAT);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // Dates in the group message are written with the MMM dd, yyyy hh:mm:ss a pattern, and the
        // same gson goes to the handler.
        final Gson gson  = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

        JsonObject jo = new JsonObject();
        // A -1 message id or group chat key is nulled on the caller's message, so Gson omits it
        // from the JSON.
        if (message != null && message.get_GroupMessageId()!=null &&
                (message.get_GroupMessageId().equals(-1L) || message.get_GroupMessageId().longValue()==-1L))
            message.set_GroupMessageId(null);

        if (message != null && message.get_GroupChatKey()!=null &&
                (message.get_GroupChatKey().equals(-1L) || message.get_GroupChatKey().longValue()==-1L))
            message.set_GroupChatKey(null);

        JsonElement je  = gson.toJsonTree(message);
        jo.add("GroupMessage", je);
        Log.d("SEND GROUP MESSAGE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("m", jo.toString());

        // The handler receives the message after the -1 ids were cleared, plus this gson.
        client.post(getAbsoluteUrl("groupchat/send"), params, new SendGroupMessageHandler(message, gson, callback));
    }

    public static void getUploadUrlGroupMessage(final GroupChatCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);

        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // A local client, so only Authorization is sent. The outcomes below mirror the other
        // upload-URL getters.
        client.get(getAbsoluteUrl("groupchat/get_message_upload_url"), null, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("CREATE GROUP IMAGE URL - RESPONSE", response);
                checkAndSaveToken(response);

                String url = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.has("url")) {
                        url = jo.getString("url");
                    } else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (url != null && !url.equals("")) {
                    callback.onSendGroupMessageWithImageOk(url);
                } else if (error != null && !error.equals("")) {
                    callback.onSendGroupMessageWithImageError(error);
                } else {
                    callback.onSendGroupMessageWithImageError(null);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });

    }

    public static void postSendGroupMessageWithFile(
            final Context context,
            GroupMessage message,
            String url,
            final String image,
            final GroupChatCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // Uses the same date pattern as postSendGroupMessage, so a message sent with or without a
        // file carries dates in one format.
        final Gson gson  = new GsonBuilder().setDateFormat("MMM dd, yyyy hh:mm:ss a").create();

        JsonObject jo = new JsonObject();

        if (message != null && message.get_GroupMessageId()!=null &&
                (message.get_GroupMessageId().equals(-1L) || message.get_GroupMessageId().longValue()==-1L))
            message.set_GroupMessageId(null);

        if (message != null && message.get_GroupChatKey()!=null &&
                (message.get_GroupChatKey().equals(-1L) || message.get_GroupChatKey().longValue()==-1L))
            message.set_GroupChatKey(null);

        JsonElement je  = gson.toJsonTree(message);
        jo.add("GroupMessage", je);

        Log.d("SEND MESSAGE - JSON", " json : " + jo.toString());

        RequestParams params = new RequestParams();
        params.put("m", jo.toString());

        if (image != null) {
            try {
                File f = FileHelper.getPictureSize300(context, image);
                if (f != null) params.put("i", new FileInputStream(f), f.getName(), FileHelper.getMimeType(image));

            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // url is absolute. Without an image, only field m is posted.
        client.post(url, params, new SendGroupMessageWithFileHandler(message, gson, callback));
    }

    public static void getHistoricGroupMessage(final GroupChatCallback callback, Long chatKey, int offset, int limit, Long timestamp) {

        client.setTimeout(TIMEOUT_CHAT);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        // chatKey is joined into the relative path before the base is added, so key 9, offset 0,
        // limit 20 and timestamp 1500 give groupchat/groupmessages/9?o=0&l=20&t=1500.
        StringBuilder url = new StringBuilder(getAbsoluteUrl("groupchat/groupmessages/" + chatKey));
        url.append("?");
        url.append("o=");
        url.append(offset);
        url.append("&l=");
        url.append(limit);
        url.append("&t=");
        // A null timestamp is appended as the text null.
        url.append(timestamp);

        client.get(url.toString(), new HistoricGroupMessageHandler(callback));
    }

    /**
     * chatKey and userId go as c and u and must be non-null.
     */
    public static void postGroupBlockUser(final Long chatKey, final Long userId, final GroupCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("c", chatKey.toString());
        params.put("u", userId.toString());

        // chatKey and userId travel as plain form fields c and u, not as JSON.
        client.post(getAbsoluteUrl("groupchat/userblock"), params, new GroupBlockUserHandler(callback));
    }

    /**
     * As in postGroupBlockUser, both ids must be non-null.
     */
    public static void postGroupUnblockUser(final Long chatKey, final Long userId, final GroupCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("c", chatKey.toString());
        params.put("u", userId.toString());

        // The same c and u fields are sent to the unblock path.
        client.post(getAbsoluteUrl("groupchat/userunblock"), params, new GroupUnblockUserHandler(callback));
    }

    /**
     * Uses the longer chat timeout.
     */
    public static void getGroupDetail(final GroupCallback callback, Long groupKey) {

        client.setTimeout(TIMEOUT_CHAT);

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        String s = String.valueOf(groupKey);

        // groupKey is appended after details/; a null key becomes the text null.
        client.get(getAbsoluteUrl("groupchat/details/")+s, new GroupDetailHandler(callback));
    }

    /**
     * The search text is Uri.encode'd into the path, so "red car" gives red%20car. Characters such
     * as ?, # or / are escaped too. str must be non-null.
     */
    public static void getSearchedGroups(Long vehicleKey, String str, final GroupHistoricCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        String s1 = Uri.encode(str);

        String s = String.valueOf(vehicleKey);

        // The encoded search text forms the path and the vehicle key goes in the query, e.g.
        // groupchat/find/red%20car?v=5.
        client.get(getAbsoluteUrl("groupchat/find/") + s1 + "?v=" + s, new SearchedGroupsHandler(callback));
    }

    /**
     * Both ids must be non-null.
     */
    public static void postLeaveGroup(Long vehicleKey, Long groupChatKey, final GroupChatCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        // toString makes a null key throw before any request is made.
        params.put("v", vehicleKey.toString());
        params.put("c", groupChatKey.toString());

        client.post(getAbsoluteUrl("groupchat/leave"), params, new LeaveGroupHandler(callback));
    }

    /**
     * Joins a group, with the vehicle and group keys in v and c; both must be non-null.
     */
    public static void postJoinGroup(Long vehicleKey, Long groupChatKey, final GroupChatCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("v", vehicleKey.toString());
        params.put("c", groupChatKey.toString());

        // Uses the same v and c fields as postLeaveGroup; only the path differs.
        client.post(getAbsoluteUrl("groupchat/join"), params, new JoinGroupHandler(callback));
    }

    /**
     * notify goes as a, with the value true or false; all three arguments must be non-null.
     */
    public static void postNotificateOnGroup(final Long groupChatKey, Long vehicleKey, Boolean notify, final GroupCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("v", vehicleKey.toString());
        params.put("c", groupChatKey.toString());
        // For key 9, vehicle 5 and notify true the form carries v=5, c=9 and a=true.
        params.put("a", notify.toString());

        client.post(getAbsoluteUrl("groupchat/notificate"), params, new NotificateOnGroupHandler(callback));
    }

    /**
     * Invites a vehicle to a group.
     */
    public static void postInviteGroup(Long groupChatKey, Long vehicleKey, final GroupCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();

        // Both keys are read with toString, so each must be non-null.
        params.put("v", vehicleKey.toString());
        params.put("c", groupChatKey.toString());


        client.post(getAbsoluteUrl("groupchat/invite"), params, new InviteGroupHandler(callback));
    }

    public static void getCampaign(Long vehicleKey, String typology, final CampaignCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        String s = String.valueOf(vehicleKey);

        // String.valueOf turns a null vehicleKey into null. typology is appended without encoding,
        // e.g. campaign?v=5&t=X.
        client.get(getAbsoluteUrl("campaign")+ "?v="+s+"&t="+typology, new CampaignHandler(callback));
    }

    public static void getPendingCampaign(Long vehicleKey, final CampaignCallback callback) {

        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());
        client.setTimeout(20000);

        String s = String.valueOf(vehicleKey);

        // The vehicle key goes in the query as v. This reply is not passed to checkAndSaveToken.
        client.get(getAbsoluteUrl("campaign/NumberOfPendingCampaigns")+"?v="+s, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {}

            @Override
            public void onSuccess(String response) {
                Log.d("GET PENDING CAMPAIGN- RESPONSE", response);

                Gson gson = new Gson();

                Integer campaigns = null;
                String error = null;

                try {
                    JSONObject jo = new JSONObject(response);
                    // getInt also accepts a numeric string or a double, truncating 2.7 to 2. A
                    // non-numeric value throws and is only printed.
                    if (jo.has("PendingCampaigns")) {
                            campaigns = jo.getInt("PendingCampaigns");
                    }
                    else if (jo.has("GsonInfo")) {
                        JSONObject jon = jo.getJSONObject("GsonInfo");
                        if (jon.has("error")) {
                            error = jon.getString("error");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The keys are read as alternatives, so at most one callback fires. With neither
                // key, or a body that is not JSON, none fires.
                if (campaigns != null){

                    callback.onGetPendingCampaignOK(campaigns);
                }

                if (error!=null){

                    callback.onGetPendingCampaignError(error);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handlerOnFailure(callback, e);
            }

            @Override
            public void onFinish() {}
        });
    }

    /**
     * Records a discount event for one campaign id, sent as c.
     */
    public static void postLogDiscount(Long campaignId, final CampaignCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        // The campaign id is a plain form field; a null id throws on toString before any request.
        params.put("c", campaignId.toString());

        client.post(getAbsoluteUrl("campaign/log/discount"), params, new LogDiscountHandler(callback));
    }

    /**
     * Records a details event for one campaign id, sent as c.
     */
    public static void postLogDetails(Long campaignId, final CampaignCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("c", campaignId.toString());

        // Same request shape as postLogDiscount; only the path and handler differ.
        client.post(getAbsoluteUrl("campaign/log/details"), params, new LogDetailsHandler(callback));
    }

    /**
     * Records a goto event for one campaign id, sent as c.
     */
    public static void postLogGoto(Long campaignId, final CampaignCallback callback) {

        client.setTimeout(20000);
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        client.addHeader("Authorization", "Basic " + DataManager.sharedManager().getToken());

        RequestParams params = new RequestParams();
        params.put("c", campaignId.toString());

        // Same request shape as postLogDiscount, sent to the goto log path.
        client.post(getAbsoluteUrl("campaign/log/goto"), params, new GetLogGotoResponseHandler(callback));
    }
}
