/*
 * Records each request in a list under that list's own lock before answering, since the server's
 * thread and the caller both read it. An ad search takes the slot id from the first entry of the
 * body's adslots array, and a slot absent from the data gets success false with error_code 40001.
 * Other unknown .shtml and /api/ paths give 404, any remaining path is answered with an empty 200,
 * and a body that fails to parse gives 400. waitFor polls every 20 ms and stops at the first
 * nonzero count, so a timeout of 0 checks once.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad SDK's servers, which can't be reached here (not the real service). A small
 * HTTP server on 127.0.0.1 that answers the SDK's requests from the data a run hands it, serves
 * files from a folder under /files/, and records every hit, tracking URLs included. Point the SDK
 * at it with ad.util.RemoteConstants.serverBase = server.baseUrl().
 *
 * The data is one JSON object; the text {server} in it stands for the server's base URL:
 * "slots": {slot id: the reply to an ad request for that slot, e.g. {"success":true,"ads":[...]}},
 * "appConfigs", "polyConfigs", "contentConfigs": {app id: the config reply},
 * "sdkcheck": the reply to the third-party SDK check.
 */
public class AdServer implements HttpHandler {
    private final HttpServer server;
    private final String baseUrl;
    private final JSONObject data;
    private final File files;
    private final List<String> hits = new ArrayList<>();

    private AdServer(String dataJson, File files) throws Exception {
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        this.data = new JSONObject(dataJson.replace("{server}", baseUrl));
        this.files = files;
        server.createContext("/", this);
        server.start();
    }

    public static AdServer start(String dataJson, File files) throws Exception {
        return new AdServer(dataJson, files);
    }

    public String baseUrl() {
        return baseUrl;
    }

    /**
     * Every hit so far, as "METHOD path?query" followed by " body" when one was sent.
     */
    public List<String> hits() {
        synchronized (hits) {
            return new ArrayList<>(hits);
        }
    }

    /**
     * Waits up to timeoutMs for a hit that contains the text; returns how many hits hold it.
     */
    public int waitFor(String text, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        int count = 0;
        do {
            count = 0;
            for (String hit : hits()) {
                if (hit.contains(text)) {
                    count++;
                }
            }
            if (count > 0) {
                break;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return count;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        synchronized (hits) {
            hits.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body.isEmpty() ? "" : " " + body));
        }
        byte[] reply = new byte[0];
        int status = 200;
        try {
            Object answer = null;
            if (path.endsWith("/search.shtml")) {
                String slot = new JSONObject(body).getJSONArray("adslots").getJSONObject(0).optString("id");
                answer = data.optJSONObject("slots") == null ? null : data.getJSONObject("slots").opt(slot);
                if (answer == null) {
                    answer = new JSONObject().put("success", false).put("error_code", "40001").put("ads", new org.json.JSONArray());
                }
            } else if (path.endsWith("/Appoptimal")) {
                answer = config(query != null && query.contains("queryType=1") ? "polyConfigs" : "appConfigs", query);
            } else if (path.endsWith("/content/config")) {
                answer = config("contentConfigs", query);
            } else if (path.endsWith("/sdkcheck.shtml")) {
                answer = data.opt("sdkcheck");
            } else if (path.startsWith("/files/")) {
                File file = new File(files, path.substring("/files/".length()));
                if (files != null && file.isFile()) {
                    reply = Files.readAllBytes(file.toPath());
                } else {
                    status = 404;
                }
            }
            if (answer != null) {
                reply = answer.toString().getBytes("UTF-8");
            } else if (reply.length == 0 && !path.startsWith("/files/") && !isTracking(path)) {
                status = 404;
            }
        } catch (Exception e) {
            status = 400;
        }
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * Paths the SDK only calls to be counted (impression, click and download tracking).
     */
    private static boolean isTracking(String path) {
        return !path.endsWith(".shtml") && !path.startsWith("/api/");
    }

    private Object config(String group, String query) {
        JSONObject configs = data.optJSONObject(group);
        String appId = "";
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith("appId=")) {
                appId = pair.substring("appId=".length());
            }
        }
        return configs == null ? null : configs.opt(appId);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
