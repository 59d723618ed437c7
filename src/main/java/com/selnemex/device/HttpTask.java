package com.selnemex.device;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpTask extends AsyncTask<URL, Integer, String> {
    private static String tag = HttpTask.class.getSimpleName();
    private final WeakReference<FetchListener> listenerRef;

    public HttpTask(FetchListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    private static String readStream(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;

        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            return null;
        }
        return sb.toString();
    }

    public static String fetch(String url) {
        String retValue = null;
        try {
            retValue = download(new URL(url));
        } catch (MalformedURLException e) {
        }
        return retValue;
    }

    private static String download(URL url) {
        HttpURLConnection conn = null;
        String respText = null;

        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("User-Agent", "ADCLIENT");

            int responseCode = conn.getResponseCode();
            if (responseCode >= 200 && responseCode < 300) {
                InputStream is = new BufferedInputStream(conn.getInputStream());
                respText = readStream(is);
                if (respText == null || respText.equals(""))
                    throw new Throwable("Response was null or empty");
            } else {
                throw new Throwable("Response code: " + responseCode);
            }
        } catch (Throwable e) {
            respText = null;
            e.getCause();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return respText;
    }

    @Override
    protected String doInBackground(URL... params) {
        Thread.currentThread().setName(tag);
        return download(params[0]);

    }

    @Override
    protected void onPostExecute(String s) {
        FetchListener listener = listenerRef.get();
        if (listener != null) {
            if (s != null) {
                listener.onSuccess(s);
            } else {
                listener.onFailure();
            }
        }
    }

    public interface FetchListener {
        void onSuccess(String response);

        void onFailure();
    }
}
