/*
 * Runs one blocking HTTP exchange and returns its body as text, with a kept copy of the same
 * request standing in when the network or server fails. Callers fill the fields, optionally call
 * withCacheDir, then call execute directly or through fetchJsonArray, which throws when there is
 * no answer, or fetchJsonObject, which returns null. The kept file's name is an MD5 of the
 * resolved URL and body, so the same request always maps to the same file.
 */
package ir.obranor;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the ad server. Set url, then data (posted as JSON) or postBody (posted as a form
 * when not empty; empty means GET), and call execute. With useCache and a cache dir, every answer
 * is kept, and a request that fails is answered from the kept copy while it is younger than the
 * cache expiry. While the SDK is disabled no request is made.
 */
final class AdSession {
    final Context context;
    String url;
    JSONObject data;
    String postBody = "";
    boolean useCache;
    String cacheDir;

    AdSession(Context context) {
        this.context = context;
    }

    final AdSession withCacheDir(String dir) {
        this.cacheDir = dir;
        return this;
    }

    /**
     * The answer's text, or null when there is none.
     */
    final String execute() {
        if (ObranorUtils.getObranorPrefs(context).getBoolean("disabled", false)) {
            return null;
        }
        String target = ObranorUtils.resolveUrl(context, url);
        // data wins over postBody when both are set.
        String body = data != null ? data.toString() : postBody;
        File cached = null;
        if (useCache && cacheDir != null) {
            // Keyed on target plus body, so a POST and a GET to one URL get different files.
            cached = new File(cacheDir, ".s" + ObranorUtils.md5Hex(target + "\n" + body));
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // An empty body, or a null one, sends a GET with no Content-Type.
            if (body != null && !body.equals("")) {
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", data != null ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Any status other than 200, including redirects and 204, counts as a failure and
            // falls through to the kept copy.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            String text = read(connection.getInputStream());
            // Every successful answer overwrites the kept copy, which resets its age.
            if (cached != null) {
                FileOutputStream out = new FileOutputStream(cached);
                out.write(text.getBytes("UTF-8"));
                out.close();
            }
            return text;
        } catch (Exception e) {
            // Math.abs also accepts a file stamped in the future; with a 3600 s expiry a copy
            // written 59 minutes ago is used, one written 61 minutes ago is not.
            if (cached != null && cached.exists()
                    && Math.abs(System.currentTimeMillis() - cached.lastModified()) / 1000L <= ObranorUtils.getCacheExpirySeconds(context)) {
                try {
                    return read(new FileInputStream(cached));
                } catch (Exception e2) {
                }
            }
            return null;
        }
    }

    final JSONArray fetchJsonArray() throws JSONException {
        String text = execute();
        if (text == null) {
            // A missing answer becomes a JSONException, so callers handle it like a malformed one.
            throw new JSONException("no answer from " + url);
        }
        return new JSONArray(text);
    }

    /**
     * The answer as a JSON object, or null when there is none or it is not one.
     */
    final JSONObject fetchJsonObject() {
        try {
            // A null answer makes the JSONObject constructor throw, which lands in the catch.
            return new JSONObject(execute());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads the stream to its end as UTF-8 and closes it even when reading fails.
     */
    private static String read(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
