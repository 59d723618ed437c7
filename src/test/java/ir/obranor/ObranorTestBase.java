/*
 * Gives every test a running StubServer, a fresh Robolectric activity and a cleared set of SDK
 * statics, plus helpers to wait on asynchronous work, read the server's stored reports and find
 * views. Setup points the server's report store at the test's TemporaryFolder through the
 * stub.store property, so reports from one test never show in another. Teardown clears the
 * property and stops whatever server the test left in the field. Subclasses record listener
 * callbacks by name in events and assert on that list.
 */
package ir.obranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/**
 * Runs each test against the stand-in ad server (the manifest's ir.obranor.SERVER points at it)
 * in a plain activity, with the SDK's process-wide state cleared; the server keeps the test's
 * tracking reports in a folder of its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ObranorTestBase {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();
    StubServer server;
    Activity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void startServerAndActivity() throws Exception {
        System.setProperty("stub.store", store.getRoot().getPath());
        server = startServer(null);
        // These fields are static, so values left by an earlier test in the same JVM would carry
        // into this one; all of them are reset before the activity is built.
        AdData.popupActive = false;
        AdData.videoShowing = false;
        SharedState.audioShowing = false;
        BannerView.listener = null;
        AdPopup.globalListener = null;
        ObranorApi.popup = null;
        ObranorApi.audio = null;
        VideoAdConfig.current = null;
        Listeners.onVideoResultListener = null;
        Listeners.onVideoDownloadCompleteListener = null;
        Listeners.onAudioResultListener = null;
        Listeners.onAudioDownloadCompleteListener = null;
        // setup() takes the activity through create, start and resume, so it is live when tests
        // attach views to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        System.clearProperty("stub.store");
        if (server != null) server.stop();
    }

    /** The server on 18080 (with the data of dir, or the default), once the port is free. */
    static StubServer startServer(File dir) throws Exception {
        return StubServer.startWhenFree(dir);
    }

    /** Runs the main looper (and lets worker threads go on) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after every idle, up to a 10 second deadline, and the 20 ms
        // sleep gives background threads time to post their results.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * The reports the server has kept for the ad, counted: {event: count, "seconds": the watched
     * seconds (event 7), "delays": how long each report waited}.
     */
    JSONObject stats(String adId) throws Exception {
        JSONObject counts = new JSONObject();
        File kept = new File(store.getRoot(), "obranor-events.jsonl");
        String text = kept.exists() ? new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8) : "";
        // Whole lines only: the server may be writing the next one.
        for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
            if (line.isEmpty()) continue;
            JSONObject e = new JSONObject(line);
            // String.valueOf lets a numeric ad_id match its id string as well.
            if (!adId.equals(String.valueOf(e.get("ad_id")))) continue;
            String key = String.valueOf(e.get("event"));
            counts.put(key, counts.optLong(key) + 1);
            // For example, two event 7 reports with values 3 and 2 give "7": 2 and "seconds": 5.
            if (e.getLong("event") == 7) counts.put("seconds", counts.optLong("seconds") + ((Number) e.get("value")).longValue());
            if (!counts.has("delays")) counts.put("delays", new JSONArray());
            // Every matching report adds its delay, in file order, whatever its event.
            counts.getJSONArray("delays").put(e.opt("delay"));
        }
        return counts;
    }

    /**
     * Searches depth-first, a parent before its children, and the root itself is included when it
     * matches.
     */
    static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    ObranorListener bannerListener() {
        return new ObranorListener() {
            public void AdReq() { events.add("AdReq"); }
            public void AdFailed() { events.add("AdFailed"); }
            public void AdPrepare() { events.add("AdPrepare"); }
            public void AdShow() { events.add("AdShow"); }
            public void AdClick() { events.add("AdClick"); }
        };
    }
}
