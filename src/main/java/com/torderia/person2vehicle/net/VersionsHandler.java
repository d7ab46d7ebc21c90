package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.VersionsDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.fleetdata.VersionDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to get the car versions.
 */
class VersionsHandler extends AsyncHttpResponseHandler {

    private final VersionsDataCallback callback;

    VersionsHandler(VersionsDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        if (response != null) {
            Log.d(NetUtil.LOG_TAG, String.format("getCarVersions-SUCCESS: %s", response));
            NetUtil.checkAndSaveToken(response);
            ArrayList<VersionDto> versionsDto = null;
            ArrayList<GsonInfo> info = null;
            try {
                Gson gson = new Gson();
                JSONObject jo = new JSONObject(response);
                /** Version data **/
                if (jo.has("Version")) {
                    JSONArray jo2 = jo.getJSONArray("Version");
                    Type collectionType = new VersionsTypeToken(this).getType();
                    versionsDto = gson.fromJson(jo2.toString(), collectionType);
                }
                /** GSONInfo errors **/
                if (jo.has("GsonInfo")) {
                    JSONArray jo2 = jo.getJSONArray("GsonInfo");
                    Type collectionType = new VersionsGsonInfoTypeToken(this).getType();
                    info = gson.fromJson(jo2.toString(), collectionType);
                }
            } catch (JSONException e) {
                // Fields parsed before a JSONException are kept, and the callback choice still
                // runs; if nothing was parsed, an error is reported instead.
                e.printStackTrace();
                if (versionsDto == null && info == null) {
                    callback.getVersionsError(null);
                    return;
                }
            }
            /** Callback and data loading **/
            if (versionsDto == null) {
                if ((info == null) || info.isEmpty()) { // Empty list
                    // No versions and no GsonInfo reports an empty list with the
                    // R.string.no_version resource id.
                    callback.getVersionsEmptyList(R.string.no_version);
                } else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) { // Some error occurred on server side
                    callback.getVersionsError(info.get(0).get_Value());
                } else {
                    // A GsonInfo whose first entry is not named "error" still fails, with a null
                    // message.
                    callback.getVersionsError(null);
                }
            } else {
                callback.getVersionsOk(versionsDto);   // Everything went fine
            }
        } else {
            callback.getVersionsError(null);
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }
}
