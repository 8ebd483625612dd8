// Stand-in for the app's stats server (https://stats.example for live events and
// https://rpt.report-host.example for cached batches, not to be had here): a small HTTPS server on
// 127.0.0.2:443 (standin.LoopbackHost; key and certificate stubs/settings/rpt.toptip.cc.p12, whose
// certificate the app pins as the asset rpt.toptip.cc.cer) that takes what app.stat.ReportTask and
// app.stat.StatCache's uploadFiles (StatConfig) POST to /livestatistics and keeps it: each live event
// (form field "module", the event JSON) and each uploaded archive (multipart part "file", a zlib
// stream of event JSON lines), inflated, under its file name. It answers 200, or the status a test
// sets.
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.InflaterInputStream;

public final class StatsServer implements HttpHandler {
    public static final String LIVE_HOST = "stats.example";
    public static final String UPLOAD_HOST = "rpt.report-host.example";

    /** The live events received, in order. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    /** The archives received, by file name, each as its event lines. */
    public final Map<String, List<JSONObject>> archives = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The status the server answers with; anything but 2xx keeps nothing. */
    public volatile int status = 200;

    private StatsServer() {
    }

    /** Starts the server on the loopback listeners, under both of its host names. */
    public static StatsServer start() throws Exception {
        StatsServer server = new StatsServer();
        LoopbackHost.serve(LIVE_HOST, "rpt.toptip.cc.p12", server);
        LoopbackHost.serve(UPLOAD_HOST, "rpt.toptip.cc.p12", server);
        return server;
    }

    /** The events received so far, live ones first, then those of each archive. */
    public List<JSONObject> allEvents() {
        List<JSONObject> all = new ArrayList<>(events);
        synchronized (archives) {
            archives.values().forEach(all::addAll);
        }
        return all;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())
                || !"/livestatistics".equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (status / 100 != 2) {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("module=")) {
                    events.add(JSON.parseObject(URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8)));
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!boundary.find()) {
                exchange.sendResponseHeaders(400, -1);
                return;
            }
            // ISO-8859-1 keeps each byte as one char, so a part's content goes back to its bytes
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
                int end = part.indexOf("\r\n\r\n");
                Matcher file = Pattern.compile("name=\"file\"; filename=\"([^\"]+)\"").matcher(part);
                if (end >= 0 && file.find() && file.start() < end) {
                    String content = part.substring(end + 4, part.length() - 2);
                    archives.put(file.group(1), inflate(content.getBytes(StandardCharsets.ISO_8859_1)));
                }
            }
        } else {
            exchange.sendResponseHeaders(415, -1);
            return;
        }
        exchange.sendResponseHeaders(200, -1);
    }

    private static List<JSONObject> inflate(byte[] zip) throws IOException {
        List<JSONObject> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new InflaterInputStream(new ByteArrayInputStream(zip)), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty()) {
                    lines.add(JSON.parseObject(line));
                }
            }
        }
        return lines;
    }
}
