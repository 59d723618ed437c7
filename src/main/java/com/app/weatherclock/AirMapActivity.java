/*
 * Shows an air-quality map: each station passed in by the starting Intent becomes a coloured
 * marker on a Google Map, and ad banners from several networks fill the rest of the screen.
 * onCreate reads the Intent extras, checks that the device is online and has Google Play Services,
 * then asks the map fragment for the map. onMapReady starts showMapAsyn, which parses the station
 * string off the main thread and then adds the markers and moves the camera on the main thread.
 * Separately, showAd runs once after a delay taken from a setting. Each network it enables that
 * reports no ad calls showAlternateAd, which can show one configured fallback network.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnemex.Banner;
import com.selnemex.SelneMexAdListener;
import com.selnemex.SelneMexFullAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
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
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class AirMapActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * stations is the raw station string that jsonClass parses. c_lat and c_lng hold text that is
     * later parsed with Double.parseDouble, so when present they must be decimal numbers such as
     * "35.7". Any of the three can be null when the starting Intent lacks that extra.
     */
    String stations, c_lat, c_lng;
    /**
     * Assigned only in onMapReady, so it is null until the map is ready; showMapAsyn, which uses
     * it, is started only from there.
     */
    GoogleMap mMap;
    public PrefClass pref = new PrefClass();
    RelativeLayout loadinglayout;
    ImageView loading_img,ad_next,magnet_ad_next;
    Animation nextAnim,titleAnim;
    /**
     * Containers from the layout, one per banner network; each show method adds its network's view
     * into the matching container and makes it visible.
     */
    RelativeLayout selnemex,adad,dgad,obranor,magnetNativeBanner,l_ad,l_map,l_hava_ad;
    LinearLayout ads_parent;
    TextView tapsell_title, tapsell_desc,magnet_title, magnet_desc;
    WebView hava_ad_webview;
    /**
     * Written by showMapAsyn.doInBackground on a worker thread and read in onPostExecute on the
     * main thread; AsyncTask orders those two calls.
     */
    ArrayList<AqiMapData> map_stations = new ArrayList<>();
    /**
     * Created during field setup on the main thread, so showAd's delayed Runnable runs on the main
     * thread; onDestroy clears it.
     */
    final Handler adhandler = new Handler();

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below need the layout in place; findViewById returns null for any id
        // that layout lacks.
        setContentView(R.layout.activity_air_map);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        l_ad = (RelativeLayout) findViewById(R.id.l_ad);
        ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout) findViewById(R.id.selnemex);
        adad = (RelativeLayout) findViewById(R.id.adad);
        dgad = (RelativeLayout) findViewById(R.id.dgad);
        obranor = (RelativeLayout) findViewById(R.id.obranor);
        magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);
        hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);
        // Status bar colouring exists only from Lollipop on, so older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(AirMapActivity.this, R.color.AppBlue));
        }

        // Keys must match the extras set by whatever starts this screen; a missing extra leaves
        // the field null rather than failing.
        stations = getIntent().getStringExtra("STATIONDATA");
        c_lat = getIntent().getStringExtra("C_LAT");
        c_lng = getIntent().getStringExtra("C_LNG");

        pref.setAirMapAnim(this, 1);

        // The delay is a setting value in milliseconds; for example 3000 shows the ads three
        // seconds after the screen is created, whether or not the map has loaded yet.
        adhandler.postDelayed(new Runnable() {
            public void run() {
                showAd();
            }
        }, pref.getSettingV2_int(this, "v2_addelay16"));


        // Offline devices get only a toast: the map is never requested, so onMapReady and the
        // marker task never run, although the delayed ad call above is still scheduled.
        if (pref.isOnline(this)) {
            GoogleApiAvailability api = GoogleApiAvailability.getInstance();
            int resultCode = api.isGooglePlayServicesAvailable(getApplicationContext());
            // A resolvable error, such as an outdated Play Services, opens googleDialog so the
            // user can update; any other error only shows a toast and logs an event. In both cases
            // the map is not requested.
            if (resultCode != ConnectionResult.SUCCESS) {
                if (api.isUserResolvableError(resultCode)) {
                    googleDialog();
                    Havashenas.getInstance().trackEvent("AirMap_Activity", "Map Error-Resolveable", "");
                } else {
                    Toast.makeText(this, "کاربر گرامی، دستگاه شما قابلیت نمایش نقشه را ندارد", Toast.LENGTH_LONG).show();
                    Havashenas.getInstance().trackEvent("AirMap_Activity", "Map Error-Not Resolveable", "");
                }

            } else {
                // Obtain the SupportMapFragment and get notified when the map is ready to be used.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                // getMapAsync calls onMapReady on the main thread once the map exists; this
                // activity is the callback because it implements OnMapReadyCallback.
                mapFragment.getMapAsync(this);
            }
        } else {
            Toast.makeText(this, "اتصال اینترنت یافت نشد", Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map is kept in a field because onPostExecute adds the markers to it later.
        mMap = googleMap;
        Havashenas.getInstance().trackEvent("AirMap_Activity", "Showing Map", "");
        // With no station extra the map shows with no markers and the camera stays where it
        // started.
        if (stations != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // On Honeycomb and later, plain execute() runs tasks one at a time, so the thread
                // pool is used to keep this task from waiting behind other AsyncTasks.
                new showMapAsyn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new showMapAsyn().execute();
            }
        }

    }



    /**
     * bringToFront places the loading overlay above the map and the ad containers; it stays up
     * until stop_loading hides it.
     */
    public void start_loading(){
        loadinglayout.setVisibility(View.VISIBLE);
        loadinglayout.bringToFront();
        rotateLoading();
    }
    /**
     * INVISIBLE keeps the overlay's space in the layout while hiding it; clearAnimation stops the
     * long rotation started in rotateLoading.
     */
    public void stop_loading(){
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }
    public void rotateLoading(){

        // Turns 20000 degrees about the image's centre, roughly 55.5 full turns, spread over the
        // 300000 ms (five minutes) duration set below.
        RotateAnimation secanimation =  new RotateAnimation(0,20000,Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        // Each setInterpolator call replaces the previous one, so the DecelerateInterpolator set
        // last is the one in effect: the spin starts fast and slows down.
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        // fillAfter keeps the final rotation if the five minutes run out before stop_loading
        // clears the animation.
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);

    }
    /**
     * The dialog is built with create() rather than show(), so its buttons are set up first and
     * the text is styled only after show().
     */
    public void googleDialog() {
        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setMessage("خطا: کاربر گرامی، به نظر می‌رسد سرویس گوگل پلی یا همان Google Play Services در گوشی شما به‌روز نیست یا نصب نشده است. برای استفاده بهتر از هواشناس لطفا آخرین نسخه را از بازار یا گوگل پلی دانلود نموده و سپس در بخش حسابهای اندرویدی، وارد حساب گوگل خود شوید.");
        ad.setIcon(android.R.drawable.ic_menu_info_details);
        // The positive button first tries the store app through a market: URI for the Play
        // Services package.
        ad.setButton(AlertDialog.BUTTON_POSITIVE, " نصب کن ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException e) {
                    // If no app handles market: URIs, the same package page opens through the web
                    // store link instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
            }
        });
        // Declining leaves the screen, since the map cannot be shown without Play Services.
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        // show() must come before the lookups below: the dialog's message and button views exist
        // only once it has been shown.
        ad.show();
        // The font comes from the app's assets and is loaded each time the dialog opens.
        Typeface face = Typeface.createFromAsset(this.getAssets(), "yekan.ttf");
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        TextView buttons1 = (TextView) ad.findViewById(android.R.id.button1);
        TextView buttons2 = (TextView) ad.findViewById(android.R.id.button2);
        // All three views must be found before any styling is applied; if one is missing, the
        // dialog keeps its default look.
        if (textView != null && buttons1 != null && buttons2 != null) {
            textView.setTypeface(face);
            buttons1.setTypeface(face);
            buttons2.setTypeface(face);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.parseColor("#565656"));
            buttons1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            buttons2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad animations are stopped when the screen leaves the foreground; newActivity then runs
        // again, just as in onResume.
        stopAnimations();
        newActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets a shared static counter on Havashenas each time this screen comes to the front.
        Havashenas.runningCounter = 0;
        newActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads still waiting for their delay are not shown on a closed screen.
        adhandler.removeCallbacksAndMessages(null);
    }

    public void newActivity() {
        // Both settings must equal 1; they are read through different getters, getSettingV2_int
        // and getSetting. Any exception from the ad library is printed and otherwise ignored.
        if (pref.getSettingV2_int(this, "v2_adad16") == 1 && pref.getSetting(this, "v2_newactivity") == 1) {
            try {
                Adad.enableBannerAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each network is checked against its own setting, so several banners and full-screen ads can
     * show at once; none of these calls waits for another.
     */
    public void showAd() {
        // The in-house web ad also needs a connection, because it loads a URL into a WebView.
        if (pref.getSettingV2_int(this, "v2_hava_ad_16") == 1 && pref.isOnline(this)) {
            havashenasAd();
        }
        if (pref.getSettingV2_int(this, "v2_tapsell_native_16") == 1) {
            showTapsellBanner();
        }
        if (pref.getSettingV2_int(this, "v2_click16") == 1) {
            showSelneMexBanner();
        }
        // Full-screen ads are wrapped in try/catch, so a failure in one network only prints a
        // stack trace and the remaining checks still run.
        if (pref.getSettingV2_int(this, "v2_fullclick16") == 1) {
            try {
                SelneMexFullAd myads = new SelneMexFullAd(this, "YOUR_SELNEMEX_APP_ID");
                myads.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(this, "v2_adad16") == 1) {
            showAdadBanner();
        }
        if (pref.getSettingV2_int(this, "v2_dg16") == 1) {
            showDgBanner();
        }
        if (pref.getSettingV2_int(this, "v2_obranor_16") == 1) {
            showObranorBanner();
        }
        if (pref.getSettingV2_int(this, "v2_fulldg16") == 1) {
            try {
                Dgad.showRandomPopup(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(this, "v2_full_obranor_16") == 1) {
            try {
                Obranor.showFullAd(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(this, "v2_magnet_native_16") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void showAlternateAd(int failed) {
        // Values 0 to 6 select a network; any other value shows nothing. The same fallback is used
        // whichever network failed, but the network that failed (same numbers) is not asked again.
        final int alternatead = pref.getSettingV2_int(this, "alternatead16");
        // Worked example: with alternatead16 set to 5, a failure from Tapsell (5) returns here and
        // nothing is shown, while a failure from Adad (1) falls through and shows the Tapsell
        // banner.
        if (alternatead == failed) {
            return;
        }
        if (alternatead == 0) {
            havashenasAd();
        } else if (alternatead == 1) {
            showAdadBanner();
        } else if (alternatead == 2) {
            showDgBanner();
        } else if (alternatead == 3) {
            showSelneMexBanner();
        } else if (alternatead == 4) {
            showObranorBanner();
        } else if (alternatead == 5) {
            showTapsellBanner();
        } else if (alternatead == 6){
            showMagnetBanner();
        }
    }
    /**
     * The WebView is set up through post() so the work runs on the main thread even when this
     * method is called from an ad library's callback thread.
     */
    public void havashenasAd(){
        try {
            hava_ad_webview.post(new Runnable() {
                @Override
                public void run() {
                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);
                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);
                    // The ad URL comes from the settings; the container stays hidden until
                    // onPageFinished shows it.
                    hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(), "hava_ad_url"));
                    hava_ad_webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                            // The link is decoded before being checked for the {{ marker, while
                            // the plain-link branch below still opens the undecoded url.
                            String decodedUrl = null;
                            try {
                                decodedUrl = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            // assert is skipped unless assertions are enabled, so when decoding
                            // fails decodedUrl stays null and the contains() call below throws.
                            assert decodedUrl != null;
                            // Links carrying {{ClassName}} open that activity of the app
                            if (decodedUrl.contains("{{")) {
                                // Takes the text between the first "{{" and the last "}}" (none
                                // when no "}}" follows, so such a link opens nothing). A
                                // decoded link "x{{com.app.weatherclock.Foo}}" yields
                                // "com.app.weatherclock.Foo". Decoding first lets percent-encoded
                                // braces match too.
                                String className = decodedUrl.substring(decodedUrl.indexOf("{{") + 2, Math.max(decodedUrl.indexOf("{{") + 2, decodedUrl.lastIndexOf("}}")));
                                try {
                                    // Only names that isAppActivity accepts are started; anything
                                    // else, including a ClassNotFoundException, opens nothing.
                                    if (isAppActivity(className)) {
                                        Intent intent = new Intent(getApplicationContext(), Class.forName(className));
                                        startActivity(intent);
                                    }
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Any other link is handed to whatever app handles ACTION_VIEW for
                                // it, such as a browser.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app opens this link, so the tap does nothing.
                                }
                            }
                            // Returning true means the WebView never moves to the tapped page
                            // itself; every link is handled by the code above.
                            return true;
                        }
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The container appears once a page finishes loading, which also
                            // covers pages loaded after the first one.
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            // This overload is called only on API 23 and later; on older versions
                            // a failed load leaves the container as it was.
                            l_hava_ad.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Accepts a class name only if it lies in this class's package or a package under it, can be
     * loaded, and is an Activity subclass.
     */
    private static boolean isAppActivity(String className) {
        String own = AirMapActivity.class.getName();
        // For com.app.weatherclock.AirMapActivity the prefix is "com.app.weatherclock.", so a name
        // like "android.app.Activity" fails the startsWith check at once.
        String base = own.substring(0, own.lastIndexOf('.') + 1);
        if (className == null || !className.startsWith(base)) {
            return false;
        }
        try {
            // Passing false loads the class without running its static initialisers, so checking a
            // name causes no side effects.
            Class<?> cls = Class.forName(className, false, AirMapActivity.class.getClassLoader());
            return Activity.class.isAssignableFrom(cls);
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /**
     * The loader and view work run through runOnUiThread, so this method can be called from showAd
     * or from another network's failure callback.
     */
    public void showTapsellBanner() {
        AirMapActivity.this.runOnUiThread(new Runnable() {

            public void run() {
                // The Tapsell ad is placed in the tapsell_native_text container and shown using
                // the tapsell_native_text_template layout.
                final LinearLayout adParent = (LinearLayout)findViewById(R.id.tapsell_native_text);
                TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
                        .setContentViewTemplate(R.layout.tapsell_native_text_template);
                // The zone id comes from the settings, so the ad slot can change without changing
                // this code.
                String adId = pref.getSettingV2_string(getApplicationContext(), "air_map_zone_id");
                builder.loadAd(AirMapActivity.this, adId, adParent, new TapsellNativeBannerAdLoadListener() {
                    @Override
                    public void onError(String error) {
                    }

                    @Override
                    public void onRequestFilled(View adView, ViewGroup parentView) {
                        // The container is made visible only once an ad has arrived; onError and
                        // onNoNetwork leave it as it was.
                        adParent.setVisibility(View.VISIBLE);
                        parentView.addView(adView);
                        Typeface face = Typeface.createFromAsset(AirMapActivity.this.getAssets(), "yekan.ttf");
                        Typeface facebold = Typeface.createFromAsset(AirMapActivity.this.getAssets(), "iransansblack.ttf");
                        tapsell_title = (TextView)parentView.findViewById(R.id.tapsell_nativead_title);
                        tapsell_desc = (TextView)parentView.findViewById(R.id.tapsell_nativead_description);
                        LinearLayout tapsell_back = (LinearLayout)parentView.findViewById(R.id.tapsell_back);
                        RelativeLayout tapsell_next_back = (RelativeLayout)parentView.findViewById(R.id.tapsell_next_back);
                        ad_next = (ImageView)parentView.findViewById(R.id.ad_next);
                        // Each colour setting must be a string Color.parseColor accepts, such as
                        // "#ffffff"; any other value throws an IllegalArgumentException from this
                        // callback.
                        tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_16")));
                        tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_16")));
                        tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_16")));
                        tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_16")));
                        tapsell_title.setTypeface(facebold);
                        tapsell_desc.setTypeface(face);
                        // With v2_tapsell_icon set to 1 the icon and rating stars are shown;
                        // otherwise the body is widened to fill the space the icon leaves.
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1) {
                            RelativeLayout l_tapsell_icon = (RelativeLayout)parentView.findViewById(R.id.l_tapsell_icon);
                            if (l_tapsell_icon != null) {
                                l_tapsell_icon.setVisibility(View.VISIBLE);
                            }
                            RateStarView tapsell_nativead_rating = (RateStarView)parentView.findViewById(R.id.tapsell_nativead_rating);
                            if (tapsell_nativead_rating != null) {
                                tapsell_nativead_rating.setStrokeEnabled(false);
                                tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
                                tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
                            }
                        } else {
                            LinearLayout l_tapsell_body = (LinearLayout)parentView.findViewById(R.id.l_tapsell_body);
                            if (l_tapsell_body != null) {
                                // Width 0 with a weight lets the body take the space the hidden
                                // icon leaves.
                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // Worked weights: icon hidden gives 29, and with the sponsored
                                // label also hidden the branch below adds 1, making 30.
                                body.weight = 29.0F;
                                l_tapsell_body.setLayoutParams(body);
                            }
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                            RelativeLayout l_sponsored = (RelativeLayout)parentView.findViewById(R.id.l_sponsored);
                            if (l_sponsored != null) {
                                l_sponsored.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LinearLayout l_tapsell_body = (LinearLayout)parentView.findViewById(R.id.l_tapsell_body);
                            if (l_tapsell_body != null) {
                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                                // The new weight builds on the current one: 29 becomes 30 when the
                                // icon branch above has already run, otherwise it is the
                                // template's weight plus 1.
                                body.weight = ((LinearLayout.LayoutParams)l_tapsell_body.getLayoutParams()).weight + 1.0F;
                                l_tapsell_body.setLayoutParams(body);
                            }
                        }
                        // nextAnim and titleAnim are shared with the Magnet banner; whichever
                        // banner loads last owns the fields that stopAnimations cancels.
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                            nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                            ad_next.setAnimation(nextAnim);
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                            titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                            tapsell_title.setAnimation(titleAnim);
                        }
                    }

                    @Override
                    public void onNoAdAvailable() {
                        // 5 is Tapsell's own number in showAlternateAd, so the fallback is skipped
                        // when it is also Tapsell.
                        showAlternateAd(5);
                    }

                    @Override
                    public void onNoNetwork() {
                        Log.d("Tapsell", "No Network Available");
                    }
                });

            }
        });
    }

    /**
     * Builds the ad view from magnet_native_template, registers the listener, and only then calls
     * load, so the listener is in place before any result arrives.
     */
    public void showMagnetBanner(){
        MagnetNativeViewBinder viewBinder = null;
        try {
            viewBinder = new MagnetNativeViewBinder.Builder()
                    .adIndicativeId(R.id.ad_indicative)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .descriptionId(R.id.native_description)
                    .callToActionId(R.id.native_cta)
                    .build();
        } catch (BadImplementationException e) {
            Log.e("Magnet", e.getMessage());
        }

        // The template is inflated with no parent; the library places it in magnetNativeBanner
        // when load runs below.
        LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnet_native_template, null);
        MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(this);
        magnetNativeContentad.buildNativeAdView(nativeLayout, viewBinder);
        magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onReceive() {
                // These views are looked up through the activity, so they are found only once the
                // ad view is attached to this screen's layout.
                magnet_title = (TextView)findViewById(R.id.native_title);
                magnet_desc = (TextView)findViewById(R.id.native_description);
                LinearLayout magnet_back = (LinearLayout)findViewById(R.id.magnet_back);
                RelativeLayout magnet_next_back = (RelativeLayout)findViewById(R.id.magnet_next_back);
                magnet_ad_next = (ImageView)findViewById(R.id.magnet_ad_next);
                // Styling runs only if all five views are found; if one is missing, the ad stays
                // unstyled and nothing fails.
                if (magnet_title != null && magnet_desc != null && magnet_back != null && magnet_next_back != null && magnet_ad_next != null) {
                    magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_16")));
                    magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_16")));
                    magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_16")));
                    magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_16")));
                    Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                    Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");
                    magnet_title.setTypeface(facebold);
                    magnet_desc.setTypeface(face);
                    if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_next_anim") == 1) {
                        nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                        magnet_ad_next.setAnimation(nextAnim);
                    }
                    if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_title_anim") == 1) {
                        titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                        magnet_title.setAnimation(titleAnim);
                    }
                    // Same icon and sponsored-label layout as the Tapsell banner: a hidden icon
                    // gives the body weight 29, and a hidden label adds 1.
                    if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_icon") == 1) {
                        RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                        if (l_magnet_icon != null) {
                            l_magnet_icon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if (l_magnet_body != null) {
                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                            body.weight = 29;
                            l_magnet_body.setLayoutParams(body);
                        }
                    }
                    if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_sponsored") == 1) {
                        RelativeLayout l_magnet_sponsored = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
                        if (l_magnet_sponsored != null) {
                            l_magnet_sponsored.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if (l_magnet_body != null) {
                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                            body.weight = ((LinearLayout.LayoutParams)l_magnet_body.getLayoutParams()).weight + 1.0F;
                            l_magnet_body.setLayoutParams(body);
                        }
                    }
                }

            }

            @Override
            public void onPreload(int i, String s) {

            }

            @Override
            public void onClose() {
            }

            @Override
            public void onFail(int i, String s) {
                // 6 is Magnet's own number in showAlternateAd, so the fallback is skipped when it
                // is also Magnet.
                showAlternateAd(6);
            }

        });

        // The zone id comes from the settings, and magnetNativeBanner is the container the ad is
        // shown in.
        magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(),"magnet_air_map_zone_id"), magnetNativeBanner);
    }

    public void showSelneMexBanner() {
        try {
            // ads_parent supplies only the layout params. attachToRoot is false, so the view is
            // added under selnemex instead.
            View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
            selnemex.addView(child);
            selnemex.setVisibility(View.VISIBLE);
            // The banner is found through the activity, so it must already be attached by the
            // addView above; if it is not found the call below throws, and the catch only prints
            // the trace.
            Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
            selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {
                @Override
                public void onLoadFinished() {

                }

                @Override
                public void onNoAds(int i, String s) {
                    // 3 is SelneMex's own number in showAlternateAd.
                    showAlternateAd(3);
                }

                @Override
                public void onClose() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAdadBanner() {
        try {
            // Runs on the main thread because it creates and attaches views, and it may be called
            // from another network's failure callback.
            AirMapActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    AdListener mAdListener = new AdListener() {
                        @Override
                        public void onAdLoaded() {

                        }

                        @Override
                        public void onAdFailedToLoad() {
                            showAlternateAd(1);
                        }

                        @Override
                        public void onMessageReceive(JSONObject message) {

                        }

                        @Override
                        public void onRemoveAdsRequested() {

                        }
                    };

                    // The container is made visible before any ad has loaded, so it takes its
                    // space even if loading later fails.
                    adad.setVisibility(View.VISIBLE);
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(AirMapActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);
                    // With v2_adadhide16 set to 1, a close image in a fixed-size holder is laid
                    // over the banner's top-left corner.
                    if (pref.getSettingV2_int(AirMapActivity.this, "v2_adadhide16") == 1) {
                        ImageView img = new ImageView(AirMapActivity.this);
                        RelativeLayout rl = new RelativeLayout(AirMapActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        // Margins and the holder's 45 by 95 size below are in raw pixels, so they
                        // look smaller on denser screens.
                        params.leftMargin = 10;
                        params.topMargin = 4;
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.height = 95;
                        params2.width = 45;
                        // The drawable id is looked up by its full resource name; getIdentifier
                        // returns 0 if it does not exist, and then no image is set.
                        int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        img.setImageResource(id);
                        // The holder is added above the banner in the same RelativeLayout, so it
                        // draws on top and takes taps in its area.
                        adad.addView(rl, params2);
                        rl.addView(img, params);

                        // The close button hides the banner only half of the time
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Random rand = new Random();
                                // nextInt(2) returns 0 or 1 with equal odds: 1 hides the Adad
                                // container, and 0 calls newActivity instead.
                                int coin = rand.nextInt(2);
                                if (coin == 1) {
                                    adad.setVisibility(View.GONE);
                                } else {
                                    newActivity();
                                }
                            }
                        });
                        // A tap in the holder outside the image also calls newActivity and never
                        // hides the banner.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                newActivity();
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDgBanner() {
        try {
            // The null check covers a layout without the dgad container; the inflated view
            // supplies the ad, and this method sets no listener, so it never calls
            // showAlternateAd.
            if (dgad != null) {
                View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
                dgad.addView(child);
                dgad.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showObranorBanner() {
        try {
            if (obranor != null) {
                // The listener is set before the banner view is inflated and added, so the library
                // already has it when that view starts loading.
                Obranor.setListener(AirMapActivity.this, new ObranorListener() {
                    @Override
                    public void AdReq() {

                    }

                    @Override
                    public void AdShow() {
                    }

                    @Override
                    public void AdFailed() {
                        // 4 is Obranor's own number in showAlternateAd; the Obranor container is
                        // hidden after the fallback call.
                        showAlternateAd(4);
                        obranor.setVisibility(View.GONE);
                    }

                    @Override
                    public void AdClick() {
                        Havashenas.getInstance().trackEvent("Advertisement", "Obranor Banner", "");
                    }

                    @Override
                    public void AdPrepare() {

                    }
                });
                View child = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
                obranor.addView(child);
                obranor.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Prepares an Adad full-screen ad and closes this screen when it fails to load or when the
     * user closes it.
     */
    public void showAdadFull() {
        try {
            // A one-element array gives the anonymous listener a counter it can change, so the
            // full-screen ad is shown at most once even if onAdLoaded runs again.
            final int[] adControl = {0};
            InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

                @Override
                public void onAdLoaded() {
                    try {
                        if (adControl[0] == 0) {
                            // If showing throws, the counter is not raised and the exception is
                            // only printed.
                            Adad.showInterstitialAd(getApplicationContext());
                            adControl[0]++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
                    finish();
                }

                @Override
                public void onMessageReceive(JSONObject message) {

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
            Adad.prepareInterstitialAd(mAdListenerAdad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each check needs both the animation and its view; a banner that never loaded has a null
     * view, and its block is skipped.
     */
    public void stopAnimations(){
        if(nextAnim != null && ad_next != null) {
            nextAnim.cancel();
            ad_next.clearAnimation();
        }
        if(titleAnim != null && tapsell_title != null) {
            titleAnim.cancel();
            tapsell_title.clearAnimation();
        }
        // nextAnim may already have been cancelled by the Tapsell block above; cancelling it again
        // is harmless, and the Magnet view's animation is still cleared.
        if(nextAnim != null && magnet_ad_next != null) {
            nextAnim.cancel();
            magnet_ad_next.clearAnimation();
        }
        if(titleAnim != null && magnet_title != null) {
            titleAnim.cancel();
            magnet_title.clearAnimation();
        }
    }

    /**
     * Runs in three steps: onPreExecute shows the loading overlay, doInBackground parses stations
     * on a worker thread, and onPostExecute builds the markers and hides the overlay on the main
     * thread.
     */
    class showMapAsyn extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Parsing happens here because it runs off the main thread; the list is handed over
            // through the map_stations field.
            if (stations != null) {
                jsonClass json = new jsonClass();
                map_stations = json.getAQIMapStations(AirMapActivity.this, stations);
            }
            // The Boolean result is always null and onPostExecute ignores it; success is judged
            // only by whether map_stations is null.
            return null;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay stays up until stop_loading at the end of onPostExecute.
            start_loading();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A null list gets a retry toast; an empty list adds no markers and leaves the camera
            // where it was.
            if (map_stations != null) {
                // One icon factory per AQI band, each with its own colour, built once and reused
                // for every marker in that band.
                IconGenerator paakFactory = new IconGenerator(AirMapActivity.this);
                paakFactory.setColor(Color.parseColor("#019c50"));
                paakFactory.setTextAppearance(R.style.iconGenText);
                IconGenerator salemFactory = new IconGenerator(AirMapActivity.this);
                salemFactory.setColor(Color.parseColor("#e2b901"));
                salemFactory.setTextAppearance(R.style.iconGenText);
                IconGenerator tSalemFactory = new IconGenerator(AirMapActivity.this);
                tSalemFactory.setColor(Color.parseColor("#f19113"));
                tSalemFactory.setTextAppearance(R.style.iconGenText);
                IconGenerator nasalemFactory = new IconGenerator(AirMapActivity.this);
                nasalemFactory.setColor(Color.parseColor("#d84132"));
                nasalemFactory.setTextAppearance(R.style.iconGenText);
                IconGenerator bNasalemFactory = new IconGenerator(AirMapActivity.this);
                bNasalemFactory.setColor(Color.parseColor("#6638ff"));
                bNasalemFactory.setTextAppearance(R.style.iconGenText);
                IconGenerator khatarnakFactory = new IconGenerator(AirMapActivity.this);
                khatarnakFactory.setColor(Color.parseColor("#750000"));
                khatarnakFactory.setTextAppearance(R.style.iconGenText);

                // Each station becomes one marker; its lat and lng must be decimal strings, and
                // its aqi an integer string.
                for (int s = 0; s < map_stations.size(); s++) {
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title("نام ایستگاه: " + map_stations.get(s).name);
                    markerOptions.position(new LatLng(Double.parseDouble(map_stations.get(s).lat), Double.parseDouble(map_stations.get(s).lng)));
                    markerOptions.snippet("شاخص آلودگی هوا:" + map_stations.get(s).aqi);
                    // Integer.parseInt accepts only whole numbers such as "120"; a value like
                    // "120.5" or "" throws NumberFormatException.
                    int val = Integer.parseInt(map_stations.get(s).aqi);
                    // Bands are 1–50, 51–100, 101–150, 151–200, 201–250 and above 250. For
                    // example, aqi "120" falls in the third band and gets the orange #f19113 icon.
                    if (val > 0 && val <= 50) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(paakFactory.makeIcon("پاک")));
                        markerOptions.anchor(paakFactory.getAnchorU(), paakFactory.getAnchorV());
                    } else if (val > 50 && val <= 100) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(salemFactory.makeIcon("سالم")));
                        markerOptions.anchor(salemFactory.getAnchorU(), salemFactory.getAnchorV());
                    } else if (val > 100 && val <= 150) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(tSalemFactory.makeIcon("تقریبا سالم")));
                        markerOptions.anchor(tSalemFactory.getAnchorU(), tSalemFactory.getAnchorV());
                    } else if (val > 150 && val <= 200) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(nasalemFactory.makeIcon("ناسالم")));
                        markerOptions.anchor(nasalemFactory.getAnchorU(), nasalemFactory.getAnchorV());
                    } else if (val > 200 && val <= 250) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bNasalemFactory.makeIcon("بسیار ناسالم")));
                        markerOptions.anchor(bNasalemFactory.getAnchorU(), bNasalemFactory.getAnchorV());
                    } else if (val > 250) {
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(khatarnakFactory.makeIcon("خطرناک")));
                        markerOptions.anchor(khatarnakFactory.getAnchorU(), khatarnakFactory.getAnchorV());
                    } else {
                        // Zero or negative values fall through every band and use the green
                        // factory with a different label.
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(paakFactory.makeIcon("نامشخص")));
                        markerOptions.anchor(paakFactory.getAnchorU(), paakFactory.getAnchorV());
                    }
                    // Each marker is anchored at the icon factory's own anchor point, so the icon
                    // sits over the station's position.
                    mMap.addMarker(markerOptions);
                    // The camera move is inside the loop, so it runs once for each station: zoom 8
                    // on the passed centre when both coordinates are present, otherwise zoom 5 on
                    // a fixed point.
                    if (c_lat != null && c_lng != null) {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(c_lat), Double.parseDouble(c_lng)), 8));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(33.112991, 53.419899), 5));
                    }

                }
            } else {
                // The toast asks the user to try again; the screen stays open, with no markers.
                Toast.makeText(AirMapActivity.this, "مشکلی پیش آمده است، دوباره سعی کنید", Toast.LENGTH_LONG).show();
            }
            // Runs in both branches, so the loading overlay is always removed once parsing ends.
            stop_loading();
        }
    }
}
