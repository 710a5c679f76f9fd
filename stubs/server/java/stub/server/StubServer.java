/*
 * Stand-in server for local runs and tests: one HTTP server that plays the CA platform and the scan
 * sites, and one HTTPS server beside it that plays the portal, on the loopback interface. The
 * client's host names reach them through a hosts file (-Djdk.net.hosts.file=stubs/hosts); the
 * portal's key and certificate come from the key store the build makes (server.keyStore).
 */
package stub.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** Every line passed to {@link #log}, oldest first (request lines, SMS texts, ...). */
    /** Requests being answered now. */
    public static final AtomicInteger busy = new AtomicInteger();

    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Creates one HttpServer on the bind address the settings name (server.bind, by default the
     * loopback address) and the given port, and the portal's HttpsServer on the same address and
     * the port server.tlsPort, registers the endpoints, starts both and returns the HttpServer.
     * Port 0 picks a free port (see server.getAddress().getPort()).
     */
    public static HttpServer start(int port) throws IOException {
        String bind = CaSettings.get("server.bind", "");
        InetAddress address = bind.isEmpty() ? InetAddress.getLoopbackAddress() : InetAddress.getByName(bind);
        HttpServer server = HttpServer.create(new InetSocketAddress(address, port), 0);
        HttpsServer portal = HttpsServer.create(new InetSocketAddress(address, CaSettings.getInt("server.tlsPort", 28443)), 0);
        portal.setHttpsConfigurator(new HttpsConfigurator(tls()));

        CaPlatform.register(server);
        CaScan.register(server);
        // ---- further stand-ins register here ----
        Portal.register(portal);
        PortalDocs.register(portal);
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
        Executor executor = new Executor() {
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
        };
        server.setExecutor(executor);
        portal.setExecutor(executor);
        server.start();
        portal.start();
        log("stub server listening on " + server.getAddress() + ", the portal (TLS) on " + portal.getAddress());
        return server;
    }

    /**
     * The portal's TLS context: the key and certificate (host name portal.example) in the PKCS12
     * key store server.keyStore (relative to the settings folder), which scripts/android-build.sh
     * makes with keytool.
     */
    private static SSLContext tls() throws IOException {
        File file = new File(CaSettings.get("server.keyStore", "../../target/tls/portal.p12"));
        if (!file.isAbsolute() && CaSettings.dir != null) {
            file = new File(CaSettings.dir, file.getPath());
        }
        char[] password = CaSettings.get("server.keyStorePassword", "").toCharArray();
        try (InputStream in = new FileInputStream(file)) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("stub server: cannot use the key store " + file, e);
        }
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
