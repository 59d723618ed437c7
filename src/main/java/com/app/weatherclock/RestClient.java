/*
 * AddParam collects the parameters. Execute then builds the query once, opens one
 * HttpURLConnection and writes the body for POST. It picks the normal or the error stream by
 * status and reads it whole as UTF-8 into response. Execute blocks, so on Android it must run off
 * the main thread. An instance can be executed again, and response is reset first.
 */
package com.app.weatherclock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * A plain HTTP client for the app's server. GET adds the params to the query string, POST sends
 * them as a form (both URL-encoded UTF-8). After Execute, getResponse() holds the reply's body,
 * or null when the request failed.
 */
public class RestClient {

    public enum RequestMethod {
        GET,
        POST
    }

    private final String url;
    /**
     * Kept in insertion order and allowed to repeat a name, so a name added twice is sent twice.
     */
    private final ArrayList<String[]> params = new ArrayList<String[]>();
    private String response;

    public RestClient(String url) {
        this.url = url;
    }

    public void AddParam(String name, String value) {
        params.add(new String[]{name, value});
    }

    public String getResponse() {
        return response;
    }

    /**
     * Sends the request and reads the reply, also when the server answers with an error status
     * (its body, e.g. an error message, is the response). Throws when the server can't be reached.
     */
    public void Execute(RequestMethod method) throws Exception {
        // Reset first, so a request that throws leaves null rather than the previous reply.
        response = null;
        String query = encodeParams();
        String target = url;
        if (method == RequestMethod.GET && !query.equals("")) {
            // Appends with & when the URL already has a query, so base ?a=1 plus b=2 gives
            // ?a=1&b=2.
            target = url + (url.contains("?") ? "&" : "?") + query;
        }

        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        try {
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (method == RequestMethod.POST) {
                byte[] body = query.getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // Fixed-length mode sends Content-Length and streams the body without buffering
                // it.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Status 400 and above reads the error stream. That stream can be null, for example
            // when there is no body, and response then stays null.
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                response = read(in);
            }
        } finally {
            // Runs after both success and failure, so the connection is always released.
            conn.disconnect();
        }
    }

    /**
     * name=value pairs joined by "&"; a null value is sent empty.
     */
    private String encodeParams() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String[] p : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p[0], "UTF-8"));
            sb.append('=');
            // URLEncoder writes a space as + and non-ASCII letters as percent-escaped UTF-8 bytes,
            // so "a b" becomes a+b.
            sb.append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
