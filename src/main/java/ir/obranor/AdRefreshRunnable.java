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
            if (popup.ads.size() == 0) {
                return;
            }
            popup.popupView = popup.isInterstitial ? buildFullAd() : buildAppWall();
            popup.showDialog(popup.popupView);
        } catch (Exception e) {
            popup.adListener.AdFailed();
        }
    }

    private String imagePath(AdInfo ad) {
        return popup.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + ad.imageKey;
    }

    private LinearLayout buildFullAd() {
        final AdPopup p = popup;
        LinearLayout root = new LinearLayout(p.activity);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.parseColor("#99000000"));

        FrameLayout frame = new FrameLayout(p.activity);
        root.addView(frame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        p.adImage = new ImageView(p.activity);
        p.adImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        p.adImage.setAdjustViewBounds(true);
        p.adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The same rule as an app wall row: the first tap shows the prompt, if there is
                // one; a tap while it shows opens the ad.
                p.selectedAd = p.ads.get(0);
                if (p.selectedAd.link != null && p.clickable && p.adShowing) {
                    String prompt = ObranorUtils.getPromptOrDefault(p.activity, p.selectedAd.prompt);
                    if (!prompt.equals("") && p.bannerLayout.getVisibility() == View.GONE) {
                        showBanner(prompt);
                        return;
                    }
                    p.mainHandler.post(p.clickTask);
                }
            }
        });
        frame.addView(p.adImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        File image = new File(imagePath(p.ads.get(0)));
        if (image.exists() && image.length() != 0L) {
            p.loadImage(p.adImage, image.getAbsolutePath());
            if (AdData.previewAnimation) {
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setDuration(500L);
                p.adImage.startAnimation(fadeIn);
            }
        }

        // The prompt banner along the bottom: the prompt, and a button that opens the ad.
        p.bannerLayout = new LinearLayout(p.activity);
        p.bannerLayout.setBackgroundColor(Color.parseColor("#B3000000"));
        p.bannerLayout.setGravity(Gravity.CENTER_VERTICAL);
        p.bannerLayout.setVisibility(View.GONE);
        int barHeight = (int) (p.screenHeight * 0.1F);
        p.clickArea = new LinearLayout(p.activity);
        p.clickArea.setGravity(Gravity.CENTER);
        p.clickArea.setClickable(false);
        p.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                p.selectedAd = p.ads.get(0);
                p.statusText.setText(TRANSFER_TEXT);
                p.mainHandler.post(p.clickTask);
            }
        });
        AdTextView open = new AdTextView(p.activity);
        open.setTextColor(Color.WHITE);
        open.setTextSize(100.0F);
        open.setGravity(Gravity.CENTER);
        open.setText("\u0628\u0627\u0632 \u06a9\u0631\u062f\u0646");
        open.setBackgroundDrawable(ObranorUtils.createPromptDrawable("prompt_ac"));
        p.clickArea.addView(open, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        p.statusText = new AdTextView(p.activity);
        p.statusText.setTextColor(Color.WHITE);
        p.statusText.setTextSize(100.0F);
        p.statusText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        p.statusText.setPadding(10, 5, 10, 5);
        p.bannerLayout.addView(p.clickArea, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.3F));
        p.bannerLayout.addView(p.statusText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0.7F));
        frame.addView(p.bannerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight, Gravity.BOTTOM));

        // The small label at the top left, which also shows the image's download progress.
        p.infoText = new AdTextView(p.activity);
        p.infoText.setTextColor(Color.WHITE);
        p.infoText.setBackgroundColor(Color.parseColor("#80000000"));
        p.infoText.setTextSize(100.0F);
        p.infoText.setText("\u062a\u0628\u0644\u06cc\u063a");
        int label = (int) (p.screenHeight * 0.04F);
        frame.addView(p.infoText, new FrameLayout.LayoutParams(label * 3, label, Gravity.TOP | Gravity.LEFT));

        if (AdData.closeEnabled) {
            frame.addView(closeButton(), new FrameLayout.LayoutParams(barHeight, barHeight, Gravity.TOP | Gravity.RIGHT));
        }
        return root;
    }

    private LinearLayout buildAppWall() {
        AdPopup p = popup;
        LinearLayout root = new LinearLayout(p.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(color(p.labelColor, "#FFFFFF"));

        // Header: the title and the close button, the 0.16 of the height that createAdView
        // leaves above the rows.
        LinearLayout header = new LinearLayout(p.activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setBackgroundColor(color(p.headerColor, "#1565C0"));
        View close = closeButton();
        int side = (int) (p.screenHeight * 0.08F);
        header.addView(close, new LinearLayout.LayoutParams(side, side));
        AdTextView title = new AdTextView(p.activity);
        title.setTextSize(100.0F);
        title.setTextColor(color(p.subtitleColor, "#FFFFFF"));
        title.setGravity(Gravity.CENTER);
        title.setText("\u067e\u06cc\u0634\u0646\u0647\u0627\u062f \u0648\u06cc\u0698\u0647");
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
        LinearLayout.LayoutParams headerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        headerLp.weight = 0.16F;
        root.addView(header, headerLp);

        for (AdInfo ad : p.ads) {
            LinearLayout row = p.createAdView(ad.index);
            if (row == null) {
                continue;
            }
            File image = new File(imagePath(ad));
            View progress = row.findViewById(ad.index + 33);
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
        popup.bannerLayout.setVisibility(View.VISIBLE);
        popup.bannerLayout.startAnimation(fadeIn);
        popup.statusText.setText(prompt);
        popup.clickArea.setClickable(true);
        popup.mainHandler.postDelayed(popup.hideBannerTask, 5000L);
    }

    private static int color(String hex, String fallback) {
        try {
            return Color.parseColor("#" + hex);
        } catch (Exception e) {
            return Color.parseColor(fallback);
        }
    }
}
