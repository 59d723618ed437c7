/*
 * Shows one stored notification and, after a delay, places ads from several networks around it.
 * onCreate reads the notification id from preferences, marks that notification read, fills in its
 * title and body, and schedules showAd on adhandler. showAd checks one integer setting per network
 * and calls the matching show method. When a banner reports no ad, its callback passes that
 * network's number to showAlternateAd, which may request one fallback network. pref is the single
 * source of every toggle, color, URL and zone id, and the Tapsell and Magnet callbacks keep their
 * animations in shared fields so onPause can cancel them.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnemex.Banner;
import com.selnemex.SelneMexAdListener;
import com.selnemex.SelneMexFullAd;
import com.magnetadservices.sdk.BadImplementationException;
import com.magnetadservices.sdk.MagnetAdLoadListener;
import com.magnetadservices.sdk.MagnetNativeContentAd;
import com.magnetadservices.sdk.MagnetNativeViewBinder;

import ir.adad.client.AdListener;
import ir.adad.client.Adad;
import ir.adad.client.InterstitialAdListener;
import ir.dgad.Dgad;
import ir.obranor.Obranor;
import ir.obranor.ObranorListener;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoadListener;
import ir.tapsell.sdk.nativeads.android.TapsellNativeBannerAdLoader;
import ir.tapsell.sdk.nativeads.views.RateStarView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

import org.json.JSONObject;

/**
 * Activity for a single notification: the body comes from db, and every ad slot starts hidden and
 * is made visible only by the show method that fills it.
 */
public class NotifContentActivity extends AppCompatActivity {

    /**
     * Every ad switch, color string, URL and zone id below is read through pref at the moment of
     * use, not cached, so a changed setting takes effect on the next call.
     */
    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    /**
     * Supplies the notification's title and body and records that it was read, always keyed by the
     * id stored in preferences.
     */
    public DatabaseClass db = new DatabaseClass();

    /**
     * tapsell_title and magnet_title stay null until their network delivers an ad, which is why
     * stopAnimations checks each one before using it.
     */
    TextView title, txt_title, txt_notif_content, tapsell_title, tapsell_desc, magnet_desc, magnet_title;
    RelativeLayout l_ad, obranor, dgad, selnemex, adad, l_hava_ad, magnetNativeBanner;
    WebView hava_ad_webview;
    LinearLayout ads_parent;
    /**
     * ad_next belongs to the Tapsell template and magnet_ad_next to the Magnet template; both are
     * looked up only inside load callbacks.
     */
    ImageView ad_next, magnet_ad_next;
    /**
     * Tapsell and Magnet share these two fields, so after both load they hold whichever animation
     * was loaded last.
     */
    Animation nextAnim, titleAnim;

