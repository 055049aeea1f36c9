/*
 * STAND-IN, not the real service. For tests and the README's start example it stands in for:
 *  - VK's old XML web API (https://api.vk.com/method/<name>.xml, the pre-5.0 shapes with aid/vid/uid/gid),
 *  - its OAuth sign-in (https://oauth.vk.com/authorize, implicit flow: /authorize answers 302 to
 *    http://oauth.vk.com/blank.html#access_token=...&expires_in=0&user_id=..., the URL the app parses, never loaded),
 *  - the media and image hosts (mp3/mp4 files, thumbnails, avatars, the captcha image, the video player page).
 * A small HTTP server on 127.0.0.1 (free port, JDK only) with a made-up data set built in memory at start;
 * every answer is computed from the request and that data.
 * Point the app at it with -Dapi.base.url=<baseUrl()>, i.e. http://127.0.0.1:<port>/method/
 */
package apistandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public final class ApiStandIn {
    /** The system property the app reads its API base from. */
    public static final String BASE_PROPERTY = "api.base.url";
    public static final int USER_ID = 1001;
    /** The first friend; holds 230 tracks, so its list pages. Friends are 2001..2005. */
    public static final int FRIEND_ID = 2001;
    /** The first group (groups are 3001..3003); its audio/video owner id is -3001. */
    public static final int GROUP_ID = 3001;
    /** A search whose query holds this word (or "капча") needs a captcha, unless setCaptchaRule says otherwise;
     *  the word is ignored when matching, so "rain captcha" finds what "rain" finds once the captcha is solved. */
    public static final String CAPTCHA_WORD = "captcha";

    public record Track(int aid, int ownerId, String artist, String title, int duration, int lyricsId, String url) {}
    /** hd = highest quality index offered (0=240, 1=360, 2=480, 3=720); date in epoch seconds. */
    public record Video(int vid, int ownerId, String title, String description, int duration, int date, int hd,
                        String image, String player) {}
    /** A user (photo = photo_100), or a group (firstName null, name in lastName, as the app's Friend holds it; photo = "photo"). */
    public record Person(int id, String firstName, String lastName, String photo) {}

    private static final String[] EN_ARTISTS = {"The Testers", "Night Owls", "Paper Planes", "O'Brien & Sons", "Blue Hour", "Electric Garden"};
    private static final String[] RU_ARTISTS = {"Белые ночи", "Северный ветер", "Звёздный путь", "Дом у реки"};
    private static final String[] EN_ADJ = {"Summer", "Lonely", "Golden", "Electric", "Silent", "Broken", "Endless", "Midnight", "Wild", "Crystal"};
    private static final String[] EN_NOUN = {"Rain", "Road", "Heart", "City", "Dream", "River", "Fire", "Sky", "Train", "Song"};
    private static final String[] RU_ADJ = {"Летний", "Ночной", "Белый", "Последний", "Тихий", "Старый", "Новый", "Звёздный"};
    private static final String[] RU_NOUN = {"дождь", "город", "снег", "трамвай", "ветер", "вальс", "берег", "рассвет", "поезд", "блюз"};
    private static final String[] EN_VIDEO = {"Concert highlights", "Cat plays piano", "Road trip", "Studio session", "Live at the club"};
    private static final String[] RU_VIDEO = {"Концерт в парке", "Прогулка по городу", "Репетиция группы", "Зимняя рыбалка", "Клип на песню"};

    private final HttpServer server;
    private final ExecutorService pool;
    private final String root;
    private final Person user;
    private final List<Person> friends = new ArrayList<>(), groups = new ArrayList<>();
    private final Map<Integer, List<Track>> audio = new LinkedHashMap<>();
    private final Map<Integer, List<Video>> videos = new LinkedHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final Map<String, String> captchas = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private volatile Predicate<String> captchaRule =
            q -> lower(q).contains(CAPTCHA_WORD) || lower(q).contains("капча");
    private volatile String lastCaptchaSid;
    private volatile int mediaSize;
    private volatile CountDownLatch mediaHold;
    private int nextAid = 1, nextVid = 1;

    private ApiStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        user = new Person(USER_ID, "Иван", "Тестов", photoUrl(USER_ID, 100));
        String[][] names = {{"Анна", "Смирнова"}, {"Pavel", "Orlov"}, {"Мария", "Кузнецова"}, {"John", "Smith"}, {"Ольга", "Петрова"}};
        for (int i = 0; i < names.length; i++)
            friends.add(new Person(FRIEND_ID + i, names[i][0], names[i][1], photoUrl(FRIEND_ID + i, 100)));
        String[] groupNames = {"Русский рок", "Indie Club", "Кино и музыка"};
        for (int i = 0; i < groupNames.length; i++)
            groups.add(new Person(GROUP_ID + i, null, groupNames[i], photoUrl(-(GROUP_ID + i), 50)));
        fill(USER_ID, 250, 230);
        for (Person f : friends) fill(f.id(), f.id() == FRIEND_ID ? 230 : 15, f.id() == FRIEND_ID ? 15 : 5);
        for (Person g : groups) fill(-g.id(), 30, 12);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "api-stand-in"); t.setDaemon(true); return t; });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the stand-in on a free loopback port. */
    public static ApiStandIn start() throws IOException { return new ApiStandIn(); }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    public int port() { return server.getAddress().getPort(); }

    /** http://127.0.0.1:<port>/ */
    public String rootUrl() { return root; }

    /** http://127.0.0.1:<port>/method/ : the value for the system property {@link #BASE_PROPERTY}. */
    public String baseUrl() { return root + "method/"; }

    /** The sign-in page address; a GET answers 302 to the token redirect. */
    public String authorizeUrl() {
        return root + "authorize?client_id=1&scope=audio,video,friends,groups,offline&redirect_uri=http://oauth.vk.com/blank.html&display=touch&response_type=token";
    }

    /** Issues a token as the authorize page would and returns the redirect URL TokenWebViewClient parses. */
    public String signIn() { return redirect("http://oauth.vk.com/blank.html"); }

    public String issueToken() {
        String t = String.format("%016x%016x%016x", random.nextLong(), random.nextLong(), random.nextLong());
        tokens.add(t);
        return t;
    }

    /** Forgets every token issued so far: later calls with them get error 5. */
    public void revokeTokens() { tokens.clear(); }

    public Person user() { return user; }
    public synchronized List<Person> friends() { return List.copyOf(friends); }
    public synchronized List<Person> groups() { return List.copyOf(groups); }
    /** The current audio list of an owner (user, friend, or negative group id), in the order the API gives it. */
    public synchronized List<Track> audio(int ownerId) { return List.copyOf(audio.getOrDefault(ownerId, List.of())); }
    public synchronized List<Video> videos(int ownerId) { return List.copyOf(videos.getOrDefault(ownerId, List.of())); }

    /** Rule for which search queries (as decoded) need a captcha; null = never. */
    public void setCaptchaRule(Predicate<String> rule) { captchaRule = rule; }
    /** The key drawn for a captcha sid (what a person would read off the image), or null once used. */
    public String captchaKey(String sid) { return captchas.get(sid); }
    public String lastCaptchaSid() { return lastCaptchaSid; }
    /** Body size in bytes for every media file from now on; 0 = the default sizes (some kilobytes). */
    public void setMediaSize(int bytes) { mediaSize = bytes; }
    /** A stalled transfer: from now on each media body stops after its first half until {@link #releaseMedia()}
     *  (at most 20 s), while the client waits for the rest. */
    public synchronized void holdMedia() { if (mediaHold == null) mediaHold = new CountDownLatch(1); }
    /** Lets held media bodies go on, and later ones run straight through. */
    public synchronized void releaseMedia() { if (mediaHold != null) mediaHold.countDown(); mediaHold = null; }
    /** The decoded query parameters of the last request to an API method (e.g. "audio.search") or "authorize". */
    public Map<String, String> lastParams(String name) { return lastParams.getOrDefault(name, Map.of()); }
    /** Requests so far per API method name, or per kind: "authorize", "audio-file", "video-file", "image", "player". */
    public int requestCount(String name) { return counts.getOrDefault(name, 0); }

    // ---------------------------------------------------------------- data

    private void fill(int owner, int tracks, int clips) {
        List<Track> a = audio.computeIfAbsent(owner, k -> new ArrayList<>());
        for (int i = 0; i < tracks; i++) a.add(newTrack(owner));
        List<Video> v = videos.computeIfAbsent(owner, k -> new ArrayList<>());
        for (int i = 0; i < clips; i++) v.add(newVideo(owner));
    }

    private Track newTrack(int owner) {
        int k = nextAid++;
        boolean ru = k % 3 == 0;
        String artist = ru ? RU_ARTISTS[k / 3 % RU_ARTISTS.length] : EN_ARTISTS[k % EN_ARTISTS.length];
        String title = ru ? RU_ADJ[k / 3 % RU_ADJ.length] + " " + RU_NOUN[k / 24 % RU_NOUN.length]
                : EN_ADJ[k % EN_ADJ.length] + " " + EN_NOUN[k / 10 % EN_NOUN.length];
        int round = ru ? k / 240 : k / 100; // every title is unique: later rounds get a number
        if (round > 0) title += " " + (round + 1);
        if (k % 2 == 1) title += " (Live)";
        return track(k, owner, artist, title, 90 + k * 37 % 240, k % 5 == 0 ? 50000 + k : 0);
    }

    private Track track(int aid, int owner, String artist, String title, int duration, int lyricsId) {
        return new Track(aid, owner, artist, title, duration, lyricsId, root + "audio/" + owner + "_" + aid + ".mp3");
    }

    private Video newVideo(int owner) {
        int k = nextVid++;
        boolean ru = k % 2 == 0;
        String title = (ru ? RU_VIDEO[k / 2 % RU_VIDEO.length] : EN_VIDEO[k / 2 % EN_VIDEO.length]) + " " + k;
        String desc = ru ? "Видео " + k + ", владелец " + owner : "Clip " + k + " from owner " + owner;
        return new Video(k, owner, title, desc, 30 + k * 53 % 600, 1400000000 + k * 3600, k % 4,
                root + "thumb/" + owner + "_" + k + ".png",
                root + "vk.com/video_ext.php?oid=" + owner + "&id=" + k + "&hash=" + hash(owner, k));
    }

    private String photoUrl(int id, int size) { return root + "photo/" + id + "_" + size + ".png"; }

    private static String hash(int owner, int vid) { return Integer.toHexString((owner * 31 + vid) * 0x9E3779B1); }

    /**
     * Stands in for popularity in audio.search sort 2, audio.getRecommendations and
     * audio.getPopular: a fixed number from the track id, where VK ranks by real listening.
     */
    private static int score(Track t) { return t.aid() * 7919 % 1009; }

    private static String lower(String s) { return s == null ? "" : s.toLowerCase(Locale.ROOT).replace('ё', 'е'); }

    /** True when every word of the query but the captcha marker appears in the text (case-insensitive, ё = е). */
    private static boolean matches(String query, String text) {
        String t = lower(text);
        for (String w : lower(query).trim().split("\\s+"))
            if (!w.equals(CAPTCHA_WORD) && !w.equals("капча") && !t.contains(w)) return false;
        return true;
    }

    private List<Track> allTracks() { return audio.values().stream().flatMap(List::stream).collect(Collectors.toList()); }

    private List<Video> allVideos() { return videos.values().stream().flatMap(List::stream).distinct().collect(Collectors.toList()); }

    /** audio.search over every list: sort 0 = newest first, 1 = longest first, 2 = most popular first. */
    public synchronized List<Track> searchAudio(String q, boolean lyricsOnly, int sort) {
        List<Track> r = allTracks().stream().filter(t -> matches(q, t.artist() + " " + t.title()))
                .filter(t -> !lyricsOnly || t.lyricsId() != 0).collect(Collectors.toList());
        r.sort(sort == 0 ? Comparator.comparingInt(Track::aid).reversed()
                : sort == 1 ? Comparator.comparingInt(Track::duration).reversed()
                : Comparator.comparingInt(ApiStandIn::score).reversed());
        return r;
    }

    /** The lyrics text for a lyrics id, or null. */
    public synchronized String lyrics(int lyricsId) {
        for (Track t : allTracks())
            if (t.lyricsId() == lyricsId && lyricsId != 0)
                return t.title() + "\n(" + t.artist() + ")\nКуплет: \"" + t.title() + "\" звучит всю ночь\nIt's the chorus, sing along\nКонец";
        return null;
    }

    private Track findTrack(int owner, int aid) {
        for (Track t : audio.getOrDefault(owner, List.of())) if (t.aid() == aid) return t;
        return null;
    }

    private Video findVideo(int owner, int vid) {
        for (Video v : allVideos()) if (v.ownerId() == owner && v.vid() == vid) return v;
        return null;
    }

    private Person person(int id) {
        if (id == USER_ID) return user;
        for (Person f : friends) if (f.id() == id) return f;
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> p = parseQuery(ex.getRequestURI().getRawQuery());
            if (path.startsWith("/method/")) {
                String method = path.substring(8).replaceFirst("\\.xml$", "");
                count(method, p);
                String xml;
                synchronized (this) { xml = api(method, p); }
                send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/authorize")) {
                count("authorize", p);
                ex.getResponseHeaders().set("Location", redirect(p.getOrDefault("redirect_uri", "http://oauth.vk.com/blank.html")));
                send(ex, 302, "text/html", new byte[0]);
            } else if (path.startsWith("/audio/") && path.endsWith(".mp3")) {
                count("audio-file", null);
                sendMedia(ex, "audio/mpeg", media(path, true, mediaSize > 0 ? mediaSize : 6000 + Math.floorMod(path.hashCode(), 7) * 1000));
            } else if (path.startsWith("/video/") && (path.endsWith(".mp4") || path.endsWith(".mov"))) {
                count("video-file", null);
                Matcher q = Pattern.compile("\\.(\\d+)\\.(mp4|mov)$").matcher(path);
                int quality = q.find() ? Integer.parseInt(q.group(1)) : 240;
                sendMedia(ex, path.endsWith(".mov") ? "video/quicktime" : "video/mp4",
                        media(path, false, mediaSize > 0 ? mediaSize : 8000 + quality * 10));
            } else if (path.startsWith("/photo/") || path.startsWith("/thumb/") || path.equals("/captcha.php")) {
                count("image", null);
                // The captcha image is the same checkerboard as photos and thumbnails, with no
                // letters on it, unlike VK's, so the key can only be read through captchaKey.
                send(ex, 200, "image/png", png(path + p, path.startsWith("/thumb/") ? 64 : 32));
            } else if (path.equals("/vk.com/video_ext.php")) {
                count("player", null);
                String page;
                synchronized (this) { page = playerPage(p); }
                send(ex, page == null ? 404 : 200, "text/html", (page == null ? "<html><body>Video not found</body></html>" : page).getBytes(StandardCharsets.US_ASCII));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void count(String name, Map<String, String> params) {
        counts.merge(name, 1, Integer::sum);
        if (params != null) lastParams.put(name, Map.copyOf(params));
    }

    private String redirect(String redirectUri) {
        return redirectUri + "#access_token=" + issueToken() + "&expires_in=0&user_id=" + USER_ID;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        if (head) ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** Whole body with Content-Length, or 206 + Content-Range for "Range: bytes=N-" / "bytes=N-M". */
    private void sendMedia(HttpExchange ex, String type, byte[] body) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (m == null || !m.matches()) { sendHeld(ex, 200, type, body); return; }
        long from = Long.parseLong(m.group(1));
        long to = m.group(2).isEmpty() ? body.length - 1 : Math.min(Long.parseLong(m.group(2)), body.length - 1);
        if (from >= body.length || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
            send(ex, 416, type, new byte[0]);
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(body, (int) from, part, 0, part.length);
        sendHeld(ex, 206, type, part);
    }

    /** As send, but while media are held only the first half goes out before the hold is released. */
    private void sendHeld(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        CountDownLatch hold = mediaHold;
        if (hold == null || body.length < 2 || "HEAD".equals(ex.getRequestMethod())) { send(ex, code, type, body); return; }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body, 0, body.length / 2);
            o.flush();
            try { hold.await(20, TimeUnit.SECONDS); } catch (InterruptedException e) { return; }
            o.write(body, body.length / 2, body.length - body.length / 2);
        }
    }

    /** Query parameters as the user typed them: '+' is a space, %XX and raw bytes are UTF-8. (The JDK server itself
     *  answers 400 to raw non-ASCII bytes in a request line; the app's Apache client sends them percent-encoded.) */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    static String decode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') out.write(' ');
            else if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 0x100) out.write(c); // a raw byte as it came off the wire
            else out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- API methods

    private String api(String method, Map<String, String> p) {
        String token = p.get("access_token");
        boolean tokenOptional = method.equals("friends.get") || method.equals("users.get");
        if ((token != null || !tokenOptional) && (token == null || !tokens.contains(token)))
            return error(5, "User authorization failed: invalid access_token.", method, p, "");
        try {
            switch (method) {
                case "audio.get":
                    return audioXml(audio.getOrDefault(owner(p), List.of()), p);
                case "audio.search": {
                    String c = captcha(method, p);
                    return c != null ? c : audioXml(searchAudio(p.getOrDefault("q", ""), "1".equals(p.get("lyrics")), num(p, "sort", 2)), p);
                }
                case "audio.getRecommendations": {
                    int target = num(p, "user_id", USER_ID);
                    List<Track> mine = audio.getOrDefault(target, List.of());
                    Set<String> have = mine.stream().map(t -> t.artist() + "\n" + t.title()).collect(Collectors.toSet());
                    Set<String> artists = mine.stream().map(Track::artist).collect(Collectors.toSet());
                    List<Track> r = allTracks().stream().filter(t -> t.ownerId() != target && artists.contains(t.artist())
                            && !have.contains(t.artist() + "\n" + t.title())).collect(Collectors.toList());
                    r.sort(Comparator.comparingInt(ApiStandIn::score).reversed());
                    return audioXml(r, p);
                }
                case "audio.getPopular": {
                    List<Track> r = allTracks();
                    r.sort(Comparator.comparingInt(ApiStandIn::score).reversed());
                    return audioXml(r, p);
                }
                case "audio.add": {
                    Track t = findTrack(num(p, "owner_id", USER_ID), num(p, "audio_id", -1));
                    if (t == null) return error(15, "Access denied", method, p, "");
                    audio.get(USER_ID).add(0, track(nextAid++, USER_ID, t.artist(), t.title(), t.duration(), t.lyricsId()));
                    return response("1");
                }
                case "audio.delete": {
                    int owner = num(p, "owner_id", USER_ID);
                    Track t = findTrack(owner, num(p, "audio_id", -1));
                    if (owner != USER_ID || t == null) return error(15, "Access denied", method, p, "");
                    audio.get(USER_ID).remove(t);
                    return response("1");
                }
                case "audio.getLyrics": {
                    int id = num(p, "lyrics_id", 0);
                    String text = lyrics(id);
                    if (text == null) return error(100, "One of the parameters specified was missing or invalid: lyrics_id", method, p, "");
                    return head() + "<response>\n <lyrics_id>" + id + "</lyrics_id>\n <text>" + esc(text) + "</text>\n</response>\n";
                }
                case "video.get": {
                    if (p.containsKey("videos")) {
                        List<Video> r = new ArrayList<>();
                        for (String ov : p.get("videos").split(",")) {
                            String[] a = ov.trim().split("_");
                            Video v = a.length >= 2 ? findVideo(Integer.parseInt(a[0]), Integer.parseInt(a[1])) : null;
                            if (v != null) r.add(v);
                        }
                        return videoXml(r, p);
                    }
                    return videoXml(videos.getOrDefault(owner(p), List.of()), p);
                }
                case "video.search": {
                    String c = captcha(method, p);
                    if (c != null) return c;
                    String q = p.getOrDefault("q", "");
                    int sort = num(p, "sort", 2);
                    List<Video> r = allVideos().stream().filter(v -> matches(q, v.title() + " " + v.description()))
                            .filter(v -> !"1".equals(p.get("hd")) || v.hd() >= 2).collect(Collectors.toList());
                    // Sort 2 keeps the stored order here, where VK's video.search ranks by
                    // relevance.
                    if (sort == 0) r.sort(Comparator.comparingInt(Video::date).reversed());
                    if (sort == 1) r.sort(Comparator.comparingInt(Video::duration).reversed());
                    return videoXml(r, p);
                }
                case "video.add": {
                    Video v = findVideo(num(p, "owner_id", USER_ID), num(p, "video_id", -1));
                    if (v == null) return error(15, "Access denied", method, p, "");
                    if (!videos.get(USER_ID).contains(v)) videos.get(USER_ID).add(0, v);
                    return response("1");
                }
                case "users.get": {
                    String ids = p.getOrDefault("user_ids", p.getOrDefault("uids", p.getOrDefault("uid", String.valueOf(USER_ID))));
                    List<Person> r = new ArrayList<>();
                    for (String id : ids.split(",")) {
                        Person u = person(Integer.parseInt(id.trim()));
                        if (u != null) r.add(u);
                    }
                    return peopleXml(r, "user", p, false);
                }
                case "friends.get": {
                    // Only the signed-in user has friends here; for any other id the list is
                    // empty, whereas VK returns that user's friends.
                    List<Person> r = num(p, "user_id", num(p, "uid", USER_ID)) == USER_ID ? new ArrayList<>(friends) : new ArrayList<>();
                    if ("name".equals(p.get("order"))) r.sort(Comparator.comparing(f -> f.firstName() + " " + f.lastName()));
                    return peopleXml(r, "user", p, false);
                }
                case "groups.get": {
                    // As with friends.get, any other user gets an empty list here rather than that
                    // user's groups as VK gives them.
                    List<Person> r = num(p, "user_id", num(p, "uid", USER_ID)) == USER_ID ? groups : List.of();
                    return peopleXml(r, "group", p, true);
                }
                default:
                    return error(3, "Unknown method passed", method, p, "");
            }
        } catch (NumberFormatException e) {
            return error(100, "One of the parameters specified was missing or invalid", method, p, "");
        }
    }

    /** audio/video owner: owner_id, else -gid, else uid, else the user. */
    private static int owner(Map<String, String> p) {
        return p.containsKey("owner_id") || !p.containsKey("gid") ? num(p, "owner_id", num(p, "uid", USER_ID)) : -num(p, "gid", 0);
    }

    private static int num(Map<String, String> p, String key, int def) {
        String v = p.get(key);
        return v == null || v.isBlank() ? def : Integer.parseInt(v.trim());
    }

    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int from = Math.min(all.size(), Math.max(0, num(p, "offset", 0)));
        int count = Math.max(0, num(p, "count", 100));
        return all.subList(from, (int) Math.min(all.size(), (long) from + count));
    }

    /** Null when the search may go on; else error 14 with a new sid and its image. A right sid+key passes. */
    private String captcha(String method, Map<String, String> p) {
        String sid = p.get("captcha_sid");
        Predicate<String> rule = captchaRule;
        if (sid != null) {
            String key = captchas.remove(sid); // one try per sid; a wrong key draws a new captcha
            if (key != null && key.equalsIgnoreCase(p.getOrDefault("captcha_key", "").trim())) return null;
        } else if (rule == null || !rule.test(p.getOrDefault("q", ""))) {
            return null;
        }
        String newSid = String.valueOf(100000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000L);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 5; i++) key.append("abcdefghkmnpqrstuvxyz23456789".charAt(random.nextInt(29)));
        captchas.put(newSid, key.toString());
        lastCaptchaSid = newSid;
        return error(14, "Captcha needed", method, p, " <captcha_sid>" + newSid + "</captcha_sid>\n <captcha_img>"
                + esc(root + "captcha.php?sid=" + newSid + "&s=1") + "</captcha_img>\n");
    }

    // ---------------------------------------------------------------- XML

    private static String head() { return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"; }

    private static String response(String value) { return head() + "<response>" + value + "</response>\n"; }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static void el(StringBuilder b, String name, Object value) {
        b.append("<").append(name).append(">").append(esc(String.valueOf(value))).append("</").append(name).append(">");
    }

    private static String error(int code, String msg, String method, Map<String, String> p, String extra) {
        StringBuilder b = new StringBuilder(head()).append("<error>\n ");
        el(b, "error_code", code);
        b.append("\n ");
        el(b, "error_msg", msg);
        b.append("\n <request_params list=\"true\">\n  <param><key>oauth</key><value>1</value></param>\n");
        b.append("  <param><key>method</key><value>").append(esc(method)).append("</value></param>\n");
        for (Map.Entry<String, String> e : p.entrySet())
            if (!e.getKey().equals("access_token") && !e.getKey().startsWith("captcha"))
                b.append("  <param><key>").append(esc(e.getKey())).append("</key><value>").append(esc(e.getValue())).append("</value></param>\n");
        return b.append(" </request_params>\n").append(extra).append("</error>\n").toString();
    }

    private static String audioXml(List<Track> all, Map<String, String> p) {
        StringBuilder b = new StringBuilder(head()).append("<response list=\"true\">\n <count>").append(all.size()).append("</count>\n");
        for (Track t : page(all, p)) {
            b.append(" <audio>");
            el(b, "aid", t.aid()); el(b, "owner_id", t.ownerId()); el(b, "artist", t.artist()); el(b, "title", t.title());
            el(b, "duration", t.duration()); el(b, "url", t.url());
            if (t.lyricsId() != 0) el(b, "lyrics_id", t.lyricsId());
            b.append("</audio>\n");
        }
        return b.append("</response>\n").toString();
    }

    private static String videoXml(List<Video> all, Map<String, String> p) {
        StringBuilder b = new StringBuilder(head()).append("<response list=\"true\">\n <count>").append(all.size()).append("</count>\n");
        for (Video v : page(all, p)) {
            b.append(" <video>");
            el(b, "vid", v.vid()); el(b, "owner_id", v.ownerId()); el(b, "title", v.title());
            el(b, "description", v.description()); el(b, "duration", v.duration());
            el(b, "link", "video" + v.ownerId() + "_" + v.vid()); el(b, "image", v.image());
            el(b, "image_medium", v.image().replace(".png", "_m.png")); el(b, "date", v.date()); el(b, "player", v.player());
            b.append("</video>\n");
        }
        return b.append("</response>\n").toString();
    }

    /** users (fields from the request's "fields") or groups (extended=1 gives the full items). */
    private String peopleXml(List<Person> all, String item, Map<String, String> p, boolean group) {
        Set<String> fields = new HashSet<>(List.of(p.getOrDefault("fields", "").split(",")));
        StringBuilder b = new StringBuilder(head()).append("<response list=\"true\">\n");
        if (group) b.append(" <count>").append(all.size()).append("</count>\n");
        for (Person x : all) {
            if (group && !"1".equals(p.get("extended"))) { b.append(" "); el(b, "gid", x.id()); b.append("\n"); continue; }
            if (!group && fields.stream().noneMatch(f -> !f.isBlank())) { b.append(" "); el(b, "uid", x.id()); b.append("\n"); continue; }
            b.append(" <").append(item).append(">");
            if (group) {
                int owner = -x.id();
                el(b, "gid", x.id()); el(b, "name", x.lastName()); el(b, "screen_name", "club" + x.id());
                el(b, "is_closed", 0); el(b, "type", "group");
                el(b, "photo", photoUrl(owner, 50)); el(b, "photo_medium", photoUrl(owner, 100)); el(b, "photo_big", photoUrl(owner, 200));
            } else {
                el(b, "uid", x.id()); el(b, "first_name", x.firstName()); el(b, "last_name", x.lastName());
                for (String f : new String[] {"photo_50", "photo_100", "photo_200"})
                    if (fields.contains(f)) el(b, f, photoUrl(x.id(), Integer.parseInt(f.substring(6))));
                if (fields.contains("photo")) el(b, "photo", photoUrl(x.id(), 50));
            }
            b.append("</").append(item).append(">\n");
        }
        return b.append("</response>\n").toString();
    }

    // ---------------------------------------------------------------- media

    /** The player page VideoLinkParser reads: ASCII, "hd=N&" before "url240=<url>&". */
    private String playerPage(Map<String, String> p) {
        Video v;
        try { v = findVideo(num(p, "oid", 0), num(p, "id", 0)); } catch (NumberFormatException e) { return null; }
        if (v == null || !hash(v.ownerId(), v.vid()).equals(p.get("hash"))) return null;
        StringBuilder vars = new StringBuilder("uid=" + USER_ID + "&vid=" + v.vid() + "&oid=" + v.ownerId() + "&host=127.0.0.1&hd=" + v.hd() + "&no_flv=1");
        String[] q = {"240", "360", "480", "720"};
        for (int i = 0; i <= v.hd(); i++)
            vars.append("&url").append(q[i]).append("=").append(root).append("video/").append(v.ownerId()).append("_").append(v.vid()).append(".").append(q[i]).append(".mp4");
        return "<html><body>\n<embed src=\"player.swf\" flashvars=\"" + vars + "&\"></embed>\n</body></html>\n";
    }

    /** Bytes generated from the file name: an ID3 tag + frame header for mp3, an ftyp box for mp4. */
    private static byte[] media(String name, boolean mp3, int size) {
        // After the leading header the bytes are pseudo-random, seeded from the name, so unlike a
        // file from VK's media hosts no player can decode them.
        byte[] b = new byte[Math.max(0, size)];
        long seed = name.replaceFirst("\\.(mp4|mov)$", "").hashCode();
        for (int i = 0; i < b.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            b[i] = (byte) (seed >>> 56);
        }
        byte[] start = mp3 ? new byte[] {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0, (byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64}
                : new byte[] {0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};
        System.arraycopy(start, 0, b, 0, Math.min(start.length, b.length));
        return b;
    }

    /** A small valid PNG, its colours drawn from the name. */
    private static byte[] png(String name, int size) throws IOException {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int c = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < size; y++)
            for (int x = 0; x < size; x++) img.setRGB(x, y, (x / 8 + y / 8) % 2 == 0 ? c : ~c & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Runs the stand-in by itself until killed, printing the base URL. */
    public static void main(String[] args) throws Exception {
        ApiStandIn s = start();
        System.out.println("-D" + BASE_PROPERTY + "=" + s.baseUrl());
        System.out.println("sign-in: " + s.authorizeUrl());
        Thread.currentThread().join();
    }
}
