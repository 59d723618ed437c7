/*
 * Replays the stored request queue once, sending each entry through the shared AdSession and then
 * keeping it for a later flush or dropping it. Every entry is sent before its age is checked. An
 * entry is dropped when it has waited past the expiry, when it is tracked and the device is
 * online, or when the answer carries an ok value other than false. Storage is rewritten only when
 * at least one entry was dropped, and any exception abandons the flush without saving.
 */
package ir.obranor;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

final class QueueFlushTask implements Runnable {
	final WaitingQueue owner;
	final Context context;
	final AdSession session;

	QueueFlushTask(WaitingQueue owner, Context context, AdSession session) {
		this.owner = owner;
		this.context = context;
		this.session = session;
	}

	@Override
	public final void run() {
		try {
			// load queue
			JSONArray waitingList = WaitingQueue.loadQueue(context);

			// flush
			JSONArray finalList = new JSONArray();

			for (int i = 0; i < waitingList.length(); i++) {
				JSONObject entry = waitingList.getJSONObject(i);
				String dataStr = entry.getJSONObject("data").toString();

				// Seconds spent in the queue: a stored time of 1000 with a current time of 1060
				// gives 60. The cast narrows the long result to int.
				int delayTime = (int) (System.currentTimeMillis() / 1000 - entry.getLong("time"));

				// put the time spent in the queue into the request's delay field
				dataStr = dataStr.replace("delay\\\":0", "delay\\\":" + delayTime);

				// The one session object is reused, with its url and data overwritten for each
				// entry before fetchJsonObject runs.
				session.url = entry.getString("url");
				session.data = new JSONObject(dataStr);

				JSONObject result = session.fetchJsonObject();

				// Entries older than getQueueExpirySeconds are dropped regardless of the result.
				if (delayTime > ObranorUtils.getQueueExpirySeconds(context)) {
					new StringBuilder("End Expire time : ").append(entry.getString("url"));

				} else {
					if (delayTime > ObranorUtils.getQueueExpirySeconds(context)) {
						new StringBuilder("End Expire time : ").append(entry.getString("url"));

					} else {

						// A tracked entry is dropped while online whatever the answer; otherwise
						// no answer, no ok key or an ok of false keeps the entry.
						if (entry.getBoolean("track") && ObranorUtils.isOnline(context)) {
						} else if ((result == null) || !result.has("ok") || result.getString("ok").equals("false")) {
							// if retry return back to list
							finalList.put(entry);

						} else {

							new StringBuilder("End : ").append(entry.getString("url"));
						}
					}
				}
			}
			// A shorter list means some entry was dropped; when nothing was dropped the stored
			// string is left as it was.
			if (finalList.length() < waitingList.length()) {
				SharedPreferences sharedPreferences = ObranorUtils.getQueuePrefs(context);
				sharedPreferences
						.edit()
						.putString("wr", ObranorUtils.encryptAes(finalList.toString()))
						.apply();
			}
		} catch (Exception e) {
		}
	}
}
