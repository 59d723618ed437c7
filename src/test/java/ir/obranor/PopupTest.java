/*
 * Drives the popup forms through the public Obranor calls and then inspects the AdPopup left in
 * ObranorApi.popup: its dialog, its view tree and the ads it chose. listen registers a listener
 * that logs every callback, so each test can assert the exact order of AdReq, AdShow, AdClick,
 * AdCancel or AdFailed. The full ad needs two taps: the first, on the image, brings up a prompt,
 * and the second, on the click area, opens the ad's page. Tests that need other server data run
 * the server on a changed copy of stubs/server.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The full-screen popup, the app wall, the random popup, and the preloading and ImageView forms. */
public class PopupTest extends ObranorTestBase {
    /**
     * Each call of loadFullAd's callback appends its result here.
     */
    final List<Boolean> loadResults = new ArrayList<>();

    void listen() {
        Obranor.setPopupListener(activity, new PopupListener() {
            public void AdReq() { events.add("AdReq"); }
            public void AdFailed() { events.add("AdFailed"); }
            public void AdShow() { events.add("AdShow"); }
            public void AdClick() { events.add("AdClick"); }
            public void AdCancel() { events.add("AdCancel"); }
        });
    }

    @Test
    public void fullAdShowsImagePromptOpensAndCloses() throws Exception {
        listen();
        Obranor.showFullAd(activity);
        // Waits for the drawable as well as AdShow, so the image checks below do not race its
        // loading.
        waitFor(() -> events.contains("AdShow") && ObranorApi.popup.adImage.getDrawable() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AdPopup popup = ObranorApi.popup;
        assertEquals("f1", popup.ads.get(0).adId);

        // First tap: the ad's prompt; a tap on its button opens the ad's page and closes.
        popup.adImage.performClick();
        assertEquals(View.VISIBLE, popup.bannerLayout.getVisibility());
        assertEquals("مشاهده پیشنهاد؟", popup.statusText.getText().toString());
        popup.clickArea.performClick();
        waitFor(() -> events.contains("AdClick"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("http://localhost:18080/obranor/land/f1", opened.getDataString());
        assertFalse(dialog.isShowing());
        // Only the order of the first three events is checked.
        assertEquals(Arrays.asList("AdReq", "AdShow", "AdClick"), events.subList(0, 3));

        // Again, closed with the close button this time.
        events.clear();
        Obranor.showFullAd(activity);
        waitFor(() -> events.contains("AdShow"));
        // The frame holds the image, the prompt banner, the label and the close button.
        View close = ((ViewGroup) ObranorApi.popup.popupView.getChildAt(0)).getChildAt(3);
        close.performClick();
        waitFor(() -> events.contains("AdCancel"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appWallListsAsManyAdsAsTheServerAllows() throws Exception {
        listen();
        Obranor.showAppWall(activity);
        waitFor(() -> events.contains("AdShow"));
        AdPopup popup = ObranorApi.popup;
        // Five wall ads, the server's wm setting is 4: rows w1..w4, each with title and rating.
        assertEquals(4, popup.ads.size());
        for (AdInfo ad : popup.ads) {
            View row = popup.popupView.findViewById(ad.index + 55);
            assertNotNull(ad.adId, row);
            assertEquals(ad.header, ((AdTextView) row.findViewById(ad.index + 77)).getText().toString());
        }
        // The rating view of index 3 is hidden, while that of index 1 shows 4.5.
        assertEquals(View.GONE, popup.popupView.findViewById(3 + 88).getVisibility());
        assertEquals(4.5F, ((RatingBar) popup.popupView.findViewById(1 + 88)).getRating(), 0.01F);
        // The icon of row 4 loads asynchronously, so the test waits for it.
        waitFor(() -> ((ImageView) popup.popupView.findViewById(4 + 22)).getDrawable() != null);

        // Row 2 holds the ad for ir.example.notes, and its click opens that app's store page
        // rather than a web link.
        popup.popupView.findViewById(2 + 55).performClick();
        waitFor(() -> events.contains("AdClick"));
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("bazaar://details?id=ir.example.notes", opened.getDataString());
    }

    @Test
    public void randomPopupShowsAWallOrAFullAd() throws Exception {
        listen();
        Obranor.showRandomPopup(activity);
        waitFor(() -> events.contains("AdShow"));
        // The form is picked at random, so either is accepted; type 3 has one ad and type 2 has
        // four.
        int type = ObranorApi.popup.adType;
        assertTrue("type " + type, type == 2 || type == 3);
        assertEquals(type == 3 ? 1 : 4, ObranorApi.popup.ads.size());
    }

    @Test
    public void loadFullAdPreparesWithoutShowingAndImageViewFormShowsInTheView() throws Exception {
        listen();
        // The callback gets true once the ad is ready, and loading alone shows no dialog.
        Obranor.loadFullAd(activity, true, false, result -> loadResults.add(result));
        waitFor(() -> loadResults.size() > 0);
        assertEquals(Arrays.asList(true), loadResults);
        // Robolectric resets ShadowDialog between tests, so null means no dialog has been shown in
        // this one.
        assertNull(ShadowDialog.getLatestDialog());

        // The preloaded ad then shows in its dialog; closed again before the ImageView form.
        Obranor.showFullAd(activity);
        waitFor(() -> events.contains("AdShow"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        waitFor(() -> events.contains("AdCancel"));
        events.clear();

        ImageView own = new ImageView(activity);
        activity.setContentView(own);
        // When an ImageView is passed, the ad is drawn into it instead of a dialog, so the latest
        // dialog is still the one dismissed above and is not showing.
        Obranor.showFullAd(activity, true, own, true);
        waitFor(() -> events.contains("AdShow") && own.getDrawable() != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        own.performClick();
        waitFor(() -> events.contains("AdClick"));
        assertEquals("http://localhost:18080/obranor/land/f1", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void backReportsOneCancelAndAClickNone() throws Exception {
        listen();
        Obranor.showFullAd(activity);
        waitFor(() -> events.contains("AdShow"));
        // Back on the dialog reports exactly one AdCancel.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AdReq", "AdShow", "AdCancel"), events);

        events.clear();
        Obranor.showFullAd(activity);
        waitFor(() -> events.contains("AdShow"));
        ObranorApi.popup.adImage.performClick();
        ObranorApi.popup.clickArea.performClick();
        waitFor(() -> events.contains("AdClick"));
        // The idle lets any posted callback run, which shows that a popup closed by a click adds
        // no AdCancel after AdClick.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("AdReq", "AdShow", "AdClick"), events);
    }

    @Test
    public void imageViewFormNotRemoteShowsTheLandscapeImage() throws Exception {
        listen();
        ImageView own = new ImageView(activity);
        activity.setContentView(own);
        // f2 (placement "land", rate 1) has a landscape image beside its own.
        Obranor.showFullAd(activity, true, own, false, "land");
        waitFor(() -> events.contains("AdShow") && own.getDrawable() != null);
        assertEquals("f2", ObranorApi.popup.ads.get(0).adId);
        // A landscape image is wider than it is tall, so the drawable's size shows which image was
        // used.
        assertTrue(own.getDrawable().getIntrinsicWidth() > own.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void appWallWithoutItsColoursFails() throws Exception {
        // A server that names no colour list (wd).
        Path data = Files.createTempDirectory("obranor-data");
        Path from = new File("stubs/server").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (Files.isDirectory(p)) Files.createDirectories(data.resolve(from.relativize(p).toString()));
                else Files.copy(p, data.resolve(from.relativize(p).toString()));
            }
        }
        Path ads = data.resolve("obranor/ads.json");
        // Removes every "{base}v1/colors.php" from the copied ads.json; if that text were absent,
        // nothing would change and the wall would show.
        Files.write(ads, new String(Files.readAllBytes(ads), StandardCharsets.UTF_8).replace("{base}v1/colors.php", "").getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = startServer(data.toFile());
        listen();
        Obranor.showAppWall(activity);
        waitFor(() -> events.contains("AdShow") || events.contains("AdFailed"));
        // Without the colour list, the wall fails after its request instead of showing.
        assertEquals(Arrays.asList("AdReq", "AdFailed"), events);
    }
}
