/*
 * Drives one banner from request to click. initViews prepares the tasks and posts request, which
 * reports AdReq and fetches on a background thread, turns the first ad into an AdInfo, then either
 * shows the cached image or downloads it first. The views are changed and ad is assigned only
 * through handler, posted from the worker, so they are touched on the thread that built this
 * object. show connects the three tap handlers and records the show; click opens the link. context
 * and the view fields are not assigned in this class, which is why request, fail and show check
 * loadingLayout or adLayout for null first.
 */
package ir.obranor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The work behind a BannerView, whose onAttachedToWindow builds the views below. It fetches one
 * banner ad (type 1; the ad with adId, when the view was given one) and shows it: a text ad as
 * its header, its descriptions (the "|"-separated parts of "description", one after another
 * every few seconds) and its icon; an ad without a header as its image alone. The first tap
 * shows the prompt over the banner (when there is one), a tap on the prompt opens the ad; its X
 * closes the prompt again. Events go to the listener given to the view, else to the one set with
 * Obranor.setListener.
 */
final class AdBanner {
    /**
     * Milliseconds between one description and the next.
     */
    static final long DESCRIPTION_INTERVAL = 4000L;

    final ObranorListener listener;
    final String adId;
    Context context;
    /**
     * Bound to the Looper of the thread that creates this object, so every runnable posted from
     * the download thread runs there, in the order it was posted.
     */
    Handler handler = new Handler();

    RelativeLayout rootLayout;
    LinearLayout promptLayout;
    AdTextView closeButton;
    LinearLayout bannerLayout;
    AdTextView promptView;
    LinearLayout adLayout;
    LinearLayout textLayout;
    AdTextView headerView;
    TextSwitcher descriptionSwitcher;
    ViewSwitcher.ViewFactory viewFactory;
    LinearLayout loadingLayout;
    AdTextView errorView;
    ProgressBar progressBar;
    ImageView adImage;
    ImageView bannerImage;

    /**
     * Null until the AdPrepare post has run; click does nothing while it is null.
     */
    AdInfo ad;
    /**
     * Starts empty so the rotator stops at once if it runs before show.
     */
    String[] descriptions = new String[0];
    int descriptionIndex;
    Runnable requestRunnable;
    Runnable clickRunnable;
    Runnable descriptionRotator;

    AdBanner(BannerView view) {
        this(view, null, null);
    }

    AdBanner(BannerView view, ObranorListener listener) {
        this(view, listener, null);
    }

    AdBanner(BannerView view, String adId) {
        this(view, null, adId);
    }

    /**
     * Only the listener and adId are kept; a null adId asks the server for any banner.
     */
    private AdBanner(BannerView view, ObranorListener listener, String adId) {
        this.listener = listener;
        this.adId = adId;
    }

    /**
     * Makes the description views' factory and the tasks, and asks for the ad once the view's
     * own views exist (the request is posted, so it runs after the view is attached).
     */
    final void initViews() {
        // TextSwitcher calls this factory for each of its two text views; each is centred,
        // single-line and fills the switcher.
        viewFactory = new ViewSwitcher.ViewFactory() {
            public View makeView() {
                AdTextView text = new AdTextView(context);
                text.setTextSize(100.0F);
                text.setGravity(Gravity.CENTER);
                text.setSingleLine(true);
                text.setTextColor(Color.parseColor("#333333"));
                text.setLayoutParams(new TextSwitcher.LayoutParams(TextSwitcher.LayoutParams.MATCH_PARENT, TextSwitcher.LayoutParams.MATCH_PARENT));
                return text;
            }
        };
        requestRunnable = new Runnable() {
            public void run() {
                request();
            }
        };
        clickRunnable = new Runnable() {
            public void run() {
                click();
            }
        };
        // Stops for fewer than two parts. Otherwise it steps to the next part with wrap-around
        // (with three parts, index 2 goes back to 0) and posts itself again, so the cycle runs
        // until removeCallbacks or a shorter list stops it.
        descriptionRotator = new Runnable() {
            public void run() {
                if (descriptions.length < 2) {
                    return;
                }
                descriptionIndex = (descriptionIndex + 1) % descriptions.length;
                descriptionSwitcher.setText(descriptions[descriptionIndex]);
                handler.postDelayed(this, DESCRIPTION_INTERVAL);
            }
        };
        // Posted rather than called, so the request starts only once the current message, during
        // which the views are built, has finished.
        handler.post(requestRunnable);
    }

    private void report(String event) {
        // The listener given to this banner wins over the one set for all banners.
        ObranorListener l = listener != null ? listener : BannerView.listener;
        if (l == null) {
            return;
        }
        // Any other event name is ignored.
        if (event.equals("AdReq")) l.AdReq();
        else if (event.equals("AdFailed")) l.AdFailed();
        else if (event.equals("AdPrepare")) l.AdPrepare();
        else if (event.equals("AdShow")) l.AdShow();
        else if (event.equals("AdClick")) l.AdClick();
    }

