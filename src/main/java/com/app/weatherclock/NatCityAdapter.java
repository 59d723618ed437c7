/*
 * List adapter for NatLocations rows, where each city is keyed by a latitude-and-longitude string.
 * A tap plays listanim and, when it ends, acts according to the getCityAdd preference. In mode 0
 * it adds a city that is not stored yet, starts its weather update and reports to NatCityActivity.
 * Modes 1, 2 and 3 instead store the city as the choice for TimeMachineActivity, MarketActivity or
 * OfflineActivity and signal that screen. The shared click flag blocks further taps until a branch
 * restores it or the static mHandler receives message 1.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class NatCityAdapter extends ArrayAdapter<NatLocations> {
    android.content.Context context;


    List<NatLocations> values;

    int layoutResourceId;
    /**
     * Static and replaced by each new adapter, so message 1 re-enables taps only on the most
     * recently constructed instance.
     */
    public static Handler mHandler;
    PrefClass pref = new PrefClass();
    public boolean click = true;
    public ConversationClass conv = new ConversationClass();

    public NatCityAdapter(Context context, int layoutResourceId, List<NatLocations> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;
        initHandler();

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResourceId, parent, false);
        final TextView textView = (TextView) row.findViewById(R.id.province_item);
        final ImageView imageView = (ImageView) row.findViewById(R.id.province_item_icon);
        // One-element array so the anonymous listeners can store the checkCity result through a
        // final local.
        final boolean city_status[] = new boolean[1];
        Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        textView.setTypeface(face);

        final String cityname = values.get(position).getLocname();

        // City key: latitude, the literal "and", then longitude, so 35.7 and 51.4 give
        // "35.7and51.4"; the same string is the row tag and the value passed to DatabaseClass and
        // the preferences.
        final String citylatlong = values.get(position).getlat()+ "and" + values.get(position).getlng();

        textView.setText(cityname);

        textView.setTag(citylatlong);
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps stay blocked from here on; each branch below decides whether and when to
                // restore them.
                if (click) {
                    click = false;
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.listanim);


                    imageView.setImageResource(R.drawable.ic_city);


                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {



                        }


                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {





                                // getCityAdd picks what the tap means: 0 adds the city, 1 picks it
                                // for TimeMachineActivity, 3 for OfflineActivity and 2 for
                                // MarketActivity; modes 1 to 3 first reset the preference to 0.
                                if (pref.getCityAdd(context) == 0) {
                                if (pref.isOnline(context)) {

                                    DatabaseClass db = new DatabaseClass();
                                    // checkCity is true when the key is already stored, so only a
                                    // city that is not yet in the database is added and fetched.
                                    city_status[0] = db.checkCity(context, citylatlong);

                                    if (city_status[0] == false) {

                                        try {

                                            imageView.setImageResource(R.drawable.ic_success);
                                            db.addNewCity(context, citylatlong, cityname);

                                            WeatherClass weather = new WeatherClass();
                                            // On success click is left false; taps come back only
                                            // when mHandler receives message 1.
                                            weather.updateCity(context, citylatlong, 1);


                                            if (NatCityActivity.mHandler != null) {
                                                // Message 2 tells NatCityActivity that a city was
                                                // added.
                                                NatCityActivity.mHandler.sendEmptyMessage(2);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // No fetch started, so no message 1 will come: the
                                            // row and taps are restored here, and message 7
                                            // shows the error.
                                            imageView.setImageResource(R.drawable.ic_city);
                                            click = true;
                                            if (NatCityActivity.mHandler != null) {
                                                NatCityActivity.mHandler.sendEmptyMessage(7);
                                            }
                                        }
                                    } else {

                                        if (NatCityActivity.mHandler != null) {
                                            // Message 5 reports a city that is already stored;
                                            // taps are re-enabled at once because nothing was
                                            // fetched.
                                            NatCityActivity.mHandler.sendEmptyMessage(5);
                                        }
                                        click = true;

                                    }
                                }
                                else {


                                    // Without a connection nothing is checked or added: a long
                                    // toast is shown and taps are re-enabled.
                                    Toast.makeText(context, "ارتباط اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                                    click = true;

                                }}
                                else if (pref.getCityAdd(context) == 1) {

                                    pref.setCityAdd(context, 0);
                                    // Both key and name are stored before TimeMachineActivity gets
                                    // message 1 and NatCityActivity gets message 6.
                                    pref.setTimeCity(context, citylatlong);
                                    pref.setTimeCityName(context, cityname);

                                    if (TimeMachineActivity.mHandler != null) {
                                        try {
                                            TimeMachineActivity.mHandler.sendEmptyMessage(1);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (NatCityActivity.mHandler != null) {
                                        try {
                                            NatCityActivity.mHandler.sendEmptyMessage(6);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                else if(pref.getCityAdd(context) == 3)
                                {
                                    try{
                                        pref.setCityAdd(context, 0);
                                        // The key is stored before OfflineActivity is told, then
                                        // the host context is finished as an Activity; a context
                                        // that is not an Activity throws ClassCastException, which
                                        // the catch prints.
                                        pref.setOfflineCity(context, citylatlong);

                                        if (OfflineActivity.mHandler != null) {

                                            OfflineActivity.mHandler.sendEmptyMessage(1);

                                        }
                                        ((Activity)context).finish();
                                    }catch (Exception e){e.printStackTrace();}

                                }
                                else if(pref.getCityAdd(context) == 2)
                                {
                                    try
                                    {
                                        pref.setCityAdd(context, 0);
                                        // MarketActivity receives message 6 after the key is
                                        // stored, and the host activity is finished only when that
                                        // handler exists.
                                        pref.setMarketCity(context, citylatlong);
                                        if (MarketActivity.mHandler != null) {

                                            MarketActivity.mHandler.sendEmptyMessage(6);

                                           ((Activity)context).finish();


                                        }

                                    }catch (Exception e){e.printStackTrace();}

                                }

                            }
                    });
                    row.startAnimation(anim);

                }

            }
        });
        return row;
    }

    private void initHandler() {
        // Message 1 re-enables taps through click_on; any other code is ignored.
        mHandler = new Handler() {
            @Override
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
}
