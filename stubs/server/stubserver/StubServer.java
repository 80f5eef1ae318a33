/*
 * Stand-in for the servers that can't be had here: the control-panel and cross-promotion page,
 * SoundCloud's search, stream and id-check calls, QQ Music's search, and the audio and image files
 * that their answers point to. It answers from the data files in stubs/data and works as the JVM's
 * HTTP proxy, so the app's own URLs stay as they are.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each request is logged in requests, then routed by path. Audio and image paths get the fixed
 * files, and the panel page and QQ search come next. Only after those does a client_id have to
 * appear as a line of clients.txt, so only the SoundCloud search and stream calls need a known id.
 * Any other path, or an id that is not listed, gets a 404. Query and body parameters are merged,
 * and on a shared name the body wins.
 */
public class StubServer {

    /**
     * Every URL asked for, in order.
     */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private static final Path DATA = Paths.get(System.getProperty("stubs.data", "stubs/data"));
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static HttpServer server;

    /**
     * Starts the server on a free loopback port, once, and points the JVM's HTTP proxy at it.
     */
    public static synchronized void start() throws IOException {
        // Repeated starts reuse the running server but set the proxy port again, which undoes a
        // port left by proxyOnLoopback in an earlier test.
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", StubServer::handle);
            server.start();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        String path = uri.getPath();
        Map<String, String> params = parameters(uri.getRawQuery());
        params.putAll(parameters(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        byte[] body;
        try {
            if (path.endsWith(".mp3")) {
                body = Files.readAllBytes(DATA.resolve("song.mp3"));
            } else if (path.endsWith(".jpg") || path.endsWith(".png")) {
                body = Files.readAllBytes(DATA.resolve("cover.png"));
            } else if (path.equals("/panel")) {
                body = text("<html><body>Control panel #JSON#" + read("panel.json") + "#JSON#</body></html>");
            } else if (path.equals("/fcgi-bin/fcg_weixin_music_search.fcg")) {
                body = text("MusicJsonCallback( " + GSON.toJson(qqSearch(params.get("w"))) + " )");
            } else if (!read("clients.txt").lines().anyMatch(id -> id.equals(params.get("client_id")))) {
                throw new NotFoundException();
            } else if (path.equals("/tracks.json")) {
                body = text(GSON.toJson(matching(JsonParser.parseString(read("tracks.json")).getAsJsonArray(),
                        params.get("q"), "title", "user")));
            } else if (path.matches("/i1/tracks/\\d+/streams")) {
                body = text(streams(path.split("/")[3]));
            } else {
                throw new NotFoundException();
            }
            exchange.sendResponseHeaders(200, body.length);
        } catch (NotFoundException e) {
            body = text("404 - Not Found");
            exchange.sendResponseHeaders(404, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The stream links of a known track, both on the file host.
     */
    private static String streams(String trackId) throws IOException, NotFoundException {
        for (JsonElement track : JsonParser.parseString(read("tracks.json")).getAsJsonArray()) {
            if (track.getAsJsonObject().get("id").getAsString().equals(trackId)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("http_mp3_128_url", "http://cf-media.sndcdn.com/files/" + trackId + ".mp3");
                answer.addProperty("preview_mp3_128_url", "http://cf-preview.sndcdn.com/files/" + trackId + ".mp3");
                return GSON.toJson(answer);
            }
        }
        throw new NotFoundException();
    }

    private static JsonObject qqSearch(String keyword) throws IOException {
        JsonArray list = matching(JsonParser.parseString(read("qq.json")).getAsJsonArray(), keyword, "songname", "singername");
        JsonObject answer = new JsonObject();
        answer.addProperty("curnum", list.size());
        answer.addProperty("curpage", 1);
        answer.addProperty("keyword", keyword);
        answer.add("list", list);
        answer.addProperty("perpage", 50);
        answer.addProperty("retcode", 0);
        answer.addProperty("totalnum", list.size());
        return answer;
    }

    /**
     * The items whose title field, or artist field (a name, or an object with a username), holds
     * the query, ignoring case.
     */
    private static JsonArray matching(JsonArray items, String query, String titleField, String artistField) {
        JsonArray found = new JsonArray();
        String wanted = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        for (JsonElement item : items) {
            JsonObject object = item.getAsJsonObject();
            JsonElement artist = object.get(artistField);
            String text = object.get(titleField).getAsString() + " "
                    + (artist.isJsonObject() ? artist.getAsJsonObject().get("username").getAsString() : artist.getAsString());
            if (!wanted.isEmpty() && text.toLowerCase(Locale.ROOT).contains(wanted)) {
                found.add(item);
            }
        }
        return found;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                params.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
    }

    /**
     * Answered with "404 - Not Found", as the real servers do for an unknown client id or path.
     */
    private static class NotFoundException extends Exception {
    }

    private static byte[] text(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
