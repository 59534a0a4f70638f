package updateserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the vendor's update server, which the app asks at start for its latest release
 * (PreUpdateTask mode 0, at the address of the setting pre_update_url). It listens on loopback
 * only and answers every GET with the body its caller set last: {@link #release} sets a release in
 * the form the app parses, {"version": {"revision": .., "version": .., "url": ..}}, and
 * {@link #answer} any other body. {@link #asked} counts the requests it has had.
 */
public final class UpdateServer implements AutoCloseable {
    public final AtomicInteger asked = new AtomicInteger();
    private final HttpServer server;
    private volatile String body = "";

    public UpdateServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.incrementAndGet();
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    /** The address to give the app as pre_update_url, with the query the app's own address has. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/ivcam/?a=android&lan=cn";
    }

    public void release(int revision, String version, String url) throws JSONException {
        answer(new JSONObject().put("version", new JSONObject()
                .put("revision", String.valueOf(revision)).put("version", version).put("url", url)).toString());
    }

    public void answer(String body) {
        this.body = body;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
