/*
 * Serves an HTTP imitation of the leads service and its OAuth sign-in from one object whose whole
 * state lives in memory. Construction reads the seed JSON, replays each seeded capture through the
 * same store step that posted captures use, then binds a loopback socket on a port the system
 * picks. Every request runs through one synchronized handler, so requests and the test helpers
 * never interleave. The handler sends /oauth/ paths to the token, authorize, callback and logout
 * routes and /api/ paths to the API routes. The event setting call needs a client-credential
 * token, and every other API call needs an unexpired user token. Captures are kept per setting and
 * user, keyed by ticket, and are merged with the visitor's fields each time they are served or
 * exported.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stands in for the leads service and its OAuth endpoints, which cannot be reached here: a small
 * working replacement for runs and tests. It listens on 127.0.0.1 (a free port), keeps its state
 * in memory, seeded from the class-path file /leads-service.json, and points the app's address
 * setting (system properties leads.service.url and leads.auth.url) at itself.
 */
public class LeadsStubServer {

    private static final long TOKEN_LIFE_MS = 3600 * 1000L;
    private static final Gson GSON = new Gson();

    /** An issued token; a null userId marks a client-credential token. */
    private static class Token {
        String access;
        String refresh;
        String userId;
        long issuedAt;
    }

    private final HttpServer mServer;
    private final JsonArray mUsers;
    private final JsonArray mEvents;
    /** Live tokens by access token; revoking removes them. */
    private final Map<String, Token> mTokens = new HashMap<>();
    /** One-time authorization codes: code -> user id. */
    private final Map<String, String> mCodes = new HashMap<>();
    /** "settingId/userId" -> ticket -> stored capture (form answers nested under form_data). */
    private final Map<String, Map<String, JsonObject>> mCaptures = new HashMap<>();
    /** "settingId/userId" -> goal; unset falls back to the user's seeded goal. */
    private final Map<String, String> mGoals = new HashMap<>();
    /** The page of every captures request, in order. */
    private final List<Integer> mCapturePages = new ArrayList<>();
    /** Test knobs: a page size that overrides the asked limit (0: none), a page answered with an
     *  array, pages without their paginate object. */
    private int mPageSize;
    private int mBrokenPage;
    private boolean mNoPaginate;
    private int mNextId = 1;

    public static LeadsStubServer start() throws IOException {
        LeadsStubServer server = new LeadsStubServer();
        System.setProperty("leads.service.url", server.baseUrl() + "api/");
        System.setProperty("leads.auth.url", server.baseUrl());
        return server;
    }

    /** Starts the server alone; its dispatcher thread keeps the JVM running until killed. */
    public static void main(String[] args) throws IOException {
        System.out.println(start().baseUrl());
    }

