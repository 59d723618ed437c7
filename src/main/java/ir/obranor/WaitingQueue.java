/*
 * Keeps pending requests as one encrypted JSON array string in the queue preferences under key wr.
 * enqueue appends an entry with url, data, track and the enqueue time in epoch seconds.
 * QueueFlushTask reads the same array through loadQueue and writes back the entries it keeps.
 */
package ir.obranor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WaitingQueue {

    private static WaitingQueue instance = null;

    private WaitingQueue() {
    }

    static synchronized WaitingQueue getInstance() {
        if (instance == null) instance = new WaitingQueue();
        return instance;
    }

    static JSONArray loadQueue(Context context) throws JSONException {
        SharedPreferences sharedPreferences = ObranorUtils.getQueuePrefs(context);
        // With no stored value, a fixed default ciphertext is decrypted instead; whatever decrypts
        // must parse as a JSON array, or the constructor below throws JSONException.
        final String waitingString = ObranorUtils.decryptAes(
                sharedPreferences.getString("wr", "3qQogDjCvrilTsfbVV8eRg==")
        );

        return new JSONArray(waitingString);
    }

    /**
     * Reads, appends and writes back the whole array; apply updates the in-memory preferences at
     * once and saves them to disk in the background.
     */
    static void enqueue(Context context, String url, JSONObject data, boolean track) throws JSONException {
        JSONArray queue = loadQueue(context);

        JSONObject enqueued = new JSONObject();

        enqueued.put("url", url);
        enqueued.put("data", data);
        // Stored in whole seconds, the unit QueueFlushTask subtracts from when it computes the
        // delay.
        enqueued.put("time", System.currentTimeMillis() / 1000);
        enqueued.put("track", track);

        queue.put(enqueued);
        SharedPreferences sharedPreferences = ObranorUtils.getQueuePrefs(context);
        sharedPreferences
                .edit()
                .putString("wr", ObranorUtils.encryptAes(queue.toString()))
                .apply();
    }


}