    /**
     * Created when the activity is constructed, so it posts to the main thread, where the delayed
     * showAd can touch views.
     */
    final Handler adhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notif_content);

        // setStatusBarColor exists only from Lollipop, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }

        // The id is taken from preferences rather than from the launching Intent, so it must
        // already be stored when this activity starts.
        int current_notif = pref.getCurrentNotif(this);
        // The notification is marked read before it is displayed, so it counts as read even if the
        // body turns out to be empty.
        db.setNotifReaded(getApplicationContext(), current_notif);

        // Both fonts are loaded from assets, and createFromAsset throws if a file is missing,
        // which would stop onCreate.
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        //Ad components
        l_ad = (RelativeLayout) findViewById(R.id.l_ad);
        ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout) findViewById(R.id.selnemex);
        adad = (RelativeLayout) findViewById(R.id.adad);
        dgad = (RelativeLayout) findViewById(R.id.dgad);
        obranor = (RelativeLayout) findViewById(R.id.obranor);
        magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);

        //Init
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_notif_content = (TextView) findViewById(R.id.txt_notif_content);
        title = (TextView) findViewById(R.id.txt_notif_title);

        txt_title.setTypeface(facebold);
        txt_notif_content.setTypeface(face);
        title.setTypeface(face);

        hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);

        txt_title.setText("مرکز پیام");

        //Show Ad
        adhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }}, pref.getSettingV2_int(this,"v2_addelay10"));

        // Title and body are both read with the same id, so together they describe one stored
        // notification.
        String notif_title = db.getNotifTitle(this, current_notif);
        String notif_content = db.getNotifContent(this, current_notif);

        title.setText(notif_title);
        txt_notif_content.setText(notif_content);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        stopAnimations();

        newActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Havashenas.runningCounter = 0;
        newActivity();
    }

    @Override
    public void onBackPressed() {
        if (pref.getSettingV2_int(this,"v2_fulladad5") == 1) {
            showAdadFull();
        }
        else {
            Intent data = new Intent();
            setResult(RESULT_OK,data);
            finish();
        }
    }

    /**
     * Adad.enableBannerAds is called only when both v2_adad5 and v2_newactivity are 1. Any
     * exception it throws is printed and swallowed, so lifecycle callbacks never fail because of
     * it.
     */
    public void newActivity() {
        if (pref.getSettingV2_int(this,"v2_adad5") == 1)
            if (pref.getSettingV2_int(this,"v2_newactivity") == 1)
            try {
                Adad.enableBannerAds();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
    }

    /**
     * Each network has its own independent switch, so any number of banners and full-screen ads
     * can be requested in one pass. The web ad is requested only when pref.isOnline reports a
     * connection.
     */
    public void showAd() {
        if (pref.getSettingV2_int(this,"v2_hava_ad_5") == 1)
            if (pref.isOnline(this))
                havashenasAd();
        if (pref.getSettingV2_int(this,"v2_tapsell_native_5") == 1)
            showTapsellBanner();
        if (pref.getSettingV2_int(this,"v2_click5") == 1)
            showSelneMexBanner();
        if (pref.getSettingV2_int(this,"v2_fullclick5") == 1) {
            try {
                // The full-screen ad is created and shown in one step, and a failure is logged
                // without affecting the later networks.
                SelneMexFullAd myads = new SelneMexFullAd(this, "YOUR_SELNEMEX_APP_ID");
                myads.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(this,"v2_adad5") == 1)
            showAdadBanner();
        if (pref.getSettingV2_int(this,"v2_dg5") == 1)
            showDgBanner();
        if (pref.getSettingV2_int(this,"v2_obranor_5") == 1)
            showObranorBanner();
        // Dgad and Obranor full-screen ads are each wrapped separately, so one throwing does not
        // stop the next request.
        if (pref.getSettingV2_int(this,"v2_fulldg5") == 1) {
            try {
                Dgad.showRandomPopup(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(this,"v2_full_obranor_5") == 1) {
            try {
                Obranor.showFullAd(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Only the Magnet call is wrapped here; the other banner methods catch their own
        // exceptions.
        if (pref.getSettingV2_int(this,"v2_magnet_native_5") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // failed is the network that reported no ad (numbered as below); it is not asked again
    public void showAlternateAd(int failed) {
        // The fallback is one fixed network from the alternatead5 setting. For example, with
        // alternatead5 = 3, a Tapsell no-fill (5) calls showSelneMexBanner, but a SelneMex no-fill
        // (3) returns, so a network is never asked twice in a row. Values outside 0 to 6 request
        // nothing.
        int alternate = pref.getSettingV2_int(this,"alternatead5");

        if (alternate == failed)
            return;
        // Unlike showAd, this branch loads the web ad without checking pref.isOnline first.
        if (alternate == 0)
            havashenasAd();
        else if (alternate == 1)
            showAdadBanner();
        else if (alternate == 2)
            showDgBanner();
        else if (alternate == 3)
            showSelneMexBanner();
        else if (alternate == 4)
            showObranorBanner();
        else if (alternate == 5)
            showTapsellBanner();
        else if (alternate == 6)
            showMagnetBanner();
    }

    /**
     * All WebView work is posted to the view's own queue, so it runs on the UI thread no matter
     * which thread calls this.
     */
    public void havashenasAd() {
        try {
            hava_ad_webview.post(new Runnable() {
                @Override
                public void run() {
                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);
                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);
                    // The page URL comes from the hava_ad_url setting, and JavaScript is switched
                    // on just before it loads.
                    hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(),"hava_ad_url"));
                    hava_ad_webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                            // If decoding throws, url_decode stays null and the contains check
                            // below cannot run.
                            String url_decode = null;
                            try {
                                url_decode = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            assert url_decode != null;

                            // "{{class.Name}}" in the link opens an activity of this app (no
                            // "}}" after the "{{" gives an empty name, which opens nothing)
                            if (url_decode.contains("{{")) {
                                // Worked example: for "a{{b.C}}", indexOf("{{") is 1, so the name
                                // starts at 3; lastIndexOf("}}") is 6, and the substring is "b.C".
                                // Because lastIndexOf is used, the name runs to the last "}}" in
                                // the link.
                                String className = url_decode.substring(url_decode.indexOf("{{") + 2, Math.max(url_decode.indexOf("{{") + 2, url_decode.lastIndexOf("}}")));

                                try {
                                    // Class.forName needs a fully qualified class name. An unknown
                                    // name is only logged, and the WebView stays on its current
                                    // page.
                                    Intent intent = new Intent(getApplicationContext(), Class.forName(className));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // The undecoded url is handed to the system, so the receiving app
                                // gets the link exactly as the page sent it.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app opens this link, so the tap does nothing.
                                }
                            }
                            // Returning true for every link means the WebView never moves to the
                            // tapped page, so the ad frame always keeps its first page.
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The container becomes visible only when loading finishes, so a slow
                            // page never shows a half-drawn frame.
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }

                        // Any load error reported through this overload hides the container again,
                        // even after onPageFinished has made it visible.
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            l_hava_ad.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showTapsellBanner() {
        // The whole request is wrapped in runOnUiThread because the listener changes views and the
        // loader is given adParent directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);

                final TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
                        .setContentViewTemplate(R.layout.tapsell_native_text_template);

                // The Tapsell zone for this screen comes from the notif_zone_id setting.
                final String zoneId = pref.getSettingV2_string(getApplicationContext(),"notif_zone_id");

                final TapsellNativeBannerAdLoadListener adLoadListener = new
                        TapsellNativeBannerAdLoadListener() {

                         @Override
                          public void onRequestFilled(View adView, ViewGroup parentView) {
                            adParent.setVisibility(View.VISIBLE);
                            parentView.addView(adView);

                            Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                            Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

                            tapsell_title = (TextView) parentView.findViewById(R.id.tapsell_nativead_title);
                            tapsell_desc = (TextView) parentView.findViewById(R.id.tapsell_nativead_description);
                            LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
                            RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
                            ad_next = (ImageView) parentView.findViewById(R.id.ad_next);

                            // Each color setting must be a string Color.parseColor accepts, such
                            // as a hash and hex digits; otherwise it throws inside this callback
                            // and the remaining styling is skipped.
                            tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_title_color_5")));
                            tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_desc_color_5")));
                            tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_back_color_5")));
                            tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_next_back_color_5")));

                            tapsell_title.setTypeface(facebold);
                            tapsell_desc.setTypeface(face);

                            // When the icon is hidden, the body takes weight 29 in its row, which
                            // widens it into the icon's space.
                            if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1) {
                                RelativeLayout l_tapsell_icon = (RelativeLayout) parentView.findViewById(R.id.l_tapsell_icon);
                                if (l_tapsell_icon != null)
                                    l_tapsell_icon.setVisibility(View.VISIBLE);

                                RateStarView tapsell_nativead_rating = (RateStarView) parentView.findViewById(R.id.tapsell_nativead_rating);
                                if (tapsell_nativead_rating != null) {
                                    tapsell_nativead_rating.setStrokeEnabled(false);
                                    tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
                                    tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
                                }
                            }
                            else {
                                LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                                if (l_tapsell_body != null) {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.weight = 29;
                                    l_tapsell_body.setLayoutParams(layoutParams);
                                }
                            }

                            // The body grows by one more weight when the sponsored label is
                            // hidden. With icon and label both off, the weight goes 29 then 30.
                            // With the icon on, it is the layout's own weight plus 1.
                            if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                                RelativeLayout l_sponsored = (RelativeLayout) parentView.findViewById(R.id.l_sponsored);
                                if (l_sponsored != null)
                                    l_sponsored.setVisibility(View.VISIBLE);
                            }
                            else {
                                LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                                if (l_tapsell_body != null) {
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                    layoutParams.weight = ((LinearLayout.LayoutParams)l_tapsell_body.getLayoutParams()).weight + 1;
                                    l_tapsell_body.setLayoutParams(layoutParams);
                                }
                            }

                            // The loaded animation is kept in nextAnim and titleAnim so
                            // stopAnimations can cancel it on pause.
                            if (pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_next_anim") == 1) {
                                nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                                ad_next.setAnimation(nextAnim);
                            }

                            if (pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_title_anim") == 1) {
                                titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                                tapsell_title.setAnimation(titleAnim);
                            }
                        }

                        @Override
                        public void onError(String error) {
                        }

                        @Override
                        public void onNoNetwork() {
                            Log.d("Tapsell", "No Network Available");
                        }

                        @Override
                        public void onNoAdAvailable() {
                            // 5 is Tapsell's number in showAlternateAd, so a fallback never asks
                            // Tapsell again.
                            showAlternateAd(5);
                        }
                    };
                    // The loader inflates tapsell_native_text_template into adParent, which stays
                    // hidden until a request is filled.
                    builder.loadAd(NotifContentActivity.this, zoneId, adParent, adLoadListener);
            }
        });
    }

    public void showMagnetBanner() {
        //passing Ad components' Id's to Builder component
        MagnetNativeViewBinder magnetNativeViewBinder = null;
        try {
            // The ids given here must exist in magnet_native_template; the SDK fills those views
            // with the ad's icon, title, description and call to action.
            magnetNativeViewBinder = new MagnetNativeViewBinder.Builder()
                    .adIndicativeId(R.id.ad_indicative)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .descriptionId(R.id.native_description)
                    .callToActionId(R.id.native_cta)
                    .build();
        } catch (BadImplementationException e) {
            Log.e("Magnet", e.getMessage());
        }

        // The template is inflated with no parent and handed to the SDK, which places it; this
        // method never adds it to a layout itself.
        LinearLayout nativeLayout = (LinearLayout) this.getLayoutInflater().inflate(R.layout.magnet_native_template, null);

        // creating the nativeAd object
        MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(this);

        // adding prepared response view to the nativeAd object
        magnetNativeContentad.buildNativeAdView(nativeLayout, magnetNativeViewBinder);

        // setting the load listener to the nativeAd object
        magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int i, String s) {

            }

            @Override
            public void onReceive() {
                // These lookups go through the whole activity, so they find the template's views
                // only once the SDK has attached it under magnetNativeBanner. If any one is
                // missing, styling is skipped entirely.
                magnet_title = (TextView) findViewById(R.id.native_title);
                magnet_desc = (TextView) findViewById(R.id.native_description);
                LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
                RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
                magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);

                if (magnet_title == null || magnet_desc == null || magnet_back == null || magnet_next_back == null || magnet_ad_next == null)
                    return;

                // Same color rule as the Tapsell callback: each setting must parse, or the
                // callback throws here before fonts and animations are applied.
                magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_title_color_5")));
                magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_desc_color_5")));
                magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_back_color_5")));
                magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_next_back_color_5")));

                Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

                magnet_title.setTypeface(facebold);
                magnet_desc.setTypeface(face);

                if (pref.getSettingV2_int(getApplicationContext(),"v2_magnet_next_anim") == 1) {
                    nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                    magnet_ad_next.setAnimation(nextAnim);
                }

                if (pref.getSettingV2_int(getApplicationContext(),"v2_magnet_title_anim") == 1) {
                    titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                    magnet_title.setAnimation(titleAnim);
                }

                // The icon and sponsored branches resize the body with the same weights as
                // Tapsell: 29 without the icon, then plus 1 without the label.
                if (pref.getSettingV2_int(getApplicationContext(),"v2_magnet_icon") == 1) {
                    RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                    if (l_magnet_icon != null)
                        l_magnet_icon.setVisibility(View.VISIBLE);
                }
                else {
                    LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                    if (l_magnet_body != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = 29;
                        l_magnet_body.setLayoutParams(layoutParams);
                    }
                }

                if (pref.getSettingV2_int(getApplicationContext(),"v2_magnet_sponsored") == 1) {
                    RelativeLayout l_magnet_sponsored = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
                    if (l_magnet_sponsored != null)
                        l_magnet_sponsored.setVisibility(View.VISIBLE);
                }
                else {
                    LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                    if (l_magnet_body != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.weight = ((LinearLayout.LayoutParams)l_magnet_body.getLayoutParams()).weight + 1;
                        l_magnet_body.setLayoutParams(layoutParams);
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {
                // 6 is Magnet's number in showAlternateAd, which keeps Magnet from being chosen as
                // its own fallback.
                showAlternateAd(6);
            }

            @Override
            public void onClose() {

            }
        });

        //loading a banner AD with the zone id passed as its arg

        magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(),"magnet_notif_content_zone_id"),magnetNativeBanner);
    }

    public void showSelneMexBanner() {
        try {
            // ads_parent is passed only so the inflated view gets layout params from it; with
            // attachToRoot false, the view is then added to the selnemex container.
            View child = this.getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
            selnemex.addView(child);
            selnemex.setVisibility(View.VISIBLE);
            // The banner is found by id across the whole activity. If the layout lacks it, the
            // listener call throws NullPointerException, which the catch below logs.
            Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
            selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {

                @Override
                public void onLoadFinished() {
                }

                @Override
                public void onNoAds(int i, String s) {
                    // 3 is SelneMex's number, so its own failure never re-requests SelneMex.
                    showAlternateAd(3);
                }

                @Override
                public void onClose() {
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showAdadBanner() {
        try {
            // The banner view is created and added on the UI thread because this method can also
            // be reached from ad SDK callbacks.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdListener mAdListener = new AdListener() {
                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            // 1 is Adad's number in showAlternateAd.
                            showAlternateAd(1);
                        }

                        @Override
                        public void onMessageReceive(JSONObject jsonObject) {

                        }

                        @Override
                        public void onRemoveAdsRequested() {

                        }
                    };
                    // The container is shown before the banner has loaded, so it takes its place
                    // in the layout even if the request later fails.
                    adad.setVisibility(View.VISIBLE);
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(NotifContentActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);

                    // With v2_adadhide5 set to 1, an extra layer with an image is placed over the
                    // banner's top-left corner; the margins and sizes below are fixed pixel
                    // values.
                    if (pref.getSettingV2_int(NotifContentActivity.this,"v2_adadhide5") == 1) {

                        ImageView img = new ImageView(NotifContentActivity.this);
                        RelativeLayout rl = new RelativeLayout(NotifContentActivity.this);

                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.leftMargin = 10;
                        params.topMargin = 4;

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.height = 95;
                        params2.width = 45;

                        // The image is found by resource name at run time rather than through R;
                        // getIdentifier returns 0 when no such drawable exists.
                        int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        img.setImageResource(id);

                        // rl goes into the banner container with params2, and the image goes into
                        // rl with params, so the image sits in rl's top-left corner.
                        adad.addView(rl, params2);
                        rl.addView(img, params);

                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // nextInt(2) returns 0 or 1, so a tap hides the container when it
                                // returns 1 and otherwise calls newActivity.
                                Random random = new Random();
                                int rand = random.nextInt(2) + 0;

                                if (rand == 1)
                                    adad.setVisibility(View.GONE);
                                else
                                    newActivity();
                            }
                        });

                        // A tap on rl outside the image always calls newActivity and never hides
                        // the banner.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                newActivity();
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showDgBanner() {
        try {
            // Nothing is added if the layout has no dgad container; the network's view is the
            // inflated dgad layout itself.
            if (dgad != null) {
                View child = this.getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
                dgad.addView(child);
                dgad.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showObranorBanner() {
        try {
            if (obranor != null) {
                // The listener is registered with Obranor for this activity before the banner
                // layout is inflated and added below.
                Obranor.setListener(this, new ObranorListener() {
                    @Override
                    public void AdShow() {

                    }

                    @Override
                    public void AdReq() {

                    }

                    @Override
                    public void AdFailed() {
                        // 4 is Obranor's number; the fallback is requested first, then the empty
                        // container is hidden.
                        showAlternateAd(4);
                        obranor.setVisibility(View.GONE);
                    }

                    @Override
                    public void AdClick() {
                        // Each banner click is reported as an Advertisement event through
                        // Havashenas.getInstance.
                        Havashenas.getInstance().trackEvent("Advertisement","Obranor Banner", "");
                    }

                    @Override
                    public void AdPrepare() {

                    }
                });
                View child = this.getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
                obranor.addView(child);
                obranor.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showAdadFull() {
        try {
            // A one-element array lets the anonymous listener change the counter. It makes sure
            // the interstitial is shown at most once, even if onAdLoaded fires again.
            final int[] adControl = {0};

            InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        if (adControl[0] == 0) {
                            Adad.showInterstitialAd(getApplicationContext());
                            adControl[0]++;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    // A failed load finishes the activity, so back still leaves the screen, but
                    // this path and the close path below never call setResult.
                    finish();
                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }

                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onInterstitialAdDisplayed() {

                }

                @Override
                public void onInterstitialClosed() {
                    finish();
                }
            };
            // Preparing only starts the load; the ad is shown from onAdLoaded, and the activity
            // stays open until a callback finishes it.
            Adad.prepareInterstitialAd(mAdListenerAdad);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each pair is checked separately because either network may never have loaded. Since nextAnim
     * and titleAnim are shared, one cancel can stop the animation on both banners.
     */
    public void stopAnimations() {
        if (nextAnim != null && ad_next != null) {
            nextAnim.cancel();
            ad_next.clearAnimation();
        }

        if (titleAnim != null && tapsell_title != null) {
            titleAnim.cancel();
            tapsell_title.clearAnimation();
        }

        if (nextAnim != null && magnet_ad_next != null) {
            nextAnim.cancel();
            magnet_ad_next.clearAnimation();
        }

        if (titleAnim != null && magnet_title != null) {
            titleAnim.cancel();
            magnet_title.clearAnimation();
        }
    }
}
