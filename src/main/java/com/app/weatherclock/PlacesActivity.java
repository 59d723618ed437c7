/*
 * Shows the user's saved cities in a list, opens the city-adding screen, and fills ad containers
 * from several ad networks, each turned on or off by settings read through PrefClass. onCreate
 * binds the views, installs the static reload handler, builds the list from DatabaseClass and
 * schedules showAd after a delay taken from settings. showAd starts every network whose flag is 1.
 * When Adad, SelneMex, Obranor, Tapsell or Magnet reports a failure, its callback calls
 * showAlternateAd, which starts one fallback network chosen by the "alternatead7" setting. The
 * load callbacks store the ad views and animations in fields, and stopAnimations cancels those on
 * pause.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class PlacesActivity extends AppCompatActivity {
    public ArrayList<String> locations = new ArrayList<String>();
    /**
     * Source of every flag, delay, colour, URL and zone id below; an integer flag turns a feature
     * on only when it equals 1.
     */
    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    /**
     * Supplies the city list; its public locations list is cleared by showList before each reload.
     */
    public DatabaseClass db = new DatabaseClass();
    ListView list_location;
    public ArrayList<String> drawer_items = new ArrayList<String>();
    TextView txt_title, txt_add, txt_title_desc;
    RelativeLayout add_btn;
    RelativeLayout l_ad;
    RelativeLayout loadinglayout;
    LinearLayout ads_parent;
    /**
     * Per-network ad containers from the layout; the show methods add children to them and make
     * them visible.
     */
    RelativeLayout selnemex, adad, dgad, l_hava_ad, obranor;
    WebView hava_ad_webview;
    RelativeLayout magnetNativeBanner;
    TextView tapsell_title, tapsell_desc;
    TextView magnet_title, magnet_desc;
    /**
     * Set only inside the Tapsell and Magnet load callbacks, so they stay null until an ad
     * arrives; stopAnimations checks for null before using them.
     */
    ImageView ad_next, magnet_ad_next;
    /**
     * Shared by Tapsell and Magnet: whichever ad is styled last overwrites it, and stopAnimations
     * cancels that one object through both views.
     */
    Animation nextAnim;
    Animation titleAnim;
    public static Handler mHandler;
    /**
     * Created with the activity on the main thread, so the delayed showAd runs on the UI thread;
     * onDestroy removes anything still pending.
     */
    final Handler adhandler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        // Both fonts are loaded from the app's assets and used for the title and the add-button
        // text.
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        add_btn = (RelativeLayout) findViewById(R.id.add_btn);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_add = (TextView) findViewById(R.id.txt_add);
        l_ad = (RelativeLayout) findViewById(R.id.l_ad);
        ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout) findViewById(R.id.selnemex);
        adad = (RelativeLayout) findViewById(R.id.adad);
        dgad = (RelativeLayout) findViewById(R.id.dgad);
        obranor = (RelativeLayout) findViewById(R.id.obranor);
        magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);
        hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);


        // Installed before the list is built, so a reload message sent from elsewhere can reach
        // this screen as soon as it exists.
        initHandler();

        list_location = (ListView) findViewById(R.id.list_location);
        // list_location must be bound on the line above, because showList sets the adapter on it
        // directly.
        showList();

        txt_title.setText("شهرها");
        txt_add.setText("اضافه کردن شهر جدید");
        txt_title.setTypeface(facebold);
        txt_add.setTypeface(face);

        // The help dialog appears only while the stored help flag is 0; setting it to 1 right
        // after keeps it from showing on later visits.
        if (pref.getHelpPlaces(PlacesActivity.this) == 0) {
            alert("در این بخش می توانید شهر های دلخواه خود را به نرم افزار اضافه نمایید و همچنین شهرهایی که قبلا اضافه نموده اید را مشاهده و مدیریت نمایید. نکته قابل توجه در این بخش اینست که در صورتی که تعداد شهر های انتخاب شده شما در این بخش زیاد باشد، در صورتی که سرعت اینترنت شما مناسب نباشد ممکن است در دریافت و به روز رسانی اطلاعات با مشکل مواجه شوید چرا که در این حالت هر بار در هنگام به روز رسانی اطلاعات بیشتری را از اینترنت دریافت خواهید نمود. پس با تعدیل تعداد شهر های انتخابی می توانید تجربه بهتری از کار کردن با نرم افزار داشته باشید.");
            pref.setHelpPlaces(PlacesActivity.this, 1);
        }
        // The delay is the "v2_addelay7" setting in milliseconds, so ads start only after the list
        // is on screen; a pending run is dropped in onDestroy.
        adhandler.postDelayed(new Runnable() {
            public void run() {
                showAd();
            }
        }, pref.getSettingV2_int(PlacesActivity.this, "v2_addelay7"));
        // The new-city screen opens only in onAnimationEnd, so the button's press animation always
        // finishes first; setCityAdd(0) is stored before the launch, and the launch uses request
        // code 0.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(
                        PlacesActivity.this,
                        R.anim.listanim);
                anim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        pref.setCityAdd(PlacesActivity.this, 0);
                        Intent intent = new Intent(PlacesActivity.this, NatCityActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
                add_btn.startAnimation(anim);

            }
        });
    }

    /**
     * Rebuilds the list from the database. It runs from onCreate and whenever mHandler receives
     * what == 1. The old adapter is detached and db.locations cleared before getLocations is
     * called, and a new PlacesAdapter wraps the list that call returns.
     */
    public void showList() {
        list_location.setAdapter(null);
        db.locations.clear();
        PlacesAdapter adapter = new PlacesAdapter(PlacesActivity.this, R.layout.places_item_list, db.getLocations(PlacesActivity.this));
        list_location.setAdapter(adapter);
    }

    /**
     * mHandler is static, so other classes can send what == 1 to reload the list. It is replaced
     * in every onCreate, so messages reach the last created PlacesActivity, and dropped in
     * onDestroy. Other what values are ignored. The handler is bound to the Looper of the thread
     * running onCreate.
     */
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showList();
                        break;
                }

            }
        };

    }

    /**
     * Shows msg in a one-button dialog; the button's listener is empty, so pressing it only closes
     * the dialog.
     */
    void alert(String msg) {
        AlertDialog bld = new AlertDialog.Builder(PlacesActivity.this).create();
        bld.setMessage(msg);
        bld.setIcon(android.R.drawable.ic_menu_info_details);
        bld.setButton(DialogInterface.BUTTON_POSITIVE, " قبول ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        bld.show();
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");

        // The message and button views can be found only after show() has built the dialog, which
        // is why styling comes after show(); if either lookup is null, no styling is applied.
        TextView textView = (TextView) bld.findViewById(android.R.id.message);
        TextView button1 = (TextView) bld.findViewById(android.R.id.button1);

        if (textView != null && button1 != null) {
            textView.setTypeface(face);
            button1.setTypeface(face);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.parseColor("#565656"));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Ad animations are cancelled when the screen leaves the foreground, and the banner re-enable
     * check in newActivity runs again.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopAnimations();
        newActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Havashenas.runningCounter is reset to 0 on every return to the foreground, before the
        // banner check.
        Havashenas.runningCounter = 0;
        newActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ads still waiting for their delay are not shown on a closed screen.
        adhandler.removeCallbacksAndMessages(null);
        // Other classes' list reloads no longer reach (and keep) this closed screen.
        mHandler = null;
    }

    @Override
    public void onBackPressed() {
        // With the flag at 1 this method does not finish the activity itself: showAdadFull's
        // listener calls finish() once the interstitial fails to load or is closed. Otherwise the
        // screen closes with RESULT_OK and an empty Intent.
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_fulladad7") == 1) {
            showAdadFull();
        } else {
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * Re-enables Adad banners only when both "v2_adad7" and "v2_newactivity" are 1. Any exception
     * from Adad is printed and ignored, so the lifecycle callbacks that call this keep going.
     */
    public void newActivity() {
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_adad7") == 1 && pref.getSettingV2_int(PlacesActivity.this, "v2_newactivity") == 1) {
            try {
                Adad.enableBannerAds();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Checks each network flag on its own, so several banners and full-screen ads can start in the
     * same call. The web banner also needs pref.isOnline. The full-screen SelneMex, Dgad, Obranor
     * and Magnet calls each have their own catch, so an exception there does not stop the checks
     * that follow.
     */
    public void showAd() {
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_hava_ad_7") == 1 && pref.isOnline(PlacesActivity.this)) {
            havashenasAd();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_tapsell_native_7") == 1) {
            showTapsellBanner();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_click7") == 1) {
            showSelneMexBanner();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_fullclick7") == 1) {
            try {
                SelneMexFullAd myads = new SelneMexFullAd(PlacesActivity.this, "YOUR_SELNEMEX_APP_ID");
                myads.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_adad7") == 1) {
            showAdadBanner();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_dg7") == 1) {
            showDgBanner();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_obranor_7") == 1) {
            showObranorBanner();
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_fulldg7") == 1) {
            try {
                Dgad.showRandomPopup(PlacesActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_full_obranor_7") == 1) {
            try {
                Obranor.showFullAd(PlacesActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (pref.getSettingV2_int(PlacesActivity.this, "v2_magnet_native_7") == 1) {
            try {
                showMagnetBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows one fallback network picked by "alternatead7": 0 web banner, 1 Adad, 2 Dgad, 3
     * SelneMex, 4 Obranor, 5 Tapsell, 6 Magnet. Any other value shows nothing. The failure callbacks
     * of several networks call this with their own number as failed; when the index names the
     * network that just failed, nothing is asked, so a network without ads is not asked again.
     */
    public void showAlternateAd(int failed) {
        // Example: with the setting at 5, a SelneMex failure (3) loads a Tapsell banner. If
        // Tapsell then finds no ad, it calls this with 5, which equals the setting and returns, so
        // the chain stops after one fallback. A fallback to the web banner (0) skips the online
        // check that showAd does.
        int alternate = pref.getSettingV2_int(PlacesActivity.this, "alternatead7");
        if (alternate == failed) {
            return;
        }
        if (alternate == 0) {
            havashenasAd();
        } else if (alternate == 1) {
            showAdadBanner();
        } else if (alternate == 2) {
            showDgBanner();
        } else if (alternate == 3) {
            showSelneMexBanner();
        } else if (alternate == 4) {
            showObranorBanner();
        } else if (alternate == 5) {
            showTapsellBanner();
        } else if (alternate == 6) {
            showMagnetBanner();
        }
    }

    /**
     * Configures and loads the web banner on the WebView's own queue, so the work runs on the UI
     * thread whichever thread calls this. The page address is the "hava_ad_url" setting, and the
     * banner container stays hidden until the page finishes.
     */
    public void havashenasAd() {
        try {
            hava_ad_webview.post(new Runnable() {
                @Override
                public void run() {
                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);
                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);
                    hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(), "hava_ad_url"));
                    hava_ad_webview.setWebViewClient(new WebViewClient() {
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                            // Every link tap is handled here and true is returned, so the WebView
                            // itself never leaves the ad page.
                            String real_url = null;
                            try {
                                // Decoding lets a percent-encoded "{{" and "}}" still be
                                // recognised; the external-link branch below opens the URL as it
                                // arrived, not the decoded one.
                                real_url = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            assert real_url != null;
                            // A class name wrapped in {{ }} opens that activity of the app
                            if (real_url.contains("{{")) {
                                // Takes the text between the first "{{" and the last "}}", e.g.
                                // "{{com.app.weatherclock.NatCityActivity}}" gives
                                // "com.app.weatherclock.NatCityActivity". With no "}}" after the
                                // "{{" the name is empty, so the link opens nothing.
                                String class_name = real_url.substring(real_url.indexOf("{{") + 2, Math.max(real_url.indexOf("{{") + 2, real_url.lastIndexOf("}}")));
                                try {
                                    // appActivityClass accepts only Activity classes in this app's
                                    // package; anything else is thrown as ClassNotFoundException,
                                    // printed, and the tap opens nothing.
                                    Intent intent = new Intent(getApplicationContext(), appActivityClass(class_name));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    // No installed app opens this link, so the tap does nothing.
                                }
                            }
                            return true;
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The banner is revealed only after the page has loaded, so a
                            // half-loaded or blank ad is never shown.
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            // This overload receives main-frame and sub-resource errors alike, and
                            // any of them hides the whole banner container.
                            l_hava_ad.setVisibility(View.GONE);
                        }


                    });
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns a name taken from an ad link into a class, accepting only Activity subclasses in this
     * class's own package. Both refusals throw ClassNotFoundException, so the caller's single
     * catch covers them along with names that do not exist.
     */
    private Class<?> appActivityClass(String class_name) throws ClassNotFoundException {
        String own_name = PlacesActivity.class.getName();
        // The prefix keeps its trailing dot, "com.app.weatherclock.", so a name such as
        // "com.app.weatherclockx.Main" fails the check; "java.lang.String" and the empty name fail
        // it too.
        String app_package = own_name.substring(0, own_name.lastIndexOf('.') + 1);
        if (!class_name.startsWith(app_package)) {
            throw new ClassNotFoundException(class_name);
        }
        // initialize=false loads the class without running its static initializers, so only the
        // type check below runs before the class is accepted.
        Class<?> cls = Class.forName(class_name, false, PlacesActivity.class.getClassLoader());
        // Example: "com.app.weatherclock.PrefClass" passes the prefix check, loads, and is
        // rejected here because it is not an Activity.
        if (!Activity.class.isAssignableFrom(cls)) {
            throw new ClassNotFoundException(class_name);
        }
        return cls;
    }

    /**
     * Requests a native text ad into the tapsell_native_text layout on the UI thread, using the
     * "places_zone_id" setting. Only onNoAdAvailable falls back to another network; a missing
     * network is just logged and onError does nothing.
     */
    public void showTapsellBanner() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);

                TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
                        .setContentViewTemplate(R.layout.tapsell_native_text_template);

                builder.loadAd(PlacesActivity.this, pref.getSettingV2_string(getApplicationContext(),"places_zone_id"), adParent, new TapsellNativeBannerAdLoadListener() {
                    @Override
                    public void onNoAdAvailable() {
                        showAlternateAd(5);
                    }

                    @Override
                    public void onNoNetwork() {
                        Log.d("Tapsell", "No Network Available");
                    }

                    @Override
                    public void onRequestFilled(View adReadyView, ViewGroup parent) {
                        // The container is made visible and the ready ad view is attached first,
                        // because the title, description and background views below are looked up
                        // inside that attached view.
                        adParent.setVisibility(View.VISIBLE);
                        parent.addView(adReadyView);
                        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
                        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

                        tapsell_title = (TextView) parent.findViewById(R.id.tapsell_nativead_title);
                        tapsell_desc = (TextView) parent.findViewById(R.id.tapsell_nativead_description);
                        LinearLayout tapsell_back = (LinearLayout) parent.findViewById(R.id.tapsell_back);
                        RelativeLayout tapsell_next_back = (RelativeLayout) parent.findViewById(R.id.tapsell_next_back);
                        ad_next = (ImageView) parent.findViewById(R.id.ad_next);

                        // Each colour setting must be a string that Color.parseColor accepts, such
                        // as "#RRGGBB".
                        tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_title_color_7")));
                        tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_desc_color_7")));
                        tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_back_color_7")));
                        tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_tapsell_next_back_color_7")));

                        tapsell_title.setTypeface(facebold);
                        tapsell_desc.setTypeface(face);

                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_icon") == 1) {
                            RelativeLayout l_tapsell_icon = (RelativeLayout) parent.findViewById(R.id.l_tapsell_icon);
                            if (l_tapsell_icon != null) {
                                l_tapsell_icon.setVisibility(View.VISIBLE);
                            }
                            RateStarView tapsell_nativead_rating = (RateStarView) parent.findViewById(R.id.tapsell_nativead_rating);
                            if (tapsell_nativead_rating != null) {
                                tapsell_nativead_rating.setStrokeEnabled(false);
                                tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
                                tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
                            }
                        } else {
                            // The body's weight is changed only when the icon is off. Example:
                            // icon off and sponsored label off gives 29 here, then 29 + 1 = 30
                            // below; icon on and label off gives the layout's own weight plus 1.
                            LinearLayout l_tapsell_body = (LinearLayout) parent.findViewById(R.id.l_tapsell_body);
                            if (l_tapsell_body != null) {
                                LinearLayout.LayoutParams lp_body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp_body.weight = 29;
                                l_tapsell_body.setLayoutParams(lp_body);
                            }
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_sponsored") == 1) {
                            RelativeLayout l_sponsored = (RelativeLayout) parent.findViewById(R.id.l_sponsored);
                            if (l_sponsored != null) {
                                l_sponsored.setVisibility(View.VISIBLE);
                            }
                        } else {
                            LinearLayout l_tapsell_body = (LinearLayout) parent.findViewById(R.id.l_tapsell_body);
                            if (l_tapsell_body != null) {
                                LinearLayout.LayoutParams lp_body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                lp_body.weight = ((LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams()).weight + 1;
                                l_tapsell_body.setLayoutParams(lp_body);
                            }
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_next_anim") == 1) {
                            nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                            // Kept in nextAnim and titleAnim so that stopAnimations can cancel
                            // them in onPause.
                            ad_next.setAnimation(nextAnim);
                        }
                        if (pref.getSettingV2_int(getApplicationContext(), "v2_tapsell_title_anim") == 1) {
                            titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                            tapsell_title.setAnimation(titleAnim);
                        }

                    }

                    @Override
                    public void onError(String error) {

                    }
                });
            }
        });
    }

    /**
     * Builds a native ad view from magnet_native_template and loads it into magnetNativeBanner
     * with the "magnet_places_zone_id" setting. A BadImplementationException while building the
     * binder is only logged, leaving the binder null. onReceive styles the ad from settings, and
     * onFail falls back to another network.
     */
    public void showMagnetBanner() {
        //view binder
        MagnetNativeViewBinder magnetNativeViewBinder = null;
        try {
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

        //inflate your desired views
        LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnet_native_template, null);


        MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(this);

        //binding view binder to native view
        magnetNativeContentad.buildNativeAdView(nativeLayout, magnetNativeViewBinder);
        magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int i, String s) {

            }

            @Override
            public void onReceive() {
                // These lookups search the whole activity, not nativeLayout; all five views must
                // be found, or the ad is left unstyled.
                magnet_title = (TextView) findViewById(R.id.native_title);
                magnet_desc = (TextView) findViewById(R.id.native_description);
                LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
                RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
                magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);


                // The rules below match the Tapsell ones: colours come from settings, the body
                // weight becomes 29 when the icon is off, and it gains 1 when the sponsored label
                // is off.
                if (magnet_title != null && magnet_desc != null && magnet_back != null && magnet_next_back != null && magnet_ad_next != null) {
                    magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_title_color_7")));
                    magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_desc_color_7")));
                    magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_back_color_7")));
                    magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(), "v2_magnet_next_back_color_7")));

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

                    if (pref.getSettingV2_int(getApplicationContext(), "v2_magnet_icon") == 1) {
                        RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                        if (l_magnet_icon != null) {
                            l_magnet_icon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if (l_magnet_body != null) {
                            LinearLayout.LayoutParams lp_body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp_body.weight = 29;
                            l_magnet_body.setLayoutParams(lp_body);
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
                            LinearLayout.LayoutParams lp_body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            lp_body.weight = ((LinearLayout.LayoutParams) l_magnet_body.getLayoutParams()).weight + 1;
                            l_magnet_body.setLayoutParams(lp_body);
                        }
                    }
                }

            }

            @Override
            public void onFail(int i, String s) {
                showAlternateAd(6);
            }

            @Override
            public void onClose() {

            }
        });

        //call the contentAd load method
        magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(), "magnet_places_zone_id"), magnetNativeBanner);

    }

    /**
     * Inflates the SelneMex layout into its container and makes it visible, then listens on the
     * banner it holds. Passing ads_parent with attach=false only supplies layout parameters; the
     * view is actually added to selnemex. "No ads" falls back with 3, and any exception during
     * setup is printed.
     */
    public void showSelneMexBanner() {
        try {
            View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
            selnemex.addView(child);
            selnemex.setVisibility(View.VISIBLE);

            // Looked up across the whole activity, so it finds the banner from the layout just
            // added.
            final Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
            selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {
                @Override
                public void onLoadFinished() {

                }

                @Override
                public void onNoAds(int errorCode, String description) {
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

    /**
     * Adds an Adad banner to its container on the UI thread. The container is shown before the
     * load result is known, and a load failure falls back with 1.
     */
    public void showAdadBanner() {
        try {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AdListener mAdListener = new AdListener() {

                        @Override
                        public void onAdLoaded() {
                        }

                        @Override
                        public void onAdFailedToLoad() {
                            showAlternateAd(1);
                        }

                        @Override
                        public void onMessageReceive(JSONObject jsonObject) {

                        }

                        @Override
                        public void onRemoveAdsRequested() {

                        }
                    };
                    adad.setVisibility(View.VISIBLE);
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(PlacesActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);

                    // With "v2_adadhide7" at 1, a 45 by 95 pixel box is placed at the banner's
                    // top-left corner, holding the close image at margins of 10 and 4.
                    if (pref.getSettingV2_int(PlacesActivity.this, "v2_adadhide7") == 1) {
                        ImageView img = new ImageView(PlacesActivity.this);
                        RelativeLayout rl = new RelativeLayout(PlacesActivity.this);
                        RelativeLayout.LayoutParams rl_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rl_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        rl_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        rl_params.leftMargin = 10;
                        rl_params.topMargin = 4;

                        RelativeLayout.LayoutParams rl_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rl_params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        rl_params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

                        rl_params2.height = 95;
                        rl_params2.width = 45;
                        // The close drawable is found by name; getIdentifier returns 0 when there
                        // is no such resource, and setImageResource(0) then shows no image.
                        final int id = getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        img.setImageResource(id);
                        adad.addView(rl, rl_params2);
                        rl.addView(img, rl_params);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // nextInt(2) returns 0 or 1 with equal chance: 1 hides the whole
                                // Adad container, 0 only runs the banner re-enable check. A tap on
                                // the surrounding box always runs the check.
                                Random rand = new Random();
                                int rand_int1 = rand.nextInt(2) + 0;
                                if (rand_int1 == 1) {
                                    adad.setVisibility(View.GONE);
                                } else {
                                    newActivity();
                                }
                            }
                        });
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

    /**
     * Inflates the Dgad layout into its container and shows it. There is no failure callback here,
     * so Dgad never triggers a fallback.
     */
    public void showDgBanner() {
        try {
            if (dgad != null) {
                View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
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
                // The listener is registered before the Obranor layout is inflated and added, so
                // it is in place before that banner can report anything. Clicks are tracked
                // through Havashenas.
                Obranor.setListener(this, new ObranorListener() {
                    @Override
                    public void AdReq() {
                    }

                    @Override
                    public void AdPrepare() {
                    }

                    @Override
                    public void AdShow() {
                    }

                    @Override
                    public void AdClick() {
                        Havashenas.getInstance().trackEvent("Advertisement", "Obranor Banner", "");
                    }

                    @Override
                    public void AdFailed() {
                        // The fallback (never Obranor itself) runs first and the Obranor container is
                        // hidden afterwards.
                        showAlternateAd(4);
                        obranor.setVisibility(View.GONE);
                    }
                });
                View child = getLayoutInflater().inflate(R.layout.obranor, ads_parent, false);
                obranor.addView(child);
                obranor.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prepares an Adad interstitial for the back press; the listener shows it once and finishes
     * the activity when loading fails or the ad is closed. If preparing throws, the exception is
     * printed and the screen stays open, so another back press tries again.
     */
    public void showAdadFull() {
        try {
            // A one-element array, because the anonymous listener can capture only final locals
            // but still needs a counter it can change.
            final int[] adControl = {0};
            final InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

                @Override
                public void onAdLoaded() {
                    try {
                        // Show the interstitial only once
                        if (adControl[0] == 0) {
                            Adad.showInterstitialAd(getApplicationContext());
                            adControl[0] = adControl[0] + 1;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad() {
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
            Adad.prepareInterstitialAd(mAdListenerAdad);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called from onPause. It cancels each shared animation and clears it from whichever ad views
     * exist; a view that was never loaded is null and skipped. Because nextAnim and titleAnim are
     * shared, the Tapsell and Magnet checks cancel the same objects twice, which has no further
     * effect.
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
