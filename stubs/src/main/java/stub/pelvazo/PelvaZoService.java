/*
 * Stands in for PelvaZo's web service (the service.url.* endpoints 002_com calls; see
 * shared/gaps/002_com-logic.md section 4.1), which can't be had: a small HTTP server on 127.0.0.1:8790
 * that answers from the catalogue in catalogue.txt, the settings in service.properties and what the
 * app sends it (accounts, posted lyrics, shout-wall posts, requests per song), kept in memory.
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
        List<Long> ms = new ArrayList<Long>();
        List<String> text = new ArrayList<String>();
        Map<String, List<String>> trans = new HashMap<String, List<String>>();
    }

    private static final Pattern TIMED = Pattern.compile("\\[\\s*(-?\\d+)\\s*\\]\\s?(.*)");

    private final HttpServer server;
    private final String host;
    private final Properties settings = new Properties();
    private final List<Song> songs = new ArrayList<Song>();
    private final Map<String, String[]> artists = new LinkedHashMap<String, String[]>(); // name -> country, region
    private final Map<String, String[]> albums = new LinkedHashMap<String, String[]>();  // id -> artist, title
    private final List<String[]> records = new ArrayList<String[]>(); // language/country/region/video lines
    private final Map<String, String> accounts = new HashMap<String, String>(); // uuid -> handle (null: anonymous)
    private final Map<String, List<String[]>> shouts = new HashMap<String, List<String[]>>();
    private final Map<String, List<Map<String, String>>> received = new HashMap<String, List<Map<String, String>>>();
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

    /** Starts the service on 127.0.0.1:8790 with a fresh catalogue and empty memory. */
    public static PelvaZoService start() throws IOException {
        return start(PORT);
    }

    public static PelvaZoService start(int port) throws IOException {
        return new PelvaZoService(port);
    }

    public void stop() {
        server.stop(0);
    }

    /** What the app sent to a recording endpoint (ad_click, social_status, set_lyrics), oldest first. */
    public synchronized List<Map<String, String>> received(String endpoint) {
        List<Map<String, String>> l = received.get(endpoint);
        return l == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(l);
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("PelvaZo service stand-in listening on http://127.0.0.1:"
                + (args.length > 0 ? args[0] : "" + PORT) + "/");
    }

    // ---------------------------------------------------------------- catalogue

    private static InputStream res(String name) throws IOException {
        InputStream in = PelvaZoService.class.getResourceAsStream("/stub/pelvazo/" + name);
        if (in == null)
            throw new IOException("missing resource /stub/pelvazo/" + name);
        return in;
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
                Song s = byId(Integer.parseInt(f[1]));
                if (!s.trans.containsKey(f[2]))
                    s.trans.put(f[2], new ArrayList<String>());
                s.trans.get(f[2]).add(f[3]);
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

    // ---------------------------------------------------------------- dispatch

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
            if (!received.containsKey(path))
                received.put(path, new ArrayList<Map<String, String>>());
            received.get(path).add(p);
            if (path.equals("set_lyrics"))
                setLyrics(p);
            reply(ex, 200, "text/plain", "OK");
            return;
        }
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        switch (path) {
        case "get_lyrics": case "get_albumart": case "search_lyrics": case "search_songs_albums":
        case "languages": case "country_list": case "region_list": case "register_tmp": case "register_user":
        case "shoutwall_post": case "shoutwall_get": case "music_charts": case "youtube_search": case "ad_fetch":
            if (!signed(raw)) {
                reply(ex, 403, "text/plain", "bad or missing api_sig");
                return;
            }
            break;
        default:
            reply(ex, 404, "text/plain", "unknown endpoint " + path);
            return;
        }
        if (path.equals("register_tmp")) {
            String id = UUID.randomUUID().toString();
            accounts.put(id, null);
            reply(ex, 200, "text/plain; charset=utf-8", id);
            return;
        }
        if (path.equals("get_lyrics")) lyrics(x, p);
        else if (path.equals("get_albumart")) albumArt(x, p);
        else if (path.equals("search_lyrics")) searchLyrics(x, p);
        else if (path.equals("search_songs_albums")) searchSongs(x, p);
        else if (path.equals("register_user")) registerUser(x, p);
        else if (path.equals("shoutwall_post")) shoutPost(x, p);
        else if (path.equals("shoutwall_get")) shoutGet(x, p);
        else if (path.equals("music_charts")) charts(x, p);
        else if (path.equals("youtube_search")) videos(x, p);
        else if (path.equals("ad_fetch")) ad(x, p);
        else lists(x, path, p);
        reply(ex, 200, "text/xml; charset=utf-8", x.toString());
    }

    /** Q = raw query up to and including api_key=KEY; it must be followed by &api_sig=md5hex(secret + Q). */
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

    // ---------------------------------------------------------------- endpoints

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

    /** The inverse of LyricsFetcher.decodeTiming: k + N[k:] + k fillers + reverse(N[:k]), N = ms * k. */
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
        List<Long> ms = new ArrayList<Long>();
        List<String> text = new ArrayList<String>();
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
                    x.append("<result><artist>").append(esc(s.artist)).append("</artist><title>").append(esc(s.title))
                            .append("</title><full_line>").append(esc(l)).append("</full_line></result>\n");
                    break;
                }
            }
        }
        x.append("</results>");
    }

    private void searchSongs(StringBuilder x, Map<String, String> p) {
        boolean albumsOnly = "album".equals(p.get("type"));
        int skip = num(p.get("start"), 0), limit = num(p.get("limit"), 20);
        List<String> seen = new ArrayList<String>();
        x.append("<results>");
        for (Song s : songs) {
            if (!has(s.artist, p.get("artist")) || !has(s.album, p.get("album")) || !has(s.title, p.get("title")))
                continue;
            if (albumsOnly && (s.album.length() == 0 || seen.contains(s.artist + "|" + s.album)))
                continue;
            seen.add(s.artist + "|" + s.album);
            if (skip-- > 0)
                continue;
            if (limit-- <= 0)
                break;
            x.append("<result><artist>").append(esc(s.artist)).append("</artist><album>").append(esc(s.album))
                    .append("</album>");
            if (!albumsOnly)
                x.append("<title>").append(esc(s.title)).append("</title>");
            x.append("</result>\n");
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
                x.append("<country><code>").append(esc(f[1])).append("</code><name>").append(esc(f[2]))
                        .append("</name></country>\n");
            else if (f[1].equalsIgnoreCase(trim(p.get("countryCode"))))
                x.append("<region><code>").append(esc(f[2])).append("</code><name>").append(esc(f[3]))
                        .append("</name></region>\n");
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
            if (!shouts.containsKey(wall(p)))
                shouts.put(wall(p), new ArrayList<String[]>());
            String handle = accounts.get(p.get("user"));
            List<String[]> l = shouts.get(wall(p));
            l.add(0, new String[] {handle == null ? "Anonymous" : handle, msg});
            x.append("<messageId>").append(++posts).append("</messageId>");
        }
        x.append("</response>");
    }

    private void shoutGet(StringBuilder x, Map<String, String> p) {
        x.append("<messages>");
        List<String[]> l = shouts.get(wall(p));
        if (l != null)
            for (String[] m : l)
                x.append("<message><handle>").append(esc(m[0])).append("</handle><message_text>").append(esc(m[1]))
                        .append("</message_text></message>\n");
        x.append("</messages>");
    }

    /** Songs (or artists, summed) ordered by the get_lyrics requests served, of artists from country/region. */
    private void charts(StringBuilder x, Map<String, String> p) {
        final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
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
        List<String> keys = new ArrayList<String>(count.keySet());
        Collections.sort(keys, (a, b) -> count.get(b) - count.get(a)); // stable: catalogue order on ties
        x.append("<charts>");
        for (String k : keys.subList(0, Math.min(keys.size(), num(p.get("limit"), 50)))) {
            String[] f = k.split("\\|", 2);
            if (byArtist)
                x.append("<artist><name>").append(esc(k)).append("</name></artist>\n");
            else
                x.append("<song><artist>").append(esc(f[0])).append("</artist><title>").append(esc(f[1]))
                        .append("</title></song>\n");
        }
        x.append("</charts>");
    }

    private void videos(StringBuilder x, Map<String, String> p) {
        Song s = find(p.get("artist"), p.get("title"));
        x.append("<videos>");
        for (String[] f : records) {
            if (s != null && f[0].equals("video") && Integer.parseInt(f[1]) == s.id)
                x.append("<video><title>").append(esc(f[2])).append("</title><description>").append(esc(f[3]))
                        .append("</description><seconds>").append(f[4]).append("</seconds><urlLow>").append(esc(f[5]))
                        .append("</urlLow><urlHigh>").append(esc(f[6])).append("</urlHigh><urlThumb>")
                        .append(esc(f[7])).append("</urlThumb></video>\n");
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

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> parse(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<String, String>();
        if (q != null)
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (kv.length() > 0)
                    m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                            i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        return m;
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
