/*
 * Stand-in replacement of the app's backend for local runs and tests (not the real service).
 * One in-memory HTTP server on 127.0.0.1 that answers:
 *   /s/...      the REST API the app's NetUtil calls (users, vehicles, plates, chats, groups,
 *               contacts, blocks, abuse reports, privacy, offers), computed from earlier requests;
 *   /up/...     the one-shot upload URLs it hands out, /img/... the files posted to them;
 *   /gcm/...    registration and polling of the pushes it queues for device tokens;
 *   /oauth/..., /1.1/...  the few twitter4j routes the app's share job uses.
 * Start: StubServer.start(port).useForApp(), or `main` (port from -Dstub.port, default 8089).
 * Makes, models and versions come from fleet.json beside this file.
 */
package stubserver;

import static stubserver.Json.*;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class StubServer {

    // ---------------------------------------------------------------- state (read by tests)

    /** UserDto objects by id, as stored (with `_Pass`, the SHA-1 hex the app sent). */
    public final Map<Long, JsonObject> users = new LinkedHashMap<>();
    public final Map<Long, JsonObject> userXtras = new LinkedHashMap<>();
    /** Login token -> user id. */
    public final Map<String, Long> tokens = new LinkedHashMap<>();
    /** VehicleDto, VehicleXtraDto and VehiclePrivateDataDto objects, all keyed by the vehicle id. */
    public final Map<Long, JsonObject> vehicles = new LinkedHashMap<>();
    public final Map<Long, JsonObject> vehicleXtras = new LinkedHashMap<>();
    public final Map<Long, JsonObject> vehiclePrivate = new LinkedHashMap<>();
    public final Map<Long, JsonObject> photos = new LinkedHashMap<>();
    public final Map<Long, Chat> chats = new LinkedHashMap<>();
    /** Messagelog objects by `_MessageLogId`. */
    public final Map<Long, JsonObject> messages = new LinkedHashMap<>();
    /** Chat or message id -> ids of the users who deleted it on their side. */
    public final Map<Long, Set<Long>> hidden = new HashMap<>();
    public final Map<Long, JsonObject> contacts = new LinkedHashMap<>();
    public final Map<Long, JsonObject> blocks = new LinkedHashMap<>();
    public final Map<Long, JsonObject> abuses = new LinkedHashMap<>();
    public final Map<Long, JsonObject> groups = new LinkedHashMap<>();
    public final Map<Long, JsonObject> groupMembers = new LinkedHashMap<>();
    public final Map<Long, JsonObject> groupMessages = new LinkedHashMap<>();
    public final Map<Long, JsonObject> campaigns = new LinkedHashMap<>();
    /** Offer events: `_CampaignKey`, `_UserKey`, `_Event` (discount/details/goto), `_Timestamp`. */
    public final List<JsonObject> campaignLogs = new ArrayList<>();
    /** Vehicle id -> ids of the offers already listed for it. */
    public final Map<Long, Set<Long>> campaignSeen = new HashMap<>();
    /** Uploaded and seeded files by id, served at /img/{id}. */
    public final Map<Long, byte[]> files = new LinkedHashMap<>();
    /** Device token (push registration id) -> pending pushes, each a flat map of string extras. */
    public final Map<String, List<Map<String, String>>> pushes = new LinkedHashMap<>();
    /** Mails the real backend would send (password reset), as plain text. */
    public final List<String> mails = new ArrayList<>();
    /** Statuses posted through the twitter4j routes. */
    public final List<JsonObject> statuses = new ArrayList<>();

    /** A private conversation: side A started it; side B is a vehicle or, unregistered, a plate. */
    public static class Chat {
        public long id;
        public long aUser, aVehicle;
        public Long bUser, bVehicle;
        public String bPlate;
        /** B was only a plate when the chat started (listed by chathistoricbyVehicle). */
        public boolean plateOnly;
        public long lastTs;
        public Long lastMessage;
    }

    private static final Pattern MODERN_PLATE = Pattern.compile("E?(\\d{4})([BCDFGHJKLMNPRSTVWXYZ]{1,3})");
    private static final Pattern OLD_PLATE = Pattern.compile("E([A-Z]{1,2})(\\d{4})([A-Z]{0,2})");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create(); // drops JSON nulls
    private final SecureRandom random = new SecureRandom();
    private final JsonObject fleet;
    private final Map<String, Long[]> uploads = new HashMap<>(); // ticket -> {kind index, user id}
    private final TwitterApi twitter = new TwitterApi(this);
    private final Map<Long, String> fileTypes = new HashMap<>();
    private HttpServer http;
    private long nextId = 1;
    private long lastTs;
    private List<String> args; // wildcards of the route matched last

    // ---------------------------------------------------------------- lifecycle

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.seed(); // picture URLs need the port
            s.http.createContext("/", s::handle);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer() throws IOException {
        fleet = JsonParser.parseString(readFleet()).getAsJsonObject();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port/ */
    public String root() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Points the app's REST base, the GCM stand-in and twitter4j at this server. */
    public void useForApp() {
        System.setProperty("p2v.baseUrl", root() + "s/");
        System.setProperty("gcm.serverUrl", root() + "gcm/");
        System.setProperty("twitter4j.oauth.requestTokenURL", root() + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", root() + "oauth/authorize");
        System.setProperty("twitter4j.oauth.authenticationURL", root() + "oauth/authenticate");
        System.setProperty("twitter4j.oauth.accessTokenURL", root() + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", root() + "1.1/");
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] argv) throws InterruptedException {
        StubServer s = start(Integer.getInteger("stub.port", 8089));
        System.out.println("Stub server: " + s.root() + "s/");
        Thread.currentThread().join();
    }

    /** The user whose `_Email` matches (any case), not deleted; null if none. */
    public synchronized JsonObject userByEmail(String email) {
        for (JsonObject u : users.values()) {
            if (email != null && email.trim().equalsIgnoreCase(trim(str(u, "_Email"))) && !"DELETED".equals(str(u, "_UserStatus"))) return u;
        }
        return null;
    }

    /** The active vehicle with this plate (any spacing or case, with or without the country code). */
    public synchronized JsonObject vehicleByPlate(String plate) {
        for (JsonObject v : vehicles.values()) {
            if ("ACTIVE".equals(str(v, "_Status")) && plateMatches(plate, v)) return v;
        }
        return null;
    }

    /** Adds an offer and queues its push to every device, as the real backend does for a new one. */
    public synchronized long addCampaign(JsonObject campaign) {
        long id = newId();
        JsonObject c = campaign.deepCopy();
        c.addProperty("_CampaignId", id);
        campaigns.put(id, c);
        for (Long uid : users.keySet()) push(uid, "type", "campaign", "campaign_key", String.valueOf(id), "alert", str(c, "_Title"));
        return id;
    }

    // ---------------------------------------------------------------- transport

    static class Reply {
        final int status;
        final String type;
        final byte[] body;
        String location;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Requests being answered, and when the last one ended (System.nanoTime): lets a test wait for quiet. */
    public final java.util.concurrent.atomic.AtomicInteger busy = new java.util.concurrent.atomic.AtomicInteger();
    public volatile long lastDone = System.nanoTime();

    private void handle(HttpExchange ex) throws IOException {
        busy.incrementAndGet();
        try {
            answer(ex);
        } finally {
            lastDone = System.nanoTime();
            busy.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            synchronized (this) {
                reply = toReply(dispatch(new Req(ex)));
            }
        } catch (Throwable t) {
            t.printStackTrace();
            reply = text(500, String.valueOf(t));
        }
        if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Connection", "close"); // no client reuses a connection the server may drop
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
        ex.close();
    }

    private Reply toReply(Object o) {
        if (o instanceof Reply) return (Reply) o;
        return new Reply(200, "application/json; charset=utf-8", gson.toJson((JsonElement) o).getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String body) {
        return new Reply(status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply unauthorized() {
        return text(401, "Unauthorized");
    }

    static Reply notFound() {
        return text(404, "Not found");
    }

    private Object dispatch(Req r) throws IOException {
        if (r.path.isEmpty()) return notFound();
        String auth = r.header("Authorization");
        if (auth != null && auth.startsWith("Basic ")) {
            Long uid = tokens.get(auth.substring(6).trim());
            if (uid != null && isActiveUser(uid)) r.uid = uid;
        }
        switch (r.path.get(0)) {
            case "s": return api(r);
            case "up": return upload(r);
            case "img": return image(r);
            case "gcm": return gcm(r);
            case "oauth":
            case "1.1": return twitter.handle(r);
            default: return notFound();
        }
    }

    /** Matches the path after the first segment against a pattern with `*` wildcards (kept in `args`). */
    private boolean is(Req r, String method, String pattern) {
        if (!r.method.equals(method)) return false;
        String[] ps = pattern.split("/");
        if (ps.length != r.path.size() - 1) return false;
        List<String> a = new ArrayList<>();
        for (int i = 0; i < ps.length; i++) {
            String seg = r.path.get(i + 1);
            if (ps[i].equals("*")) a.add(seg);
            else if (!ps[i].equalsIgnoreCase(seg)) return false;
        }
        args = a;
        return true;
    }

    // ---------------------------------------------------------------- REST API (/s/)

    private Object api(Req r) {
        // routes without an Authorization header, or where it is optional
        if (is(r, "POST", "user")) return register(r);
        if (is(r, "POST", "user/NewLogin")) return login(r);
        if (is(r, "POST", "user/reset_password")) return resetPassword(r);
        if (is(r, "GET", "user/phone/device_token_renew")) return renewDeviceToken(r);
        if (is(r, "GET", "user/get_upload_url")) return uploadUrl("user", r.uid);
        if (is(r, "POST", "vehicle/save")) return saveVehicle(r, null, null);
        if (is(r, "POST", "messagelog/send")) return sendMessage(r, null, null);
        if (is(r, "POST", "groupchat/send")) return sendGroupMessage(r, null, null);
        if (is(r, "GET", "country/*")) return countries(args.get(0));
        if (r.uid == null) return unauthorized();
        long uid = r.uid;

        // account
        if (is(r, "PUT", "user")) {
            String error = editUser(uid, json(r, "u"));
            return error != null ? err(error) : userReply(uid);
        }
        if (is(r, "PUT", "user/unsubscribe")) return unsubscribe(uid, r);
        if (is(r, "GET", "user/unsubscribed_reason_list")) return unsubscribeReasons(r.param("l"));
        // vehicles
        if (is(r, "GET", "vehicle/get")) return myVehicles(uid);
        if (is(r, "GET", "vehicle/get/*")) return vehicleData(uid, args.get(0));
        if (is(r, "GET", "vehicle/fullprofile/*")) return fullProfile(uid, args.get(0));
        if (is(r, "GET", "vehicle/get_upload_url")) return uploadUrl("vehicle", uid);
        if (is(r, "PUT", "vehicle/deactivate/*")) return deactivate(uid, args.get(0));
        if (is(r, "GET", "vehicle/datereglicenseplate/*")) return registrationDate(args.get(0));
        if (is(r, "GET", "vehicle/gallery/get/*")) return gallery(args.get(0));
        if (is(r, "GET", "vehicle/gallery/get_upload_url")) return uploadUrl("gallery", uid);
        if (is(r, "GET", "vehicle/makes/*")) return makes(args.get(0));
        if (is(r, "GET", "vehicle/models/*")) return models(args.get(0));
        if (is(r, "GET", "vehicle/versions/*")) return versions(args.get(0));
        if (is(r, "GET", "vehicle/reglicenseplate/*")) return search(args.get(0));
        // private chat
        if (is(r, "GET", "messagelog/historic")) return historic(uid, r);
        if (is(r, "GET", "messagelog/chathistoric")) return chatHistoric(uid, r);
        if (is(r, "GET", "messagelog/chathistoricbyVehicle")) return chatsByVehicle(uid, r.param("p"));
        if (is(r, "DELETE", "messagelog/chat")) return deleteChat(uid, r.param("c"));
        if (is(r, "DELETE", "messagelog/messageLog")) return deleteMessage(uid, r.param("m"));
        if (is(r, "PUT", "messagelog/received/*")) return received(uid, args.get(0));
        if (is(r, "GET", "messagelog/get_upload_url")) return uploadUrl("message", uid);
        // groups
        if (is(r, "GET", "groupchat/groupchathistoric")) return myGroups(uid, r.param("v"));
        if (is(r, "GET", "groupchat/find/*")) return findGroups(uid, args.get(0), r.param("v"));
        if (is(r, "GET", "groupchat/details/*")) return groupDetails(uid, args.get(0));
        if (is(r, "POST", "groupchat/save")) return saveGroup(r, uid, null, null);
        if (is(r, "GET", "groupchat/get_groupchat_upload_url")) return uploadUrl("groupavatar", uid);
        if (is(r, "GET", "groupchat/get_groupchat_background__upload_url")) return uploadUrl("groupbackground", uid);
        if (is(r, "GET", "groupchat/get_message_upload_url")) return uploadUrl("groupmessage", uid);
        if (is(r, "GET", "groupchat/groupmessages/*")) return groupMessages(uid, args.get(0), r);
        if (is(r, "POST", "groupchat/join")) return joinGroup(uid, r.param("v"), r.param("c"));
        if (is(r, "POST", "groupchat/leave")) return leaveGroup(uid, r.param("v"), r.param("c"));
        if (is(r, "POST", "groupchat/notificate")) return notifyGroup(uid, r.param("v"), r.param("c"), r.param("a"));
        if (is(r, "POST", "groupchat/invite")) return invite(uid, r.param("v"), r.param("c"));
        if (is(r, "POST", "groupchat/userblock")) return blockMember(uid, r.param("c"), r.param("u"), true);
        if (is(r, "POST", "groupchat/userunblock")) return blockMember(uid, r.param("c"), r.param("u"), false);
        // contacts, blocks, abuse
        if (is(r, "GET", "contact/GetAll")) return allContacts(uid);
        if (is(r, "POST", "contact/Create")) return createContact(uid, obj(json(r, "p"), "contact"));
        if (is(r, "DELETE", "contact/Delete")) return deleteContact(uid, r.param("p"));
        if (is(r, "POST", "abuse/block")) return block(uid, obj(json(r, "p"), "userblock"));
        if (is(r, "POST", "abuse/unblock")) return unblock(uid, obj(json(r, "p"), "userblock"));
        if (is(r, "POST", "abuse/reportabuse")) return reportAbuse(uid, obj(json(r, "p"), "userabuse"));
        if (is(r, "GET", "abuse/userblocklist")) return blockedUsers(uid);
        // privacy
        if (is(r, "GET", "privacy/GetPrivacyChecks/*")) return privacyChecks(args.get(0));
        if (is(r, "PUT", "privacy/SavePrivacyChecks")) return savePrivacyChecks(uid, json(r, "p"));
        if (is(r, "GET", "privacy")) return jo("privacyGroup", arrOrEmpty(users.get(uid), "_PublicProperties"));
        if (is(r, "PUT", "privacy")) {
            users.get(uid).add("_PublicProperties", arrOrEmpty(json(r, "p"), "privacyGroup"));
            return ok("saved");
        }
        // offers
        if (is(r, "GET", "campaign")) return campaignList(uid, r.param("v"), r.param("t"));
        if (is(r, "GET", "campaign/NumberOfPendingCampaigns")) return pendingCampaigns(uid, r.param("v"));
        if (is(r, "POST", "campaign/log/*")) return campaignLog(uid, args.get(0), r.param("c"));
        return notFound();
    }

    // ---------------------------------------------------------------- account

    private Object register(Req r) {
        JsonObject u = json(r, "u");
        JsonObject sent = obj(u, "user");
        String email = trim(str(sent, "_Email")), alias = trim(str(sent, "_Alias"));
        if (email.isEmpty() || blank(str(sent, "_Pass"))) return err("Faltan el e-mail o la contraseña");
        if (userByEmail(email) != null) return err("E-mail ya registrado");
        if (!alias.isEmpty() && userByAlias(alias) != null) return err("Alias ya registrado");
        long id = newId();
        JsonObject user = sent.deepCopy();
        user.addProperty("_UserId", id);
        user.addProperty("_UserXtraKey", id);
        user.addProperty("_Email", email);
        user.addProperty("_UserStatus", "REGISTERED");
        user.addProperty("_StatusDate", fmt(now()));
        user.addProperty("_ValidatedEmail", false);
        user.remove("_TempPass");
        if (!user.has("_PrivacyCheck1")) user.addProperty("_PrivacyCheck1", true);
        if (!user.has("_PrivacyCheck2")) user.addProperty("_PrivacyCheck2", true);
        if (!user.has("_PrivacyCheck3")) user.addProperty("_PrivacyCheck3", false);
        user.add("_Phones", new JsonArray());
        users.put(id, user);
        mergePhones(id, arrOrEmpty(sent, "_Phones"));
        JsonObject xtra = obj(u, "userXtra").deepCopy();
        xtra.addProperty("_UserXtraId", id);
        xtra.addProperty("_Created", fmt(now()));
        userXtras.put(id, xtra);
        return jo("tokenId", tokenFor(id));
    }

    private Object login(Req r) {
        JsonObject sent = obj(json(r, "u"), "user");
        Long uid = r.uid;
        if (uid == null) {
            JsonObject user = userByEmail(str(sent, "_Email"));
            String pass = str(sent, "_Pass");
            if (user == null || blank(pass)) return err("Usuario o contraseña incorrectos");
            if (pass.equalsIgnoreCase(str(user, "_TempPass"))) { // the reset password becomes the password
                user.addProperty("_Pass", pass);
                user.remove("_TempPass");
            }
            if (!pass.equalsIgnoreCase(str(user, "_Pass"))) return err("Usuario o contraseña incorrectos");
            uid = id(user, "_UserId");
        }
        if ("BANNED".equals(str(users.get(uid), "_UserStatus"))) return err("Usuario bloqueado");
        mergePhones(uid, arrOrEmpty(sent, "_Phones"));
        JsonObject reply = jo("tokenId", tokenFor(uid), "user", userOut(uid, true), "userXtra", userXtras.get(uid));
        JsonArray list = new JsonArray();
        for (JsonObject v : vehiclesOf(uid)) list.add(vehicleOut(v));
        reply.add("vehicles", list);
        return reply;
    }

    private Object resetPassword(Req r) {
        String email = str(json(r, "e"), "email");
        JsonObject user = userByEmail(email);
        if (user == null) return err("Email desconocido");
        String temp = hex(4);
        user.addProperty("_TempPass", sha1(temp));
        String mail = "To: " + str(user, "_Email") + "\nSubject: Nueva contraseña\n\nContraseña temporal: " + temp + "\n";
        mails.add(mail);
        System.out.println("[stub server] mail\n" + mail);
        return ok("Email enviado");
    }

    /** Applies a PUT user/ body (`user`, `userXtra`) to the caller; returns an error text or null. */
    private String editUser(long uid, JsonObject u) {
        JsonObject sent = obj(u, "user"), user = users.get(uid);
        Long sentId = id(sent, "_UserId");
        if (sentId != null && sentId != uid) return "No puedes editar otro usuario";
        String email = trim(str(sent, "_Email")), alias = trim(str(sent, "_Alias"));
        JsonObject other = userByEmail(email);
        if (!email.isEmpty() && other != null && id(other, "_UserId") != uid) return "E-mail ya registrado";
        other = userByAlias(alias);
        if (!alias.isEmpty() && other != null && id(other, "_UserId") != uid) return "Alias ya registrado";
        copyExcept(sent, user, "_UserId", "_UserXtraKey", "_UserStatus", "_StatusDate", "_Pass", "_TempPass", "_Phones",
                "_ValidatedEmail", "_AvatarUrl", "_VehicleOwnerKeys", "_VehicleUserKeys", "_VehicleAllKeys");
        if (!blank(str(sent, "_Pass"))) user.addProperty("_Pass", str(sent, "_Pass"));
        mergePhones(uid, arrOrEmpty(sent, "_Phones"));
        JsonObject xtra = userXtras.get(uid);
        copyExcept(obj(u, "userXtra"), xtra, "_UserXtraId", "_Created");
        xtra.addProperty("_Updated", fmt(now()));
        return null;
    }

    private JsonObject userReply(long uid) {
        JsonObject reply = jo("user", userOut(uid, true), "userXtra", userXtras.get(uid));
        reply.add("GsonInfo", info("ok", "Usuario actualizado"));
        return reply;
    }

    private Object unsubscribe(long uid, Req r) {
        JsonObject user = users.get(uid), xtra = userXtras.get(uid);
        user.addProperty("_UserStatus", "DELETED");
        user.addProperty("_StatusDate", fmt(now()));
        String reason = trim(r.param("r")) + (blank(r.param("rt")) ? "" : ": " + r.param("rt"));
        xtra.addProperty("_UnsubscribedReason", reason.startsWith(": ") ? reason.substring(2) : reason);
        if ("true".equalsIgnoreCase(r.param("d"))) {
            for (String k : new String[]{"_Email", "_BirthDate", "_BirthDay", "_BirthMonth", "_BirthYear", "_AvatarUrl"}) user.remove(k);
            for (String k : new String[]{"_Name", "_Surname", "_PhoneNumber", "_Postcode", "_Gender", "_AditionalEmails"}) xtra.remove(k);
            for (JsonElement p : user.getAsJsonArray("_Phones")) p.getAsJsonObject().remove("_Number");
        }
        for (JsonElement p : user.getAsJsonArray("_Phones")) p.getAsJsonObject().remove("_DeviceToken"); // no more pushes
        for (JsonObject v : vehiclesOf(uid)) v.addProperty("_Status", "INACTIVE");
        tokens.values().removeIf(t -> t == uid);
        return ok("Cuenta eliminada");
    }

    private Object unsubscribeReasons(String locale) {
        String[] texts = locale != null && locale.startsWith("en")
                ? new String[]{"I don't use it", "I get unwanted messages", "I sold my vehicle", "Privacy", "Other"}
                : new String[]{"No lo uso", "Recibo mensajes no deseados", "He vendido mi vehículo", "Privacidad", "Otro"};
        JsonArray list = new JsonArray();
        for (int i = 0; i < texts.length; i++) list.add(jo("_Name", String.valueOf(i + 1), "_Value", texts[i]));
        return jo("UnsubscribedReason", jo("_NameValues", list));
    }

    private Object renewDeviceToken(Req r) {
        String old = r.param("old"), now = r.param("new");
        if (old == null || now == null) return err("Faltan parámetros");
        for (JsonObject u : users.values()) {
            for (JsonElement p : arrOrEmpty(u, "_Phones")) {
                if (old.equals(str(p.getAsJsonObject(), "_DeviceToken"))) p.getAsJsonObject().addProperty("_DeviceToken", now);
            }
        }
        List<Map<String, String>> waiting = pushes.remove(old);
        if (waiting != null) pushes.computeIfAbsent(now, k -> new ArrayList<>()).addAll(waiting);
        return ok("renewed");
    }

    private Object countries(String locale) {
        boolean en = locale.toLowerCase().startsWith("en");
        String[][] rows = {{"ES", en ? "Spain" : "España", "EUR"}, {"PT", "Portugal", "EUR"},
                {"FR", en ? "France" : "Francia", "EUR"}, {"GB", en ? "United Kingdom" : "Reino Unido", "GBP"}};
        JsonArray list = new JsonArray();
        for (int i = 0; i < rows.length; i++) {
            list.add(jo("_CountryId", i + 1, "_Iso3166", rows[i][0], "_Name", rows[i][1], "_Currency", rows[i][2],
                    "_LocaleTextKey", "country_" + rows[i][0].toLowerCase(), "_ErasePersonalData", true,
                    "_OneSmsCost", 0.05, "_OneMailCost", 0.0));
        }
        return jo("countries", list);
    }

    /** Merges the phones the app sent (by `_UID`) into the user's; a device token moves to this user. */
    private void mergePhones(long uid, JsonArray sent) {
        JsonObject user = users.get(uid);
        JsonArray have = user.has("_Phones") && user.get("_Phones").isJsonArray() ? user.getAsJsonArray("_Phones") : new JsonArray();
        user.add("_Phones", have);
        for (JsonElement e : sent) {
            if (!e.isJsonObject()) continue;
            JsonObject sp = e.getAsJsonObject(), match = null;
            String phoneUid = str(sp, "_UID");
            for (JsonElement h : have) {
                if (phoneUid != null && phoneUid.equals(str(h.getAsJsonObject(), "_UID"))) match = h.getAsJsonObject();
            }
            if (match == null && have.size() == 1 && blank(str(have.get(0).getAsJsonObject(), "_UID"))) match = have.get(0).getAsJsonObject();
            if (match == null) have.add(match = new JsonObject());
            for (Map.Entry<String, JsonElement> m : sp.entrySet()) {
                boolean empty = m.getValue().isJsonPrimitive() && m.getValue().getAsString().isEmpty();
                if (!m.getValue().isJsonNull() && !(empty && match.has(m.getKey()))) { // "" keeps a known value
                    match.add(m.getKey(), m.getValue().deepCopy());
                }
            }
            String device = str(match, "_DeviceToken");
            if (!blank(device)) {
                for (JsonObject other : users.values()) {
                    if (other == user) continue;
                    for (JsonElement p : arrOrEmpty(other, "_Phones")) {
                        if (device.equals(str(p.getAsJsonObject(), "_DeviceToken"))) p.getAsJsonObject().remove("_DeviceToken");
                    }
                }
            }
        }
        if (have.size() == 0) have.add(jo("_IsMain", true, "_MobileOS", "ANDROID", "_Status", "AWAKE"));
    }

    private String tokenFor(long uid) {
        for (Map.Entry<String, Long> t : tokens.entrySet()) if (t.getValue() == uid) return t.getKey();
        String token = hex(16);
        tokens.put(token, uid);
        return token;
    }

    // ---------------------------------------------------------------- vehicles

    private Object myVehicles(long uid) {
        JsonArray list = new JsonArray();
        for (JsonObject v : vehiclesOf(uid)) list.add(vehicleOut(v));
        return jo("Vehicle", list);
    }

    private Object vehicleData(long uid, String vehicleId) {
        Long vid = id(vehicleId);
        if (!owns(uid, vid)) return err("Vehículo no encontrado");
        return jo("Vehicle", vehicleOut(vehicles.get(vid)), "VehicleXtra", vehicleXtras.get(vid), "VehiclePrivateData", vehiclePrivate.get(vid));
    }

    private Object fullProfile(long uid, String vehicleId) {
        Long vid = id(vehicleId);
        JsonObject v = vid == null ? null : vehicles.get(vid);
        if (v == null) return err("Vehículo no encontrado");
        long owner = id(v, "_UserKey");
        JsonObject ownerUser = users.get(owner);
        boolean me = owner == uid;
        boolean vehiclePublic = me || bool(ownerUser, "_PrivacyCheck3", false);
        boolean userPublic = me || bool(ownerUser, "_PrivacyCheck2", true);
        JsonObject reply = jo("Vehicle", vehicleOut(v),
                "VehicleXtra", vehiclePublic ? vehicleXtras.get(vid) : jo("_VehicleXtraId", vid),
                "VehiclePrivateData", me ? vehiclePrivate.get(vid) : jo("_VehiclePrivateDataId", vid, "_VehicleBaseDataKey", vid),
                "User", userOut(owner, me),
                "userXtra", userPublic ? userXtras.get(owner) : jo("_UserXtraId", owner),
                "P2VCallProfile", new JsonArray());
        for (Chat c : chats.values()) {
            boolean iAmA = c.aUser == uid && eq(c.bVehicle, vid), iAmB = eq(c.bUser, uid) && c.aVehicle == vid;
            if (iAmA || iAmB) {
                JsonArray keys = new JsonArray();
                keys.add(uid);
                keys.add(owner);
                reply.add("Chat", jo("_ChatId", c.id, "_ReceiverRegCode", str(v, "_RegCode"), "_UserKey", uid,
                        "_VehicleUserKey", owner, "_VehicleKey", vid, "_DefaultVehicleKey", iAmA ? (Long) c.aVehicle : c.bVehicle, "_UsersKey", keys));
            }
        }
        for (JsonObject c : contacts.values()) {
            if (eq(id(c, "_UserKey"), uid) && eq(id(c, "_VehicleContactKey"), vid)) reply.add("ContactDto", contactOut(c));
        }
        return reply;
    }

    /** vehicle/save/ and its upload twin: creates or updates the caller's vehicle. */
    private Object saveVehicle(Req r, Long ticketUser, String avatarUrl) {
        JsonObject v = json(r, "v");
        JsonObject sv = obj(v, "Vehicle"), sx = obj(v, "VehicleXtra"), sp = obj(v, "VehiclePrivateData");
        Long uid = r.uid != null ? r.uid : ticketUser != null ? ticketUser : activeUser(id(sv, "_UserKey"));
        if (uid == null) return unauthorized();
        Long vid = id(sv, "_VehicleId");
        JsonObject cur;
        if (vid != null) {
            if (!owns(uid, vid)) return err("Vehículo no encontrado");
            cur = vehicles.get(vid);
            copyExcept(sv, cur, "_VehicleId", "_UserKey", "_Status", "_StatusDate", "_CountryCode", "_RegCode", "_RegLicensePlate",
                    "_VehicleXtraKey", "_VehiclePrivateDataKey", "_UserAlias", "_VehicleAvatarUrl");
            copyExcept(sx, vehicleXtras.get(vid), "_VehicleXtraId");
            copyExcept(sp, vehiclePrivate.get(vid), "_VehiclePrivateDataId", "_VehicleBaseDataKey", "_Created");
        } else {
            String regCode = trim(str(sv, "_RegCode")).toUpperCase(), country = blank(str(sv, "_CountryCode")) ? "E" : str(sv, "_CountryCode");
            if (regCode.isEmpty()) return err("Falta la matrícula");
            if (vehicleByPlate(country + regCode) != null) return err("Matrícula ya registrada");
            vid = newId();
            cur = sv.deepCopy();
            cur.addProperty("_VehicleId", vid);
            cur.addProperty("_UserKey", uid);
            cur.addProperty("_Status", "ACTIVE");
            cur.addProperty("_StatusDate", fmt(now()));
            cur.addProperty("_CountryCode", country);
            cur.addProperty("_RegCode", regCode);
            cur.addProperty("_RegLicensePlate", country + regCode);
            if (blank(str(cur, "_Type"))) cur.addProperty("_Type", "COCHE");
            cur.addProperty("_VehicleXtraKey", vid);
            cur.addProperty("_VehiclePrivateDataKey", vid);
            cur.remove("_VehicleAvatarUrl");
            JsonObject xtra = sx.deepCopy(), priv = sp.deepCopy();
            xtra.addProperty("_VehicleXtraId", vid);
            priv.addProperty("_VehiclePrivateDataId", vid);
            priv.addProperty("_VehicleBaseDataKey", vid);
            priv.addProperty("_Created", fmt(now()));
            Long regDate = derivedRegDate(country + regCode);
            if (!priv.has("_RegDate") && regDate != null) priv.addProperty("_RegDate", fmt(regDate));
            vehicles.put(vid, cur);
            vehicleXtras.put(vid, xtra);
            vehiclePrivate.put(vid, priv);
            attachPlateChats(vid);
        }
        if (avatarUrl != null) cur.addProperty("_VehicleAvatarUrl", avatarUrl);
        return jo("Vehicle", vehicleOut(cur), "VehicleXtra", vehicleXtras.get(vid), "VehiclePrivateData", vehiclePrivate.get(vid));
    }

    private Object deactivate(long uid, String vehicleId) {
        Long vid = id(vehicleId);
        if (!owns(uid, vid)) return err("Vehículo no encontrado");
        JsonObject v = vehicles.get(vid);
        v.addProperty("_Status", "INACTIVE");
        v.addProperty("_StatusDate", fmt(now()));
        return jo("Vehicle", vehicleOut(v));
    }

    /** The stored registration date of a registered plate, else one derived from the plate. */
    private Object registrationDate(String plate) {
        JsonObject v = vehicleByPlate(plate);
        Long date = v == null ? null : parseDate(str(vehiclePrivate.get(id(v, "_VehicleId")), "_RegDate"));
        if (date == null) date = derivedRegDate(plate);
        if (date == null) return err("Matrícula no encontrada");
        return jo("Date", fmt(date));
    }

    /**
     * Plates run in sequence, so the date follows from the plate: current format (E 1234 BCD, from
     * 18 Sep 2000 on) at about 4600 plates a day; old provincial format (E M 1234 AB) spread over
     * 1971-2000 by its letters and digits. Midnight, local time. Null for other texts.
     */
    static Long derivedRegDate(String plate) {
        String p = norm(plate);
        Calendar cal = Calendar.getInstance();
        cal.clear();
        Matcher m = MODERN_PLATE.matcher(p);
        if (m.matches()) {
            long letters = 0;
            for (char ch : m.group(2).toCharArray()) letters = letters * 20 + "BCDFGHJKLMNPRSTVWXYZ".indexOf(ch);
            cal.set(2000, Calendar.SEPTEMBER, 18);
            cal.add(Calendar.DAY_OF_YEAR, (int) ((letters * 10000 + Long.parseLong(m.group(1))) / 4600));
            return cal.getTimeInMillis();
        }
        m = OLD_PLATE.matcher(p);
        if (m.matches()) {
            long letters = 0;
            for (char ch : m.group(3).toCharArray()) letters = letters * 26 + (ch - 'A' + 1);
            cal.set(1971, Calendar.JANUARY, 1);
            cal.add(Calendar.DAY_OF_YEAR, (int) ((letters * 10000 + Long.parseLong(m.group(2))) * 10500 / 7030000));
            return cal.getTimeInMillis();
        }
        return null;
    }

    private Object gallery(String vehicleId) {
        Long vid = id(vehicleId);
        if (vid == null || !vehicles.containsKey(vid)) return err("Vehículo no encontrado");
        JsonArray list = new JsonArray();
        for (JsonObject p : photos.values()) if (eq(id(p, "_VehicleKey"), vid)) list.add(p);
        return jo("VehiclePhotoGallery", list);
    }

    private Object galleryUpload(Req r, Long uid, String url, int size) {
        JsonObject sent = obj(json(r, "p"), "VehiclePhotoGallery");
        Long vid = id(sent, "_VehicleKey");
        if (uid == null) return unauthorized();
        if (!owns(uid, vid)) return err("Vehículo no encontrado");
        JsonObject photo = jo("_VehicleKey", vid, "_Url", url == null ? "" : url, "_Size", size,
                "_Title", blank(str(sent, "_Title")) ? r.fileNames.getOrDefault("i", "") : str(sent, "_Title"));
        if (url != null) {
            long id = newId();
            photo.addProperty("_VehiclePhotoGalleryId", id);
            photos.put(id, photo);
        }
        return jo("VehiclePhotoGallery", photo);
    }

    private Object makes(String type) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arrOrEmpty(fleet, type.toUpperCase())) {
            JsonObject make = e.getAsJsonObject();
            list.add(jo("_MakeId", str(make, "_MakeId"), "_Make", str(make, "_Make")));
        }
        return jo("Make", list);
    }

    private Object models(String makeId) {
        JsonArray list = new JsonArray();
        for (JsonObject make : fleetMakes()) {
            if (!makeId.equals(str(make, "_MakeId"))) continue;
            for (JsonElement e : arrOrEmpty(make, "models")) {
                list.add(jo("_MakeId", makeId, "_ModelId", str(e.getAsJsonObject(), "_ModelId"), "_Model", str(e.getAsJsonObject(), "_Model")));
            }
        }
        return jo("Model", list);
    }

    private Object versions(String modelId) {
        JsonArray list = new JsonArray();
        for (JsonObject make : fleetMakes()) {
            for (JsonElement e : arrOrEmpty(make, "models")) {
                JsonObject model = e.getAsJsonObject();
                if (!modelId.equals(str(model, "_ModelId"))) continue;
                for (JsonElement ve : arrOrEmpty(model, "versions")) {
                    JsonObject version = ve.getAsJsonObject().deepCopy();
                    version.addProperty("_Model", str(model, "_Model"));
                    list.add(version);
                }
            }
        }
        return jo("Version", list);
    }

    private List<JsonObject> fleetMakes() {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> type : fleet.entrySet()) {
            for (JsonElement e : type.getValue().getAsJsonArray()) all.add(e.getAsJsonObject());
        }
        return all;
    }

    private Object search(String plate) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : vehicles.values()) if ("ACTIVE".equals(str(v, "_Status")) && plateMatches(plate, v)) found.add(v);
        if (found.isEmpty()) return jo("NumResults", 0);
        if (found.size() > 1) {
            JsonArray list = new JsonArray();
            for (JsonObject v : found) list.add(vehicleOut(v));
            return jo("NumResults", found.size(), "Vehicle", list);
        }
        JsonObject v = found.get(0);
        long vid = id(v, "_VehicleId");
        boolean vehiclePublic = bool(users.get(id(v, "_UserKey")), "_PrivacyCheck3", false);
        return jo("NumResults", 1, "Vehicle", vehicleOut(v),
                "VehicleXtra", vehiclePublic ? vehicleXtras.get(vid) : jo("_VehicleXtraId", vid), "P2VCallProfile", new JsonArray());
    }

    // ---------------------------------------------------------------- private chat

    /** messagelog/send/ and its upload twin. */
    private Object sendMessage(Req r, Long ticketUser, String imgUrl) {
        JsonObject m = json(r, "m");
        JsonObject sent = obj(m, "MessageLog"), chatDto = obj(m, "Chat");
        Long uid = r.uid != null ? r.uid : ticketUser != null ? ticketUser : activeUser(id(sent, "_SenderUserKey"));
        if (uid == null) return unauthorized();
        Long sv = id(sent, "_SenderVehicleKey");
        if (sv != null && !owns(uid, sv)) return err("Vehículo remitente no válido");
        if (sv == null && !vehiclesOf(uid).isEmpty()) sv = id(vehiclesOf(uid).get(0), "_VehicleId");
        Long chatKey = id(sent, "_ChatKey");
        if (chatKey == null) chatKey = id(chatDto, "_ChatId");
        Chat chat = chatKey == null ? null : chats.get(chatKey);
        if (chat != null && chat.aUser != uid && !eq(chat.bUser, uid)) chat = null;
        if (chat == null) {
            if (sv == null) return err("Registra un vehículo para enviar mensajes");
            Long rv = id(m, "ReceiverVehicleId");
            if (rv == null) rv = id(sent, "_ReceiverVehicleKey");
            JsonObject receiver = rv == null ? null : vehicles.get(rv);
            String plate = blank(str(sent, "_ReceiverRegCode")) ? str(chatDto, "_ReceiverRegCode") : str(sent, "_ReceiverRegCode");
            if (receiver == null && !blank(plate)) receiver = vehicleByPlate(plate);
            if (receiver == null && blank(plate)) return err("Destinatario desconocido");
            chat = findOrCreateChat(uid, sv, receiver, plate);
        }
        boolean senderIsA = chat.aVehicle == (sv == null ? -1 : sv) || !eq(chat.bVehicle, sv) && chat.aUser == uid;
        sv = senderIsA ? (Long) chat.aVehicle : chat.bVehicle;
        Long ru = senderIsA ? chat.bUser : (Long) chat.aUser;
        Long rv = senderIsA ? chat.bVehicle : (Long) chat.aVehicle;
        if (ru != null && (isBlocked(ru, uid) || !bool(users.get(ru), "_PrivacyCheck1", true))) return err("El usuario no acepta mensajes");

        long mid = newId(), ts = now();
        JsonObject msg = sent.deepCopy();
        msg.addProperty("_MessageLogId", mid);
        msg.addProperty("_ChatKey", chat.id);
        msg.addProperty("_Timestamp", ts);
        msg.addProperty("_SenderUserKey", uid);
        msg.addProperty("_SenderVehicleKey", sv);
        msg.addProperty("_SenderRegCode", regCode(sv));
        msg.addProperty("_Alias", str(users.get(uid), "_Alias"));
        msg.addProperty("_ReceiverVehicleKey", rv == null ? -1L : rv);
        if (ru != null) msg.addProperty("_ReceiverUserKey", ru);
        else msg.remove("_ReceiverUserKey");
        msg.addProperty("_ReceiverRegCode", rv == null ? chat.bPlate : regCode(rv));
        msg.addProperty("_SentToServer", true);
        msg.addProperty("_SentToDevice", false);
        msg.addProperty("_Read", false);
        if (!msg.has("_Message") || !msg.get("_Message").isJsonObject()) msg.add("_Message", new JsonObject());
        if (!msg.has("_DateTime")) msg.addProperty("_DateTime", fmt(ts));
        if (imgUrl != null) {
            msg.addProperty("_ImgUrl", imgUrl);
            if (blank(str(msg, "_FunctionalityCode"))) msg.addProperty("_FunctionalityCode", "IMAGE");
        }
        messages.put(mid, msg);
        chat.lastTs = ts;
        chat.lastMessage = mid;
        hidden.remove(chat.id); // a new message brings a deleted chat back
        if (ru != null) push(ru, "type", "message", "messagelog", gson.toJson(msg));
        return jo("MessageLog", msg);
    }

    private Chat findOrCreateChat(long uid, long sv, JsonObject receiver, String plate) {
        Long rv = receiver == null ? null : id(receiver, "_VehicleId");
        for (Chat c : chats.values()) {
            if (rv != null && (c.aVehicle == sv && eq(c.bVehicle, rv) || eq(c.bVehicle, sv) && c.aVehicle == rv)) return c;
            if (rv == null && c.aVehicle == sv && c.bVehicle == null && norm(plate).equals(norm(c.bPlate))) return c;
        }
        Chat c = new Chat();
        c.id = newId();
        c.aUser = uid;
        c.aVehicle = sv;
        if (receiver != null) {
            c.bVehicle = rv;
            c.bUser = id(receiver, "_UserKey");
            c.bPlate = str(receiver, "_RegCode");
        } else {
            c.bPlate = plate.trim().toUpperCase();
            c.plateOnly = true;
        }
        chats.put(c.id, c);
        return c;
    }

    /** Gives plate-only chats whose plate is this vehicle's to the vehicle and its owner. */
    private void attachPlateChats(long vid) {
        JsonObject v = vehicles.get(vid);
        for (Chat c : chats.values()) {
            if (c.plateOnly && c.bVehicle == null && plateMatches(c.bPlate, v)) {
                c.bVehicle = vid;
                c.bUser = id(v, "_UserKey");
            }
        }
    }

    private Object historic(long uid, Req r) {
        Long ck = id(r.param("ck"));
        Chat chat = ck == null ? null : chats.get(ck);
        if (chat == null || chat.aUser != uid && !eq(chat.bUser, uid)) return errObj("Chat no encontrado");
        long t = id(r.param("t")) == null ? 0 : id(r.param("t"));
        JsonArray received = new JsonArray(), sent = new JsonArray();
        for (JsonObject msg : chatMessages(chat.id, uid)) {
            long sender = id(msg, "_SenderUserKey");
            if (sender != uid && id(msg, "_Timestamp") > t) {
                if (!bool(msg, "_SentToDevice", false)) {
                    msg.addProperty("_SentToDevice", true);
                    msg.addProperty("_Read", true);
                    push(sender, "type", "check", "messagelog_id", str(msg, "_MessageLogId"), "chat_key", String.valueOf(chat.id));
                }
                received.add(msg);
            } else if (sender == uid && bool(msg, "_Read", false)) {
                sent.add(msg);
            }
        }
        return jo("MessageLog", received, "MessageLogSent", sent);
    }

    /** The chat's messages the user has not deleted, newest first. */
    private List<JsonObject> chatMessages(long chatId, long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : messages.values()) {
            if (eq(id(msg, "_ChatKey"), chatId) && !isHidden(id(msg, "_MessageLogId"), uid)) list.add(0, msg);
        }
        return list;
    }

    private Object chatHistoric(long uid, Req r) {
        long t = id(r.param("t")) == null ? 0 : id(r.param("t"));
        List<Chat> list = new ArrayList<>();
        for (Chat c : chats.values()) {
            if ((c.aUser == uid || eq(c.bUser, uid)) && !isHidden(c.id, uid) && c.lastMessage != null && c.lastTs > t) list.add(c);
        }
        list.sort(Comparator.comparingLong((Chat c) -> c.lastTs).reversed());
        JsonArray out = new JsonArray();
        for (Chat c : list) {
            boolean iAmA = c.aUser == uid;
            out.add(chatHistoricOut(c, uid, iAmA ? c.bUser : (Long) c.aUser, iAmA ? c.bVehicle : (Long) c.aVehicle));
        }
        return jo("Chats", out);
    }

    private Object chatsByVehicle(long uid, String vehicleId) {
        Long vid = id(vehicleId);
        if (!owns(uid, vid)) return errObj("Vehículo no encontrado");
        attachPlateChats(vid);
        JsonArray out = new JsonArray();
        for (Chat c : chats.values()) {
            if (c.plateOnly && eq(c.bVehicle, vid) && c.lastMessage != null) out.add(chatHistoricOut(c, uid, c.aUser, c.aVehicle));
        }
        return jo("Chats", out);
    }

    private JsonObject chatHistoricOut(Chat c, long uid, Long otherUser, Long otherVehicle) {
        List<JsonObject> visible = chatMessages(c.id, uid);
        JsonObject last = visible.isEmpty() ? messages.get(c.lastMessage) : visible.get(0);
        JsonArray vehicleKeys = new JsonArray(), userKeys = new JsonArray();
        vehicleKeys.add(String.valueOf(c.aVehicle));
        userKeys.add(String.valueOf(c.aUser));
        if (c.bVehicle != null) vehicleKeys.add(String.valueOf(c.bVehicle));
        if (c.bUser != null) userKeys.add(String.valueOf(c.bUser));
        JsonObject h = jo("_ChatId", c.id, "_Timestamp", c.lastTs, "_LastMessageDto", last,
                "_ReceiverRegCode", otherVehicle == null ? c.bPlate : regCode(otherVehicle), "_VehiclesKey", vehicleKeys, "_UsersKey", userKeys);
        if (otherUser != null) h.add("_UserDto", userOut(otherUser, false));
        if (otherVehicle != null) h.add("_VehicleDto", vehicleOut(vehicles.get(otherVehicle)));
        return h;
    }

    private Object deleteChat(long uid, String chatKey) {
        Long ck = id(chatKey);
        Chat c = ck == null ? null : chats.get(ck);
        if (c == null || c.aUser != uid && !eq(c.bUser, uid)) return err("Chat no encontrado");
        hidden.computeIfAbsent(c.id, k -> new HashSet<>()).add(uid);
        return ok("deleted");
    }

    private Object deleteMessage(long uid, String messageId) {
        Long mid = id(messageId);
        JsonObject msg = mid == null ? null : messages.get(mid);
        if (msg == null || !eq(id(msg, "_SenderUserKey"), uid) && !eq(id(msg, "_ReceiverUserKey"), uid)) return err("Mensaje no encontrado");
        hidden.computeIfAbsent(mid, k -> new HashSet<>()).add(uid);
        return ok("deleted");
    }

    private Object received(long uid, String messageId) {
        Long mid = id(messageId);
        JsonObject msg = mid == null ? null : messages.get(mid);
        if (msg == null || !eq(id(msg, "_ReceiverUserKey"), uid)) return err("Mensaje no encontrado");
        if (!bool(msg, "_SentToDevice", false)) {
            msg.addProperty("_SentToDevice", true);
            push(id(msg, "_SenderUserKey"), "type", "check", "messagelog_id", String.valueOf(mid), "chat_key", str(msg, "_ChatKey"));
        }
        return ok("received");
    }

    // ---------------------------------------------------------------- groups

    private Object myGroups(long uid, String vehicleKey) {
        Long vid = id(vehicleKey);
        if (!owns(uid, vid)) return errObj("Vehículo no válido");
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            JsonObject m = member(id(g, "_GroupChatId"), vid);
            if (m != null) list.add(groupOut(g, m));
        }
        return jo("GroupChats", list);
    }

    private Object findGroups(long uid, String text, String vehicleKey) {
        Long vid = id(vehicleKey);
        String needle = text.toLowerCase();
        JsonArray list = new JsonArray();
        for (JsonObject g : groups.values()) {
            if ((trim(str(g, "_Name")) + "\n" + trim(str(g, "_Description"))).toLowerCase().contains(needle)) {
                list.add(groupOut(g, vid == null ? null : member(id(g, "_GroupChatId"), vid)));
            }
        }
        return jo("GroupChats", list);
    }

    private Object groupDetails(long uid, String groupKey) {
        Long gid = id(groupKey);
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null) return err("Grupo no encontrado");
        JsonObject mine = null;
        JsonArray members = new JsonArray();
        for (JsonObject m : groupMembers.values()) {
            if (!eq(id(m, "_GroupChatKey"), gid)) continue;
            if (eq(id(m, "_UserMemberKey"), uid) && (mine == null || bool(m, "_IsConfirmed", false))) mine = m;
            JsonObject out = m.deepCopy();
            long user = id(m, "_UserMemberKey"), vehicle = id(m, "_VehicleMemberKey");
            out.addProperty("_UserMemberName", trim(str(users.get(user), "_Alias")));
            out.add("_UserMember", userOut(user, user == uid));
            out.add("_VehicleMember", vehicleOut(vehicles.get(vehicle)));
            members.add(out);
        }
        JsonArray newestFirst = new JsonArray(); // the app reverses the list
        for (int i = members.size() - 1; i >= 0; i--) newestFirst.add(members.get(i));
        return jo("GroupChat", groupOut(g, mine), "GroupMembers", newestFirst);
    }

    /** groupchat/save and its upload twins (avatar or background image). */
    private Object saveGroup(Req r, long uid, String imgUrl, String imgField) {
        JsonObject sent = obj(json(r, "c"), "GroupChat");
        Long gid = id(sent, "_GroupChatId");
        JsonObject g;
        if (gid != null) {
            g = groups.get(gid);
            if (g == null) return errObj("Grupo no encontrado");
            if (!eq(id(g, "_CreatorUserKey"), uid)) return errObj("Solo el creador puede editar el grupo");
            if (!blank(str(sent, "_Name"))) g.addProperty("_Name", str(sent, "_Name"));
            if (str(sent, "_Description") != null) g.addProperty("_Description", str(sent, "_Description"));
            g.addProperty("_TimestampUpd", now());
        } else {
            if (blank(str(sent, "_Name"))) return errObj("El grupo necesita un nombre");
            Long cv = id(sent, "_CreatorVehicleKey");
            if (cv == null || !owns(uid, cv)) cv = vehiclesOf(uid).isEmpty() ? null : id(vehiclesOf(uid).get(0), "_VehicleId");
            if (cv == null) return errObj("Registra un vehículo para crear grupos");
            gid = newId();
            long ts = now();
            g = jo("_GroupChatId", gid, "_Name", str(sent, "_Name"), "_Description", trim(str(sent, "_Description")),
                    "_CreatorUserKey", uid, "_CreatorVehicleKey", cv, "_TimestampCrt", ts, "_TimestampUpd", ts);
            groups.put(gid, g);
            addMember(gid, cv, uid, true);
        }
        if (imgUrl != null) g.addProperty(imgField, imgUrl);
        return jo("GroupChat", groupOut(g, member(gid, id(g, "_CreatorVehicleKey"))));
    }

    /** groupchat/send and its upload twin. */
    private Object sendGroupMessage(Req r, Long ticketUser, String imgUrl) {
        JsonObject sent = obj(json(r, "m"), "GroupMessage");
        Long uid = r.uid != null ? r.uid : ticketUser != null ? ticketUser : activeUser(id(sent, "_SenderUserKey"));
        if (uid == null) return unauthorized();
        Long gid = id(sent, "_GroupChatKey"), sv = id(sent, "_SenderVehicleKey");
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null) return err("Grupo no encontrado");
        JsonObject m = owns(uid, sv) ? member(gid, sv) : null;
        if (m == null || !bool(m, "_IsConfirmed", false)) return err("No eres miembro del grupo");
        if (bool(m, "_IsBlocked", false)) return err("Has sido bloqueado en este grupo");
        long id = newId(), ts = now();
        JsonObject msg = sent.deepCopy();
        msg.remove("_UserMessage");
        msg.remove("_VehicleMessage");
        msg.addProperty("_GroupMessageId", id);
        msg.addProperty("_GroupChatKey", gid);
        msg.addProperty("_SenderUserKey", uid);
        msg.addProperty("_SenderVehicleKey", sv);
        msg.addProperty("_SenderRegCode", regCode(sv));
        msg.addProperty("_TimestampCrt", ts);
        msg.addProperty("_TimestampUpd", ts);
        msg.addProperty("_Deleted", false);
        msg.addProperty("_sendToServer", true);
        if (!msg.has("_Message") || !msg.get("_Message").isJsonObject()) msg.add("_Message", new JsonObject());
        if (!msg.has("_DateTime")) msg.addProperty("_DateTime", fmt(ts));
        if (imgUrl != null) {
            msg.addProperty("_ImgUrl", imgUrl);
            if (blank(str(msg, "_FunctionalityCode"))) msg.addProperty("_FunctionalityCode", "IMAGE");
        }
        groupMessages.put(id, msg);
        g.addProperty("_LastMessageTimeStamp", ts);
        g.addProperty("_TimestampUpd", ts);
        JsonObject out = groupMessageOut(msg);
        Set<Long> told = new HashSet<>();
        for (JsonObject other : groupMembers.values()) {
            long user = id(other, "_UserMemberKey");
            if (eq(id(other, "_GroupChatKey"), gid) && user != uid && bool(other, "_IsConfirmed", false)
                    && !bool(other, "_IsBlocked", false) && bool(other, "_Notificate", true) && told.add(user)) {
                push(user, "type", "group", "groupmessage", gson.toJson(out));
            }
        }
        return jo("GroupMessage", out);
    }

    private Object groupMessages(long uid, String groupKey, Req r) {
        Long gid = id(groupKey);
        if (gid == null || !groups.containsKey(gid)) return err("Grupo no encontrado");
        for (JsonObject m : groupMembers.values()) {
            if (eq(id(m, "_GroupChatKey"), gid) && eq(id(m, "_UserMemberKey"), uid) && bool(m, "_IsBlocked", false)) {
                return err("Has sido bloqueado en este grupo");
            }
        }
        long t = id(r.param("t")) == null ? 0 : id(r.param("t"));
        int offset = id(r.param("o")) == null ? 0 : id(r.param("o")).intValue();
        int limit = id(r.param("l")) == null ? 100 : id(r.param("l")).intValue();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : groupMessages.values()) {
            if (eq(id(msg, "_GroupChatKey"), gid) && id(msg, "_TimestampCrt") >= t) list.add(0, msg);
        }
        JsonArray out = new JsonArray();
        for (int i = offset; i < list.size() && i < offset + limit; i++) out.add(groupMessageOut(list.get(i)));
        return jo("GroupMessages", out);
    }

    private Object joinGroup(long uid, String vehicleKey, String groupKey) {
        Long vid = id(vehicleKey), gid = id(groupKey);
        if (gid == null || !groups.containsKey(gid)) return ko("Grupo no encontrado");
        if (!owns(uid, vid)) return ko("Vehículo no válido");
        JsonObject m = member(gid, vid);
        if (m != null && bool(m, "_IsBlocked", false)) return ko("Has sido bloqueado en este grupo");
        if (m == null) {
            addMember(gid, vid, uid, true);
        } else {
            m.addProperty("_IsConfirmed", true);
            m.addProperty("_Notificate", true);
            m.addProperty("_TimestampUpd", now());
        }
        return ok("Te has unido al grupo");
    }

    private Object leaveGroup(long uid, String vehicleKey, String groupKey) {
        Long vid = id(vehicleKey), gid = id(groupKey);
        JsonObject m = gid == null || !owns(uid, vid) ? null : member(gid, vid);
        if (m == null) return ko("No eres miembro del grupo");
        groupMembers.remove(id(m, "_GroupMemberId"));
        JsonObject g = groups.get(gid);
        if (eq(id(g, "_CreatorVehicleKey"), vid)) {
            JsonObject heir = null;
            for (JsonObject o : groupMembers.values()) {
                if (heir == null && eq(id(o, "_GroupChatKey"), gid) && bool(o, "_IsConfirmed", false) && !bool(o, "_IsBlocked", false)) heir = o;
            }
            if (heir != null) {
                g.addProperty("_CreatorUserKey", id(heir, "_UserMemberKey"));
                g.addProperty("_CreatorVehicleKey", id(heir, "_VehicleMemberKey"));
                g.addProperty("_TimestampUpd", now());
            } else { // nobody left to own it
                groups.remove(gid);
                groupMembers.values().removeIf(o -> eq(id(o, "_GroupChatKey"), gid));
                groupMessages.values().removeIf(o -> eq(id(o, "_GroupChatKey"), gid));
            }
        }
        return ok("Has abandonado el grupo");
    }

    private Object notifyGroup(long uid, String vehicleKey, String groupKey, String on) {
        Long vid = id(vehicleKey), gid = id(groupKey);
        JsonObject m = gid == null || !owns(uid, vid) ? null : member(gid, vid);
        if (m == null) return ko("No eres miembro del grupo");
        m.addProperty("_Notificate", "true".equalsIgnoreCase(on));
        return ok("saved");
    }

    private Object invite(long uid, String vehicleKey, String groupKey) {
        Long vid = id(vehicleKey), gid = id(groupKey);
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null) return ko("Grupo no encontrado");
        boolean isMember = false;
        for (JsonObject m : groupMembers.values()) {
            isMember |= eq(id(m, "_GroupChatKey"), gid) && eq(id(m, "_UserMemberKey"), uid) && bool(m, "_IsConfirmed", false);
        }
        if (!isMember) return ko("No eres miembro del grupo");
        JsonObject v = vid == null ? null : vehicles.get(vid);
        if (v == null || !"ACTIVE".equals(str(v, "_Status"))) return ko("Vehículo no encontrado");
        if (member(gid, vid) != null) return ko("Ya es miembro del grupo");
        long owner = id(v, "_UserKey");
        addMember(gid, vid, owner, false);
        push(owner, "type", "invitation", "title", str(g, "_Name"),
                "alert", trim(str(users.get(uid), "_Alias")) + " te invita al grupo " + str(g, "_Name"),
                "group_key", String.valueOf(gid), "vehicle_key", String.valueOf(vid));
        return ok("invited");
    }

    private Object blockMember(long uid, String groupKey, String userKey, boolean blocked) {
        Long gid = id(groupKey), target = id(userKey);
        JsonObject g = gid == null ? null : groups.get(gid);
        if (g == null) return err("Grupo no encontrado");
        if (!eq(id(g, "_CreatorUserKey"), uid)) return err("Solo el creador puede bloquear miembros");
        boolean found = false;
        for (JsonObject m : groupMembers.values()) {
            if (eq(id(m, "_GroupChatKey"), gid) && eq(id(m, "_UserMemberKey"), target)) {
                m.addProperty("_IsBlocked", blocked);
                found = true;
            }
        }
        if (!found) return err("El usuario no es miembro del grupo");
        return ok(blocked ? "Usuario bloqueado" : "Usuario desbloqueado");
    }

    private JsonObject member(long gid, Long vid) {
        for (JsonObject m : groupMembers.values()) {
            if (eq(id(m, "_GroupChatKey"), gid) && eq(id(m, "_VehicleMemberKey"), vid)) return m;
        }
        return null;
    }

    private void addMember(long gid, long vid, long uid, boolean confirmed) {
        long id = newId(), ts = now();
        groupMembers.put(id, jo("_GroupMemberId", id, "_GroupChatKey", gid, "_UserMemberKey", uid, "_VehicleMemberKey", vid,
                "_TimestampCrt", ts, "_TimestampUpd", ts, "_IsBlocked", false, "_IsConfirmed", confirmed, "_Notificate", true));
    }

    /** The group with its counters and flags relative to one member record (null: not a member). */
    private JsonObject groupOut(JsonObject g, JsonObject member) {
        long gid = id(g, "_GroupChatId");
        JsonObject o = g.deepCopy();
        int count = 0, msgs = 0;
        for (JsonObject m : groupMembers.values()) if (eq(id(m, "_GroupChatKey"), gid) && bool(m, "_IsConfirmed", false)) count++;
        for (JsonObject m : groupMessages.values()) if (eq(id(m, "_GroupChatKey"), gid)) msgs++;
        o.addProperty("_CountMembers", count);
        o.addProperty("_CountMessages", msgs);
        o.addProperty("_CreatorUserName", trim(str(users.get(id(g, "_CreatorUserKey")), "_Alias")));
        o.addProperty("_CreatorVehicleRegCode", regCode(id(g, "_CreatorVehicleKey")));
        if (!o.has("_Description")) o.addProperty("_Description", "");
        boolean confirmed = member != null && bool(member, "_IsConfirmed", false);
        o.addProperty("_IsMember", confirmed);
        o.addProperty("_IsConfirmed", member == null || confirmed); // false only for a pending invitation
        return o;
    }

    private JsonObject groupMessageOut(JsonObject msg) {
        JsonObject o = msg.deepCopy();
        long user = id(msg, "_SenderUserKey"), vehicle = id(msg, "_SenderVehicleKey");
        o.add("_UserMessage", userOut(user, false));
        o.add("_VehicleMessage", vehicleOut(vehicles.get(vehicle)));
        return o;
    }

    // ---------------------------------------------------------------- contacts, blocks, abuse

    private Object allContacts(long uid) {
        JsonArray list = new JsonArray();
        for (JsonObject c : contacts.values()) {
            JsonObject v = vehicles.get(id(c, "_VehicleContactKey"));
            if (eq(id(c, "_UserKey"), uid) && v != null && "ACTIVE".equals(str(v, "_Status"))) list.add(contactOut(c));
        }
        return jo("contacts", list);
    }

    private Object createContact(long uid, JsonObject sent) {
        Long vid = id(sent, "_VehicleContactKey");
        JsonObject v = vid == null ? null : vehicles.get(vid);
        if (v == null || !"ACTIVE".equals(str(v, "_Status"))) return err("Vehículo no encontrado");
        JsonObject contact = null;
        for (JsonObject c : contacts.values()) if (eq(id(c, "_UserKey"), uid) && eq(id(c, "_VehicleContactKey"), vid)) contact = c;
        if (contact == null) {
            long id = newId();
            contact = jo("_ContactId", id, "_UserKey", uid, "_UserContactKey", id(v, "_UserKey"), "_VehicleContactKey", vid);
            contacts.put(id, contact);
        }
        JsonObject reply = jo("ContactDto", contactOut(contact));
        reply.add("GsonInfo", info("ok", str(contact, "_ContactId")));
        return reply;
    }

    private Object deleteContact(long uid, String contactId) {
        Long cid = id(contactId);
        JsonObject c = cid == null ? null : contacts.get(cid);
        if (c == null || !eq(id(c, "_UserKey"), uid)) return new JsonObject();
        contacts.remove(cid);
        return jo("ok", "deleted");
    }

    private JsonObject contactOut(JsonObject c) {
        JsonObject o = c.deepCopy();
        o.add("_UserContact", userOut(id(c, "_UserContactKey"), false));
        o.add("_VehicleContact", vehicleOut(vehicles.get(id(c, "_VehicleContactKey"))));
        return o;
    }

    private Object block(long uid, JsonObject sent) {
        Long other = id(sent, "_BlockedUserKey");
        if (other == null || other == uid || !users.containsKey(other)) return err("Usuario no encontrado");
        if (!isBlocked(uid, other)) {
            long id = newId();
            blocks.put(id, jo("_UserBlockId", id, "_UserKey", uid, "_BlockedUserKey", other));
        }
        return ok("blocked");
    }

    private Object unblock(long uid, JsonObject sent) {
        Long other = id(sent, "_BlockedUserKey");
        if (!blocks.values().removeIf(b -> eq(id(b, "_UserKey"), uid) && eq(id(b, "_BlockedUserKey"), other))) {
            return err("El usuario no está bloqueado");
        }
        return ok("unblocked");
    }

    private Object reportAbuse(long uid, JsonObject sent) {
        Long other = id(sent, "_UserAbuseKey");
        if (other == null || !users.containsKey(other)) return err("Usuario no encontrado");
        long id = newId();
        abuses.put(id, jo("_UserAbuseId", id, "_UserKey", uid, "_UserAbuseKey", other, "_Reason", trim(str(sent, "_Reason"))));
        return ok(String.valueOf(id));
    }

    private Object blockedUsers(long uid) {
        JsonArray list = new JsonArray();
        for (JsonObject b : blocks.values()) {
            if (!eq(id(b, "_UserKey"), uid)) continue;
            JsonObject o = b.deepCopy();
            o.add("_BlockedUser", userOut(id(b, "_BlockedUserKey"), false));
            list.add(o);
        }
        return jo("blockedUsers", list);
    }

    /** True if `blocker` blocked `blocked`. */
    private boolean isBlocked(long blocker, long blocked) {
        for (JsonObject b : blocks.values()) {
            if (eq(id(b, "_UserKey"), blocker) && eq(id(b, "_BlockedUserKey"), blocked)) return true;
        }
        return false;
    }

    // ---------------------------------------------------------------- privacy

    private Object privacyChecks(String userId) {
        Long id = id(userId);
        JsonObject u = id == null ? null : users.get(id);
        if (u == null) return errObj("Usuario no encontrado");
        return jo("_PrivacyCheck1", bool(u, "_PrivacyCheck1", true), "_PrivacyCheck2", bool(u, "_PrivacyCheck2", true),
                "_PrivacyCheck3", bool(u, "_PrivacyCheck3", false));
    }

    private Object savePrivacyChecks(long uid, JsonObject sent) {
        JsonObject u = users.get(uid);
        for (String k : new String[]{"_PrivacyCheck1", "_PrivacyCheck2", "_PrivacyCheck3"}) {
            if (sent.has(k) && !sent.get(k).isJsonNull()) u.addProperty(k, sent.get(k).getAsBoolean());
        }
        return ok("saved");
    }

    // ---------------------------------------------------------------- offers

    private Object campaignList(long uid, String vehicleKey, String typology) {
        Long vid = id(vehicleKey);
        if (!owns(uid, vid)) return errObj("Vehículo no válido");
        JsonArray list = new JsonArray();
        for (JsonObject c : activeCampaigns()) {
            long cid = id(c, "_CampaignId");
            boolean pick = typology == null
                    || typology.equals("MY_CAMPAIGNS") && campaignLogs.stream().anyMatch(l -> eq(id(l, "_CampaignKey"), cid) && eq(id(l, "_UserKey"), uid))
                    || typology.equals(str(c, "_CampaignTypology"));
            if (pick) {
                list.add(c);
                campaignSeen.computeIfAbsent(vid, k -> new HashSet<>()).add(cid);
            }
        }
        return jo("Campaigns", list);
    }

    private Object pendingCampaigns(long uid, String vehicleKey) {
        Long vid = id(vehicleKey);
        if (!owns(uid, vid)) return errObj("Vehículo no válido");
        Set<Long> seen = campaignSeen.getOrDefault(vid, new HashSet<>());
        int n = 0;
        for (JsonObject c : activeCampaigns()) if (!seen.contains(id(c, "_CampaignId"))) n++;
        return jo("PendingCampaigns", n);
    }

    private Object campaignLog(long uid, String event, String campaignId) {
        Long cid = id(campaignId);
        if (cid == null || !campaigns.containsKey(cid)) return ko("Oferta desconocida");
        campaignLogs.add(jo("_CampaignKey", cid, "_UserKey", uid, "_Event", event, "_Timestamp", now()));
        return ok("logged");
    }

    private List<JsonObject> activeCampaigns() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : campaigns.values()) {
            Long end = parseDate(str(c, "_EndDate"));
            if (end == null || end > System.currentTimeMillis()) list.add(c);
        }
        return list;
    }

    // ---------------------------------------------------------------- uploads and images

    private static final String[] UPLOAD_KINDS = {"user", "vehicle", "gallery", "message", "groupavatar", "groupbackground", "groupmessage"};

    /** A one-shot URL on this server for the second (multipart) step of an upload. */
    private Object uploadUrl(String kind, Long uid) {
        String ticket = hex(12);
        uploads.put(ticket, new Long[]{(long) Arrays.asList(UPLOAD_KINDS).indexOf(kind), uid});
        return jo("url", root() + "up/" + kind + "/" + ticket);
    }

    private Object upload(Req r) {
        if (!r.method.equals("POST") || r.path.size() != 3) return notFound();
        Long[] ticket = uploads.remove(r.path.get(2));
        if (ticket == null || !UPLOAD_KINDS[ticket[0].intValue()].equals(r.path.get(1))) return notFound();
        Long uid = r.uid != null ? r.uid : ticket[1];
        byte[] data = r.files.get("i");
        String url = null;
        if (data != null) {
            long id = newId();
            files.put(id, data);
            fileTypes.put(id, r.fileTypes.get("i"));
            url = root() + "img/" + id;
        }
        switch (r.path.get(1)) {
            case "user": {
                if (uid == null) return unauthorized();
                String error = editUser(uid, json(r, "u"));
                if (error != null) return err(error);
                if (url != null) users.get(uid).addProperty("_AvatarUrl", url);
                return userReply(uid);
            }
            case "vehicle": return saveVehicle(r, uid, url);
            case "gallery": return galleryUpload(r, uid, url, data == null ? 0 : data.length);
            case "message": return sendMessage(r, uid, url);
            case "groupmessage": return sendGroupMessage(r, uid, url);
            default:
                if (uid == null) return unauthorized();
                return saveGroup(r, uid, url, r.path.get(1).equals("groupavatar") ? "_AvatarUrl" : "_BackGroundUrl");
        }
    }

    private Object image(Req r) {
        Long id = r.path.size() == 2 ? id(r.path.get(1)) : null;
        byte[] data = id == null ? null : files.get(id);
        if (data == null || !r.method.equals("GET")) return notFound();
        String type = fileTypes.get(id);
        if (type == null || type.equals("application/octet-stream")) {
            type = data.length > 1 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8 ? "image/jpeg"
                    : data.length > 1 && (data[0] & 0xff) == 0x89 && data[1] == 'P' ? "image/png" : "application/octet-stream";
        }
        return new Reply(200, type, data);
    }

    // ---------------------------------------------------------------- GCM stand-in (/gcm/)

    private Object gcm(Req r) {
        // Registration ids here are made up from the id counter and random hex, and each starts
        // with an empty queue, whereas GCM issues registration ids itself.
        if (r.path.size() == 2 && r.path.get(1).equals("register") && r.method.equals("POST")) {
            String regId = "reg-" + newId() + "-" + hex(8);
            pushes.put(regId, new ArrayList<>());
            return text(200, regId);
        }
        // Devices fetch their queued pushes by polling with `?id=`, whereas GCM delivers messages
        // to the device itself. Each poll returns the whole queue as a JSON array and then empties
        // it, so every push is handed out once. An unknown or missing id gets an empty array.
        if (r.path.size() == 2 && r.path.get(1).equals("poll") && r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            List<Map<String, String>> queue = pushes.get(r.params.getOrDefault("id", ""));
            if (queue != null) {
                for (Map<String, String> p : queue) list.add(gson.toJsonTree(p));
                queue.clear();
            }
            return list;
        }
        return notFound();
    }

    /** Queues a push with these extras (key, value, ...) for every device token of the user. */
    private void push(long uid, String... extras) {
        JsonObject u = users.get(uid);
        if (u == null) return;
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < extras.length; i += 2) p.put(extras[i], extras[i + 1] == null ? "" : extras[i + 1]);
        for (JsonElement phone : arrOrEmpty(u, "_Phones")) {
            String device = str(phone.getAsJsonObject(), "_DeviceToken");
            if (!blank(device)) pushes.computeIfAbsent(device, k -> new ArrayList<>()).add(new LinkedHashMap<>(p));
        }
    }

    // ---------------------------------------------------------------- output shapes

    /** A user as replies carry it: never the password; for others no device data, and e-mail and numbers only if public. */
    private JsonObject userOut(Long uid, boolean self) {
        JsonObject u = uid == null ? null : users.get(uid);
        if (u == null) return jo("_Alias", "");
        JsonObject o = u.deepCopy();
        o.remove("_Pass");
        o.remove("_TempPass");
        if (!o.has("_Alias")) o.addProperty("_Alias", "");
        JsonArray owned = new JsonArray();
        for (JsonObject v : vehiclesOf(uid)) owned.add(id(v, "_VehicleId"));
        o.add("_VehicleOwnerKeys", owned);
        if (!self) {
            boolean userPublic = bool(u, "_PrivacyCheck2", true);
            if (!userPublic) o.remove("_Email");
            for (JsonElement p : arrOrEmpty(o, "_Phones")) {
                for (String k : new String[]{"_DeviceToken", "_UID", "_ValidationCode"}) p.getAsJsonObject().remove(k);
                if (!userPublic) p.getAsJsonObject().remove("_Number");
            }
        }
        return o;
    }

    private JsonObject vehicleOut(JsonObject v) {
        if (v == null) return new JsonObject();
        JsonObject o = v.deepCopy();
        o.addProperty("_UserAlias", trim(str(users.get(id(v, "_UserKey")), "_Alias")));
        return o;
    }

    // ---------------------------------------------------------------- lookups

    private boolean isActiveUser(Long uid) {
        JsonObject u = uid == null ? null : users.get(uid);
        return u != null && !"DELETED".equals(str(u, "_UserStatus")) && !"BANNED".equals(str(u, "_UserStatus"));
    }

    /** The id if it names an active user (identity from the body on routes sent without a token). */
    private Long activeUser(Long uid) {
        return isActiveUser(uid) ? uid : null;
    }

    private JsonObject userByAlias(String alias) {
        for (JsonObject u : users.values()) {
            if (alias != null && alias.trim().equalsIgnoreCase(trim(str(u, "_Alias"))) && !"DELETED".equals(str(u, "_UserStatus"))) return u;
        }
        return null;
    }

    /** The user's active vehicles, oldest first. */
    private List<JsonObject> vehiclesOf(long uid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject v : vehicles.values()) if (eq(id(v, "_UserKey"), uid) && "ACTIVE".equals(str(v, "_Status"))) list.add(v);
        return list;
    }

    private boolean owns(long uid, Long vid) {
        JsonObject v = vid == null ? null : vehicles.get(vid);
        return v != null && eq(id(v, "_UserKey"), uid) && !"DELETED".equals(str(v, "_Status"));
    }

    private String regCode(Long vid) {
        JsonObject v = vid == null ? null : vehicles.get(vid);
        return v == null ? "" : trim(str(v, "_RegCode"));
    }

    private boolean isHidden(Long id, long uid) {
        Set<Long> who = hidden.get(id);
        return who != null && who.contains(uid);
    }

    /** Upper case, letters and digits only. */
    static String norm(String plate) {
        return plate == null ? "" : plate.toUpperCase().replaceAll("[^A-Z0-9]", "");
    }

    private static boolean plateMatches(String plate, JsonObject v) {
        String p = norm(plate), full = norm(str(v, "_RegLicensePlate"));
        if (full.isEmpty()) full = norm(str(v, "_CountryCode")) + norm(str(v, "_RegCode"));
        return !p.isEmpty() && (p.equals(full) || p.equals(norm(str(v, "_RegCode"))));
    }

    long newId() {
        return nextId++;
    }

    /** Now in ms, strictly increasing so "newer than" queries never miss a record. */
    private long now() {
        lastTs = Math.max(System.currentTimeMillis(), lastTs + 1);
        return lastTs;
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }


    // ---------------------------------------------------------------- seed data

    /** fleet.json: -Dstub.fleet, else stubs/server/stubserver/ under the working directory or above the classes, else the class path. */
    private static String readFleet() throws IOException {
        List<File> candidates = new ArrayList<>();
        if (System.getProperty("stub.fleet") != null) candidates.add(new File(System.getProperty("stub.fleet")));
        candidates.add(new File("stubs/server/stubserver/fleet.json"));
        candidates.add(new File("stubserver/fleet.json"));
        try {
            File dir = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; dir != null; dir = dir.getParentFile()) {
                candidates.add(new File(dir, "stubs/server/stubserver/fleet.json"));
                candidates.add(new File(dir, "stubserver/fleet.json"));
            }
        } catch (Exception ignored) {
            // no code source: the other places still count
        }
        for (File f : candidates) {
            if (f.isFile()) return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        }
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/fleet.json")) {
            if (in != null) return new String(Req.readAll(in), StandardCharsets.UTF_8);
        }
        throw new IOException("fleet.json not found (looked in " + candidates + " and the class path)");
    }

    /** A few offers, each with a plain one-colour picture served like an upload. */
    private void seed() throws IOException {
        Object[][] offers = {
                {"Cambio de aceite y filtro -20%", "LANDING", "Taller Centro", "49.90", "Aceite sintético y filtro en 30 minutos.",
                        "Válido en talleres adheridos.", "www.taller-centro.example/aceite", new Color(0x2E7D32)},
                {"Seguro a todo riesgo", "BEST_OFFER", "Seguros Ruta", "299", "Todo riesgo con franquicia de 300 €.",
                        "Precio anual para conductores con más de 5 años de carné.", "http://www.seguros-ruta.example/oferta", new Color(0x1565C0)},
                {"Neumáticos 2x1", "LANDING", "Neumáticos Sur", "120", "Dos neumáticos al precio de uno.",
                        "Montaje y equilibrado incluidos.", "www.neumaticos-sur.example", new Color(0xC62828)}};
        for (Object[] o : offers) {
            long id = newId();
            long fileId = newId();
            BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor((Color) o[7]);
            g.fillRect(0, 0, 96, 96);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            files.put(fileId, png.toByteArray());
            fileTypes.put(fileId, "image/png");
            JsonArray params = new JsonArray();
            params.add("_RegCode");
            params.add("_Make");
            params.add("_Model");
            long ts = now();
            campaigns.put(id, jo("_CampaignId", id, "_Title", o[0], "_CampaignTypology", o[1], "_ClientName", o[2], "_Price", o[3],
                    "_Description", o[4], "_Details", o[5], "_Url", o[6], "_Status", "ACTIVE", "_StartDate", "Jan 01, 2024 12:00:00 AM",
                    "_EndDate", "Dec 31, 2035 11:59:59 PM", "_TimestampCrt", ts, "_TimestampUpd", ts, "_ParametersToSend", params,
                    "_ImageUrl", root() + "img/" + fileId));
        }
    }
}
