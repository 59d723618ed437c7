/*
 * Air-quality screen that downloads one JSON document of stations grouped by province, then
 * browses it in two levels inside a single ListView. onCreate wires the list and map taps and,
 * when online, starts AirTask. The task's answer is kept in stationsjson and feeds showProvinces;
 * a province tap sets province and calls showStations, and Back reverses that. The province field
 * is the shared mode switch: the click listener, the map button and onBackPressed all branch on
 * whether it is null. Station alerts live in DatabaseClass and are read back after every toggle,
 * so each row matches what was stored.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Air quality: the provinces of the server's AQI list, then the stations of the chosen one with
 * their index and an alert switch each. "Map" opens AirMapActivity with every station.
 */
public class AirActivity extends AppCompatActivity {

    public PrefClass pref = new PrefClass();
    public DatabaseClass db = new DatabaseClass();
    TextView txt_title;
    TextView txt_map;
    TextView txt_air_desc;
    ListView list_air;
    RelativeLayout loadinglayout;
    ImageView loading_img;
    /**
     * Used by both adapters' getView, so it must be loaded in onCreate before any list is shown.
     */
    Typeface face;
    /**
     * The server's answer: {province: [stations]}.
     */
    public String stationsjson;
    /**
     * The province whose stations show; null while the provinces show.
     */
    public String province;
    /**
     * Row positions of the province list are positions in this list, which the click listener
     * relies on; showProvinces replaces it with a new list each time.
     */
    public ArrayList<String> provinces = new ArrayList<>();
    /**
     * Rows of the shown province, rebuilt by showStations; its first entry gives the map's centre.
     */
    public ArrayList<AqiData> stations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_air);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }
        face = Typeface.createFromAsset(getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_map = (TextView) findViewById(R.id.txt_map);
        txt_air_desc = (TextView) findViewById(R.id.txt_air_desc);
        list_air = (ListView) findViewById(R.id.list_air);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img = (ImageView) findViewById(R.id.loading_img);

        txt_title.setText("آلودگی هوا");
        txt_map.setText("نقشه");
        txt_title.setTypeface(facebold);
        txt_map.setTypeface(face);
        txt_air_desc.setTypeface(face);

        list_air.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Province mode: the tapped row's name becomes the shown province and the same
                // list switches to its stations.
                if (province == null) {
                    province = provinces.get(position);
                    showStations();
                } else {
                    // A tap on a station turns its alert on or off.
                    AqiData station = stations.get(position);
                    if (station.alert) {
                        db.deleteAirAlert(AirActivity.this, station.id);
                    } else {
                        db.addAirAlert(AirActivity.this, station.id);
                    }
                    // The flag is read back from the database rather than flipped, so the row and
                    // the toast show the stored state.
                    station.alert = db.checkAirAlert(AirActivity.this, station.id);
                    Toast.makeText(AirActivity.this, station.alert ? "هشدار آلودگی این ایستگاه فعال شد" : "هشدار آلودگی این ایستگاه غیرفعال شد", Toast.LENGTH_SHORT).show();
                    ((ArrayAdapter) list_air.getAdapter()).notifyDataSetChanged();
                }
            }
        });

        txt_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null until AirTask has delivered a valid answer, so the map cannot open while
                // loading, offline or after a failure.
                if (stationsjson != null) {
                    Intent intent = new Intent(AirActivity.this, AirMapActivity.class);
                    intent.putExtra("STATIONDATA", stationsjson);
                    // Centred on the shown province; without it the map uses its own centre.
                    if (province != null && !stations.isEmpty()) {
                        intent.putExtra("C_LAT", stations.get(0).lat);
                        intent.putExtra("C_LNG", stations.get(0).lng);
                    }
                    startActivityForResult(intent, 0);
                }
            }
        });

        // Offline, no task runs, stationsjson stays null and the list stays empty, with only the
        // message shown.
        if (pref.isOnline(this)) {
            new AirTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            txt_air_desc.setText("اتصال اینترنت یافت نشد");
        }
    }

    public void showProvinces() {
        province = null;
        txt_air_desc.setText("استان خود را انتخاب کنید");
        // Parsed again from the stored answer on every call, including each Back from a station
        // list.
        provinces = new jsonClass().getAQIProvinces(this, stationsjson);
        // The stock adapter fills the air_item view; getView is overridden only to apply the font.
        list_air.setAdapter(new ArrayAdapter<String>(this, R.layout.air_item_list, R.id.air_item, provinces) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setTypeface(face);
                return row;
            }
        });
    }

    public void showStations() {
        txt_air_desc.setText(province + " - برای فعال کردن هشدار آلودگی، ایستگاه را لمس کنید");
        // Only the chosen province's stations are read out of the same stored answer.
        stations = new jsonClass().getAQIStations(this, stationsjson, province);
        // Alert flags are read from the database for every station each time the list is built.
        for (AqiData station : stations) {
            station.alert = db.checkAirAlert(this, station.id);
        }
        list_air.setAdapter(new ArrayAdapter<AqiData>(this, R.layout.air_station_item_list, stations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call instead of reusing convertView, so no text
                // or colour carries over from a recycled row.
                View row = getLayoutInflater().inflate(R.layout.air_station_item_list, parent, false);
                AqiData station = getItem(position);
                TextView station_name = (TextView) row.findViewById(R.id.station_name);
                TextView station_aqi = (TextView) row.findViewById(R.id.station_aqi);
                TextView station_date = (TextView) row.findViewById(R.id.station_date);
                TextView station_alert = (TextView) row.findViewById(R.id.station_alert);
                station_name.setTypeface(face);
                station_aqi.setTypeface(face);
                station_date.setTypeface(face);
                station_alert.setTypeface(face);
                station_name.setText(station.name);
                station_aqi.setText("شاخص آلودگی: " + station.aqi + " (" + aqiLabel(station.aqi) + ")");
                station_date.setText(station.date);
                station_alert.setText(station.alert ? "هشدار روشن" : "هشدار خاموش");
                station_alert.setBackgroundColor(Color.parseColor(station.alert ? "#1bb1c6" : "#a0a0a0"));
                return row;
            }
        });
    }

    /**
     * The band of an index, in AirMapActivity's bands.
     */
    public static String aqiLabel(String aqi) {
        // Bands are closed at the top: 50 gives the first band, 51 the second, 250 the fifth and
        // 251 the last. Text that is not a whole number, such as "12.5", or a value of 0 or below
        // gets the unknown label. For example, "120" parses to 120 and falls in 101..150.
        int val;
        try {
            val = Integer.parseInt(aqi);
        } catch (NumberFormatException e) {
            return "نامشخص";
        }
        if (val > 0 && val <= 50) {
            return "پاک";
        } else if (val > 50 && val <= 100) {
            return "سالم";
        } else if (val > 100 && val <= 150) {
            return "تقریبا سالم";
        } else if (val > 150 && val <= 200) {
            return "ناسالم";
        } else if (val > 200 && val <= 250) {
            return "بسیار ناسالم";
        } else if (val > 250) {
            return "خطرناک";
        }
        return "نامشخص";
    }

    public void start_loading() {
        loadinglayout.setVisibility(View.VISIBLE);
        // Raised above the list so the overlay covers it.
        loadinglayout.bringToFront();
        // Spins 20000 degrees around the image's centre over 300000 ms while slowing down, so it
        // keeps turning for minutes; fillAfter holds the last angle until stop_loading clears it.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img.startAnimation(secanimation);
    }

    public void stop_loading() {
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img.clearAnimation();
    }

    /**
     * GETs the air URL; the answer is kept only when it is a JSON object.
     */
    class AirTask extends AsyncTask<Void, Void, String> {
        final Context context = AirActivity.this;

        @Override
        protected void onPreExecute() {
            start_loading();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // Any failure, whether in the request or in the parse, lands in the catch and
                // yields null.
                RestClient client = new RestClient(pref.getSettingV2_string(context, "air_url"));
                client.Execute(RestClient.RequestMethod.GET);
                String response = client.getResponse();
                // Parsed only to reject an answer that is not a JSON object; the parsed object is
                // dropped and the raw text is returned.
                new JSONObject(response);
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, so views may be touched here; loading stops before either
            // outcome.
            stop_loading();
            if (result == null) {
                txt_air_desc.setText("دریافت اطلاعات آلودگی هوا با مشکل مواجه شد");
                return;
            }
            // Stored before showProvinces, which reads it.
            stationsjson = result;
            showProvinces();
        }
    }

    @Override
    public void onBackPressed() {
        // From a station list, Back returns to the provinces; showProvinces also clears province.
        if (province != null) {
            showProvinces();
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every screen's onResume clears this shared counter.
        Havashenas.runningCounter = 0;
    }
}
