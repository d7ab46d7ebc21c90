/*
 * Handles the response that lists call functionality entries for a MatrixCommCallback. The
 * required "P2VCallFunctionality" array is deserialized into P2VCallFunctionalityDto objects,
 * sorted with NetUtil.FunctionalityComparator and handed to matrixCommLoaded. Transport failures
 * go to NetUtil.handlerOnFailure.
 */
package com.torderia.person2vehicle.net;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torderia.person2vehicle.callback.MatrixCommCallback;
import com.torderia.person2vehicle.data.model.P2VCallFunctionalityDto;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class P2VCallFunctionalityHandler extends AsyncHttpResponseHandler {
    private final MatrixCommCallback callback;

    P2VCallFunctionalityHandler(MatrixCommCallback callback) {
        this.callback = callback;
    }

    @SuppressWarnings("unchecked")
    public void onSuccess(String response) {
        Log.d("GET FUNCTIONALITY", response);
        NetUtil.checkAndSaveToken(response);

        try {
            Gson gson = new Gson();
            new ArrayList<>();
            JSONObject json = new JSONObject(response);
            // getJSONArray throws JSONException when the key is missing or is not an array, so
            // such a body ends in matrixCommLoadedError.
            JSONArray functionalityArray = json.getJSONArray("P2VCallFunctionality");
            Type listType = (new TypeToken<ArrayList<P2VCallFunctionalityDto>>() {}).getType();
            ArrayList<P2VCallFunctionalityDto> list = gson.fromJson(functionalityArray.toString(), listType);

            if(list != null) {
                // The deserialized list is sorted in place before delivery, so the callback
                // receives it already in the comparator's order.
                Collections.sort(list, new NetUtil.FunctionalityComparator());
                this.callback.matrixCommLoaded(list);
            }
        } catch (JSONException e) {
            this.callback.matrixCommLoadedError("error");
        }

    }

    public void onFailure(Throwable e, String response) {
        NetUtil.handlerOnFailure(this.callback, e);
    }
}
