/*
 * Tests the banner ad view. Inflating R.layout.obranor or adding an AdView sends a request, and
 * events records, in order, what the listener from bannerListener receives: AdReq, AdPrepare,
 * AdShow, or AdReq, AdFailed. The tests find the BannerView in the view tree and read its
 * AdBanner's header, rotating description, image and prompt. waitFor lets the background request
 * finish. events is cleared between the two ads of the first test.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;

import com.app.weatherclock.R;

/** The banner of R.layout.obranor fetches, shows and opens its ad; no ad, AdFailed. */
public class BannerTest extends ObranorTestBase {

    @Test
    public void bannerShowsRotatesAndOpensItsAd() throws Exception {
        Obranor.setListener(activity, bannerListener());
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        // The test makes no request itself; the view from the layout sends it once added.
        box.addView(activity.getLayoutInflater().inflate(R.layout.obranor, box, false));
        waitFor(() -> events.contains("AdShow"));
        assertEquals(Arrays.asList("AdReq", "AdPrepare", "AdShow"), events);

        AdBanner banner = find(box, BannerView.class).get(0).banner;
        assertEquals(View.VISIBLE, banner.adLayout.getVisibility());
        assertEquals("کتاب‌خوان", banner.headerView.getText().toString());
        String first = ((TextView) banner.descriptionSwitcher.getCurrentView()).getText().toString();
        assertEquals("هزاران کتاب رایگان", first);
        assertEquals(View.VISIBLE, banner.bannerImage.getVisibility());
        assertNotNull(banner.bannerImage.getDrawable());

        // One description interval on the main looper's clock switches to the next text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdBanner.DESCRIPTION_INTERVAL));
        assertEquals("همیشه همراه شما", ((TextView) banner.descriptionSwitcher.getCurrentView()).getText().toString());

        // First tap: the prompt; a tap on it opens the ad's bazaar link in bazaar.
        banner.adLayout.performClick();
        assertEquals(View.VISIBLE, banner.promptLayout.getVisibility());
        assertEquals("نصب از بازار؟", banner.promptView.getText().toString());
        // The second tap, on the banner layout, opens the link, and AdClick is recorded after
        // that.
        banner.bannerLayout.performClick();
        waitFor(() -> events.contains("AdClick"));
        // The link is started through the application, so it is read from the application's
        // shadow, not the activity's.
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("bazaar://details?id=ir.example.reader", opened.getDataString());
        assertEquals("com.farsitel.bazaar", opened.getPackage());
        // Opening the link hides the prompt again.
        assertEquals(View.GONE, banner.promptLayout.getVisibility());

        // b2, asked for by id, has no header: its image alone.
        events.clear();
        AdView image = new AdView(activity, "b2");
        box.addView(image);
        // Either event ends the wait; on AdFailed the image check below fails.
        waitFor(() -> events.contains("AdShow") || events.contains("AdFailed"));
        assertNotNull(find(image, BannerView.class).get(0).banner.adImage.getDrawable());
    }

    @Test
    public void bannerWithoutAdReportsFailed() throws Exception {
        Obranor.setListener(activity, bannerListener());
        AdView none = new AdView(activity, "no-such-ad");
        activity.setContentView(none);
        waitFor(() -> events.contains("AdFailed"));
        assertEquals(Arrays.asList("AdReq", "AdFailed"), events);
        // With no ad, the ad layout is never made visible.
        assertNotEquals(View.VISIBLE, find(none, BannerView.class).get(0).banner.adLayout.getVisibility());
    }

    @Test
    public void bannerShownAgainKeepsItsOneAd() throws Exception {
        Obranor.setListener(activity, bannerListener());
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);
        AdView ad = new AdView(activity);
        box.addView(ad);
        waitFor(() -> events.contains("AdShow"));
        // Taken out and put back, as a pager or a list does.
        box.removeView(ad);
        box.addView(ad);
        BannerView banner = find(ad, BannerView.class).get(0);
        // Attaching again must not add a second banner: one child in the AdView and one in the
        // BannerView.
        assertEquals(1, ad.getChildCount());
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, banner.banner.adLayout.getVisibility());
        assertEquals("کتاب‌خوان", banner.banner.headerView.getText().toString());
    }
}
