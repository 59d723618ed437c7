/*
 * Fills a list of route points, one inflated row per RouteData, with place name, times, weather
 * summary, icon, temperature, humidity and wind, converted to the units chosen in PrefClass
 * through ConversationClass. The constructor checks once whether the Maps app package is
 * installed. Each row's map area then either opens that app at the point's end coordinates or
 * shows a dialog linking to its store page. Tapping a stat area shows a short toast and passes an
 * event to Havashenas. A static Handler installed at construction sets click back to true when it
 * receives message 1.
 */
package com.app.weatherclock;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class RouteAdapter extends ArrayAdapter<RouteData> {

    /**
     * Static, so each new adapter replaces the handler that earlier adapters installed.
     * RouteActivity.onDestroy drops it.
     */
    public static Handler mHandler;
    /**
     * Set back to true by click_on when the handler receives message 1.
     */
    public boolean click = true;

    Context context;
    int layoutResourceId;
    /**
     * Applied only to the first row: full width, wrap-content height and a 30 px top margin.
     */
    public LinearLayout.LayoutParams params;
    /**
     * Applied only to the last row: an 80 px bottom margin.
     */
    public LinearLayout.LayoutParams params2;
    ArrayList<RouteData> values = new ArrayList<RouteData>();
    public PrefClass pref = new PrefClass();
    public ConversationClass conv = new ConversationClass();
    /**
     * Fixed at construction, so installing or removing Maps afterwards is not seen until a new
     * adapter is created.
     */
    public Boolean isGoogleMapInstalled = false;

    public RouteAdapter(Context context, int layoutResourceId, ArrayList<RouteData> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = items;

        // Replaces the static mHandler, so message 1 from then on reaches this adapter's click_on.
        initHandler();

        PackageManager pm = context.getPackageManager();
        boolean isInstalled = isPackageInstalled("com.google.android.apps.maps", pm);
        if ( isInstalled ) {
            isGoogleMapInstalled = true;
        } else {
            isGoogleMapInstalled = false;
        }

        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 30, 0, 0);

        params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params2.setMargins(0, 0, 0, 80);
    }

    /**
     * Inflates a fresh row on every call without reusing convertView, binds values.get(position)
     * into it, and attaches click listeners that capture position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResourceId, parent, false);
        TextView txt_later_time_desc = (TextView) row.findViewById(R.id.txt_later_time_desc);
        TextView txt_later_exat_time = (TextView) row.findViewById(R.id.txt_later_exat_time);
        TextView txt_position_name = (TextView) row.findViewById(R.id.txt_position_name);
        TextView txt_w_desc = (TextView) row.findViewById(R.id.txt_w_desc);
        TextView txt_w_temp = (TextView) row.findViewById(R.id.txt_w_temp);
        TextView txt_w_unit = (TextView) row.findViewById(R.id.txt_w_unit);
        TextView txt_w_o = (TextView) row.findViewById(R.id.txt_w_o);
        TextView txt_w_humidity = (TextView) row.findViewById(R.id.txt_w_humidity);
        TextView txt_w_wind = (TextView) row.findViewById(R.id.txt_w_wind);
        TextView txt_w_wunit = (TextView) row.findViewById(R.id.txt_w_wunit);
        RelativeLayout l_map = (RelativeLayout) row.findViewById(R.id.l_map);
        LinearLayout l_row = (LinearLayout) row.findViewById(R.id.l_row);
        RelativeLayout l_separator = (RelativeLayout) row.findViewById(R.id.l_separator);
        LinearLayout l_c_temp = (LinearLayout) row.findViewById(R.id.l_c_temp);
        LinearLayout l_c_wind = (LinearLayout) row.findViewById(R.id.l_c_wind);
        LinearLayout l_c_humidity = (LinearLayout) row.findViewById(R.id.l_c_humidity);
        LinearLayout l_c_weather = (LinearLayout) row.findViewById(R.id.l_c_weather);
        ImageView img_w_icon = (ImageView) row.findViewById(R.id.img_w_icon);

        // The font is loaded from assets for every row, and the same Typeface is set on all ten
        // text views.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        txt_later_time_desc.setTypeface(face);
        txt_later_exat_time.setTypeface(face);
        txt_position_name.setTypeface(face);
        txt_w_desc.setTypeface(face);
        txt_w_temp.setTypeface(face);
        txt_w_unit.setTypeface(face);
        txt_w_o.setTypeface(face);
        txt_w_humidity.setTypeface(face);
        txt_w_wind.setTypeface(face);
        txt_w_wunit.setTypeface(face);

        txt_later_time_desc.setText(values.get(position).wrt_initial_time_fa);
        // The exact time is shown in parentheses after the relative time description.
        txt_later_exat_time.setText("(" + values.get(position).point_human_time + ")");
        txt_position_name.setText(values.get(position).fa_name);
        txt_w_desc.setText(values.get(position).w_summary_fa);
        // Humidity arrives as a fraction string: "0.63" becomes 63.0, rounds to 63 and shows as
        // "63%". A non-numeric value makes parseDouble throw.
        txt_w_humidity.setText( String.valueOf(Math.round(Double.parseDouble(values.get(position).w_humidity) * 100)) + "%" );

        // iconName turns the hyphenated code into a drawable name, e.g. "partly-cloudy-day"
        // becomes "partlycloudy". getIdentifier returns 0 when no drawable of that name exists.
        String drawableName = iconName(values.get(position).w_icon);
        int resID = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        img_w_icon.setImageResource(resID);

        // The first row gets the top margin, and the last row gets the bottom margin and loses its
        // separator. With a single item, position 0 is also the last, but only the first branch
        // runs, so that row keeps its separator and gets only the top margin. Middle rows keep the
        // layout's own params.
        if (position == 0) {
            l_row.setLayoutParams(params);
        }
        else if (position == values.size() - 1) {
            l_separator.setVisibility(View.GONE);
            l_row.setLayoutParams(params2);
        }

        // Unit 1 selects Celsius, and any other stored value falls to Fahrenheit. Both conversions
        // take the raw w_temperature together with the context.
        if (pref.getUnit(context) == 1) {
            txt_w_temp.setText(String.valueOf(conv.toCelsius(values.get(position).w_temperature, context)));
            txt_w_unit.setText("C");
        }
        else {
            txt_w_temp.setText(String.valueOf(conv.toFahrenheit(values.get(position).w_temperature, context)));
            txt_w_unit.setText("F");
        }

        // Speed unit 1 shows km, and any other value shows miles per hour. The wind speed is
        // turned into a String before conversion.
        int speedunit = pref.getSpeedUnit(context);
        if (speedunit == 1) {
            txt_w_wind.setText(String.valueOf(conv.toKM(String.valueOf(values.get(position).w_windSpeed))));
            txt_w_wunit.setText(" KM");
        }
        else {
            txt_w_wind.setText(String.valueOf(conv.toMile(String.valueOf(values.get(position).w_windSpeed))));
            txt_w_wunit.setText(" MPH");
        }

        // isGoogleMapInstalled is read at tap time, but it holds the result of the single check
        // made in the constructor.
        l_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isGoogleMapInstalled) {
                    launchGoogleMap(String.valueOf(values.get(position).end_lat), String.valueOf(values.get(position).end_lng), values.get(position).fa_name, context);
                    Havashenas.getInstance().trackEvent("Route_Activity", "Map Opened", "");
                }
                else {
                    googleMapAlert();
                    Havashenas.getInstance().trackEvent("Route_Activity", "Google Map Error", "");
                }
            }
        });

        // Each of the four stat areas shows its own fixed label as a short toast and logs a
        // distinct event name under the same "Route_Activity" category.
        l_c_temp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("دمای هوا");
                Havashenas.getInstance().trackEvent("Route_Activity", "temp icon clicked", "");
            }
        });

        l_c_wind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("سرعت باد");
                Havashenas.getInstance().trackEvent("Route_Activity", "wind icon clicked", "");
            }
        });

        l_c_humidity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("رطوبت هوا");
                Havashenas.getInstance().trackEvent("Route_Activity", "humidity icon clicked", "");
            }
        });

        l_c_weather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("وضعیت کلی هوا");
                Havashenas.getInstance().trackEvent("Route_Activity", "weather icon clicked", "");
            }
        });

        return row;
    }

    /**
     * Builds a geo: URI centred on the point, with a query that labels it, and starts an
     * ACTION_VIEW activity. It returns quietly on any null argument, and a non-numeric coordinate
     * makes parseDouble throw. Example: lat "35.7", lon "51.4", label "A" give geo:35.7,51.4?q=
     * followed by the Uri-encoded "35.7,51.4(A)" and then &z=8 as the zoom level.
     */
    public void launchGoogleMap(String lat, String lon, String label, Context context){

        if (lat == null || lon == null || label == null)
            return;

        double latitude = Double.parseDouble(lat);
        double longitude = Double.parseDouble(lon);

        String uriBegin = "geo:" + latitude + "," + longitude;
        String query = latitude + "," + longitude + "(" + label + ")";
        String encodedQuery = Uri.encode(query);
        String uriString = uriBegin + "?q=" + encodedQuery + "&z=8";
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // getView calls this only when the Maps package was found at construction.
        context.startActivity(intent);
    }

    /**
     * Flag 0 requests no extra package details. A NameNotFoundException is the only path that
     * returns false.
     */
    private boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        boolean found = true;
        try {
            packageManager.getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    /**
     * Explains that Maps is missing. The positive button opens its store page, and the negative
     * button only closes the dialog.
     */
    public void googleMapAlert() {

        AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.setMessage("خطا: کاربر گرامی، به نظر می‌رسد برنامه گوگل مپ روی دستگاه شما نصب نیست. برای مشاهده این مکان روی نقشه باید آن را نصب کنید!");
        ad.setIcon(android.R.drawable.ic_menu_info_details);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, " الان نصب کن ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market: URI is tried first. If no activity handles that scheme, the same
                // store page is opened as an https URL instead.
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.maps")));
                }
            }
        });
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, " بی‌خیال ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
        ad.show();

        // Styling comes after show() because AlertDialog creates its message and button views only
        // then, and findViewById returns null before that. If any one of the three views is
        // missing, none of them is restyled.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        TextView textView = (TextView) ad.findViewById(android.R.id.message);
        TextView button1 = (TextView) ad.findViewById(android.R.id.button1);
        TextView button2 = (TextView) ad.findViewById(android.R.id.button2);
        if (textView != null && button1 != null && button2 != null) {
            textView.setTypeface(face);
            button1.setTypeface(face);
            button2.setTypeface(face);

            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setTextColor(Color.parseColor("#565656"));
            button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        }

    }

    /**
     * Maps a hyphenated icon code to a drawable name. Only the four day and night codes change;
     * the other six listed codes map to themselves, and an unlisted code is returned unchanged,
     * e.g. "hail" stays "hail". A null icon yields "clear_day". The checks are separate ifs, so
     * each one runs against a value that may already be rewritten, but no rewritten value matches
     * a later check.
     */
    public String iconName(String icon) {

        String s = "clear_day";

        if (icon != null) {
            if (icon.equals("clear-day"))
                icon = "clear_day";

            if (icon.equals("clear-night"))
                icon = "clear_night";

            if (icon.equals("partly-cloudy-night"))
                icon = "partlycloudynight";

            if (icon.equals("partly-cloudy-day"))
                icon = "partlycloudy";

            if (icon.equals("rain"))
                icon = "rain";

            if (icon.equals("snow"))
                icon = "snow";

            if (icon.equals("sleet"))
                icon = "sleet";

            if (icon.equals("wind"))
                icon = "wind";

            if (icon.equals("fog"))
                icon = "fog";

            if (icon.equals("cloudy"))
                icon = "cloudy";

            s = icon;
        }

        return s;
    }

    /**
     * Maps an icon code to a fixed status label. Both clear codes share one label, and so do both
     * partly-cloudy codes. An unlisted code returns the string "clear-day" itself, and a null icon
     * throws on equals.
     */
    public String getStatus(String icon) {

        String ret = "clear-day";

        if (icon.equals("clear-day"))
            ret = "صاف";

        if (icon.equals("clear-night"))
            ret = "صاف";

        if (icon.equals("rain"))
            ret = "بارانی";

        if (icon.equals("snow"))
            ret = "برفی";

        if (icon.equals("sleet"))
            ret = "برف و باران";

        if (icon.equals("wind"))
            ret = "بادی";

        if (icon.equals("fog"))
            ret = "مه";

        if (icon.equals("cloudy"))
            ret = "ابری";

        if (icon.equals("partly-cloudy-day"))
            ret = "نیمه ابری";

        if (icon.equals("partly-cloudy-night"))
            ret = "نیمه ابری";

        return ret;
    }

    /**
     * Picks a hex color by band: (0,50], (50,100], (100,150], (150,200] and above 200, while zero
     * and negatives fall to the final default. Example: 120 lies in (100,150] and gives "#f19113",
     * while 0 gives "#1bb1c6".
     */
    public String getColor(int val) {

        String color;

        if ( val > 0 && val <= 50 )
            color = "#019c50";
        else if ( val > 50 && val <= 100 )
            color = "#ffd102";
        else if ( val > 100 && val <= 150 )
            color = "#f19113";
        else if ( val > 150 && val <= 200 )
            color = "#d84132";
        else if ( val > 200 )
            color = "#750000";
        else
            color = "#1bb1c6";

        return color;
    }

    /**
     * Uses the same bands as getColor, so a value's label and color line up. For example, 120 gets
     * the third label, and 0 or a negative gets the default label.
     */
    public String getDesc(int val) {

        String desc;

        if ( val > 0 && val <= 50 )
            desc = "پاک";
        else if ( val > 50 && val <= 100 )
            desc = "سالم";
        else if ( val > 100 && val <= 150 )
            desc = "تقریبا سالم";
        else if ( val > 150 && val <= 200 )
            desc = "ناسالم";
        else if ( val > 200 )
            desc = "خطرناک";
        else
            desc = "نامشخص";

        return desc;
    }

    /**
     * Only msg.what == 1 has an effect, and other codes are ignored. The no-argument Handler binds
     * to the Looper of the thread running the constructor.
     */
    private void initHandler() {

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        click_on();
                        break;
                }
            }
        };
    }

    public void click_on() {
        click = true;
    }

    /**
     * Uses the adapter's stored context rather than a row's context, with short duration.
     */
    public void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }
}
