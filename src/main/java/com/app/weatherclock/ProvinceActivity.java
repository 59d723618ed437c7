/*
 * Shows the provinces read through DatabaseClass; tapping one stores its numeric id through
 * PrefClass and opens CityActivity. onCreate builds the views and the adapter. initHandler
 * publishes a static Handler through which other code can ask this screen to reload the list (what
 * 1) or close (what 2). load_animation spins the loading image separately from the list.
 */
package com.app.weatherclock;

import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ProvinceActivity extends AppCompatActivity {
	//loading animation image
	ImageView loading_img;
	//declares an instance of preference class
	public PrefClass pref = new PrefClass();
	//declares an instance of conversation
	public ConversationClass cnv = new ConversationClass();
	//declares an instance of DatabaseClass
	public DatabaseClass db = new DatabaseClass();
	//declares and instantiates the handler
	final Handler handler = new Handler();
	//declares and instantiates a list of drawer items
	public ArrayList<String> drawer_items = new ArrayList<>();
	TextView txt_title;
	ListView list_province;

	/**
	 * Static, so code holding no reference to this activity can post to it; each onCreate replaces
	 * it with the newest instance's handler.
	 */
	public static Handler mHandler;

	//declares a Province Adapter
	public ProvinceAdapter adapter;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_province);
		//set the status bar color on android lollipop and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(ProvinceActivity.this, R.color.AppBlue));
		}

		//Initializes the fonts
		Typeface black = Typeface.createFromAsset(getAssets(), "iransansblack.ttf");


		loading_img = (ImageView) findViewById(R.id.loading_img);

		txt_title = (TextView) findViewById(R.id.txt_title);
		list_province = (ListView) findViewById(R.id.list_province);


		// The Handler binds to the looper of the thread running onCreate, the main thread, so its
		// callbacks may touch views.
		initHandler();

		txt_title.setText("انتخاب استان ");
		txt_title.setTypeface(black);

		try {
			// A SQLiteException here leaves adapter null and the list empty; the message handler
			// checks for a null adapter.
			adapter = new ProvinceAdapter(ProvinceActivity.this,R.layout.province_item_list,db.getProvinces(ProvinceActivity.this));
			list_province.setAdapter(adapter);

		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		list_province.setDividerHeight(15);
		list_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				TextView tv_provincename = (TextView)view.findViewById(R.id.province_item);
                // The tag holds the province value the adapter stored; it must parse as an int,
                // and a row given no tag makes getTag return null so this line throws.
                String provincetag = tv_provincename.getTag().toString();
                pref.setSelectedProvince(ProvinceActivity.this,Integer.parseInt(provincetag));

				Intent myIntent = new Intent(ProvinceActivity.this,CityActivity.class);
				startActivityForResult(myIntent, 0);
			}
		});
	}
	public void load_animation(){
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				// Rotates 20000 degrees about the image centre; over the 300000 ms duration that
				// averages about 66.7 degrees per second, roughly 55.6 turns in five minutes.
				RotateAnimation secanimation = new RotateAnimation(0f, 20000f,
						Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
						0.5f);

				// Each setInterpolator call replaces the previous one, so the
				// DecelerateInterpolator set last decides the curve: fast at first, slowing to a
				// stop.
				secanimation.setInterpolator(new DecelerateInterpolator());
				secanimation.setInterpolator(new AccelerateDecelerateInterpolator());
				secanimation.setInterpolator(new DecelerateInterpolator());
				secanimation
						.setDuration(300000);
				secanimation.setFillAfter(true);
				loading_img.startAnimation(secanimation);
			}
		}, 1000);
	}
	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						// Emptying the old adapter first clears its list before a new adapter
						// reads the provinces again.
						if (adapter != null) {
							adapter.clear();
						}
                        // A new adapter starts with its click flag true, so row taps work again
                        // after a reload.
                        adapter = new ProvinceAdapter(ProvinceActivity.this,R.layout.province_item_list,db.getProvinces(ProvinceActivity.this));
                        list_province.setAdapter(adapter);
						break;
					case 2:
						finish();
						break;
					default:
						break;
				}
			};
		};
	}


	@Override
	public void onStart(){
		super.onStart();
	}
	@Override
	public void onStop(){
		super.onStop();
	}
	@Override
	protected void onResume(){
		super.onResume();
		// Resets the static counter in Havashenas each time this screen returns to the foreground.
		Havashenas.runningCounter=0;
	}

}
