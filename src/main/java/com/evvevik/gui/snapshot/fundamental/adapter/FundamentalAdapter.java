/*
 * Supplies list rows that each show one string from the label array, reusing recycled row views
 * and caching each row's label TextView in a holder stored as the row's tag. When a record list is
 * given, each row's label also carries an Integer tag built from the record at the same position,
 * so the label array and the record list are matched only by index.
 */
package com.evvevik.gui.snapshot.fundamental.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class FundamentalAdapter extends ArrayAdapter<String> {
	
	/**
	 * Cached lookup of the row's label view, stored as the row view's tag so findViewById runs
	 * once per inflated row.
	 */
	public static final class ViewHolder {
		TextView label;
	}
	
	private int layoutResId;
	private String[] labels;
	
	private ArrayList<WatchlistRecord> items;
	private LayoutInflater inflater;


	public FundamentalAdapter(Context context, int textViewResourceId, String[] objects, ArrayList<WatchlistRecord> item_list) {
		super(context, textViewResourceId, objects);
		items = item_list;
		layoutResId = textViewResourceId;

		inflater = LayoutInflater.from(context);
		labels = objects;
	}
	

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			convertView = inflater.inflate(layoutResId, null);
		}
		
		// initialize cells
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled row already carries its holder; only a freshly inflated row lacks one.
		if(holder == null) {
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.itemLabel);
			convertView.setTag(holder);
		}
		
		if(items != null) {
			WatchlistRecord it = items.get(position);
			// Requires items to have an entry at every position shown; for example, position 3
			// reads items.get(3) and tags the label with an Integer made from that record's code.
			holder.label.setTag(Integer.valueOf(it.getCode()));
		}
		// Text always comes from labels, not from the records.
		holder.label.setText(labels[position]);
		
		return convertView;
	}
}
