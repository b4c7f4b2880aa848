// Stand-ins for the app's three outside services (Mapbox Directions, Mapbox Search Box / forward geocoding and
// OpenWeatherMap), for local runs and tests; not the real services. One JDK HttpServer on 127.0.0.1, free port.
package com.almefen.gps.host.server;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServers {
    /** One endpoint: the decoded request path and query parameters in, a status and a JSON body out. */
    interface Api { Reply handle(String path, Map<String, String> query) throws Exception; }

    record Reply(int status, Object body) {
        static Reply ok(Object body) { return new Reply(200, body); }
    }

    private final HttpServer server;
    private final ExecutorService pool;

    private StubServers(HttpServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    /** Starts all endpoints on one server bound to 127.0.0.1 on a free port. */
    public static StubServers start() throws IOException { return start(0); }

    public static StubServers start(int port) throws IOException {
        List<Place> places = Place.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        DirectionsApi directions = new DirectionsApi();
        SearchApi search = new SearchApi(places);
        WeatherApi weather = new WeatherApi(places);
        route(server, "/directions/v5/mapbox/", directions::handle);
        route(server, "/search/searchbox/v1/category/", search::category);
        route(server, "/search/v1/forward", search::forward);
        route(server, "/data/2.5/", weather::handle);
        route(server, "/", (path, q) -> new Reply(404, Json.obj("message", "Not Found")));
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-servers");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return new StubServers(server, pool);
    }

    /** For example "http://127.0.0.1:40123"; every endpoint path hangs off it. */
    public String baseUrl() {
        InetSocketAddress a = server.getAddress();
        return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Runs the servers until the process is stopped; -Dstubs.port=N picks a fixed port instead of a free one. */
    public static void main(String[] args) throws Exception {
        StubServers s = start(Integer.getInteger("stubs.port", 0));
        System.out.println("Stub servers listening on " + s.baseUrl());
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        Thread.currentThread().join();
    }

    private static void route(HttpServer server, String prefix, Api api) {
        server.createContext(prefix, exchange -> {
            Reply reply;
            try {
                reply = !exchange.getRequestMethod().equals("GET") ? new Reply(405, Json.obj("message", "Method Not Allowed"))
                        : api.handle(exchange.getRequestURI().getPath(), query(exchange.getRequestURI().getRawQuery()));
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, Json.obj("message", String.valueOf(e)));
            }
            byte[] bytes = Json.write(reply.body()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(bytes); }
        });
    }

    /** Query string to a map; "%2C" and "+" are decoded, a repeated key keeps its first value. */
    static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            String k = eq < 0 ? part : part.substring(0, eq), v = eq < 0 ? "" : part.substring(eq + 1);
            q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** "lng,lat" to {lng, lat}, or null when it is not two numbers within range. */
    static double[] lngLat(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        if (p.length != 2) return null;
        try {
            double lng = Double.parseDouble(p[0].trim()), lat = Double.parseDouble(p[1].trim());
            return Math.abs(lng) <= 180 && Math.abs(lat) <= 90 ? new double[] {lng, lat} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static int intParam(Map<String, String> q, String key, int dflt, int min, int max) {
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(q.get(key).trim())));
        } catch (RuntimeException e) {
            return dflt;
        }
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }
}
