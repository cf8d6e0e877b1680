// Stand-in for the app's API server (the maker's server, not to be had): JDK only, state in memory,
// doctors read from <dataDir>/doctors.json. Every request needs a "token" header; the token names the user.
// Replies are {"code":200,"msg":...,"data":...}; any other code is a refusal or an error.
// Run alone: java stubs/console/com/zalvero/realmerit/server/ApiServer.java <port> [dataDir]
package com.zalvero.realmerit.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ApiServer {
    /** Key of the RTC user sign: Base64(HMAC-SHA256(key, userId)). */
    public static final String SIGN_KEY = "realmerit-rtc-sign-key";

    private final HttpServer server;
    private final List<Map<String, Object>> doctors;
    private final Map<String, Set<String>> pushIds = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> readRecords = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Set<String>> invitations = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/server");
        s.start();
        System.out.println("ApiServer: apiUrl http://127.0.0.1:" + s.getPort() + "/");
    }

    @SuppressWarnings("unchecked")
    public ApiServer(int port, String dataDir) throws IOException {
        doctors = (List<Map<String, Object>>) parse(Files.readString(Path.of(dataDir, "doctors.json")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() { server.start(); }

    public void stop() { server.stop(0); }

    public int getPort() { return server.getAddress().getPort(); }

    /** Push ids the user (token) holds. */
    public Set<String> pushIds(String user) { return Set.copyOf(pushIds.getOrDefault(user, Set.of())); }

    /** Read records stored, each with the "user" who sent it. */
    public List<Map<String, Object>> readRecords() { synchronized (readRecords) { return new ArrayList<>(readRecords); } }

    /** Doctor ids invited to the meeting. */
    public Set<String> invitations(String meetingId) { return Set.copyOf(invitations.getOrDefault(meetingId, Set.of())); }

    private void handle(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = ex.getRequestHeaders().getFirst("token");
        Map<String, Object> reply;
        if (user == null || user.isEmpty()) {
            reply = reply(401, "token required", null);
        } else {
            try {
                reply = route(ex.getRequestMethod() + " " + ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()), body, user);
            } catch (RuntimeException e) {
                reply = reply(400, "bad request: " + e, null);
            }
        }
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " token=" + user + " " + body + " -> " + write(reply));
        byte[] out = write(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> route(String call, Map<String, String> query, String body, String user) {
        switch (call) {
            case "POST /tpns/register": {
                List<String> ids = (List<String>) ((Map<String, Object>) parse(body)).get("regIds");
                if (ids == null || ids.isEmpty()) return reply(400, "regIds required", null);
                pushIds.computeIfAbsent(user, u -> ConcurrentHashMap.newKeySet()).addAll(ids);
                return reply(200, "registered", null);
            }
            case "POST /tpns/remove": {
                String regId = query.get("regId");
                if (regId == null) return reply(400, "regId required", null);
                Set<String> ids = pushIds.get(user);
                return ids != null && ids.remove(regId) ? reply(200, "removed", null) : reply(404, "regId not registered", null);
            }
            case "POST /readRecord/add": {
                Map<String, Object> record = (Map<String, Object>) parse(body);
                if (record.get("fileId") == null) return reply(400, "fileId required", null);
                record.put("user", user);
                readRecords.add(record);
                return reply(200, "saved", null);
            }
            case "GET /doctor/list": {
                String text = query.getOrDefault("searchText", "").toLowerCase();
                List<Map<String, Object>> found = doctors.stream()
                        .filter(d -> (d.get("name") + " " + d.get("jobTitle") + " " + d.get("hospitalName")).toLowerCase().contains(text))
                        .collect(Collectors.toList());
                return reply(200, "ok", found);
            }
            case "GET /rtc/sign": {
                String userId = query.get("userId");
                if (userId == null || userId.isEmpty()) return reply(400, "userId required", null);
                return reply(200, sign(userId), null);
            }
            case "POST /meeting/invite": {
                String meetingId = query.get("meetingId");
                List<Object> ids = (List<Object>) parse(body);
                if (meetingId == null || ids.isEmpty()) return reply(400, "meetingId and doctor ids required", null);
                for (Object id : ids) {
                    if (doctors.stream().noneMatch(d -> id.equals(d.get("id")))) return reply(404, "unknown doctor " + id, null);
                }
                invitations.computeIfAbsent(meetingId, m -> ConcurrentHashMap.newKeySet()).addAll((List<String>) (List<?>) ids);
                return reply(200, "invited", null);
            }
            default:
                return reply(404, "no such endpoint: " + call, null);
        }
    }

    public static String sign(String userId) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGN_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(userId.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        if (data != null) m.put("data", data);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    // ---- minimal JSON (objects, arrays, strings, numbers, true/false/null) ----

    static Object parse(String s) {
        int[] p = {0};
        Object v = value(s, p);
        skipSpace(s, p);
        if (p[0] != s.length()) throw new IllegalArgumentException("trailing JSON at " + p[0]);
        return v;
    }

    private static void skipSpace(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) p[0]++;
    }

    private static Object value(String s, int[] p) {
        skipSpace(s, p);
        if (p[0] >= s.length()) throw new IllegalArgumentException("JSON ends early");
        char c = s.charAt(p[0]);
        if (c == '{' || c == '[') {
            boolean object = c == '{';
            Map<String, Object> map = new LinkedHashMap<>();
            List<Object> list = new ArrayList<>();
            p[0]++;
            skipSpace(s, p);
            if (s.charAt(p[0]) == (object ? '}' : ']')) { p[0]++; return object ? map : list; }
            while (true) {
                if (object) {
                    Object key = value(s, p);
                    skipSpace(s, p);
                    if (!(key instanceof String) || s.charAt(p[0]++) != ':') throw new IllegalArgumentException("bad JSON object at " + p[0]);
                    map.put((String) key, value(s, p));
                } else {
                    list.add(value(s, p));
                }
                skipSpace(s, p);
                char next = s.charAt(p[0]++);
                if (next == (object ? '}' : ']')) return object ? map : list;
                if (next != ',') throw new IllegalArgumentException("bad JSON at " + p[0]);
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            p[0]++;
            while (true) {
                char ch = s.charAt(p[0]++);
                if (ch == '"') return sb.toString();
                if (ch != '\\') { sb.append(ch); continue; }
                char e = s.charAt(p[0]++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16)); p[0] += 4; break;
                    default: sb.append(e);
                }
            }
        }
        int start = p[0];
        while (p[0] < s.length() && "+-.0123456789eEtrufalsn".indexOf(s.charAt(p[0])) >= 0) p[0]++;
        String word = s.substring(start, p[0]);
        switch (word) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            default:
                if (word.matches("-?\\d+")) return Long.parseLong(word);
                return Double.parseDouble(word);
        }
    }

    static String write(Object v) {
        if (v == null || v instanceof Number || v instanceof Boolean) return String.valueOf(v);
        if (v instanceof Map) {
            return ((Map<?, ?>) v).entrySet().stream()
                    .map(e -> write(String.valueOf(e.getKey())) + ":" + write(e.getValue()))
                    .collect(Collectors.joining(",", "{", "}"));
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(ApiServer::write).collect(Collectors.joining(",", "[", "]"));
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : v.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }
}
