/*
 * Stand-in for the app's API server (BuildConfig.API_PATH) and the terms page host, which cannot
 * be reached here: one small HTTP server on 127.0.0.1 that does the work of ApiService.
 *   GET  /appInfo                      the challenges in the JSON file it is given, with each
 *                                      ${server} in it replaced by this server's address
 *   POST /submit                       stores the submission, answers a new videoId; a challenge
 *                                      it does not hold is refused (400)
 *   POST /submitVideo/{id}             stores the video bytes under the id (unknown id: 404)
 *   PUT  /submissions/{id}/thumbnail   stores the thumbnail bytes under the id (unknown id: 404)
 *   any other GET                      a file from its folder (challenge icons and videos, and
 *                                      /promos/terms_of_use.html, reached through the JVM's
 *                                      http.proxyHost/http.proxyPort setting)
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer implements HttpHandler {
    private static final Pattern VIDEO = Pattern.compile("/submitVideo/([^/]+)");
    private static final Pattern THUMBNAIL = Pattern.compile("/submissions/([^/]+)/thumbnail");
    private static final Map<String, String> CONTENT_TYPES = Map.of(
            "html", "text/html; charset=utf-8",
            "json", "application/json",
            "png", "image/png",
            "mp4", "video/mp4");

    private final Path folder;
    private final File challengesFile;
    private final Map<String, JsonObject> submissions = new ConcurrentHashMap<>();
    private final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    private final Map<String, byte[]> thumbnails = new ConcurrentHashMap<>();
    private HttpServer httpServer;

    public ApiServer(File folder, File challengesFile) {
        this.folder = folder.toPath().toAbsolutePath().normalize();
        this.challengesFile = challengesFile;
    }

    /** Starts on a free port of 127.0.0.1. */
    public ApiServer start() throws IOException {
        httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        httpServer.createContext("/", this);
        httpServer.start();
        return this;
    }

    public void stop() {
        httpServer.stop(0);
    }

    public int getPort() {
        return httpServer.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The submission stored under a videoId, as the app sent it; null when there is none. */
    public JsonObject getSubmission(String videoId) {
        return submissions.get(videoId);
    }

    public Map<String, JsonObject> getSubmissions() {
        return submissions;
    }

    public byte[] getVideo(String videoId) {
        return videos.get(videoId);
    }

    public byte[] getThumbnail(String videoId) {
        return thumbnails.get(videoId);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            Matcher video = VIDEO.matcher(path);
            Matcher thumbnail = THUMBNAIL.matcher(path);
            if (method.equals("GET") && path.equals("/appInfo")) {
                appInfo(exchange);
            } else if (method.equals("POST") && path.equals("/submit")) {
                submit(exchange);
            } else if (method.equals("POST") && video.matches()) {
                upload(exchange, video.group(1), videos);
            } else if (method.equals("PUT") && thumbnail.matches()) {
                upload(exchange, thumbnail.group(1), thumbnails);
            } else if (method.equals("GET")) {
                file(exchange, path);
            } else {
                send(exchange, 405, "text/plain", "Method not allowed");
            }
        } finally {
            exchange.close();
        }
    }

    private JsonArray challenges() throws IOException {
        String text = new String(Files.readAllBytes(challengesFile.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("${server}", getBaseUrl())).getAsJsonArray();
    }

    private void appInfo(HttpExchange exchange) throws IOException {
        JsonObject body = new JsonObject();
        body.add("challenges", challenges());
        body.add("notifications", new JsonArray());
        send(exchange, 200, "application/json", body.toString());
    }

    private void submit(HttpExchange exchange) throws IOException {
        JsonObject submission = new JsonParser().parse(new String(read(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement challengeId = submission.get("challengeId");
        boolean known = false;
        for (JsonElement challenge : challenges()) {
            known |= challenge.getAsJsonObject().get("challengeId").equals(challengeId);
        }
        if (!known) {
            send(exchange, 400, "text/plain", "Unknown challenge");
            return;
        }
        String videoId = UUID.randomUUID().toString();
        submissions.put(videoId, submission);
        JsonObject body = new JsonObject();
        body.addProperty("videoId", videoId);
        send(exchange, 200, "application/json", new Gson().toJson(body));
    }

    private void upload(HttpExchange exchange, String videoId, Map<String, byte[]> store) throws IOException {
        if (!submissions.containsKey(videoId)) {
            send(exchange, 404, "text/plain", "Unknown video id");
            return;
        }
        store.put(videoId, read(exchange));
        send(exchange, 200, "application/json", "{}");
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        Path file = folder.resolve(path.substring(1)).normalize();
        if (!file.startsWith(folder) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.substring(name.lastIndexOf('.') + 1);
        byte[] body = Files.readAllBytes(file);
        exchange.getResponseHeaders().set("Content-Type", CONTENT_TYPES.getOrDefault(type, "application/octet-stream"));
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
    }
}
