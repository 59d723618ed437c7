// Part of the stand-in server (see StubServer.java): the ad server of ir.obranor under /obranor/.
// Answers are worked out from the request and the data files in obranor/ beside this file, read
// on every request: ads.json (the settings and the ads, each with the ad types and placements it
// runs on), audio.json, colors.json, polls/*.json, and the images and media under files/.
// "{base}" in a data file stands for this server's /obranor/ address. Tracking reports are
// checked against the ads and appended to <stub.store>/obranor-events.jsonl (default
// target/stub-server).
package server;

import static server.StubServer.decode;
import static server.StubServer.json;
import static server.StubServer.page;
import static server.StubServer.read;
import static server.StubServer.send;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

final class ObranorHandler implements HttpHandler {
    private final File dataDir;
    private final File storeDir = new File(System.getProperty("stub.store", "target/stub-server"));

    ObranorHandler(File dataDir) {
        this.dataDir = new File(dataDir, "obranor");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/obranor/".length());
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/obranor/";
            Map<String, String> q = new LinkedHashMap<>();
            decode(exchange.getRequestURI().getRawQuery(), q);
            switch (path) {
                case "v1/ad_receive.php": ads(exchange, q, base); break;
                case "v1/audio_receive.php": audio(exchange, base); break;
                case "v1/colors.php": send(exchange, 200, "application/json; charset=utf-8", read(dataDir, "colors.json")); break;
                case "v1/track.php": track(exchange); break;
                case "": page(exchange, "Obranor", "<p>شبکه تبلیغاتی</p>"); break;
                default:
                    if (path.startsWith("v1/poll/")) poll(exchange, path.substring("v1/poll/".length()), base);
                    else if (path.startsWith("land/")) landing(exchange, path.substring("land/".length()));
                    else file(exchange, path);
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    // ---- ads ------------------------------------------------------------------------------

    /**
     * The ads of the asked type for the placement (tag): an ad with "tags" runs only on those,
     * one without on every placement; "id" asks for one ad; test ads are given only to a test
     * request, and to it only test ads; at most "count" of them, in the file's order.
     */
    @SuppressWarnings("unchecked")
    private void ads(HttpExchange ex, Map<String, String> q, String base) throws IOException {
        int type = number(q.get("type"), -1);
        int count = number(q.get("count"), 1);
        if (type < 0) {
            json(ex, 400, error("type must be a number"));
            return;
        }
        boolean test = "1".equals(q.get("test"));
        String tag = q.get("tag");
        String id = q.get("id");
        Map<String, Object> data = (Map<String, Object>) AppJson.parse(read(dataDir, "ads.json").replace("{base}", base));
        List<Object> chosen = new ArrayList<>();
        for (Object o : (List<Object>) data.get("ads")) {
            Map<String, Object> ad = (Map<String, Object>) o;
            if (chosen.size() >= count) break;
            if (!((List<Object>) ad.get("types")).contains((long) type)) continue;
            if (id != null && !id.equals(ad.get("ad_id"))) continue;
            List<Object> tags = (List<Object>) ad.get("tags");
            if (tags != null && !tags.contains(tag)) continue;
            if (Boolean.TRUE.equals(ad.get("test")) != test) continue;
            Map<String, Object> out = new LinkedHashMap<>(ad);
            out.remove("types");
            out.remove("tags");
            out.remove("test");
            chosen.add(out);
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("cfg", data.get("cfg"));
        answer.put("ads", chosen);
        json(ex, 200, answer);
    }

    /**
     * The audio list, as the SDK reads it: zlib-deflated JSON in Base64.
     */
    private void audio(HttpExchange ex, String base) throws IOException {
        byte[] text = read(dataDir, "audio.json").replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        Deflater deflater = new Deflater();
        deflater.setInput(text);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        while (!deflater.finished()) {
            out.write(buffer, 0, deflater.deflate(buffer));
        }
        deflater.end();
        send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(out.toByteArray()));
    }

    private void poll(HttpExchange ex, String name, String base) throws IOException {
        File f = new File(new File(dataDir, "polls"), name);
        if (name.contains("/") || !f.isFile()) {
            json(ex, 404, error("no such poll: " + name));
            return;
        }
        send(ex, 200, "application/json; charset=utf-8", read(dataDir, "polls/" + name).replace("{base}", base));
    }

    // ---- tracking -------------------------------------------------------------------------

    /**
     * A report is {"e": "<event as JSON text>"} with ad_id, event, value, delay, ...; it is kept
     * when the ad is one of this server's, and answered {"ok": true}, else {"ok": "false"}.
     */
    @SuppressWarnings("unchecked")
    private void track(HttpExchange ex) throws IOException {
        Map<String, Object> answer = new LinkedHashMap<>();
        Map<String, Object> event;
        try {
            Map<String, Object> body = (Map<String, Object>) AppJson.parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            event = (Map<String, Object>) AppJson.parse((String) body.get("e"));
        } catch (RuntimeException e) {
            answer.put("ok", "false");
            answer.put("error", "a report is {\"e\": \"<event JSON>\"}");
            json(ex, 200, answer);
            return;
        }
        String adId = String.valueOf(event.get("ad_id"));
        if (!knownAds().contains(adId) || !(event.get("event") instanceof Long)) {
            answer.put("ok", "false");
            answer.put("error", "unknown ad or event: " + adId);
            json(ex, 200, answer);
            return;
        }
        event.put("received", System.currentTimeMillis() / 1000);
        StubServer.append(storeDir, "obranor-events.jsonl", event);
        answer.put("ok", true);
        json(ex, 200, answer);
    }

    @SuppressWarnings("unchecked")
    private List<String> knownAds() throws IOException {
        List<String> ids = new ArrayList<>();
        for (Object o : (List<Object>) ((Map<String, Object>) AppJson.parse(read(dataDir, "ads.json"))).get("ads")) {
            ids.add(String.valueOf(((Map<String, Object>) o).get("ad_id")));
        }
        for (Object o : (List<Object>) ((Map<String, Object>) AppJson.parse(read(dataDir, "audio.json"))).get("a")) {
            ids.add(String.valueOf(((List<Object>) o).get(0)).split("@")[0]);
        }
        return ids;
    }

    // ---- pages and files ------------------------------------------------------------------

    private void landing(HttpExchange ex, String adId) throws IOException {
        if (!knownAds().contains(adId)) {
            send(ex, 404, "text/plain; charset=utf-8", "no such ad: " + adId);
            return;
        }
        page(ex, adId, "<p>صفحه تبلیغ " + adId + "</p>");
    }

    private void file(HttpExchange ex, String path) throws IOException {
        File root = new File(dataDir, "files");
        File f = new File(root, path);
        if (path.contains("..") || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", "no such file: " + path);
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".wav") ? "audio/wav" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---- plumbing -------------------------------------------------------------------------

    private static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, Object> error(String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error", message);
        return r;
    }
}
