/*
 * Stand-in for the app maker's servers, which can't be had: the content API (source 1 lists and
 * programme list, source 2 and 4 lists and guides), the cloud list/EPG server (version.dat,
 * balance_map.dat and its zip archives), the update server (updatecfg.dat, version file, APK,
 * ad.dat and its images), the IP-to-province lookup, the app store's upgrade info and APK, the
 * OAuth token endpoint, the stream resolvers' endpoints (cntv, pptv, galtedex forms), the live
 * streams and the WebView player page.
 *
 * One NanoHTTPD server on 127.0.0.1 serves every host under the path of its original URL (the
 * app's address settings point there), from the data files in stubs/standin/data/. "{BASE}" in a
 * data file becomes the requesting client's http://host:port; "{BASE_URLENC}" the same,
 * URL-encoded; "{MD5:path}" and "{SIZE:path}" the md5 (lower-case hex) and size of the APK
 * generated at start for that path of apks.json. Programme lists are made for the days around
 * today from programmes.json.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

public class StandInServer {
    static final Charset UTF8 = Charset.forName("UTF-8");
    static final String JSON = "application/json";
    static final Pattern APK_REF = Pattern.compile("\\{(MD5|SIZE):([^}]+)\\}");
    static final Pattern NAME = Pattern.compile("[A-Za-z0-9_-]+");

    private final File dataDir;
    /** APK bytes by path (e.g. "update/live-update.apk"), generated at start from apks.json. */
    private final Map<String, byte[]> apks = new HashMap<String, byte[]>();
    /** Cloud archives by base and day, keyed "base|yyyyMMdd" then by path under /cloudlist/. */
    private final Map<String, Map<String, byte[]>> archives = new ConcurrentHashMap<String, Map<String, byte[]>>();
    /** pptv keys handed out by the pptv page, accepted by its streams. */
    private final Set<String> pptvKeys = Collections.synchronizedSet(new HashSet<String>());
    private final SecureRandom random = new SecureRandom();
    private final NanoHTTPD http;
    /** The data file that /update/version.dat serves: the version the update server publishes. */
    public volatile String versionFile = "version.json";
    /** The path of each request served, oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(int port, File dataDir) {
        this.dataDir = dataDir;
        this.http = new NanoHTTPD("127.0.0.1", port) {
            @Override
            public Response serve(IHTTPSession session) {
                return StandInServer.this.serve(session);
            }

            @Override
            protected boolean useGzipWhenAccepted(Response r) {
                return false;
            }
        };
    }

    public static StandInServer start(int port) throws IOException {
        return start(port, new File("stubs/standin/data"));
    }

    public static StandInServer start(int port, File dataDir) throws IOException {
        StandInServer server = new StandInServer(port, dataDir);
        server.makeApks();
        server.http.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        server.archivesFor(server.baseUrl());
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getListeningPort();
    }

    public void stop() {
        http.stop();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8800;
        File dir = new File(args.length > 1 ? args[1] : "stubs/standin/data");
        StandInServer server = start(port, dir);
        System.out.println("stand-in server on " + server.baseUrl() + " from " + dir);
        while (server.http.isAlive()) {
            Thread.sleep(1000);
        }
    }

    Response serve(IHTTPSession session) {
        String host = session.getHeaders().get("host");
        String base = host != null ? "http://" + host : baseUrl();
        requests.add(session.getUri());
        try {
            return route(session, session.getUri(), base);
        } catch (IOException e) {
            return text(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        } catch (JSONException e) {
            return text(Response.Status.INTERNAL_ERROR, "text/plain", String.valueOf(e));
        }
    }

    private Response route(IHTTPSession session, String path, String base) throws IOException, JSONException {
        if ("/token.php".equals(path)) {
            return token(session);
        }
        if (session.getMethod() != Method.GET) {
            return text(Response.Status.METHOD_NOT_ALLOWED, "text/plain", "GET only");
        }
        String name;
        // source 1 (clouds off) and sources 2 and 4, under CloudUrls.getBaseUrl()
        if ("/cap-video-api/channel/list".equals(path)) {
            return json(fill("source1_channels.json", base));
        }
        if ("/cap-video-api/channel/categories".equals(path)) {
            return json(fill("source1_categories.json", base));
        }
        if ("/cap-video-api/program/list".equals(path)) {
            String channel = channelName("source1_channels.json", "content", "serviceId", "serviceName", param(session, "serviceId"));
            JSONArray content = channel == null ? new JSONArray() : programmes(channel, Calendar.getInstance());
            return json(new JSONObject().put("content", content).toString());
        }
        if ("/cap-video-api/source2/categories".equals(path)) {
            return json(fill("source2_categories.json", base));
        }
        if ("/cap-video-api/source2/channels".equals(path)) {
            return json(fill("source2_channels.json", base));
        }
        if ("/cap-video-api/source4/list".equals(path)) {
            return json(fill("source4_list.json", base));
        }
        if ("/cap-video-api/source2/epg".equals(path) || "/cap-video-api/source4/epg".equals(path)) {
            Calendar day = Calendar.getInstance();
            try {
                day.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(String.valueOf(param(session, "date"))));
            } catch (ParseException e) {
                return text(Response.Status.BAD_REQUEST, JSON, "{\"msg\":\"date\"}");
            }
            String channel = path.contains("source2") ? channelName("source2_channels.json", null, "oid", "title", param(session, "oid"))
                    : channelName("source4_list.json", "live", "id", "name", param(session, "oid"));
            JSONArray content = channel == null ? new JSONArray() : programmes(channel, day);
            return json(new JSONObject().put("content", content).toString());
        }
        // cloud mode
        if ("/cloudlist/version.dat".equals(path)) {
            return json(cloudVersion().toString());
        }
        if ("/cloudlist/balance_map.dat".equals(path)) {
            JSONObject cloud = new JSONObject(fill("cloud.json", base));
            return json(new JSONObject().put("maps", cloud.getJSONArray("maps")).toString());
        }
        if (path.startsWith("/cloudlist/")) {
            byte[] zip = archivesFor(base).get(path.substring("/cloudlist/".length()));
            return zip == null ? notFound(path) : bytes("application/zip", zip);
        }
        // update server
        if ("/update/updatecfg.dat".equals(path) || "/updatecfg.dat".equals(path)) {
            return json(fill("updatecfg.json", base));
        }
        if ("/update/version.dat".equals(path)) {
            return json(fill(versionFile, base));
        }
        if ("/update/ad.dat".equals(path)) {
            return json(fill("ad.json", base));
        }
        if ((name = match(path, "/update/", ".png")) != null && new File(dataDir, name + ".png").isFile()) {
            return bytes("image/png", Files.readAllBytes(new File(dataDir, name + ".png").toPath()));
        }
        if (apks.containsKey(path.substring(1))) {
            return bytes("application/vnd.android.package-archive", apks.get(path.substring(1)));
        }
        // IP lookup: the reader takes the text from the first '{' up to the last character
        if ("/iplookup/iplookup.php".equals(path)) {
            return text(Response.Status.OK, "application/javascript",
                    "var remote_ip_info = " + new JSONObject(fill("iplookup.json", base)) + ";");
        }
        // app store upgrade info (Volley takes the charset from Content-Type)
        if ("/api/".equals(path)) {
            if (!"getAppStoreUpgradeInfo".equals(param(session, "method"))) {
                return text(Response.Status.BAD_REQUEST, JSON, "{\"respseDesc\":\"unknown method\",\"respseStatus\":\"1\"}");
            }
            return json(fill("appstore.json", base));
        }
        // resolvers
        if (path.startsWith("/cntv.cn/")) {
            return cntv(path, base);
        }
        if ((name = match(path, "/pptv.com/page/", "")) != null) {
            String key = hex(8);
            pptvKeys.add(key);
            String page = resolver("pptv", base, name).getString("page");
            return text(Response.Status.OK, "text/html", page.replace("{KEY}", key));
        }
        if ((name = match(path, "/pptv.com/live/", ".m3u8")) != null) {
            if (!pptvKeys.contains(param(session, "kk"))) {
                return text(Response.Status.FORBIDDEN, "text/plain", "unknown kk");
            }
            return playlist(name, "/live/");
        }
        if ("/iepg/getPlayURL".equals(path)) {
            return galtedexPlayUrl(param(session, "resourceCode"), base);
        }
        if ((name = match(path, "/iepg/live/", ".m3u8")) != null) {
            if (!galtedexTokenOk(param(session, "token"))) {
                return text(Response.Status.FORBIDDEN, "text/plain", "bad token");
            }
            return playlist(name, "/live/");
        }
        // streams
        if ((name = match(path, "/live/", ".m3u8")) != null) {
            return playlist(name, "/live/");
        }
        if (path.startsWith("/live/") && path.endsWith(".ts")) {
            // The answer is the same fixed content of iplookup.json whichever address asks,
            // whereas an IP-to-province lookup answers according to the caller's address.
            return bytes("video/mp2t", nullPackets(64));
        }
        if ("/player/index.html".equals(path)) {
            return text(Response.Status.OK, "text/html", read("player.html"));
        }
        return notFound(path);
    }

    // ---- data ----

    String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), UTF8);
    }

    /** Reads a data file and fills in its placeholders for the given base. */
    String fill(String name, String base) throws IOException {
        String text = read(name).replace("{BASE_URLENC}", urlEncode(base)).replace("{BASE}", base);
        Matcher m = APK_REF.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            byte[] apk = apks.get(m.group(2));
            String value = apk == null ? "" : "MD5".equals(m.group(1)) ? md5Hex(apk) : String.valueOf(apk.length);
            m.appendReplacement(sb, value);
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** One resolver's entry of resolvers.json, with {BASE} and {NAME} filled in. */
    JSONObject resolver(String name, String base, String value) throws IOException, JSONException {
        return new JSONObject(fill("resolvers.json", base).replace("{NAME}", value)).getJSONObject(name);
    }

    /**
     * Name (nameKey) of the channel whose idKey equals id in a channel data file, whose channels are
     * the array under arrayKey, or the file's top-level array when arrayKey is null; else null.
     */
    String channelName(String file, String arrayKey, String idKey, String nameKey, String id) throws IOException, JSONException {
        String text = read(file);
        JSONArray channels = arrayKey == null ? new JSONArray(text) : new JSONObject(text).getJSONArray(arrayKey);
        for (int i = 0; i < channels.length(); i++) {
            JSONObject c = channels.getJSONObject(i);
            if (c.optString(idKey).equals(id)) {
                return c.optString(nameKey);
            }
        }
        return null;
    }

    /** The channel's programmes on the given day: [{"beginTime":"yyyy-MM-dd HH:mm","programName":..}]. */
    JSONArray programmes(String channelName, Calendar day) throws IOException, JSONException {
        JSONObject all = new JSONObject(read("programmes.json"));
        JSONArray template = all.has(channelName) ? all.getJSONArray(channelName) : all.getJSONArray("default");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        JSONArray result = new JSONArray();
        for (int i = 0; i < template.length(); i++) {
            JSONObject p = template.getJSONObject(i);
            result.put(new JSONObject().put("beginTime", date + " " + p.getString("time"))
                    .put("programName", p.getString("title")));
        }
        return result;
    }

    /** version.dat: the list and category archives and one EPG archive per day of cloud.json's epgDays. */
    JSONArray cloudVersion() throws IOException, JSONException {
        JSONObject cloud = new JSONObject(read("cloud.json"));
        SimpleDateFormat timeFormat = new SimpleDateFormat(cloud.getString("epgDateFormat"));
        JSONArray days = cloud.getJSONArray("epgDays");
        JSONArray data = new JSONArray();
        for (int i = 0; i < days.length(); i++) {
            Calendar day = dayFromToday(days.getInt(i));
            data.put(new JSONObject().put("time", timeFormat.format(day.getTime())).put("url", epgZipPath(day)));
        }
        return new JSONArray()
                .put(new JSONObject().put("type", "list").put("latestver", cloud.getString("list")))
                .put(new JSONObject().put("type", "categories").put("latestver", cloud.getString("categories")))
                .put(new JSONObject().put("type", "epg").put("data", data));
    }

    static Calendar dayFromToday(int offset) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }

    static String epgZipPath(Calendar day) {
        return "epg/" + new SimpleDateFormat("yyyyMMdd").format(day.getTime()) + ".zip";
    }

    /** The cloud archives for a base as of today, built once per base and day. */
    Map<String, byte[]> archivesFor(String base) throws IOException {
        String key = base + "|" + new SimpleDateFormat("yyyyMMdd").format(new Date());
        Map<String, byte[]> map = archives.get(key);
        if (map == null) {
            try {
                map = buildArchives(base);
            } catch (JSONException e) {
                throw new IOException(e);
            }
            archives.put(key, map);
        }
        return map;
    }

    private Map<String, byte[]> buildArchives(String base) throws IOException, JSONException {
        Map<String, byte[]> map = new HashMap<String, byte[]>();
        JSONObject cloud = new JSONObject(read("cloud.json"));
        map.put(cloud.getString("list"), zip(Collections.singletonMap("list.json", fill("source1_channels.json", base))));
        map.put(cloud.getString("categories"),
                zip(Collections.singletonMap("categories.json", fill("source1_categories.json", base))));
        JSONArray channels = new JSONObject(read("source1_channels.json")).getJSONArray("content");
        JSONArray days = cloud.getJSONArray("epgDays");
        for (int i = 0; i < days.length(); i++) {
            Calendar day = dayFromToday(days.getInt(i));
            String dir = new SimpleDateFormat("yyyyMMdd").format(day.getTime());
            Map<String, String> entries = new HashMap<String, String>();
            for (int c = 0; c < channels.length(); c++) {
                JSONObject ch = channels.getJSONObject(c);
                entries.put(dir + "/" + ch.getString("serviceId") + ".json",
                        new JSONObject().put("content", programmes(ch.getString("serviceName"), day)).toString());
            }
            map.put(epgZipPath(day), zip(entries));
        }
        return map;
    }

    static byte[] zip(Map<String, String> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(out);
        for (Map.Entry<String, String> e : entries.entrySet()) {
            zos.putNextEntry(new ZipEntry(e.getKey()));
            zos.write(e.getValue().getBytes(UTF8));
            zos.closeEntry();
        }
        zos.close();
        return out.toByteArray();
    }

    /** Generates each APK of apks.json ({"path": size}): a zip with a text entry and random padding. */
    void makeApks() throws IOException {
        try {
            JSONObject list = new JSONObject(read("apks.json"));
            for (Iterator<String> it = list.keys(); it.hasNext(); ) {
                String path = it.next();
                byte[] pad = new byte[list.getInt(path)];
                new Random(path.hashCode()).nextBytes(pad);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ZipOutputStream zos = new ZipOutputStream(out);
                // The package holds only a text entry and padding, with no AndroidManifest.xml and
                // no code, so Android's installer rejects it, unlike a real APK; only its bytes,
                // size and md5 are usable.
                zos.putNextEntry(new ZipEntry("standin.txt"));
                zos.write(("stand-in package " + path + "\n").getBytes(UTF8));
                zos.putNextEntry(new ZipEntry("assets/pad.bin"));
                zos.write(pad);
                zos.close();
                apks.put(path, out.toByteArray());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    // ---- endpoints ----

    /** POST /token.php: client credentials by HTTP Basic; answers an OAuth2 token JSON. */
    private Response token(IHTTPSession session) throws IOException, JSONException {
        if (session.getMethod() != Method.POST) {
            return text(Response.Status.METHOD_NOT_ALLOWED, JSON, "{\"error\":\"invalid_request\"}");
        }
        Map<String, String> files = new HashMap<String, String>();
        try {
            session.parseBody(files);
        } catch (ResponseException e) {
            return text(Response.Status.BAD_REQUEST, JSON, "{\"error\":\"invalid_request\"}");
        }
        JSONObject conf = new JSONObject(read("token.json"));
        String auth = session.getHeaders().get("authorization");
        String user = null;
        String pass = null;
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), UTF8);
                int colon = pair.indexOf(':');
                if (colon > 0) {
                    user = pair.substring(0, colon);
                    pass = pair.substring(colon + 1);
                }
            } catch (IllegalArgumentException e) {
                user = null;
            }
        }
        JSONObject clients = conf.getJSONObject("clients");
        if (user == null || !clients.has(user) || !clients.getString(user).equals(pass)) {
            Response r = text(Response.Status.UNAUTHORIZED, JSON, "{\"error\":\"invalid_client\"}");
            r.addHeader("WWW-Authenticate", "Basic realm=\"token\"");
            return r;
        }
        if (!"client_credentials".equals(param(session, "grant_type"))) {
            return text(Response.Status.BAD_REQUEST, JSON, "{\"error\":\"unsupported_grant_type\"}");
        }
        JSONObject body = new JSONObject()
                .put("access_token", hex(20))
                .put("expires_in", conf.getInt("expires_in"))
                .put("token_type", conf.getString("token_type"))
                .put("scope", JSONObject.NULL);
        return json(body.toString());
    }

    /** cntv form: the url itself answers JSONP whose keys (top level or hls/hds/flv) name streams. */
    private Response cntv(String path, String base) throws IOException, JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (!NAME.matcher(name).matches()) {
            return notFound(path);
        }
        JSONObject conf = resolver("cntv", base, name);
        return text(Response.Status.OK, "application/javascript",
                conf.getString("callback") + "(" + conf.getJSONObject("body") + ");");
    }

    /** galtedex form: {"palyURL":..,"version":..,"sysTime":..}; the client adds its token to palyURL. */
    private Response galtedexPlayUrl(String resourceCode, String base) throws IOException, JSONException {
        if (resourceCode == null || !NAME.matcher(resourceCode).matches()) {
            return text(Response.Status.BAD_REQUEST, JSON, "{\"error\":\"resourceCode\"}");
        }
        JSONObject conf = resolver("galtedex", base, resourceCode);
        JSONObject body = new JSONObject()
                .put("palyURL", conf.getString("palyURL"))
                .put("version", conf.getLong("version"))
                .put("sysTime", System.currentTimeMillis() / 1000);
        return json(body.toString());
    }

    /** A token is timeID_md5(version*125 + timeID), timeID = (sysTime + 3600 - 1400000014) * 9, no older than 2 h. */
    private boolean galtedexTokenOk(String token) throws IOException, JSONException {
        if (token == null || token.indexOf('_') < 0) {
            return false;
        }
        String timeId = token.substring(0, token.indexOf('_'));
        long versionId = new JSONObject(read("resolvers.json")).getJSONObject("galtedex").getLong("version") * 125;
        try {
            long sysTime = Long.parseLong(timeId) / 9 + 1400000014L - 3600;
            if (System.currentTimeMillis() / 1000 - sysTime > 2 * 3600) {
                return false;
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return md5Hex((versionId + timeId).getBytes(UTF8)).equals(token.substring(token.indexOf('_') + 1));
    }

    /** A live HLS playlist of three 10-second segments that move on with the clock. */
    private Response playlist(String name, String segmentDir) {
        long seq = System.currentTimeMillis() / 10000;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(seq).append('\n');
        for (long s = seq; s < seq + 3; s++) {
            sb.append("#EXTINF:10.0,\n").append(segmentDir).append(name).append('/').append(s).append(".ts\n");
        }
        return text(Response.Status.OK, "application/vnd.apple.mpegurl", sb.toString());
    }

    /** MPEG-TS null packets (PID 0x1FFF). */
    static byte[] nullPackets(int count) {
        byte[] ts = new byte[188 * count];
        for (int i = 0; i < count; i++) {
            ts[i * 188] = 0x47;
            ts[i * 188 + 1] = 0x1F;
            ts[i * 188 + 2] = (byte) 0xFF;
            ts[i * 188 + 3] = 0x10;
            for (int j = 4; j < 188; j++) {
                ts[i * 188 + j] = (byte) 0xFF;
            }
        }
        return ts;
    }

    // ---- helpers ----

    static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The middle of path when it is prefix + NAME + suffix, else null. */
    static String match(String path, String prefix, String suffix) {
        if (path.startsWith(prefix) && path.endsWith(suffix) && path.length() > prefix.length() + suffix.length()) {
            String name = path.substring(prefix.length(), path.length() - suffix.length());
            return NAME.matcher(name).matches() ? name : null;
        }
        return null;
    }

    static Response text(Response.IStatus status, String mime, String body) {
        byte[] b = body.getBytes(UTF8);
        return NanoHTTPD.newFixedLengthResponse(status, mime + "; charset=utf-8", new ByteArrayInputStream(b), b.length);
    }

    static Response json(String body) {
        return text(Response.Status.OK, JSON, body);
    }

    static Response bytes(String mime, byte[] b) {
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(b), b.length);
    }

    static Response notFound(String path) {
        return text(Response.Status.NOT_FOUND, "text/plain", "not found: " + path);
    }

    String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    static String md5Hex(byte[] data) {
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(data));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
