// Stand-in for the self-hosted video archive server, written for this app's tests and its stub
// start command. Keeps all state in memory, loaded from <dataDir>/archive.json at construction.
package com.talvibex.ytarchive.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ArchiveServer {
    static class User {
        int id; String username, password, display_name, avatar_color, role = "user";
        boolean autoplay = true, autoplay_next = true;
        List<String> likes = new ArrayList<>(), subscriptions = new ArrayList<>();
    }
    static class Chan { String slug, name, avatar_color, youtube_url, avatar_url, banner_url; }
    static class Vid {
        String id, channel_slug, channel_name, title, upload_date; Long upload_timestamp; int duration_sec;
        String duration_formatted, file_path, media_url, thumbnail_url, subtitle_url, resolution, date_added, plot;
    }
    static class Pl {
        int id; String title, channel_slug; Integer owner_user_id; String youtube_playlist_id, created_at;
        List<String> video_ids = new ArrayList<>();
    }
    static class Note { int id, user_id, read_status; String title, message, video_id, created_at; }
    static class Ver { int versionCode; String versionName, apkUrl; List<String> changelog = new ArrayList<>(); }
    static class Data {
        List<User> users = new ArrayList<>(); List<Chan> channels = new ArrayList<>(); List<Vid> videos = new ArrayList<>();
        List<Pl> playlists = new ArrayList<>(); List<Note> notifications = new ArrayList<>(); Ver version = new Ver();
    }
    static class Prog { double pos, dur; boolean watched; long seq; }
    static class Fail extends RuntimeException { final int code; Fail(int c, String m) { super(m); code = c; } }
    interface H { Object run(User u, String[] g, Map<String, String> q, JsonObject b); }
    record Route(String method, Pattern pattern, H h) {}

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final Object lock = new Object();
    private final File dir;
    private final Data d;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, Map<String, Prog>> progress = new HashMap<>();
    private final Set<String> transcodeStarted = new HashSet<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long seq;
    private HttpServer server;
    private ExecutorService pool;
    private String root = "";

    public ArchiveServer(File dataDir) throws IOException {
        dir = dataDir;
        try (Reader r = Files.newBufferedReader(new File(dataDir, "archive.json").toPath(), UTF_8)) {
            d = gson.fromJson(r, Data.class);
        }
        for (Vid v : d.videos) v.channel_name = chan(v.channel_slug).name;
        routes();
    }

    public String start(int port) throws IOException {
        synchronized (lock) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
            server.setExecutor(pool);
            server.createContext("/", this::handle);
            server.start();
            return root = "http://127.0.0.1:" + server.getAddress().getPort();
        }
    }

    public void stop() {
        HttpServer s; ExecutorService p;
        synchronized (lock) { s = server; p = pool; server = null; pool = null; }
        if (s != null) { s.stop(0); p.shutdownNow(); }
    }

    /** Test hook: what /youtube/version.json serves. An apkUrl starting with "/" is made absolute. */
    public void setVersionInfo(int versionCode, String versionName, String apkUrl, List<String> changelog) {
        synchronized (lock) {
            Ver v = new Ver();
            v.versionCode = versionCode; v.versionName = versionName; v.apkUrl = apkUrl;
            v.changelog = changelog == null ? new ArrayList<>() : new ArrayList<>(changelog);
            d.version = v;
        }
    }

    /** Test hook: the number of unread notifications of a user (0 for an unknown user). */
    public int unreadCount(String username) {
        synchronized (lock) {
            User u = d.users.stream().filter(x -> x.username.equals(username)).findFirst().orElse(null);
            return u == null ? 0 : (int) notes(u).filter(n -> n.read_status == 0).count();
        }
    }

    public static void main(String[] args) throws Exception {
        ArchiveServer s = new ArchiveServer(new File(args.length > 0 ? args[0] : "stubs/data"));
        System.out.println("Archive server at " + s.start(args.length > 1 ? Integer.parseInt(args[1]) : 0));
        Thread.currentThread().join();
    }

    // ── HTTP plumbing ────────────────────────────────────────────────────────

    private void handle(HttpExchange ex) {
        try {
            int code = 200;
            Object body;
            try {
                String[] p = Arrays.stream(ex.getRequestURI().getRawPath().split("/")).filter(s -> !s.isEmpty())
                        .map(s -> URLDecoder.decode(s.replace("+", "%2B"), UTF_8)).toArray(String[]::new);
                String m = ex.getRequestMethod();
                boolean get = m.equals("GET") || m.equals("HEAD");
                if (p.length > 1 && p[0].equals("youtube") && get && (p[1].equals("media") || p[1].equals("images"))) {
                    serveFile(ex, p);
                    return;
                }
                if (p.length == 2 && p[0].equals("youtube") && p[1].equals("version.json") && get) body = version();
                else if (p.length > 2 && p[0].equals("youtube") && p[1].equals("api")) body = api(ex, m, p);
                else throw new Fail(404, "Not found");
            } catch (Fail f) {
                code = f.code;
                body = Map.of("error", f.getMessage());
            } catch (RuntimeException e) { // malformed JSON, numbers or escapes
                code = 400;
                body = Map.of("error", "Bad request");
            }
            byte[] out = gson.toJson(body).getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        } catch (IOException ignored) { // client went away
        } finally {
            ex.close();
        }
    }

    private Object api(HttpExchange ex, String method, String[] p) throws IOException {
        String path = String.join("/", Arrays.copyOfRange(p, 2, p.length));
        Map<String, String> q = new HashMap<>();
        String rq = ex.getRequestURI().getRawQuery();
        if (rq != null) for (String kv : rq.split("&")) {
            String[] a = kv.split("=", 2);
            q.put(URLDecoder.decode(a[0], UTF_8), a.length > 1 ? URLDecoder.decode(a[1], UTF_8) : "");
        }
        String raw = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonObject b = raw.isBlank() ? new JsonObject() : JsonParser.parseString(raw).getAsJsonObject();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        for (Route r : routes) {
            Matcher mt = r.pattern.matcher(path);
            if (!r.method.equals(method) || !mt.matches()) continue;
            String[] g = new String[mt.groupCount()];
            for (int i = 0; i < g.length; i++) g[i] = mt.group(i + 1);
            synchronized (lock) {
                Integer uid = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7).trim()) : null;
                User u = uid == null ? null : user(uid);
                if (u == null && !path.startsWith("auth/")) throw new Fail(401, "Authentication required");
                return r.h.run(u, g, q, b);
            }
        }
        throw new Fail(404, "Not found");
    }

    private void serveFile(HttpExchange ex, String[] p) throws IOException {
        boolean media = p[1].equals("media");
        File f = new File(dir, String.join("/", Arrays.copyOfRange(p, 1, p.length)));
        if (p.length != (media ? 3 : 4) || Arrays.stream(p).anyMatch(s -> s.startsWith(".") || s.contains("\\"))
                || !f.isFile()) throw new Fail(404, "Not found");
        long len = f.length(), from = 0, to = len - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d*-\\d*") && !range.equals("bytes=-")) {
            String[] r = range.substring(6).split("-", -1);
            if (r[0].isEmpty()) from = Math.max(0, len - Long.parseLong(r[1]));
            else { from = Long.parseLong(r[0]); if (!r[1].isEmpty()) to = Math.min(to, Long.parseLong(r[1])); }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                throw new Fail(416, "Range not satisfiable");
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        long n = to - from + 1;
        String name = f.getName();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".png")
                ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (ex.getRequestMethod().equals("HEAD") || n <= 0) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(Math.max(n, 0)));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, n);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[16384];
            for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= k) out.write(buf, 0, k);
        }
    }

    // ── Routes ───────────────────────────────────────────────────────────────

    private void on(String method, String regex, H h) { routes.add(new Route(method, Pattern.compile(regex), h)); }

    private void routes() {
        on("POST", "auth/login", (u, g, q, b) -> {
            User x = d.users.stream().filter(y -> y.username.equals(str(b, "username"))).findFirst().orElse(null);
            if (x == null || !x.password.equals(str(b, "password"))) throw new Fail(401, "Invalid username or password");
            return authResponse(x);
        });
        on("POST", "auth/register", (u, g, q, b) -> {
            String name = str(b, "username"), pw = str(b, "password"), display = str(b, "display_name");
            if (name == null || name.isBlank() || pw == null || pw.isBlank())
                throw new Fail(400, "Username and password are required");
            if (d.users.stream().anyMatch(y -> y.username.equalsIgnoreCase(name))) throw new Fail(409, "Username already taken");
            User x = new User();
            x.id = d.users.stream().mapToInt(y -> y.id).max().orElse(0) + 1;
            x.username = name; x.password = pw; x.avatar_color = "#455A64";
            x.display_name = display == null || display.isBlank() ? name : display;
            d.users.add(x);
            return authResponse(x);
        });
        on("GET", "auth/me", (u, g, q, b) -> obj("authenticated", u != null, "user", u == null ? null : uj(u),
                "likes", u == null ? List.of() : u.likes, "subscriptions", u == null ? List.of() : u.subscriptions));

        on("GET", "videos", (u, g, q, b) -> {
            String s = q.get("search"), c = q.get("channel");
            return page(u, q, 24, sorted(d.videos.stream()
                    .filter(v -> s == null || v.title.toLowerCase(Locale.ROOT).contains(s.toLowerCase(Locale.ROOT)))
                    .filter(v -> c == null || c.isEmpty() || v.channel_slug.equals(c)), "date_asc".equals(q.get("sort"))));
        });
        on("GET", "videos/history", (u, g, q, b) -> obj("videos", history(u, false)));
        on("POST", "videos/history/clear", (u, g, q, b) -> { progress.remove(u.id); return obj("status", "ok"); });
        on("GET", "videos/continue_watching", (u, g, q, b) -> obj("videos", history(u, true)));
        on("GET", "videos/liked", (u, g, q, b) -> {
            List<String> ids = new ArrayList<>(u.likes);
            Collections.reverse(ids);
            return obj("videos", ids.stream().map(this::findVid).filter(Objects::nonNull).map(v -> vj(v, u)).toList());
        });
        on("GET", "videos/subscriptions", (u, g, q, b) ->
                page(u, q, 60, sorted(d.videos.stream().filter(v -> u.subscriptions.contains(v.channel_slug)), false)));
        on("GET", "videos/([^/]+)/quality", (u, g, q, b) -> {
            Vid v = vid(g[0]);
            String level = q.get("level");
            if ("high".equals(level)) return obj("status", "ready", "url", v.media_url, "level", level);
            if (!"medium".equals(level) && !"low".equals(level)) throw new Fail(400, "Unknown quality level");
            if (transcodeStarted.add(v.id + "/" + level)) return obj("status", "processing", "url", null, "level", level);
            return obj("status", "ready", "url", "/youtube/media/" + v.id + "_" + level + ".mp4", "level", level);
        });
        on("GET", "videos/([^/]+)/download_options", (u, g, q, b) -> {
            Vid v = vid(g[0]);
            String high = v.media_url.substring(v.media_url.lastIndexOf('/') + 1);
            return obj("options", Stream.of("high", "medium", "low").map(l -> obj("level", l, "size_bytes",
                    new File(dir, "media/" + (l.equals("high") ? high : v.id + "_" + l + ".mp4")).length(), "exact", true)).toList());
        });
        on("POST", "videos/([^/]+)/progress", (u, g, q, b) -> {
            Vid v = vid(g[0]);
            double pos = num(b, "position_sec"), dur = num(b, "duration_sec");
            if (dur <= 0) dur = v.duration_sec;
            Prog p = progress.computeIfAbsent(u.id, k -> new HashMap<>()).computeIfAbsent(v.id, k -> new Prog());
            p.pos = pos; p.dur = dur; p.seq = ++seq;
            p.watched |= dur > 0 && pos >= 0.8 * dur;
            return obj("status", "ok", "video_id", v.id, "watched", p.watched);
        });
        on("POST", "videos/([^/]+)/like", (u, g, q, b) -> {
            Vid v = vid(g[0]);
            boolean liked = !u.likes.remove(v.id);
            if (liked) u.likes.add(v.id);
            return obj("status", liked ? "liked" : "unliked");
        });
        on("GET", "video/([^/]+)", (u, g, q, b) -> {
            Vid v = vid(g[0]);
            Map<String, Prog> mine = progress.getOrDefault(u.id, Map.of());
            List<JsonObject> rec = sorted(d.videos.stream().filter(o -> o != v)
                    .filter(o -> mine.get(o.id) == null || !mine.get(o.id).watched), false)
                    .stream().limit(10).map(o -> vj(o, u)).toList();
            return obj("video", vj(v, u), "channel", cj(chan(v.channel_slug)), "recommended", rec);
        });

        on("GET", "channels", (u, g, q, b) -> obj("channels", d.channels.stream().map(this::cj).toList()));
        on("GET", "channels/([^/]+)", (u, g, q, b) -> {
            Chan c = chan(g[0]);
            JsonObject r = page(u, q, 60, sorted(d.videos.stream().filter(v -> v.channel_slug.equals(c.slug)), false));
            r.add("channel", cj(c));
            return r;
        });
        on("GET", "channels/([^/]+)/playlists", (u, g, q, b) -> {
            Chan c = chan(g[0]);
            return obj("playlists", d.playlists.stream().filter(p -> c.slug.equals(p.channel_slug)).map(this::pj).toList());
        });
        on("POST", "channels/([^/]+)/subscribe", (u, g, q, b) -> {
            Chan c = chan(g[0]);
            boolean sub = !u.subscriptions.remove(c.slug);
            if (sub) u.subscriptions.add(c.slug);
            return obj("subscribed", sub, "channel_slug", c.slug);
        });

        on("POST", "user/profile", (u, g, q, b) -> {
            if (b.has("autoplay")) u.autoplay = b.get("autoplay").getAsBoolean();
            if (b.has("autoplay_next")) u.autoplay_next = b.get("autoplay_next").getAsBoolean();
            return obj("status", "ok", "user", uj(u));
        });

        on("GET", "playlists/mine", (u, g, q, b) -> obj("playlists",
                d.playlists.stream().filter(p -> p.owner_user_id != null && p.owner_user_id == u.id).map(this::pj).toList()));
        on("GET", "playlists/(\\d+)", (u, g, q, b) -> playlistDetail(pl(g[0]), u));
        on("POST", "playlists", (u, g, q, b) -> {
            String title = str(b, "title");
            if (title == null || title.isBlank()) throw new Fail(400, "Title is required");
            Pl p = new Pl();
            p.id = d.playlists.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
            p.title = title; p.owner_user_id = u.id;
            p.created_at = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            d.playlists.add(p);
            return playlistDetail(p, u);
        });
        on("POST", "playlists/(\\d+)/videos", (u, g, q, b) -> {
            Pl p = pl(g[0]);
            if (p.owner_user_id == null || p.owner_user_id != u.id) throw new Fail(403, "Not your playlist");
            Vid v = vid(String.valueOf(str(b, "video_id")));
            if (!p.video_ids.contains(v.id)) p.video_ids.add(v.id);
            return playlistDetail(p, u);
        });

        on("GET", "notifications", (u, g, q, b) -> obj("notifications", notes(u)
                .sorted(Comparator.comparing((Note n) -> String.valueOf(n.created_at)).thenComparingInt(n -> n.id).reversed())
                .map(n -> { JsonObject o = gson.toJsonTree(n).getAsJsonObject(); o.remove("user_id"); return o; }).toList()));
        on("GET", "notifications/unread_count", (u, g, q, b) ->
                obj("unread_count", (int) notes(u).filter(n -> n.read_status == 0).count()));
        on("POST", "notifications/read", (u, g, q, b) -> { notes(u).forEach(n -> n.read_status = 1); return obj("status", "ok"); });
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private JsonObject version() {
        synchronized (lock) {
            Ver v = d.version;
            String apk = v.apkUrl == null ? root + "/youtube/app.apk" : v.apkUrl.startsWith("/") ? root + v.apkUrl : v.apkUrl;
            return obj("versionCode", v.versionCode, "versionName", v.versionName, "apkUrl", apk, "changelog", v.changelog);
        }
    }

    private JsonObject authResponse(User x) {
        byte[] t = new byte[24];
        random.nextBytes(t);
        String token = HexFormat.of().formatHex(t);
        tokens.put(token, x.id);
        return obj("status", "ok", "user", uj(x), "token", token);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], gson.toJsonTree(kv[i + 1]));
        return o;
    }

    private static String str(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject b, String k) {
        JsonElement e = b.get(k);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private User user(int id) { return d.users.stream().filter(x -> x.id == id).findFirst().orElse(null); }

    private Vid findVid(String id) { return d.videos.stream().filter(v -> v.id.equals(id)).findFirst().orElse(null); }

    private Vid vid(String id) {
        Vid v = findVid(id);
        if (v == null) throw new Fail(404, "Video not found");
        return v;
    }

    private Chan chan(String slug) {
        return d.channels.stream().filter(c -> c.slug.equals(slug)).findFirst().orElseThrow(() -> new Fail(404, "Channel not found"));
    }

    private Pl pl(String id) {
        return d.playlists.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst()
                .orElseThrow(() -> new Fail(404, "Playlist not found"));
    }

    private Stream<Note> notes(User u) { return d.notifications.stream().filter(n -> n.user_id == u.id); }

    private static List<Vid> sorted(Stream<Vid> s, boolean asc) {
        Comparator<Vid> c = Comparator.comparingLong(v -> v.upload_timestamp == null ? 0 : v.upload_timestamp);
        return s.sorted(asc ? c : c.reversed()).collect(Collectors.toList());
    }

    private JsonObject page(User u, Map<String, String> q, int defLimit, List<Vid> all) {
        int page = Math.max(1, q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1);
        int limit = Math.min(500, Math.max(1, q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : defLimit));
        List<JsonObject> vs = all.stream().skip((long) (page - 1) * limit).limit(limit).map(v -> vj(v, u)).toList();
        return obj("videos", vs, "total", all.size(), "page", page, "limit", limit,
                "total_pages", Math.max(1, (all.size() + limit - 1) / limit));
    }

    private List<JsonObject> history(User u, boolean unfinished) {
        return progress.getOrDefault(u.id, Map.of()).entrySet().stream()
                .filter(e -> !unfinished || (e.getValue().pos > 0 && !e.getValue().watched))
                .sorted(Comparator.comparingLong((Map.Entry<String, Prog> e) -> e.getValue().seq).reversed())
                .map(e -> findVid(e.getKey())).filter(Objects::nonNull).map(v -> vj(v, u)).toList();
    }

    private JsonObject vj(Vid v, User u) {
        JsonObject o = gson.toJsonTree(v).getAsJsonObject();
        Prog p = u == null ? null : progress.getOrDefault(u.id, Map.of()).get(v.id);
        o.addProperty("watched", p != null && p.watched);
        o.add("progress_percent", gson.toJsonTree(p == null || p.dur <= 0 ? null : (int) Math.round(Math.min(100, p.pos * 100 / p.dur))));
        o.add("position_sec", gson.toJsonTree(p == null ? null : p.pos));
        return o;
    }

    private JsonObject cj(Chan c) {
        JsonObject o = gson.toJsonTree(c).getAsJsonObject();
        o.addProperty("video_count", d.videos.stream().filter(v -> v.channel_slug.equals(c.slug)).count());
        return o;
    }

    private JsonObject pj(Pl p) {
        JsonObject o = gson.toJsonTree(p).getAsJsonObject();
        o.remove("video_ids");
        o.addProperty("video_count", p.video_ids.size());
        return o;
    }

    private JsonObject playlistDetail(Pl p, User u) {
        return obj("playlist", pj(p), "videos", p.video_ids.stream().map(this::findVid).filter(Objects::nonNull).map(v -> vj(v, u)).toList());
    }

    private JsonObject uj(User u) {
        return obj("id", u.id, "username", u.username, "display_name", u.display_name, "avatar_color", u.avatar_color,
                "role", u.role, "autoplay", u.autoplay, "autoplay_next", u.autoplay_next);
    }
}
