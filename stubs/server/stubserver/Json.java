package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** JSON, date and GsonInfo helpers of the stand-in server (StubServer). */
final class Json {
    /** The date text of replies, en-US. */
    static final String DATE = "MMM dd, yyyy hh:mm:ss a";
    /** DTO fields holding dates; rewritten to DATE on the way in. */
    static final Set<String> DATE_KEYS = new HashSet<>(Arrays.asList("_DateTime", "_RegDate", "_Created",
            "_Updated", "_StatusDate", "_BirthDate", "_InsuranceExpirationDate"));

    private Json() {
    }

    /** A form field holding JSON (`u`, `v`, `m`, `p`, `c`, `e`), dates normalized; {} when absent or not an object. */
    static JsonObject json(Req r, String name) {
        try {
            JsonElement e = JsonParser.parseString(r.params.getOrDefault(name, ""));
            if (e.isJsonObject()) {
                normalizeDates(e);
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: treated as absent
        }
        return new JsonObject();
    }

    /** Rewrites every known date field to the reply format (or drops it when it does not parse). */
    static void normalizeDates(JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) normalizeDates(x);
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                JsonElement v = o.get(k);
                if (DATE_KEYS.contains(k) && v.isJsonPrimitive()) {
                    Long ms = v.getAsJsonPrimitive().isNumber() ? (Long) v.getAsLong() : parseDate(v.getAsString());
                    if (ms == null) o.remove(k);
                    else o.addProperty(k, fmt(ms));
                } else {
                    normalizeDates(v);
                }
            }
        }
    }

    static String fmt(long ms) {
        return new SimpleDateFormat(DATE, Locale.US).format(new Date(ms));
    }

    /** Parses the app's date texts: "MMM dd, yyyy hh:mm:ss a" and Java's US default "MMM d, yyyy, h:mm:ss a". */
    static Long parseDate(String s) {
        if (s == null) return null;
        s = s.replace('\u202f', ' ').replace('\u00a0', ' ').trim();
        for (String pattern : new String[]{DATE, "MMM d, yyyy, h:mm:ss a", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            ParsePosition pos = new ParsePosition(0);
            Date d = new SimpleDateFormat(pattern, Locale.US).parse(s, pos);
            if (d != null && pos.getIndex() == s.length()) return d.getTime();
        }
        return null;
    }

    /** Builds an object from key, value pairs (values: JsonElement, String, Number, Boolean; null skipped). */
    static JsonObject jo(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof String) o.addProperty(k, (String) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
        }
        return o;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** An object member, or a fresh {} when absent. */
    static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    static JsonArray arrOrEmpty(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static boolean bool(JsonObject o, String k, boolean def) {
        String s = str(o, k);
        return s == null ? def : Boolean.parseBoolean(s);
    }

    static Long id(JsonObject o, String k) {
        return id(str(o, k));
    }

    /** A positive id, or null for absent, "", "null", -1 and 0 (the app's defaults). */
    static Long id(String s) {
        if (s == null) return null;
        try {
            long v = s.contains(".") ? (long) Double.parseDouble(s.trim()) : Long.parseLong(s.trim());
            return v > 0 ? v : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static boolean eq(Long a, Long b) {
        return a != null && a.equals(b);
    }

    static boolean eq(Long a, long b) {
        return a != null && a == b;
    }

    static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || s.equals("null");
    }

    static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** Copies every non-null member except the named ones. */
    static void copyExcept(JsonObject from, JsonObject to, String... skip) {
        Set<String> no = new HashSet<>(Arrays.asList(skip));
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (!no.contains(e.getKey()) && !e.getValue().isJsonNull()) to.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    static String sha1(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) s.append(String.format("%02x", x));
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonArray info(String name, String value) {
        JsonArray a = new JsonArray();
        a.add(jo("_Name", name, "_Value", value == null ? "" : value));
        return a;
    }

    static JsonObject ok(String value) {
        return jo("GsonInfo", info("ok", value));
    }

    static JsonObject err(String value) {
        return jo("GsonInfo", info("error", value));
    }

    static JsonObject ko(String value) {
        return jo("GsonInfo", info("ko", value));
    }

    /** The object form some handlers read: {"GsonInfo":{"error":"..."}}. */
    static JsonObject errObj(String value) {
        return jo("GsonInfo", jo("error", value));
    }
}
