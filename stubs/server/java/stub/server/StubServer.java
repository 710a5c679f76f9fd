/*
 * Stand-in server for local runs and tests: one HTTP server that plays the CA platform (and,
 * once registered below, the portal and the scan sites) on the loopback interface. The client's
 * host names reach it through a hosts file (-Djdk.net.hosts.file=stubs/hosts).
 */
package stub.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {

    /** Every line passed to {@link #log}, oldest first (request lines, SMS texts, ...). */
    /** Requests being answered now. */
    public static final AtomicInteger busy = new AtomicInteger();

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Creates one HttpServer on the bind address the settings name (server.bind, by default the
     * loopback address) and the given port, registers the endpoints, starts it and returns it.
     * Port 0 picks a free port (see server.getAddress().getPort()).
     */
    public static HttpServer start(int port) throws IOException {
        String bind = CaSettings.get("server.bind", "");
        InetAddress address = bind.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);

        CaPlatform.register(server);
        CaScan.register(server);
        // ---- further stand-ins register here ----
        Portal.register(server);
        PortalDocs.register(server);
        ScanSites.register(server);
        // ------------------------------------------

        final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(new Executor() {
            @Override
            public void execute(final Runnable exchange) {
                busy.incrementAndGet();
                pool.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            exchange.run();
                        } finally {
                            busy.decrementAndGet();
                        }
                    }
                });
            }
        });
        server.start();
        log("stub server listening on " + server.getAddress());
        return server;
    }

    /** Prints a line to stdout and keeps it in {@link #requests}. */
    public static void log(String line) {
        requests.add(line);
        System.out.println("[stub] " + line);
    }

    /** A copy of the logged lines, safe to iterate. */
    public static List<String> logLines() {
        synchronized (requests) {
            return new ArrayList<String>(requests);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(CaSettings.get("server.port", "28080"));
        if (args.length > 0) {
            port = Integer.parseInt(args[0]);
        }
        HttpServer server = start(port);
        System.out.println("Stub server running at " + server.getAddress()
                + " (SDK base URL " + CaSettings.get("ca.baseUrl", "http://ca.example:" + port) + ")");
    }
}
