/*
 * Runs the settings screen. It reads stored values through PrefClass and shows the sign-in state,
 * notification switch, temperature unit and wind unit. Each tap writes the new value back and
 * signals MainActivity or NotifService through their static handlers. After a delay taken from a
 * stored setting, showAd checks a series of flags and fills dedicated containers with banners,
 * native ads and full-screen ads from several ad SDKs. When a network reports no ad,
 * showAlternateAd tries one fallback network chosen by a stored number. Animation fields are
 * shared by the Tapsell and Magnet native ads and are stopped in onPause.
 */
package com.app.weatherclock;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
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
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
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
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Every stored value on this screen is read and written through this one instance, passing the
     * activity or application context on each call.
     */
    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    /**
     * These are cached in onCreate only to pick the initial state of each toggle; later taps write
     * to pref directly and leave these fields unchanged. tempunit 1 shows Celsius and any other
     * value shows Fahrenheit; windunit 1 shows km/h and any other value shows mph; notif 0 shows
     * off and any other value shows on.
     */
    int tempunit,windunit,notif;
    /**
     * register holds the stored email; an empty string is treated everywhere as signed out.
     */
    String register,lastupdate;

    LinearLayout register_btn,help_btn;
    TextView txt_title,txt_update,txt_update_desc,txt_register,txt_register_desc,txt_temp,txt_help,
            txt_help_desc,txt_wind,txt_temp_desc,txt_wind_desc,txt_notif,txt_notif_desc;
    /**
     * Each pair works as a toggle: every branch makes one image visible and the other invisible,
     * the visible one marks the current choice, and tapping it switches to the other.
     */
    ImageView notif_on,notif_off,temp_c,temp_f,wind_k,wind_m;

    /**
     * The web-based ad is loaded by havashenasAd; l_hava_ad is its container and is shown only
     * after a page finishes loading.
     */
    WebView hava_ad_webview;
    RelativeLayout l_ad,l_hava_ad;
    /**
     * Both fields are shared by the Tapsell and Magnet native ads, so whichever ad loads last
     * overwrites them; stopAnimations cancels them on every view that may hold them.
     */
    Animation titleAnim,nextAnim;

    LinearLayout ads_parent;
    /**
     * These are the per-network ad containers; each show method inflates or adds its ad view into
     * the matching container and makes it visible.
     */
    RelativeLayout selnemex,adad,dgad,obranor,magnetNativeBanner;

    TextView tapsell_title,tapsell_desc,magnet_title,magnet_desc;
    ImageView ad_next,magnet_ad_next;

    /**
     * The handler is created with the activity on the main thread, so the delayed showAd runs
     * there; onDestroy empties its queue.
     */
    final Handler adhandler = new Handler();



    /**
     * Runs on every return to the screen, so the sign-in row is refreshed after RegisterActivity
     * or HelpActivity closes, using the same label logic as onCreate. Like onPause, it re-enables
     * Adad banners when both flags allow it.
     */
    public void onResume() {
        super.onResume();

        Havashenas.runningCounter = 0;

        newActivity();

        register = pref.getEmail(this);

        if(register.equals("")){
            txt_register_desc.setText("وارد نشده");
            txt_register.setText("ورود به حساب");
        }else{
            txt_register_desc.setText(pref.getEmail(this));
            txt_register.setText("خروج از حساب");
        }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Ads still waiting for their delay are not shown on a closed screen.
        adhandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // setStatusBarColor exists only from API 21, which is why the version check is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this,R.color.AppBlue));
        }

        // The fonts are loaded from assets once here and applied to the static labels; the dialogs
        // and ad callbacks load their own copies.
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        register_btn = (LinearLayout)findViewById(R.id.register_btn);
        help_btn = (LinearLayout)findViewById(R.id.help_btn);
        txt_title = (TextView)findViewById(R.id.txt_title);
        txt_update = (TextView)findViewById(R.id.txt_update);
        txt_update_desc = (TextView)findViewById(R.id.txt_update_desc);
        txt_register = (TextView)findViewById(R.id.txt_register);
        txt_register_desc = (TextView)findViewById(R.id.txt_register_desc);
        txt_help = (TextView)findViewById(R.id.txt_help);
        txt_help_desc = (TextView)findViewById(R.id.txt_help_desc);
        txt_notif = (TextView)findViewById(R.id.txt_notif);
        txt_temp = (TextView)findViewById(R.id.txt_temp);
        txt_wind = (TextView)findViewById(R.id.txt_wind);
        txt_temp_desc = (TextView)findViewById(R.id.txt_temp_desc);
        txt_wind_desc = (TextView)findViewById(R.id.txt_wind_desc);
        txt_notif_desc = (TextView)findViewById(R.id.txt_notif_desc);
        l_ad = (RelativeLayout)findViewById(R.id.l_ad);
        ads_parent = (LinearLayout)findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout)findViewById(R.id.selnemex);
        adad = (RelativeLayout)findViewById(R.id.adad);
        dgad = (RelativeLayout)findViewById(R.id.dgad);
        obranor = (RelativeLayout)findViewById(R.id.obranor);
        magnetNativeBanner = (RelativeLayout)findViewById(R.id.magnetNativeBanner);
        notif_on = (ImageView)findViewById(R.id.notif_on);
        notif_off = (ImageView)findViewById(R.id.notif_off);
        temp_c = (ImageView)findViewById(R.id.temp_c);
        temp_f = (ImageView)findViewById(R.id.temp_f);
        wind_k = (ImageView)findViewById(R.id.wind_k);
        wind_m = (ImageView)findViewById(R.id.wind_m);
        hava_ad_webview = (WebView)findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout)findViewById(R.id.l_hava_ad);

        txt_title.setTypeface(facebold);
        txt_update.setTypeface(face);
        txt_update_desc.setTypeface(face);
        txt_register.setTypeface(face);
        txt_register_desc.setTypeface(face);
        txt_help.setTypeface(face);
        txt_help_desc.setTypeface(face);
        txt_notif.setTypeface(face);
        txt_temp.setTypeface(face);
        txt_wind.setTypeface(face);
        txt_temp_desc.setTypeface(face);
        txt_wind_desc.setTypeface(face);
        txt_notif_desc.setTypeface(face);

        txt_title.setText("تنظیمات");
        txt_update.setText("زمان آخرین به روز رسانی");
        txt_update_desc.setText("-");
        txt_help.setText("راهنما");
        txt_help_desc.setText("راهنمای استفاده از نرم افزار");
        txt_register.setText("ورود به حساب");
        txt_notif.setText("نمایش آگاهساز");
        txt_temp.setText("واحد دمای هوا");
        txt_wind.setText("واحد سرعت باد");

        // These values are read once to set the starting state of each toggle below.
        tempunit = pref.getUnit(this);
        windunit = pref.getSpeedUnit(this);
        notif = pref.getNotifStatus(this);
        register = pref.getEmail(this);
        lastupdate = pref.getLastUpdate(this);

        // String.valueOf displays the text "null" instead of throwing if no last-update value is
        // stored.
        txt_update_desc.setText(String.valueOf(lastupdate));

        // Ads are not requested at once: the delay in milliseconds comes from the v2_addelay8
        // setting, and onDestroy drops the pending run if the screen closes first.
        adhandler.postDelayed(new Runnable() {
            public void run() {
                showAd();
            }
        }, pref.getSettingV2_int(this,"v2_addelay8"));

        if(register.equals("")){

            txt_register_desc.setText("وارد نشده");
            txt_register.setText("ورود به حساب");
        }else{

            txt_register_desc.setText(pref.getEmail(this));
            txt_register.setText("خروج از حساب");
        }

        // Only 0 counts as off; any other stored value shows the switch as on.
        if (notif == 0) {

            notif_on.setVisibility(View.INVISIBLE);
            notif_off.setVisibility(View.VISIBLE);
            txt_notif_desc.setText("خاموش");
        }
        else {

            notif_on.setVisibility(View.VISIBLE);
            notif_off.setVisibility(View.INVISIBLE);
            txt_notif_desc.setText("روشن");
        }

        // Only 1 is Celsius; every other value, including the 2 written by the Celsius tap, shows
        // Fahrenheit.
        if (tempunit == 1) {

            temp_c.setVisibility(View.VISIBLE);
            temp_f.setVisibility(View.INVISIBLE);
            txt_temp_desc.setText("سانتیگراد");
        }
        else {

            temp_c.setVisibility(View.INVISIBLE);
            temp_f.setVisibility(View.VISIBLE);
            txt_temp_desc.setText("فارنهایت");
        }

        // Only 1 is km/h; every other value, including the 2 written by the km/h tap, shows mph.
        if(windunit == 1){

            wind_k.setVisibility(View.VISIBLE);
            wind_m.setVisibility(View.INVISIBLE);
            txt_wind_desc.setText("کیلومتر در ساعت");
        }else{

            wind_k.setVisibility(View.INVISIBLE);
            wind_m.setVisibility(View.VISIBLE);
            txt_wind_desc.setText("مایل در ساعت");
        }

        // The same button signs in or out depending on the email stored at tap time, not on the
        // cached register field.
        register_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // When signed out, RegisterActivity starts with request code 0; onActivityResult
                // updates the labels only when it returns RESULT_OK with a register extra.
                if(pref.getEmail(SettingsActivity.this).equals("")) {

                    Intent intent = new Intent(SettingsActivity.this, RegisterActivity.class);
                    startActivityForResult(intent, 0);
                }else{

                    // When signed in, the user must confirm first; nothing changes unless the
                    // positive button is pressed.
                    AlertDialog ad = new AlertDialog.Builder(SettingsActivity.this).create();
                    ad.setMessage("آیا برای خروج از حساب کاربری خود مطمئن هستید؟");
                    ad.setIcon(android.R.drawable.ic_menu_info_details);

                    // The empty handler still gives the dialog a cancel button; pressing it only
                    // dismisses the dialog.
                    ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {


                        }
                    });

                    ad.setButton(AlertDialog.BUTTON_POSITIVE, " تایید می‌کنم ", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The row is updated at once rather than waiting for onResume.
                            // Clearing both email and phone makes every later getEmail check see
                            // the signed-out empty string.
                            txt_register_desc.setText("وارد نشده");
                            txt_register.setText("ورود به حساب");

                            pref.setEmail(SettingsActivity.this, "");
                            pref.setPhone(SettingsActivity.this, "");

                            Havashenas.getInstance().trackEvent("Settings_Activity", "Signed out", "");
                        }
                    });

                    // The message and button views exist only after show, so the styling must come
                    // after this call; the null check skips all styling if any of the three views
                    // is missing.
                    ad.show();

                    Typeface face = Typeface.createFromAsset(getAssets(),
                            "yekan.ttf");

                    TextView textView = (TextView) ad.findViewById(android.R.id.message);
                    TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
                    TextView button2 = (TextView) ad.findViewById(android.R.id.button2);

                    if (textView != null && button1 != null && button2!=null) {

                        textView.setTypeface(face);
                        button1.setTypeface(face);
                        button2.setTypeface(face);

                        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
                        textView.setTextColor(Color.parseColor("#565656"));
                        button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                        button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
                    }
                }
            }
        });

        // Help mode is set to 1 before HelpActivity starts. Help shares request code 0 with
        // sign-in, but onActivityResult ignores results that lack the register extra.
        help_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    pref.setHelpMode(SettingsActivity.this, 1);

                    Intent intent = new Intent(SettingsActivity.this, HelpActivity.class);

                    startActivityForResult(intent,0);

                    Havashenas.getInstance().trackEvent("Settings_Activity", "Help launched", "");

                }catch(Exception e){

                    e.printStackTrace();
                }
            }

        });

        // Tapping the visible off icon turns notifications on. It stores status 1 and a notify
        // delay of 100, then starts the service if it is not running, or sends message 1 to its
        // handler if it is.
        notif_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                notif_off.setVisibility(View.INVISIBLE);
                notif_on.setVisibility(View.VISIBLE);
                txt_notif_desc.setText("روشن");
                pref.setNotifStatus(SettingsActivity.this, 1);
                pref.setNotifDelay(SettingsActivity.this, 100);

                // Only a fresh start is tracked. A running service is reached through its static
                // handler, and nothing is sent if that handler is null.
                if(!isNotifServiceRunning()){

                    Intent service = new Intent(SettingsActivity.this, NotifService.class);
                    startService(service);

                    Havashenas.getInstance().trackEvent("Settings_Activity", "Notification Enabled", "");

                }else{

                    if(NotifService.mHandler!=null){

                        NotifService.mHandler.sendEmptyMessage(1);
                    }
                }
            }
        });

        // Turning off stores status 0 and stops the service only if it is running, so the tracking
        // event fires only when a running service is actually stopped.
        notif_on.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    notif_on.setVisibility(View.INVISIBLE);
                    notif_off.setVisibility(View.VISIBLE);
                    txt_notif_desc.setText("خاموش");
                    pref.setNotifStatus(SettingsActivity.this, 0);

                    if(isNotifServiceRunning()){

                        Intent service = new Intent(SettingsActivity.this, NotifService.class);
                        stopService(service);

                        Havashenas.getInstance().trackEvent("Settings_Activity", "Notification Disabled", "");
                    }
                }catch(Exception e){

                    e.printStackTrace();
                }
            }
        });

        // temp_c is visible while Celsius is active, so tapping it switches to Fahrenheit and
        // stores unit 2.
        temp_c.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    temp_c.setVisibility(View.INVISIBLE);
                    temp_f.setVisibility(View.VISIBLE);
                    txt_temp_desc.setText("فارنهایت");
                    pref.setUnit(SettingsActivity.this, 2);
                    // Message 5 lets MainActivity react to the new unit. The preference is saved
                    // even when that handler is null, but the event is tracked only when the
                    // handler exists.
                    if(MainActivity.mHandler!=null){

                        MainActivity.mHandler.sendEmptyMessage(5);

                        Havashenas.getInstance().trackEvent("Settings_Activity", "Fahrenheit Enabled", "");
                    }
                }catch(Exception e){

                    e.printStackTrace();
                }
            }
        });

        // This reverses the Celsius tap: it stores unit 1 and shows the Celsius icon again.
        temp_f.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    temp_c.setVisibility(View.VISIBLE);
                    temp_f.setVisibility(View.INVISIBLE);
                    txt_temp_desc.setText("سانتیگراد");
                    pref.setUnit(SettingsActivity.this, 1);
                    if(MainActivity.mHandler!=null){

                        MainActivity.mHandler.sendEmptyMessage(5);

                        Havashenas.getInstance().trackEvent("Settings_Activity", "Celcius Enabled", "");
                    }
                }catch(Exception e){

                    e.printStackTrace();
                }
            }
        });

        // wind_m is visible while mph is active; tapping it stores speed unit 1 and shows km/h.
        wind_m.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try{

                    wind_m.setVisibility(View.INVISIBLE);
                    wind_k.setVisibility(View.VISIBLE);
                    txt_wind_desc.setText("کیلومتر در ساعت");
                    pref.setSpeedUnit(SettingsActivity.this, 1);
                    if(MainActivity.mHandler!=null){

                        MainActivity.mHandler.sendEmptyMessage(5);

                        Havashenas.getInstance().trackEvent("Settings_Activity", "Kilometer Enabled", "");
                    }
                }catch(Exception e){

                    e.printStackTrace();
                }
            }
        });

        // Stores speed unit 2 (mph). Here only the handler call sits inside the try, so the icon
        // swap and the preference write happen before any caught exception.
        wind_k.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                wind_m.setVisibility(View.VISIBLE);
                wind_k.setVisibility(View.INVISIBLE);
                txt_wind_desc.setText("مایل در ساعت");
                pref.setSpeedUnit(SettingsActivity.this, 2);
                if(MainActivity.mHandler!=null){

                    try{

                        MainActivity.mHandler.sendEmptyMessage(5);

                        Havashenas.getInstance().trackEvent("Settings_Activity", "Miles Enabled", "");

                    }catch(Exception e){

                        e.printStackTrace();
                    }
                }
            }
        });

        // Google Play Services is checked once, on creation. The explanatory dialog appears only
        // when the problem is one the user can resolve, such as a missing or outdated install.
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(getApplicationContext());

        if(result != ConnectionResult.SUCCESS) {

            if(googleAPI.isUserResolvableError(result)) {

                googleDialog();
            }
        }
    }

    /**
     * Explains that Google Play Services must be installed or updated and offers to open its store
     * page. The positive button tries the market: scheme first and falls back to the web store
     * link when no app handles it.
     */
    public void googleDialog(){

        AlertDialog ad = new AlertDialog.Builder(this).create();
        ad.setMessage("خطا: کاربر گرامی، به نظر می‌رسد سرویس گوگل پلی یا همان Google Play Services در گوشی شما به‌روز نیست یا نصب نشده است. برای استفاده بهتر از هواشناس لطفا آخرین نسخه را از بازار یا گوگل پلی دانلود نموده و سپس در بخش حسابهای اندروید، وارد حساب گوگل خود شوید.");
        ad.setIcon(android.R.drawable.ic_menu_info_details);

        ad.setButton(AlertDialog.BUTTON_POSITIVE, " نصب می‌کنم ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                try {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));

                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
            }
        });

        ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        // The styling comes after show for the same reason as in the sign-out dialog: the message
        // and button views do not exist earlier.
        ad.show();

        Typeface face = Typeface.createFromAsset(getAssets(),
                "yekan.ttf");

        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
        TextView button2 = (TextView) ad.findViewById(android.R.id.button2);

        if (textView != null && button1 != null && button2!=null) {

            textView.setTypeface(face);
            button1.setTypeface(face);
            button2.setTypeface(face);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            textView.setTextColor(Color.parseColor("#565656"));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
            button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
        }
    }

    /**
     * Scans every running service, with Integer.MAX_VALUE as the list limit, and compares each
     * class name with NotifService. The loop does not stop at the first match, but the result is
     * the same.
     */
    private boolean isNotifServiceRunning() {

        boolean serviceRunning = false;

        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {

            if (NotifService.class.getName().equals(runningServiceInfo.service.getClassName())){

                serviceRunning = true;
            }
        }
        return serviceRunning;
    }

    /**
     * Request code 0 is shared with HelpActivity, so the register extra is what marks a completed
     * sign-in. The labels are refreshed from the stored email, not from the returned intent.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == RESULT_OK && requestCode == 0 && data.hasExtra("register")){

            txt_register_desc.setText(pref.getEmail(this));
            txt_register.setText("خروج از حساب");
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
     * Stops the ad animations before the screen leaves the foreground and re-enables Adad banners
     * under the same flags as onResume.
     */
    public void onPause() {
        super.onPause();

        stopAnimations();

        newActivity();
    }

    /**
     * When v2_fulladad8 is 1 the activity does not finish here; showAdadFull finishes it later,
     * when the interstitial closes or fails to load. Otherwise the activity returns RESULT_OK with
     * an empty intent and finishes.
     */
    @Override
    public void onBackPressed() {

        if(pref.getSettingV2_int(this,"v2_fulladad8")==1){

            showAdadFull();

        }else{

            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Calls Adad.enableBannerAds only when both v2_adad8 and v2_newactivity are 1. It is called
     * from onResume, onPause and the Adad close overlay, and any SDK exception is logged and
     * ignored.
     */
    public void newActivity(){

        if(pref.getSettingV2_int(this,"v2_adad8")==1&&pref.getSettingV2_int(this,"v2_newactivity")==1){

            try{

                Adad.enableBannerAds();

            }catch(Exception e){

                e.printStackTrace();
            }
        }
    }

    /**
     * Each flag set to 1 turns on one ad, so several can run together, each in its own container;
     * full-screen ads are shown right away. Banners that report no ad hand over to
     * showAlternateAd. The web ad also requires pref.isOnline to be true.
     */
    public void showAd(){

        if(pref.getSettingV2_int(this,"v2_hava_ad_8")==1&&pref.isOnline(this)){

            havashenasAd();
        }

        if(pref.getSettingV2_int(this,"v2_tapsell_native_8")==1){

            showTapsellBanner();
        }

        if(pref.getSettingV2_int(this,"v2_click8")==1){

            showSelneMexBanner();
        }

        // The full-screen ad is created and shown in one step; any failure is only logged.
        if(pref.getSettingV2_int(this,"v2_fullclick8")==1){

            try{

                SelneMexFullAd myads = new SelneMexFullAd(this, "YOUR_SELNEMEX_AD_TOKEN");
                myads.show();

            }catch(Exception e){

                e.printStackTrace();
            }
        }

        if(pref.getSettingV2_int(this,"v2_adad8")==1){

            showAdadBanner();
        }

        if(pref.getSettingV2_int(this,"v2_dg8")==1){

            showDgBanner();
        }

        if(pref.getSettingV2_int(this,"v2_obranor_8")==1){

            showObranorBanner();
        }

        if(pref.getSettingV2_int(this,"v2_fulldg8")==1){

            try{

                Dgad.showFullAd(this);

            }catch(Exception e){

                e.printStackTrace();
            }
        }

        if(pref.getSettingV2_int(this,"v2_full_obranor_8")==1){

            try{

                Obranor.showFullAd(this);

            }catch(Exception e){

                e.printStackTrace();
            }
        }

        // The Magnet request is wrapped here because showMagnetBanner has no try around its load.
        if(pref.getSettingV2_int(this,"v2_magnet_native_8")==1){

            try{

                showMagnetBanner();
            }catch(Exception e){

                e.printStackTrace();
            }
        }
    }

    // failed is the network that reported no ad (numbered as below); it is not asked again
    public void showAlternateAd(int failed){

        // The fallback network comes from the alternatead8 setting. Example: when Tapsell has no
        // ad it calls showAlternateAd(5); with alternatead8 set to 1 the Adad banner is shown,
        // with 5 nothing happens, and a value outside 0 to 6 also shows nothing.
        int alternate = pref.getSettingV2_int(this,"alternatead8");

        // The fallback is one fixed value, so any chain ends after a single extra request: if the
        // fallback network also fails, it calls back with its own number, which now equals
        // alternate.
        if(alternate==failed){

            return;
        }

        // The numbers match the codes the networks pass when they fail: 0 web ad, 1 Adad, 2 Dgad,
        // 3 SelneMex, 4 Obranor, 5 Tapsell, 6 Magnet.
        if(alternate==0){

            havashenasAd();
        }else{

            if(alternate==1){

                showAdadBanner();
            }else{

                if(alternate==2){

                    showDgBanner();
                }else{

                    if(alternate==3){

                        showSelneMexBanner();
                    }else{

                        if(alternate==4){

                            showObranorBanner();
                        }else{

                            if(alternate==5){

                                showTapsellBanner();
                            }else{

                                if(alternate==6){

                                    showMagnetBanner();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts to the WebView so that setup runs on its UI thread, whatever thread calls this method.
     * JavaScript is enabled and the scroll bars hidden before the page at the stored hava_ad_url
     * is loaded.
     */
    public void havashenasAd(){

        try{

            hava_ad_webview.post(new Runnable() {

                public void run() {

                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);

                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);

                    hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(),"hava_ad_url"));

                    hava_ad_webview.setWebViewClient(new WebViewClient() {

                        // Every link the page opens arrives here, and returning true stops the
                        // WebView from navigating itself.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {

                            String decodedUrl = null;
                            try {
                                // Decoding lets percent-encoded braces such as %7B%7B still match
                                // the {{ check below; external links still use the undecoded url.
                                decodedUrl = URLDecoder.decode(url,"UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            assert decodedUrl != null;
                            // a link holding {{ClassName}} opens that activity of the app, any other link opens externally
                            // (no "}}" after the "{{" gives an empty name, which opens nothing)
                            if (decodedUrl.contains("{{")) {

                                // Example: for a{{b.C}}, indexOf("{{") is 1, so the name starts at
                                // 3; lastIndexOf("}}") is 6, and substring(3, 6) gives b.C.
                                // Math.max keeps the end index from falling before the start.
                                String className = decodedUrl.substring(decodedUrl.indexOf("{{") +2,Math.max(decodedUrl.indexOf("{{") +2,decodedUrl.lastIndexOf("}}")));

                                try {

                                    // The name must be a fully qualified class name. An unknown
                                    // name throws ClassNotFoundException, which is logged, and the
                                    // tap then does nothing.
                                    Intent i = new Intent(getApplicationContext(),Class.forName(className));
                                    startActivity(i);

                                } catch (ClassNotFoundException e) {

                                    e.printStackTrace();
                                }
                            }else{

                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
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

                            // The container stays hidden until a page finishes loading, so the ad
                            // area appears only once content has loaded.
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

                            super.onReceivedError(view, request, error);

                            // Any resource error reported through this overload hides the
                            // container again, including errors for parts of the page and not only
                            // its main document.
                            l_hava_ad.setVisibility(View.GONE);
                        }
                    });
                }
            });

        }catch(Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Requests a native banner into tapsell_native_text, using the stored zone id and a text
     * template. All the work runs on the UI thread because the views it creates and styles must be
     * touched there.
     */
    public void showTapsellBanner(){

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                final LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);

                final TapsellNativeBannerAdLoader.Builder builder = new TapsellNativeBannerAdLoader.Builder()
                        .setContentViewTemplate(R.layout.tapsell_native_text_template);

                final String zoneId = pref.getSettingV2_string(getApplicationContext(),"setting_zone_id");

                builder.loadAd(SettingsActivity.this, zoneId, adParent, new TapsellNativeBannerAdLoadListener() {

                    @Override
                    public void onRequestFilled(View adView, ViewGroup parentView) {

                        // The container becomes visible only when an ad arrives; the loaded view
                        // is added to the parent the SDK passes back.
                        adParent.setVisibility(View.VISIBLE);
                        parentView.addView(adView);

                        Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
                        Typeface facebold = Typeface.createFromAsset(getAssets(),"iransansblack.ttf");

                        tapsell_title = (TextView) parentView.findViewById(R.id.tapsell_nativead_title);
                        tapsell_desc = (TextView) parentView.findViewById(R.id.tapsell_nativead_description);
                        LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
                        RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
                        ad_next = (ImageView) parentView.findViewById(R.id.ad_next);

                        // Colours come from stored strings parsed with Color.parseColor, so each
                        // of these settings must hold a colour string such as #RRGGBB.
                        tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_title_color_8")));
                        tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_desc_color_8")));
                        tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_back_color_8")));
                        tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_next_back_color_8")));
                        tapsell_title.setTypeface(facebold);
                        tapsell_desc.setTypeface(face);

                        // With the icon hidden, the body's weight is set to 29 so it fills the
                        // freed space; with the icon shown, its row is made visible and the rating
                        // stars are restyled.
                        if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_icon")==1){

                            RelativeLayout l_tapsell_icon = (RelativeLayout) parentView.findViewById(R.id.l_tapsell_icon);
                            if(l_tapsell_icon!=null){

                                l_tapsell_icon.setVisibility(View.VISIBLE);
                            }

                            RateStarView tapsell_nativead_rating = (RateStarView) parentView.findViewById(R.id.tapsell_nativead_rating);
                            if(tapsell_nativead_rating!=null){

                                tapsell_nativead_rating.setStrokeEnabled(false);
                                tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
                                tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
                            }

                        }else{

                            LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                            if(l_tapsell_body!=null){

                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                body.weight = 29;
                                l_tapsell_body.setLayoutParams(body);
                            }
                        }

                        // This branch runs after the icon branch and adds 1 to whatever weight the
                        // body has by then. With icon and sponsored label both off, 29 becomes 30;
                        // with the icon on, the template's own weight grows by 1.
                        if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_sponsored")==1){

                            RelativeLayout l_sponsored = (RelativeLayout) parentView.findViewById(R.id.l_sponsored);
                            if(l_sponsored!=null){

                                l_sponsored.setVisibility(View.VISIBLE);
                            }
                        }else{

                            LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                            if(l_tapsell_body!=null){

                                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams();
                                float currentWeight = params.weight;

                                LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                                body.weight = currentWeight+1;
                                l_tapsell_body.setLayoutParams(body);
                            }
                        }

                        // The animations are stored in the shared fields so that stopAnimations
                        // can cancel them in onPause.
                        if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_next_anim")==1){

                            nextAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ad_next);
                            ad_next.setAnimation(nextAnim);
                        }

                        if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_title_anim")==1){

                            titleAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ad_title);
                            tapsell_title.setAnimation(titleAnim);
                        }
                    }

                    // Request errors and a missing network end here with no fallback; only a clear
                    // no-ad answer switches to another network.
                    @Override
                    public void onError(String error) {

                    }

                    @Override
                    public void onNoAdAvailable() {

                        // Passes Tapsell's number 5, so the fallback is skipped when alternatead8
                        // also points to Tapsell.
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
     * Inflates the SelneMex layout, using ads_parent only for layout parameters because attach is
     * false, and adds it to the selnemex container. The Banner is then found through the activity,
     * so the lookup works only after addView.
     */
    public void showSelneMexBanner(){

        try{
            runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    LayoutInflater adsInflater = getLayoutInflater();

                    // Each call inflates and adds another copy of the layout into the same
                    // container.
                    View child = adsInflater.inflate(R.layout.selnemex, ads_parent, false);

                    selnemex.addView(child);
                    selnemex.setVisibility(View.VISIBLE);

                    Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);

                    // Only onNoAds leads anywhere, handing over with number 3; load-finished and
                    // close events are ignored.
                    selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {

                        @Override
                        public void onLoadFinished() {

                        }

                        @Override
                        public void onNoAds(int i, String s) {

                            showAlternateAd(3);
                        }

                        @Override
                        public void onClose() {

                        }
                    });

                }
            });
        }catch(Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Builds a binder that maps the template's ids to the ad's indicator, icon, title, description
     * and call-to-action. It then inflates magnet_native_template and loads an ad into
     * magnetNativeBanner using the stored magnet zone id.
     */
    public void showMagnetBanner(){

        MagnetNativeViewBinder viewBinder = null;
        try{

            viewBinder = new MagnetNativeViewBinder.Builder()
                    .adIndicativeId(R.id.ad_indicative)
                    .iconImageId(R.id.native_icon_image)
                    .titleId(R.id.native_title)
                    .descriptionId(R.id.native_description)
                    .callToActionId(R.id.native_cta)
                    .build();

        } catch (BadImplementationException e){

            Log.e("Magnet", e.getMessage());
        }

        // The template is inflated without a parent; the SDK receives it through
        // buildNativeAdView.
        LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().
                inflate(R.layout.magnet_native_template, null);

        MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(SettingsActivity.this);
        magnetNativeContentad.buildNativeAdView(nativeLayout,viewBinder);

        magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {

            @Override
            public void onPreload(int i, String s) {

            }

            @Override
            public void onReceive() {

                // These views are looked up through the activity, so they are found only once the
                // ad view is part of this screen's hierarchy; if any one is missing, no styling is
                // applied.
                magnet_title = (TextView) findViewById(R.id.native_title);
                magnet_desc = (TextView) findViewById(R.id.native_description);
                LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
                RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
                magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);

                if(magnet_title!=null&&magnet_desc!=null&&magnet_back!=null&&magnet_next_back!=null&&magnet_ad_next!=null){

                    // Uses the same styling scheme as the Tapsell ad, read from Magnet's own
                    // colour, animation, icon and sponsored settings.
                    magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_title_color_8")));
                    magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_desc_color_8")));
                    magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_back_color_8")));
                    magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_next_back_color_8")));

                    Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
                    Typeface facebold = Typeface.createFromAsset(getAssets(),"iransansblack.ttf");

                    magnet_title.setTypeface(facebold);
                    magnet_desc.setTypeface(face);

                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_next_anim")==1){

                        nextAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ad_next);
                        magnet_ad_next.setAnimation(nextAnim);
                    }

                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_title_anim")==1){

                        titleAnim = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.ad_title);
                        magnet_title.setAnimation(titleAnim);
                    }

                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_icon")==1){

                        RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                        if(l_magnet_icon!=null){

                            l_magnet_icon.setVisibility(View.VISIBLE);
                        }

                    }else{

                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if(l_magnet_body!=null){

                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            body.weight = 29;
                            l_magnet_body.setLayoutParams(body);
                        }
                    }

                    // As with Tapsell, this runs after the icon branch: with icon and sponsored
                    // both off, the body weight goes from 29 to 30.
                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_sponsored")==1){

                        RelativeLayout l_magnet_sponsored = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
                        if(l_magnet_sponsored!=null){

                            l_magnet_sponsored.setVisibility(View.VISIBLE);
                        }
                    }else{

                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if(l_magnet_body!=null){

                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) l_magnet_body.getLayoutParams();
                            float currentWeight = params.weight;

                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            body.weight = currentWeight+1;
                            l_magnet_body.setLayoutParams(body);
                        }
                    }
                }
            }

            @Override
            public void onFail(int i, String s) {

                // A failed load hands over with Magnet's number 6.
                showAlternateAd(6);
            }

            @Override
            public void onClose() {

            }
        });

        // This call starts the request; the listener set above receives the result.
        magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(),"magnet_setting_zone_id"), magnetNativeBanner);
    }

    /**
     * Adds a new Adad banner to the adad container on the UI thread. When v2_adadhide8 is 1, a
     * small clickable overlay holding a close image is placed at the banner's top-left. A failed
     * load hands over with number 1.
     */
    public void showAdadBanner(){

        try{
            runOnUiThread(new Runnable() {

                @Override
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
                        public void onRemoveAdsRequested() {

                        }

                        @Override
                        public void onMessageReceive(JSONObject jsonObject) {

                        }
                    };

                    // The container is made visible before the banner has loaded.
                    adad.setVisibility(View.VISIBLE);

                    // A new banner view is created on every call, so calling this twice places two
                    // banners in the container.
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(SettingsActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);

                    if(pref.getSettingV2_int(SettingsActivity.this,"v2_adadhide8")==1){

                        ImageView img = new ImageView(SettingsActivity.this);
                        RelativeLayout rl = new RelativeLayout(SettingsActivity.this);

                        // params places the image inside the overlay with 10 and 4 pixel margins;
                        // params2 gives the overlay a fixed 45 by 95 pixel size at the top-left.
                        // These fields take raw pixels, not dp.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.leftMargin = 10;
                        params.topMargin = 4;

                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.height = 95;
                        params2.width = 45;

                        // The drawable is looked up by name at run time; getIdentifier returns 0
                        // when no ic_adclose resource exists.
                        int id=getResources().getIdentifier("com.app.weatherclock:drawable/ic_adclose", null, null);
                        img.setImageResource(id);

                        // The overlay and its image are added after the banner, so in the
                        // RelativeLayout they are drawn above it.
                        adad.addView(rl,params2);
                        rl.addView(img,params);

                        img.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // the close button either hides the banner or just re-enables banner ads, at random
                                int max = 1;
                                int min = 0;
                                Random r = new Random();
                                // nextInt(2) returns 0 or 1 with about equal chance: 1 hides the
                                // whole adad container, while 0 only calls newActivity and leaves
                                // the banner shown.
                                int a = r.nextInt(max - min + 1) + min;

                                if(a==1){

                                    adad.setVisibility(View.GONE);

                                }else{

                                    newActivity();
                                }
                            }
                        });

                        // A tap on the overlay outside the image only calls newActivity and leaves
                        // the banner in place.
                        rl.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                newActivity();
                            }
                        });
                    }
                }
            });

        }catch(Exception e){

            e.printStackTrace();
        }

    }

    /**
     * Inflates the Dgad layout into its container. No listener is attached, so number 2 is never
     * passed to showAlternateAd by the shown code.
     */
    public void showDgBanner(){

        try{

            if(dgad!=null){

                LayoutInflater adsInflater = getLayoutInflater();

                View child = adsInflater.inflate(R.layout.dgad, ads_parent, false);

                dgad.addView(child);
                dgad.setVisibility(View.VISIBLE);
            }

        }catch(Exception e){

            e.printStackTrace();
        }
    }

    public void showObranorBanner(){

        try{

            if(obranor!=null){

                // The listener is registered before the Obranor layout is inflated and shown; ad
                // clicks are tracked as an event.
                Obranor.setListener(SettingsActivity.this, new ObranorListener() {

                    @Override
                    public void AdClick() {

                        Havashenas.getInstance().trackEvent("Advertisement", "Obranor Banner", "");
                    }

                    @Override
                    public void AdFailed() {

                        // On failure the fallback runs first with number 4, and then this
                        // container is hidden.
                        showAlternateAd(4);
                        obranor.setVisibility(View.GONE);
                    }

                    @Override
                    public void AdPrepare() {

                    }

                    @Override
                    public void AdReq() {

                    }

                    @Override
                    public void AdShow() {

                    }

                });

                LayoutInflater adsInflater = getLayoutInflater();

                View child = adsInflater.inflate(R.layout.obranor, ads_parent, false);

                obranor.addView(child);
                obranor.setVisibility(View.VISIBLE);
            }

        }catch(Exception e){

            e.printStackTrace();
        }
    }

    /**
     * Prepares an Adad interstitial and shows it from the load callback. The activity finishes
     * when the ad closes or fails to load, which is how the back press completes on this path.
     */
    public void showAdadFull(){

        try{

            // A one-element array serves as a counter the anonymous listener can change, since
            // captured locals must be effectively final. It keeps the interstitial from showing
            // more than once if onAdLoaded fires again.
            final int[] adControl = {0};

            InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

                @Override
                public void onAdLoaded() {

                    try{

                        if(adControl[0]==0){

                            Adad.showInterstitialAd(getApplicationContext());
                            adControl[0] = adControl[0] + 1;
                        }

                    }catch (Exception e){

                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToLoad() {

                    // Finishing here means the back press still closes the screen when no
                    // interstitial can be loaded.
                    finish();
                }

                @Override
                public void onRemoveAdsRequested() {

                }

                @Override
                public void onInterstitialAdDisplayed() {

                }

                @Override
                public void onInterstitialClosed() {

                    // Closing the interstitial completes the back press that requested it.
                    finish();
                }

                @Override
                public void onMessageReceive(JSONObject jsonObject) {

                }
            };

            Adad.prepareInterstitialAd(mAdListenerAdad);

        }catch(Exception e){

            e.printStackTrace();
        }
    }

    /**
     * nextAnim and titleAnim are shared, so each is cancelled on every view it may be attached to;
     * the null checks skip ads that never loaded. Called from onPause.
     */
    public void stopAnimations(){

        if(nextAnim!=null&&ad_next!=null){

            nextAnim.cancel();
            ad_next.clearAnimation();
        }

        if(titleAnim!=null&&tapsell_title!=null){

            titleAnim.cancel();
            tapsell_title.clearAnimation();
        }

        if(nextAnim!=null&&magnet_ad_next!=null){

            nextAnim.cancel();
            magnet_ad_next.clearAnimation();
        }

        if(titleAnim!=null&&magnet_title!=null){

            titleAnim.cancel();
            magnet_title.clearAnimation();
        }
    }
}
