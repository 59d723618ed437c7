/*
 * Robolectric tests of the weather app's ad slots, run against one local server that the Steps
 * rule keeps up for the whole class. Each test sets server values with Steps.push and starts a
 * screen. It then drives the main looper until the expected views, dialogs or started activities
 * appear, and checks them through Robolectric shadows. The tests cover house-ad links, where the
 * WebView client must consume links that name no app screen and start nothing, and fallback, where
 * a network that gave no ad must not be asked again.
 */
package com.app.weatherclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import com.selnemex.device.InfoTask;
import ir.adad.client.Adad;

/** Ads on the clock screen: slots switched on by server settings, fallback, house ad, exit ads; the other screens' fallback and house-ad links. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * As a class rule, the server starts once before the first test and stops after the last.
     */
    @ClassRule
    public static final ExternalResource server = Steps.serverRule(null);

    @Before
    public void setUp() throws Exception {
        Steps.freshHandlers();
        Steps.savedCity("32");
        Steps.helpSeen();
    }

    /** Every text shown under a view. */
    static List<String> texts(View v) {
        // The walk is depth-first with parents before children, and TextView subclasses such as
        // buttons are included. An empty list means no text under the view.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * These are all the ad containers of the clock screen. The last holds the house ad, which the
     * first test expects to stay gone while the networks fill the others.
     */
    static final int[] SLOTS = {R.id.selnemex, R.id.adad, R.id.dgad, R.id.obranor, R.id.magnetNativeBanner, R.id.tapsell_native_text, R.id.l_hava_ad};

    @Test
    public void serverSettingsFillEachSlotWithItsNetworkInThePushedColours() {
        // Every network slot numbered 1 is switched on, each with its own colours, so each slot
        // can be checked for its own title colour.
        Steps.push("v2_tapsell_native_1", "1", "main_zone_id", "zone-main",
                "v2_tapsell_title_color_1", "#112233", "v2_tapsell_desc_color_1", "#223344",
                "v2_tapsell_back_color_1", "#334455", "v2_tapsell_next_back_color_1", "#445566",
                "v2_magnet_native_1", "1", "magnet_main_zone_id", "zone-magnet",
                "v2_magnet_title_color_1", "#556677", "v2_magnet_desc_color_1", "#667788",
                "v2_magnet_back_color_1", "#778899", "v2_magnet_next_back_color_1", "#8899aa",
                "v2_click1", "1", "v2_adad1", "1", "v2_dg1", "1", "v2_obranor_1", "1");
        MainActivity main = Steps.clock();
        View obranor = main.findViewById(R.id.obranor);
        View selnemex = main.findViewById(R.id.selnemex);
        // The test waits on texts rather than a fixed delay, since ads arrive through the looper
        // and the local server.
        Steps.waitFor(() -> texts(obranor).contains("کتاب‌خوان") && texts(selnemex).contains("Ad"));
        for (int slot : SLOTS) {
            View box = main.findViewById(slot);
            // The house-ad box must stay GONE while every other slot is visible and has content.
            assertTrue(slot == R.id.l_hava_ad ? box.getVisibility() == View.GONE : box.getVisibility() == View.VISIBLE && ((ViewGroup) box).getChildCount() > 0);
        }
        assertTrue(texts(main.findViewById(R.id.adad)).contains("Ad"));
        TextView tapsell = main.findViewById(R.id.tapsell_nativead_title);
        assertEquals("Ad", tapsell.getText().toString());
        // The title colours must be the pushed _title_color_1 values, not layout defaults.
        assertEquals(Color.parseColor("#112233"), tapsell.getCurrentTextColor());
        TextView magnet = main.findViewById(R.id.native_title);
        assertEquals("Ad", magnet.getText().toString());
        assertEquals(Color.parseColor("#556677"), magnet.getCurrentTextColor());

        // The city list hands Tapsell its slot as well (its request once named none).
        Steps.push("v2_tapsell_native_7", "1", "places_zone_id", "zone-places",
                "v2_tapsell_title_color_7", "#112233", "v2_tapsell_desc_color_7", "#223344",
                "v2_tapsell_back_color_7", "#334455", "v2_tapsell_next_back_color_7", "#445566");
        // The city list reads the slot 7 settings pushed just above.
        PlacesActivity places = Steps.launch(PlacesActivity.class, null);
        View box = places.findViewById(R.id.tapsell_native_text);
        Steps.waitFor(() -> texts(box).contains("Ad"));
        assertEquals(View.VISIBLE, box.getVisibility());
    }

    @Test
    public void failedNetworkFallsBackToTheHouseAdWhoseLinksOpenAppScreens() throws Exception {
        // The network for slot 1 is on with alternatead1 set to "0", and the house-ad page is
        // expected rather than a network ad.
        Steps.push("v2_tapsell_native_1", "1", "alternatead1", "0");
        MainActivity main = Steps.clock();
        WebView web = main.findViewById(R.id.hava_ad_webview);
        Steps.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // The network's container stays empty, so the house ad replaced it rather than joining it.
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.tapsell_native_text)).getChildCount());
        String page = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://localhost:18080/pages/ad", page);

        // What the WebView would do: load the page, then follow its link (braces escaped).
        String html;
        // The page is fetched from the test server directly, since the shadow WebView does not
        // load content itself.
        try (InputStream in = new URL(page).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        assertTrue(href.find());
        // The href is resolved against the page address. Escaping the braces gives the
        // percent-encoded form the client must decode to find the screen name.
        String link = new URL(new URL(page), href.group(1)).toString().replace("{", "%7B").replace("}", "%7D");
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished is what makes the house-ad box visible, which the next line checks.
        client.onPageFinished(web, page);
        assertEquals(View.VISIBLE, main.findViewById(R.id.l_hava_ad).getVisibility());
        // true means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        assertEquals(ContactActivity.class.getName(), Steps.nextStarted(main).getComponent().getClassName());

        // A link naming no screen of the app opens nothing.
        assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:18080/pages/%7B%7Bcom.app.weatherclock.NoSuchScreen%7D%7D"));
        // An unknown class name is consumed and starts nothing, rather than failing.
        assertNull(Steps.nextStarted(main));
    }

    @Test
    public void withFlagsOffNoSlotShowsAndBackClosesWithThemBackAndExitAdsShow() {
        // No values are pushed, so every ad flag is off.
        MainActivity plain = Steps.clock();
        // Gives any delayed ad request time to run, so an empty slot is not merely a late one.
        Steps.settle(2500);
        for (int slot : SLOTS) {
            View box = plain.findViewById(slot);
            assertFalse(box.getVisibility() == View.VISIBLE && ((ViewGroup) box).getChildCount() > 0);
        }
        plain.onBackPressed();
        assertTrue(plain.isFinishing());
        // With no exit ad on, back finishes at once without any dialog.
        assertTrue(Steps.dialogs(plain).isEmpty());

        // Switches on the back ad with a 500 ms delay and the exit-video offer.
        Steps.push("v2_fullbackdg1", "1", "v2_fulladdelay", "500",
                "v2_endingad", "1", "v2_videoending_dialog", "1", "v2_videoendingadad1", "1");
        MainActivity main = Steps.clock();
        // The test waits until the clock reports its exit video loaded before going on.
        Steps.waitFor(() -> main.adadVideoLoaded);
        // Back from a screen the clock opened: the back ad, after v2_fulladdelay.
        Steps.tapRow((ListView) main.findViewById(R.id.left_drawer), 10);
        // Returning RESULT_OK from the opened screen is what starts the delayed back ad.
        shadowOf(main).receiveResult(Steps.nextStarted(main), Activity.RESULT_OK, new Intent());
        // Right after the return there is nothing yet; after 700 ms, past the 500 ms delay, there
        // is exactly one dialog.
        assertTrue(Steps.dialogs(main).isEmpty());
        Steps.settle(700);
        assertEquals(1, Steps.dialogs(main).size());

        // Back on the clock: the offer of the exit video; yes plays it, its end closes the app.
        main.onBackPressed();
        // Index 1 is used because the back ad from before still sits at index 0.
        AlertDialog offer = (AlertDialog) Steps.dialogs(main).get(1);
        assertTrue(texts(offer.getWindow().getDecorView()).contains("حمایت از هواشناس"));
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Steps.settle(100);
        Dialog video = Steps.dialogs(main).get(2);
        assertTrue(video.isShowing());
        // Playing the video keeps the clock open; only dismissing the video dialog finishes it.
        assertFalse(main.isFinishing());
        video.dismiss();
        Steps.settle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void selnemexRequestGoesOverHttpsWithTheNetworkLocationOnACdmaPhone() {
        MainActivity main = Steps.clock();
        // Coarse permission, a CDMA cell and a network-provider fix together let the location path
        // run with known coordinates.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(new CdmaCellLocation());
        Location tabriz = new Location(LocationManager.NETWORK_PROVIDER);
        tabriz.setLatitude(38.08);
        tabriz.setLongitude(46.29);
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, tabriz);
        List<URL> ready = new ArrayList<>();
        InfoTask.InfoListener listener = ready::add;
        // InfoTask runs on the thread pool, so the test waits until the listener has received the
        // URL.
        new InfoTask(main, listener, "token", "banner").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        Steps.waitFor(() -> !ready.isEmpty() && listener != null);
        assertEquals("https", ready.get(0).getProtocol());
        // The query carries lat,lng with the comma percent-encoded as %2C, and the query itself is
        // the failure message.
        assertTrue(ready.get(0).getQuery(), ready.get(0).getQuery().contains("gps=38.08%2C46.29"));
    }

    /** Other screens with ad slots, and the number of each one's slot settings. */
    static final Class<?>[] AD_SCREENS = {MainActivity.class, MarketActivity.class, RouteActivity.class, AirMapActivity.class, MapActivity.class, NotifContentActivity.class, PlacesActivity.class, SettingsActivity.class, TimeMachineActivity.class};
    /**
     * Pairs by index with AD_SCREENS; e.g. MarketActivity uses slot "3", so v2_hava_ad_3 turns its
     * house ad on.
     */
    static final String[] AD_SLOTS = {"1", "3", "15", "16", "2", "5", "7", "8", "9"};

    @Test
    public void houseAdLinksWithNoClosingBracesOrNoAppForThemOpenNothing() {
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // passing silently.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (int i = 0; i < AD_SCREENS.length; i++) {
            Steps.push("v2_hava_ad_" + AD_SLOTS[i], "1");
            Activity screen = Steps.launch(AD_SCREENS[i].asSubclass(Activity.class), null);
            WebView web = screen.findViewById(R.id.hava_ad_webview);
            Steps.waitFor(() -> shadowOf(web).getWebViewClient() != null);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // The opening braces have no closing pair, so no screen name can be read; the link
            // must still be consumed with nothing started.
            assertTrue(client.shouldOverrideUrlLoading(web, "http://localhost:18080/pages/%7B%7Bcom.app.weatherclock.ContactActivity"));
            // Nothing in the test handles market: links, so the link must be dropped without any
            // start.
            assertTrue(client.shouldOverrideUrlLoading(web, "market://details?id=com.app.weatherclock"));
            assertNull(Steps.nextStarted(screen));
        }
        // The satellite map page's links as well.
        MapActivity map = Steps.launch(MapActivity.class, null);
        WebView page = map.findViewById(R.id.webView_temp);
        Steps.waitFor(() -> shadowOf(page).getWebViewClient() != null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "market://details?id=com.app.weatherclock"));
    }

    @Test
    public void aNetworkWithNoAdIsNotAskedAgainAsItsOwnFallback() {
        // With Adad banners disabled, its slot is expected to get no ad and go to its fallback.
        Adad.disableBannerAds();
        // Frames wait for the clock, which only this test moves on: a frame that ran on its own
        // would move it past the ad's delay while the launch idles, into a fallback that never ends.
        boolean paused = ShadowChoreographer.isPaused();
        ShadowChoreographer.setPaused(true);
        try {
            for (int i = 0; i < AD_SCREENS.length; i++) {
                // For each screen this sets the network slot on, fallback on and a 100 ms ad
                // delay.
                Steps.push("v2_adad" + AD_SLOTS[i], "1", "alternatead" + AD_SLOTS[i], "1", "v2_addelay" + AD_SLOTS[i], "100");
                ViewGroup adad = Steps.launch(AD_SCREENS[i].asSubclass(Activity.class), null).findViewById(R.id.adad);
                // Task by task (a fallback that asks the failed network again never lets the queue
                // run dry), past the ad's delay and its answer, or until a second banner shows.
                // When no task can run (a layout pass waits behind its barrier for a frame), the
                // clock moves on a millisecond, which brings that frame.
                long end = SystemClock.uptimeMillis() + 1000;
                // The loop is bounded three ways: 5000 tasks, one second of fake clock, or a
                // second child in the container, which would mean the same network was asked
                // again.
                for (int t = 0; t < 5000 && SystemClock.uptimeMillis() < end && adad.getChildCount() < 2; t++) {
                    long before = SystemClock.uptimeMillis();
                    shadowOf(Looper.getMainLooper()).runOneTask();
                    if (SystemClock.uptimeMillis() == before) {
                        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
                    }
                }
                // Exactly one child must remain, and the screen's simple name is the failure
                // message.
                assertEquals(AD_SCREENS[i].getSimpleName(), 1, adad.getChildCount());
            }
        } finally {
            // The paused state and banners are restored whatever the outcome, so later tests run
            // with the usual frame timing.
            ShadowChoreographer.setPaused(paused);
            Adad.enableBannerAds();
        }
    }
}
