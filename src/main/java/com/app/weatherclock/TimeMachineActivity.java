/*
 * Runs a screen that shows the weather for one picked day. The user picks a Shamsi date from ten
 * years back to sixty years ahead and a city is chosen in NatCityActivity. A background task then
 * fetches that day's JSON from a URL held in settings and fills the result views and the share
 * text. Control runs from Start to the picker to the city screen, and a fetch begins when message
 * 1 reaches the static mHandler, which calls getCityId, which starts get_weather. The picker
 * fields (current_*_temp) are state shared with get_weather, and getCityId must turn the month
 * name into its number before the task parses it. Alongside this, settings-driven ad networks are
 * shown after a delay, and showAlternateAd picks one fallback when a network reports no ad.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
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
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeMachineActivity extends AppCompatActivity {
    /**
     * cnv does the unit conversions and the city-name display, and pref reads and writes every
     * setting and flag this screen uses.
     */
    public ConversationClass cnv = new ConversationClass();
    public PrefClass pref = new PrefClass();
    /**
     * Points at the running get_weather task. onPreExecute stores it so that the 40-second timer,
     * the result path and the failure path can all cancel it through this field.
     */
    public AsyncTask<Void, Integer, Boolean> get_weather = null;
    public ArrayList<String> location_info = new ArrayList<>();
    TextView txt_cityname,txt_dayname,txt_daynum,txt_monthname,txt_yearname,txt_perceip,txt_cloud,txt_wind,txt_humidity,txt_day_temp,txt_title_perceip,txt_title_cloud,txt_title_wind,txt_year,txt_month,txt_day,txt_start,txt_unit,txt_picker_yes,txt_picker_no;
    ImageView icon_img,share_btn,retry_btn,ad_next,magnet_ad_next;
    LinearLayout w_layout,ads_parent;
    RelativeLayout start_btn,loading,tmlogo,picker,l_ad,selnemex,adad,dgad,obranor,year_up,year_down,month_up,month_down,day_up,day_down,l_hava_ad,btn_picker_yes,btn_picker_no;
    Animation nextAnim,titleAnim;
    WebView hava_ad_webview;
    CountDownTimer countdownTimer;
    public int current_day,current_day_temp,final_day,current_day_min,current_day_max,current_year,current_year_temp,final_year,current_year_min,current_year_max,final_month;
    /**
     * weatherdata holds the fetched JSON text and is cleared before each fetch. latitude and
     * longitude come from splitting cityid, and finaldate is the picked day in Gregorian form. The
     * show* methods fill share_* and the share button reads them. current_month_temp starts as a
     * month name, but getCityId replaces it with the month number as text.
     */
    public String weatherdata,latitude,longitude,cityid,finaldate,share_date,share_status,share_temp,share_humidity,share_wind,share_cloud,share_cityname,current_month,current_month_temp;
    /**
     * Static, so it can be reached without this instance. A message with what 1 starts a fetch
     * through getCityId, and every other value is ignored. initHandler assigns a new handler on
     * each onCreate.
     */
    public static Handler mHandler;
    /**
     * Set when the Tapsell and Magnet native ads fill, and read by stopAnimations so it can clear
     * their animations.
     */
    TextView tapsell_title,tapsell_desc,magnet_title,magnet_desc;
    RelativeLayout magnetNativeBanner;
    /**
     * Runs the single delayed showAd call that onCreate posts.
     */
    final Handler adhandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time_machine);
        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.AppBlue));
        }
        Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(),"iransansblack.ttf");
        // Creates the static mHandler for this instance. Until this runs, the field may still
        // point at a handler made by an earlier instance.
        initHandler();

        hava_ad_webview = (WebView) findViewById(R.id.hava_ad_webview);
        l_hava_ad = (RelativeLayout) findViewById(R.id.l_hava_ad);
        magnetNativeBanner = (RelativeLayout) findViewById(R.id.magnetNativeBanner);
        txt_perceip = (TextView) findViewById(R.id.txt_perceip);
        txt_cloud = (TextView) findViewById(R.id.txt_cloud);
        txt_wind = (TextView) findViewById(R.id.txt_wind);
        txt_humidity = (TextView) findViewById(R.id.txt_humidity);
        txt_day_temp = (TextView) findViewById(R.id.txt_day_temp);
        l_ad = (RelativeLayout) findViewById(R.id.l_ad);
        ads_parent = (LinearLayout) findViewById(R.id.ads_parent);
        selnemex = (RelativeLayout) findViewById(R.id.selnemex);
        adad = (RelativeLayout) findViewById(R.id.adad);
        dgad = (RelativeLayout) findViewById(R.id.dgad);
        obranor = (RelativeLayout) findViewById(R.id.obranor);

        txt_title_perceip = (TextView) findViewById(R.id.txt_title_perceip);
        txt_title_cloud = (TextView) findViewById(R.id.txt_title_cloud);
        txt_title_wind = (TextView) findViewById(R.id.txt_title_wind);

        txt_year = (TextView) findViewById(R.id.year_txt);
        txt_month = (TextView) findViewById(R.id.month_txt);
        txt_day = (TextView) findViewById(R.id.day_txt);


        txt_cityname = (TextView) findViewById(R.id.txt_city_name);
        txt_dayname = (TextView) findViewById(R.id.txt_day_name);
        txt_daynum = (TextView) findViewById(R.id.txt_day);
        txt_monthname = (TextView) findViewById(R.id.txt_month_name);
        txt_yearname = (TextView) findViewById(R.id.txt_year);
        txt_picker_yes = (TextView) findViewById(R.id.txt_picker_yes);
        txt_picker_no = (TextView) findViewById(R.id.txt_picker_no);
        txt_start = (TextView) findViewById(R.id.txt_start);
        txt_unit = (TextView) findViewById(R.id.txt_unit);
        year_up = (RelativeLayout) findViewById(R.id.year_up);
        year_down = (RelativeLayout) findViewById(R.id.year_down);
        month_up = (RelativeLayout) findViewById(R.id.month_up);
        month_down = (RelativeLayout) findViewById(R.id.month_down);
        day_up = (RelativeLayout) findViewById(R.id.day_up);
        day_down = (RelativeLayout) findViewById(R.id.day_down);
        w_layout = (LinearLayout) findViewById(R.id.w_layout);
        start_btn = (RelativeLayout) findViewById(R.id.start_btn);
        loading = (RelativeLayout) findViewById(R.id.loading);
        tmlogo = (RelativeLayout) findViewById(R.id.tmlogo);
        icon_img = (ImageView) findViewById(R.id.icon);
        retry_btn = (ImageView) findViewById(R.id.retry_btn);
        share_btn = (ImageView) findViewById(R.id.share_btn);
        btn_picker_yes = (RelativeLayout) findViewById(R.id.btn_picker_yes);
        btn_picker_no = (RelativeLayout) findViewById(R.id.btn_picker_no);
        picker = (RelativeLayout) findViewById(R.id.picker);

        txt_picker_yes.setText("قبول");
        txt_picker_no.setText("لغو");

        txt_start.setText("شروع");
        txt_cityname.setTypeface(facebold);
        txt_dayname.setTypeface(face);
        txt_daynum.setTypeface(face);
        txt_monthname.setTypeface(face);
        txt_yearname.setTypeface(face);
        txt_perceip.setTypeface(face);
        txt_cloud.setTypeface(face);
        txt_wind.setTypeface(face);
        txt_humidity.setTypeface(face);
        txt_day_temp.setTypeface(face);
        txt_title_perceip.setTypeface(face);
        txt_title_cloud.setTypeface(face);
        txt_title_wind.setTypeface(face);
        txt_year.setTypeface(face);
        txt_month.setTypeface(face);
        txt_day.setTypeface(face);
        txt_start.setTypeface(face);
        txt_picker_yes.setTypeface(face);
        txt_picker_no.setTypeface(face);

        // Show First Run Help
        if(pref.getHelpMachine(TimeMachineActivity.this) == 0){
            // The help text appears only while the saved flag is 0. Setting the flag to 1 right
            // after showing it limits the help to the first visit.
            alert("در این بخش می توانید اطلاعات آب و هوای مربوط به 10 سال گذشته و همچنین 60 سال آینده را مشاهده نمایید. کافیست تاریخ و شهر مورد نظر را انتخاب نمایید! لازم به ذکر است که این گزارش برمبنای اصول علمی و معتبر چندین مرکز علمی بین المللی می باشد که لیست آن منابع را می توانید در بخش درباره ما مشاهده نمایید. این بخش به صورت آزمایشی راه اندازی شده و ممکن است در برخی مواقع اطلاعات دریافتی شما با کمی تفاوت از آب و هوای واقعی به نمایش درآید. البته این تفاوت بسیار کم  و ناچیز خواهد بود.");
            pref.setHelpMachine(TimeMachineActivity.this,1);
        }

        // showAd runs once, after the delay in milliseconds read from setting v2_addelay9. Even a
        // delay of 0 defers it until onCreate has returned, because postDelayed always goes
        // through the message queue.
        adhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAd();
            }
        }, pref.getSettingV2_int(TimeMachineActivity.this,"v2_addelay9"));

        // Shares the last displayed result as plain text through the system chooser. The share_*
        // fields it reads are the ones the show* methods filled in onPostExecute.
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String txt;
                txt="گزارش وضعیت آب و هوای شهر " + share_cityname + " در تاریخ " + share_date + " : " +"\nوضعیت هوا: " + share_status + " \nدمای هوا: " + share_temp + " \n رطوبت هوا: " + share_humidity + "\n سرعت باد: " + share_wind + "\n پوشش ابر: " + share_cloud + "\n\nنرم افزار هواشناس\n"+ "http://weather-app.example" ;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "وضعیت آب و هوای شهر " + share_cityname + " در تاریخ " + share_date);
                share.putExtra(Intent.EXTRA_TEXT,txt);
                Intent chooser = Intent.createChooser(share, "اشتراک وضعیت هوا");
                startActivity(chooser);
            }
        });

        // Start plays a press animation and does its work only in onAnimationEnd, so the picker
        // appears after the button has finished moving.
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation
                Animation btnanim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.listanim);
                btnanim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        //Start Getting Weather
                        Calendar cal = Calendar.getInstance();
                        // PersianDate's getters take a Gregorian date as yyyy/MM/dd text, so today
                        // is formatted that way first. Year and day come back as digit text and
                        // are parsed to ints, while the month comes back as a name.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                        String sourcedate = dateFormat.format(cal.getTime());
                        PersianDate pdate;
                        pdate = new PersianDate();

                        current_year = Integer.parseInt(PersianDate.getShamsiyear(sourcedate));
                        current_month = PersianDate.getShamsiMonth(sourcedate);
                        current_day = Integer.parseInt(PersianDate.getShamsiday(sourcedate));

                        // The picker starts on today, and the year may move 10 back and 60
                        // forward. For example, if today's year is Y, the range is Y−10 to Y+60.
                        current_year_temp = current_year;
                        current_year_min = current_year - 10;
                        current_year_max = current_year + 60;

                        current_day_temp = current_day;
                        // Every month is given days 1 to 30 here, whatever its real length.
                        current_day_min = 1;
                        current_day_max = 30;

                        // Set First Value Of the Month
                        current_month_temp = current_month;

                        txt_year.setText(String.valueOf(current_year));
                        txt_month.setText(String.valueOf(current_month));
                        txt_day.setText(String.valueOf(current_day));

                        // Animation
                        Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.infoanim);
                        // setAnimation attaches infoanim so it plays as the picker turns visible.
                        // bringToFront keeps the picker above the weather views.
                        picker.setAnimation(anim);
                        picker.setVisibility(View.VISIBLE);
                        picker.bringToFront();

                        // Event Tracking
                        Havashenas.getInstance().trackEvent("TimeMachine_Activity", "Start Pressed", "");

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                start_btn.startAnimation(btnanim);
            }
        }); // end of start btn click

        // Puts the screen back in its start state, with Start and the logo shown and the result,
        // loader and Retry hidden. The picker values are not reset here; they are reset when
        // Start's animation ends.
        retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                start_btn.setVisibility(View.VISIBLE);
                retry_btn.setVisibility(View.INVISIBLE);
                w_layout.setVisibility(View.INVISIBLE);
                loading.setVisibility(View.INVISIBLE);
                tmlogo.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.iconsanim);
                start_btn.startAnimation(anim);

                // New Activity
                newActivity();

                // Event Tracking Restart
                Havashenas.getInstance().trackEvent("TimeMachine_Activity", "Retry Pressed", "");
            }
        });

        // Accepting the picker hides it, sets the city-add flag to 1 and opens the city screen.
        // The fetch itself starts later, when message 1 reaches mHandler.
        btn_picker_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                picker.setVisibility(View.INVISIBLE);
                pref.setCityAdd(TimeMachineActivity.this,1);
                Intent intent = new Intent(TimeMachineActivity.this, NatCityActivity.class);
                startActivityForResult(intent, 0); // Activity is started with requestCode 0
            }
        });

        btn_picker_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Animation
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.infoanim_off);
                // The close animation is attached before the view is hidden, so it plays as the
                // picker goes invisible.
                picker.setAnimation(anim);

                picker.setVisibility(View.INVISIBLE);
            }
        });

        // Steps the shown year up by one, clamped at current_year_max. At the limit the counter
        // goes one past, fails the check and is set back, so the text stays the same but the
        // animation still plays. For example, with Y+60 showing, a press gives Y+61, which is
        // reset to Y+60.
        year_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_year_temp = current_year_temp + 1 ;
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                if( current_year_temp <=  current_year_max){
                    txt_year.startAnimation(anim);
                    txt_year.setText(String.valueOf(current_year_temp));
                }else{
                    current_year_temp = current_year_max;
                    txt_year.startAnimation(anim);
                }
            }
        });
        // Mirrors year_up, clamped at current_year_min: a press at Y−10 gives Y−11, which is reset
        // to Y−10.
        year_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_year_temp = current_year_temp - 1;
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                if(current_year_temp >= current_year_min){
                    txt_year.startAnimation(anim);
                    txt_year.setText(String.valueOf(current_year_temp));
                }else{
                    current_year_temp = current_year_min;
                    txt_year.startAnimation(anim);
                }
            }
        });

        // Days use the same clamping between 1 and 30. At 30 a press makes 31, which is set back
        // to 30 while the text stays.
        day_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_day_temp = current_day_temp + 1 ;
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                if( current_day_temp <=  current_day_max){
                    txt_day.startAnimation(anim);
                    txt_day.setText(String.valueOf(current_day_temp));
                }else{
                    current_day_temp = current_day_max;
                    txt_day.startAnimation(anim);
                }
            }
        });
        // Mirrors day_up: at 1 a press makes 0, which is set back to current_day_min.
        day_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                current_day_temp = current_day_temp - 1;
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                if(current_day_temp >= current_day_min){
                    txt_day.startAnimation(anim);
                    txt_day.setText(String.valueOf(current_day_temp));
                }else{
                    current_day_temp = current_day_min;
                    txt_day.startAnimation(anim);
                }
            }
        });

        // Moves the month by name through load_next_month. The last month maps to itself, so
        // repeated presses stop there instead of wrapping to the first.
        month_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                txt_month.startAnimation(anim);
                current_month_temp = load_next_month(current_month_temp);
                txt_month.setText(String.valueOf(current_month_temp));
            }
        });

        // load_prev_month maps the first month to itself, so the month stops at the first one
        // instead of wrapping to the last.
        month_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.picker_up1);
                txt_month.startAnimation(anim);
                current_month_temp = load_prev_month(current_month_temp);
                txt_month.setText(String.valueOf(current_month_temp));
            }
        });

        // Set Strings
        txt_title_perceip.setText("وضعیت هوا");
        txt_title_cloud.setText("پوشش ابر");
        txt_title_wind.setText("سرعت باد");

    }

    /* Month Control */
    public String load_next_month(String month){
        // Checks the name against every month in turn. The if tests are not chained, but a name
        // equals only one of them, so the result is the following name. A name outside the twelve
        // gives null.
        String ret = null;
        if( month.equals("فروردین")){ ret = "اردیبهشت";}
        if( month.equals("اردیبهشت")){ ret = "خرداد";}
        if( month.equals("خرداد")){ ret = "تیر";}
        if( month.equals("تیر")){ ret = "مرداد";}
        if( month.equals("مرداد")){ ret = "شهریور";}
        if( month.equals("شهریور")){ ret = "مهر";}
        if( month.equals("مهر")){ ret = "آبان";}
        if( month.equals("آبان")){ ret = "آذر";}
        if( month.equals("آذر")){ ret = "دی";}
        if( month.equals("دی")){ ret = "بهمن";}
        if( month.equals("بهمن")){ ret = "اسفند";}
        if( month.equals("اسفند")){ ret = "اسفند";}
        return ret;
    }

    public String load_prev_month(String month){
        // Does the same lookup in the other direction. The first month returns itself and an
        // unknown name gives null.
        String ret = null;
        if( month.equals("فروردین")){ ret = "فروردین";}
        if( month.equals("اردیبهشت")){ ret = "فروردین";}
        if( month.equals("خرداد")){ ret = "اردیبهشت";}
        if( month.equals("تیر")){ ret = "خرداد";}
        if( month.equals("مرداد")){ ret = "تیر";}
        if( month.equals("شهریور")){ ret = "مرداد";}
        if( month.equals("مهر")){ ret = "شهریور";}
        if( month.equals("آبان")){ ret = "مهر";}
        if( month.equals("آذر")){ ret = "آبان";}
        if( month.equals("دی")){ ret = "آذر";}
        if( month.equals("بهمن")){ ret = "دی";}
        if( month.equals("اسفند")){ ret = "بهمن";}
        return ret;
    }

    public int getMonthValue(String month){
        // Returns the month's position from 1 to 12, in the same order as load_next_month, or 0
        // for a name not in the list. For example, the seventh name gives 7.
        int ret = 0;
        if( month.equals("فروردین")){ ret = 1;}
        if( month.equals("اردیبهشت")){ ret = 2;}
        if( month.equals("خرداد")){ ret = 3;}
        if( month.equals("تیر")){ ret = 4;}
        if( month.equals("مرداد")){ ret = 5;}
        if( month.equals("شهریور")){ ret = 6;}
        if( month.equals("مهر")){ ret = 7;}
        if( month.equals("آبان")){ ret = 8;}
        if( month.equals("آذر")){ ret = 9;}
        if( month.equals("دی")){ ret = 10;}
        if( month.equals("بهمن")){ ret = 11;}
        if( month.equals("اسفند")){ ret = 12;}
        return ret;
    }

    public void getCityId() {
        // Starts a fetch only when online; otherwise it only shows a toast. It turns
        // current_month_temp from a name into its number as text (the first month gives "1")
        // because get_weather parses it with Integer.parseInt. The value stays numeric until Start
        // is pressed again.
        if (pref.isOnline(TimeMachineActivity.this)) {
            cityid = pref.getTimeCity(TimeMachineActivity.this);
            current_month_temp = String.valueOf(getMonthValue(current_month_temp));
            // From API 11, execute() runs AsyncTasks one at a time, so the thread-pool executor is
            // named here to let this task run beside other tasks.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new get_weather().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new get_weather().execute();
            }
        } else {
            Toast.makeText(TimeMachineActivity.this, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
        }
    }

    // Fetch Data
    private void initHandler(){
        // Message 1 calls getCityId on the main thread, where AsyncTask must be started.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        getCityId();
                        break;

                    default:
                        break;
                }
            }
        };
    }


    /**
     * Fetches one day's weather. onPreExecute converts the picked date, splits the coordinates and
     * arms a 40-second timeout. doInBackground requests the JSON, and onPostExecute either shows
     * it or reports failure. The Boolean result is always true, so success is judged only by
     * weatherdata.
     */
    class get_weather extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // If the device is offline here, nothing is fetched. weatherdata stays null from
            // onPreExecute, so onPostExecute takes the failure path.
            if (!pref.isOnline(TimeMachineActivity.this)) {
            } else {
                String vCode = null;
                try {
                    // If the package lookup fails, vCode stays null and the query carries
                    // versioncode=null.
                    vCode = String.valueOf(TimeMachineActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The parameter names are appended straight onto the base URL from setting
                // timemachine_url, so that URL must end where a query can continue. The day is
                // sent with a fixed noon time and a -0400 offset. For example, latitude 12.5,
                // longitude 45.25 and Gregorian day D give
                // latitude=12.5&longitude=45.25&finaldate=DT12:00:00-0400&versioncode=….
                RestClient client = new RestClient(pref.getSettingV2_string(TimeMachineActivity.this,"timemachine_url") + "latitude=" + latitude + "&longitude=" + longitude + "&finaldate=" + finaldate + "T12:00:00-0400" + "&versioncode=" + vCode);
                try {
                    // A request exception is only logged. The null check on getResponse below then
                    // decides whether anything arrived.
                    client.Execute(RestClient.RequestMethod.GET);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (client.getResponse() != null) {
                    // Only a response that parses as a JSON object after pref.encodejson is kept.
                    // The raw text is stored, and onPostExecute applies encodejson to it again.
                    if (jsonValidate(pref.encodejson(client.getResponse()))) {
                        weatherdata = client.getResponse();
                    }
                }

            }// Ends One Else


            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // CalendarTool turns the picked Shamsi year, month number and day into a Gregorian
            // date. Integer.parseInt needs current_month_temp to hold the number that getCityId
            // put there.
            CalendarTool cal = new CalendarTool();
            cal.setIranianDate(current_year_temp,Integer.parseInt(current_month_temp),current_day_temp);
            DatabaseClass dbd = new DatabaseClass();
            // Stored so that the countdown and onPostExecute can reach this task through the
            // field.
            get_weather = this;
            weatherdata = null; // a failed request must not show the last query's data
            rotateLoading();
            // Start Countdown
            countdownTimer = new CountDownTimer(40000, 1000) {
                @Override
                public void onFinish() {
                    Toast.makeText(TimeMachineActivity.this, "دریافت اطلاعات زیاد طول کشید! لطفا اتصال اینترنت خود را بررسی نمایید", Toast.LENGTH_LONG).show();
                    get_weather.cancel(true); // Cancel the Task
                    loading.clearAnimation();
                    loading.setVisibility(View.INVISIBLE);
                    // Show start btn again
                    tmlogo.setVisibility(View.VISIBLE);
                    start_btn.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.iconsanim);
                    start_btn.startAnimation(anim);

                }

                @Override
                public void onTick(long millisUntilFinished) {

                }
            }.start();

            // The request needs the Gregorian date with '-' separators. onPostExecute rebuilds the
            // same date with '/' for PersianDate.
            finaldate = cal.getGDate("-"); // Selected date in Gregorian, separated by -
            // cityid must hold latitude and longitude joined by the text "and". For example,
            // 12.5and45.25 splits into 12.5 and 45.25, and any further pieces are ignored.
            String[] parts = String.valueOf(cityid).split("and");
            latitude = parts[0]; // latitude
            longitude = parts[1]; // longitude
            // Close the Start Button
            start_btn.setVisibility(View.INVISIBLE);
            tmlogo.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Havashenas.runningCounter is set to 0 both here and in onResume.
            Havashenas.runningCounter = 0;
            CalendarTool cal = new CalendarTool();
            // A fresh CalendarTool built from the same picked date gives the '/' form that
            // showPersianDate needs.
            cal.setIranianDate(current_year_temp,Integer.parseInt(current_month_temp),current_day_temp);
            // A null or blank value means the device was offline, the request failed or the answer
            // was not a JSON object. All of these end in queryFailed.
            if (weatherdata == null || weatherdata.trim().equals("")) {
                queryFailed();
            } else {
                if (jsonValidate(pref.encodejson(weatherdata))) {
                        weatherdata = pref.encodejson(weatherdata);
                        jsonClass currentjson = new jsonClass();
                        String cityname = pref.getTimeCityName(TimeMachineActivity.this);
                        // Each field is read from the encoded JSON through
                        // jsonClass.getCurrentData. Any field that comes back null gets a default
                        // below.
                        String icon = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "icon");
                        String perceip = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "precipType");
                        String temp = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "temperature");
                        String wind = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "windSpeed");
                        String humidity = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "humidity");
                        String cloud = currentjson.getCurrentData(TimeMachineActivity.this, weatherdata, "cloudCover");


                    //Check Results
                    if (icon == null) {icon = "clear";}
                    // Missing values default to "0". showPerceip shows that as the clear-sky text
                    // and the numeric show* methods render it as zero. The icon default "clear"
                    // matches no case in showIcon, so the image stays as it was.
                    if (perceip == null) { perceip = "0"; }
                    if (temp == null) { temp = "0"; }
                    if (wind == null) { wind = "0"; }
                    if (humidity == null) { humidity = "0"; }
                    if (cloud == null) { cloud = "0"; }

                    // The task has already finished at this point, so cancel has no effect on it.
                    // The countdown is what must be stopped, or its onFinish would reset the
                    // screen over the result 40 seconds after the fetch began.
                    get_weather.cancel(true);
                    start_btn.clearAnimation();
                    if(countdownTimer != null){
                        countdownTimer.cancel();
                    }

                    // Show Weather
                    showIcon(icon);

                    // Show Date
                    finaldate = cal.getGDate("/"); // Replace the - with /
                    // finaldate is overwritten with the '/' form. showPersianDate derives the
                    // shown day name, day, month and year from it and builds share_date there.
                    showPersianDate(finaldate);

                        // Set city name
                        share_cityname = String.valueOf(cityname);
                        // Only the displayed name goes through cnv.correctName; share_cityname
                        // keeps the name as stored.
                        txt_cityname.setText(cnv.correctName(share_cityname));

                        // Show Weather Status
                        showPerceip(perceip);

                        // Set Temprature
                        showTemp(temp);

                        // Show Wind
                        showWind(wind);

                        // Show Humidity
                        showHumidity(humidity);

                        // Set Clouds
                        if (cloud != null && !cloud.trim().equals("")) {
                            showCloud(cloud);
                        }



                    // The result is revealed with page_load_anim, then Retry is offered and the
                    // loader is stopped and hidden.
                    w_layout.setVisibility(View.VISIBLE); //Show W_Layout
                    //Transparent Layout
                    Animation anim = AnimationUtils.loadAnimation(TimeMachineActivity.this, R.anim.page_load_anim);
                    w_layout.startAnimation(anim);
                    // Show Retry Btn
                    retry_btn.setVisibility(View.VISIBLE);
                    loading.clearAnimation();
                    loading.setVisibility(View.INVISIBLE);
                    // Full Size ADs
                    if (pref.getSettingV2_int(TimeMachineActivity.this,"v2_fulladad13") == 1) {
                        try {
                            showAdadFull(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (pref.getSettingV2_int(TimeMachineActivity.this,"v2_fullclick13") == 1) {
                        try {
                            SelneMexFullAd myads = new SelneMexFullAd(TimeMachineActivity.this,"YOUR_SELNEMEX_AD_ID");
                            myads.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    queryFailed();
                }
            }

        } // Post Execute

        // A query that got no usable answer: says so, stops the loader and offers start again.
        private void queryFailed() {
            Toast.makeText(TimeMachineActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
            get_weather.cancel(true);
            start_btn.clearAnimation();
            // Stopping the countdown keeps its onFinish from showing the timeout toast after this
            // failure toast.
            if(countdownTimer != null){
                countdownTimer.cancel();
            }
            // Show start btn again
            loading.clearAnimation();
            loading.setVisibility(View.INVISIBLE);
            tmlogo.setVisibility(View.VISIBLE);
            start_btn.setVisibility(View.VISIBLE);
        }
    }

    // Show Cloud
    public void showCloud(String cloud){
        // cloudCover is a fraction and is shown as a rounded percent. For example, "0.456" becomes
        // 45.6, which rounds to 46. Blank input shows nothing. Non-numeric text is logged, and
        // both the view and share_cloud keep their previous values.
        if (cloud == null || cloud.trim().equals("")) {

        }else{
            try {
                txt_cloud.setText(String.valueOf(((Math.round(Double.parseDouble(cloud) * 100 )))) + " درصد");
                share_cloud = String.valueOf(((Math.round(Double.parseDouble(cloud) * 100)))) + " درصد";
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    //Show Humidity
    public void showHumidity(String humidity){
        // Humidity is a fraction and is scaled the same way, so "0.8" shows as 80%. The shared
        // text uses a different suffix from the one on screen. The input must be numeric, and the
        // "0" default keeps it numeric when the field is missing.
        txt_humidity.setText(String.valueOf(((Math.round((Double.parseDouble(humidity)) * 100)))) + "%");
        share_humidity = String.valueOf(((Math.round((Double.parseDouble(humidity)) * 100)))) + " درصد ";
    }

    // Show Wind
    public void showWind(String wind){
        // When the speed unit setting is 1, the text uses cnv.toKM; any other value uses
        // cnv.toMile. The same text also goes to share_wind.
        if (pref.getSpeedUnit(TimeMachineActivity.this) == 1) {
            txt_wind.setText(String.valueOf(cnv.toKM(String.valueOf(wind)) + " کیلومتر در ساعت"));
            share_wind = String.valueOf(cnv.toKM(String.valueOf(wind)) + " کیلومتر در ساعت");
        } else {
            txt_wind.setText(String.valueOf(cnv.toMile(String.valueOf(wind)) + " مایل در ساعت"));
            share_wind = String.valueOf(cnv.toMile(String.valueOf(wind)) + " مایل در ساعت");
        }
    }

    // Format Temp
    public void showTemp(String temp){
        // When the unit setting is 1, the value is shown through cnv.toCelsius with C; any other
        // value uses cnv.toFahrenheit with F. The conversion runs twice, once for the view and
        // once for share_temp.
        if (pref.getUnit(getApplicationContext()) == 1) {
            txt_day_temp.setText(String.valueOf(cnv.toCelsius(temp, TimeMachineActivity.this)));
            txt_unit.setText("C");
            share_temp = String.valueOf(cnv.toCelsius(temp, TimeMachineActivity.this)) + " درجه سانتیگراد ";
        } else {
            txt_day_temp.setText(String.valueOf(cnv.toFahrenheit(temp, TimeMachineActivity.this)));
            txt_unit.setText("F");
            share_temp = String.valueOf(cnv.toFahrenheit(temp, TimeMachineActivity.this)) + " فارنهایت ";
        }
    }

    // Show Perceip
    public void showPerceip(String perceip){
        // Starts from the clear-sky text and replaces it only for the exact values rain, snow,
        // sleet and hail. Any other precipType, including the "0" default, stays clear.
        txt_perceip.setText("صاف");
        share_status = "صاف";
        if (perceip.equals("rain")) {
            txt_perceip.setText("بارانی");
            share_status = "بارانی";
        }
        if (perceip.equals("snow")) {
            txt_perceip.setText("برفی");
            share_status = "برفی";
        }
        if (perceip.equals("sleet")) {
            txt_perceip.setText("برف و باران");
            share_status = "برف و باران";
        }
        if (perceip.equals("hail")) {
            txt_perceip.setText("تگرگ");
            share_status = "تگرگ";
        }
    }

    //Show Persian Date
    public void showPersianDate(String sourcedate){
        // sourcedate is Gregorian yyyy/MM/dd text. share_date joins the day name, day number,
        // month name and year with single spaces.
        String dn = String.valueOf(PersianDate.getShamsiDayName(sourcedate));
        String dnu = String.valueOf(PersianDate.getShamsiday(sourcedate));
        String mn = String.valueOf(PersianDate.getShamsiMonth(sourcedate));
        String yn = String.valueOf(PersianDate.getShamsiyear(sourcedate));
        txt_dayname.setText(dn);
        txt_daynum.setText(dnu);
        txt_monthname.setText(mn);
        txt_yearname.setText(yn);
        share_date = dn + " " + dnu + " " + mn + " " + yn;
    }

    // Show Weather Icon
    public void showIcon(String icon){
        // Maps the icon code to a large drawable by exact match. A code that isn't listed leaves
        // the current image in place.
        if(icon.equals("clear-day")){
            icon_img.setImageResource(R.drawable.big_clear_day);
        }
        if(icon.equals("clear-night")){
            icon_img.setImageResource(R.drawable.big_clear_night);
        }
        if(icon.equals("rain")){
            icon_img.setImageResource(R.drawable.big_rain);
        }
        if(icon.equals("snow")){
            icon_img.setImageResource(R.drawable.big_snow);
        }
        if(icon.equals("sleet")){
            icon_img.setImageResource(R.drawable.big_sleet);
        }
        if(icon.equals("wind")){
            icon_img.setImageResource(R.drawable.big_wind);
        }
        if(icon.equals("fog")){
            icon_img.setImageResource(R.drawable.big_fog);
        }
        if(icon.equals("cloudy")){
            icon_img.setImageResource(R.drawable.big_cloudy);
        }
        if(icon.equals("partly-cloudy-day")){
            icon_img.setImageResource(R.drawable.big_partly_cloudy_day);
        }
        if(icon.equals("partly-cloudy-night")){
            icon_img.setImageResource(R.drawable.big_partly_cloudy_night);
        }
    }

    // Rotate Loader
    public void rotateLoading(){
        // Spins the loader 20000 degrees around its centre over 100 seconds, which is about 55
        // turns. Only the last interpolator set takes effect, and fillAfter holds the final angle.
        // The 40-second timeout or a result clears the animation long before it ends.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(100000);
        secanimation.setFillAfter(true);
        loading.setVisibility(View.VISIBLE);
        loading.startAnimation(secanimation);
    }

    public boolean jsonValidate(String test){
        // Returns true only when the text parses as a JSON object. A JSON array or plain text
        // gives false.
        boolean valid = false;
        try{
            new JSONObject(test);
            valid = true;
        }catch(JSONException ex){
            valid = false;
        }
        return valid;
    }

    // Alert
    void alert(String message)
    {
        // The message and button views exist only after show(), so the font, sizes and colour are
        // applied afterwards. If either lookup finds nothing, the dialog keeps its default
        // styling. The button listener is empty, and the dialog closes on the press by itself.
        AlertDialog bld = new AlertDialog.Builder(this).create();
        bld.setMessage(message);
        bld.setIcon(android.R.drawable.ic_menu_info_details);
        bld.setButton(DialogInterface.BUTTON_POSITIVE," قبول ",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        bld.show();
        Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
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
    public void onStart()
    {
        super.onStart();
    }
    @Override
    public void onStop()
    {
        super.onStop();
    }

    // Stop The Animations
    @Override
    public void onPause() {
        // Leaving the screen stops the ad animations and calls newActivity, which re-enables Adad
        // banners when the settings allow it.
        super.onPause();
        stopAnimations();
        newActivity(); // New Activity
    }

    @Override
    protected void onResume() {
        // Returning to the screen re-enables Adad banners again under the same settings and resets
        // the shared counter.
        super.onResume();
        newActivity(); // New Activity
        Havashenas.runningCounter = 0;
    }

    // Back Pressed
    @Override
    public void onBackPressed() {
        // When setting v2_fulladad9 is 1, Back shows a full-screen Adad ad, and the screen closes
        // only from that ad's close or load-failure callback. Otherwise Back returns RESULT_OK
        // with an empty intent and finishes.
        if (pref.getSettingV2_int(this, "v2_fulladad9") == 1) {
            showAdadFull(true);
        } else {
            // Back to Main Screen
            Intent data = new Intent();
            setResult(RESULT_OK, data);
            finish();
        }
    }

    // Re-enable Adad banner ads
    public void newActivity() {
        // Adad banners are re-enabled only when both v2_adad9 and v2_newactivity are 1, and errors
        // are only logged. This is called from onPause, onResume, Retry and the Adad close
        // controls.
        if(pref.getSettingV2_int(this,"v2_adad9") == 1){
            if(pref.getSettingV2_int(this,"v2_newactivity") == 1){
                try {
                    Adad.enableBannerAds();
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    // Show ALl Ad
    public void showAd() {
        // Each network has its own settings flag, where 1 means show, and each is tried
        // independently, so several can appear at once. The web ad also needs a connection. Banner
        // networks that report no ad hand over to showAlternateAd.
        if (pref.getSettingV2_int(this,"v2_hava_ad_9") == 1){
            if (pref.isOnline(this)) {
                havashenasAd();
            }
        }
        if(pref.getSettingV2_int(this,"v2_tapsell_native_9") == 1){
            showtapsellBanner();
        }
        if(pref.getSettingV2_int(this,"v2_click9") == 1){
            showSelneMexBanner();
        }
        if(pref.getSettingV2_int(this,"v2_fullclick9") == 1){
            try {
                SelneMexFullAd myads = new SelneMexFullAd(TimeMachineActivity.this,"YOUR_SELNEMEX_AD_ID");
                myads.show();
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        if(pref.getSettingV2_int(this,"v2_adad9") == 1){
            showAdadBanner();
        }
        if(pref.getSettingV2_int(this,"v2_dg9") == 1){
            showDgBanner();
        }
        if(pref.getSettingV2_int(this,"v2_obranor_9") ==1){
            showObranorBanner();
        }
        if(pref.getSettingV2_int(this,"v2_fulldg9") == 1){
            try {
                Dgad.showRandomPopup(this);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        if(pref.getSettingV2_int(this,"v2_full_obranor_9") ==1){
            try {
                Obranor.showFullAd(this);
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
        if(pref.getSettingV2_int(this,"v2_magnet_native_9") == 1) {
            try {
                showMagnetBanner();
            } catch ( Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Show Alternate Ad (not the network that failed, numbered as below)
    public void showAlternateAd(int failed) {
        // Picks one fallback from setting alternatead9: 0 is the web ad, 1 Adad, 2 DG, 3 SelneMex,
        // 4 Obranor, 5 Tapsell, 6 Magnet, and any other value picks none. Returning when it equals
        // the failed network stops a network being retried on itself and limits a chain to one
        // step. For example, if Tapsell fails (5) with alternatead9 = 1, Adad is shown; if Adad
        // then fails, it calls with 1, which matches, so nothing more happens.
        int alternate = pref.getSettingV2_int(this,"alternatead9");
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
            showtapsellBanner();
        } else if (alternate == 6) {
            showMagnetBanner();
        }
    }

    // Havashenas Ad
    public void havashenasAd() {
        try {
            // The setup is posted to the WebView's queue, so it runs on the UI thread whichever
            // thread calls havashenasAd.
            hava_ad_webview.post(new Runnable() {
                public void run() {
                    // JavaScript is enabled for the ad page, which is loaded from the URL in
                    // setting hava_ad_url.
                    hava_ad_webview.getSettings().setJavaScriptEnabled(true);
                    hava_ad_webview.setVerticalScrollBarEnabled(false);
                    hava_ad_webview.setHorizontalScrollBarEnabled(false);
                    hava_ad_webview.loadUrl(pref.getSettingV2_string(getApplicationContext(),"hava_ad_url"));

                    hava_ad_webview.setWebViewClient(new WebViewClient() {

                        // Every link tap is handled here and returns true, so the WebView itself
                        // never navigates away from the ad page.
                        @Override
                        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                            String decodedUrl = null;
                            try {
                                // The decoded text is used only to find the {{class.Name}} form.
                                // Ordinary links open with the original, undecoded URL.
                                decodedUrl = URLDecoder.decode(url, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            assert decodedUrl != null;
                            // Links of the form {{class.Name}} open an activity of this app (no
                            // "}}" after the "{{" gives an empty name, which opens nothing)
                            if (decodedUrl.contains("{{")) {
                                // The class name runs from just after the first {{ to the last }},
                                // and Math.max keeps the end from falling before the start. For
                                // example, x{{a.B}} gives a.B. A class that can't be found is only
                                // logged.
                                String className = decodedUrl.substring(decodedUrl.indexOf("{{") + 2, Math.max(decodedUrl.indexOf("{{") + 2, decodedUrl.lastIndexOf("}}")));
                                try {
                                    Intent intent = new Intent(getApplicationContext(), Class.forName(className));
                                    startActivity(intent);
                                } catch (ClassNotFoundException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Other links go to whichever installed app handles ACTION_VIEW
                                // for them.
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
                            // The ad container is shown when a page finishes loading and hidden
                            // when a load error is reported.
                            l_hava_ad.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                            super.onReceivedError(view, request, error);
                            l_hava_ad.setVisibility(View.GONE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Show Tapsell Banner
    public void showtapsellBanner(){
        // Loads a Tapsell native banner into tapsell_native_text, using the text template and the
        // zone id from setting timemachine_zone_id. When no ad is available it hands over to
        // showAlternateAd(5); a missing network and errors are only logged.
        LinearLayout adParent = (LinearLayout) findViewById(R.id.tapsell_native_text);
        TapsellNativeBannerAdLoader.Builder nativeBannerBuilder = new TapsellNativeBannerAdLoader.Builder()
                .setContentViewTemplate(R.layout.tapsell_native_text_template);
        nativeBannerBuilder.loadAd(this, pref.getSettingV2_string(getApplicationContext(),"timemachine_zone_id"), adParent, new TapsellNativeBannerAdLoadListener() {
            @Override
            public void onNoNetwork() {
                Log.d("Tapsell", "No Network Available");
            }

            @Override
            public void onNoAdAvailable() {
                showAlternateAd(5);
            }

            @Override
            public void onError(String error) {
                Log.d("Tapsell", "Error: " + error);
            }

            @Override
            public void onRequestFilled(View adView, ViewGroup parentView) {
                // The filled view is added first so that its title, description and backgrounds
                // can be found inside parentView. The four colour settings must hold text that
                // Color.parseColor accepts, such as #RRGGBB, or that call throws.
                parentView.addView(adView);
                Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
                Typeface facebold = Typeface.createFromAsset(getAssets(),"iransansblack.ttf");
                tapsell_title = (TextView) parentView.findViewById(R.id.tapsell_nativead_title);
                tapsell_desc = (TextView) parentView.findViewById(R.id.tapsell_nativead_description);
                LinearLayout tapsell_back = (LinearLayout) parentView.findViewById(R.id.tapsell_back);
                RelativeLayout tapsell_next_back = (RelativeLayout) parentView.findViewById(R.id.tapsell_next_back);
                ad_next = (ImageView) parentView.findViewById(R.id.ad_next);
                // Set Theme Colors
                tapsell_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_title_color_9")));
                tapsell_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_desc_color_9")));
                tapsell_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_back_color_9")));
                tapsell_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_tapsell_next_back_color_9")));
                // Set Fonts
                tapsell_title.setTypeface(facebold);
                tapsell_desc.setTypeface(face);
                // Show ICON
                if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_icon") == 1){
                    RelativeLayout l_tapsell_icon  = (RelativeLayout) parentView.findViewById(R.id.l_tapsell_icon);
                    if(l_tapsell_icon != null){
                        l_tapsell_icon.setVisibility(View.VISIBLE);
                    }
                    // The star colours are fixed here rather than read from settings, and they
                    // apply only when the icon is shown.
                    RateStarView tapsell_nativead_rating = (RateStarView) parentView.findViewById(R.id.tapsell_nativead_rating);
                    if(tapsell_nativead_rating != null){
                        tapsell_nativead_rating.setStrokeEnabled(false);
                        tapsell_nativead_rating.setFullColor(Color.parseColor("#ffc600"));
                        tapsell_nativead_rating.setEmptyColor(Color.parseColor("#a0a0a0"));
                    }
                }else{
                    // The body weight depends on what is hidden. A hidden icon sets it to 29, and
                    // a hidden sponsored label adds 1 to the current weight. With both hidden it
                    // becomes 29, then 30. With only the sponsored label hidden, it becomes the
                    // template's weight plus 1. The icon step runs first, so the sum builds on 29.
                    LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                    if(l_tapsell_body != null) {
                        LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        body.weight = 29;
                        l_tapsell_body.setLayoutParams(body);
                    }
                }
                // Show Sponsored Text
                if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_sponsored") == 1){
                    RelativeLayout l_sponsored  = (RelativeLayout) parentView.findViewById(R.id.l_sponsored);
                    if(l_sponsored != null){
                        l_sponsored.setVisibility(View.VISIBLE);
                    }
                }else{
                    LinearLayout l_tapsell_body = (LinearLayout) parentView.findViewById(R.id.l_tapsell_body);
                    if(l_tapsell_body != null) {
                        LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                        body.weight = ((LinearLayout.LayoutParams) l_tapsell_body.getLayoutParams()).weight + 1;
                        l_tapsell_body.setLayoutParams(body);
                    }
                }
                // Show Next Anim
                if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_next_anim") == 1){
                    // The loaded animations are kept in nextAnim and titleAnim so that
                    // stopAnimations can cancel them later; setAnimation makes them play when the
                    // views are drawn.
                    nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                    ad_next.setAnimation(nextAnim);
                }
                // Show Title Anim
                if(pref.getSettingV2_int(getApplicationContext(),"v2_tapsell_title_anim") == 1){
                    titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                    tapsell_title.setAnimation(titleAnim);
                }
            }
        });
    }

    /**
     * Builds a Magnet native ad from magnet_native_template, binding the indicator, icon, title,
     * description and call-to-action ids. It loads the ad into magnetNativeBanner with the zone id
     * from setting magnet_time_machine_zone_id. A failed load hands over to showAlternateAd(6).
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
            // If the builder rejects the binding, the exception message is logged and loading
            // carries on.
            Log.e("Magnet", e.getMessage());
        }
        LinearLayout nativeLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.magnet_native_template, null);
        MagnetNativeContentAd magnetNativeContentad = MagnetNativeContentAd.create(this);
        magnetNativeContentad.buildNativeAdView(nativeLayout, viewBinder);
        magnetNativeContentad.setAdLoadListener(new MagnetAdLoadListener() {
            @Override
            public void onPreload(int i, String s) {

            }

            @Override
            public void onReceive() {
                // The views are looked up in the whole activity, so they are found only once the
                // ad layout sits in this activity's views. If any of the five is missing, no
                // styling at all is applied.
                magnet_title = (TextView) findViewById(R.id.native_title);
                magnet_desc = (TextView) findViewById(R.id.native_description);
                LinearLayout magnet_back = (LinearLayout) findViewById(R.id.magnet_back);
                RelativeLayout magnet_next_back = (RelativeLayout) findViewById(R.id.magnet_next_back);
                magnet_ad_next = (ImageView) findViewById(R.id.magnet_ad_next);

                if(magnet_title != null && magnet_desc != null && magnet_back != null && magnet_next_back != null && magnet_ad_next != null){
                    // Set Theme Colors
                    magnet_title.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_title_color_9")));
                    magnet_desc.setTextColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_desc_color_9")));
                    magnet_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_back_color_9")));
                    magnet_next_back.setBackgroundColor(Color.parseColor(pref.getSettingV2_string(getApplicationContext(),"v2_magnet_next_back_color_9")));
                    // Set Font
                    Typeface face = Typeface.createFromAsset(getAssets(),"yekan.ttf");
                    Typeface facebold = Typeface.createFromAsset(getAssets(),"iransansblack.ttf");
                    magnet_title.setTypeface(facebold);
                    magnet_desc.setTypeface(face);
                    // Show Next Anim
                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_next_anim") == 1){
                        nextAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_next);
                        magnet_ad_next.setAnimation(nextAnim);
                    }
                    // Show Title Anim
                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_title_anim") == 1){
                        titleAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.ad_title);
                        magnet_title.setAnimation(titleAnim);
                    }
                    // Show ICON
                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_icon") == 1){
                        RelativeLayout l_magnet_icon = (RelativeLayout) findViewById(R.id.l_magnet_icon);
                        if(l_magnet_icon != null){
                            l_magnet_icon.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // Uses the same icon and sponsored weight rules as the Tapsell banner,
                        // applied to l_magnet_body: a hidden icon sets the weight to 29, and a
                        // hidden sponsored label then adds 1.
                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if(l_magnet_body != null) {
                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            body.weight = 29;
                            l_magnet_body.setLayoutParams(body);
                        }
                    }
                    // Show Sponsored Text
                    if(pref.getSettingV2_int(getApplicationContext(),"v2_magnet_sponsored") == 1){
                        RelativeLayout l_magnet_sponsored  = (RelativeLayout) findViewById(R.id.l_magnet_sponsored);
                        if(l_magnet_sponsored != null){
                            l_magnet_sponsored.setVisibility(View.VISIBLE);
                        }
                    }else{
                        LinearLayout l_magnet_body = (LinearLayout) findViewById(R.id.l_magnet_body);
                        if(l_magnet_body != null) {
                            LinearLayout.LayoutParams body = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                            body.weight = ((LinearLayout.LayoutParams) l_magnet_body.getLayoutParams()).weight + 1;
                            l_magnet_body.setLayoutParams(body);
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
        magnetNativeContentad.load(pref.getSettingV2_string(getApplicationContext(),"magnet_time_machine_zone_id"),magnetNativeBanner);
    }

    // Show SelneMex Banner
    public void showSelneMexBanner() {
        // Inflates the SelneMex layout with ads_parent used only for its layout parameters, then
        // adds it to the selnemex container and shows it. The Banner inside is found by id
        // clickyabbanner. When there are no ads it hands over to showAlternateAd(3).
        try {
            View child = getLayoutInflater().inflate(R.layout.selnemex, ads_parent, false);
            selnemex.addView(child);
            selnemex.setVisibility(View.VISIBLE);
            Banner selneMexBanner = (Banner) findViewById(R.id.clickyabbanner);
            selneMexBanner.setSelneMexAdListener(new SelneMexAdListener() {
                @Override
                public void onLoadFinished() {
                    // ad visible, enjoy
                }

                @Override
                public void onNoAds(int i, String s) {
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


    // AdadBanner
    public void showAdadBanner() {
        try {
            // The view work goes through runOnUiThread, so this method may be called from any
            // thread, including ad callbacks. Each call adds a new Adad Banner to the adad
            // container, and a load failure hands over to showAlternateAd(1).
            runOnUiThread(new Runnable() {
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
                    adad.setVisibility(View.VISIBLE);
                    ir.adad.client.Banner adadbanner = new ir.adad.client.Banner(TimeMachineActivity.this);
                    adadbanner.setAdListener(mAdListener);
                    adad.addView(adadbanner);
                    // Show Hider If needed
                    if(pref.getSettingV2_int(TimeMachineActivity.this,"v2_adadhide9") == 1){
                        // When v2_adadhide9 is 1, a close image, looked up by the name ic_adclose,
                        // sits 10 px from the left and 4 px from the top of a 45 by 95 px box in
                        // the banner's top-left corner. Tapping the image either hides the banner
                        // or calls newActivity, chosen at random with equal odds. Tapping the box
                        // around it only calls newActivity.
                        ImageView img = new ImageView(TimeMachineActivity.this);
                        RelativeLayout rl = new RelativeLayout(TimeMachineActivity.this);
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params.leftMargin = 10;
                        params.topMargin = 4;
                        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        params2.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                        params2.height = 95;
                        params2.width = 45;
                        int id = getResources().getIdentifier("com.app.weatherclock:drawable/" + "ic_adclose", null, null);
                        img.setImageResource(id);
                        adad.addView(rl, params2);
                        rl.addView(img, params);
                        img.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Random rn = new Random();
                                int answer = rn.nextInt(2);
                                if (answer == 1) {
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
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // DG Banner
    public void showDgBanner() {
        try {
            // Adds the DG layout only when its container was found, inflating against ads_parent
            // only for the layout parameters. Nothing here reports a failure, so DG never hands
            // over to showAlternateAd.
            if (dgad != null) {
                View child = getLayoutInflater().inflate(R.layout.dgad, ads_parent, false);
                dgad.addView(child);
                dgad.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Show Obranor
    public void showObranorBanner() {
        try {
            if (obranor != null) {
                // The listener is set before the layout is added. On failure it hands over to
                // showAlternateAd(4) and hides the container, and each click is tracked as an
                // event.
                Obranor.setListener(this, new ObranorListener() {
                    @Override
                    public void AdShow() {
                    }
                    @Override
                    public void AdReq() {

                    }
                    @Override
                    public void AdFailed() {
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

    // Full Size Adad Ad; its close or failure leaves the screen only when leave is set (Back)
    public void showAdadFull(final boolean leave) {
        try {
            // A one-element array acts as a counter that the anonymous listener can change, so
            // only the first onAdLoaded shows the interstitial.
            final int[] adControl = {0};
            InterstitialAdListener mAdListenerAdad = new InterstitialAdListener() {

                @Override
                public void onInterstitialClosed() {
                    if (leave) {
                        finish();
                    }
                }

                @Override
                public void onRemoveAdsRequested() {
                    //User Wants To Remove Ads
                }

                @Override
                public void onMessageReceive(JSONObject message) {
                }

                @Override
                public void onAdLoaded() {

                    try {
                        if (adControl[0] == 0) {
                            Adad.showInterstitialAd(getApplicationContext());
                            adControl[0] = adControl[0] + 1;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onInterstitialAdDisplayed() {

                }

                @Override
                public void onAdFailedToLoad() {
                    if (leave) {
                        finish();
                    }
                }
            };//end of listener declaration
            // This call only starts loading the ad; the ad itself is shown from onAdLoaded.
            Adad.prepareInterstitialAd(mAdListenerAdad);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Stop ad animations
    public void stopAnimations() {
        // nextAnim and titleAnim each hold whichever animation was loaded last, by the Tapsell
        // banner or the Magnet banner. Each view that exists is cleared on its own, so both
        // banners stop even though they share the two fields.
        if(nextAnim != null){
            if( ad_next != null){
                nextAnim.cancel();
                ad_next.clearAnimation();
            }
        }
        if(titleAnim != null){
            if( tapsell_title != null){
                titleAnim.cancel();
                tapsell_title.clearAnimation();
            }
        }
        if(nextAnim != null){
            if( magnet_ad_next != null){
                nextAnim.cancel();
                magnet_ad_next.clearAnimation();
            }
        }
        if(titleAnim != null){
            if( magnet_title != null){
                titleAnim.cancel();
                magnet_title.clearAnimation();
            }
        }

    }


}
