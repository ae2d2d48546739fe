/*
 * Stand-in for the WithHug promotion (ad) server, which can't be had here. It is not that
 * service: it serves the game and banner list and the banner numbers from the data files beside
 * it, the placeholder banner images, and records the click reports.
 * Run: java stubs/WithHugServer.java PORT [DATA_DIR]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WithHugServer {
    private final HttpServer server;
    private final Path dir;
    public final String address;
    /** The list and the banner numbers served; read from withHUG_list.json and withHUG_api.json. */
    public String list;
    public String api;
    public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<>());
    /** How long, in milliseconds, a banner image waits before it is sent, as on a slow network. */
    public volatile long delay;

    public WithHugServer(int port, Path dir) throws IOException {
        this.dir = dir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        address = "127.0.0.1:" + server.getAddress().getPort();
        list = read("withHUG_list.json").replace("{host}", address);
        api = read("withHUG_api.json");
        server.createContext("/updator/withHUG_server_info.php", ex -> send(ex, "[\"" + address + "\"]"));
        server.createContext("/updator/withHUG_list.php", ex -> send(ex, list));
        server.createContext("/updator/withHUG_api.php", ex -> send(ex, api));
        server.createContext("/updator/withHUG_updator.php", ex -> {
            Map<String, String> report = form(ex);
            reports.add(report);
            System.out.println("report " + report);
            send(ex, "");
        });
        server.createContext("/banner/", ex -> {
            Path file = dir.resolve(Paths.get(ex.getRequestURI().getPath()).getFileName());
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (Files.isRegularFile(file)) {
                send(ex, Files.readAllBytes(file));
            } else {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            }
        });
        server.start();
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                String[] kv = pair.split("=", 2);
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void send(HttpExchange ex, String body) throws IOException {
        send(ex, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WithHugServer server = new WithHugServer(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs"));
        System.out.println("WithHug stand-in serving at http://" + server.address
                + "/updator/withHUG_server_info.php");
    }
}