    private void request() {
        report("AdReq");
        // With no views yet, only the AdReq report goes out.
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            errorView.setText("");
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Asks for one ad of type 1, with the cached answer allowed. An empty list
                    // makes get(0) throw, which ends in the catch below and so in fail.
                    ArrayList<JSONObject> ads = AdCache.fetchAds(context, 1, adId, null, 1, true);
                    JSONObject json = ads.get(0);
                    final AdInfo info = new AdInfo();
                    // A missing link, tracking_link or download_link throws here and fails the
                    // banner; header, description and click_package default to empty text, and
                    // prompt stays unset when absent.
                    info.adId = json.getString("ad_id");
                    info.timestamp = json.optInt("timestamp");
                    info.link = json.getString("link");
                    info.trackingLink = json.getString("tracking_link");
                    info.downloadLink = json.getString("download_link");
                    info.header = json.optString("header", "");
                    info.description = json.optString("description", "");
                    info.clickPackage = json.optString("click_package", "");
                    if (json.has("prompt")) info.prompt = json.getString("prompt");
                    // The image file is named from the hash of its download link, so ads that
                    // share an image link share one cached file.
                    info.imageKey = ObranorUtils.md5Hex(info.downloadLink);
                    final String path = context.getCacheDir().getAbsolutePath() + "/.img/.ad" + info.imageKey;
                    // Posted before any show, and the handler runs posts in order, so ad is set
                    // before show reads it when show is posted from the cache branch.
                    handler.post(new Runnable() {
                        public void run() {
                            ad = info;
                            report("AdPrepare");
                        }
                    });
                    SharedPreferences prefs = ObranorUtils.getObranorPrefs(context);
                    // A cached file that is still fresh is shown without downloading it again.
                    if (ObranorUtils.isCacheFresh(context, prefs, new File(path), info.imageKey)) {
                        handler.post(new Runnable() {
                            public void run() {
                                show(path);
                            }
                        });
                        return;
                    }
                    // The download stamps the time under imageKey, or deletes the file.
                    ObranorUtils.downloadAndStamp(info.downloadLink, path, handler, prefs, info.imageKey, new FileDownloader.Listener() {
                        public void onComplete() {
                            show(path);
                        }

                        public void onError(String p) {
                            // A text ad is shown without its icon; an image ad is nothing
                            // without its image.
                            if (!info.header.equals("")) {
                                show(null);
                            } else {
                                fail();
                            }
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        public void run() {
                            fail();
                        }
                    });
                }
            }
        }).start();
    }

    private void fail() {
        if (loadingLayout != null) {
            progressBar.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            adLayout.setVisibility(View.GONE);
        }
        report("AdFailed");
    }

    /**
     * A null imagePath, or a file BitmapFactory cannot decode, gives a null bitmap: a text ad then
     * shows no icon, and an image ad shows an empty image.
     */
    private void show(String imagePath) {
        if (adLayout == null) {
            // Detached before the views were built.
            return;
        }
        Bitmap bitmap = imagePath != null ? BitmapFactory.decodeFile(imagePath) : null;
        loadingLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        if (!ad.header.equals("")) {
            headerView.setText(ad.header);
            headerView.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.GONE);
            // split takes a regex, so the bar is escaped; "A|B|C" gives three parts, and trailing
            // empty parts are dropped, so "A|" gives just "A".
            descriptions = ad.description.equals("") ? new String[0] : ad.description.split("\\|");
            descriptionIndex = 0;
            // Drops a rotation still pending from an earlier show, so a second show never runs two
            // cycles at once.
            handler.removeCallbacks(descriptionRotator);
            if (descriptions.length > 0) {
                descriptionSwitcher.setCurrentText(descriptions[0]);
                descriptionSwitcher.setVisibility(View.VISIBLE);
                // Posted even for a single part; the rotator then returns at once.
                handler.postDelayed(descriptionRotator, DESCRIPTION_INTERVAL);
            }
            if (bitmap != null) {
                bannerImage.setImageBitmap(bitmap);
                bannerImage.setVisibility(View.VISIBLE);
            }
        } else {
            headerView.setVisibility(View.GONE);
            descriptionSwitcher.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
            adImage.setScaleType(ImageView.ScaleType.FIT_XY);
            adImage.setImageBitmap(bitmap);
            adImage.setVisibility(View.VISIBLE);
        }
        // An empty prompt from getPromptOrDefault opens the ad on the first tap; otherwise the
        // prompt fades in over half a second and waits for a second tap.
        adLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String prompt = ObranorUtils.getPromptOrDefault(context, ad.prompt);
                if (prompt.equals("")) {
                    handler.post(clickRunnable);
                    return;
                }
                promptView.setText(prompt);
                AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(500L);
                promptLayout.setVisibility(View.VISIBLE);
                promptLayout.startAnimation(fadeIn);
            }
        });
        bannerLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promptLayout.setVisibility(View.GONE);
                handler.post(clickRunnable);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                promptLayout.setVisibility(View.GONE);
            }
        });
        adLayout.setVisibility(View.VISIBLE);
        // Sets a flag shared by all banners, read outside this class.
        BannerView.adShown = true;
        report("AdShow");
        // trackShow takes a list, so this ad is wrapped alone and reported with type 1.
        ArrayList<AdInfo> shown = new ArrayList<>();
        shown.add(ad);
        AdEventSender.getInstance(context).trackShow(shown, 1);
    }

    // Records the click and opens the ad's link (bazaar links in the bazaar app, otherwise the
    // ad's click package when it names one).
    private void click() {
        if (ad == null) {
            return;
        }
        // The click is recorded before any attempt to open the link, so it is counted even when
        // opening fails or the link is empty.
        AdEventSender.getInstance(context).trackClick(ad);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The openHomePage flag is read at tap time, so changing it affects banners already on
            // screen.
            if (AdData.openHomePage) {
                intent.setData(Uri.parse(ObranorUtils.resolveUrl(context, "http://adnetwork.example")));
            } else {
                // With no link, AdClick is still reported, but nothing is opened.
                if (ad.link.equals("")) {
                    report("AdClick");
                    return;
                }
                intent.setData(Uri.parse(ad.link));
                if (ad.link.startsWith("bazaar://details?id=")) {
                    intent.setPackage("com.farsitel.bazaar");
                } else if (!ad.clickPackage.equals("")) {
                    intent.setPackage(ad.clickPackage);
                }
            }
            context.startActivity(intent);
            report("AdClick");
        } catch (Exception e) {
            report("AdFailed");
        }
    }
}
