/*
 * List adapter for notification messages: each value is a notification id stored as a string and
 * looked up in DatabaseClass for its title and read state. Unread rows get the stronger #1bb1c6
 * colour and the ic_message_closed icon, read rows the paler #86d4e0 and ic_message_opened. A tap
 * plays listanim, switches the row to the read look at animation start, then marks the id read,
 * stores it as the current notification and opens NotifContentActivity at the end. The shared
 * click flag stops a new tap from starting another animation until one has ended or mHandler
 * receives message 1.
 */
package com.app.weatherclock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

public class MessageAdapter extends ArrayAdapter<String> {
    android.content.Context context;
    public boolean city_status;
    ArrayList<String> values = new ArrayList<String>();
    public ArrayList<String> locations = new ArrayList<String>();
    public boolean click = true;
    int layoutResourceId;

    /**
     * Static and replaced by each new adapter, so messages reach only the most recently
     * constructed instance.
     */
    public static Handler mHandler;

    public PrefClass pref = new PrefClass();

    public MessageAdapter(Context context, int layoutResourceId,
                          ArrayList<String> values) {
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
        final TextView textView = (TextView) row.findViewById(R.id.message_item);
        final ImageView imageView = (ImageView) row.findViewById(R.id.message_item_icon);
        Typeface face=Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        textView.setTypeface(face);
        final DatabaseClass db = new DatabaseClass();
        // Each value must parse as an integer; a non-numeric entry throws NumberFormatException
        // while the row is built.
        String notifTitle = db.getNotifTitle(context, Integer.parseInt(values.get(position)));

        boolean readed = db.getNotifStatus(context, Integer.parseInt(values.get(position)));

        if (readed == false){
            textView.setText(notifTitle);

                textView.setTextColor(Color.parseColor("#1bb1c6"));
            imageView.setImageResource(R.drawable.ic_message_closed);
        }

        else{

            textView.setText(notifTitle);
                textView.setTextColor(Color.parseColor("#86d4e0"));
            imageView.setImageResource(R.drawable.ic_message_opened);

        }

        textView.setTag(values.get(position));
        row.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // click belongs to the adapter, not the row, so while one row's animation runs no
                // row in the list reacts to taps.
                if(click){
                    Animation anim= AnimationUtils.loadAnimation(context,R.anim.listanim);



                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                                textView.setTextColor(Color.parseColor("#86d4e0"));
                                imageView.setImageResource(R.drawable.ic_message_opened);


                            click = false;


                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // position is the getView argument captured by this listener, so the
                            // id marked read and stored is the one this row was built for.
                            db.setNotifReaded(context,Integer.parseInt(values.get(position)));

                                click = true;
                                pref.setCurrentNotif(context, Integer.parseInt(values.get(position)));

                                Intent myIntent = new Intent(context, NotifContentActivity.class);

                                context.startActivity(myIntent);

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
