package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.model.GraphObject), written from the
 * app's calls: a graph answer seen as its JSON object.
 */
public interface GraphObject {

    JSONObject getInnerJSONObject();
}
