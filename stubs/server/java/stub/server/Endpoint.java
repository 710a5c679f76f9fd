/*
 * Stand-in server for local runs and tests (CA platform and portal): the request handling their
 * form endpoints share. It reads the form, answers it under the endpoint's lock, turns a refused
 * request (CaError) or a fault into {"rtnCode":..,"rtnMsg":..}, logs one line per request
 * ("LABEL METHOD path fields -> code msg") and writes the JSON reply.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public abstract class Endpoint implements HttpHandler {

    public static final String JSON = "application/json;charset=UTF-8";

    private final String label;
    private final Object lock;
    private final int internalCode;
    private final String[] paths;

    /**
     * label starts the log line ("CA", "portal"); requests are answered one at a time under lock;
     * internalCode answers a fault; paths are the ones {@link #register} serves.
     */
    protected Endpoint(String label, Object lock, int internalCode, String... paths) {
        this.label = label;
        this.lock = lock;
        this.internalCode = internalCode;
        this.paths = paths;
    }

    /** The reply to a request, or null for a path the endpoint does not serve (404). CaError refuses it. */
    protected abstract Json answer(String path, Map<String, String> p, HttpExchange ex);

    public void register(HttpServer server) {
        for (String path : paths) {
            server.createContext(path, this);
        }
    }

    /** True when the path is exactly one of the endpoint's (a context also takes longer paths). */
    protected boolean serves(String path) {
        return Arrays.asList(paths).contains(path);
    }

    /** The request's fields as its log line shows them: {key=value, ...}. */
    protected String describe(Map<String, String> p) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (hidden(e.getKey())) {
                continue;
            }
            sb.append(sb.length() > 1 ? ", " : "").append(e.getKey()).append('=').append(shown(e.getKey(), e.getValue()));
        }
        return sb.append('}').toString();
    }

    /** Fields the log leaves out: nonce, time and the signature. */
    protected boolean hidden(String key) {
        return key.equals("nonce") || key.equals("time") || key.equals(Forms.SIGNATURE);
    }

    /** A field's value as logged: over 40 characters only its length. */
    protected String shown(String key, String value) {
        return value.length() > 40 ? "<" + value.length() + " chars>" : value;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        TreeMap<String, String> p = Forms.parse(ex);
        Json reply;
        try {
            synchronized (lock) {
                reply = answer(path, p, ex);
            }
        } catch (CaError e) {
            reply = Json.reply(e.code, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Json.reply(internalCode, "服务内部错误：" + e);
        }
        StubServer.log(label + " " + ex.getRequestMethod() + " " + path + " " + describe(p) + " -> "
                + (reply == null ? "404" : reply.get("rtnCode") + " " + reply.get("rtnMsg")));
        String body = reply == null ? "{\"rtnCode\":404,\"rtnMsg\":\"not found\"}" : reply.toString();
        send(ex, reply == null ? 404 : 200, JSON, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Writes a reply: the status, the Content-Type (none when type is null) and the body. */
    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
