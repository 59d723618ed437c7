/*
 * Builds the rows of a navigation drawer list from a list of strings. Positions 0 through 12 are
 * fixed entries that show their value as text, each with its own icon, and row 12 also shows a
 * divider. Every position after 12 is a city: its value is a key that DatabaseClass turns into a
 * name, which ConversationClass.correctName adjusts before display, with a location icon.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationAdapter extends ArrayAdapter<String> {
    android.content.Context context;
    ArrayList<String> values = new ArrayList<String>();
    int layoutResourceId;


    public ConversationClass cnv = new ConversationClass();

    public NavigationAdapter(Context context, int layoutResourceId, ArrayList<String> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;
    }

    ConversationClass conv = new ConversationClass();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(layoutResourceId, parent, false);
        Typeface face=Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        TextView textView = (TextView) row.findViewById(R.id.drawer_item_text);
        ImageView imageView = (ImageView) row.findViewById(R.id.drawer_item_icon);
        LinearLayout divider = (LinearLayout) row.findViewById(R.id.item_divider);
        textView.setTypeface(face);
        // The tag starts as the position; city rows replace it with their key further down.
        textView.setTag(position);
        // Only row 12 shows its divider, so a line separates the fixed entries from the city rows
        // after it.
        if (position == 12) {
            divider.setVisibility(View.VISIBLE);
        }
        if (position == 0) {
            imageView.setImageResource(R.drawable.ic_home);
        }
        if (position == 1) {
            imageView.setImageResource(R.drawable.ic_update);
        }
        if (position == 2) {
            imageView.setImageResource(R.drawable.ic_world);
        }
        if (position == 3) {
            imageView.setImageResource(R.drawable.ic_air);
        }
        if (position == 4) {
            imageView.setImageResource(R.drawable.ic_route2);
        }
        if (position == 5) {
            imageView.setImageResource(R.drawable.ic_sat);
        }
        if (position == 6) {
            imageView.setImageResource(R.drawable.ic_disconnect);
        }

        if (position == 7) {
            imageView.setImageResource(R.drawable.ic_time);
        }
        if (position == 8) {
            imageView.setImageResource(R.drawable.ic_store);
        }
        if (position == 9) {
            imageView.setImageResource(R.drawable.ic_message);
        }
        if (position == 10) {
            imageView.setImageResource(R.drawable.ic_settings);
        }
        if (position == 11) {
            imageView.setImageResource(R.drawable.ic_heart);
        }
        if (position == 12) {
            imageView.setImageResource(R.drawable.ic_about);
        }

        // With 15 values, rows 13 and 14 take this branch: each value is looked up with
        // getCityName, the name passes through correctName, and the raw key becomes the tag.
        if (position > 12) {
            DatabaseClass db = new DatabaseClass();
            String cityname = db.getCityName(context, values.get(position));


                textView.setText(conv.correctName(cityname));

            textView.setTag(values.get(position));
            imageView.setImageResource(R.drawable.location);
        }
        else {
            // Fixed rows 0 to 12 show their value text unchanged.
            textView.setText(values.get(position));
        }

        return row;
    }
}
