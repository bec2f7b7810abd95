package com.seldalia.backend;

import com.seldalia.nativesdk.classes.Constants;
import com.seldalia.nativesdk.lib.Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the SDK's own backend (not the real service): one small HTTP server on this
 * machine (localhost, PORT; the API strings in res/values point here). State lives in memory; the
 * server-side data (latest app version, crossing list, payment products) comes from
 * stubs/backend-data.json. Each area registers its routes: BackendUsers, BackendPayment,
 * BackendScreens; the report endpoint is here.
 */
public class Backend {
    public static final int PORT = 18093;
    private static final String DATA_FILE = "stubs/backend-data.json";
    private static final Map<String, Handler> sRoutes = new ConcurrentHashMap<>();
    private static HttpServer sServer;
    /** Reports received on /report, in order. */
    public static final List<Map<String, String>> REPORTS = new ArrayList<>();

    public interface Handler {
        Reply handle(Req req) throws Exception;
    }

    public static final class Req {
        public String method;
        public String path;
        public Map<String, String> query = new HashMap<>();
        public Map<String, String> form = new HashMap<>();
        public String body = "";
        private Map<String, List<String>> mHeaders;

        public JSONObject json() {
            try {
                return new JSONObject(body);
            } catch (Exception e) {
                return new JSONObject();
            }
        }

        public String header(String name) {
            List<String> values = mHeaders.get(name);
            return values == null || values.isEmpty() ? "" : values.get(0);
        }

        /** A parameter from the query, else the form, else the JSON body; "" when absent. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            return json().optString(name, "");
        }
    }

    public static final class Reply {
        final int status;
        final String body;
        final String type;

        Reply(int status, String body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    public static synchronized void start() {
        if (sServer != null) return;
        try {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in cannot listen on port " + PORT, e);
        }
        sServer.createContext("/", Backend::serve);
        sServer.setExecutor(Executors.newCachedThreadPool());
        route("/report", Backend::report);
        BackendUsers.register();
        BackendPayment.register();
        BackendScreens.register();
        sServer.start();
    }

    public static void route(String path, Handler handler) {
        sRoutes.put(path, handler);
    }

    public static Reply json(Object value) {
        return new Reply(200, value.toString(), "application/json");
    }

    public static Reply reply(int status, String value) {
        return new Reply(status, value, "text/plain");
    }

    /** The server-side data file, read anew on each call. */
    public static JSONObject data() {
        try {
            return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        Req req = new Req();
        req.method = exchange.getRequestMethod();
        req.path = exchange.getRequestURI().getPath();
        req.mHeaders = exchange.getRequestHeaders();
        parse(exchange.getRequestURI().getRawQuery(), req.query);
        req.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (req.header("Content-Type").startsWith("application/x-www-form-urlencoded")) {
            parse(req.body, req.form);
        }
        Handler handler = sRoutes.get(req.path);
        Reply reply;
        try {
            reply = handler == null ? reply(404, "not found: " + req.path) : handler.handle(req);
        } catch (Exception e) {
            reply = reply(500, String.valueOf(e));
        }
        byte[] out = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.type + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** ReportApi's facts, signed as md5(sorted key=value& pairs + API_SECRET). */
    private static Reply report(Req req) throws Exception {
        Map<String, String> facts = new TreeMap<>(req.form);
        String sign = facts.remove("sign");
        if (sign == null || !sign.equals(Util.md5(Util.sortKeyValue(facts) + Constants.API_SECRET))) {
            return json(new JSONObject().put("code", 1).put("msg", "bad sign"));
        }
        synchronized (REPORTS) {
            REPORTS.add(facts);
        }
        return json(new JSONObject().put("code", 0));
    }
}
