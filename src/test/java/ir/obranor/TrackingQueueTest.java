/*
 * Exercises AdEventSender's persistent queue: reports that cannot reach the server are kept in
 * WaitingQueue until a flush, and are then sent with the seconds they waited. The tests stop or
 * restart the server and read both the queue and the server's stored reports.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Test;

/** Reports wait in the queue until the server takes them, with the time they waited. */
public class TrackingQueueTest extends ObranorTestBase {

    /**
     * Blocks until an empty task on AdEventSender.worker has run; the tests use it so that work
     * submitted earlier has finished.
     */
    static void drain() throws Exception {
        AdEventSender.worker.submit(() -> { }).get();
    }

    AdInfo ad(String id) {
        AdInfo ad = new AdInfo();
        ad.adId = id;
        ad.trackingLink = "http://localhost:18080/obranor/v1/track.php";
        return ad;
    }

    @Test
    public void clicksWaitForTheServerShowsAreTriedOnce() throws Exception {
        AdEventSender sender = AdEventSender.getInstance(activity);
        server.stop();
        sender.trackClick(ad("w1"));
        sender.trackShow(new ArrayList<>(Arrays.asList(ad("w1"))), 2);
        drain();
        JSONArray queue = WaitingQueue.loadQueue(activity);
        assertEquals(1, queue.length());
        // While the server is down, only one entry is kept, and it is marked with track false.
        assertFalse(queue.getJSONObject(0).getBoolean("track"));

        // The 1.1 s sleep makes the reported delay at least one second.
        Thread.sleep(1100);
        server = startServer(null);
        sender.flush();
        drain();
        assertEquals(0, WaitingQueue.loadQueue(activity).length());
        // After the flush, the server holds one event 2 report and none of event 1.
        assertEquals(1, stats("w1").getInt("2"));
        assertFalse(stats("w1").has("1"));
        assertTrue(stats("w1").getJSONArray("delays").getInt(0) >= 1);
    }

    @Test
    public void refusedReportsStayUntilTheyExpire() throws Exception {
        AdEventSender sender = AdEventSender.getInstance(activity);
        sender.trackClick(ad("no-such-ad"));
        drain();
        assertEquals(1, WaitingQueue.loadQueue(activity).length());

        // Setting the trex pref to 0 and waiting a second lets the next flush drop the refused
        // entry instead of sending it again.
        ObranorUtils.getObranorPrefs(activity).edit().putInt("trex", 0).apply();
        Thread.sleep(1100);
        sender.flush();
        drain();
        assertEquals(0, WaitingQueue.loadQueue(activity).length());
        assertEquals(0, stats("no-such-ad").length());
    }
}
