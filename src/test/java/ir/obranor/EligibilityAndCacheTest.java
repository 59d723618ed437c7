/*
 * Checks that ads aimed at apps already on the device are left out, and that cached images and ad
 * lists keep serving while they are fresh. An app counts as installed once its PackageInfo is
 * registered with Robolectric's package manager, and the SDK sees it on its next request. The
 * cache test runs the server on a private copy of its data, so it can delete an image and later
 * stop the server. It then moves a stored timestamp back to force a refetch. Each step clears
 * events first, because the assertions compare the whole event list.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/** Which ads a device gets, and what the SDK keeps and reuses while it is fresh. */
public class EligibilityAndCacheTest extends ObranorTestBase {

    /**
     * Registers the package with the shadow package manager, so later queries through this
     * activity's context report it as installed.
     */
    void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Notes a popup's failure or show in events. */
    PopupListener popupListener() {
        return new PopupListener() {
            public void AdReq() { }
            public void AdFailed() { events.add("AdFailed"); }
            public void AdShow() { events.add("AdShow"); }
            public void AdClick() { }
            public void AdCancel() { }
        };
    }

    /**
     * Opens popup type 2, the wall of four rows in the default data, with a fresh AdPopup, and
     * waits for either AdShow or AdFailed. It then closes the popup and returns the ids of the ads
     * it chose, in order; the idle after dismiss lets the dialog's posted work run before the next
     * popup is asked for.
     */
    List<String> wallAds() throws Exception {
        events.clear();
        AdPopup popup = new AdPopup(activity);
        AdPopup.globalListener = popupListener();
        popup.showAd(activity, 2, null);
        waitFor(() -> !events.isEmpty());
        popup.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ids = new ArrayList<>();
        for (AdInfo ad : popup.ads) ids.add(ad.adId);
        return ids;
    }

    @Test
    public void adsForInstalledAppsAreLeftOut() throws Exception {
        // Without the app, w1 to w4 fill the four slots; once ir.example.notes is present, w2 is
        // dropped and the list shrinks to three rather than taking another ad in its place.
        assertEquals(Arrays.asList("w1", "w2", "w3", "w4"), wallAds());
        install("ir.example.notes");
        assertEquals(Arrays.asList("w1", "w3", "w4"), wallAds());

        // Audio: au2 plays only where ir.example.music is installed, and comes first there.
        Obranor.initAudio(activity);
        // initAudio loads in the background, and audioItems is read only after loading has gone
        // false.
        waitFor(() -> !ObranorApi.audio.loading);
        assertEquals("au1", ObranorApi.audio.audioItems.get(0).id);
        install("ir.example.music");
        Obranor.initAudio(activity);
        waitFor(() -> !ObranorApi.audio.loading);
        assertEquals("au2", ObranorApi.audio.audioItems.get(0).id);
        // With the music app present, au2 comes ahead of the rest, making two items in all.
        assertEquals(2, ObranorApi.audio.audioItems.size());
    }

    @Test
    public void imagesAndAnswersAreReusedWhileFreshAndFetchedAgainWhenExpired() throws Exception {
        // Copies stubs/server into a temporary folder with the same tree, so the image can be
        // deleted without touching the shared data; Files.walk visits a folder before its
        // contents, so every directory exists before its files are copied.
        Path data = Files.createTempDirectory("obranor-data");
        try (Stream<Path> files = Files.walk(new File("stubs/server").toPath())) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.resolve(new File("stubs/server").toPath().relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to);
            }
        }
        server.stop();
        server = startServer(data.toFile());
        Obranor.setPopupListener(activity, popupListener());
        Obranor.showFullAd(activity);
        waitFor(() -> events.contains("AdShow"));
        ObranorApi.popup.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        String key = ObranorApi.popup.ads.get(0).imageKey;
        // The SDK stores, under the image's key, a time for the cached image; a value above zero
        // shows the first show cached it.
        assertTrue(ObranorUtils.getObranorPrefs(activity).getLong(key, 0) > 0);

        // The server loses the image: the cached copy still serves.
        Files.delete(data.resolve("obranor/files/img/f1.png"));
        events.clear();
        Obranor.showFullAd(activity);
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("AdShow"), events);
        ObranorApi.popup.dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // Once expired it is fetched again, which fails now.
        ObranorUtils.getObranorPrefs(activity).edit().putLong(key, System.currentTimeMillis() / 1000 - 90000).apply();
        events.clear();
        Obranor.showFullAd(activity);
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("AdFailed"), events);
        // The failed refetch leaves no cached file under cacheDir/.img/.ad plus the key.
        assertFalse(new File(activity.getCacheDir(), ".img/.ad" + key).exists());

        // With the server gone, a banner is still answered from the cached ad list.
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        Obranor.setListener(activity, bannerListener());
        events.clear();
        box.addView(new AdView(activity));
        // This first banner, with the server up, fetches the ad list that the second banner must
        // then be answered from.
        waitFor(() -> events.contains("AdShow"));
        server.stop();
        events.clear();
        box.addView(new AdView(activity));
        waitFor(() -> events.contains("AdShow") || events.contains("AdFailed"));
        assertEquals(Arrays.asList("AdReq", "AdPrepare", "AdShow"), events);
        // Restarts the default server, so the field again refers to a running one when teardown
        // stops it.
        server = startServer(null);
    }
}
