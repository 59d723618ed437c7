/*
 * Turns ad events into queued requests: report builds the event JSON on the worker thread and
 * hands it to WaitingQueue.enqueue, then flush schedules a QueueFlushTask on the same single
 * thread. Because that thread runs tasks in order, each report is queued before the flush that
 * follows it. One sender is kept per application context, and creating it loads the stored queue
 * first.
 */
package ir.obranor;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reports what happened to an ad (events: 1 shown, value the ad type; 2 clicked; 5 video shown;
 * 6 poll shown; 7 video watched, value the seconds) to the ad's tracking link. Each report goes into the WaitingQueue and the
 * queue is flushed at once; a report that does not get through stays queued for the next flush
 * (shows are tried once). Queueing and flushing run one after another on one worker thread.
 */
final class AdEventSender {
    static final int EVENT_SHOW = 1;
    static final int EVENT_CLICK = 2;
    static final int EVENT_VIDEO_LENGTH = 7;

    private static AdEventSender instance = null;
    /**
     * One daemon thread, so pending reports never keep the process alive and always run in the
     * order they were submitted.
     */
    static final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "obranor-events");
            t.setDaemon(true);
            return t;
        }
    });

    final Context context;

    private AdEventSender(Context context) {
        this.context = context.getApplicationContext();
        reset();
    }

    static synchronized AdEventSender getInstance(Context context) {
        // A new application (context) gets a new sender.
        if (instance == null || instance.context != context.getApplicationContext()) instance = new AdEventSender(context);
        return instance;
    }

    /**
     * A queue that cannot be read is started again, empty.
     */
    final void reset() {
        try {
            WaitingQueue.loadQueue(context);
        } catch (Exception e) {
            // The unreadable queue is replaced by an empty JSON array, encrypted and stored under
            // "wr".
            ObranorUtils.getQueuePrefs(context).edit().putString("wr", ObranorUtils.encryptAes(new JSONArray().toString())).apply();
        }
    }

    /**
     * Sends what is queued.
     */
    final void flush() {
        worker.execute(new QueueFlushTask(WaitingQueue.getInstance(), context, new AdSession(context)));
    }

    final void trackShow(ArrayList<AdInfo> ads, int adType) {
        // Loops over a copy so changes to the caller's list cannot disturb it; all shows are
        // queued before one flush.
        for (AdInfo ad : new ArrayList<>(ads)) {
            report(ad, EVENT_SHOW, adType, true);
        }
        flush();
    }

    final void trackClick(AdInfo ad) {
        send(ad, EVENT_CLICK);
    }

    /**
     * A click on the video's end card.
     */
    final void send(AdInfo ad) {
        send(ad, EVENT_CLICK);
    }

    final void send(AdInfo ad, int event) {
        // track is true for every event except a click; trackShow also passes true and sendLength
        // false. What it changes is decided by WaitingQueue.enqueue.
        report(ad, event, 0, event != EVENT_CLICK);
        flush();
    }

    final void sendLength(AdInfo ad, int seconds) {
        report(ad, EVENT_VIDEO_LENGTH, seconds, false);
        flush();
    }

    // The request's data: {"e": "<event as JSON text>"}; QueueFlushTask puts the seconds the
    // report waited into its "delay":0.
    private void report(final AdInfo ad, final int event, final int value, final boolean track) {
        worker.execute(new Runnable() {
            public void run() {
                try {
                    JSONObject e = new JSONObject();
                    // ad_id falls back to id, and the tag to placement, then zone, then empty
                    // text.
                    e.put("ad_id", ad.adId != null ? ad.adId : ad.id);
                    e.put("event", event);
                    e.put("value", value);
                    e.put("ts", ad.timestamp);
                    e.put("tag", ad.placement != null ? ad.placement : (ad.zone != null ? ad.zone : ""));
                    e.put("pkg", context.getPackageName());
                    e.put("test", ObranorUtils.getObranorPrefs(context).getBoolean("test", false));
                    e.put("delay", 0);
                    JSONObject data = new JSONObject();
                    data.put("e", e.toString());
                    // Ads without their own tracking link report to the network's default address.
                    String url = ad.trackingLink != null ? ad.trackingLink : "https://api.ad-network.example/v1/track.php";
                    WaitingQueue.enqueue(context, url, data, track);
                } catch (Exception ex) {
                }
            }
        });
    }
}
