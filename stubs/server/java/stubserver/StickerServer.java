/*
 * Stand-in for the sticker server, which can't be had here: a small working replacement that the
 * tests (and a developer, through main) run on this machine. It is not part of the library.
 *
 * Listeners, all bound to 127.0.0.1 (the test JVM maps the host names there through
 * -Djdk.net.hosts.file=stubs/hosts):
 *   https://api.emotiva.example:1443/api/v1/...   the authenticated API (tokens, signed calls)
 *   http://api.example:8081/open-api/...          the GIF API (signed, no token)
 *   http://api.example:8081/img/...                the pictures that replies name
 *   http://emoji-zip.example/<package guid>.zip    a package's files in one zip
 * Content comes from stickerserver/data.json (see Catalog); nothing is canned per test.
 *
 * By itself (as root, for port 80), from the repository root:
 *   javac -d /tmp/stub $(find stubs/server/java -name '*.java')
 *   keytool -genkeypair -alias stub -keyalg RSA -dname CN=api.emotiva.example \
 *       -ext san=dns:api.emotiva.example,dns:api.example,dns:emoji-zip.example,dns:localhost \
 *       -keystore /tmp/stub-tls.p12 -storetype PKCS12 -storepass stubpass -keypass stubpass
 *   java -cp /tmp/stub:stubs/server/resources -Dstub.keystore=/tmp/stub-tls.p12 \
 *       -Dstub.keystore.password=stubpass stubserver.StickerServer
 * then e.g. curl -k --resolve api.emotiva.example:1443:127.0.0.1 \
 *   "https://api.emotiva.example:1443/api/v1/token?op=refresh&appid=stub-app-id&secret=stub-app-secret"
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The sticker server's stand-in. Tests call {@link #ensureStarted()}, then read what the client
 * sent through {@link #received(String)} and {@link #receivedParams(String)}, and make every
 * issued token stale with {@link #expireAllTokens()}.
 *
 * <p>Replies of the authenticated API carry "error_code": 0 for success, {@link #TOKEN_INVALID}
 * for a token this server did not issue or that has expired (the client then drops its token,
 * fetches a new one and repeats the call), and the other codes below for what the client can't
 * fix by asking again (so that no retry loop starts).
 *
 * <p>Robolectric loads this class once per sandbox class loader, so whatever must be seen from
 * every loader (the running flag, the issued tokens, the requests received) is kept in one map of
 * JDK types in the system properties. Times are the real clock's, not Robolectric's.
 */
public final class StickerServer {

    public static final String API_HOST = "api.emotiva.example";
    public static final int API_PORT = 1443;
    public static final String API_PREFIX = "/api/v1";
    public static final String OPEN_HOST = "api.example";
    public static final int OPEN_PORT = 8081;
    public static final String OPEN_PREFIX = "/open-api/";
    public static final String ZIP_HOST = "emoji-zip.example";
    public static final int ZIP_PORT = 80;

    public static final int SUCCESS = 0;
    /** The client's ResultCodes.TOKEN_INVALID: it clears its token and repeats the call. */
    public static final int TOKEN_INVALID = 401;
    /** No access_token in the request (e.g. after a refused token request): not retried. */
    public static final int TOKEN_MISSING = 1001;
    public static final int BAD_SIGNATURE = 1002;
    public static final int BAD_CREDENTIALS = 1003;
    public static final int NOT_FOUND = 1004;
    public static final int BAD_REQUEST = 1005;

    private static final String SHARED_KEY = "stubserver.shared-state";

    private final Catalog catalog;

    private StickerServer(Catalog catalog) {
        this.catalog = catalog;
    }

    // ---------------------------------------------------------------- starting

