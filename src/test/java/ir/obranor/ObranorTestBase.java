package ir.obranor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StubServer;

/**
 * Runs each test against the stand-in ad server (the manifest's ir.obranor.SERVER points at it)
 * in a plain activity, with the SDK's process-wide state cleared.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class ObranorTestBase {
    StubServer server;
    Activity activity;
    final List<String> events = new ArrayList<>();

    @Before
    public void startServerAndActivity() throws Exception {
        server = startServer(null);
        AdData.popupActive = false;
        AdData.paused = false;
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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /** The server on 18080 (with the data of dir, or the default), once the port is free. */
    static StubServer startServer(File dir) throws Exception {
        long end = System.currentTimeMillis() + 120000;
        while (true) {
            try {
                return dir == null ? StubServer.start() : StubServer.start(StubServer.DEFAULT_PORT, dir);
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) throw e;
                Thread.sleep(200);
            }
        }
    }

    /** Runs the main looper (and lets worker threads go on) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting");
    }

    /** What the server has counted for the ad: {event: count, "seconds": n, "delays": [...]}. */
    static JSONObject stats(String adId) throws Exception {
        try (InputStream in = new URL("http://localhost:18080/obranor/v1/stats.php?ad_id=" + adId).openStream()) {
            JSONObject all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            return all.has(adId) ? all.getJSONObject(adId) : new JSONObject();
        }
    }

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
