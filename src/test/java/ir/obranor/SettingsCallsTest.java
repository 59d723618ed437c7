/*
 * Checks the Obranor switches through banner results. Test mode changes which ad the server sends,
 * disabling makes every banner fail after AdReq, and enabling again brings back AdPrepare and
 * AdShow. It also checks the version's format and that call opens the dialer.
 */
package ir.obranor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;

/** Obranor.setTest, setDisabled, getVersion and call. */
public class SettingsCallsTest extends ObranorTestBase {

    /**
     * Replaces the box's contents with a new AdView, waits for either result, and returns the
     * AdBanner inside its first BannerView.
     */
    AdBanner showBanner(FrameLayout box) throws Exception {
        events.clear();
        box.removeAllViews();
        AdView view = new AdView(activity);
        box.addView(view);
        waitFor(() -> events.contains("AdShow") || events.contains("AdFailed"));
        return find(view, BannerView.class).get(0).banner;
    }

    @Test
    public void testModeDisablingVersionAndCall() throws Exception {
        Obranor.setListener(activity, bannerListener());
        FrameLayout box = new FrameLayout(activity);
        activity.setContentView(box);

        // Test mode: the server answers with its test ad only.
        Obranor.setTest(activity, true);
        assertEquals("تبلیغ آزمایشی", showBanner(box).headerView.getText().toString());
        Obranor.setTest(activity, false);
        assertEquals("کتاب‌خوان", showBanner(box).headerView.getText().toString());

        // Disabled: no request, every ad fails; enabled again, ads come back.
        Obranor.setDisabled(activity, true);
        showBanner(box);
        assertEquals(Arrays.asList("AdReq", "AdFailed"), events);
        Obranor.setDisabled(activity, false);
        showBanner(box);
        assertEquals(Arrays.asList("AdReq", "AdPrepare", "AdShow"), events);

        // Digits separated by dots, at least two parts, such as 1.2 or 3.10.4.
        assertTrue(Obranor.getVersion(activity).matches("\\d+(\\.\\d+)+"));

        Obranor.call(activity, "02188776655");
        Intent dial = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes into the tel: URI unchanged.
        assertEquals("tel:02188776655", dial.getDataString());
    }
}
