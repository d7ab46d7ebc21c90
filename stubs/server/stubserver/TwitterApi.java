package stubserver;

import static stubserver.Json.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The twitter4j routes of the stand-in server (not the real service): OAuth request token, the
 * authorize/authenticate page (a redirect to the app's oauth:// callback), access token
 * ("<user id>-..."), users/show.json and statuses/update.json. No signature checks; posted
 * statuses go to StubServer.statuses.
 */
class TwitterApi {
    private final StubServer s;
    private final Map<String, String[]> requestTokens = new HashMap<>(); // token -> {secret, verifier, callback}
    private final Map<String, Long> accessTokens = new HashMap<>(); // token -> twitter user id
    private final Map<Long, JsonObject> users = new LinkedHashMap<>();

    TwitterApi(StubServer s) {
        this.s = s;
    }

    /** Answers a request under /oauth/ or /1.1/. */
    Object handle(Req r) {
        Map<String, String> oauth = new HashMap<>(r.params);
        String auth = r.header("Authorization");
        if (auth != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(auth);
            while (m.find()) oauth.putIfAbsent(m.group(1), Req.decode(m.group(2)));
        }
        String route = String.join("/", r.path);
        switch (route) {
            case "oauth/request_token": {
                String token = s.hex(16), secret = s.hex(16);
                requestTokens.put(token, new String[]{secret, s.hex(8), oauth.getOrDefault("oauth_callback", "oauth://t4jsample")});
                return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "oauth/authorize":
            case "oauth/authenticate": {
                String token = oauth.get("oauth_token");
                String[] rt = token == null ? null : requestTokens.get(token);
                if (rt == null) return StubServer.notFound();
                String target = rt[2] + (rt[2].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + rt[1];
                StubServer.Reply reply = new StubServer.Reply(302, "text/html; charset=utf-8", ("<a href=\"" + target + "\">Authorize</a>").getBytes(StandardCharsets.UTF_8));
                reply.location = target;
                return reply;
            }
            case "oauth/access_token": {
                String[] rt = requestTokens.get(oauth.getOrDefault("oauth_token", ""));
                if (rt == null || !rt[1].equals(oauth.get("oauth_verifier"))) return StubServer.text(401, "Invalid request token or verifier");
                requestTokens.remove(oauth.get("oauth_token"));
                // Each access-token exchange makes a new user with a fresh id, unlike Twitter,
                // which returns the same account each time the same person signs in.
                long id = 1000 + s.newId();
                String name = "p2vuser" + id;
                users.put(id, jo("id", id, "id_str", String.valueOf(id), "screen_name", name, "name", name,
                        "created_at", twitterDate(System.currentTimeMillis())));
                String token = id + "-" + s.hex(16);
                accessTokens.put(token, id);
                return form("oauth_token=" + token + "&oauth_token_secret=" + s.hex(16) + "&user_id=" + id + "&screen_name=" + name);
            }
            case "1.1/users/show.json": {
                Long id = id(r.param("user_id"));
                JsonObject user = id == null ? null : users.get(id);
                if (user == null) {
                    // The screen_name match is exact and case-sensitive, unlike Twitter, where
                    // screen names match regardless of case; only users created by this stub can
                    // be found.
                    for (JsonObject u : users.values()) if (str(u, "screen_name").equals(r.param("screen_name"))) user = u;
                }
                return user != null ? user : twitterError(404, 50, "User not found.");
            }
            case "1.1/statuses/update.json": {
                Long user = accessTokens.get(oauth.getOrDefault("oauth_token", ""));
                if (user == null) return twitterError(401, 89, "Invalid or expired token.");
                // Any non-blank text is accepted, unlike Twitter, which also rejects duplicate
                // statuses and over-long text.
                if (blank(r.param("status"))) return twitterError(403, 170, "Missing required parameter: status.");
                long id = s.newId();
                JsonObject status = jo("id", id, "id_str", String.valueOf(id), "text", r.param("status"),
                        "created_at", twitterDate(System.currentTimeMillis()), "user", users.get(user));
                s.statuses.add(status);
                return status;
            }
            default:
                return StubServer.notFound();
        }
    }

    private static StubServer.Reply form(String body) {
        return new StubServer.Reply(200, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8));
    }

    private StubServer.Reply twitterError(int status, int code, String message) {
        JsonArray errors = new JsonArray();
        errors.add(jo("code", code, "message", message));
        return new StubServer.Reply(status, "application/json; charset=utf-8", jo("errors", errors).toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String twitterDate(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }
}
