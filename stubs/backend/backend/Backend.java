/*
 * Stand-in for the app maker's servers (the remote config and the spin and coin feeds), which
 * cannot be reached here. A JDK HTTP server on 127.0.0.1, at a free port, answers each https
 * address that a test hands it; a URL stream handler set once in the test JVM sends every https
 * request there, so the addresses in the code and resources stay as written.
 */
package backend;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {

    private record Answer(int status, String body) {
    }

    private static final Map<String, Answer> answers = new ConcurrentHashMap<>();
    private static HttpServer server;

    private Backend() {
    }

    /** Starts the server and routes https to it, once per JVM; forgets every earlier answer. */
    public static synchronized void start() throws IOException {
        answers.clear();
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The path is "/host/path", so the https address asked for is "https:/" + it.
            Answer answer = answers.getOrDefault("https:/" + exchange.getRequestURI(), new Answer(404, ""));
            byte[] body = answer.body().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(answer.status(), body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        final int port = server.getAddress().getPort();
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // The one-argument form always goes direct, skipping the system proxy selection
                // that the JDK's own handler does.
                return openConnection(url, Proxy.NO_PROXY);
            }

            @Override
            protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
                // Connections come out as plain HTTP to the loopback port, not as the
                // HttpsURLConnection with TLS that the JDK's https handler gives.
                return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection(proxy);
            }
        });
    }

    /** Answers the https address with this status and body from now on. */
    public static void serve(String address, int status, String body) {
        answers.put(address, new Answer(status, body));
    }
}
