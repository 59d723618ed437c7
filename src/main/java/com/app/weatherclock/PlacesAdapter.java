/*
 * Lists the saved cities. Each row shows the city name looked up from its stored id, keeps that id
 * as the text view's tag, and has a delete icon. Deleting asks for confirmation, plays a removal
 * animation on the row, and then removes the location from the database. After that it sends
 * message 1 to PlacesActivity and MainActivity through their static handlers. The list is the same
 * object handed to ArrayAdapter, so clearing it empties the adapter's data.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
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
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PlacesAdapter extends ArrayAdapter<String> {

	Context context; 
	int layoutResourceId;   
	ArrayList<String> values = new ArrayList<String>();	
	public static Lock lock =new ReentrantLock(false);
	ConversationClass conv=new ConversationClass();

	public PlacesAdapter(Context context, int resource, ArrayList<String> array) {
		super(context, resource,array);
		this.context=context;  
		this.layoutResourceId=resource;
		this.values=array;   
	}


	/**
	 * A new row is inflated on every call and convertView is ignored, so each call also reloads
	 * the font from assets and queries the city name.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {		

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		final View row = inflater.inflate(layoutResourceId,parent,false);

		final TextView textView = (TextView) row.findViewById(R.id.city_item);
		ImageView delete_icon=(ImageView) row.findViewById(R.id.delete_item_icon);

		Typeface face=Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
		textView.setTypeface(face);   

		final DatabaseClass db =new DatabaseClass();
		String cityname=db.getCityName(context, values.get(position));		
		String text=conv.correctName(cityname);
		textView.setText(text);
		textView.setTag(values.get(position));

		delete_icon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				final Animation anim=AnimationUtils.loadAnimation(context, R.anim.locdelete);
				final AlertDialog ad=new AlertDialog.Builder(context).create();
				ad.setMessage("آیا مطمئن هستید؟");
				ad.setIcon(android.R.drawable.ic_menu_delete);
				ad.setButton(DialogInterface.BUTTON_POSITIVE," بلی ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						anim.setAnimationListener(new Animation.AnimationListener() {

							public void onAnimationStart(Animation animation) {
							}
							public void onAnimationRepeat(Animation animation) {
							}
							// The database call runs only after the animation ends, and
							// values.get(position) is read at that moment using the captured
							// position.
							public void onAnimationEnd(Animation animation) {
								String cityid=values.get(position);
								Boolean result=db.deleteLocation(context, cityid);
								if (result) {
									

									// Clears the shared list, leaving the adapter empty until new
									// data is supplied; message 1 to PlacesActivity is sent right
									// after.
									values.clear();
									if (PlacesActivity.mHandler != null)
										PlacesActivity.mHandler.sendEmptyMessage(1);
									
									Toast.makeText(context, "شهر مورد نظر حذف شد", Toast.LENGTH_LONG).show();

									try {
										if (MainActivity.mHandler != null)
											MainActivity.mHandler.sendEmptyMessage(1);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}else{
									// A false result from deleteLocation is reported with a
									// message that the default city cannot be deleted.
									Toast.makeText(context, "حذف شهر پیش‌فرض امکان‌پذیز نمی‌باشد.", Toast.LENGTH_LONG).show();
								}
							}
						});
						row.startAnimation(anim);
					}
				});
				ad.setButton(DialogInterface.BUTTON_NEGATIVE," بی‌خیال ", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {					
					}
				});

				ad.show();        
				Typeface face=Typeface.createFromAsset(context.getAssets(),"yekan.ttf");
				// The dialog's message and button views exist only after show(), so styling
				// happens here and is skipped if any of them is missing.
				TextView textView=(TextView) ad.findViewById(android.R.id.message);
				TextView button1= ((TextView) ad.findViewById(android.R.id.button1));
				TextView button2= ((TextView) ad.findViewById(android.R.id.button2));				
				if (textView!=null && button1!=null && button2!=null) {
					textView.setTypeface(face);
					button1.setTypeface(face);
					button2.setTypeface(face);
					textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
					textView.setTextColor(Color.parseColor("#565656"));
					button1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
					button2.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
				}

			}
		});


		return row;
	}




}
