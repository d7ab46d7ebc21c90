package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.Response), written from the app's
 * calls: the answer of a stand-in Request, either a graph object or an error.
 */
public class Response {

    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(GraphObject graphObject, FacebookRequestError error) {
        this.graphObject = graphObject;
        this.error = error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
