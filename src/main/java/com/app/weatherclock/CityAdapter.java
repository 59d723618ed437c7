/*
 * Binds city ids to list rows, showing each city's name from the database, and turns a row tap
 * into an action chosen by the CityAdd preference. Value 0 checks the city and, if checkCity
 * returns false, starts WeatherClass.updateCity. Values 1, 2 and 3 store the city for the
 * time-machine, market or offline screen and close this list. Every tap first plays a row
 * animation and does its work in the end callback. The click flag blocks further taps from
 * animation start until the action fails or the adapter is replaced. Results go out as messages to
 * other screens' static Handlers, and this adapter's own static handler re-enables taps on message
 * 1.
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

import java.util.ArrayList;

public class CityAdapter extends ArrayAdapter<String> {
    Context context;
    int layoutResourceId;
    /**
     * Holds the same list given to ArrayAdapter's constructor, so CityActivity's clear() also
     * empties this list.
     */
    ArrayList<String> values = new ArrayList<String>();
    public ArrayList<String> locations = new ArrayList<String>();
    public PrefClass pref = new PrefClass();
    /**
     * Holds the result of the most recent checkCity call made from a tap.
     */
    public boolean city_status;
    /**
     * Static, so it holds the handler of the most recently constructed adapter until CityActivity
     * is destroyed. Message 1 turns taps back on.
     */
    public static Handler mHandler;

    /**
     * A single flag shared by every row of this adapter, so a tap on one row blocks taps on all
     * rows.
     */
    public boolean click = true;

    // Constructor
    public CityAdapter(Context context, int layoutResourceId, ArrayList<String> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;

        // Replaces the static handler, so only the newest adapter receives message 1.
        initHandler();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call instead of reusing convertView, so each row's
        // listener, tag and icon belong to that view alone.
        final View row =  inflater.inflate(layoutResourceId, parent, false);

        // Gets text view
        final TextView textView = (TextView)row.findViewById(R.id.city_item);

        // Gets Imageview
        final ImageView imageView = (ImageView)row.findViewById(R.id.province_item_icon);

        // Gets font
        Typeface font = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");

        // Applies font
        textView.setTypeface(font);


        DatabaseClass db = new DatabaseClass();

        // Gets city name
        String cityname = db.getCityName(context, values.get(position));

        // Sets text
        textView.setText(cityname);


        // City id
        textView.setTag(values.get(position));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The flag is cleared in onAnimationStart, so taps made while an animation runs
                // are ignored.
                if (click) {
                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.listanim);
                    // Stops CityActivity's small spinner before this row's animation plays.
                    if (CityActivity.mHandler != null) {
                        CityActivity.mHandler.sendEmptyMessage(4);
                    }
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            click = false;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {


                            // Mode 0 needs a network connection; without one, a toast is shown and
                            // taps are re-enabled.
                            if (pref.getCityAdd(context) == 0) {
                                if (pref.isOnline(context)) {

                                    DatabaseClass db = new DatabaseClass();

                                    String id = textView.getTag().toString();

                                    // A true result means the city needs no update: CityActivity
                                    // shows a toast through message 5 and taps are re-enabled.
                                    city_status = db.checkCity(context, id);

                                    if (!city_status) {

                                        // click stays false on this path, so the list stays locked
                                        // until message 1 reaches this adapter or CityActivity
                                        // replaces it after message 1 or 3.
                                        imageView.setImageResource(R.drawable.ic_success);

                                        WeatherClass weather = new WeatherClass();

                                        weather.updateCity(context, id, 1);

                                        if (CityActivity.mHandler != null) {
                                            // Message 2 shows CityActivity's loading overlay,
                                            // which is hidden again by message 1 or 3.
                                            CityActivity.mHandler.sendEmptyMessage(2);
                                        }


                                    } else {

                                        if (CityActivity.mHandler != null) {
                                            CityActivity.mHandler.sendEmptyMessage(5);
                                        }
                                        click = true;
                                    }
                                } else {
                                    Toast.makeText(context, "اتصال اینترنتی یافت نشد", Toast.LENGTH_LONG).show();
                                    click = true;
                                }
                            } else if (pref.getCityAdd(context) == 1) {

                                // The mode is reset to 0 before acting, so the next time the city
                                // screen opens it defaults to mode 0.
                                pref.setCityAdd(context, 0);

                                String city = textView.getTag().toString();

                                pref.setTimeCity(context, city);

                                // Update time machine
                                if (TimeMachineActivity.mHandler != null) {
                                    try {
                                        TimeMachineActivity.mHandler.sendEmptyMessage(1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Notify province screen
                                if (ProvinceActivity.mHandler != null) {
                                    try {
                                        ProvinceActivity.mHandler.sendEmptyMessage(2);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Close activity
                                if (CityActivity.mHandler != null) {
                                    try {
                                        CityActivity.mHandler.sendEmptyMessage(6);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else if (pref.getCityAdd(context) == 2) {

                                // Mode 2 finishes the screen by casting context to Activity, so
                                // this adapter must be constructed with an Activity as its
                                // context.
                                pref.setCityAdd(context, 0);

                                String city = textView.getTag().toString();

                                pref.setMarketCity(context, city);

                                if (MarketActivity.mHandler != null) {
                                    MarketActivity.mHandler.sendEmptyMessage(6);
                                }
                                // Unlike the other sends in this method, this one has no null
                                // check on ProvinceActivity.mHandler.
                                ProvinceActivity.mHandler.sendEmptyMessage(2);
                                ((Activity) context).finish();
                            } else if (pref.getCityAdd(context) == 3) {
                                // Mode 3 follows the same steps as mode 2, but stores the offline
                                // city and notifies OfflineActivity with message 1.
                                pref.setCityAdd(context, 0);
                                String city = textView.getTag().toString();
                                pref.setOfflineCity(context, city);
                                if (OfflineActivity.mHandler != null) {
                                    OfflineActivity.mHandler.sendEmptyMessage(1);
                                }
                                if (ProvinceActivity.mHandler != null) {
                                    ProvinceActivity.mHandler.sendEmptyMessage(2);
                                }
                                ((Activity) context).finish();
                            }
                        }
                    });
                    row.startAnimation(anim);
                }
            }
        });

        return row;

    }

    // Handler
    private void initHandler() {
        // The Handler is created on the thread that constructs the adapter. Message 1 is the only
        // code it acts on; any other code is ignored.
        mHandler = new android.os.Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        click_on();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public void click_on() {
        click = true;
    }
}
