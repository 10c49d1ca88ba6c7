package loopback;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the servers the app talks to and that can't be had here: the app maker's site and
 * playlist service (appsite.example), the sample feed host (feeds.example) and the IP service
 * (api.ipify.org). One loopback server on ports 80 and 443 serves them all; the host names reach
 * it through the JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts).
 * <ul>
 * <li>GET any path: the file stubs/site/&lt;host&gt;/&lt;path&gt; (index.html for a folder).</li>
 * <li>POST /handle/index.php (JSON body with the page "url" and its "content"): the video links
 * found in the page, as {"files":[{"name","url","type","thumbnail"}...]}.</li>
 * <li>GET https://api.ipify.org/?format=json: {"ip": the caller's address}.</li>
 * </ul>
 * HTTPS uses a self-signed certificate made once with the JDK's keytool into target/, and the
 * JVM is told to trust it.
 */
public class LoopbackServer {
    private static final Pattern VIDEO_SRC = Pattern.compile(
            "<(?:video|source)\\b[^>]*\\bsrc\\s*=\\s*['\"]([^'\"]+)['\"]", Pattern.CASE_INSENSITIVE);
    private static final Pattern VIDEO_LINK = Pattern.compile(
            "<a\\b[^>]*\\bhref\\s*=\\s*['\"]([^'\"]+\\.(?:mp4|m3u8)(?:\\?[^'\"]*)?)['\"]", Pattern.CASE_INSENSITIVE);
    private static boolean started;
    /** The headers of the last request to each host + path, for tests that check what was sent. */
    public static final Map<String, Headers> requests = new ConcurrentHashMap<>();

    /**
     * Starts the server once per JVM; a port already bound is taken as the server being up.
     */
    public static synchronized void start(File root) throws Exception {
        if (started) {
            return;
        }
        File site = new File(root, "stubs/site");
        HttpHandler handler = new Handler(site);
        // Listens where the hosts file points the names (127.0.0.1 in stubs/hosts).
        InetAddress address = InetAddress.getByName("appsite.example");
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 16);
            http.createContext("/", handler);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 16);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(root, "target/loopback.p12"))));
            https.createContext("/", handler);
            https.start();
        } catch (BindException e) {
            System.out.println("loopback server: ports taken, assuming it is up: " + e.getMessage());
        }
        started = true;
    }

    private static SSLContext sslContext(File store) throws Exception {
        char[] password = "loopback".toCharArray();
        if (!store.exists()) {
            store.getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "loopback", "-alias", "loopback",
                    "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=api.ipify.org",
                    "-ext", "SAN=dns:api.ipify.org,dns:appsite.example,dns:feeds.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        // The clients in this JVM trust the certificate through the default trust store.
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "loopback");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        return context;
    }

    /**
     * The links of the videos in a page, resolved against the page's URL, each once.
     */
    static List<Map<String, String>> findVideos(String pageUrl, String page) {
        Set<String> links = new LinkedHashSet<String>();
        for (Pattern pattern : new Pattern[]{VIDEO_SRC, VIDEO_LINK}) {
            Matcher m = pattern.matcher(page);
            while (m.find()) {
                links.add(URI.create(pageUrl).resolve(m.group(1).trim()).toString());
            }
        }
        List<Map<String, String>> files = new ArrayList<Map<String, String>>();
        for (String link : links) {
            String path = URI.create(link).getPath();
            Map<String, String> file = new HashMap<String, String>();
            file.put("name", path.substring(path.lastIndexOf('/') + 1));
            file.put("url", link);
            file.put("type", path.toLowerCase().endsWith(".m3u8") ? "application/x-mpegurl" : "video/mp4");
            file.put("thumbnail", "");
            files.add(file);
        }
        return files;
    }

    private static class Handler implements HttpHandler {
        private final File site;
        private final Gson gson = new Gson();

        Handler(File site) {
            this.site = site;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "");
            String path = exchange.getRequestURI().getPath();
            requests.put(host + path, exchange.getRequestHeaders());
            try {
                if ("api.ipify.org".equals(host)) {
                    Map<String, String> ip = new HashMap<String, String>();
                    ip.put("ip", exchange.getRemoteAddress().getAddress().getHostAddress());
                    send(exchange, 200, "application/json", gson.toJson(ip).getBytes(StandardCharsets.UTF_8));
                } else if ("POST".equals(exchange.getRequestMethod()) && path.equals("/handle/index.php")) {
                    Map<String, String> body = gson.fromJson(new InputStreamReader(exchange.getRequestBody(),
                            StandardCharsets.UTF_8), new TypeToken<Map<String, String>>() { }.getType());
                    String content = body == null || body.get("content") == null ? "" : body.get("content");
                    String url = body == null || body.get("url") == null ? "http://appsite.example/" : body.get("url");
                    Map<String, Object> answer = new HashMap<String, Object>();
                    answer.put("files", findVideos(url, content));
                    send(exchange, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(new File(site, host), path);
                    if (file.isDirectory()) {
                        file = new File(file, "index.html");
                    }
                    if (!file.getCanonicalPath().startsWith(site.getCanonicalPath()) || !file.isFile()) {
                        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    } else {
                        send(exchange, 200, contentType(file.getName()), Files.readAllBytes(file.toPath()));
                    }
                }
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }

        private static String contentType(String name) {
            if (name.endsWith(".mp4")) return "video/mp4";
            if (name.endsWith(".srt")) return "text/plain";
            if (name.endsWith(".vtt")) return "text/vtt";
            if (name.endsWith(".html")) return "text/html";
            return "application/rss+xml";
        }

        private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
