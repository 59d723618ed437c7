package ir.obranor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state for one popup lives in instance fields that the loader thread, the main handler and
 * the click listeners read and write; only globalListener is static.
 */
final class AdPopup {
    Activity activity;
    LinearLayout popupView;
    PopupListener adListener;
    /**
     * Static, so every AdPopup reports to the same listener; each adListener callback forwards to
     * it on mainHandler, and only when it is non-null.
     */
    static PopupListener globalListener;
    /**
     * Set only by showDialog and cleared by every adListener callback and by a fresh load;
     * together with popupView and a non-empty ads list it lets showPopup reuse the loaded popup
     * for type 2.
     */
    boolean pendingShow;

    private AdSession cacheHelper;
    private Paint measurePaint;
    private float titleTextSize;
    private float descTextSize;

    /**
     * Maps an image's cache path to its ad id; the loader adds an entry each time it has to
     * download an image.
     */
    HashMap<String, String> pendingAdIds = new HashMap<>();
    ArrayList<AdInfo> ads = new ArrayList<>();
    AdInfo selectedAd;
    /**
     * A Handler built with no Looper binds to the thread that constructs AdPopup, so the loader
     * thread's posts run there; the callbacks assume that this is the main thread.
     */
    Handler mainHandler = new Handler();

    /**
     * Reset to 1 on each load and incremented per ad, so ad indices run 1..n, and createAdView and
     * the view ids depend on them.
     */
    int adIndex = 1;
    /**
     * Stays 1.0 until showDialog takes the display density on its non-preview dialog path, so
     * margins computed before then use 1.0.
     */
    float density;
    int screenHeight;
    Dialog dialog;
    boolean dialogMode;
    OnFullAdLoadResultListener loadResultListener;
    /**
     * True only between AdShow and the next AdReq, AdClick or AdFailed; both click listeners
     * ignore taps while it is false.
     */
    boolean adShowing;
    boolean clickable = true;
    /**
     * Holds the resolved type after showPopup, 2 or 3 when called through showAd or showFullAd
     * with 4, 2 or 3; type 3 marks an interstitial.
     */
    int adType = 0;
    boolean isInterstitial;
    ImageView adImage;
    ImageView clickView;
    /**
     * True when a caller-supplied click view shows the ad; in that case AdReq and AdShow leave
     * AdData.popupActive false, so preview ads do not block other popups.
     */
    boolean hasPreview;
    LinearLayout bannerLayout;
    AdTextView infoText;
    AdTextView statusText;
    LinearLayout clickArea;

    // Fades the prompt banner out again unless a transfer is in progress
    Runnable hideBannerTask = new Runnable() {
        @Override
        public final void run() {
            try {
                // While the status text still shows the transfer text, the banner is kept on
                // screen.
                if (!AdPopup.this.statusText.getText().equals(AdRefreshRunnable.TRANSFER_TEXT)) {
                    AlphaAnimation alpha = new AlphaAnimation(1.0F, 0.0F);
                    alpha.setInterpolator(new DecelerateInterpolator());
                    alpha.setDuration(500L);
                    AdPopup.this.bannerLayout.setVisibility(View.GONE);
                    AdPopup.this.bannerLayout.startAnimation(alpha);
                    // Removes any other queued copy of this task so an earlier-scheduled hide
                    // cannot fire after the banner is shown again.
                    AdPopup.this.mainHandler.removeCallbacks(AdPopup.this.hideBannerTask);
                }
            } catch (Exception e) {
            }
        }
    };

    boolean loadingPending = true;
    boolean landscape;

