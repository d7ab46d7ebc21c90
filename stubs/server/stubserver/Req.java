package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the stand-in server: method, decoded path segments, query and body parameters
 * (url-encoded or multipart, told apart by the body itself), uploaded files and the caller.
 */
public class Req {
    final String method;
    /** Decoded path segments, empty segments dropped (so trailing slashes are optional). */
    final List<String> path = new ArrayList<>();
    /** Query and body parameters together; body values win. */
    final Map<String, String> params = new HashMap<>();
    /** File parts of a multipart body: name -> bytes, content type and file name. */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final Map<String, String> fileNames = new HashMap<>();
    final HttpExchange ex;
    /** The user the Authorization token names, or null. Set by the server. */
    Long uid;

    Req(HttpExchange ex) throws IOException {
        this.ex = ex;
        method = ex.getRequestMethod().toUpperCase();
        for (String seg : ex.getRequestURI().getRawPath().split("/")) {
            if (!seg.isEmpty()) path.add(decode(seg.replace("+", "%2B")));
        }
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (body.length > 2 && body[0] == '-' && body[1] == '-') {
            parseMultipart(body);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** The header value, or null. */
    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** A parameter with "", "null" and absent all meaning null. */
    String param(String name) {
        String v = params.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    private void parseForm(String s) {
        if (s == null) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue; // "?&t=1"
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    /** Multipart body whose first line is the boundary, whatever the Content-Type header says. */
    private void parseMultipart(byte[] body) {
        String all = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int eol = all.indexOf("\r\n");
        if (eol < 0) return;
        String delim = "\r\n" + all.substring(0, eol);
        int pos = eol + 2;
        while (pos < all.length()) {
            int next = all.indexOf(delim, pos);
            if (next < 0) next = all.length();
            String part = all.substring(pos, next);
            int split = part.indexOf("\r\n\r\n");
            if (split >= 0) {
                String headers = part.substring(0, split);
                String content = part.substring(split + 4);
                String name = attr(headers, "name");
                String fileName = attr(headers, "filename");
                if (name != null && fileName != null) {
                    if (!content.isEmpty()) {
                        files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
                        String type = null;
                        for (String line : headers.split("\r\n")) {
                            if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                        }
                        fileTypes.put(name, type);
                        fileNames.put(name, fileName);
                    }
                } else if (name != null) {
                    params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
            pos = next + delim.length();
            if (all.startsWith("--", pos)) break;
            pos += 2; // CRLF after the boundary
        }
    }

    private static String attr(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String item : line.split(";")) {
                item = item.trim();
                if (item.startsWith(key + "=")) {
                    String v = item.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return null;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
