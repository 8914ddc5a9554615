/*
 * Stands in for PelvaZo's web service (the service.url.* endpoints 002_com calls): an HTTP server on
 * 127.0.0.1:8790 answering from catalogue.txt, service.properties and what the app sent, kept in memory.
 */
package stub.pelvazo;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class PelvaZoService {

    public static final int PORT = 8790;

    static final class Song {
        int id, requests, version = 1;
        String artist, album, title;
        List<Long> ms = new ArrayList<>();
        List<String> text = new ArrayList<>();
        Map<String, List<String>> trans = new HashMap<>();
    }

    private static final Pattern TIMED = Pattern.compile("\\[\\s*(-?\\d+)\\s*\\]\\s?(.*)");

    private final HttpServer server;
    private final String host;
    private final Properties settings = new Properties();
    private final List<Song> songs = new ArrayList<>();
    private final Map<String, String[]> artists = new LinkedHashMap<>(); // name -> country, region
    private final Map<String, String[]> albums = new LinkedHashMap<>();  // id -> artist, title
    private final List<String[]> records = new ArrayList<>(); // language/country/region/video lines
    private final Map<String, String> accounts = new HashMap<>(); // uuid -> handle (null: anonymous)
    private final Map<String, List<String[]>> shouts = new HashMap<>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private final byte[] png;
    private int posts;

    private PelvaZoService(int port) throws IOException {
        host = "127.0.0.1:" + port;
        InputStream in = res("service.properties");
        settings.load(in);
        in.close();
        png = readAll(res("art.png"));
        loadCatalogue();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, "text/plain", e.toString());
            }
        });
        server.start();
    }

    public static PelvaZoService start() throws IOException {
        return new PelvaZoService(PORT);
    }

    public void stop() {
        server.stop(0);
    }

    /** What the app sent to ad_click, social_status or set_lyrics (the URL's own query under "query"), oldest first. */
    public synchronized List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> l = received.get(endpoint);
        return l == null ? new ArrayList<>() : new ArrayList<>(l);
    }

    public static void main(String[] args) throws IOException {
        PelvaZoService s = new PelvaZoService(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("PelvaZo service stand-in listening on http://" + s.host + "/");
    }

    private static InputStream res(String name) {
        return PelvaZoService.class.getResourceAsStream("/stub/pelvazo/" + name);
    }

    private void loadCatalogue() throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(res("catalogue.txt"), "UTF-8"));
        for (String l; (l = r.readLine()) != null;) {
            if (l.trim().length() == 0 || l.startsWith("#"))
                continue;
            String[] f = l.replace("$HOST", host).split("\\|", -1);
            if (f[0].equals("artist")) {
                artists.put(f[1], new String[] {f[2], f[3]});
            } else if (f[0].equals("album")) {
                albums.put(f[1], new String[] {f[2], f[3]});
            } else if (f[0].equals("song")) {
                Song s = new Song();
                s.id = Integer.parseInt(f[1]);
                s.album = albums.get(f[2])[1];
                s.artist = albums.get(f[2])[0];
                s.title = f[3];
                songs.add(s);
            } else if (f[0].equals("line")) {
                Song s = byId(Integer.parseInt(f[1]));
                s.ms.add(Long.valueOf(f[2]));
                s.text.add(f[3]);
            } else if (f[0].equals("trans")) {
                byId(Integer.parseInt(f[1])).trans.computeIfAbsent(f[2], k -> new ArrayList<>()).add(f[3]);
            } else {
                records.add(f);
            }
        }
        r.close();
    }

    private Song byId(int id) {
        for (Song s : songs)
            if (s.id == id)
                return s;
        throw new IllegalArgumentException("catalogue: no song " + id);
    }

    private Song find(String artist, String title) {
        for (Song s : songs)
            if (s.artist.equalsIgnoreCase(trim(artist)) && s.title.equalsIgnoreCase(trim(title)))
                return s;
        return null;
    }

    private String albumId(String artist, String album) {
        for (Map.Entry<String, String[]> e : albums.entrySet())
            if (e.getValue()[0].equalsIgnoreCase(trim(artist)) && e.getValue()[1].equalsIgnoreCase(trim(album)))
                return e.getKey();
        return null;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        String raw = ex.getRequestURI().getRawQuery();
        Map<String, String> p = parse(raw);
        if ("POST".equals(ex.getRequestMethod()))
            p.putAll(parse(new String(readAll(ex.getRequestBody()), "UTF-8")));

        if (path.startsWith("art/") && path.endsWith(".png")) {
            String id = path.substring(4, path.length() - 4);
            if (albums.containsKey(id) || id.equals("ad") || id.equals("thumb"))
                reply(ex, 200, "image/png", png);
            else
                reply(ex, 404, "text/plain", "no such image");
            return;
        }
        if (path.equals("ad_landing") || path.equals("facebook_auth")) {
            reply(ex, 200, "text/html; charset=utf-8", "<html><body>PelvaZo " + path + " page</body></html>");
            return;
        }
        if (path.equals("set_lyrics") || path.equals("ad_click") || path.equals("social_status")) {
            p.put("query", raw);
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(p);
            if (path.equals("set_lyrics"))
                setLyrics(p);
            reply(ex, 200, "text/plain", "OK");
            return;
        }
        if (!path.matches("get_lyrics|get_albumart|search_lyrics|search_songs_albums|languages|country_list"
                + "|region_list|register_tmp|register_user|shoutwall_post|shoutwall_get|music_charts|youtube_search|ad_fetch")) {
            reply(ex, 404, "text/plain", "unknown endpoint " + path);
            return;
        }
        if (!signed(raw)) {
            reply(ex, 403, "text/plain", "bad or missing api_sig");
            return;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        switch (path) {
        case "register_tmp":
            String id = UUID.randomUUID().toString();
            accounts.put(id, null);
            reply(ex, 200, "text/plain; charset=utf-8", id);
            return;
        case "get_lyrics": lyrics(x, p); break;
        case "get_albumart": albumArt(x, p); break;
        case "search_lyrics": searchLyrics(x, p); break;
        case "search_songs_albums": searchSongs(x, p); break;
        case "register_user": registerUser(x, p); break;
        case "shoutwall_post": shoutPost(x, p); break;
        case "shoutwall_get": shoutGet(x, p); break;
        case "music_charts": charts(x, p); break;
        case "youtube_search": videos(x, p); break;
        case "ad_fetch": ad(x, p); break;
        default: lists(x, path, p);
        }
        reply(ex, 200, "text/xml; charset=utf-8", x.toString());
    }

    /** raw = Q&api_sig=md5hex(secret + Q), Q ending with api_key=KEY */
    private boolean signed(String raw) {
        if (raw == null)
            return false;
        int i = raw.lastIndexOf("&api_sig=");
        if (i < 0)
            return false;
        String q = raw.substring(0, i), key = "api_key=" + settings.getProperty("api.key");
        if (!(q.equals(key) || q.endsWith("&" + key)))
            return false;
        return md5(settings.getProperty("api.secret") + q).equals(raw.substring(i + 9));
    }

    private void lyrics(StringBuilder x, Map<String, String> p) {
        Song s = find(p.get("artist"), p.get("title"));
        x.append("<lyrics>");
        if (s != null) {
            s.requests++;
            String lang = p.get("lang");
            List<String> tr = lang == null ? null : s.trans.get(lang);
            x.append("<version>").append(s.version).append("</version><lyricsLocked>0</lyricsLocked>")
                    .append("<lyricsBlocked>0</lyricsBlocked><groupId>").append(s.id).append("</groupId>")
                    .append("<language>").append(tr == null ? "en" : esc(lang)).append("</language>\n");
            for (int i = 0; i < s.text.size(); i++) {
                long ms = s.ms.get(i).longValue();
                x.append("<line");
                if (ms >= 0)
                    x.append(" timing=\"").append(encodeTiming(ms, i)).append('"');
                if (tr != null && i < tr.size())
                    x.append(" origText=\"").append(esc(s.text.get(i))).append("\">").append(esc(tr.get(i)));
                else
                    x.append('>').append(esc(s.text.get(i)));
                x.append("</line>\n");
            }
        }
        x.append("</lyrics>");
    }

    /** The inverse of LyricsFetcher.decodeTiming */
    static String encodeTiming(long ms, int salt) {
        int k = 1 + (int) ((ms / 7 + salt) % 9);
        while (k > 1 && Long.toString(ms * k).length() < k)
            k--;
        String n = Long.toString(ms * k);
        StringBuilder t = new StringBuilder().append(k).append(n.substring(k));
        for (int i = 0; i < k; i++)
            t.append((char) ('q' + i));
        return t.append(new StringBuilder(n.substring(0, k)).reverse()).toString();
    }

    private void setLyrics(Map<String, String> p) {
        String body = p.get("TUNELYRICS");
        if (body == null || p.get("artist") == null || p.get("title") == null)
            return;
        List<Long> ms = new ArrayList<>();
        List<String> text = new ArrayList<>();
        for (String l : body.split("<br>\\s*|\\n")) {
            Matcher m = TIMED.matcher(l.trim());
            if (m.matches()) {
                ms.add(Long.valueOf(m.group(1)));
                text.add(m.group(2).trim());
            }
        }
        if (text.isEmpty())
            return;
        Song s = find(p.get("artist"), p.get("title"));
        if (s == null) {
            s = new Song();
            s.id = songs.size() + 1;
            s.artist = p.get("artist").trim();
            s.title = p.get("title").trim();
            s.album = "";
            songs.add(s);
        } else {
            s.version++;
        }
        s.ms = ms;
        s.text = text;
    }

    private void albumArt(StringBuilder x, Map<String, String> p) {
        String id = p.get("album") == null ? null : albumId(p.get("artist"), p.get("album"));
        Song s = find(p.get("artist"), p.get("title"));
        if (id == null && s != null)
            id = albumId(s.artist, s.album);
        x.append("<albumart><mediumImageUrl>");
        if (id != null)
            x.append("http://").append(host).append("/art/").append(id).append(".png");
        x.append("</mediumImageUrl></albumart>");
    }

    private void searchLyrics(StringBuilder x, Map<String, String> p) {
        String q = trim(p.get("q")).toLowerCase();
        int limit = num(p.get("limit"), 10);
        x.append("<results>");
        for (Song s : songs) {
            List<String> lines = p.get("lang") != null && s.trans.containsKey(p.get("lang"))
                    ? s.trans.get(p.get("lang")) : s.text;
            for (String l : lines) {
                if (limit > 0 && q.length() > 0 && l.toLowerCase().contains(q)) {
                    limit--;
                    row(x, "result", "artist", s.artist, "title", s.title, "full_line", l);
                    break;
                }
            }
        }
        x.append("</results>");
    }

    private void searchSongs(StringBuilder x, Map<String, String> p) {
        boolean albumsOnly = "album".equals(p.get("type"));
        int limit = num(p.get("limit"), 20);
        List<String> seen = new ArrayList<>();
        x.append("<results>");
        for (Song s : songs) {
            if (!has(s.artist, p.get("artist")) || !has(s.album, p.get("album")) || !has(s.title, p.get("title")))
                continue;
            if (albumsOnly && (s.album.length() == 0 || seen.contains(s.artist + "|" + s.album)))
                continue;
            seen.add(s.artist + "|" + s.album);
            if (limit-- <= 0)
                break;
            if (albumsOnly)
                row(x, "result", "artist", s.artist, "album", s.album);
            else
                row(x, "result", "artist", s.artist, "album", s.album, "title", s.title);
        }
        x.append("</results>");
    }

    private void lists(StringBuilder x, String path, Map<String, String> p) {
        String kind = path.equals("languages") ? "language" : path.equals("country_list") ? "country" : "region";
        x.append('<').append(path).append('>');
        for (String[] f : records) {
            if (!f[0].equals(kind))
                continue;
            if (kind.equals("language"))
                x.append("<language code=\"").append(esc(f[1])).append("\">").append(esc(f[2])).append("</language>\n");
            else if (kind.equals("country"))
                row(x, "country", "code", f[1], "name", f[2]);
            else if (f[1].equalsIgnoreCase(trim(p.get("countryCode"))))
                row(x, "region", "code", f[2], "name", f[3]);
        }
        x.append("</").append(path).append('>');
    }

    private void registerUser(StringBuilder x, Map<String, String> p) {
        String handle = trim(p.get("handle"));
        if (handle.length() == 0 || trim(p.get("email")).length() == 0 || trim(p.get("pass")).length() == 0) {
            x.append("<response success=\"false\">Please fill in the handle, email and password</response>");
        } else if (accounts.containsValue(handle)) {
            x.append("<response success=\"false\">The handle ").append(esc(handle)).append(" is already taken</response>");
        } else {
            String id = UUID.randomUUID().toString();
            accounts.put(id, handle);
            x.append("<response success=\"true\" uuid=\"").append(id).append("\"/>");
        }
    }

    private String wall(Map<String, String> p) {
        return trim(p.get("artist")).toLowerCase() + "|" + trim(p.get("song")).toLowerCase();
    }

    private void shoutPost(StringBuilder x, Map<String, String> p) {
        String msg = trim(p.get("message"));
        x.append("<response>");
        if (msg.length() > 0) {
            String handle = accounts.get(p.get("user"));
            shouts.computeIfAbsent(wall(p), k -> new ArrayList<>()).add(0,
                    new String[] {handle == null ? "Anonymous" : handle, msg});
            x.append("<messageId>").append(++posts).append("</messageId>");
        }
        x.append("</response>");
    }

    private void shoutGet(StringBuilder x, Map<String, String> p) {
        x.append("<messages>");
        List<String[]> l = shouts.get(wall(p));
        if (l != null)
            for (String[] m : l)
                row(x, "message", "handle", m[0], "message_text", m[1]);
        x.append("</messages>");
    }

    /** Songs (or artists) ordered by the get_lyrics requests served */
    private void charts(StringBuilder x, Map<String, String> p) {
        final Map<String, Integer> count = new LinkedHashMap<>();
        boolean byArtist = "artists".equals(p.get("type"));
        for (Song s : songs) {
            String[] home = artists.get(s.artist);
            if (p.get("country") != null && (home == null || !home[0].equalsIgnoreCase(p.get("country"))))
                continue;
            if (p.get("region") != null && (home == null || !home[1].equalsIgnoreCase(p.get("region"))))
                continue;
            String k = byArtist ? s.artist : s.artist + "|" + s.title;
            count.put(k, (count.containsKey(k) ? count.get(k) : 0) + s.requests);
        }
        List<String> keys = new ArrayList<>(count.keySet());
        Collections.sort(keys, (a, b) -> count.get(b) - count.get(a)); // stable: catalogue order on ties
        x.append("<charts>");
        for (String k : keys.subList(0, Math.min(keys.size(), num(p.get("limit"), 50)))) {
            String[] f = k.split("\\|", 2);
            if (byArtist)
                row(x, "artist", "name", k);
            else
                row(x, "song", "artist", f[0], "title", f[1]);
        }
        x.append("</charts>");
    }

    private void videos(StringBuilder x, Map<String, String> p) {
        Song s = find(p.get("artist"), p.get("title"));
        x.append("<videos>");
        for (String[] f : records) {
            if (s != null && f[0].equals("video") && Integer.parseInt(f[1]) == s.id)
                row(x, "video", "title", f[2], "description", f[3], "seconds", f[4], "urlLow", f[5], "urlHigh", f[6],
                        "urlThumb", f[7]);
        }
        x.append("</videos>");
    }

    private void ad(StringBuilder x, Map<String, String> p) {
        String artist = trim(p.get("artist"));
        String text = artist.length() > 0 && artists.containsKey(artist)
                ? settings.getProperty("ad.text").replace("{artist}", artist) : settings.getProperty("ad.text.default");
        x.append("<ads><ad ad_provider=\"").append(esc(settings.getProperty("ad.provider"))).append("\"><url>")
                .append(esc(settings.getProperty("ad.url").replace("$HOST", host))).append("</url><image>")
                .append(esc(settings.getProperty("ad.image").replace("$HOST", host))).append("</image><text>")
                .append(esc(text)).append("</text></ad></ads>");
    }

    private static Map<String, String> parse(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (q != null)
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (kv.length() > 0)
                    m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
    }

    /** <row><name>value</name>...</row> */
    private static void row(StringBuilder x, String row, String... namesAndValues) {
        x.append('<').append(row).append('>');
        for (int i = 0; i < namesAndValues.length; i += 2)
            x.append('<').append(namesAndValues[i]).append('>').append(esc(namesAndValues[i + 1])).append("</")
                    .append(namesAndValues[i]).append('>');
        x.append("</").append(row).append(">\n");
    }

    private static boolean has(String value, String wanted) {
        return wanted == null || value.toLowerCase().contains(wanted.trim().toLowerCase());
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static int num(String s, int dflt) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String md5(String s) {
        try {
            StringBuilder h = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
                h.append(String.format("%02x", b & 0xff));
            return h.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type, body.getBytes("UTF-8"));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
