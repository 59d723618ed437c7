/*
 * Shows up to seven coming days of the stored forecast for the current city. onCreate sets the
 * title and city name, then hands its container to the static showWeek, and shows the empty-state
 * text only when showWeek returns false. showWeek takes the day list from
 * WeatherClass.getFirstWeek and each day's extras from getWeeklyWeather, both keyed by day of
 * month in the stored timezone. iconName turns forecast icon keys into drawable names for these
 * rows and for other screens.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The coming days of the current city from the stored forecast: one row per day with the high
 * and low, the icon, and the rain chance, wind and humidity, in the chosen units.
 */
public class WeekActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    public ConversationClass cnv = new ConversationClass();
    TextView txt_title;
    TextView txt_city_name;
    TextView txt_empty;
    LinearLayout l_week;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_week);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        Typeface face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_city_name = (TextView) findViewById(R.id.txt_city_name);
        txt_empty = (TextView) findViewById(R.id.txt_empty);
        l_week = (LinearLayout) findViewById(R.id.l_week);

        txt_title.setText("هفته آینده");
        txt_title.setTypeface(facebold);
        txt_city_name.setTypeface(facebold);
        txt_empty.setTypeface(face);

        String city = pref.getCurrentCity(this);
        // A failing name lookup only leaves the name empty; the week list below is still built.
        try {
            txt_city_name.setText(cnv.correctName(new DatabaseClass().getCityName(this, city)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!showWeek(this, city, l_week)) {
            txt_empty.setText("اطلاعات هفته آینده در دسترس نیست. لطفا ابتدا شهر خود را انتخاب و اطلاعات را به‌روزرسانی کنید.");
            txt_empty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds one week_item_list row per day of the city's stored forecast to the container, from
     * today on. False when the city has no stored forecast or it no longer holds today (then
     * getFirstWeek has set the update flag). Also used by OfflineActivity.
     */
    public static boolean showWeek(Activity act, String city, LinearLayout container) {
        PrefClass pref = new PrefClass();
        ConversationClass cnv = new ConversationClass();
        // Clearing first lets a caller run showWeek again on the same container without doubling
        // the rows.
        container.removeAllViews();
        // The same zone jsonClass reads the days in.
        TimeZone zone = TimeZone.getTimeZone(String.valueOf(pref.getCurrentTimezone(act)));
        // Calendar, day format and date format all use this zone; TimeZone.getTimeZone gives GMT
        // for an id it does not recognise.
        Calendar cal = Calendar.getInstance(zone);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        dayFormat.setTimeZone(zone);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
        dateFormat.setTimeZone(zone);

        // The key is the day of month only, e.g. "05" on the fifth is parsed to 5.
        ArrayList<String> week = new WeatherClass().getFirstWeek(act, city, Integer.parseInt(dayFormat.format(cal.getTime())));
        // The flag is read after getFirstWeek because that call may set it, so a non-null list is
        // still refused while the flag is 1.
        if (week == null || pref.getUpdate(act) == 1) {
            return false;
        }
        Typeface face = Typeface.createFromAsset(act.getAssets(), "yekan.ttf");
        // Each day is three values: high, low, icon.
        for (int k = 0; k < 7 && k * 3 + 2 < week.size(); k++) {
            String sourcedate = dateFormat.format(cal.getTime());
            // Keyed by the day of month of cal, which moves one day forward per row at the end of
            // the loop, so row k asks for today plus k days.
            ArrayList<String> info = new WeatherClass().getWeeklyWeather(act, city, Integer.parseInt(dayFormat.format(cal.getTime())));

            View row = act.getLayoutInflater().inflate(R.layout.week_item_list, container, false);
            TextView week_day = (TextView) row.findViewById(R.id.week_day);
            TextView week_temp = (TextView) row.findViewById(R.id.week_temp);
            TextView week_detail = (TextView) row.findViewById(R.id.week_detail);
            ImageView week_icon = (ImageView) row.findViewById(R.id.week_icon);
            week_day.setTypeface(face);
            week_temp.setTypeface(face);
            week_detail.setTypeface(face);

            // Only the first row is called today; the others get the weekday of sourcedate, which
            // is formatted in the stored zone.
            String dayname = k == 0 ? "امروز" : PersianDate.getShamsiDayName(sourcedate);
            week_day.setText(dayname + " " + PersianDate.getShamsiday(sourcedate) + " " + PersianDate.getShamsiMonth(sourcedate));
            // Unit 1 means Celsius, anything else Fahrenheit; the high (index k*3) comes first,
            // then the low (k*3+1).
            if (pref.getUnit(act) == 1) {
                week_temp.setText(cnv.toCelsius(week.get(k * 3), act) + "° / " + cnv.toCelsius(week.get(k * 3 + 1), act) + "° C");
            } else {
                week_temp.setText(cnv.toFahrenheit(week.get(k * 3), act) + "° / " + cnv.toFahrenheit(week.get(k * 3 + 1), act) + "° F");
            }
            // getIdentifier returns 0 when no drawable has that name.
            week_icon.setImageResource(act.getResources().getIdentifier(iconName(week.get(k * 3 + 2)), "drawable", act.getPackageName()));
            // The extras are used only when exactly four values come back: index 0 the rain chance
            // as a fraction, 1 the wind, 2 the humidity as a fraction. For example 0.35 is shown
            // as 35 percent; otherwise the detail line stays as the layout has it.
            if (info != null && info.size() == 4) {
                String wind;
                // Speed unit 1 means kilometres per hour, anything else miles per hour.
                if (pref.getSpeedUnit(act) == 1) {
                    wind = cnv.toKM(info.get(1)) + " کیلومتر در ساعت";
                } else {
                    wind = cnv.toMile(info.get(1)) + " مایل در ساعت";
                }
                week_detail.setText("احتمال بارش: " + Math.round(Double.parseDouble(info.get(0)) * 100) + " درصد"
                        + "   باد: " + wind
                        + "   رطوبت: " + Math.round(Double.parseDouble(info.get(2)) * 100) + " درصد");
            }
            container.addView(row);
            // Advanced only after the row is added, so the next pass builds both its date and its
            // lookup key from the following day.
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return true;
    }

    /**
     * The drawable of a forecast icon. Drawable names cannot contain hyphens, so the hyphenated
     * keys are mapped to underscored or joined names; any other key, such as "rain", is used
     * unchanged. Also used by MainActivity.set_icon.
     */
    public static String iconName(String icon) {
        if (icon.equals("clear-day")) {
            return "clear_day";
        }
        if (icon.equals("clear-night")) {
            return "clear_night";
        }
        if (icon.equals("partly-cloudy-day")) {
            return "partlycloudy";
        }
        if (icon.equals("partly-cloudy-night")) {
            return "partlycloudynight";
        }
        return icon;
    }

    @Override
    public void onBackPressed() {
        // Finishing without setResult would hand the caller RESULT_CANCELED; here the caller
        // always gets RESULT_OK.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Puts the shared counter in Havashenas back to 0 every time this screen comes to the
        // front.
        Havashenas.runningCounter = 0;
    }
}
