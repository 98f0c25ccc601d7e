// Replaces the app's backend https://api.service.example (every path of app/api/ApiService.kt)
// and the WordPress terms page https://www.app-site.example/wp-json/wp/v2/pages/2928, which
// cannot be had: a small in-memory server on 127.0.0.1, seeded from stubs/server/seed.json.
// Calls under /_test/ are for tests only; the app never makes them.
package com.zenrivel.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public final class BackendServer {

    private static BackendServer instance;

    /** Starts the server on a free port of 127.0.0.1 with the bundled seed; returns its base URL. */
    public static synchronized String start() throws IOException {
        return start(0, null);
    }

    /** port 0 picks a free port; seedPath null loads the bundled seed. Returns the base URL. */
    public static synchronized String start(int port, String seedPath) throws IOException {
        if (instance == null) instance = new BackendServer(port, seedPath);
        return instance.base;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.http.stop(0);
            instance = null;
        }
    }

    /** Arguments: [port [seed.json path]]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : null);
        System.out.println(url);
    }

    // ---------------------------------------------------------------- state

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Set<String> SERVER_OWNED = Set.of("id", "user_id", "email", "subscription",
            "subscription_end", "start_date", "override_start_date", "features", "coaching_enabled",
            "community", "power_points", "saboteurs_assessment", "username", "display_name", "name", "user");
    private static final String[] SAGE = {"explore", "innovate", "activate", "empathize", "navigate"};

    private final HttpServer http;
    private final String base;
    private final String seedPath;
    private final Random random = new Random();
    private JsonObject seed;
    private final Map<String, JsonObject> users = new LinkedHashMap<>();   // by lower-case email
    private final Map<String, JsonObject> byId = new HashMap<>();
    private final Map<String, Object[]> tokens = new HashMap<>();          // access token -> {email, expiry ms}
    private final Map<String, String> refreshTokens = new HashMap<>();     // refresh token -> email
    private final Map<String, JsonObject> uploads = new HashMap<>();       // id -> {kind, owner, content_type}
    private final Map<String, byte[]> uploadData = new HashMap<>();
    private final List<JsonObject> posts = new ArrayList<>();
    private final List<JsonObject> groups = new ArrayList<>();
    private int seq;

    private BackendServer(int port, String seedPath) throws IOException {
        this.seedPath = seedPath;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        load();
        http.createContext("/", this::handle);
        http.start();
    }

    private String readSeed() throws IOException {
        if (seedPath != null) return Files.readString(Path.of(seedPath));
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of("stubs/server/seed.json"));
    }

    private void load() throws IOException {
        seed = JsonParser.parseString(readSeed().replace("{base}", base)).getAsJsonObject();
        users.clear(); byId.clear(); tokens.clear(); refreshTokens.clear();
        uploads.clear(); uploadData.clear(); posts.clear(); groups.clear();
        seq = 100;
        LocalDate today = LocalDate.now();
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject().deepCopy();
            JsonObject profile = seed.getAsJsonObject("profile_defaults").deepCopy();
            merge(profile, obj(u, "profile"), false);
            u.add("profile", profile);
            if (u.has("start_offset_days"))
                profile.addProperty("start_date", today.plusDays(u.get("start_offset_days").getAsLong()).toString());
            if (u.has("subscription_end_offset_days")) {
                profile.add("subscription", o("end", today.plusDays(u.get("subscription_end_offset_days").getAsLong()).toString(),
                        "coached", u.has("subscription_coached") && u.get("subscription_coached").getAsBoolean()));
            }
            JsonArray pause = new JsonArray();
            for (JsonElement off : arr(u, "pause_day_offsets")) pause.add(today.plusDays(off.getAsLong()).toString());
            u.add("pause_days", pause);
            for (String k : new String[]{"following", "requested", "muted_users", "muted_groups", "pq_logs",
                    "power_logs", "progresses", "notifications", "fcm_tokens"})
                if (!u.has(k)) u.add(k, new JsonArray());
            for (String k : new String[]{"days", "substitutions", "power_points"}) u.add(k, new JsonObject());
            JsonObject dayOffsets = obj(u, "day_offsets");
            if (dayOffsets != null) // progress seeded by day offset: {"-1": {"reflection": {...}}}
                for (Map.Entry<String, JsonElement> d : dayOffsets.entrySet())
                    obj(u, "days").add(today.plusDays(Long.parseLong(d.getKey())).toString(), d.getValue());
            for (JsonElement l : arr(u, "pq_logs")) {
                JsonObject log = l.getAsJsonObject();
                long at = now + log.remove("created_offset_min").getAsLong() * 60000L;
                log.addProperty("created_at", at);
                log.addProperty("date", Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate().toString());
            }
            users.put(str(u, "email").toLowerCase(), u);
            byId.put(str(u, "id"), u);
        }
        for (JsonElement e : seed.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject().deepCopy();
            if (!g.has("members")) g.add("members", new JsonArray());
            groups.add(g);
        }
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            p.addProperty("created_at", now + p.get("created_offset_min").getAsLong() * 60000L);
            p.addProperty("published", true);
            for (String k : new String[]{"likes", "comments", "media"}) if (!p.has(k)) p.add(k, new JsonArray());
            for (JsonElement c : arr(p, "comments")) {
                JsonObject co = c.getAsJsonObject();
                co.addProperty("created_at", now + (co.has("created_offset_min") ? co.get("created_offset_min").getAsLong() : -1) * 60000L);
                if (!co.has("likes")) co.add("likes", new JsonArray());
            }
            posts.add(p);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private static final class Fail extends RuntimeException {
        final int status;
        final JsonObject body;

        Fail(int status, String type, String message, JsonObject details) {
            super(type);
            this.status = status;
            body = o("type", type, "message", message);
            if (details != null) body.add("details", details);
        }
    }

    private static final class Resp {
        int status = 200;
        byte[] data = new byte[0];
        String type = "application/json; charset=utf-8";
        final Map<String, String> headers = new LinkedHashMap<>();

        Resp(int status, JsonElement body) {
            this.status = status;
            if (body != null) data = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        }

        Resp(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    private final class Req {
        final String method;
        final String[] seg;
        final Map<String, String> q = new HashMap<>();
        final HttpExchange ex;
        final byte[] raw;
        final String[] p = new String[3];
        final LocalDate today = LocalDate.now();
        final long now = System.currentTimeMillis();
        JsonObject me;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            seg = path.isEmpty() ? new String[0] : path.split("/");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                q.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            raw = ex.getRequestBody().readAllBytes();
        }

        /** Matches "GET v1.4/users/ * /status"-style patterns; each "*" segment lands in p. */
        boolean is(String m, String pattern) {
            String[] ps = pattern.split("/");
            if (!m.equals(method) || ps.length != seg.length) return false;
            int n = 0;
            for (int i = 0; i < ps.length; i++) {
                if (ps[i].equals("*")) p[n++] = seg[i];
                else if (!ps[i].equals(seg[i])) return false;
            }
            return true;
        }

        JsonElement body() {
            if (raw.length == 0) return JsonNull.INSTANCE;
            try {
                return JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(400, "BR001", "Malformed JSON", null);
            }
        }

        JsonObject jo() {
            JsonElement b = body();
            return b.isJsonObject() ? b.getAsJsonObject() : new JsonObject();
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp out;
        try {
            Req r = new Req(ex);
            synchronized (this) {
                out = route(r);
            }
        } catch (Fail f) {
            out = new Resp(f.status, f.body);
        } catch (RuntimeException e) {
            out = new Resp(500, o("type", "SE001", "message", String.valueOf(e)));
        }
        out.headers.forEach((k, v) -> ex.getResponseHeaders().add(k, v));
        if (out.status == 204) {
            ex.sendResponseHeaders(204, -1);
        } else {
            ex.getResponseHeaders().add("Content-Type", out.type);
            ex.sendResponseHeaders(out.status, out.data.length == 0 ? -1 : out.data.length);
            if (out.data.length > 0) ex.getResponseBody().write(out.data);
        }
        ex.close();
    }

    private static Resp ok(JsonElement body) {
        return new Resp(200, body);
    }

    private static Resp noContent() {
        return new Resp(204, null);
    }

    private static Fail notFound(String what) {
        return new Fail(404, "NF002", what + " not found", null);
    }

    /** Lists page through X-Next-Page (an offset, sent back as "page") and X-Total. */
    private Resp page(Req r, List<JsonObject> items) {
        int per = r.q.containsKey("per_page") ? Integer.parseInt(r.q.get("per_page")) : seed.get("per_page").getAsInt();
        String pg = r.q.getOrDefault("page", "");
        int from = pg.matches("\\d+") ? Integer.parseInt(pg) : 0;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + per); i++) a.add(items.get(i));
        Resp out = ok(a);
        out.headers.put("X-Total", String.valueOf(items.size()));
        if (from + per < items.size()) out.headers.put("X-Next-Page", String.valueOf(from + per));
        return out;
    }

    // ---------------------------------------------------------------- routing

    private Resp route(Req r) throws IOException {
        if (r.seg.length > 0 && r.seg[0].equals("_test")) return testRoute(r);
        // This page answer carries only id, rendered title and rendered content, unlike the
        // WordPress REST API, whose page objects also hold fields such as date, slug, status and
        // link.
        if (r.is("GET", "wp-json/wp/v2/pages/2928"))
            return ok(o("id", 2928, "title", o("rendered", "Terms and conditions"), "content", o("rendered", str(seed, "terms_html"))));
        if (r.seg.length > 0 && r.seg[0].equals("media")) return media(r);
        if (r.is("PUT", "uploads/*")) return putUpload(r, r.p[0]);
        if (r.is("GET", "uploads/*")) {
            byte[] data = uploadData.get(r.p[0]);
            if (data == null) throw notFound("File");
            return new Resp(data, str(uploads.get(r.p[0]), "content_type"));
        }
        if (r.seg.length == 0 || !r.seg[0].equals("v1.4")) throw notFound("Path");
        checkVersion(r);
        // public endpoints (ApiUriMatcher codes 1-5)
        if (r.is("GET", "v1.4/users/*/status")) return emailStatus(r.p[0]);
        if (r.is("POST", "v1.4/users")) return signUp(r.jo());
        if (r.is("POST", "v1.4/auth/tokens")) return createToken(r.jo());
        if (r.is("POST", "v1.4/auth/password_reset_codes")) return resetCode(r);
        if (r.is("POST", "v1.4/auth/password")) return setPassword(r.jo());
        r.me = authorise(r);
        Resp out = userRoute(r);
        if (out == null) out = programRoute(r);
        if (out == null) out = moduleRoute(r);
        if (out == null) out = communityRoute(r);
        if (out == null) throw notFound("Path");
        return out;
    }

    private void checkVersion(Req r) {
        String min = str(seed, "min_app_version");
        String have = r.header("x-app-version");
        if (min != null && have != null && compareVersions(have, min) < 0)
            throw new Fail(400, "BR025", "App version not supported", o("min_version", min));
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
                    i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    private Resp testRoute(Req r) throws IOException {
        if (r.is("POST", "_test/reset")) {
            load();
            return ok(o("reset", true));
        }
        if (r.is("POST", "_test/min_app_version")) {
            seed.add("min_app_version", r.jo().get("version"));
            return ok(o("min_app_version", seed.get("min_app_version")));
        }
        JsonObject u = r.seg.length > 2 ? users.get(r.seg[2].toLowerCase()) : null;
        if (u == null) throw notFound("User");
        if (r.is("POST", "_test/users/*/subscription")) {
            JsonObject b = r.jo();
            String end = b.has("end") ? str(b, "end") : r.today.plusDays(b.has("days") ? b.get("days").getAsLong() : 30).toString();
            obj(u, "profile").add("subscription", o("end", end, "coached", b.has("coached") && b.get("coached").getAsBoolean(), "status", "active"));
            return ok(profileView(u));
        }
        if (r.is("POST", "_test/users/*/features")) {
            merge(obj(obj(u, "profile"), "features"), r.jo(), false);
            return ok(profileView(u));
        }
        if (r.is("POST", "_test/users/*/expire_token")) {
            tokens.values().stream().filter(t -> t[0].equals(str(u, "email").toLowerCase())).forEach(t -> t[1] = 0L);
            return ok(o("expired", true));
        }
        if (r.is("GET", "_test/users/*/reset_code")) return ok(o("code", str(obj(u, "reset"), "code")));
        if (r.is("GET", "_test/users/*")) return ok(u);
        throw notFound("Path");
    }

    // ---------------------------------------------------------------- accounts and tokens

    private JsonObject issueTokens(JsonObject u) {
        String access = "at-" + Long.toHexString(random.nextLong()), refresh = "rt-" + Long.toHexString(random.nextLong());
        tokens.put(access, new Object[]{str(u, "email").toLowerCase(), System.currentTimeMillis() + seed.get("token_ttl_s").getAsLong() * 1000L});
        refreshTokens.put(refresh, str(u, "email").toLowerCase());
        return o("access_token", access, "refresh_token", refresh, "expires_in", seed.get("token_ttl_s").getAsLong());
    }

    private JsonObject authorise(Req r) {
        String token = r.header("x-access-token");
        Object[] t = token == null ? null : tokens.get(token);
        if (t == null) throw new Fail(401, "FB003", "Invalid Access Token", null);
        if ((Long) t[1] < System.currentTimeMillis()) throw new Fail(401, "FB003", "Access token expired", null);
        return users.get((String) t[0]);
    }

    private Resp emailStatus(String email) {
        JsonObject u = users.get(email.toLowerCase());
        if (u == null) return ok(o("status", "not_found", "profile_complete", false));
        boolean active = "active".equals(str(u, "status"));
        JsonObject out = o("status", active ? "active" : "inactive", "profile_complete", str(obj(u, "profile"), "chat_name") != null || !active);
        if (!active) out.addProperty("code", str(u, "code"));
        return ok(out);
    }

    private Resp signUp(JsonObject b) {
        JsonObject u = users.get(String.valueOf(str(b, "email")).toLowerCase());
        if (u == null) throw new Fail(400, "BR014", "Email is not in the team list", null);
        if ("active".equals(str(u, "status"))) throw new Fail(400, "BR002", "Already signed up", null);
        checkChatName(u, str(b, "chat_name"));
        u.addProperty("status", "active");
        u.addProperty("password", str(b, "password"));
        obj(u, "profile").addProperty("chat_name", str(b, "chat_name"));
        return ok(issueTokens(u));
    }

    private void checkChatName(JsonObject u, String chat) {
        for (JsonObject other : users.values())
            if (other != u && chat != null && chat.equalsIgnoreCase(str(obj(other, "profile"), "chat_name")))
                throw new Fail(400, "BR012", "Nickname already in use", null);
    }

    private Resp createToken(JsonObject b) {
        if (b.has("refresh_token")) {
            String email = refreshTokens.remove(str(b, "refresh_token"));
            if (email == null) throw new Fail(401, "FB003", "Invalid refresh token", null);
            return ok(issueTokens(users.get(email)));
        }
        JsonObject u = users.get(String.valueOf(str(b, "email")).toLowerCase());
        if (u == null || !"active".equals(str(u, "status")) || !String.valueOf(str(u, "password")).equals(str(b, "password")))
            throw new Fail(401, "FB001", "Invalid credentials", null);
        return ok(issueTokens(u));
    }

    private Resp resetCode(Req r) {
        JsonObject u = users.get(String.valueOf(str(r.jo(), "email")).toLowerCase());
        if (u == null) return noContent();
        JsonObject last = obj(u, "reset");
        long retryAt = last == null ? 0 : last.get("at").getAsLong() + seed.get("reset_code_interval_s").getAsLong() * 1000L;
        if (retryAt > r.now) throw new Fail(400, "BR016", "Too many requests, try again later", o("retry_at", retryAt));
        u.add("reset", o("code", String.format("%06d", random.nextInt(1000000)), "at", r.now));
        return noContent();
    }

    private Resp setPassword(JsonObject b) {
        String code = str(b, "code"), email = str(b, "email");
        for (JsonObject u : users.values()) {
            boolean byReset = code != null && code.equals(str(obj(u, "reset"), "code"));
            boolean byInvite = code != null && !"active".equals(str(u, "status")) && code.equals(str(u, "code"));
            if ((byReset || byInvite) && (email == null || email.equalsIgnoreCase(str(u, "email")))) {
                u.addProperty("password", str(b, "password"));
                u.addProperty("status", "active");
                u.remove("reset");
                return ok(issueTokens(u));
            }
        }
        throw new Fail(400, "BR015", "Invalid password reset code", null);
    }

    // ---------------------------------------------------------------- profile, settings, catalogues

    private Resp userRoute(Req r) {
        JsonObject u = r.me, profile = obj(u, "profile");
        if (r.is("POST", "v1.4/users/me")) {
            JsonObject b = r.jo();
            if (b.has("chat_name")) checkChatName(u, str(b, "chat_name"));
            if (b.has("avatar_id") && uploads.containsKey(str(b, "avatar_id")))
                profile.addProperty("avatar_url", base + "/uploads/" + str(b, "avatar_id"));
            b.remove("avatar_id");
            // the device's push token goes to the user's tokens (invalidated again on sign-out)
            JsonElement push = b.remove("firebase_token");
            if (push != null && !push.isJsonNull() && !arr(u, "fcm_tokens").contains(push)) arr(u, "fcm_tokens").add(push);
            merge(profile, b, true);
            // the day stream's schedule follows the profile's times
            JsonObject times = obj(profile, "profile");
            for (JsonElement day : arr(profile, "streams"))
                for (String k : new String[]{"challenge_start_time", "reflection_time"})
                    if (times != null && times.has(k)) day.getAsJsonObject().add(k, times.get(k));
            return ok(profileView(u));
        }
        if (r.is("POST", "v1.4/users/me/avatar")) {
            String id = "av" + (++seq);
            uploads.put(id, o("kind", "avatar", "owner", str(u, "email"), "content_type", r.q.getOrDefault("type", "image/jpeg")));
            return ok(o("upload_url", base + "/uploads/" + id, "avatar_id", id, "avatar_url", base + "/uploads/" + id));
        }
        if (r.is("POST", "v1.4/users/me/fcm_reg_tokens/invalidated")) {
            arr(u, "fcm_tokens").remove(r.jo().get("token"));
            return ok(o("token", str(r.jo(), "token"), "invalidated", true));
        }
        if (r.is("POST", "v1.4/app/launch"))
            return ok(o("terms_accepted", bool(profile, "terms_accepted"), "is_loaded_day", !bool(profile, "terms_accepted"),
                    "date", r.today.toString(), "min_app_version", seed.get("min_app_version")));
        if (r.is("GET", "v1.4/app/settings")) return ok(seed.get("app_settings"));
        if (r.is("GET", "v1.4/gym")) return ok(seed.get("gym"));
        if (r.is("GET", "v1.4/users/me/powers")) return ok(seed.get("powers"));
        if (r.is("GET", "v1.4/users/me/saboteurs")) return ok(seed.get("saboteurs"));
        if (r.is("GET", "v1.4/users/me/metrics"))
            return ok(o("announcements", seed.get("announcements"), "pq_reps_total", pqTotal(u), "power_points", obj(u, "power_points")));
        if (r.is("GET", "v1.4/users/me/coach")) return ok(coachView(u));
        if (r.is("POST", "v1.4/users/me/coach")) {
            merge(obj(profile, "coach"), r.jo(), false);
            return ok(coachView(u));
        }
        if (r.is("GET", "v1.4/users/me/assessment")) {
            JsonObject a = obj(profile, "saboteurs_assessment");
            if (a == null) throw new Fail(404, "NF013", "Assessment not found", null);
            return ok(a);
        }
        if (r.is("POST", "v1.4/users/me/assessment/emails")) {
            String email = String.valueOf(str(r.jo(), "email")).toLowerCase();
            JsonObject a = obj(seed.getAsJsonObject("assessments"), email);
            if (a == null) throw new Fail(404, "NF013", "Assessment not found", null);
            profile.add("saboteurs_assessment", a.deepCopy());
            return ok(a);
        }
        if (r.is("POST", "v1.4/users/me/pq/logs")) return ok(postPqLogs(u, r));
        if (r.is("GET", "v1.4/users/me/pq/logs")) {
            String from = r.q.get("fromDate");
            long since = from == null || from.isEmpty() ? Long.MIN_VALUE : Instant.parse(from).toEpochMilli();
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : arr(u, "pq_logs"))
                if (e.getAsJsonObject().get("created_at").getAsLong() >= since) list.add(e.getAsJsonObject());
            return page(r, list);
        }
        if (r.is("POST", "v1.4/users/me/pq/atrophy")) return ok(atrophy(u, r.today));
        if (r.is("POST", "v1.4/users/me/power_points/logs")) return ok(postPowerPoints(u, r));
        return null;
    }

    private JsonObject profileView(JsonObject u) {
        JsonObject p = obj(u, "profile").deepCopy();
        String name = (String.valueOf(str(p, "first_name")) + " " + String.valueOf(str(p, "last_name"))).replace("null", "").trim();
        p.addProperty("id", str(u, "id"));
        p.addProperty("user_id", str(u, "id"));
        p.addProperty("email", str(u, "email"));
        p.addProperty("username", str(p, "chat_name"));
        p.addProperty("display_name", name);
        p.addProperty("name", name);
        p.addProperty("group_program_start_day", str(p, "start_date"));
        p.add("power_points", obj(u, "power_points").deepCopy());
        p.add("user", userView(u, u));
        return p;
    }

    private JsonObject coachView(JsonObject u) {
        JsonObject c = obj(obj(u, "profile"), "coach").deepCopy();
        return c;
    }

    /** Deep merge of a partial update; JSON null removes a key. */
    private static void merge(JsonObject into, JsonObject from, boolean guard) {
        if (from == null) return;
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (guard && SERVER_OWNED.contains(e.getKey())) continue;
            JsonElement old = into.get(e.getKey());
            if (e.getValue().isJsonNull()) into.remove(e.getKey());
            else if (old != null && old.isJsonObject() && e.getValue().isJsonObject())
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject(), false);
            else into.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    // ---------------------------------------------------------------- PQ and power points

    private JsonArray postPqLogs(JsonObject u, Req r) {
        JsonArray out = new JsonArray();
        for (JsonElement e : r.body().isJsonArray() ? r.body().getAsJsonArray() : new JsonArray()) {
            JsonObject rec = e.getAsJsonObject().deepCopy();
            String uuid = str(rec, "uuid");
            JsonObject stored = find(arr(u, "pq_logs"), "uuid", uuid);
            boolean valid = uuid != null && rec.has("points") && rec.get("points").isJsonPrimitive();
            if (valid && stored == null) {
                long at = rec.has("created_at") ? rec.get("created_at").getAsLong() : r.now;
                rec.addProperty("created_at", at);
                rec.addProperty("date", Instant.ofEpochMilli(at).atZone(ZoneId.systemDefault()).toLocalDate().toString());
                arr(u, "pq_logs").add(rec);
                stored = rec;
            }
            out.add(o("uuid", uuid, "is_synced", valid, "data", valid ? stored : null));
        }
        return out;
    }

    private int pqTotal(JsonObject u) {
        int n = 0;
        for (JsonElement e : arr(u, "pq_logs")) n += e.getAsJsonObject().get("points").getAsInt();
        return n;
    }

    /** Days past the atrophy delay without positive reps each cost pq_reps_per_d reps, logged once. */
    private JsonArray atrophy(JsonObject u, LocalDate today) {
        JsonObject at = obj(obj(obj(seed, "app_settings"), "settings"), "atrophy");
        int delay = at.get("delay_d").getAsInt(), reps = at.get("pq_reps_per_d").getAsInt();
        LocalDate start = startDate(u);
        JsonArray out = new JsonArray();
        if (start == null) return out;
        LocalDate lastActive = start.minusDays(1);
        for (LocalDate d = start; d.isBefore(today); d = d.plusDays(1)) {
            String ds = d.toString();
            boolean active = false, logged = false;
            for (JsonElement e : arr(u, "pq_logs")) {
                JsonObject l = e.getAsJsonObject();
                if (ds.equals(str(l, "date")) && l.get("points").getAsInt() > 0) active = true;
                if (("atrophy-" + ds).equals(str(l, "uuid"))) logged = true;
            }
            if (active) lastActive = d;
            else if (!logged && ChronoUnit.DAYS.between(lastActive, d) > delay) {
                JsonObject rec = o("uuid", "atrophy-" + ds, "type", "atrophy", "points", -reps,
                        "created_at", millis(d) + 43200000L, "date", ds, "from_day", ds);
                arr(u, "pq_logs").add(rec);
                out.add(rec);
            }
        }
        return out;
    }

    private JsonArray postPowerPoints(JsonObject u, Req r) {
        JsonArray out = new JsonArray();
        JsonObject totals = obj(u, "power_points");
        for (JsonElement e : r.body().isJsonArray() ? r.body().getAsJsonArray() : new JsonArray()) {
            JsonObject rec = e.getAsJsonObject().deepCopy();
            String uuid = str(rec, "uuid");
            if (uuid == null) {
                out.add(o("uuid", null, "is_synced", false));
                continue;
            }
            if (find(arr(u, "power_logs"), "uuid", uuid) == null) {
                JsonObject item = findContent(str(rec, "from"));
                float power = item == null ? 0 : number(item, item.has("power") ? "power" : "power_points");
                String type = item == null ? null : str(item, "power_type");
                rec.addProperty("points", power);
                rec.addProperty("power_type", type);
                if ("all_sage_power".equals(type)) for (String s : SAGE) add(totals, s, power / 5);
                else if (type != null) add(totals, type, power);
                arr(u, "power_logs").add(rec);
            }
            // the synced record as the app applies it (UserPrefs.applyPowerPoints): its uuid and the per-power totals
            JsonObject data = totals.deepCopy();
            data.addProperty("uuid", uuid);
            out.add(o("uuid", uuid, "is_synced", true, "data", data));
        }
        return out;
    }

    private static void add(JsonObject totals, String key, float v) {
        totals.addProperty(key, (totals.has(key) ? totals.get(key).getAsFloat() : 0) + v);
    }

    /** The focus, challenge, reflection, module component or tool with this id. */
    private JsonObject findContent(String id) {
        if (id == null) return null;
        List<JsonObject> found = new ArrayList<>();
        walk(seed.getAsJsonObject("program"), found, id);
        walk(seed.getAsJsonArray("modules"), found, id);
        walk(seed.getAsJsonObject("powers"), found, id);
        return found.isEmpty() ? null : found.get(0);
    }

    private static void walk(JsonElement e, List<JsonObject> found, String id) {
        if (e.isJsonArray()) for (JsonElement c : e.getAsJsonArray()) walk(c, found, id);
        if (!e.isJsonObject()) return;
        if (id.equals(str(e.getAsJsonObject(), "id")) && e.getAsJsonObject().has("power_type")) found.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) walk(c.getValue(), found, id);
    }

    // ---------------------------------------------------------------- program days

    private Resp programRoute(Req r) {
        JsonObject u = r.me;
        if (r.is("GET", "v1.4/programs/days")) {
            String type = r.q.getOrDefault("type", "daily_focus");
            List<JsonObject> list = new ArrayList<>();
            LocalDate start = startDate(u);
            for (LocalDate d = start; start != null && !d.isAfter(r.today); d = d.plusDays(1)) {
                if (isPause(u, d)) continue;
                JsonObject s = daySummary(u, d, r.today);
                if (type.equals("daily_focus") || type.equals(str(s, "type"))) list.add(s);
            }
            if ("desc".equals(r.q.get("sort_direction"))) java.util.Collections.reverse(list);
            return page(r, list);
        }
        if (r.is("GET", "v1.4/programs/days/schedule")) {
            List<JsonObject> list = new ArrayList<>();
            LocalDate start = startDate(u);
            for (LocalDate d = start; start != null && !d.isAfter(r.today.plusDays(30)); d = d.plusDays(1))
                list.add(o("date", d.toString(), "type", scheduleType(u, d)));
            return page(r, list);
        }
        if (r.is("GET", "v1.4/programs/days/schedule/*")) {
            JsonObject out = new JsonObject();
            LocalDate first = LocalDate.parse(r.p[0] + "-01"), start = startDate(u);
            for (LocalDate d = first; d.getMonth() == first.getMonth(); d = d.plusDays(1))
                if (start != null && !d.isBefore(start)) out.add(d.toString(), o("type", scheduleType(u, d)));
            return ok(out);
        }
        if (r.is("POST", "v1.4/programs/days/today/*")) {
            LocalDate src = parseDay(r.p[0]);
            gate(u, src, r.today);
            obj(u, "substitutions").addProperty(r.today.toString(), contentNo(u, src));
            return ok(dayView(u, r.today, r.today));
        }
        if (r.is("GET", "v1.4/programs/days/*")) {
            LocalDate d = parseDay(r.p[0]);
            gate(u, d, r.today);
            return ok(dayView(u, d, r.today));
        }
        if (r.is("POST", "v1.4/programs/days/*/challenges/*/progress"))
            return ok(progress(r, dayProgress(u, parseDay(r.p[0])), "challenges", r.p[1]));
        if (r.is("POST", "v1.4/programs/days/*/focus/progress"))
            return ok(progress(r, dayProgress(u, parseDay(r.p[0])), null, "focus"));
        if (r.is("POST", "v1.4/programs/days/*/reflection/progress")) {
            JsonObject b = r.jo(), rp = progress(r, dayProgress(u, parseDay(r.p[0])), null, "reflection");
            JsonObject answers = obj(rp, "answers") != null ? obj(rp, "answers") : new JsonObject();
            for (String k : new String[]{"elements", "optional_elements"})
                for (JsonElement e : arr(b, k)) answers.add(str(e.getAsJsonObject(), "key"), e.getAsJsonObject().get("value"));
            rp.add("answers", answers);
            return ok(rp);
        }
        if (r.is("POST", "v1.4/programs/days/*/progress/caught_ups")) {
            JsonObject dp = dayProgress(u, parseDay(r.p[0]));
            if (!dp.has("caught_ups")) dp.add("caught_ups", new JsonArray());
            arr(dp, "caught_ups").add(r.jo());
            return noContent();
        }
        return null;
    }

    private static LocalDate parseDay(String s) {
        try {
            return LocalDate.parse(s);
        } catch (RuntimeException e) {
            throw notFound("Day " + s);
        }
    }

    private JsonObject progress(Req r, JsonObject dayProg, String group, String id) {
        JsonObject holder = group == null ? dayProg : child(dayProg, group);
        JsonObject p = child(holder, id);
        JsonObject b = r.jo();
        for (String k : new String[]{"started_at", "completed_at"}) if (b.has(k) && b.get(k).getAsLong() > 0) p.add(k, b.get(k));
        p.addProperty("id", id);
        setState(p, p);
        return p;
    }

    private static LocalDate startDate(JsonObject u) {
        String s = str(obj(u, "profile"), "start_date");
        return s == null ? null : LocalDate.parse(s);
    }

    private static int dayNo(JsonObject u, LocalDate d) {
        LocalDate start = startDate(u);
        return start == null ? 0 : (int) ChronoUnit.DAYS.between(start, d) + 1;
    }

    private static int contentNo(JsonObject u, LocalDate d) {
        JsonElement sub = obj(u, "substitutions").get(d.toString());
        return sub != null ? sub.getAsInt() : dayNo(u, d);
    }

    private JsonObject content(int n) {
        JsonArray days = seed.getAsJsonObject("program").getAsJsonArray("days");
        return days.get((n - 1) % days.size()).getAsJsonObject().deepCopy();
    }

    private static boolean isPause(JsonObject u, LocalDate d) {
        return arr(u, "pause_days").contains(new JsonPrimitive(d.toString()));
    }

    private String scheduleType(JsonObject u, LocalDate d) {
        return isPause(u, d) ? "pause_day" : str(content(dayNo(u, d)), "type");
    }

    private static JsonObject dayProgress(JsonObject u, LocalDate d) {
        return child(obj(u, "days"), d.toString());
    }

    private static boolean subscribed(JsonObject u, LocalDate today) {
        JsonObject s = obj(obj(u, "profile"), "subscription");
        return s != null && str(s, "end") != null && !LocalDate.parse(str(s, "end")).isBefore(today);
    }

    /** The server-side day gates, in order: BR005, BR009, future day (NF002), BR006, BR008, BR023. */
    private void gate(JsonObject u, LocalDate d, LocalDate today) {
        JsonObject profile = obj(u, "profile");
        if (dayNo(u, d) < 1) {
            JsonObject details = o("start_date", str(profile, "start_date"), "override_start_date", str(profile, "override_start_date"));
            JsonObject welcome = welcomeModule();
            if (welcome != null && latestProgress(u, str(welcome, "id")) != null) details.add("goals", goalsItem(u));
            throw new Fail(400, "BR005", "Program not started", details);
        }
        if (!subscribed(u, today)) {
            JsonObject s = obj(profile, "subscription");
            throw new Fail(400, "BR009", "Subscription required", o("coached", s != null && bool(s, "coached"), "subscription_info", s));
        }
        if (d.isAfter(today)) throw new Fail(404, "NF002", "Day not reached yet", null);
        if (isPause(u, d)) throw new Fail(400, "BR006", "Pause day", catchUpBody(u, d, today));
        for (LocalDate e = startDate(u); e.isBefore(d); e = e.plusDays(1))
            if (!isPause(u, e) && "end_of_week".equals(str(content(contentNo(u, e)), "type")) && !reflectionDone(u, e))
                throw new Fail(400, "BR008", "Finish the end of week first", lockedBody(u, e, today));
        if (dayNo(u, d) >= seed.getAsJsonObject("program").get("saboteurs_required_from_day").getAsInt()
                && (str(profile, "first_saboteur") == null || str(profile, "second_saboteur") == null)) {
            JsonObject details = o("date", d.toString());
            if (obj(profile, "saboteurs_assessment") != null) details.add("saboteurs", obj(profile, "saboteurs_assessment"));
            throw new Fail(400, "BR023", "Saboteur selection required", details);
        }
    }

    private JsonObject lockedBody(JsonObject u, LocalDate d, LocalDate today) {
        JsonObject s = daySummary(u, d, today);
        s.addProperty("day_date", d.toString());
        return s;
    }

    private JsonObject catchUpBody(JsonObject u, LocalDate d, LocalDate today) {
        JsonArray past = new JsonArray(), reflections = new JsonArray();
        for (LocalDate e = startDate(u); e.isBefore(d); e = e.plusDays(1)) {
            if (isPause(u, e) || reflectionDone(u, e)) continue;
            JsonObject s = daySummary(u, e, today);
            s.addProperty("day_date", e.toString());
            past.add(s);
            reflections.add(o("day_date", e.toString(), "reflection_id", str(s, "reflection_id")));
        }
        LocalDate next = d.plusDays(1);
        while (isPause(u, next)) next = next.plusDays(1);
        return o("day_status", "pause_day", "date", d.toString(), "next_day", next.toString(), "title", "Catch-up day",
                "module_data", past, "incomplete_items", o("reflections", reflections, "visualizations", new JsonArray()),
                "overdue_items", o("reflections", new JsonArray()));
    }

    /** The first earlier program day whose focus is not completed: today's focus can be replaced by it. */
    private static LocalDate unfinishedDay(JsonObject u, LocalDate d) {
        for (LocalDate e = startDate(u); e != null && e.isBefore(d); e = e.plusDays(1)) {
            JsonObject fp = obj(obj(obj(u, "days"), e.toString()), "focus");
            if (!isPause(u, e) && (fp == null || !fp.has("completed_at"))) return e;
        }
        return null;
    }

    private static boolean reflectionDone(JsonObject u, LocalDate d) {
        JsonObject rp = obj(obj(obj(u, "days"), d.toString()), "reflection");
        return rp != null && rp.has("completed_at");
    }

    /** A day's content with the user's progress: the body of GET programs/days/{day}. */
    private JsonObject dayView(JsonObject u, LocalDate d, LocalDate today) {
        JsonObject c = content(contentNo(u, d)), dp = obj(obj(u, "days"), d.toString());
        String ds = d.toString();
        long expires = millis(d.plusDays(1));
        JsonObject focus = obj(c, "focus"), fp = obj(dp, "focus");
        if (focus != null) {
            setState(focus, fp);
            focus.addProperty("expires_at", expires);
            focus.addProperty("is_substitutable", d.equals(today));
            LocalDate open = d.equals(today) ? unfinishedDay(u, d) : null;
            if (open != null) focus.add("content_id", o("day_id", open.toString(), "title", str(content(contentNo(u, open)), "title")));
            flag(focus, "locked", false);
        }
        for (JsonElement e : arr(c, "challenges")) {
            JsonObject ch = e.getAsJsonObject();
            setState(ch, obj(obj(dp, "challenges"), str(ch, "id")));
            ch.addProperty("expires_at", expires);
            // a challenge waits for the focus by the app's own completion record (DayPagesAdapter), not by this flag
            flag(ch, "locked", false);
        }
        JsonObject refl = obj(c, "reflection");
        if (refl != null) {
            JsonObject rp = obj(dp, "reflection");
            setState(refl, rp);
            refl.addProperty("expires_at", expires);
            flag(refl, "locked", false);
            JsonObject answers = obj(rp, "answers");
            for (JsonElement field : fields(refl))
                for (JsonElement q : arr(field.getAsJsonObject(), "elements")) {
                    JsonElement a = answers == null ? null : answers.get(str(q.getAsJsonObject(), "id"));
                    if (a != null) q.getAsJsonObject().add("answer", a);
                }
            c.addProperty("reflection_id", str(refl, "id"));
        }
        c.addProperty("date", ds);
        c.addProperty("subtitle", ds);
        c.addProperty("day_id", ds);
        c.addProperty("day_number", dayNo(u, d));
        flag(c, "completed", reflectionDone(u, d));
        if (bool(c, "goals")) c.add("goals", goalsItem(u));
        else c.remove("goals");
        JsonObject vs = obj(c, "video_session");
        if (vs != null) {
            JsonObject module = module(str(vs, "module_id")), prog = latestOrNew(u, module);
            vs.addProperty("active_module_id", str(prog, "id"));
            flag(vs, "completed", stepDone(prog, step(module, str(vs, "step_id"))));
        }
        return c;
    }

    /** A list row of GET programs/days: the day without content unless subscribed, plus journal answers. */
    private JsonObject daySummary(JsonObject u, LocalDate d, LocalDate today) {
        JsonObject full = dayView(u, d, today);
        JsonObject s = new JsonObject();
        for (String k : new String[]{"id", "date", "title", "subtitle", "type", "reflection_id", "day_id", "day_number", "completed"})
            if (full.has(k)) s.add(k, full.get(k));
        if (!subscribed(u, today)) return s;
        JsonArray journal = new JsonArray();
        JsonObject refl = obj(full, "reflection");
        for (JsonElement field : refl == null ? new JsonArray() : fields(refl)) {
            JsonObject f = field.getAsJsonObject().deepCopy();
            JsonArray children = new JsonArray();
            for (JsonElement q : arr(f, "elements")) {
                JsonObject qo = q.getAsJsonObject().deepCopy();
                if (!qo.has("answer")) continue;
                qo.add("question", o("display_text", str(obj(qo, "data"), "title"), "title", str(obj(qo, "data"), "title")));
                children.add(qo);
            }
            f.add("children", children);
            journal.add(f);
        }
        s.add("elements", journal);
        s.add("module", o("elements", journal)); // the journal lists read the answers from module.elements
        s.add("reflection", refl);
        if ("end_of_week".equals(str(s, "type"))) s.add("goals", obj(u, "profile").get("goals"));
        return s;
    }

    private static JsonArray fields(JsonObject reflection) {
        JsonArray all = new JsonArray();
        all.addAll(arr(reflection, "elements"));
        all.addAll(arr(obj(reflection, "survey"), "elements"));
        return all;
    }

    private static void setState(JsonObject item, JsonObject prog) {
        boolean started = prog != null && prog.has("started_at"), done = prog != null && prog.has("completed_at");
        flag(item, "started", started || done);
        flag(item, "completed", done);
        if (started) item.add("started_at", prog.get("started_at"));
        if (done) item.add("completed_at", prog.get("completed_at"));
    }

    // ---------------------------------------------------------------- modules

    private Resp moduleRoute(Req r) {
        JsonObject u = r.me;
        if (r.is("GET", "v1.4/modules")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : seed.getAsJsonArray("modules")) {
                JsonObject m = e.getAsJsonObject();
                JsonArray progs = new JsonArray();
                for (JsonObject p : progresses(u, str(m, "id"))) progs.add(progressView(m, p));
                list.add(o("id", str(m, "id"), "module", moduleMeta(m), "progresses", progs));
            }
            list.sort(Comparator.comparingInt(m -> obj(m, "module").get("position").getAsInt()));
            return page(r, list);
        }
        if (r.is("GET", "v1.4/modules/welcome")) {
            if (welcomeModule() == null) throw notFound("Welcome module");
            return ok(goalsItem(u));
        }
        if (r.seg.length < 3 || !r.seg[1].equals("modules")) return null;
        JsonObject m = module(r.seg[2]);
        String pid = r.q.get("progress");
        if (r.is("GET", "v1.4/modules/*")) {
            JsonObject prog = pid == null || pid.isEmpty() ? latestOrNew(u, m) : progressOf(u, m, pid);
            JsonArray steps = new JsonArray();
            JsonObject current = null;
            int i = 0;
            for (JsonElement s : arr(m, "steps")) {
                JsonObject view = stepView(m, prog, s.getAsJsonObject(), i++);
                steps.add(view);
                if (current == null && !bool(view, "completed")) current = view;
            }
            if (current == null && steps.size() > 0) current = steps.get(steps.size() - 1).getAsJsonObject(); // a finished session keeps its last step
            JsonObject data = o("steps", steps, "info", str(m, "info"), "current_step", current);
            JsonObject out = progressView(m, prog);
            if (current != null) current.add("progress_percent", out.get("progress_percent")); // the steps list's worksheet row
            out.addProperty("progress_id", str(prog, "id"));
            out.add("module", moduleMeta(m));
            out.add("module_data", data);
            out.add("current_step", current);
            return ok(out);
        }
        if (r.is("GET", "v1.4/modules/*/progresses")) {
            JsonArray out = new JsonArray();
            for (JsonObject p : progresses(u, str(m, "id"))) out.add(progressView(m, p));
            return ok(out);
        }
        if (r.is("POST", "v1.4/modules/*/progresses")) {
            String title = str(r.jo(), "evidence");
            return ok(progressView(m, newProgress(u, m, title == null ? str(m, "title") : title)));
        }
        if (r.is("POST", "v1.4/modules/*/progresses/*/components/*")) {
            JsonObject prog = progressOf(u, m, r.p[1]), comp = component(m, r.p[2]), b = r.jo();
            long at = b.has("timestamp") ? b.get("timestamp").getAsLong() : b.has("completed_at") ? b.get("completed_at").getAsLong() : r.now;
            JsonObject saved = o("completed_at", at);
            if (b.has("value")) saved.add("value", b.get("value"));
            if (b.has("current_time")) saved.add("current_time", b.get("current_time"));
            child(prog, "components").add(str(comp, "id"), saved);
            prog.addProperty("updated_at", r.now);
            if ("goal_input".equals(str(comp, "type")) && b.has("value") && b.get("value").isJsonArray())
                obj(u, "profile").add("goals", b.get("value"));
            JsonObject out = progressView(m, prog);
            out.addProperty("component_id", str(comp, "id"));
            out.addProperty("success", true);
            for (String k : new String[]{"pq_reps", "power", "power_type"}) if (comp.has(k)) out.add(k, comp.get(k));
            return ok(out);
        }
        if (r.is("GET", "v1.4/modules/*/steps/*")) {
            JsonObject prog = progressOf(u, m, pid), s = step(m, r.p[1]);
            return ok(stepView(m, prog, s, stepIndex(m, s)));
        }
        if (r.is("GET", "v1.4/modules/*/steps/*/summary")) {
            JsonObject prog = progressOf(u, m, pid), s = step(m, r.p[1]);
            JsonArray comps = new JsonArray();
            int reps = 0;
            float points = 0;
            for (JsonElement c : arr(s, "components")) {
                JsonObject view = componentView(prog, c.getAsJsonObject());
                comps.add(view);
                if (bool(view, "completed")) {
                    reps += c.getAsJsonObject().has("pq_reps") ? c.getAsJsonObject().get("pq_reps").getAsInt() : 0;
                    points += number(c.getAsJsonObject(), "power");
                }
            }
            return ok(o("id", str(s, "id"), "title", str(s, "title"), "pq_reps", o("points", reps), "points", points,
                    "summary", o("elements", comps, "saboteur_buster", o("points", points))));
        }
        if (r.is("GET", "v1.4/modules/*/steps/*/components/*")) {
            JsonObject prog = progressOf(u, m, pid);
            step(m, r.p[1]);
            JsonObject comp = component(m, r.p[2]);
            // A text component is done once it has been read: the app's Done has no submit call.
            if ("text".equals(str(comp, "type")) && !compDone(prog, str(comp, "id")))
                child(prog, "components").add(str(comp, "id"), o("completed_at", r.now));
            return ok(componentView(prog, comp));
        }
        if (r.is("GET", "v1.4/modules/*/worksheet")) {
            JsonObject prog = progressOf(u, m, pid);
            JsonArray items = new JsonArray();
            for (JsonElement s : arr(m, "steps")) {
                JsonArray comps = new JsonArray();
                for (JsonElement c : arr(s.getAsJsonObject(), "components"))
                    if (Set.of("text_input", "goal_input", "grouped_multiselect").contains(str(c.getAsJsonObject(), "type")))
                        comps.add(worksheetPart(componentView(prog, c.getAsJsonObject())));
                if (comps.size() > 0)
                    items.add(o("id", str(s.getAsJsonObject(), "id"), "title", str(s.getAsJsonObject(), "title"),
                            "description", str(s.getAsJsonObject(), "description"), "sub_components", comps));
            }
            return ok(o("id", str(prog, "id"), "title", str(prog, "title"), "items", items));
        }
        return null;
    }

    private JsonObject module(String id) {
        JsonObject m = find(seed.getAsJsonArray("modules"), "id", id);
        if (m == null) throw notFound("Module " + id);
        return m;
    }

    private JsonObject welcomeModule() {
        for (JsonElement e : seed.getAsJsonArray("modules")) if (bool(e.getAsJsonObject(), "welcome")) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject step(JsonObject m, String id) {
        JsonObject s = find(arr(m, "steps"), "id", id);
        if (s == null) throw notFound("Step " + id);
        return s;
    }

    private static int stepIndex(JsonObject m, JsonObject s) {
        int i = 0;
        for (JsonElement e : arr(m, "steps")) if (e == s) return i; else i++;
        return 0;
    }

    private static JsonObject component(JsonObject m, String id) {
        for (JsonElement s : arr(m, "steps")) {
            JsonObject c = find(arr(s.getAsJsonObject(), "components"), "id", id);
            if (c != null) return c;
        }
        throw notFound("Component " + id);
    }

    private static List<JsonObject> progresses(JsonObject u, String moduleId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : arr(u, "progresses")) if (moduleId.equals(str(e.getAsJsonObject(), "module_id"))) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparingLong((JsonObject p) -> p.get("updated_at").getAsLong()).reversed());
        return out;
    }

    private static JsonObject latestProgress(JsonObject u, String moduleId) {
        List<JsonObject> list = progresses(u, moduleId);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject latestOrNew(JsonObject u, JsonObject m) {
        JsonObject p = latestProgress(u, str(m, "id"));
        return p != null ? p : newProgress(u, m, str(m, "title"));
    }

    private JsonObject newProgress(JsonObject u, JsonObject m, String title) {
        long now = System.currentTimeMillis();
        JsonObject p = o("id", "pr" + (++seq), "module_id", str(m, "id"), "title", title, "created_at", now, "updated_at", now,
                "components", new JsonObject());
        arr(u, "progresses").add(p);
        return p;
    }

    private JsonObject progressOf(JsonObject u, JsonObject m, String id) {
        if (id == null || id.isEmpty()) return latestOrNew(u, m);
        JsonObject p = find(arr(u, "progresses"), "id", id);
        if (p == null || !str(m, "id").equals(str(p, "module_id"))) throw notFound("Progress " + id);
        return p;
    }

    private static boolean compDone(JsonObject prog, String cid) {
        return obj(prog, "components").has(cid);
    }

    /** A component the app sends a completion for: it posts none for a download, which holds no step back. */
    private static boolean completable(JsonObject c) {
        return !"download".equals(str(c, "type"));
    }

    private static boolean stepDone(JsonObject prog, JsonObject s) {
        for (JsonElement c : arr(s, "components"))
            if (completable(c.getAsJsonObject()) && !compDone(prog, str(c.getAsJsonObject(), "id"))) return false;
        return true;
    }

    private static JsonObject moduleMeta(JsonObject m) {
        JsonObject meta = m.deepCopy();
        meta.remove("steps");
        meta.addProperty("module_id", str(m, "id"));
        meta.addProperty("steps_count", arr(m, "steps").size());
        return meta;
    }

    private static JsonObject progressView(JsonObject m, JsonObject prog) {
        int total = 0, done = 0;
        String current = null;
        for (JsonElement s : arr(m, "steps")) {
            for (JsonElement c : arr(s.getAsJsonObject(), "components")) {
                if (!completable(c.getAsJsonObject())) continue;
                total++;
                if (compDone(prog, str(c.getAsJsonObject(), "id"))) done++;
            }
            if (current == null && !stepDone(prog, s.getAsJsonObject())) current = str(s.getAsJsonObject(), "id");
        }
        int percent = total == 0 ? 0 : done * 100 / total;
        JsonObject v = o("id", str(prog, "id"), "module_id", str(m, "id"), "title", str(prog, "title"), "progress_percent", percent,
                "label", percent + "%", "created_at", prog.get("created_at"), "updated_at", prog.get("updated_at"),
                "timestamp", prog.get("updated_at"), "current_step_id", current);
        flag(v, "completed", total > 0 && done == total);
        return v;
    }

    private JsonObject stepView(JsonObject m, JsonObject prog, JsonObject s, int index) {
        JsonObject v = s.deepCopy();
        JsonArray comps = new JsonArray();
        for (JsonElement c : arr(s, "components")) comps.add(componentView(prog, c.getAsJsonObject()));
        v.add("components", comps);
        v.addProperty("progress_id", str(prog, "id"));
        v.addProperty("module_id", str(m, "id"));
        flag(v, "completed", stepDone(prog, s));
        flag(v, "locked", index > 0 && !stepDone(prog, arr(m, "steps").get(index - 1).getAsJsonObject()));
        return v;
    }

    /** A component with what the user saved: answers by key, selections by id, goals as value. */
    private static JsonObject componentView(JsonObject prog, JsonObject comp) {
        JsonObject v = comp.deepCopy();
        JsonObject saved = obj(obj(prog, "components"), str(comp, "id"));
        v.addProperty("progress_id", str(prog, "id"));
        flag(v, "completed", saved != null);
        v.addProperty("success", saved != null);
        JsonElement value = saved == null ? null : saved.get("value");
        if (value == null) return v;
        v.add("value", value);
        Map<String, JsonElement> byKey = new HashMap<>();
        if (value.isJsonArray()) for (JsonElement e : value.getAsJsonArray()) {
            if (e.isJsonObject()) {
                JsonObject a = e.getAsJsonObject();
                String key = str(a, "type_key") != null ? str(a, "type_key") : str(a, "key");
                if (key != null) byKey.put(key, a.get("answer") != null ? a.get("answer") : a.get("value"));
            } else byKey.put(e.getAsString(), new JsonPrimitive(true));
        }
        for (JsonElement e : arr(obj(v, "root_item"), "elements")) {
            JsonObject el = e.getAsJsonObject();
            if (el.has("key") && byKey.containsKey(str(el, "key"))) el.add("answer", byKey.get(str(el, "key")));
            for (JsonElement sub : arr(el, "elements"))
                sub.getAsJsonObject().addProperty("selection", byKey.containsKey(str(sub.getAsJsonObject(), "id")));
        }
        return v;
    }

    /** A component of the worksheet as the app shows it: each question or group with the user's answer, or each goal. */
    private static JsonObject worksheetPart(JsonObject view) {
        JsonArray blocks = new JsonArray();
        for (JsonElement e : arr(obj(view, "root_item"), "elements")) {
            JsonObject el = e.getAsJsonObject();
            List<String> picked = new ArrayList<>();
            for (JsonElement sub : arr(el, "elements"))
                if (bool(sub.getAsJsonObject(), "selection")) picked.add(str(sub.getAsJsonObject(), "name"));
            JsonElement answer = el.has("answer") ? el.get("answer") : new JsonPrimitive(String.join(", ", picked));
            blocks.add(o("title", el.has("title") ? el.get("title") : el.get("name"), "body", answer));
        }
        if ("goal_input".equals(str(view, "type"))) for (JsonElement goal : arr(view, "value")) blocks.add(o("body", goal));
        return o("id", str(view, "id"), "title", str(view, "title"), "elements", blocks);
    }

    private JsonObject goalsItem(JsonObject u) {
        JsonObject m = welcomeModule();
        JsonObject prog = latestOrNew(u, m), meta = moduleMeta(m);
        JsonArray steps = new JsonArray();
        int i = 0;
        for (JsonElement s : arr(m, "steps")) steps.add(stepView(m, prog, s.getAsJsonObject(), i++));
        meta.add("goals", steps);
        JsonObject active = progressView(m, prog);
        return o("id", str(prog, "id"), "module", meta, "active_module", active, "progress_id", str(prog, "id"));
    }

    // ---------------------------------------------------------------- community

    private Resp communityRoute(Req r) {
        JsonObject me = r.me;
        String meId = str(me, "id");
        // groups
        if (r.is("GET", "v1.4/community/groups")) return page(r, map(groups, g -> true, g -> groupView(me, g)));
        if (r.is("GET", "v1.4/community/groups/following")) {
            JsonArray out = new JsonArray();
            for (JsonObject g : groups) if (isMember(g, meId)) out.add(groupView(me, g));
            return ok(out);
        }
        if (r.is("POST", "v1.4/community/groups/following/*")) {
            JsonObject g = group(r.p[0]);
            if (bool(g, "private") && !isMember(g, meId)) throw new Fail(403, "FB002", "Group is private", null);
            if (!isMember(g, meId)) arr(g, "members").add(meId);
            return ok(groupView(me, g));
        }
        if (r.is("DELETE", "v1.4/community/groups/following/*")) {
            JsonObject g = group(r.p[0]);
            arr(g, "members").remove(new JsonPrimitive(meId));
            return ok(groupView(me, g));
        }
        if (r.is("POST", "v1.4/community/groups/muted/*") || r.is("DELETE", "v1.4/community/groups/muted/*")) {
            JsonObject g = group(r.p[0]);
            toggle(arr(me, "muted_groups"), str(g, "id"), r.method.equals("POST"));
            return ok(groupView(me, g));
        }
        if (r.is("GET", "v1.4/community/groups/*")) return ok(groupView(me, group(r.p[0])));
        if (r.is("GET", "v1.4/community/groups/*/posts")) {
            JsonObject g = group(r.p[0]);
            return page(r, map(newest(), p -> str(g, "id").equals(str(p, "group_id")) && visible(me, p), p -> postView(me, p)));
        }
        if (r.is("POST", "v1.4/community/groups/*/posts")) {
            JsonObject g = group(r.p[0]);
            if (!isMember(g, meId) || bool(g, "posting_disabled")) throw new Fail(403, "FB002", "Posting is not allowed here", null);
            return ok(createPost(me, r.jo(), str(g, "id")));
        }
        // posts
        if (r.is("GET", "v1.4/community/posts/new")) return page(r, map(newest(), p -> visible(me, p), p -> postView(me, p)));
        if (r.is("GET", "v1.4/community/posts/trending")) {
            List<JsonObject> list = newest();
            list.sort(Comparator.comparingInt((JsonObject p) -> arr(p, "likes").size() + arr(p, "comments").size()).reversed());
            return page(r, map(list, p -> visible(me, p), p -> postView(me, p)));
        }
        if (r.is("GET", "v1.4/community/posts/following")) {
            return page(r, map(newest(), p -> visible(me, p) && (meId.equals(str(p, "user_id"))
                    || has(arr(me, "following"), str(p, "user_id"))
                    || (str(p, "group_id") != null && isMember(group(str(p, "group_id")), meId))), p -> postView(me, p)));
        }
        if (r.is("POST", "v1.4/community/posts")) return ok(createPost(me, r.jo(), null));
        if (r.seg.length >= 4 && r.seg[1].equals("community") && r.seg[2].equals("posts")) return postRoute(r, me, post(r.seg[3], me));
        // users
        if (r.is("GET", "v1.4/community/users/followers/pending"))
            return page(r, map(new ArrayList<>(users.values()), x -> has(arr(x, "requested"), meId), x -> userView(me, x)));
        if (r.is("GET", "v1.4/community/users/followers"))
            return page(r, map(new ArrayList<>(users.values()), x -> has(arr(x, "following"), meId), x -> userView(me, x)));
        if (r.is("GET", "v1.4/community/users/following"))
            return page(r, map(new ArrayList<>(users.values()), x -> has(arr(me, "following"), str(x, "id")), x -> userView(me, x)));
        if (r.is("POST", "v1.4/community/users/following/*")) {
            JsonObject t = user(r.p[0]);
            if (t != me && !has(arr(me, "following"), str(t, "id")) && !has(arr(me, "requested"), str(t, "id"))) {
                boolean priv = bool(obj(obj(t, "profile"), "profile"), "private");
                arr(me, priv ? "requested" : "following").add(str(t, "id"));
                notify(t, me, priv ? "follow_request" : "follow", null, priv ? "wants to follow you" : "started following you");
            }
            return ok(userView(me, t));
        }
        if (r.is("DELETE", "v1.4/community/users/following/*")) {
            JsonObject t = user(r.p[0]);
            arr(me, "following").remove(new JsonPrimitive(str(t, "id")));
            arr(me, "requested").remove(new JsonPrimitive(str(t, "id")));
            return ok(userView(me, t));
        }
        if (r.is("POST", "v1.4/community/users/followers/*")) {
            JsonObject t = user(r.p[0]);
            if (!arr(t, "requested").remove(new JsonPrimitive(meId))) throw notFound("Follow request");
            arr(t, "following").add(meId);
            notify(t, me, "follow_accepted", null, "accepted your follow request");
            return ok(userView(me, t));
        }
        if (r.is("POST", "v1.4/community/users/muted/*") || r.is("DELETE", "v1.4/community/users/muted/*")) {
            JsonObject t = user(r.p[0]);
            toggle(arr(me, "muted_users"), str(t, "id"), r.method.equals("POST"));
            return ok(userView(me, t));
        }
        if (r.is("GET", "v1.4/community/users/*")) return ok(userView(me, user(r.p[0])));
        if (r.is("GET", "v1.4/community/users/*/posts")) {
            JsonObject t = user(r.p[0]);
            return page(r, map(newest(), p -> str(t, "id").equals(str(p, "user_id")) && visible(me, p), p -> postView(me, p)));
        }
        if (r.is("GET", "v1.4/community/explore")) {
            String q = r.q.getOrDefault("query", "").toLowerCase();
            List<JsonObject> out = map(new ArrayList<>(users.values()), x -> x != me && "active".equals(str(x, "status"))
                    && (str(userView(me, x), "display_name") + " " + str(obj(x, "profile"), "chat_name")).toLowerCase().contains(q), x -> {
                        JsonObject v = userView(me, x);   // a result's title is the user's name
                        v.addProperty("title", str(v, "display_name"));
                        return v;
                    });
            out.addAll(map(groups, g -> str(g, "name").toLowerCase().contains(q), g -> groupView(me, g)));
            return page(r, out);
        }
        // notifications
        if (r.is("GET", "v1.4/community/notifications")) {
            List<JsonObject> list = map(newestFirst(arr(me, "notifications")), n -> true, n -> n);
            return page(r, list);
        }
        if (r.is("POST", "v1.4/community/notifications/seen")) {
            for (JsonElement n : arr(me, "notifications")) n.getAsJsonObject().addProperty("seen", true);
            return ok(o("has_unseen", false));
        }
        if (r.is("GET", "v1.4/community/notifications/seen")) {
            boolean unseen = false;
            for (JsonElement n : arr(me, "notifications")) unseen |= !bool(n.getAsJsonObject(), "seen");
            return ok(o("has_unseen", unseen));
        }
        return null;
    }

    private Resp postRoute(Req r, JsonObject me, JsonObject p) {
        String meId = str(me, "id");
        boolean mine = meId.equals(str(p, "user_id"));
        if (r.is("GET", "v1.4/community/posts/*")) return ok(postView(me, p));
        if (r.is("POST", "v1.4/community/posts/*")) {
            if (!mine) throw new Fail(403, "FB002", "Not your post", null);
            JsonObject b = r.jo();
            if (b.has("text") || b.has("attachments")) return ok(editPost(p, b));
            if (bool(b, "read") || bool(b, "published")) {
                p.addProperty("published", true);
            }
            return ok(postView(me, p));
        }
        if (r.is("DELETE", "v1.4/community/posts/*")) {
            if (!mine) throw new Fail(403, "FB002", "Not your post", null);
            posts.remove(p);
            return ok(o("id", str(p, "id"), "deleted", true));
        }
        if (r.is("POST", "v1.4/community/posts/*/likes") || r.is("DELETE", "v1.4/community/posts/*/likes")) {
            boolean like = r.method.equals("POST");
            if (like && !has(arr(p, "likes"), meId)) notify(byId.get(str(p, "user_id")), me, "post_like", p, "liked your post");
            toggle(arr(p, "likes"), meId, like);
            return ok(postView(me, p));
        }
        if (r.is("GET", "v1.4/community/posts/*/comments")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement c : arr(p, "comments")) list.add(commentView(me, p, c.getAsJsonObject()));
            return page(r, list);
        }
        if (r.is("POST", "v1.4/community/posts/*/comments")) {
            JsonObject b = r.jo();
            String text = str(b, "text");
            if (text == null || text.isBlank()) throw new Fail(400, "BR001", "Comment text is required", null);
            JsonObject c = o("id", "cm" + (++seq), "user_id", meId, "text", text, "parent_id", str(b, "parent_id"),
                    "created_at", r.now, "likes", new JsonArray());
            arr(p, "comments").add(c);
            notify(byId.get(str(p, "user_id")), me, "post_comment", p, "commented on your post");
            JsonObject parent = find(arr(p, "comments"), "id", str(b, "parent_id"));
            if (parent != null) notify(byId.get(str(parent, "user_id")), me, "comment_reply", p, "replied to your comment");
            return ok(commentView(me, p, c));
        }
        if (r.seg.length >= 6 && r.seg[4].equals("comments")) {
            JsonObject c = find(arr(p, "comments"), "id", r.seg[5]);
            if (c == null) throw notFound("Comment " + r.seg[5]);
            if (r.is("DELETE", "v1.4/community/posts/*/comments/*")) {
                if (!meId.equals(str(c, "user_id")) && !mine) throw new Fail(403, "FB002", "Not your comment", null);
                arr(p, "comments").remove(c);
                return ok(o("id", str(c, "id"), "deleted", true, "comments_count", arr(p, "comments").size()));
            }
            if (r.is("POST", "v1.4/community/posts/*/comments/*/likes") || r.is("DELETE", "v1.4/community/posts/*/comments/*/likes")) {
                boolean like = r.method.equals("POST");
                if (like && !has(arr(c, "likes"), meId)) notify(byId.get(str(c, "user_id")), me, "comment_like", p, "liked your comment");
                toggle(arr(c, "likes"), meId, like);
                return ok(commentView(me, p, c));
            }
        }
        return null;
    }

    private JsonObject createPost(JsonObject me, JsonObject b, String groupId) {
        JsonObject p = o("id", "p" + (++seq), "user_id", str(me, "id"), "group_id", groupId, "text", str(b, "text"),
                "created_at", System.currentTimeMillis(), "likes", new JsonArray(), "comments", new JsonArray(), "media", new JsonArray());
        JsonObject v = editPost(p, b);
        posts.add(p);
        return v;
    }

    /** Text and attachments: {id} keeps a medium, {type, content_type, file_name} adds one to upload. media_urls holds one
     *  URL an attachment, in their order (the app matches them by index); a new medium is served once its bytes are PUT. */
    private JsonObject editPost(JsonObject p, JsonObject b) {
        JsonArray urls = new JsonArray();
        int fresh = 0;
        if (b.has("attachments") && b.get("attachments").isJsonArray()) {
            JsonArray media = new JsonArray();
            for (JsonElement e : b.getAsJsonArray("attachments")) {
                JsonObject a = e.getAsJsonObject();
                JsonObject old = find(arr(p, "media"), "id", str(a, "id"));
                if (old != null) {
                    media.add(old);
                    urls.add(str(old, "url"));
                    continue;
                }
                if (str(a, "type") == null) throw new Fail(400, "BR001", "Attachment type is required", null);
                fresh++;
                String id = "md" + (++seq), type = str(a, "content_type") != null ? str(a, "content_type") : str(a, "type");
                uploads.put(id, o("kind", "post_media", "owner", str(p, "id"), "content_type", type));
                media.add(o("id", id, "key", id, "url", base + "/uploads/" + id, "type", str(a, "type"), "content_type", type,
                        "file_name", str(a, "file_name"), "uploaded", false));
                urls.add(base + "/uploads/" + id);
            }
            p.add("media", media);
        }
        if (b.has("text")) p.add("text", b.get("text"));
        p.addProperty("published", fresh == 0 || bool(p, "published"));
        JsonObject v = postView(byId.get(str(p, "user_id")), p);
        v.add("media_urls", urls);
        v.addProperty("is_media_uploaded", fresh == 0);
        return v;
    }

    private Resp putUpload(Req r, String id) {
        JsonObject up = uploads.get(id);
        if (up == null) throw notFound("Upload " + id);
        uploadData.put(id, r.raw);
        String type = r.header("Content-Type");
        if (type != null) up.addProperty("content_type", type);
        if ("avatar".equals(str(up, "kind")))
            obj(users.get(str(up, "owner")), "profile").addProperty("avatar_url", base + "/uploads/" + id);
        for (JsonObject x : posts) {
            JsonObject m = find(arr(x, "media"), "id", id);
            if (m != null) m.addProperty("uploaded", true);
        }
        return noContent();
    }

    private JsonObject user(String id) {
        JsonObject u = byId.get(id);
        if (u == null) throw notFound("User " + id);
        return u;
    }

    private JsonObject group(String id) {
        JsonObject g = null;
        for (JsonObject x : groups) if (x.get("id").getAsString().equals(id)) g = x;
        if (g == null) throw notFound("Group " + id);
        return g;
    }

    private JsonObject post(String id, JsonObject me) {
        for (JsonObject p : posts) if (str(p, "id").equals(id) && visible(me, p)) return p;
        throw notFound("Post " + id);
    }

    private List<JsonObject> newest() {
        List<JsonObject> list = new ArrayList<>(posts);
        list.sort(Comparator.comparingLong((JsonObject p) -> p.get("created_at").getAsLong()).reversed());
        return list;
    }

    private static List<JsonObject> newestFirst(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        list.sort(Comparator.comparingLong((JsonObject n) -> n.get("created_at").getAsLong()).reversed());
        return list;
    }

    private static List<JsonObject> map(List<JsonObject> in, Predicate<JsonObject> keep, java.util.function.Function<JsonObject, JsonObject> f) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : in) if (keep.test(x)) out.add(f.apply(x));
        return out;
    }

    private static boolean isMember(JsonObject g, String userId) {
        return has(arr(g, "members"), userId);
    }

    /** Published posts; a private author's only for followers, a private group's only for members. */
    private boolean visible(JsonObject viewer, JsonObject p) {
        String vid = str(viewer, "id"), author = str(p, "user_id");
        if (vid.equals(author)) return true;
        if (!bool(p, "published")) return false;
        JsonObject a = byId.get(author);
        if (bool(obj(obj(a, "profile"), "profile"), "private") && !has(arr(viewer, "following"), author)) return false;
        String gid = str(p, "group_id");
        return gid == null || !bool(group(gid), "private") || isMember(group(gid), vid);
    }

    private void notify(JsonObject to, JsonObject from, String type, JsonObject post, String text) {
        if (to == null || to == from) return;
        JsonObject mini = userMini(from);
        JsonObject n = o("type", type, "user", mini, "post_id", post == null ? null : str(post, "id"));
        String media = post == null || arr(post, "media").size() == 0 ? null : str(arr(post, "media").get(0).getAsJsonObject(), "url");
        long now = System.currentTimeMillis();
        arr(to, "notifications").add(o("id", "n" + (++seq), "type", type, "notification", n, "user", mini, "post_id", n.get("post_id"),
                "message", "@" + str(mini, "username") + " " + text, "media_url", media, "created_at", now, "timestamp", now, "seen", false));
    }

    private JsonObject userMini(JsonObject u) {
        JsonObject p = obj(u, "profile");
        String name = (String.valueOf(str(p, "first_name")) + " " + String.valueOf(str(p, "last_name"))).replace("null", "").trim();
        return o("id", str(u, "id"), "user_id", str(u, "id"), "username", str(p, "chat_name"), "name", name, "display_name", name,
                "avatar_url", str(p, "avatar_url"));
    }

    private JsonObject userView(JsonObject viewer, JsonObject t) {
        String id = str(t, "id"), vid = str(viewer, "id");
        JsonObject p = obj(t, "profile"), pp = obj(p, "profile"), v = userMini(t);
        boolean priv = bool(pp, "private"), following = has(arr(viewer, "following"), id), requested = has(arr(viewer, "requested"), id);
        int followers = 0, followingCount = arr(t, "following").size(), postCount = 0;
        for (JsonObject x : users.values()) if (has(arr(x, "following"), id)) followers++;
        for (JsonObject x : posts) if (id.equals(str(x, "user_id")) && bool(x, "published")) postCount++;
        v.addProperty("type", "user");
        v.addProperty("first_name", str(p, "first_name"));
        v.addProperty("last_name", str(p, "last_name"));
        v.addProperty("chat_name", str(p, "chat_name"));
        for (String k : new String[]{"title", "bio", "website"}) v.addProperty(k, str(pp, k));
        for (String k : new String[]{"first_saboteur", "second_saboteur"}) v.addProperty(k, str(p, k));
        v.add("profile", pp == null ? null : pp.deepCopy());
        flag(v, "private", priv);
        flag(v, "is_following", following);
        v.addProperty("follow_requested", requested);
        v.addProperty("can_accept_request", has(arr(t, "requested"), vid));
        v.addProperty("notifications_muted", has(arr(viewer, "muted_users"), id));
        v.addProperty("is_current_user", id.equals(vid));
        v.addProperty("can_create_post", id.equals(vid));
        v.addProperty("followers_count", followers);
        v.addProperty("following_count", followingCount);
        v.addProperty("posts_count", postCount);
        v.addProperty("count", followers);
        return v;
    }

    private JsonObject groupView(JsonObject viewer, JsonObject g) {
        String id = str(g, "id");
        boolean member = isMember(g, str(viewer, "id")), priv = bool(g, "private"), muted = has(arr(viewer, "muted_groups"), id);
        int postCount = 0;
        for (JsonObject x : posts) if (id.equals(str(x, "group_id")) && bool(x, "published")) postCount++;
        JsonObject v = o("id", id, "type", "community_group", "name", str(g, "name"), "title", str(g, "name"),
                "display_name", str(g, "name"), "description", str(g, "description"), "participants_count", arr(g, "members").size(),
                "count", arr(g, "members").size(), "posts_count", postCount, "notifications_muted", muted,
                "posting_disabled", bool(g, "posting_disabled") || !member,
                "join_action_hidden", priv && !member);
        flag(v, "is_member", member);
        flag(v, "private", priv);
        flag(v, "locked", priv && !member);
        return v;
    }

    private JsonObject postView(JsonObject viewer, JsonObject p) {
        String vid = str(viewer, "id");
        boolean mine = vid.equals(str(p, "user_id"));
        JsonObject v = o("id", str(p, "id"), "type", "post", "item_type", "post", "text", str(p, "text"),
                "user", userMini(byId.get(str(p, "user_id"))), "likes_count", arr(p, "likes").size(),
                "comments_count", arr(p, "comments").size(), "created_at", p.get("created_at"), "timestamp", p.get("created_at"),
                "published", bool(p, "published"), "can_edit", mine, "can_delete", mine, "media", arr(p, "media").deepCopy());
        String gid = str(p, "group_id");
        if (gid != null) {
            JsonObject g = group(gid);
            v.add("group", o("id", gid, "name", str(g, "name"), "title", str(g, "name"), "private", bool(g, "private")));
        }
        flag(v, "liked", has(arr(p, "likes"), vid));
        JsonArray comments = new JsonArray();
        JsonArray all = arr(p, "comments");
        for (int i = Math.max(0, all.size() - 2); i < all.size(); i++) comments.add(commentView(viewer, p, all.get(i).getAsJsonObject()));
        v.add("comments", comments);
        return v;
    }

    private JsonObject commentView(JsonObject viewer, JsonObject p, JsonObject c) {
        String vid = str(viewer, "id");
        JsonObject parent = find(arr(p, "comments"), "id", str(c, "parent_id"));
        boolean replies = false;
        for (JsonElement x : arr(p, "comments")) replies |= str(c, "id").equals(str(x.getAsJsonObject(), "parent_id"));
        JsonObject v = o("id", str(c, "id"), "post_id", str(p, "id"), "text", str(c, "text"), "user", userMini(byId.get(str(c, "user_id"))),
                "parent_id", str(c, "parent_id"), "reply_to_user", parent == null ? null : userMini(byId.get(str(parent, "user_id"))),
                "likes_count", arr(c, "likes").size(), "created_at", c.get("created_at"), "timestamp", c.get("created_at"),
                "has_replies", replies, "can_delete", vid.equals(str(c, "user_id")) || vid.equals(str(p, "user_id")));
        flag(v, "liked", has(arr(c, "likes"), vid));
        return v;
    }

    // ---------------------------------------------------------------- media served by the server

    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /** Generated media: 1 s (or ?s=n seconds) of silent 8 kHz WAV, an HLS master playlist with two subtitle renditions over
     *  one-segment media playlists (packed AAC, WebVTT), a tiny text file, a 1x1 PNG. */
    private Resp media(Req r) {
        String name = r.seg[r.seg.length - 1];
        if (name.endsWith(".wav")) {
            int n = 8000 * Integer.parseInt(r.q.getOrDefault("s", "1"));
            java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                    .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
            while (b.hasRemaining()) b.put((byte) 0x80);
            return new Resp(b.array(), "audio/wav");
        }
        if (name.endsWith(".m3u8") && !name.startsWith("media-") && !name.startsWith("subs-"))
            return new Resp(("#EXTM3U\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"English\",LANGUAGE=\"en\",URI=\"subs-en.m3u8\"\n"
                    + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",NAME=\"Deutsch\",LANGUAGE=\"de\",URI=\"subs-de.m3u8\"\n"
                    + "#EXT-X-STREAM-INF:BANDWIDTH=100000,SUBTITLES=\"subs\"\nmedia-" + name + "\n").getBytes(StandardCharsets.UTF_8),
                    "application/vnd.apple.mpegurl");
        if (name.endsWith(".m3u8"))
            return new Resp(("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:1\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:1.0,\n"
                    + name.replace(".m3u8", name.startsWith("subs-") ? ".vtt" : ".aac") + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8),
                    "application/vnd.apple.mpegurl");
        if (name.endsWith(".vtt"))
            return new Resp("WEBVTT\n\n00:00.000 --> 00:01.000\nHello\n".getBytes(StandardCharsets.UTF_8), "text/vtt");
        if (name.endsWith(".aac")) {
            // 1 s of ADTS frames (AAC LC, 44.1 kHz, mono) with silent 6-byte payloads: enough for the player to know the track
            byte[] aac = new byte[43 * 13];
            for (int f = 0; f < 43; f++)
                System.arraycopy(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, 0x40, 0x01, (byte) 0xBF, (byte) 0xFC}, 0, aac, f * 13, 7);
            return new Resp(aac, "audio/aac");
        }
        if (name.endsWith(".png")) return new Resp(PNG, "image/png");
        return new Resp(("Worksheet " + name + "\nWrite your answers here.\n").getBytes(StandardCharsets.UTF_8), "text/plain");
    }

    // ---------------------------------------------------------------- JSON helpers

    private static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            String k = (String) kv[i];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static float number(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || !e.isJsonPrimitive() ? 0 : e.getAsFloat();
    }

    private static JsonObject obj(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    private static JsonArray arr(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject child(JsonObject o, String k) {
        if (obj(o, k) == null) o.add(k, new JsonObject());
        return obj(o, k);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (value != null) for (JsonElement e : a) if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        return null;
    }

    private static boolean has(JsonArray a, String value) {
        return value != null && a.contains(new JsonPrimitive(value));
    }

    private static void toggle(JsonArray a, String value, boolean on) {
        if (on && !has(a, value)) a.add(value);
        if (!on) a.remove(new JsonPrimitive(value));
    }

    /** Sets a flag under the one key the app's accessors read (app/data/provider). */
    private static void flag(JsonObject o, String name, boolean v) {
        o.addProperty(name, v);
    }

    private static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }
}