    private LeadsStubServer() throws IOException {
        JsonObject seed;
        try (Reader reader = new InputStreamReader(
                LeadsStubServer.class.getResourceAsStream("/leads-service.json"), StandardCharsets.UTF_8)) {
            seed = GSON.fromJson(reader, JsonObject.class);
        }
        mUsers = seed.getAsJsonArray("users");
        mEvents = seed.getAsJsonArray("events");
        // Seeded captures go through the same path as posted ones.
        for (JsonElement event : mEvents) {
            for (JsonElement capture : event.getAsJsonObject().getAsJsonArray("captures")) {
                store(event.getAsJsonObject(), capture.getAsJsonObject().get("user_id").getAsString(),
                        capture.getAsJsonObject());
            }
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Test helper: every token issued so far expires, as if an hour had passed. */
    public synchronized void expireTokens() {
        for (Token token : mTokens.values()) {
            token.issuedAt -= TOKEN_LIFE_MS;
        }
    }

    /** Test helper: the captures stored for an event setting, of every user, as served. */
    public synchronized List<JsonObject> captures(String settingId) {
        List<JsonObject> result = new ArrayList<>();
        JsonObject event = find(mEvents, "id", settingId);
        for (Map.Entry<String, Map<String, JsonObject>> entry : mCaptures.entrySet()) {
            if (entry.getKey().startsWith(settingId + "/")) {
                for (JsonObject capture : entry.getValue().values()) {
                    result.add(served(event, capture));
                }
            }
        }
        return result;
    }

    /** Test helper: captures pages of this many records, whatever limit is asked (0: as asked). */
    public synchronized void setPageSize(int size) {
        mPageSize = size;
    }

    /** Test helper: this captures page (0: none) is answered with a JSON array, not an object. */
    public synchronized void breakPage(int page) {
        mBrokenPage = page;
    }

    /** Test helper: from now on captures pages come without their paginate object. */
    public synchronized void dropPaginate() {
        mNoPaginate = true;
    }

    /** Test helper: the page of every captures request so far, in order. */
    public synchronized List<Integer> capturePages() {
        return new ArrayList<>(mCapturePages);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/oauth/")) {
                auth(ex, ex.getRequestMethod() + " " + path.substring(7), query);
            } else if (path.startsWith("/api/")) {
                api(ex, ex.getRequestMethod(), path.substring(5).split("/"), query);
            } else {
                send(ex, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            send(ex, 500, error(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void auth(HttpExchange ex, String route, Map<String, String> query) throws IOException {
        switch (route) {
            case "POST token":
                issueToken(ex, parseForm(body(ex)));
                break;
            case "GET authorize": {
                // Stands in for the sign-in page: no password, the user is the one named in
                // login_params (base64 of "action=..&event_code=..&email=.."), else the first.
                if (find(mEvents, "code", query.get("event_code")) == null) {
                    send(ex, 404, error("unknown event code"));
                    break;
                }
                JsonObject user = mUsers.get(0).getAsJsonObject();
                if (query.get("login_params") != null) {
                    String params = new String(Base64.getMimeDecoder().decode(query.get("login_params")),
                            StandardCharsets.UTF_8);
                    JsonObject named = find(mUsers, "email", parseForm(params.trim()).get("email"));
                    user = named != null ? named : user;
                }
                String code = UUID.randomUUID().toString();
                mCodes.put(code, user.get("id").getAsString());
                ex.getResponseHeaders().set("Location", baseUrl() + "oauth/callback?code=" + code);
                ex.sendResponseHeaders(302, -1);
                break;
            }
            case "GET callback": {
                byte[] page = "<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                ex.sendResponseHeaders(200, page.length);
                ex.getResponseBody().write(page);
                break;
            }
            case "POST logout": {
                Token token = token(ex);
                if (token == null || token.userId == null) {
                    send(ex, 401, error("unauthorized"));
                } else {
                    mTokens.remove(token.access);
                    JsonObject result = new JsonObject();
                    result.addProperty("status", true);
                    send(ex, 200, result);
                }
                break;
            }
            default:
                send(ex, 404, error("not found"));
        }
    }

    private void issueToken(HttpExchange ex, Map<String, String> form) throws IOException {
        String grant = String.valueOf(form.get("grant_type"));
        if (grant.equals("client_credentials")) {
            // An app credential, whatever the code: an unknown code fails at the setting call.
            send(ex, 200, issue(null));
        } else if (grant.equals("authorization_code")) {
            String userId = mCodes.remove(String.valueOf(form.get("code")));
            send(ex, userId == null ? 401 : 200, userId == null ? error("invalid code") : issue(userId));
        } else if (grant.equals("refresh_token")) {
            Token old = null;
            for (Token token : mTokens.values()) {
                if (token.refresh != null && token.refresh.equals(form.get("refresh_token"))) {
                    old = token;
                }
            }
            if (old == null) {
                send(ex, 401, error("invalid refresh token"));
            } else {
                mTokens.remove(old.access);
                send(ex, 200, issue(old.userId));
            }
        } else {
            send(ex, 400, error("unsupported grant_type"));
        }
    }

    /** A user token comes with a refresh token; a client-credential token (null user) without. */
    private JsonObject issue(String userId) {
        Token token = new Token();
        token.access = UUID.randomUUID().toString();
        token.refresh = userId == null ? null : UUID.randomUUID().toString();
        token.userId = userId;
        token.issuedAt = System.currentTimeMillis();
        mTokens.put(token.access, token);
        JsonObject json = new JsonObject();
        json.addProperty("token_type", "Bearer");
        json.addProperty("access_token", token.access);
        if (token.refresh != null) {
            json.addProperty("refresh_token", token.refresh);
        }
        json.addProperty("expires_in", TOKEN_LIFE_MS / 1000);
        return json;
    }

    /** The live, unexpired token the request carries ("Authorization: <type> <token>"), or null. */
    private Token token(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        Token token = header == null ? null : mTokens.get(header.substring(header.lastIndexOf(' ') + 1));
        return token == null || System.currentTimeMillis() - token.issuedAt >= TOKEN_LIFE_MS ? null : token;
    }

    private void api(HttpExchange ex, String method, String[] path, Map<String, String> query) throws IOException {
        Token token = token(ex);
        if (path.length == 3 && path[0].equals("events") && path[2].equals("setting") && method.equals("GET")) {
            JsonObject event = find(mEvents, "code", path[1]);
            if (token == null || token.userId != null) {
                send(ex, 401, error("client credential needed"));
            } else if (event == null) {
                send(ex, 404, error("unknown event code"));
            } else {
                JsonObject setting = event.deepCopy();
                setting.remove("visitors");
                setting.remove("captures");
                send(ex, 200, setting);
            }
            return;
        }
        if (token == null || token.userId == null) {
            send(ex, 401, error("unauthorized"));
            return;
        }
        JsonObject user = find(mUsers, "id", token.userId);
        if (path.length == 1 && path[0].equals("me") && method.equals("GET")) {
            JsonObject me = user.deepCopy();
            me.remove("goal");
            send(ex, 200, me);
            return;
        }
        JsonObject event = path.length >= 3 && path[0].equals("settings") ? find(mEvents, "id", path[1]) : null;
        if (event == null) {
            send(ex, 404, error("not found"));
            return;
        }
        String key = path[1] + "/" + token.userId;
        Map<String, JsonObject> mine = mCaptures.getOrDefault(key, new LinkedHashMap<>());
        String route = method + " " + path[2] + (path.length == 4 ? "/*" : path.length > 4 ? "/*/*" : "");
        switch (route) {
            case "GET captures": {
                int page = Integer.parseInt(query.getOrDefault("page", "1"));
                mCapturePages.add(page);
                if (page == mBrokenPage) {
                    send(ex, 200, new JsonArray());
                    break;
                }
                int limit = mPageSize > 0 ? mPageSize : Integer.parseInt(query.getOrDefault("limit", "300"));
                List<JsonObject> all = new ArrayList<>(mine.values());
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * limit; i >= 0 && i < Math.min(all.size(), page * limit); i++) {
                    data.add(served(event, all.get(i)));
                }
                JsonObject paginate = new JsonObject();
                paginate.addProperty("current_page", page);
                paginate.addProperty("last_page", Math.max(1, (all.size() + limit - 1) / limit));
                paginate.addProperty("total", all.size());
                JsonObject result = new JsonObject();
                result.add("data", data);
                if (!mNoPaginate) {
                    result.add("paginate", paginate);
                }
                send(ex, 200, result);
                break;
            }
            case "POST captures": {
                JsonObject capture;
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.contains("json")) {
                    capture = GSON.fromJson(body(ex), JsonObject.class);
                } else {
                    // The form-encoded post names its note "notes"; "data" is kept as sent.
                    Map<String, String> form = parseForm(body(ex));
                    capture = new JsonObject();
                    capture.addProperty("visitor_scan_value", form.get("visitor_scan_value"));
                    capture.addProperty("note", form.get("notes"));
                    capture.addProperty("data", form.get("data"));
                }
                JsonObject stored = store(event, token.userId, capture);
                send(ex, stored == null ? 404 : 200, stored == null ? error("unknown ticket") : served(event, stored));
                break;
            }
            case "GET visitors/*": {
                JsonObject visitor = visitor(event, path[3]);
                if (visitor == null) {
                    send(ex, 404, error("unknown ticket"));
                } else {
                    visitor.addProperty("captured", mine.containsKey(path[3]) ? 1 : 0);
                    send(ex, 200, visitor);
                }
                break;
            }
            case "GET exhibitor":
            case "POST exhibitor": {
                if (method.equals("POST")) {
                    // The app sends its goal as JSON text in the field: goal={"goal":"50"}.
                    String sent = parseForm(body(ex)).get("goal");
                    mGoals.put(key, sent.startsWith("{")
                            ? GSON.fromJson(sent, JsonObject.class).get("goal").getAsString() : sent);
                }
                JsonObject goal = new JsonObject();
                goal.addProperty("goal", mGoals.getOrDefault(key, user.get("goal").getAsString()));
                send(ex, 200, goal);
                break;
            }
            case "POST export": {
                Set<String> columns = new LinkedHashSet<>(List.of("ticket_no", "attendee_no"));
                for (JsonElement field : event.getAsJsonArray("visible_fields")) {
                    columns.add(field.getAsJsonObject().get("name").getAsString());
                }
                columns.add("note");
                columns.add("rate");
                JsonArray fields = event.has("form") && event.get("form").isJsonObject()
                        ? event.getAsJsonObject("form").getAsJsonArray("fields") : new JsonArray();
                for (JsonElement field : fields) {
                    if (!field.getAsJsonObject().get("type").getAsString().equals("section_break")) {
                        columns.add("form_" + field.getAsJsonObject().get("name").getAsString());
                    }
                }
                columns.add("created_at");
                columns.add("updated_at");
                File file = File.createTempFile("leads-export-", ".csv");
                try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
                    writer.write(csvLine(columns, null));
                    for (JsonObject capture : mine.values()) {
                        writer.write(csvLine(columns, served(event, capture)));
                    }
                }
                JsonObject result = new JsonObject();
                result.addProperty("file", file.getAbsolutePath());
                result.addProperty("rows", mine.size());
                send(ex, 200, result);
                break;
            }
            default:
                send(ex, 404, error("not found"));
        }
    }

    /**
     * Stores a capture or updates the one with the same visitor_scan_value: note, rate and data
     * when given, form answers merged by name. Null for a ticket the event does not know.
     */
    private JsonObject store(JsonObject event, String userId, JsonObject in) {
        JsonElement scan = in.get("visitor_scan_value");
        String ticket = scan == null || scan.isJsonNull() ? null : scan.getAsString();
        if (visitor(event, ticket) == null) {
            return null;
        }
        Map<String, JsonObject> captures = mCaptures.computeIfAbsent(
                event.get("id").getAsString() + "/" + userId, k -> new LinkedHashMap<>());
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject stored = captures.get(ticket);
        if (stored == null) {
            stored = new JsonObject();
            stored.addProperty("id", String.valueOf(mNextId++));
            stored.addProperty("visitor_scan_value", ticket);
            stored.addProperty("note", "");
            stored.addProperty("rate", "0");
            stored.addProperty("created_at", now);
            stored.add("form_data", new JsonObject());
            captures.put(ticket, stored);
        }
        for (String name : new String[]{"note", "rate", "data"}) {
            if (in.has(name) && !in.get(name).isJsonNull()) {
                stored.add(name, in.get(name));
            }
        }
        if (in.has("form_data") && in.get("form_data").isJsonObject()) {
            for (Map.Entry<String, JsonElement> answer : in.getAsJsonObject("form_data").entrySet()) {
                stored.getAsJsonObject("form_data").add(answer.getKey(), answer.getValue());
            }
        }
        stored.addProperty("updated_at", now);
        return stored;
    }

    /** The stored capture merged with its visitor's fields, form answers as flat form_<name>. */
    private JsonObject served(JsonObject event, JsonObject stored) {
        JsonObject record = visitor(event, stored.get("visitor_scan_value").getAsString());
        for (Map.Entry<String, JsonElement> entry : stored.entrySet()) {
            if (!entry.getKey().equals("form_data")) {
                record.add(entry.getKey(), entry.getValue());
            }
        }
        for (Map.Entry<String, JsonElement> answer : stored.getAsJsonObject("form_data").entrySet()) {
            record.add("form_" + answer.getKey(), answer.getValue());
        }
        return record;
    }

    /** A copy of the event's visitor with every visible field ("" when the visitor has none), or null. */
    private JsonObject visitor(JsonObject event, String ticket) {
        JsonObject visitor = find(event.getAsJsonArray("visitors"), "ticket_no", ticket);
        if (visitor == null) {
            return null;
        }
        visitor = visitor.deepCopy();
        for (JsonElement field : event.getAsJsonArray("visible_fields")) {
            String name = field.getAsJsonObject().get("name").getAsString();
            if (!visitor.has(name)) {
                visitor.addProperty(name, "");
            }
        }
        return visitor;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement item : list) {
            JsonElement found = item.getAsJsonObject().get(key);
            if (found != null && !found.isJsonNull() && found.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** One CSV line, every value quoted; a null record gives the header. */
    private static String csvLine(Set<String> columns, JsonObject record) {
        List<String> cells = new ArrayList<>();
        for (String column : columns) {
            JsonElement value = record == null ? null : record.get(column);
            String text = record == null ? column : value == null || value.isJsonNull() ? "" : value.getAsString();
            cells.add("\"" + text.replace("\"", "\"\"") + "\"");
        }
        return String.join(",", cells) + "\n";
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> values = new LinkedHashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        return json;
    }

    private static void send(HttpExchange ex, int code, JsonElement body) throws IOException {
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
