/*
 * Binds a list of MarketData to the store's rows. Each getView call inflates a new row from the
 * layout id passed to the constructor, then gives its three text views two fonts loaded from
 * assets. It fills them from the item at that position and tags the row with the item's sku.
 */
package com.app.weatherclock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The store's rows: title, description and price of each item. Each row's tag is the item's sku,
 * which MarketActivity reads when a row is tapped.
 */
public class MarketAdapter extends ArrayAdapter<MarketData> {

    Context context;
    int layoutResourceId;
    /**
     * This is the same list handed to ArrayAdapter, so the adapter's count and the items getView
     * reads by position always come from one list.
     */
    List<MarketData> values;

    public MarketAdapter(Context context, int layoutResourceId, List<MarketData> values) {
        super(context, layoutResourceId, values);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.values = values;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, whatever convertView holds. Passing false leaves
        // attaching the row to the ListView.
        View row = inflater.inflate(layoutResourceId, parent, false);
        TextView title = (TextView) row.findViewById(R.id.market_item_title);
        TextView desc = (TextView) row.findViewById(R.id.market_item_desc);
        TextView price = (TextView) row.findViewById(R.id.market_item_price);

        Typeface face = Typeface.createFromAsset(context.getAssets(), "yekan.ttf");
        Typeface facebold = Typeface.createFromAsset(context.getAssets(), "iransansblack.ttf");
        title.setTypeface(facebold);
        desc.setTypeface(face);
        price.setTypeface(face);

        MarketData item = values.get(position);
        title.setText(item.title);
        desc.setText(item.desc);
        price.setText(item.price);
        row.setTag(item.sku);
        return row;
    }
}
