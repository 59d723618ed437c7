/*
 * Routes every row the adapter builds, both the closed spinner item and each opened drop-down row,
 * through setFont before it is returned, so the superclass still inflates and fills the rows.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * MapActivity's spinner of map kinds: the item and its drop-down rows in the app's font.
 */
public class SpMapAdapter extends ArrayAdapter<String> {

    Context context;
    int textViewResourceId;

    /**
     * layoutResourceId goes only to the superclass, which inflates rows from it;
     * textViewResourceId is kept because setFont needs it to find the label inside each row.
     */
    public SpMapAdapter(Context context, int layoutResourceId, int textViewResourceId, ArrayList<String> values) {
        super(context, layoutResourceId, textViewResourceId, values);
        this.context = context;
        this.textViewResourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return setFont(super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return setFont(super.getDropDownView(position, convertView, parent));
    }

    /**
     * Finds the label by the id given to the constructor, so that id must exist in every layout
     * the rows come from; the font is loaded from the assets on every call, and the same row
     * object is returned.
     */
    private View setFont(View row) {
        TextView textView = (TextView) row.findViewById(textViewResourceId);
        Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        textView.setTypeface(face);
        return row;
    }
}
