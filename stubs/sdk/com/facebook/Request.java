package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.Request), written from the app's calls.
 * It answers, through an open stand-in Session, "me" (the stand-in user) and a POST to the user's
 * feed ("me/feed" or "{user id}/feed"): the post is kept in memory, readable with getFeedPosts(),
 * and answered with its new id. Other graph requests are answered with an error. Callbacks run on
 * the main thread, after the call that executes the request has returned.
 */
public class Request {

    private static final String LOG_TAG = "Request";

    private static final List<Map<String, String>> feedPosts = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private static long lastPostId = 0;

    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted((GraphUser) response.getGraphObject(), response);
                }
            }
        });
    }

    public static void executeMeRequestAsync(Session session, GraphUserCallback callback) {
        executeBatchAsync(newMeRequest(session, callback));
    }

    public static void executeBatchAsync(Request... requests) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        for (final Request request : requests) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Response response = request.execute();
                    if (request.callback != null) {
                        request.callback.onCompleted(response);
                    }
                }
            });
        }
    }

    /**
     * Feed posts made so far in this process, oldest first. Each holds "id", "from" (user id),
     * "path" and the request's parameters (e.g. "message") as strings.
     */
    public static List<Map<String, String>> getFeedPosts() {
        synchronized (feedPosts) {
            return new ArrayList<Map<String, String>>(feedPosts);
        }
    }

    private Response execute() {
        if (session == null || !session.isOpened()) {
            return new Response(null, new FacebookRequestError("An open Session is required"));
        }
        String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        String userId = session.getUserId();
        try {
            if (httpMethod == HttpMethod.GET && path.equals("me")) {
                JSONObject user = new JSONObject();
                user.put("id", userId);
                user.put("username", "user" + userId);
                user.put("name", "User " + userId);
                return new Response(new JsonGraphObject(user), null);
            }
            if (httpMethod == HttpMethod.POST && (path.equals("me/feed") || path.equals(userId + "/feed"))) {
                Map<String, String> post = new LinkedHashMap<String, String>();
                synchronized (feedPosts) {
                    post.put("id", userId + "_" + (++lastPostId));
                }
                post.put("from", userId);
                post.put("path", path);
                for (String key : parameters.keySet()) {
                    post.put(key, String.valueOf(parameters.get(key)));
                }
                feedPosts.add(post);
                Log.d(LOG_TAG, "feed post " + post);
                JSONObject answer = new JSONObject();
                answer.put("id", post.get("id"));
                return new Response(new JsonGraphObject(answer), null);
            }
        } catch (JSONException e) {
            return new Response(null, new FacebookRequestError(e.getMessage()));
        }
        return new Response(null, new FacebookRequestError("Unsupported request: " + httpMethod + " " + graphPath));
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    /**
     * A graph answer over its JSON object; read as a user when it is the answer to "me".
     */
    private static class JsonGraphObject implements GraphUser {
        private final JSONObject json;

        JsonGraphObject(JSONObject json) {
            this.json = json;
        }

        @Override
        public JSONObject getInnerJSONObject() {
            return json;
        }

        @Override
        public String getUsername() {
            return json.optString("username", null);
        }
    }
}
