package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.torderia.person2vehicle.R;
import com.torderia.person2vehicle.callback.ModelsDataCallback;
import com.torderia.person2vehicle.data.model.GsonInfo;
import com.torderia.person2vehicle.data.model.fleetdata.ModelDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that handles and parses the answer from the server after a request to get the car models.
 */
class ModelsHandler extends AsyncHttpResponseHandler {

    private final ModelsDataCallback callback;

    ModelsHandler(ModelsDataCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(String response) {
        // called when response HTTP status is "200 OK"
        Log.d(NetUtil.LOG_TAG, String.format("getCarModels-SUCCESS: %s", response));
        NetUtil.checkAndSaveToken(response);
        ArrayList<ModelDto> modelsList = null;
        ArrayList<GsonInfo> info = null;
        try {
            Gson gson = new Gson();
            JSONObject jo = new JSONObject(response);
            /** Model data **/
            if (jo.has("Model")) {
                JSONArray jo2 = jo.getJSONArray("Model");
                Type collectionType = new ModelsTypeToken(this).getType();
                modelsList = gson.fromJson(jo2.toString(), collectionType);
            }
            /** GSONInfo errors **/
            if (jo.has("GsonInfo")) {
                JSONArray jo2 = jo.getJSONArray("GsonInfo");
                Type collectionType = new ModelsGsonInfoTypeToken(this).getType();
                info = gson.fromJson(jo2.toString(), collectionType);
            }
        } catch (JSONException e) {
            // Fields parsed before a JSONException are kept, and the callback choice below runs
            // unless nothing could be parsed.
            e.printStackTrace();
            if (modelsList == null && info == null) {
                callback.getModelsError(null);
                return;
            }
        }
        /** Callback and data loading **/
        if ((modelsList == null) || modelsList.isEmpty()) {
            // No models and no GsonInfo is reported as an empty list with the R.string.no_model
            // resource id, not as an error.
            if ((info == null) || info.isEmpty()) { // Empty list
                callback.getModelsEmptyList(R.string.no_model);
            } else if (info.get(0).get_Name() != null && info.get(0).get_Name().equals("error")) { // Some error occurred on server side
                // Only the value of the first GsonInfo entry is used, and only when it is named
                // "error"; otherwise the error is null.
                callback.getModelsError(info.get(0).get_Value());
            } else {
                callback.getModelsError(null);
            }
        } else {
            callback.getModelsOk(modelsList);   // Everything went fine
        }
    }

    @Override
    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(callback, e);
    }
}
