/*
 * Builds the popup's views once ads are loaded, storing the pieces it creates (adImage,
 * bannerLayout, clickArea, statusText, infoText, popupView) on AdPopup so that AdImageCallback,
 * clickTask and hideBannerTask can reach them later. A full-screen ad reads only the first loaded
 * ad; its image is shown at once when already cached, otherwise AdImageCallback fills it. A tap
 * with a prompt reveals the banner and schedules hideBannerTask five seconds later; a second tap
 * or the banner button posts clickTask.
 */
package ir.obranor;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Posted by AdPopup when a load ends: builds the popup for the loaded ads and hands it to
 * showDialog. A full-screen ad (type 3) is its image, with a close button and the prompt banner;
 * an app wall (type 2) is a header and one row (createAdView) for each ad. Nothing is built when
 * no ad was loaded.
 */
final class AdRefreshRunnable implements Runnable {
    // "Transferring . . .": the status text while a click opens the ad; it keeps the banner up.
    static final String TRANSFER_TEXT = "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062a\u0642\u0627\u0644 . . .";

    final AdPopup popup;

    AdRefreshRunnable(AdPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void run() {
        try {
            // An empty list builds nothing and reports nothing: neither showDialog nor AdFailed is
            // called.
            if (popup.ads.size() == 0) {
                return;
            }
            // popupView is stored before showDialog so AdImageCallback, which returns early while
            // it is null, finds the built view.
            popup.popupView = popup.isInterstitial ? buildFullAd() : buildAppWall();
            popup.showDialog(popup.popupView);
        } catch (Exception e) {
            // Any exception thrown while building or showing, for example from createAdView or
            // image loading, is reported as AdFailed.
            popup.adListener.AdFailed();
        }
    }

    /**
     * Must match the path AdImageCallback builds, since both address the same cached image file.
     */
    private String imagePath(AdInfo ad) {
        return popup.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + ad.imageKey;
    }

    private LinearLayout buildFullAd() {
        LinearLayout root = new LinearLayout(popup.activity);
        root.setGravity(Gravity.CENTER);
        // Black at 0x99 of 0xFF alpha, about 60% opacity, dimming the activity behind the ad.
        root.setBackgroundColor(Color.parseColor("#99000000"));

        FrameLayout frame = new FrameLayout(popup.activity);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        popup.adImage = new ImageView(popup.activity);
        popup.adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        popup.adImage.setAdjustViewBounds(true);
        popup.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The same rule as an app wall row: the first tap shows the prompt, if there is
                // one; a tap while it shows opens the ad.
                popup.selectedAd = popup.ads.get(0);
                // Taps do nothing until the popup has both clickable and adShowing set.
                if (popup.selectedAd.link != null && popup.clickable && popup.adShowing) {
                    String prompt = ObranorUtils.getPromptOrDefault(popup.activity, popup.selectedAd.prompt);
                    // An empty prompt skips the banner and opens the ad on the first tap; with the
                    // banner already visible the tap opens the ad as well.
                    if (!prompt.equals("") && popup.bannerLayout.getVisibility() == View.GONE) {
                        showBanner(prompt);
                        return;
                    }
                    popup.mainHandler.post(popup.clickTask);
                }
            }
        });
        frame.addView(popup.adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Only a non-empty cached file is shown here; otherwise the view stays blank until
        // AdImageCallback loads it after the download.
        File image = new File(imagePath(popup.ads.get(0)));
        if (image.exists() && image.length() != 0L) {
            popup.loadImage(popup.adImage, image.getAbsolutePath());
            // Set by ObranorApi before the load: false for showFullAd(activity, tag), the caller's
            // choice for loadFullAd.
            if (AdData.previewAnimation) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(500L);
                popup.adImage.startAnimation(fadeIn);
            }
        }

        // The prompt banner along the bottom: the prompt, and a button that opens the ad.
        popup.bannerLayout = new LinearLayout(popup.activity);
        popup.bannerLayout.setBackgroundColor(Color.parseColor("#B3000000"));
        popup.bannerLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Starts hidden; the image's click listener tests for GONE to choose between showing the
        // prompt and opening the ad.
        popup.bannerLayout.setVisibility(View.GONE);
        // The banner height and the close button side are a tenth of the screen height, e.g. 192
        // px on a 1920 px screen.
        int barHeight = (int) (popup.screenHeight * 0.1F);
        popup.clickArea = new LinearLayout(popup.activity);
        popup.clickArea.setGravity(Gravity.CENTER);
        // Not clickable until showBanner makes it so.
        popup.clickArea.setClickable(false);
        popup.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                popup.selectedAd = popup.ads.get(0);
                popup.statusText.setText(TRANSFER_TEXT);
                popup.mainHandler.post(popup.clickTask);
            }
        });
        AdTextView open = new AdTextView(popup.activity);
        open.setTextColor(Color.WHITE);
        // 100 asks for as large as fits; AdTextView shrinks it to the view's width and height.
        open.setTextSize(100.0F);
        open.setGravity(Gravity.CENTER);
        open.setText("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646");
        open.setBackgroundDrawable(ObranorUtils.createPromptDrawable("prompt_ac"));
        popup.clickArea.addView(open, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popup.statusText = new AdTextView(popup.activity);
        popup.statusText.setTextColor(Color.WHITE);
        popup.statusText.setTextSize(100.0F);
        popup.statusText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        popup.statusText.setPadding(10, 5, 10, 5);
        // Zero widths with weights 0.3 and 0.7 split the banner 30/70 between the open button and
        // the status text.
        popup.bannerLayout.addView(popup.clickArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3F));
        popup.bannerLayout.addView(popup.statusText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7F));
        frame.addView(popup.bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

        // The small label at the top left, which also shows the image's download progress.
        popup.infoText = new AdTextView(popup.activity);
        popup.infoText.setTextColor(Color.WHITE);
        popup.infoText.setBackgroundColor(Color.parseColor("#80000000"));
        popup.infoText.setTextSize(100.0F);
        popup.infoText.setText("\u062a\u0628\u0644\u06cc\u063a");
        // The label is 4% of the screen height tall and three times that wide, e.g. 76 by 228 px
        // on a 1920 px screen.
        int label = (int) (popup.screenHeight * 0.04F);
        frame.addView(popup.infoText, new FrameLayout.LayoutParams(label * 3, label, Gravity.TOP | Gravity.LEFT));

        // Every ObranorApi popup entry sets closeEnabled; only loadFullAd and the image-view
        // showFullAd can turn it off.
        if (AdData.closeEnabled) {
            frame.addView(closeButton(), new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.TOP | Gravity.RIGHT));
        }
        return root;
    }

    private LinearLayout buildAppWall() {
        LinearLayout root = new LinearLayout(popup.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // Colours come from the popup as hex without '#'; color falls back to the given default
        // when one is missing or malformed.
        root.setBackgroundColor(color(popup.labelColor, "#FFFFFF"));

        // Header: the title and the close button, the 0.16 of the height that createAdView
        // leaves above the rows.
        LinearLayout header = new LinearLayout(popup.activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(color(popup.headerColor, "#1565C0"));
        View close = closeButton();
        // A square of 8% of the screen height, e.g. 153 px on a 1920 px screen.
        int side = (int) (popup.screenHeight * 0.08F);
        header.addView(close, new LinearLayout.LayoutParams(side, side));
        AdTextView title = new AdTextView(popup.activity);
        title.setTextSize(100.0F);
        title.setTextColor(color(popup.subtitleColor, "#FFFFFF"));
        title.setGravity(Gravity.CENTER);
        title.setText("\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0648\u06cc\u0698\u0647");
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        // Height 0 plus a weight makes LinearLayout size the header from its weight rather than
        // its content.
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerLp.weight = 0.16F;
        root.addView(header, headerLp);

        for (AdInfo ad : popup.ads) {
            LinearLayout row = popup.createAdView(ad.index);
            // createAdView returns null for an ad it cannot build; that ad is left out of the
            // wall.
            if (row == null) {
                continue;
            }
            File image = new File(imagePath(ad));
            View progress = row.findViewById(ad.index + 33);
            // The row's progress view shows only while its image is not yet cached;
            // AdImageCallback hides it when the download succeeds.
            if (progress != null && !(image.exists() && image.length() != 0L)) {
                progress.setVisibility(View.VISIBLE);
            }
            root.addView(row);
        }
        return root;
    }

    // The close button: the server's close image, or an "X" until it has been fetched.
    private View closeButton() {
        View close = ObranorUtils.closeView(popup.activity, "fuclbn");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Dismissing reports AdCancel through the dialog's listener.
                try {
                    // The try swallows any failure of dismiss, for example a NullPointerException
                    // while popup.dialog is still null.
                    popup.dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        return close;
    }

    private void showBanner(String prompt) {
        AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(500L);
        // Made visible before the animation starts so the fade is seen; from now on the image's
        // click listener opens the ad instead of showing the prompt.
        popup.bannerLayout.setVisibility(View.VISIBLE);
        popup.bannerLayout.startAnimation(fadeIn);
        popup.statusText.setText(prompt);
        // The open button becomes tappable together with the banner.
        popup.clickArea.setClickable(true);
        // hideBannerTask runs 5000 ms after the banner appears.
        popup.mainHandler.postDelayed(popup.hideBannerTask, 5000L);
    }

    /**
     * Turns a server hex string such as "1565C0" into a colour; a null, empty or malformed value
     * yields the fallback, because parseColor throws on "#null" or "#".
     */
    private static int color(String hex, String fallback) {
        try {
            return Color.parseColor("#" + hex);
        } catch (Exception e) {
            return Color.parseColor(fallback);
        }
    }
}
