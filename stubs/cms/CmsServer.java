/*
 * Replacement for the news CMS, which can't be had here: a small HTTPS server doing the real work of the
 * two calls that the comment adapters make. The app's URLs stay as written; point them at this server
 * with the JVM's https.proxyHost/https.proxyPort: a proxy on that port tunnels each CONNECT to the HTTPS
 * server, which answers with the key in target/cms.p12 (made by the build for cms.news.example; trust
 * it with javax.net.ssl.trustStore) and routes by path.
 *
 *   POST /api/Article/PostArticleZambia   records a like of (TypeValue, TypeIndex) by a user, or by a
 *                                         device for a guest; Result false when it is already liked.
 *   GET  /api/CommentApi/GetLayarList/?Id=n  Status and Data: the replies of comment n, from the data file.
 *
 * Start: java cms.CmsServer [port] [data file] [key store], by default 8090, stubs/cms/comments.json
 * and target/cms.p12.
 */
package cms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CmsServer {

    /** The password of the key store that the build makes. */
    public static final String KEY_STORE_PASSWORD = "changeit";

    private final JsonObject replies;
    private final Set<String> likes = new HashSet<>();
    private HttpsServer https;
    private ServerSocket proxy;

    public CmsServer(JsonObject replies) {
        this.replies = replies;
    }

    /**
     * Starts the HTTPS server on a free local port, and the proxy that tunnels to it on port (0: any).
     */
    public static CmsServer start(int port, String dataFile, String keyStore)
            throws IOException, GeneralSecurityException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        char[] password = KEY_STORE_PASSWORD.toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(keyStore), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        final CmsServer cms = new CmsServer(data);
        cms.https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cms.https.setHttpsConfigurator(new HttpsConfigurator(tls));
        cms.https.createContext("/", exchange -> {
            try {
                cms.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        cms.https.start();
        cms.proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        new Thread(cms::acceptTunnels, "cms-proxy").start();
        return cms;
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() throws IOException {
        proxy.close();
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String dataFile = args.length > 1 ? args[1] : "stubs/cms/comments.json";
        String keyStore = args.length > 2 ? args[2] : "target/cms.p12";
        CmsServer cms = start(port, dataFile, keyStore);
        System.out.println("CMS proxy listening on 127.0.0.1:" + cms.port());
    }

    /**
     * Takes each proxy connection: reads its CONNECT request up to the blank line, answers 200 and
     * then pipes the bytes both ways between the client and the HTTPS server, until the proxy closes.
     */
    private void acceptTunnels() {
        while (true) {
            final Socket client;
            try {
                client = proxy.accept();
            } catch (IOException closed) {
                return;
            }
            new Thread(() -> {
                try (Socket from = client; Socket to = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                    InputStream in = from.getInputStream();
                    for (int last = 0, b; last != 0x0d0a0d0a; last = last << 8 | b) {
                        if ((b = in.read()) < 0) {
                            return;
                        }
                    }
                    from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                    new Thread(() -> pipe(in, to)).start();
                    pipe(to.getInputStream(), from);
                } catch (IOException ignored) {
                    // the client or the server went away: the tunnel closes
                }
            }).start();
        }
    }

    private static void pipe(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
            // the other side closed the tunnel
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        JsonObject answer = new JsonObject();
        if (path.equals("/api/Article/PostArticleZambia") && method.equals("POST")) {
            JsonObject like;
            try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                like = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (RuntimeException e) {
                send(exchange, 400, answer);
                return;
            }
            boolean added = like(like);
            answer.addProperty("Result", added);
            answer.addProperty("Message", added ? "Liked" : "You have already liked this");
        } else if (path.matches("/api/CommentApi/GetLayarList/?") && method.equals("GET")) {
            JsonArray list = replies.getAsJsonArray(queryValue(exchange.getRequestURI().getRawQuery(), "Id"));
            answer.addProperty("Status", list != null);
            answer.add("Data", list == null ? new JsonArray() : list.deepCopy());
        } else {
            send(exchange, 404, answer);
            return;
        }
        send(exchange, 200, answer);
    }

    /**
     * Records the like once for its user (or, for a guest, its device) and counts it on the reply.
     */
    private synchronized boolean like(JsonObject like) {
        String user = text(like, "UserIdx");
        String who = user == null || user.equals("0") ? "device:" + text(like, "DeviceKey") : "user:" + user;
        String typeValue = text(like, "TypeValue");
        String typeIndex = text(like, "TypeIndex");
        if (!likes.add(typeValue + "/" + typeIndex + "/" + who)) {
            return false;
        }
        for (String id : replies.keySet()) {
            for (JsonElement reply : replies.getAsJsonArray(id)) {
                JsonObject r = reply.getAsJsonObject();
                if (typeIndex != null && typeIndex.equals(text(r, "Idx"))) {
                    r.addProperty("ZambiaCount", r.get("ZambiaCount").getAsInt() + 1);
                }
            }
        }
        return true;
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String queryValue(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                    return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void send(HttpExchange exchange, int status, JsonObject answer) throws IOException {
        byte[] body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