    /**
     * Starts the three listeners once per JVM, whichever class loader asks. If the ports are taken
     * already (by a server started in another process), that one is used as it is.
     */
    public static synchronized void ensureStarted() {
        Map<String, Object> shared = shared();
        synchronized (shared) {
            if (shared.containsKey("running")) {
                return;
            }
            if (System.getProperty("java.awt.headless") == null) {
                System.setProperty("java.awt.headless", "true");
            }
            final Object[] outcome = new Object[1];
            // Started from a daemon thread so that the listeners' own threads are daemons too and
            // never keep a test JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new StickerServer(Catalog.load()).listen();
                        outcome[0] = "in this JVM";
                    } catch (BindException e) {
                        outcome[0] = "in another process";
                    } catch (Exception e) {
                        outcome[0] = e;
                    }
                }
            }, "stub-sticker-server-start");
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new IllegalStateException(e);
            }
            if (outcome[0] instanceof Exception) {
                throw new IllegalStateException("sticker server stand-in did not start", (Exception) outcome[0]);
            }
            shared.put("running", outcome[0]);
        }
    }

    /** Runs the stand-in by itself until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("sticker server stand-in running " + shared().get("running") + ":");
        System.out.println("  https://" + API_HOST + ":" + API_PORT + API_PREFIX + "/...");
        System.out.println("  http://" + OPEN_HOST + ":" + OPEN_PORT + OPEN_PREFIX + "...  and  " + Catalog.IMAGE_BASE + "...");
        System.out.println("  http://" + ZIP_HOST + "/<package guid>.zip");
        Thread.currentThread().join();
    }

    private void listen() throws Exception {
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stub-sticker-server-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        SSLContext ssl = sslContext();
        List<HttpServer> started = new ArrayList<HttpServer>();
        try {
            HttpsServer api = HttpsServer.create(new InetSocketAddress(loopback, API_PORT), 0);
            api.setHttpsConfigurator(new HttpsConfigurator(ssl));
            api.createContext(API_PREFIX + "/", handler(0));
            start(api, executor, started);

            HttpServer open = HttpServer.create(new InetSocketAddress(loopback, OPEN_PORT), 0);
            open.createContext(OPEN_PREFIX, handler(1));
            open.createContext("/img/", handler(2));
            start(open, executor, started);

            HttpServer zip = HttpServer.create(new InetSocketAddress(loopback, ZIP_PORT), 0);
            zip.createContext("/", handler(3));
            start(zip, executor, started);
        } catch (Exception e) {
            for (HttpServer server : started) {
                server.stop(0);
            }
            throw e;
        }
    }

    private static void start(HttpServer server, ExecutorService executor, List<HttpServer> started) {
        server.setExecutor(executor);
        server.start();
        started.add(server);
    }

    /** From the PKCS12 key store named by -Dstub.keystore, with -Dstub.keystore.password. */
    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        String password = System.getProperty("stub.keystore.password");
        if (path == null || password == null) {
            throw new IllegalStateException("set -Dstub.keystore and -Dstub.keystore.password (a PKCS12 key store for "
                    + API_HOST + ")");
        }
        // The key store and key managers are the JDK's own; the TLS engine is the first provider's:
        // under Robolectric that is Conscrypt, and the JDK's engine no longer starts once Conscrypt
        // comes first.
        KeyStore store;
        KeyManagerFactory keys;
        try {
            store = KeyStore.getInstance("PKCS12", "SUN");
            keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        } catch (NoSuchProviderException e) {
            store = KeyStore.getInstance("PKCS12");
            keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        }
        SSLContext context = SSLContext.getInstance("TLS");
        InputStream in = new FileInputStream(path);
        try {
            store.load(in, password.toCharArray());
        } finally {
            in.close();
        }
        keys.init(store, password.toCharArray());
        context.init(keys.getKeyManagers(), null, null);
        // Fails here, at start, rather than in a listener thread while a client waits.
        context.createSSLEngine();
        return context;
    }

    private HttpHandler handler(final int listener) {
        return new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    URI uri = exchange.getRequestURI();
                    String path = uri.getPath();
                    Map<String, String> params = parseQuery(uri.getRawQuery());
                    String body = readBody(exchange);
                    record(path, params, body);
                    switch (listener) {
                        case 0:
                            Object reply = api(exchange, path.substring(API_PREFIX.length()), params, body);
                            sendJson(exchange, reply == null ? 404 : 200, reply == null ? message("no such endpoint") : reply);
                            break;
                        case 1:
                            openApi(exchange, path, params, body);
                            break;
                        case 2:
                            sendFile(exchange, catalog.image(path), path);
                            break;
                        default:
                            sendFile(exchange, path.endsWith(".zip")
                                    ? catalog.zip(path.substring(1, path.length() - ".zip".length())) : null, path);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        };
    }

    // ---------------------------------------------------------------- authenticated API

    /** The reply to a call of the authenticated API; null for a path it does not serve. */
    private Object api(HttpExchange exchange, String path, Map<String, String> params, String body) {
        if (path.equals("/token")) {
            return accessToken(params);
        }
        if (path.equals("/token/platform")) {
            return platformToken(params);
        }
        Map<String, Object> refused = authenticate(exchange, params);
        if (refused != null) {
            return refused;
        }
        boolean get = exchange.getRequestMethod().equals("GET");
        boolean post = exchange.getRequestMethod().equals("POST");
        if (get && path.equals("/category")) {
            Map<String, Object> reply = ok();
            reply.put("data_list", catalog.categories());
            reply.put("expires_in", catalog.categoryExpiresIn());
            return reply;
        }
        if (get && path.startsWith("/category/code/")) {
            return categories(path.substring("/category/code/".length()));
        }
        if (get && path.startsWith("/package/batch/")) {
            List<Object> list = new ArrayList<Object>();
            for (String guid : path.substring("/package/batch/".length()).split("\\$")) {
                Map<String, Object> pkg = catalog.packageJson(guid, true);
                if (pkg != null) {
                    list.add(pkg);
                }
            }
            Map<String, Object> reply = ok();
            reply.put("data_list", list);
            return reply;
        }
        if (get && path.startsWith("/package/")) {
            Map<String, Object> pkg = catalog.packageJson(path.substring("/package/".length()), true);
            return pkg == null ? error(NOT_FOUND, "no such package") : ok(pkg);
        }
        if (get && path.startsWith("/keyword/load/")) {
            return keywords(path.substring("/keyword/load/".length()));
        }
        if (get && path.equals("/checkpackage/new")) {
            return ok(catalog.newPackageTip());
        }
        if (get && path.startsWith("/emoji/code/")) {
            Map<String, Object> sticker = catalog.stickerByCode(path.substring("/emoji/code/".length()));
            if (sticker == null) {
                return error(NOT_FOUND, "no sticker with this code");
            }
            Map<String, Object> reply = ok(catalog.emoticonJson(sticker));
            reply.put("data_list", Collections.singletonList(catalog.emoticonJson(sticker)));
            return reply;
        }
        if (post && path.equals("/emoji/codes")) {
            List<?> codes = codes(body);
            if (codes == null) {
                return error(BAD_REQUEST, "body must be {\"codes\":[...]}");
            }
            List<Object> list = new ArrayList<Object>();
            for (Object code : codes) {
                Map<String, Object> sticker = catalog.stickerByCode(String.valueOf(code));
                if (sticker != null) {
                    list.add(catalog.emoticonJson(sticker));
                }
            }
            Map<String, Object> reply = ok();
            reply.put("data_list", list);
            return reply;
        }
        if (post && path.equals("/emoji/promotion/codes")) {
            List<Object> links = promotions(body);
            if (links == null) {
                return error(BAD_REQUEST, "body must be {\"codes\":[...]}");
            }
            Map<String, Object> reply = ok();
            reply.put("data_list", links);
            return reply;
        }
        if (post && path.equals("/callback/emojis")) {
            return callback(body, "usages");
        }
        if (post && path.equals("/callback/events")) {
            return callback(body, "events");
        }
        if (post && path.startsWith("/callback/package/")) {
            if (!catalog.hasPackage(path.substring("/callback/package/".length()))) {
                return error(NOT_FOUND, "no such package");
            }
            if (params.get("action") == null || params.get("action").isEmpty()) {
                return error(BAD_REQUEST, "action missing");
            }
            return ok("ok");
        }
        if (get && path.startsWith("/ad_banner/")) {
            Map<String, Object> banner = catalog.adBanner(path.substring("/ad_banner/".length()));
            return banner == null ? error(NOT_FOUND, "no such banner") : ok(banner);
        }
        return null;
    }

    private Map<String, Object> accessToken(Map<String, String> params) {
        if (!"refresh".equals(params.get("op"))) {
            return error(BAD_REQUEST, "op must be refresh");
        }
        if (!catalog.isApp(params.get("appid"), params.get("secret"))) {
            return error(BAD_CREDENTIALS, "unknown appid or wrong secret");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("access_token", issueToken());
        data.put("expires_in", tokenLifetime());
        return ok(data);
    }

    private Map<String, Object> platformToken(Map<String, String> params) {
        Map<String, Object> platform = catalog.platform(params.get("platform_id"), params.get("n_key"));
        if (platform == null) {
            return error(BAD_CREDENTIALS, "unknown platform_id or wrong n_key");
        }
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("access_token", issueToken());
        data.put("expires_in", tokenLifetime());
        data.put("app_id", Catalog.str(platform, "app_id"));
        data.put("app_secret", Catalog.str(platform, "app_secret"));
        return ok(data);
    }

    private String issueToken() {
        if (shared().containsKey("empty-tokens")) {
            return "";
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens().put(token, now() + tokenLifetime() * 1000L);
        return token;
    }

    private int tokenLifetime() {
        Object lifetime = shared().get("token-lifetime");
        return lifetime != null ? (Integer) lifetime : catalog.tokenLifetime();
    }

    /**
     * Null when the call may go on. The signature is the client's: upper-case hex MD5 of
     * "http://" + host + path followed, with no separator, by the sorted "key=value" pairs
     * (values as sent, before URL encoding) joined with "&", signature left out.
     */
    private Map<String, Object> authenticate(HttpExchange exchange, Map<String, String> params) {
        String token = params.get("access_token");
        if (token == null || token.isEmpty()) {
            return error(TOKEN_MISSING, "access_token missing");
        }
        Long expiry = tokens().get(token);
        if (expiry == null || expiry <= now()) {
            return error(TOKEN_INVALID, "access token invalid or expired");
        }
        String url = "http://" + host(exchange, API_HOST + ":" + API_PORT) + exchange.getRequestURI().getPath();
        if (!signatureMatches(url, params, StandardCharsets.UTF_8)) {
            return error(BAD_SIGNATURE, "signature does not match");
        }
        return null;
    }

    private Map<String, Object> categories(String codes) {
        List<Object> list = new ArrayList<Object>();
        for (String code : codes.split("\\$")) {
            Map<String, Object> category = catalog.category(code);
            if (category != null) {
                list.add(category);
            }
        }
        if (list.isEmpty()) {
            return error(NOT_FOUND, "no such category");
        }
        Map<String, Object> reply = ok(list.get(0));
        reply.put("data_list", list);
        reply.put("expires_in", catalog.categoryExpiresIn());
        return reply;
    }

    private Map<String, Object> keywords(String since) {
        long time;
        try {
            time = Long.parseLong(since);
        } catch (NumberFormatException e) {
            return error(BAD_REQUEST, "last load time must be epoch milliseconds");
        }
        Map<String, Object> changed = catalog.keywordsSince(time);
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        data.put("base_url", Catalog.IMAGE_BASE);
        data.put("update", changed.isEmpty() ? "0" : "1");
        data.put("data_list", changed.isEmpty() ? "" : changed);
        Map<String, Object> reply = ok(data);
        reply.put("expires_in", catalog.keywordExpiresIn());
        return reply;
    }

    private Map<String, Object> callback(String body, String listKey) {
        Object parsed = parseOrNull(body);
        if (!(parsed instanceof Map) || !(((Map<?, ?>) parsed).get(listKey) instanceof List)) {
            return error(BAD_REQUEST, "body must hold \"" + listKey + "\":[...]");
        }
        return ok("ok");
    }

    // ---------------------------------------------------------------- GIF API

    private void openApi(HttpExchange exchange, String path, Map<String, String> params, String body)
            throws IOException {
        String url = "http://" + host(exchange, OPEN_HOST + ":" + OPEN_PORT) + path;
        // The client hashes with the platform charset; accept that one as well as UTF-8.
        if (!signatureMatches(url, params, StandardCharsets.UTF_8)
                && !signatureMatches(url, params, Charset.defaultCharset())) {
            sendJson(exchange, 403, message("signature does not match"));
            return;
        }
        String route = trimSlashes(path.substring(OPEN_PREFIX.length()));
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && (route.equals("emojis/net/search") || route.equals("trending"))) {
            boolean search = route.equals("emojis/net/search");
            if (search && params.get("q") == null) {
                sendJson(exchange, 400, message("q missing"));
                return;
            }
            int page = Math.max(1, intParam(params, "p", 1));
            int size = Math.min(100, Math.max(1, intParam(params, "size", 20)));
            List<Map<String, Object>> all = catalog.gifs(search ? params.get("q") : null, !search);
            int from = Math.min(all.size(), (page - 1) * size);
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("emojis", new ArrayList<Object>(all.subList(from, Math.min(all.size(), from + size))));
            reply.put("count", all.size());
            sendJson(exchange, 200, reply);
        } else if (method.equals("POST") && route.equals("emoji/promotion/codes")) {
            List<Object> links = promotions(body);
            if (links == null) {
                sendJson(exchange, 400, message("body must be {\"codes\":[...]}"));
                return;
            }
            Map<String, Object> reply = new LinkedHashMap<String, Object>();
            reply.put("data_list", links);
            sendJson(exchange, 200, reply);
        } else {
            sendJson(exchange, 404, message("no such endpoint"));
        }
    }

    private List<Object> promotions(String body) {
        List<?> codes = codes(body);
        if (codes == null) {
            return null;
        }
        List<Object> links = new ArrayList<Object>();
        for (Object code : codes) {
            Map<String, Object> link = catalog.promotion(String.valueOf(code));
            if (link != null) {
                links.add(link);
            }
        }
        return links;
    }

    // ---------------------------------------------------------------- shared state (all loaders)

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        Properties properties = System.getProperties();
        synchronized (properties) {
            Object state = properties.get(SHARED_KEY);
            if (state == null) {
                state = new ConcurrentHashMap<String, Object>();
                properties.put(SHARED_KEY, state);
            }
            return (Map<String, Object>) state;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T sharedPart(String key, T empty) {
        Object part = ((ConcurrentHashMap<String, Object>) shared()).putIfAbsent(key, empty);
        return part != null ? (T) part : empty;
    }

    private static Map<String, Long> tokens() {
        return sharedPart("tokens", new ConcurrentHashMap<String, Long>());
    }

    private static Map<String, List<String>> bodies() {
        return sharedPart("bodies", new ConcurrentHashMap<String, List<String>>());
    }

    private static Map<String, List<Map<String, String>>> queries() {
        return sharedPart("queries", new ConcurrentHashMap<String, List<Map<String, String>>>());
    }

    private static void record(String path, Map<String, String> params, String body) {
        synchronized (shared()) {
            List<String> bodyList = bodies().get(path);
            List<Map<String, String>> queryList = queries().get(path);
            if (bodyList == null) {
                bodyList = new ArrayList<String>();
                queryList = new ArrayList<Map<String, String>>();
                bodies().put(path, bodyList);
                queries().put(path, queryList);
            }
            bodyList.add(body);
            queryList.add(Collections.unmodifiableMap(params));
        }
    }

    /**
     * The bodies of the requests received on a path, oldest first ("" for a request without
     * one). The path is the whole request path, without host or query: e.g.
     * "/api/v1/callback/events", "/api/v1/callback/package/pkg-cats", "/open-api/trending/",
     * "/pkg-cats.zip", "/img/gif/gif-wave.gif".
     */
    public static List<String> received(String path) {
        synchronized (shared()) {
            List<String> list = bodies().get(path);
            return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
        }
    }

    /** The decoded query parameters of the requests received on a path (as for received). */
    public static List<Map<String, String>> receivedParams(String path) {
        synchronized (shared()) {
            List<Map<String, String>> list = queries().get(path);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
        }
    }

    /** Forgets every request received so far. */
    public static void clearReceived() {
        synchronized (shared()) {
            bodies().clear();
            queries().clear();
        }
    }

    /** Makes every token issued so far expired: the next call with one gets TOKEN_INVALID. */
    public static void expireAllTokens() {
        Map<String, Long> tokens = tokens();
        for (String token : tokens.keySet()) {
            tokens.put(token, 0L);
        }
    }

    /** Lifetime in seconds of the tokens issued from now on; 0 or less goes back to data.json's. */
    public static void setTokenLifetime(int seconds) {
        if (seconds > 0) {
            shared().put("token-lifetime", seconds);
        } else {
            shared().remove("token-lifetime");
        }
    }

    /** While on, token replies carry an empty access_token. */
    public static void setEmptyTokens(boolean on) {
        if (on) {
            shared().put("empty-tokens", true);
        } else {
            shared().remove("empty-tokens");
        }
    }

    // ---------------------------------------------------------------- helpers

    private static long now() {
        return Clock.systemUTC().millis();
    }

    private static Map<String, Object> ok() {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("error_code", SUCCESS);
        reply.put("message", "ok");
        return reply;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> reply = ok();
        reply.put("data", data);
        return reply;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("error_code", code);
        reply.put("message", message);
        return reply;
    }

    private static Map<String, Object> message(String message) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("message", message);
        return reply;
    }

    private static boolean signatureMatches(String url, Map<String, String> params, Charset charset) {
        String signature = params.get("signature");
        if (signature == null) {
            return false;
        }
        List<String> keys = new ArrayList<String>(params.keySet());
        keys.remove("signature");
        Collections.sort(keys);
        StringBuilder signed = new StringBuilder(url);
        for (int i = 0; i < keys.size(); i++) {
            signed.append(i == 0 ? "" : "&").append(keys.get(i)).append('=').append(params.get(keys.get(i)));
        }
        return signature.equals(md5Hex(signed.toString(), charset).toUpperCase());
    }

    private static String md5Hex(String text, Charset charset) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest(text.getBytes(charset));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String host(HttpExchange exchange, String fallback) {
        String host = exchange.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? fallback : host;
    }

    private static List<?> codes(String body) {
        Object parsed = parseOrNull(body);
        if (parsed instanceof Map && ((Map<?, ?>) parsed).get("codes") instanceof List) {
            return (List<?>) ((Map<?, ?>) parsed).get("codes");
        }
        return null;
    }

    private static Object parseOrNull(String body) {
        try {
            return Json.parse(body);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return params.get(key) == null ? fallback : Integer.parseInt(params.get(key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String trimSlashes(String s) {
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == '/') {
            start++;
        }
        while (end > start && s.charAt(end - 1) == '/') {
            end--;
        }
        return s.substring(start, end);
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.put(key, value);
        }
        return params;
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int status, Object reply) throws IOException {
        send(exchange, status, "application/json;charset=UTF-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void sendFile(HttpExchange exchange, byte[] bytes, String path) throws IOException {
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".zip") ? "application/zip" : path.endsWith(".gif") ? "image/gif" : "image/png";
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
