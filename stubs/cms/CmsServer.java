/*
 * Replacement for the news CMS, which can't be had here: a small HTTP server doing the real work of the
 * two calls that the comment adapters make. The app's URLs stay as written; point them at this server
 * with the JVM's http.proxyHost/http.proxyPort (requests then carry absolute URIs; routing is by path).
 *
 *   POST /api/Article/PostArticleZambia   records a like of (TypeValue, TypeIndex) by a user, or by a
 *                                         device for a guest; Result false when it is already liked.
 *   GET  /api/CommentApi/GetLayarList/?Id=n  Status and Data: the replies of comment n, from the data file.
 *
 * Start: java cms.CmsServer [port] [data file], by default 8090 and stubs/cms/comments.json.
 */
package cms;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

public class CmsServer {

    private final JsonObject replies;
    private final Set<String> likes = new HashSet<>();

    public CmsServer(JsonObject replies) {
        this.replies = replies;
    }

    public static HttpServer start(int port, String dataFile) throws IOException {
        JsonObject data;
        try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final CmsServer cms = new CmsServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                cms.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        String dataFile = args.length > 1 ? args[1] : "stubs/cms/comments.json";
        HttpServer server = start(port, dataFile);
        System.out.println("CMS listening on 127.0.0.1:" + server.getAddress().getPort());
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
