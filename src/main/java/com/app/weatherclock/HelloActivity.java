/*
 * Launch screen that decides where the app goes next and, when needed, refreshes weather before
 * leaving. onCreate reads preference flags. With no built database it spins a loading image while
 * create_database builds the database off the UI thread, then opens HelpActivity. Otherwise it
 * adds the airalert table once through v4Init and routes to HelpActivity, straight to
 * MainActivity, or through updateAll when the last update is older than the configured startup
 * interval. While updateAll's request is pending the screen stays open; the static mHandler,
 * created first in onCreate, opens MainActivity and finishes when it receives message 1.
 */
package com.app.weatherclock;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class HelloActivity extends AppCompatActivity {
	/**
	 * Preference flags copied in onCreate: database stays 0 until a database build succeeds, and a
	 * firstrun of 0 sends the user to HelpActivity.
	 */
	public int database , firstrun ;
	public PrefClass pref = new PrefClass();
	public ImageView loading_img;
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Static so code outside this instance can post to it; several exit paths set it to null, and
     * updateAll only pings the service while it is still non-null.
     */
    public static Handler mHandler;
    TextView txt_hello;
    TextView txt_last_title;
    TextView txt_last_date;
    public ImageView img_update;
    TextView txt_update;
    RelativeLayout img_hello;
    LinearLayout l_last_update;
    RelativeLayout l_bar;
    LinearLayout l_update;
    LinearLayout hello_relative;
    /**
     * Filled by updateAll from WeatherClass and joined into one comma-separated string for the
     * weather request.
     */
    public ArrayList<String> locations = new ArrayList<String>();


    // Google Play Services constants
    private static final String TAG = MainActivity.class.getSimpleName();
    final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    GoogleApiAvailability api = GoogleApiAvailability.getInstance();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hello);
        // Created before any routing, so mHandler is already non-null when updateAll checks it
        // further down.
        initHandler();
        loading_img = (ImageView) findViewById(R.id.loading_img);
        img_update = (ImageView) findViewById(R.id.img_update);
        img_hello =(RelativeLayout) findViewById(R.id.img_hello);
        hello_relative = (LinearLayout) findViewById(R.id.hello_relative);
        l_bar =(RelativeLayout) findViewById(R.id.l_bar);
        l_update = (LinearLayout) findViewById(R.id.l_update);
        txt_update = (TextView) findViewById(R.id.txt_update);
        l_last_update = (LinearLayout) findViewById(R.id.l_update);
        txt_last_title = (TextView) findViewById(R.id.txt_last_title);
        txt_last_date = (TextView) findViewById(R.id.txt_last_date);
        txt_hello = (TextView) findViewById(R.id.txt_hello);
        txt_update.setText("\u062f\u0631 \u062d\u0627\u0644 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc\u060c \u0635\u0628\u0631 \u06a9\u0646\u06cc\u062f...");
        txt_hello.setText("سلام!");


        // Every text view on this screen uses the same yekan.ttf asset font, loaded once here.
        Typeface face=Typeface.createFromAsset(getAssets(), "yekan.ttf");
        txt_update.setTypeface(face);
        txt_last_title.setTypeface(face);
        txt_last_date.setTypeface(face);
        txt_hello.setTypeface(face);
        this.firstrun = this.pref.getfirstrun(HelloActivity.this);

         this.database = this.pref.getDatabase(HelloActivity.this);

        // A flag of 0 means no build has succeeded yet, so the spinner is shown and the database
        // is built; any other value skips to routing.
        if(this.database == 0){


            // Status and navigation bar colours can only be set from Lollipop (API 21) on, hence
            // the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();

                window.setNavigationBarColor(ContextCompat.getColor(HelloActivity.this, R.color.AppBlue));
                window.setStatusBarColor(ContextCompat.getColor(HelloActivity.this, R.color.AppBlue));

            }
            try{
                loading_img.setVisibility(View.VISIBLE);
                img_hello.setVisibility(View.VISIBLE);
                l_bar.setVisibility(View.VISIBLE);

                // Turns 20000 degrees about the view's centre over 300000 ms, about 55.6 full
                // turns in five minutes, slowing toward the end because the last interpolator set
                // is DecelerateInterpolator; fillAfter keeps the final angle until clearAnimation.
                final RotateAnimation secanimation = new RotateAnimation(
                        0, 20000, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                secanimation.setInterpolator(new DecelerateInterpolator());
                secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                secanimation.setInterpolator(new DecelerateInterpolator());
                secanimation.setDuration(300000L);
                secanimation.setFillAfter(true);


                loading_img.startAnimation(secanimation);



            }catch(Exception e){e.printStackTrace();}

            // doInBackground does the build on a worker thread; onPostExecute below runs back on
            // the UI thread, so it may touch views and start activities.
            new create_database() {
                @Override
                protected void onPreExecute() {

                    super.onPreExecute();

                }

                @Override
                protected void onPostExecute(Boolean result) {

                    try {
                        // doInBackground returns false when creation threw; the flag then stays 0,
                        // so the next launch builds the database again.
                        if (result) {
                            pref.setDatabase(HelloActivity.this,1);
                        }
                        // Version code 7 is written whether or not the build succeeded, then the
                        // help screen opens and this one finishes.
                        pref.setVersioncode(HelloActivity.this, 7);
                        Intent intent = new Intent(HelloActivity.this, HelpActivity.class);
                        startActivityForResult(intent, 0);
                        // free handler function
                        mHandler = null;

                        loading_img.clearAnimation();
                        finish();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }.execute();

        }

        else {
            try {
                // Runs on every launch once the database exists, before any routing, so the
                // airalert table is present whichever screen opens next.
                v4Init();
                // A firstrun flag of 0 sends the user to the help screen instead of the main one.
                if(this.firstrun == 0)
                {
                    this.pref.setVersioncode(HelloActivity.this, 7);
                    Intent intent = new Intent(HelloActivity.this, HelpActivity.class);
                    startActivityForResult(intent, 0);
                    // free handler function
                    mHandler = null;

                    finish();
                }
                else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.setStatusBarColor(ContextCompat.getColor(HelloActivity.this, R.color.AppBlue));
                }

                    // A stored last-update time of 0 skips the staleness check and opens the main
                    // screen directly.
                    if (pref.getLastUpdateUnix(HelloActivity.this) == 0) {
                        hello_relative.setBackgroundColor(Color.parseColor("#ffffff"));
                        goToMainActivity();
                        // free handler function
                        mHandler = null;

                        finish();
                    }

                    else {
                        hello_relative.setBackgroundColor(Color.parseColor("#ffffff"));

                        // getTimeInMillis counts from the epoch whatever the calendar's zone, so
                        // GMT here does not change the value.
                        Calendar cal_unix = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

                        // Updating check!

                        long last = this.pref.getLastUpdateUnix(HelloActivity.this);

                        // current unix time in seconds
                        long current = cal_unix.getTimeInMillis() / 1000L;

                        // Both sides are in seconds: with last = 1000000, current = 1004000 and a
                        // setting of 3600, the gap of 4000 exceeds it and a refresh starts; a gap
                        // equal to the setting opens the main screen instead.
                        if (current - last > this.pref.getSettingV2_int(HelloActivity.this, "v2_startup_update_time")) {
                            l_update.setVisibility(View.VISIBLE);
                            l_last_update.setVisibility(View.VISIBLE);

                            final RotateAnimation secanimation = new RotateAnimation(
                                    0, 20000, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                            secanimation.setInterpolator(new DecelerateInterpolator());
                            secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                            secanimation.setInterpolator(new DecelerateInterpolator());
                            secanimation.setDuration(300000L);
                            secanimation.setFillAfter(true);
                            img_update.startAnimation(secanimation);

                            // The previous update time is shown only when one is stored; a null
                            // leaves both labels with their layout text.
                            String last_update = this.pref.getLastUpdate(HelloActivity.this);
                            if (last_update != null) {
                                txt_last_title.setText("\u0622\u062e\u0631\u06cc\u0646 \u0632\u0645\u0627\u0646 \u0628\u0647\u200c\u0631\u0648\u0632\u0631\u0633\u0627\u0646\u06cc \u0634\u062f\u0647:");
                                txt_last_date.setText(last_update);
                            }
                            // No finish here: the screen waits for mHandler message 1, unless
                            // updateAll falls back to goToMainActivity itself.
                            updateAll();

                        } else {

                            goToMainActivity();
                            // free handler function
                            mHandler = null;

                            finish();
                        }
                    }


                }

            }catch (Exception e){e.printStackTrace();}

        }

    }

    /**
     * Creates the airalert table in weatherdb once, guarded by the v4Init preference flag; IF NOT
     * EXISTS keeps the statement harmless if the table is already there.
     */
    public void v4Init() {

        if (this.pref.getv4Init(HelloActivity.this) == 0) {
            // create the airalert table once
            SQLiteDatabase db = openOrCreateDatabase("weatherdb", Context.MODE_PRIVATE, null);

            try {
                // airalert
                db.execSQL("CREATE TABLE IF NOT EXISTS airalert(stationid int);");
            } finally {
                // Closing in finally releases the database handle even if execSQL throws, and the
                // flag is written after the close.
                db.close();

                this.pref.setv4Init(HelloActivity.this, 1);
            }

        }
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Resets the shared Havashenas.runningCounter each time this screen comes to the
        // foreground.
        Havashenas.runningCounter = 0;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }
  

    // Update all cities

    public void updateAll(){


        // Being offline, or getting a null or empty location list, leads to goToMainActivity; only
        // a non-empty list starts a fetch and leaves the screen open.
        if(this.pref.isOnline(HelloActivity.this)) {
            WeatherClass location = new WeatherClass();
            locations = location.getLocations(HelloActivity.this);

            if(locations != null) {

                int size = locations.size();

                String locs = "";

                if (!locations.isEmpty()) {

                    // Joins keys with commas and no trailing separator: ["a","b","c"] gives
                    // "a,b,c", and a single key gives just that key.
                    for (int i = 0; i < size; i++) {

                        locs = locs + locations.get(i);
                        if (i != (size - 1)) {
                            locs = locs + ",";
                        }
                    }

                    ApiClass api = new ApiClass();
                    api.updateWeather(HelloActivity.this, locs);

                    // After the request, a running apiService is sent message 1 through its static
                    // handler, but only while both that handler and this screen's mHandler are
                    // non-null.
                    if (isApiServiceRunning() && pref != null) {
                        try {

                            if (mHandler != null && apiService.mHandler != null) {
                                try {
                                    apiService.mHandler.sendEmptyMessage(1);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                else {
                    goToMainActivity();
                }

            }
            else {
                goToMainActivity();
            }
        }

            else {

            goToMainActivity();
        }

    }

    /**
     * Common exit to the main screen: stops the loading spinner, opens MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP so any activities above an existing MainActivity in the task are
     * closed, then finishes this screen.
     */
    public void goToMainActivity()
    {

        loading_img.clearAnimation();
        Intent intent = new Intent (HelloActivity.this,MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(intent, 0);
        finish();
    }


    /**
     * Scans every running service that ActivityManager reports for apiService's class name; any
     * exception, a null manager included, is printed and gives false.
     */
    private boolean isApiServiceRunning() {
        ActivityManager manager;
        try {
            manager = (ActivityManager) HelloActivity.this.getSystemService(ACTIVITY_SERVICE);

            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (apiService.class.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    // private for pass Message from receiver in another thread to Main UI
    private void initHandler() {
        // Bound to the UI thread's looper because initHandler is called from onCreate. Only what
        // == 1 is handled: it opens MainActivity, nulls mHandler, stops both spinners and
        // finishes; other codes are ignored.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 1:
                        	 Intent intent = new Intent(HelloActivity.this,MainActivity.class);
                        	 intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        	    startActivityForResult(intent, 0);
                            // free handler function
                            mHandler = null;

                            img_update.clearAnimation();
                            loading_img.clearAnimation();
                            finish();
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }



    /**
     * Builds the app database on a worker thread. Errors are printed and false is returned.
     */
    public class create_database extends AsyncTask<Void, Integer, Boolean> {


        public create_database() {

        }

        @Override
        protected Boolean doInBackground(final Void... args) {



            try {


                // Returning true needs createDatabase to finish without throwing, and only then
                // does onPostExecute set the database flag to 1.
                DatabaseClass db = new DatabaseClass();
                db.createDatabase(HelloActivity.this);



            } catch (Exception e) {

                e.printStackTrace();
                return false;
            }


            return true;
        }


    }


}
