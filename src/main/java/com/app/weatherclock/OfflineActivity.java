/*
 * Shows the forecast of the city stored as the offline city. The select button sets city-list mode
 * 3 and opens ProvinceActivity, and handler message 1 calls showCity again. showCity reads the
 * stored current weather and week for that city. When nothing is stored and the device is online,
 * it starts one WeatherClass.updateCity behind a spinner, and the outcome comes back as message 1
 * or 2.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Offline weather: the forecast of a city picked from the province and city lists, read from the
 * stored data, so it shows without a connection. A city with nothing stored is fetched (and so
 * saved among the cities, which keeps it updated) while online.
 */
public class OfflineActivity extends AppCompatActivity {

    /**
     * Static, so the city lists and ApiClass reach the latest instance. 1: the offline city was
     * picked or its forecast stored, show it. 2: fetching it failed.
     */
    public static Handler mHandler;
    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    TextView txt_title;
    TextView txt_select;
    TextView txt_city_name;
    TextView txt_offline_desc;
    TextView txt_current;
    RelativeLayout select_btn;
    RelativeLayout loadinglayout;
    ImageView loading_img;
    /**
     * Cleared and refilled by WeekActivity.showWeek on each showCity call.
     */
    LinearLayout l_week;
    /**
     * The city last fetched, so a city is fetched once per pick.
     */
    public String fetched_city;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_select = (TextView) findViewById(R.id.txt_select);
        txt_city_name = (TextView) findViewById(R.id.txt_city_name);
        txt_offline_desc = (TextView) findViewById(R.id.txt_offline_desc);
        txt_current = (TextView) findViewById(R.id.txt_current);
        select_btn = (RelativeLayout) findViewById(R.id.select_btn);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);
        l_week = (LinearLayout) findViewById(R.id.l_week);

        txt_title.setText("آب و هوای آفلاین");
        txt_select.setText("انتخاب شهر");
        txt_title.setTypeface(facebold);
        txt_city_name.setTypeface(facebold);
        txt_select.setTypeface(face);
        txt_offline_desc.setTypeface(face);
        txt_current.setTypeface(face);

        // Called before showCity, so the reply to a fetch started there reaches this instance
        // through mHandler.
        initHandler();

        select_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 3 makes the city list store its pick as the offline city and send message 1.
                pref.setCityAdd(OfflineActivity.this, 3);
                Intent intent = new Intent(OfflineActivity.this, ProvinceActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        showCity();
    }

    private void initHandler() {
        // A Handler built without a looper takes the looper of the thread creating it. initHandler
        // runs in onCreate, so messages are handled on the main thread. Each new activity instance
        // replaces the static handler.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        showCity();
                        break;
                    case 2:
                        stop_loading();
                        // Cleared so that picking the same city again retries the fetch instead of
                        // showing the not-stored text.
                        fetched_city = null;
                        txt_offline_desc.setText("دریافت اطلاعات این شهر با مشکل مواجه شد. لطفا دوباره تلاش کنید.");
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Shows the offline city's stored forecast: now, then the coming days.
     */
    public void showCity() {
        String city = pref.getOfflineCity(this);
        // Cleared first so nothing of the previously shown city remains when this one has no data.
        txt_current.setText("");
        l_week.removeAllViews();
        // An empty string is getOfflineCity's default before any pick, and "0" is treated the same
        // way.
        if (city == null || city.equals("") || city.equals("0")) {
            txt_offline_desc.setText("برای دیدن پیش‌بینی بدون اینترنت، شهر خود را انتخاب کنید.");
            return;
        }
        // A failing name lookup leaves the previous name on screen but does not stop the forecast
        // from showing.
        try {
            txt_city_name.setText(cnv.correctName(new DatabaseClass().getCityName(this, city)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList<String> current = new WeatherClass().getCurrentWeather(this, city);
        // Null means nothing is stored for this city. fetched_city limits this to one fetch per
        // pick: if the fetch ends with message 1 but still nothing is stored, the city equals
        // fetched_city and the not-stored text shows instead of another fetch.
        if (current == null) {
            if (!city.equals(fetched_city) && pref.isOnline(this)) {
                fetched_city = city;
                // The spinner stays until a later showCity finds data or message 2 arrives.
                start_loading();
                txt_offline_desc.setText("در حال دریافت اطلاعات...");
                new WeatherClass().updateCity(this, city, 1);
            } else {
                txt_offline_desc.setText("اطلاعاتی از این شهر ذخیره نشده است. برای ذخیره آن، یک بار با اتصال اینترنت انتخابش کنید.");
            }
            return;
        }
        stop_loading();
        txt_offline_desc.setText("آخرین به‌روزرسانی: " + pref.getLastUpdate(this));
        // Only a three-entry list is read, as temperature, wind speed and humidity. Any other size
        // skips the current line but still shows the week.
        if (current.size() == 3) {
            String temp;
            String wind;
            if (pref.getUnit(this) == 1) {
                temp = cnv.toCelsius(current.get(0), this) + "° C";
            } else {
                temp = cnv.toFahrenheit(current.get(0), this) + "° F";
            }
            if (pref.getSpeedUnit(this) == 1) {
                wind = cnv.toKM(current.get(1)) + " کیلومتر در ساعت";
            } else {
                wind = cnv.toMile(current.get(1)) + " مایل در ساعت";
            }
            txt_current.setText("دمای هوا: " + temp + "\nسرعت باد: " + wind
                    + "\nرطوبت هوا: " + Math.round(Double.parseDouble(current.get(2)) * 100) + " درصد");
        }
        WeekActivity.showWeek(this, city, l_week);
    }

    public void start_loading() {
        loadinglayout.setVisibility(View.VISIBLE);
        loadinglayout.bringToFront();
        // The image turns 20000 degrees over 300000 ms with deceleration: about 55 turns in five
        // minutes, slowing toward the end. fillAfter holds the last angle.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    public void stop_loading() {
        // INVISIBLE keeps the layout's space. Clearing the animation stops the spin that
        // start_loading began.
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Havashenas.runningCounter = 0;
    }
}
