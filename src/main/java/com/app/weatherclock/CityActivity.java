/*
 * Lists the cities of the province stored in preferences, reading them from the local database
 * into a CityAdapter. It also acts as a message hub: a static Handler lets the adapter and other
 * screens ask it to show or hide loading indicators, rebuild the list, show a toast or finish.
 * onCreate runs initHandler before anything is sent to mHandler, and onDestroy clears both this
 * screen's static handler and the adapter's. Rebuilding the list replaces the adapter, and each
 * new CityAdapter installs its own static handler and starts with taps enabled.
 */
package com.app.weatherclock;

import android.app.Activity;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CityActivity extends Activity {

    ImageView loading_img;

    TextView txt_title;

    ListView list_city;

    ImageView loading_img_big;

    RelativeLayout loadinglayout;

    /**
     * Static, so it points at the handler of the most recently created instance until that
     * instance is destroyed.
     */
    public static Handler mHandler;

    public ArrayList<String> locations = new ArrayList<String>();

    /**
     * Created as a field on the main thread, so the Runnable posted by load_animation runs on the
     * UI thread and may touch views.
     */
    final android.os.Handler handler = new android.os.Handler();

    public CityAdapter adapter;

    public PrefClass pref = new PrefClass();

    ConversationClass cnv = new ConversationClass();

    DatabaseClass db = new DatabaseClass();

    public ArrayList<String> drawer_items = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        // Status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.AppBlue));
        }

        // Set font
        Typeface facebold = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");

        // Must run before the check below, because that check requires mHandler to be non-null.
        initHandler();

        // Since mHandler was just assigned, the send depends only on whether a province adapter
        // handler still exists; a failing send is printed and does not stop this screen from
        // opening.
        if (ProvinceAdapter.mHandler != null && mHandler != null) {
            try {
                ProvinceAdapter.mHandler.sendEmptyMessage(1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loading_img = (ImageView) findViewById(R.id.loading_img);
        txt_title = (TextView) findViewById(R.id.txt_title);
        list_city = (ListView) findViewById(R.id.list_city);
        txt_title.setTypeface(facebold);
        loadinglayout = (RelativeLayout) findViewById(R.id.loadin_layout);
        loading_img_big = (ImageView) findViewById(R.id.loading_img_big);

        txt_title.setText("انتخاب شهرستان ");

        // The province comes from preferences, so it must be stored there before this activity
        // starts.
        int provinceid = pref.getSelectedProvince(CityActivity.this);

        // Sets ListView data
        try {
            adapter = new CityAdapter(CityActivity.this, R.layout.city_item_list, db.getCity(CityActivity.this, provinceid));
            list_city.setAdapter(adapter);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        // setDividerHeight takes pixels, so the gap between rows varies in physical size across
        // screen densities.
        list_city.setDividerHeight(15);
    }

    // Close activity
    public void close_activity() {
        finish();
    }

    // Progress bar show
    public void loading() {
        loadinglayout.setVisibility(View.VISIBLE);
    }

    // Stops progress bar
    public void stop_loading() {
        // INVISIBLE keeps the overlay's layout space while hiding it; clearing the animation stops
        // the big spinner's rotation.
        loadinglayout.setVisibility(View.INVISIBLE);
        loading_img_big.clearAnimation();
    }

    // Stops small progress bar
    public void stop_loading_small() {
        loading_img.clearAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Other screens and the adapter's updates no longer reach this closed screen.
        mHandler = null;
        CityAdapter.mHandler = null;
    }

    // Handler
    private void initHandler() {
        // Message codes, as sent by CityAdapter and other screens: 1 is an error followed by a
        // reload, 2 shows the overlay, 3 hides it and reloads, 4 stops the small spinner, 5 is a
        // toast, and 6 closes the screen.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    // On the error path the overlay is hidden and a toast is shown, then the list
                    // is rebuilt for the current province. clear() empties the old adapter's
                    // backing list before the new adapter replaces it.
                    case 1:
                        cancel_add();
                        int provinceid = pref.getSelectedProvince(CityActivity.this);
                        adapter.clear();
                        adapter = new CityAdapter(CityActivity.this, R.layout.city_item_list, db.getCity(CityActivity.this, provinceid));
                        list_city.setAdapter(adapter);
                        break;
                    // Sent by CityAdapter once a city update has been started, to cover the list
                    // while it runs.
                    case 2:
                        loading();
                        break;
                    // Ends loading and rebuilds the list from the database, so the updated city
                    // data shows and the fresh adapter accepts taps again.
                    case 3:
                        stop_loading();
                        int provinceidNew = pref.getSelectedProvince(CityActivity.this);
                        adapter.clear();
                        adapter = new CityAdapter(CityActivity.this, R.layout.city_item_list, db.getCity(CityActivity.this, provinceidNew));
                        list_city.setAdapter(adapter);
                        break;
                    // Sent by CityAdapter at the start of every row tap.
                    case 4:
                        stop_loading_small();
                        break;
                    // Sent by CityAdapter when checkCity returns true for the tapped city.
                    case 5:
                        Toast.makeText(CityActivity.this, "شهر مورد نظر قبلا انتخاب شده است", Toast.LENGTH_LONG).show();
                        break;
                    // Sent by CityAdapter after a city has been picked in mode 1.
                    case 6:
                        close_activity();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    // Hides loading and shows an error message
    public void cancel_add() {
        // Hides the overlay without clearing the big spinner's animation, unlike stop_loading.
        loadinglayout.setVisibility(View.INVISIBLE);
        Toast.makeText(CityActivity.this, "مشکلی پیش آمده است", Toast.LENGTH_LONG).show();
    }

    // Animation
    public void rotateLoading() {
        // Rotates 20000 degrees about the view's centre over 300000 ms, which is about 55 turns in
        // five minutes, so the spinner keeps moving through long waits. Only the last
        // setInterpolator call takes effect, and fillAfter keeps the final angle.
        RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
        secanimation.setInterpolator(new DecelerateInterpolator());
        secanimation.setDuration(300000);
        secanimation.setFillAfter(true);
        loading_img_big.startAnimation(secanimation);
    }

    // Animation
    public void load_animation() {
        // After a 1000 ms delay, starts the same long rotation on the small spinner and sends
        // message 1 to ProvinceActivity, if that screen's handler exists.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RotateAnimation secanimation = new RotateAnimation(0, 20000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                secanimation.setInterpolator(new DecelerateInterpolator());
                secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
                secanimation.setInterpolator(new DecelerateInterpolator());
                secanimation.setDuration(300000);
                secanimation.setFillAfter(true);
                loading_img.startAnimation(secanimation);
                if (ProvinceActivity.mHandler != null) {
                    ProvinceActivity.mHandler.sendEmptyMessage(1);
                }
            }
        }, 1000);
    }
}
