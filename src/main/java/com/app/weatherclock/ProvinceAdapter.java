/*
 * Turns a list of province values into rows that show the name looked up through DatabaseClass,
 * with each row tagged with its value. Tapping a row plays an animation, then stores the value as
 * the selected province and opens CityActivity. The click flag lets one tap through at a time. It
 * goes back to true when the launch throws, when a what-1 message reaches the static mHandler, or
 * when click_on runs.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;

public class ProvinceAdapter extends ArrayAdapter<String>{
	
	Context context;
	int layoutResourceId;
	public boolean click= true;

	
	/**
	 * Static and replaced by each new adapter, so messages reach only the most recently built one.
	 */
	public static Handler mHandler;
	
	PrefClass pref = new PrefClass();

	ArrayList<String> values = new ArrayList<>();

	public ProvinceAdapter(Context context, int layoutResourceId,
			ArrayList<String> values) {
		super(context, layoutResourceId, values);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.values = values;
		initHandler();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	  
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
	    		Context.LAYOUT_INFLATER_SERVICE);
	    // Each call inflates a new row, so the listener and tag set below belong only to this
	    // position.
	    final View row = inflater.inflate(layoutResourceId, parent, false);
		final TextView textView = (TextView) row.findViewById(R.id.province_item);
		final ImageView imageView = (ImageView) row.findViewById(R.id.province_item_icon);
	    
	    Typeface font = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
	    textView.setTypeface(font);
	    DatabaseClass db = new DatabaseClass();

		// When no name is found, the row keeps no text and no tag. A later tap then fails in
		// getTag, and the catch below absorbs that and lets the next tap through.
		if(db.getCityName(context, values.get(position)) != null){
			String cityname = db.getCityName(context, values.get(position));
			textView.setText(cityname);
			// The tag is the raw value, not the name; click handlers parse it as an int.
			textView.setTag(values.get(position).toString());
		}

	    row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gate closes at once, so taps during the animation start no second launch.
				if(click) {
					click = false;
					Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.listanim);
					imageView.setImageResource(R.drawable.ic_city);
					myAnim.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation a) {
						}

						public void onAnimationRepeat(Animation a) {
						}

						// The launch waits for the animation to end. A missing tag or a value that
						// is not an int throws and reopens the gate; after a successful launch the
						// gate stays closed until click_on runs or a new adapter is built.
						public void onAnimationEnd(Animation a) {
							try {
								String provinceid = textView.getTag().toString();
								pref.setSelectedProvince(context, Integer.parseInt(provinceid));

								Intent myIntent = new Intent(context, CityActivity.class);
								context.startActivity(myIntent);
							} catch (Exception e) {
								e.printStackTrace();
								click = true;
							}
						}

					});
					row.startAnimation(myAnim);
				}
			}
		});
	    return row;
	}

	private void initHandler() {
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						click_on();
						break;

					default:
						break;
				}
			};

		};

	}

	public void click_on() {
		click = true;
	}
}
