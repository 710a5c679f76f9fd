/*
 * Stand-in server for local runs and tests (CA platform, portal and scan sites): reading
 * application/x-www-form-urlencoded request bodies and their fields, and checking the request
 * signature the SDK client adds to every call.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class Forms {

    /** The form field that carries the signature; it is not part of what is signed. */
    public static final String SIGNATURE = "signature";

    /** Reads the whole request body as UTF-8 text. */
    public static String readBody(HttpExchange exchange) throws IOException {
        return new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
    }

    /** Reads the stream to its end and closes it. */
    public static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Parses "a=1&b=x%20y&" (UTF-8, '+' meaning space) into a map sorted by key in natural String
     * order. Empty segments are skipped; a segment without '=' gives an empty value; for a repeated
     * key the last value wins.
     */
    public static TreeMap<String, String> parse(String body) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        if (body == null || body.isEmpty()) {
            return map;
        }
        for (String part : body.split("&")) {
            if (part.isEmpty()) {
                continue;
            }
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq);
            String value = eq < 0 ? "" : part.substring(eq + 1);
            map.put(decode(key), decode(value));
        }
        return map;
    }

    /** Form body plus the URL query, the body winning where both name a key. */
    public static TreeMap<String, String> parse(HttpExchange exchange) throws IOException {
        TreeMap<String, String> map = parse(exchange.getRequestURI().getRawQuery());
        map.putAll(parse(readBody(exchange)));
        return map;
    }

    /** The field's value, trimmed; "" when it is missing. */
    public static String opt(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** The field's value, trimmed; refused with the given code ("参数不全：key") when missing or blank. */
    public static String req(Map<String, String> p, String key, int code) {
        String v = opt(p, key);
        if (v.isEmpty()) {
            throw new CaError(code, "参数不全：" + key);
        }
        return v;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            // A malformed %-escape: keep the raw text rather than fail the whole request.
            return s;
        }
    }

    /** MD5 of the UTF-8 bytes as 32 lowercase hex characters. */
    public static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    /** MD5 of the bytes as 32 lowercase hex characters. */
    public static String md5Hex(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The signature the SDK client computes: MD5 (lowercase hex) of the secret followed by every
     * field value, joined without separators, in natural (case-sensitive) order of the field names.
     * The field named by {@code skipKey} (the signature itself) is left out; the secret is never
     * sent.
     */
    public static String signature(Map<String, String> params, String secret, String skipKey) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        StringBuilder sb = new StringBuilder(secret);
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (e.getKey().equals(skipKey)) {
                continue;
            }
            sb.append(e.getValue() == null ? "" : e.getValue());
        }
        return md5Hex(sb.toString());
    }

    /**
     * Checks a request signed by the SDK client. {@code appKeys} maps each known app key to its
     * secret; {@code appKeyField} names the field holding the app key ("app_key" for the SDK).
     * Returns null when the request is signed correctly, otherwise a short reason.
     */
    public static String checkSignature(Map<String, String> params, Map<String, String> appKeys, String appKeyField) {
        String appKey = params.get(appKeyField);
        if (appKey == null || appKey.isEmpty()) {
            return "缺少" + appKeyField;
        }
        String secret = appKeys.get(appKey);
        if (secret == null) {
            return "未知的" + appKeyField + "：" + appKey;
        }
        String sent = params.get(SIGNATURE);
        if (sent == null || sent.isEmpty()) {
            return "缺少签名";
        }
        String expected = signature(params, secret, SIGNATURE);
        if (!expected.equalsIgnoreCase(sent)) {
            return "签名验证失败";
        }
        return null;
    }
}
