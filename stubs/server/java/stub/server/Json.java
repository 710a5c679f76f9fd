/*
 * Stand-in server for local runs and tests (CA platform, portal and scan sites): a tiny JSON
 * writer, because the stand-in server has no JSON library. It only writes; nothing here parses.
 */
package stub.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object under construction. Keys keep their insertion order.
 *
 * <pre>
 *   String s = Json.obj().put("rtnCode", 1).put("rtnMsg", "成功").toString();
 * </pre>
 *
 * Values may be null, String, Number, Boolean, Json, Map (String keys), Collection or Object[];
 * anything else is written as its toString() in quotes.
 *
 * The output is plain ASCII: every character outside printable ASCII is written as a JSON
 * backslash-u escape (four hex digits), so a client that reads the reply with a non-UTF-8 default
 * charset still gets the exact text back from its JSON parser.
 */
public class Json {
    public final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public static Json obj() {
        return new Json();
    }

    /** The usual reply shape of every stand-in endpoint. */
    public static Json reply(int rtnCode, String rtnMsg) {
        return obj().put("rtnCode", rtnCode).put("rtnMsg", rtnMsg);
    }

    public Json put(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public Object get(String key) {
        return fields.get(key);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        write(sb, fields);
        return sb.toString();
    }

    public static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Json) {
            write(sb, ((Json) value).fields);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                quote(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            writeArray(sb, ((Collection<?>) value).toArray());
        } else if (value instanceof Object[]) {
            writeArray(sb, (Object[]) value);
        } else if (value instanceof Boolean) {
            sb.append(value.toString());
        } else if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                sb.append("null");
            } else {
                sb.append(value.toString());
            }
        } else {
            quote(sb, value.toString());
        }
    }

    private static void writeArray(StringBuilder sb, Object[] items) {
        sb.append('[');
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            write(sb, items[i]);
        }
        sb.append(']');
    }

    /** Writes s as a JSON string literal: quotes, backslashes, control and non-ASCII characters escaped. */
    public static String quote(String s) {
        StringBuilder sb = new StringBuilder();
        quote(sb, s);
        return sb.toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\b':
                    sb.append("\\b");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                default:
                    if (c < 0x20 || c > 0x7E) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        sb.append('"');
    }
}
