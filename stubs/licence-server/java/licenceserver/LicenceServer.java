package licenceserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the licence server that the app asks to activate a serial (LicenseCheckTask mode 1,
 * srm_action=activate) and to check it daily (mode 0, srm_action=check), at the address of the
 * setting pre_activation_url. It holds no licences, so it refuses every request the way the app
 * parses a refusal: HTTP 200 and one JSON object whose "result" is "error", with "code" 14 (the
 * serial is blocked), a "message" naming the serial it got, and a "status" for the check. It never
 * sends a licence value. It listens on loopback only and keeps the parameters of every request.
 *
 * The app writes "os=Android <release>" with a raw space into its URL, and the JVM's
 * HttpURLConnection sends it so; the request target is therefore read up to the last " HTTP/".
 */
public final class LicenceServer implements AutoCloseable {
    public final List<Map<String, String>> requests = new CopyOnWriteArrayList<>();
    private final ServerSocket socket;

    public LicenceServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "licence-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address to give the app as pre_activation_url. */
    public String url() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                // The app opens one connection it never sends on before the one it reads.
                Thread answer = new Thread(() -> answer(client), "licence-server-answer");
                answer.setDaemon(true);
                answer.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void answer(Socket client) {
        try (Socket connection = client) {
            connection.setSoTimeout(20000);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.ISO_8859_1));
            String line = in.readLine();
            if (line == null || line.indexOf(' ') < 0) {
                return;
            }
            for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
            }
            int start = line.indexOf(' ') + 1;
            int end = line.lastIndexOf(" HTTP/");
            Map<String, String> params = parameters(line.substring(start, end > start ? end : line.length()));
            requests.add(params);

            String serial = params.getOrDefault("sn", "");
            String body = "{\"result\":\"error\",\"code\":14,\"message\":\"Licence refused: "
                    + (serial.isEmpty() ? "no serial" : serial).replace("\\", "\\\\").replace("\"", "\\\"")
                    + "\",\"status\":\"blocked\"}";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = connection.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException ignored) {
        }
    }

    private static Map<String, String> parameters(String target) {
        Map<String, String> params = new HashMap<>();
        int query = target.indexOf('?');
        if (query < 0) {
            return params;
        }
        for (String pair : target.substring(query + 1).split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