    /**
     * Reads the display size and prepares the cache image folder; density stays at 1.0 here.
     */
    AdPopup(Activity activity) {
        this.activity = activity;
        ObranorUtils.getScreenWidth(activity);
        this.density = 1.0F;
        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
        // Creates the .img folder up front so later image files under it have a parent directory;
        // an existing folder is left as it is.
        new File(activity.getCacheDir().getAbsolutePath() + "/.img/").mkdirs();
        this.cacheHelper = new AdSession(activity);

        // Each callback updates the shared flags at once on the calling thread, which may be the
        // loader thread, and only the globalListener relay is posted to mainHandler.
        this.adListener = new PopupListener() {
            @Override
            public void AdCancel() {
                AdPopup.this.pendingShow = false;
                // Clearing the static flag lets the next showPopup call start a load instead of
                // returning early.
                AdData.popupActive = false;
                // A null popupView also makes the dialog's dismiss listener skip its own AdCancel,
                // so one outcome is reported once.
                AdPopup.this.popupView = null;
                AdPopup.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (AdPopup.globalListener != null) {
                            AdPopup.globalListener.AdCancel();
                        }
                    }
                });
            }

            @Override
            public void AdClick() {
                AdPopup.this.pendingShow = false;
                AdPopup.this.adShowing = false;
                AdData.popupActive = false;
                AdPopup.this.popupView = null;
                AdPopup.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            // In non-dialog mode no dialog may have been built; the failed dismiss
                            // is swallowed and the click is still relayed.
                            AdPopup.this.dialog.dismiss();
                        } catch (Exception e) {
                        }
                        if (AdPopup.globalListener != null) {
                            AdPopup.globalListener.AdClick();
                        }
                    }
                });
            }

            @Override
            public void AdFailed() {
                AdPopup.this.pendingShow = false;
                AdPopup.this.adShowing = false;
                AdData.popupActive = false;
                AdPopup.this.popupView = null;
                AdPopup.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        try {
                            Dialog dlg = AdPopup.this.dialog;
                            if (dlg != null) {
                                dlg.dismiss();
                            }
                        } catch (Exception e) {
                        }
                        // The global listener hears about failures only in dialog mode, while
                        // loadResultListener, when set, always gets false.
                        if (AdPopup.globalListener != null && AdPopup.this.dialogMode) {
                            AdPopup.globalListener.AdFailed();
                        }
                        if (AdPopup.this.loadResultListener != null) {
                            AdPopup.this.loadResultListener.onResult(false);
                        }
                    }
                });
            }

            @Override
            public void AdReq() {
                AdPopup.this.adShowing = false;
                AdPopup.this.pendingShow = false;
                // A non-preview load marks the popup active at request time, so a second showPopup
                // call returns early until an outcome clears the flag.
                AdData.popupActive = !AdPopup.this.hasPreview;
                AdPopup.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (AdPopup.globalListener != null) {
                            AdPopup.globalListener.AdReq();
                        }
                    }
                });
            }

            @Override
            public void AdShow() {
                AdPopup.this.pendingShow = false;
                AdPopup.this.adShowing = true;
                AdData.popupActive = !AdPopup.this.hasPreview;
                try {
                    // Reports the whole ads list and the resolved type; a failure in tracking does
                    // not stop AdShow from being relayed.
                    AdEventSender.getInstance(activity).trackShow(AdPopup.this.ads, AdPopup.this.adType);
                } catch (Exception e) {
                }
                AdPopup.this.mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (AdPopup.globalListener != null) {
                            AdPopup.globalListener.AdShow();
                        }
                    }
                });
            }
        };
    }

    // Text size at which the given text fills the given width
    private float measureScale(float containerWidth, String testText) {
        // Measures the text at size 48 and scales linearly: size = width × 48 / measured width;
        // for a width of 1080 px and a measured width of 2160 px the result is 24.
        measurePaint.setTextSize(48.0F);
        Rect bounds = new Rect();
        measurePaint.getTextBounds(testText, 0, testText.length(), bounds);
        return (containerWidth * 48.0F) / bounds.width();
    }

    /**
     * Pixel width from the display metrics read in the constructor.
     */
    int screenWidth;

    // Shows an already loaded popup, or loads the ads in the background;
    // adType 4 becomes 2 or 3 depending on the stored "appcha" value
    private void showPopup(final Activity activity, int adType, boolean isDialogMode, ImageView clickViewParam, final String locationTag) {
        // Whether a click view was passed decides the preview mode for the whole load, including
        // the popupActive handling in AdReq and AdShow.
        this.hasPreview = clickViewParam != null;
        this.clickView = clickViewParam;
        if (this.clickView != null) {
            // The preview listener always opens the first ad, and only while adShowing is true and
            // clickable allows it.
            this.clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (AdPopup.this.adShowing) {
                        AdInfo singleAd = AdPopup.this.ads.get(0);
                        boolean showBanner = false;
                        AdPopup.this.selectedAd = singleAd;
                        if (AdPopup.this.selectedAd.link != null && AdPopup.this.clickable && AdPopup.this.adShowing) {
                            if (AdPopup.this.isInterstitial && !AdPopup.this.hasPreview) {
                                String prompt = ObranorUtils.getPromptOrDefault(AdPopup.this.activity, AdPopup.this.selectedAd.prompt);
                                boolean promptEmpty = prompt.equals("");
                                if (!promptEmpty) {
                                    showBanner = true;
                                }
                                if (showBanner && AdPopup.this.bannerLayout.getVisibility() == View.GONE) {
                                    AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                                    fadeIn.setInterpolator(new DecelerateInterpolator());
                                    fadeIn.setDuration(500L);
                                    AdPopup.this.bannerLayout.setVisibility(View.VISIBLE);
                                    AdPopup.this.bannerLayout.startAnimation(fadeIn);
                                    String promptText = ObranorUtils.getPromptOrDefault(AdPopup.this.activity, AdPopup.this.selectedAd.prompt);
                                    AdPopup.this.statusText.setText(promptText);
                                    AdPopup.this.clickArea.setClickable(true);
                                    AdPopup.this.mainHandler.postDelayed(AdPopup.this.hideBannerTask, 5000L);
                                    return;
                                }
                            }
                            // Link handling runs from the handler queue rather than inside
                            // onClick; clickTask then moves the tracking onto its own thread.
                            AdPopup.this.mainHandler.post(AdPopup.this.clickTask);
                        }
                    }
                }
            });
        }

        this.dialogMode = isDialogMode;
        // Reuse is checked against the adType argument before any type-4 draw, so only an explicit
        // type 2 with a loaded view and at least one ad skips the network; showAd with 4 always
        // loads again.
        if (this.pendingShow && this.popupView != null && this.ads.size() > 0 && adType == 2) {
            if (!this.dialogMode) {
                if (this.loadResultListener != null) {
                    this.loadResultListener.onResult(true);
                }
            } else {
                // Shows the stored view again; showDialog sets pendingShow once more and reports
                // AdShow.
                showDialog(this.popupView);
            }
        } else {
            // From here on any earlier loaded popup is dropped and a full load starts.
            this.pendingShow = false;
            if (AdData.popupActive && !this.hasPreview) {
                // Returns with no callback at all while another non-preview popup is active.
                return;
            }
            this.activity = activity;
            if (adType == 4) {
                int random = ObranorUtils.randomBetweenOneAndN(10);
                SharedPreferences prefs = ObranorUtils.getObranorPrefs(activity);
                int stored = prefs.getInt("appcha", 5);
                // The draw is 1 to 10, so the stored value is the chance of type 2 in tenths: the
                // default 5 picks type 2 half the time, and type 3 otherwise.
                boolean inRange = stored >= random;
                // With stored 0 no draw of 1 to 10 passes, so type 3 is always chosen; a stored
                // value of 10 or more always gives type 2.
                adType = inRange ? 2 : 3;
            }
            this.adType = adType;
            // AdReq runs before the thread starts, so popupActive is already set when a second
            // call arrives on the main thread.
            this.adListener.AdReq();
            // Network, JSON and file work run on this thread; any exception ends the load in
            // AdFailed.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        AdPopup.this.isInterstitial = AdPopup.this.adType == 3;
                        AdEventSender.getInstance(AdPopup.this.activity).reset();
                        AdCache.getInstance();
                        // Interstitials request one ad; other types ask for the count from
                        // getMaxWallAds.
                        int adCount = !AdPopup.this.isInterstitial ? ObranorUtils.getMaxWallAds(AdPopup.this.activity) : 1;
                        // Type, placement tag and count go to AdCache.fetchAds; the loop below
                        // reads each returned object's fields.
                        ArrayList<JSONObject> jsonAds = AdCache.fetchAds(
                                AdPopup.this.activity,
                                AdPopup.this.adType, null, locationTag, adCount, true);

                        // Colors are fetched only when a colors address is configured; otherwise
                        // the fields keep their earlier values, which are null before the first
                        // successful fetch.
                        String wd = ObranorUtils.getColorsUrl(AdPopup.this.activity);
                        if (!wd.equals("")) {
                            AdSession cacheHelper = new AdSession(AdPopup.this.activity);
                            cacheHelper.url = ObranorUtils.getColorsUrl(AdPopup.this.activity);
                            cacheHelper = cacheHelper.withCacheDir(AdPopup.this.activity.getCacheDir().getAbsolutePath());
                            cacheHelper.postBody = "";
                            cacheHelper.useCache = true;
                            // The array must hold at least ten strings, in the order assigned
                            // below; a shorter array throws and the load fails.
                            JSONArray colors = cacheHelper.fetchJsonArray();
                            AdPopup.this.headerColor = colors.getString(0);
                            AdPopup.this.subtitleColor = colors.getString(1);
                            AdPopup.this.priceColor = colors.getString(2);
                            AdPopup.this.labelColor = colors.getString(3);
                            AdPopup.this.accentColor = colors.getString(4);
                            AdPopup.this.backgroundColor = colors.getString(5);
                            AdPopup.this.borderColor = colors.getString(6);
                            AdPopup.this.titleColor = colors.getString(7);
                            AdPopup.this.descColor = colors.getString(8);
                            AdPopup.this.dividerColor = colors.getString(9);
                        }

                        // The list is rebuilt from scratch, and indices restart at 1, so ids and
                        // image lookups match only the current set of ads.
                        AdPopup.this.ads.clear();
                        AdPopup.this.adIndex = 1;
                        for (int i = 0; i < jsonAds.size(); i++) {
                            JSONObject adJson = jsonAds.get(i);
                            AdInfo adInfo = new AdInfo();
                            adInfo.placement = locationTag;
                            adInfo.index = AdPopup.this.adIndex;
                            // These five keys are required; a missing one throws a JSONException,
                            // the catch below reports AdFailed, and no partial list is shown.
                            adInfo.adId = adJson.getString("ad_id");
                            adInfo.timestamp = adJson.getInt("timestamp");
                            adInfo.link = adJson.getString("link");
                            adInfo.trackingLink = adJson.getString("tracking_link");
                            adInfo.downloadLink = adJson.getString("download_link");
                            if (adJson.has("click_package")) {
                                adInfo.clickPackage = adJson.getString("click_package");
                            }
                            // The key is the MD5 hex of the download link, so ads that share a
                            // download link share one cached file.
                            adInfo.imageKey = ObranorUtils.md5Hex(adInfo.downloadLink);
                            if (adJson.has("prompt")) {
                                adInfo.prompt = adJson.getString("prompt");
                            }
                            if (adJson.has("package")) {
                                adInfo.packageName = adJson.getString("package");
                            }
                            // Header and description are required only for wall rows; interstitial
                            // entries may leave them out.
                            if (!AdPopup.this.isInterstitial) {
                                adInfo.header = adJson.getString("header");
                                adInfo.description = adJson.getString("description");
                            }
                            if (adJson.has("rate")) {
                                // The integer rate is stored as a float; rows show it divided by
                                // 10, and a value of exactly 1 selects the landscape image
                                // variant.
                                adInfo.rate = adJson.getInt("rate");
                            } else {
                                adInfo.rate = 0.0F;
                            }
                            adInfo.viewCount = 0;
                            AdPopup.this.adIndex++;
                            AdPopup.this.ads.add(adInfo);
                        }

                        // trim to getMaxWallAds
                        if (AdPopup.this.ads.size() > ObranorUtils.getMaxWallAds(AdPopup.this.activity)) {
                            // Removes from the end until the size equals getMaxWallAds. For example,
                            // 5 ads with a limit of 3 drop indices 4 and 3.
                            int excess = AdPopup.this.ads.size() - 1;
                            while (excess > ObranorUtils.getMaxWallAds(AdPopup.this.activity) - 1) {
                                AdPopup.this.ads.remove(excess);
                                excess--;
                            }
                        }

                        // An empty result frees the popup slot at once; AdFailed follows further
                        // down.
                        if (AdPopup.this.ads.size() == 0) {
                            AdData.popupActive = false;
                        }

                        if (!AdPopup.this.isInterstitial) {
                            // Text sizes come from the longest header and description, so every
                            // row uses the same size.
                            int maxHeaderLen = 0;
                            int maxDescLen = 0;
                            for (int i = 0; i < AdPopup.this.ads.size(); i++) {
                                AdInfo adInfo2 = AdPopup.this.ads.get(i);
                                maxHeaderLen = Math.max(adInfo2.header.length(), maxHeaderLen);
                                maxDescLen = Math.max(adInfo2.description.length(), maxDescLen);
                            }
                            AdPopup.this.measurePaint = new Paint();
                            String padStr = "";
                            // Pads with 'A' to the longest header length; for a longest header of
                            // 20 characters, 20 A's are measured against the screen width.
                            while (padStr.length() < maxHeaderLen) {
                                padStr = padStr + "A";
                            }
                            AdPopup.this.titleTextSize = AdPopup.this.measureScale(
                                    ObranorUtils.getScreenWidth(AdPopup.this.activity), padStr);
                            String descPad = "";
                            while (descPad.length() < maxDescLen) {
                                descPad = descPad + "A";
                            }
                            AdPopup.this.descTextSize = AdPopup.this.measureScale(
                                    ObranorUtils.getScreenWidth(AdPopup.this.activity), descPad);
                        }

                        if (AdPopup.this.ads.size() > 0) {
                            // The close-button image is fetched only once the load has at least
                            // one ad.
                            ObranorUtils.downloadCachedImage(
                                    AdPopup.this.activity,
                                    ObranorUtils.getObranorPrefs(AdPopup.this.activity),
                                    AdPopup.this.mainHandler, "fullClose", "fuclbn");

                            // interstitials only handle the first ad
                            for (AdInfo ad : AdPopup.this.ads) {
                                String imgPath = AdPopup.this.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + ad.imageKey;
                                String downloadUrl = ad.downloadLink;
                                // In landscape, an interstitial whose rate is 1 uses a separate
                                // image: the suffix goes on the key, the URL and the path, so both
                                // variants are cached apart, and the changed imageKey stays on the
                                // ad for showDialog.
                                if (AdPopup.this.landscape && ad.rate == 1.0F && AdPopup.this.isInterstitial) {
                                    ad.imageKey += "land";
                                    downloadUrl += "land";
                                    imgPath += "land";
                                }
                                File cachedFile = new File(imgPath);
                                SharedPreferences prefs = ObranorUtils.getObranorPrefs(AdPopup.this.activity);
                                // A missing timestamp reads as 0, giving an age of about the
                                // current epoch seconds, so such a file counts as expired whenever
                                // the expiry is shorter; abs also treats a timestamp in the future
                                // as aged.
                                long cachedTimestamp = prefs.getLong(ad.imageKey, 0L);
                                long now = System.currentTimeMillis() / 1000L;
                                long age = Math.abs(now - cachedTimestamp);
                                long expiry = ObranorUtils.getCacheExpirySeconds(AdPopup.this.activity);
                                // Deleting first sends an expired file down the download branch
                                // below, because exists() then returns false.
                                if (age > expiry) {
                                    cachedFile.delete();
                                }
                                // An empty file counts as missing and is downloaded again.
                                if (cachedFile.exists() && cachedFile.length() != 0L) {
                                    if (!AdPopup.this.isInterstitial) {
                                        AdPopup.this.loadingPending = false;
                                        if (AdPopup.this.popupView != null) {
                                            try {
                                                // Finds the icon by the index + 22 id that
                                                // createAdView gave it; with no view built yet,
                                                // popupView is null and the file is used later when
                                                // rows are created.
                                                RoundedImageView img = (RoundedImageView) AdPopup.this.popupView.findViewById(ad.index + 22);
                                                ir.a.b.b.c.a.a_2 req = (ir.a.b.b.c.a.a_2) ir.a.b.j.a(AdPopup.this.activity).a(imgPath);
                                                ir.a.b.b.c.a.b opts = (ir.a.b.b.c.a.b) req.b().g();
                                                opts.b(img);
                                                img.setVisibility(View.VISIBLE);
                                            } catch (Exception e) {
                                            }
                                        }
                                    } else {
                                        try {
                                            // A cached interstitial image clears the wait that
                                            // makes showDialog return early.
                                            AdPopup.this.loadingPending = false;
                                            if (AdPopup.this.popupView != null) {
                                                // With a click view, the image goes to clickView
                                                // through the handler; in plain dialog mode it goes
                                                // into adImage.
                                                if (AdPopup.this.dialogMode && AdPopup.this.hasPreview) {
                                                    // With a click view in dialog mode, the image
                                                    // reaches the caller's view through a posted
                                                    // AdImageRunnable.
                                                    AdPopup.this.mainHandler.post(new AdImageRunnable(AdPopup.this, imgPath));
                                                } else if (AdPopup.this.dialogMode) {
                                                    ImageView view = AdPopup.this.adImage;
                                                    AdPopup.this.ads.get(0);
                                                    AdPopup.this.loadImage(view, imgPath);
                                                }
                                            }
                                        } catch (Exception e2) {
                                        }
                                    }
                                } else {
                                    // Removes any zero-length leftover before a new download
                                    // writes to the same path.
                                    cachedFile.delete();
                                    // For an interstitial this holds showDialog back; in the code
                                    // here it is cleared only when a cached file is found.
                                    AdPopup.this.loadingPending = true;
                                    AdPopup.this.pendingAdIds.put(imgPath, ad.adId);
                                    // The request chain gets downloadUrl, an AdDownloadListener
                                    // and the target File, then an AdImageCallback for this ad.
                                    ir.a.b.b.c.a.a_2 dlReq = (ir.a.b.b.c.a.a_2) ir.a.b.j.a(AdPopup.this.activity).a(downloadUrl);
                                    ir.a.b.b.c.a.a_2 withProgress = (ir.a.b.b.c.a.a_2) dlReq.a(new AdDownloadListener(AdPopup.this));
                                    withProgress.b(new File(imgPath)).a(new AdImageCallback(AdPopup.this, ad));
                                }
                                if (AdPopup.this.isInterstitial) {
                                    break;
                                }
                            }
                        } else {
                            // Reached when the fetch returned nothing, after popupActive was
                            // already cleared.
                            AdPopup.this.adListener.AdFailed();
                        }

                        // Posted on both the success and the empty path; an exception skips it.
                        AdPopup.this.mainHandler.post(new AdRefreshRunnable(AdPopup.this));
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        AdPopup.this.adListener.AdFailed();
                    }
                }
            }).start();
        }
    }

    // Builds the row view for the ad with the given index
    @SuppressLint("RtlHardcoded")
    final LinearLayout createAdView(final int index) {
        // Returns null when no ad has the given index, and wraps every other failure in an
        // unchecked exception.
        LinearLayout mainView;
        try {
            // Linear search by index, which runs from 1 after each load; the first match wins.
            AdInfo foundAd = null;
            Iterator<AdInfo> it = this.ads.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                AdInfo a = it.next();
                if (a.index == index) {
                    foundAd = a;
                    break;
                }
            }
            if (foundAd == null) {
                return null;
            }

            LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            // Row height is a weight share of the parent; the margins are 10 by 5 scaled by
            // density.
            if (index == 0) {
                pm.weight = 0.16F;
            } else {
                pm.weight = 0.21F;
            }
            pm.setMargins(
                    (int) (10.0F * this.density),
                    (int) (5.0F * this.density),
                    (int) (10.0F * this.density),
                    (int) (5.0F * this.density));

            // mainView: clickable container for this ad
            mainView = new LinearLayout(this.activity);
            mainView.setLayoutParams(pm);
            mainView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            final AdInfo clickedAd = foundAd;
            // Each row keeps its own ad in clickedAd and stores it in selectedAd on tap, which
            // clickTask then reads.
            mainView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    boolean showBanner = false;
                    AdPopup.this.selectedAd = clickedAd;
                    if (AdPopup.this.selectedAd.link != null && AdPopup.this.clickable && AdPopup.this.adShowing) {
                        // For an interstitial without a preview, a tap first shows the prompt
                        // banner for 5 seconds and returns; a tap while the banner is visible, or
                        // with an empty prompt, goes on to clickTask.
                        if (AdPopup.this.isInterstitial && !AdPopup.this.hasPreview) {
                            String prompt = ObranorUtils.getPromptOrDefault(AdPopup.this.activity, AdPopup.this.selectedAd.prompt);
                            boolean promptEmpty = prompt.equals("");
                            if (!promptEmpty) {
                                showBanner = true;
                            }
                            if (showBanner && AdPopup.this.bannerLayout.getVisibility() == View.GONE) {
                                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                                fadeIn.setInterpolator(new DecelerateInterpolator());
                                fadeIn.setDuration(500L);
                                AdPopup.this.bannerLayout.setVisibility(View.VISIBLE);
                                AdPopup.this.bannerLayout.startAnimation(fadeIn);
                                String promptText = ObranorUtils.getPromptOrDefault(AdPopup.this.activity, AdPopup.this.selectedAd.prompt);
                                AdPopup.this.statusText.setText(promptText);
                                AdPopup.this.clickArea.setClickable(true);
                                // hideBannerTask fades the banner after 5000 ms unless the status
                                // text has changed to the transfer text.
                                AdPopup.this.mainHandler.postDelayed(AdPopup.this.hideBannerTask, 5000L);
                                return;
                            }
                        }
                        AdPopup.this.mainHandler.post(AdPopup.this.clickTask);
                    }
                }
            });

            // innerRow: horizontal row
            LinearLayout innerRow = new LinearLayout(this.activity);
            innerRow.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            innerRow.setOrientation(LinearLayout.HORIZONTAL);

            // iconImage: ad image
            RoundedImageView iconImage = new RoundedImageView(this.activity);
            int pad5 = (int) (5.0F * this.density);
            LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            iconLp.setMargins(pad5, pad5, pad5, pad5);
            iconLp.weight = 0.25F;
            iconImage.setLayoutParams(iconLp);
            iconImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            iconImage.setCornerRadius(10.0F);
            // The loader in showPopup looks the icon up by this id; the other views use offsets
            // 33, 44, 55, 66, 77 and 88 on the same index.
            iconImage.setId(index + 22);

            // progressBar
            ProgressBar progressBar = new ProgressBar(this.activity, null, android.R.attr.progressBarStyleSmall);
            progressBar.setId(index + 33);
            LinearLayout.LayoutParams progLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pad5 = (int) (5.0F * this.density);
            progLp.setMargins(pad5, pad5, pad5, pad5);
            progLp.weight = 0.25F;
            progressBar.setLayoutParams(progLp);
            // The progress bar starts hidden.
            progressBar.setVisibility(View.GONE);

            // load image from cache if file exists
            String imgPath = this.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + foundAd.imageKey;
            // Only an image already cached is shown here; otherwise the icon is left empty.
            if (new File(imgPath).exists()) {
                ir.a.b.b.c.a.a_2 req = (ir.a.b.b.c.a.a_2) ir.a.b.j.a(this.activity).a(imgPath);
                ir.a.b.b.c.a.b opts = (ir.a.b.b.c.a.b) req.b().g();
                opts.b(iconImage);
            }

            // descLayout: vertical layout for text (title, desc, hidden text, rating)
            LinearLayout descLayout = new LinearLayout(this.activity);
            LinearLayout.LayoutParams descLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            int pad3 = (int) (3.0F * this.density);
            descLp.setMargins(pad3, pad3, pad3, pad3);
            descLp.weight = 0.6F;
            descLayout.setLayoutParams(descLp);
            descLayout.setOrientation(LinearLayout.VERTICAL);
            descLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            descLayout.setPadding((int) (5.0F * this.density), 0, (int) (5.0F * this.density), 0);

            // titleView
            AdTextView titleView = new AdTextView(this.activity);
            LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            titleLp.weight = 0.4F;
            titleView.setLayoutParams(titleLp);
            titleView.setSingleLine();
            // titleTextSize was computed by measureScale during the load; views built before that
            // load use its earlier value.
            titleView.setTextSize(this.titleTextSize);
            titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            titleView.setText(foundAd.header);
            // With no ellipsis, a header wider than the view is clipped on its single line.
            titleView.setEllipsize(null);
            // A null or malformed color makes parseColor throw, and the catch below passes that on,
            // so the load ends in AdFailed.
            titleView.setTextColor(Color.parseColor("#" + this.titleColor));
            titleView.setId(index + 77);

            // descView
            AdTextView descView = new AdTextView(this.activity);
            LinearLayout.LayoutParams descViewLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            descViewLp.weight = 0.3F;
            descView.setLayoutParams(descViewLp);
            descView.setMaxLines(1);
            descView.setTextColor(Color.parseColor("#" + this.descColor));
            descView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            descView.setText(foundAd.description);
            // The description uses 1.3 times the measured size, so long text overflows and relies
            // on the marquee to scroll.
            descView.setTextSize(this.descTextSize * 1.3F);
            descView.setId(index + 44);
            descView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            descView.setFocusable(true);
            descView.setFocusableInTouchMode(true);
            // An Android marquee moves only while the view is selected or focused, so these calls
            // are what start the scrolling.
            descView.setSelected(true);
            descView.setHorizontallyScrolling(true);

            // priceView: hidden text view
            TextView priceView = new TextView(this.activity);
            LinearLayout.LayoutParams priceLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
            priceLp.weight = 0.33F;
            priceView.setLayoutParams(priceLp);
            priceView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            priceView.setId(index + 66);
            priceView.setTextColor(Color.parseColor("#" + this.titleColor));
            // The price view is added but stays hidden.
            priceView.setVisibility(View.GONE);

            // ratingView (RatingBar: small, wrap content width, height 0, weight 0.3)
            RatingBar ratingBar = new RatingBar(this.activity, null, android.R.attr.ratingBarStyleSmall);
            LinearLayout.LayoutParams ratingLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0.3F);
            ratingBar.setLayoutParams(ratingLp);
            // A rate of 0 hides the stars; otherwise the rate is divided by ten, so 35 shows 3.5
            // stars.
            if (foundAd.rate == 0.0F) {
                ratingBar.setVisibility(View.GONE);
            } else {
                ratingBar.setRating(foundAd.rate / 10.0F);
            }
            ratingBar.setId(index + 88);

            // descLayout children
            descLayout.addView(titleView);
            descLayout.addView(descView);
            descLayout.addView(priceView);
            descLayout.addView(ratingBar);

            // divider (2px wide, divider color)
            TextView divider = new TextView(this.activity);
            // hardcoded width 2px, match parent height
            LinearLayout.LayoutParams divLp = new LinearLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
            divider.setLayoutParams(divLp);
            // The divider is 2 px wide, whatever the density.
            divider.setBackgroundColor(Color.parseColor("#" + this.dividerColor));

            // downloadIcon: download icon loaded from URL
            ImageView downloadIcon = new ImageView(this.activity);
            LinearLayout.LayoutParams dlLp = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            dlLp.weight = 0.15F;
            downloadIcon.setLayoutParams(dlLp);
            downloadIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // The fixed download icon address goes through ObranorUtils.resolveUrl before the
            // request chain loads it into downloadIcon.
            String dlUrl = ObranorUtils.resolveUrl(this.activity, "http://img.adnetwork.example/appwall/download.png");
            ir.a.b.b.c.a.a_2 dlReq = (ir.a.b.b.c.a.a_2) ir.a.b.j.a(this.activity).a(dlUrl);
            ir.a.b.b.c.a.b dlOpts = (ir.a.b.b.c.a.b) dlReq.b().g();
            dlOpts.b(downloadIcon);

            // build innerRow: [downloadIcon, divider, descLayout, iconImage, progressBar]
            innerRow.addView(downloadIcon);
            innerRow.addView(divider);
            innerRow.addView(descLayout);
            innerRow.addView(iconImage);
            innerRow.addView(progressBar);

            mainView.addView(innerRow);
            // The row's id is index + 55, like the other per-index ids.
            mainView.setId(index + 55);

            // background drawable with rounded corners + border
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.parseColor("#" + this.backgroundColor));
            bg.setCornerRadius(5.0F);
            bg.setStroke(2, Color.parseColor("#" + this.borderColor));
            mainView.setBackgroundDrawable(bg);

            return mainView;
        } catch (Exception e) {
            // The cause is kept inside the IllegalStateException.
            throw new IllegalStateException(e);
        }
    }

    // detects orientation and shows the popup in a dialog
    final void showAd(Activity activity, int adType, String locationTag) {
        // Orientation is read from the activity here, while showFullAd takes it as a flag.
        this.landscape = ObranorUtils.isLandscape(activity);
        // Clearing the listener keeps a result listener set by an earlier showFullAd from being
        // called for this dialog.
        this.loadResultListener = null;
        showPopup(activity, adType, true, null, locationTag);
    }

    // sets orientation and click-handling flags, delegates to showPopup with type 3
    final void showFullAd(Activity activity, boolean isDialogMode, ImageView clickView, boolean useLandscape, OnFullAdLoadResultListener loadResultListener, boolean clickable, String locationTag) {
        // The landscape image variant is requested when useLandscape is false, because the field
        // takes the negated flag.
        this.landscape = !useLandscape;
        this.clickable = clickable;
        this.loadResultListener = loadResultListener;
        // Always requests type 3, so this path loads a single interstitial ad.
        showPopup(activity, 3, isDialogMode, clickView, locationTag);
    }

    // shows the ad view in a dialog, the image in the custom view,
    // or reports the load result in non-dialog mode
    final void showDialog(View adView) {
        try {
            // An interstitial whose image is still pending is not shown, and no callback is made.
            if (this.isInterstitial && this.loadingPending) {
                return;
            }
            // Marks the popup as loaded so a later showPopup of type 2 can reuse it.
            this.pendingShow = true;
            if (!this.dialogMode) {
                if (this.loadResultListener != null) {
                    this.loadResultListener.onResult(true);
                }
            } else {
                if (!this.hasPreview) {
                    if (!this.hasPreview && this.isInterstitial) {
                        // addOnPreDraw: measure image height after layout
                        this.adImage.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public final boolean onPreDraw() {
                                AdPopup.this.adImage.getViewTreeObserver().removeOnPreDrawListener(this);
                                AdPopup.this.adImage.getMeasuredHeight();
                                return true;
                            }
                        });
                    }
                    // The density is taken here, so only views built after this point get the real
                    // scale.
                    this.density = this.activity.getResources().getDisplayMetrics().density;
                    WindowManager wm = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
                    Display disp = wm.getDefaultDisplay();
                    int screenW = disp.getWidth();
                    int screenH = disp.getHeight();
                    this.dialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar);
                    this.dialog.setContentView(adView);
                    // dialog size: 87% x 90%
                    this.dialog.getWindow().setLayout((int) (screenW * 0.87), (int) (screenH * 0.9));
                    this.dialog.show();
                    // Listeners are attached after show(); a cancel, or a dismiss that no other
                    // outcome (cancel, click, failure: each clears popupView) came before, reports
                    // AdCancel once.
                    this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dlg) {
                            if (AdPopup.this.popupView != null) {
                                AdPopup.this.adListener.AdCancel();
                            }
                        }
                    });
                    // A cancel reports AdCancel, which clears popupView, so the dismiss that comes
                    // with it skips a second report.
                    this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dlg) {
                            AdPopup.this.adListener.AdCancel();
                        }
                    });
                } else {
                    // use existing cached image for clickView
                    String imgPath = this.activity.getCacheDir().getAbsolutePath() + "/.img/.ad" + this.ads.get(0).imageKey;
                    // imageKey already carries the "land" suffix the load gave a landscape image.
                    // If no cached file exists nothing is loaded, but AdShow still fires below.
                    if (new File(imgPath).exists()) {
                        // The image is set on the handler thread because the caller's view belongs
                        // to the UI.
                        this.mainHandler.post(new Runnable() {
                            @Override
                            public final void run() {
                                ImageView view = AdPopup.this.clickView;
                                AdPopup.this.ads.get(0);
                                AdPopup.this.loadImage(view, imgPath);
                            }
                        });
                    }
                }
                // AdShow is sent in both dialog branches, including preview mode, but not in
                // non-dialog mode, where only the result listener is told.
                this.adListener.AdShow();
            }
        } catch (Exception e) {
        }
    }

    // loads the image file into the given view and makes it visible
    final void loadImage(ImageView view, String path) {
        // Any failure leaves the view as it was and makes no callback.
        try {
            ir.a.b.b.c.a.a_2 req = (ir.a.b.b.c.a.a_2) ir.a.b.j.a(this.activity).a(path);
            ir.a.b.b.c.a.b opts = (ir.a.b.b.c.a.b) req.b().h();
            opts.b(view);
            // The view becomes visible only when the request chain above ran without throwing.
            view.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    // Style values read through AdSession in showPopup
    String headerColor;
    /**
     * These hold hex digits without '#', since createAdView adds the prefix before
     * Color.parseColor.
     */
    String subtitleColor;
    String priceColor;
    String labelColor;
    String accentColor;
    String backgroundColor;
    String borderColor;
    String titleColor;
    String descColor;
    String dividerColor;

    // Tracks the click on the selected ad and opens its link
    Runnable clickTask = new Runnable() {
        @Override
        public final void run() {
            // Click tracking runs on a new thread; the intent is built and started back on
            // mainHandler.
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    try {
                        // A tap that left no ad selected ends in AdFailed rather than opening
                        // anything.
                        if (AdPopup.this.selectedAd == null) {
                            AdPopup.this.adListener.AdFailed();
                            return;
                        }

                        // The click is tracked before the link opens; if tracking throws, the link
                        // is not opened and AdFailed is reported.
                        AdEventSender.getInstance(AdPopup.this.activity).trackClick(AdPopup.this.selectedAd);

                        Runnable doOpenLink = new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    // FLAG_ACTIVITY_NEW_TASK starts the target in its own task,
                                    // and CLEAR_TOP brings an existing instance forward.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                    // When AdData.openHomePage is set, every click opens the
                                    // resolved network home page and the ad's link is ignored.
                                    if (!AdData.openHomePage) {
                                        // An empty link counts as a click with nothing opened.
                                        if (AdPopup.this.selectedAd.link.equals("")) {
                                            AdPopup.this.adListener.AdClick();
                                            return;
                                        }
                                        Uri link = Uri.parse(AdPopup.this.selectedAd.link);
                                        intent.setData(link);
                                        // Store details links are pinned to one fixed store
                                        // package; other links use clickPackage when it is
                                        // non-empty, and otherwise any app may handle them.
                                        if (AdPopup.this.selectedAd.link.startsWith("bazaar://details?id=")) {
                                            intent.setPackage("com.farsitel.bazaar");
                                        } else if (!AdPopup.this.selectedAd.clickPackage.equals("")) {
                                            intent.setPackage(AdPopup.this.selectedAd.clickPackage);
                                        }
                                    } else {
                                        Uri wall = Uri.parse(ObranorUtils.resolveUrl(AdPopup.this.activity, "http://adnetwork.example"));
                                        intent.setData(wall);
                                    }

                                    // If no app can handle the intent, startActivity throws
                                    // ActivityNotFoundException, and the catch reports AdFailed
                                    // instead of AdClick.
                                    AdPopup.this.activity.startActivity(intent);
                                    AdPopup.this.adListener.AdClick();
                                } catch (Exception e) {
                                    AdPopup.this.adListener.AdFailed();
                                }
                            }
                        };

                        // Starting the activity and the listener callbacks are moved onto the
                        // handler's thread.
                        AdPopup.this.mainHandler.post(doOpenLink);
                    } catch (Exception e2) {
                        AdPopup.this.adListener.AdFailed();
                    }
                }
            }).start();
        }
    };
}
