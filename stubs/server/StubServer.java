// Stand-in for the app's backend and for the ad server of ir.obranor, which can't be had here:
// one small HTTP server on this machine (http://localhost:18080 by default; the port comes from
// the first argument or the system property stub.port). Its data files live beside this file
// (directory from the system property stub.data, default stubs/server). The plumbing its two
// handlers share (reading forms and data files, answering, keeping records) is here too.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Map;

public final class StubServer {
    public static final int DEFAULT_PORT = 18080;

    private final HttpServer http;

    private StubServer(HttpServer http) {
        this.http = http;
    }

    /** Starts the server on localhost:port, serving the data files of dataDir. */
    public static StubServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/obranor/", new ObranorHandler(dataDir));
        http.createContext("/", new AppHandler(dataDir));
        http.start();
        return new StubServer(http);
    }

    public static StubServer start() throws IOException {
        return start(Integer.getInteger("stub.port", DEFAULT_PORT), new File(System.getProperty("stub.data", "stubs/server")));
    }

    /**
     * The server on DEFAULT_PORT (with the data of dir, or the default), once the port is free:
     * other runs on this machine may hold it for a while; gives up after two minutes.
     */
    public static StubServer startWhenFree(File dir) throws IOException, InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return dir == null ? start() : start(DEFAULT_PORT, dir);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 0) System.setProperty("stub.port", args[0]);
        start();
        System.out.println("stub server on http://localhost:" + Integer.getInteger("stub.port", DEFAULT_PORT));
    }

    // ---- plumbing of the handlers ---------------------------------------------------------

    /** Adds the pairs of a query or form (k=v&k=v, URL-encoded) to into. */
    static void decode(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** The data file name of dir, as text. */
    static String read(File dir, String name) throws IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /** Appends the record as one JSON line to the file name of dir. */
    static void append(File dir, String name, Object record) throws IOException {
        dir.mkdirs();
        Files.write(new File(dir, name).toPath(), (AppJson.write(record) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** A right-to-left Persian page. */
    static void page(HttpExchange ex, String title, String bodyHtml) throws IOException {
        send(ex, 200, "text/html; charset=utf-8", "<!DOCTYPE html>\n<html lang=\"fa\" dir=\"rtl\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head>\n<body>" + bodyHtml + "</body></html>\n");
    }

    static void json(HttpExchange ex, int status, Object body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", AppJson.write(body));
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
