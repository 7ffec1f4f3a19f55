// Stand-in for the app's update server, written for this project (GET /check, GET /app.apk).
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;

public class UpdateStub {
    private final HttpServer server;
    public final int port;

    private UpdateStub(HttpServer server) {
        this.server = server;
        this.port = server.getAddress().getPort();
    }

    public static UpdateStub start(int port, int versionCode, String versionName, String message, File apk) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final UpdateStub stub = new UpdateStub(server);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            int code = 200;
            byte[] body;
            if (path.equals("/check")) {
                Properties p = new Properties();
                p.setProperty("versionCode", String.valueOf(versionCode));
                p.setProperty("versionName", versionName);
                p.setProperty("updateMessage", message);
                p.setProperty("url", "http://127.0.0.1:" + stub.port + "/app.apk");
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                p.store(buf, null);
                body = buf.toByteArray();
            } else if (path.equals("/app.apk")) {
                body = Files.readAllBytes(apk.toPath());
            } else {
                code = 404;
                body = "ERROR".getBytes();
            }
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        File apk;
        if (args.length > 4) {
            apk = new File(args[4]);
        } else {
            apk = File.createTempFile("app", ".apk");
            apk.deleteOnExit();
            Files.write(apk.toPath(), new byte[100 * 1024]);
        }
        UpdateStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 18681, args.length > 1 ? Integer.parseInt(args[1]) : 2,
                args.length > 2 ? args[2] : "1.1", args.length > 3 ? args[3] : "Bug fixes", apk);
        System.out.println("UpdateStub on http://127.0.0.1:" + stub.port);
    }
}
