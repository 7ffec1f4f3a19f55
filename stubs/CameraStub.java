// Stand-in for the dash camera's HTTP interface (/cgi-bin/config), written for this project.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CameraStub {
    public final Map<String, String> values = new ConcurrentHashMap<>();
    private final HttpServer server;

    private CameraStub(int port) throws IOException {
        for (String kv : new String[]{"FWversion=V1.0.0", "LoopingVideo=1MIN", "ParkingMonitor=DISABLE", "GSensor=LEVEL2",
                "VoiceSwitch=ON", "TVSystem=NTSC", "CardInfo.LifeTimeTotal=3000", "CardInfo.RemainLifeTime=2900",
                "CardInfo.RemainWrGBNum=28", "CardInfo.SizeOfDevSMART=32GB"}) {
            String[] p = kv.split("=", 2);
            values.put("Camera.Menu." + p[0], p[1]);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CameraStub start(int port) throws IOException {
        return new CameraStub(port);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String body = answer(ex);
        byte[] bytes = (body == null ? "ERROR" : body).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }

    private String answer(HttpExchange ex) {
        String query = ex.getRequestURI().getRawQuery();
        if (!"GET".equals(ex.getRequestMethod()) || !"/cgi-bin/config".equals(ex.getRequestURI().getPath()) || query == null) {
            return null;
        }
        Map<String, List<String>> params = new HashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.computeIfAbsent(kv[0], k -> new ArrayList<>()).add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        List<String> action = params.getOrDefault("action", List.of());
        List<String> props = params.getOrDefault("property", List.of());
        List<String> vals = params.getOrDefault("value", List.of());
        StringBuilder out = new StringBuilder("0\nOK\n");
        if (action.equals(List.of("set")) && !props.isEmpty() && props.size() == vals.size()) {
            for (int i = 0; i < props.size(); i++) {
                values.put("Camera.Menu." + props.get(i), vals.get(i));
            }
            return out.toString();
        }
        if (action.equals(List.of("get")) && props.size() == 1 && props.get(0).endsWith(".*")) {
            String prefix = props.get(0).substring(0, props.get(0).length() - 1);
            for (Map.Entry<String, String> e : new TreeMap<>(values).entrySet()) {
                if (e.getKey().startsWith(prefix)) {
                    out.append(e.getKey()).append('=').append(e.getValue()).append('\n');
                }
            }
            return out.toString();
        }
        return null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18680;
        start(port);
        System.out.println("CameraStub listening on http://127.0.0.1:" + port + "/cgi-bin/config");
    }
}
