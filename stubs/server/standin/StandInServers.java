// Stand-in for the servers the game calls and that can't be had here: the game's server
// (alchemy.example: hints), its update and suggestion server (alchemy-server.example, over https),
// the licence store (alchemy-store.example, which always refuses), the ad server (ads.example, over
// https) and Wikipedia's API (LANG.wikipedia.org over https). stubs/hosts points those names at
// 127.0.0.1 through the JVM's jdk.net.hosts.file; it listens there on ports 80 and 443, and each
// server answers only on its own scheme. Each answer is worked out from the request.
// Settings (system properties): standin.hints, the hints each device may get (3);
// standin.latestVersion, the version latest.version names (else the caller's own);
// standin.keystore, the https certificate's PKCS12 key store (password "standin").
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
    private static HttpServer http;
    private static final Map<String, Integer> hintsGiven = new HashMap<>();
    private static final Random random = new Random();

    /** Starts both listeners once per JVM; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (http != null)
            return;
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandInServers::answer);
        https.start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StandInServers::answer);
        http.start();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
        form.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String agent = String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent"));
        String device = agent.replaceFirst("^.*/IMEI(.*)/AID.*$", "$1");
        int status = 200;
        String body;
        switch (scheme + host + path) {
        case "http://alchemy.example/check":
            body = String.valueOf(hintsLeft(device));
            break;
        case "http://alchemy.example/hint":
            // a pair of the titles the player knows, while the device has hints left
            String[] known = form.getOrDefault("known", "").split(":");
            if (hintsLeft(device) <= 0 || known.length < 2) {
                status = 403;
                body = "no hint";
                break;
            }
            int first = random.nextInt(known.length);
            int second = (first + 1 + random.nextInt(known.length - 1)) % known.length;
            hintsGiven.merge(device, 1, Integer::sum);
            body = known[first] + ":" + known[second];
            break;
        case "https://alchemy-server.example/suggest":
            boolean complete = !form.getOrDefault("src1", "").isEmpty() && !form.getOrDefault("src2", "").isEmpty()
                && !form.getOrDefault("dst", "").isEmpty();
            body = complete ? "OK" : "INCOMPLETE";
            break;
        case "https://alchemy-server.example/latest.version":
            body = System.getProperty("standin.latestVersion", form.get("v"));
            break;
        case "http://alchemy-store.example/check_key":
            // a licence store that never confirms a key: no X-NoAds header
            body = "refused";
            break;
        case "https://ads.example/adi":
            body = "https://ads.example/ad?a=" + form.get("a");
            break;
        default:
            // Any page title gets a made-up two-paragraph article here, and the action and format
            // parameters are never read. Wikipedia's API answers according to the action asked for
            // and reports an error for a page that does not exist.
            if (scheme.equals("https://") && host.endsWith(".wikipedia.org") && path.equals("/w/api.php") && form.containsKey("page")) {
                String page = form.get("page");
                String html = "<p><b>" + page + "</b> is the " + host.substring(0, host.indexOf('.'))
                    + " article about " + page + ".</p><p>More about " + page + ".</p>";
                body = "a:1:{s:5:\"parse\";a:1:{s:4:\"text\";s:" + html.getBytes(StandardCharsets.UTF_8).length
                    + ":\"" + html + "\";}}";
            } else {
                status = 404;
                body = "not found";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static synchronized int hintsLeft(String device) {
        return Math.max(0, Integer.getInteger("standin.hints", 3) - hintsGiven.getOrDefault(device, 0));
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> values = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }
}
