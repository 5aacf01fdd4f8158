/*
 * List adapter that shows one string per row from labels. When a WatchlistRecord list is given, it
 * also tags each row's label with that record's code as an Integer. Rows are reused through a
 * ViewHolder kept in the row's tag.
 */
package com.evvevik.mtrader.gui.setting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvevik.mtrader.gui.res.R;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class StringArrayAdapter extends ArrayAdapter<String> {

	private LayoutInflater inflater;
	private int itemLayout;
	private String[] labels;
	private ArrayList<WatchlistRecord> items; 

	public StringArrayAdapter(Context context, int textViewResourceId, String[] objects, ArrayList<WatchlistRecord> data) {
		super(context, textViewResourceId, objects);
		this.items = data; 
		this.itemLayout = textViewResourceId; 
		inflater = LayoutInflater.from(context);
		labels = objects;
	}

	@Override
	public final View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;

		// inflate the view if it does not exist
		if (view == null) {
			view = inflater.inflate(itemLayout, null);
		}

		// A recycled row already carries its holder, so the label lookup runs only once per fresh
		// row.
		ViewHolder vh = (ViewHolder) view.getTag();
		if (vh == null) {
			vh = new ViewHolder();
			vh.label = (TextView) view.findViewById(R.id.label);
			view.setTag(vh);
		}

		// When present, items needs at least as many entries as labels, because the same position
		// indexes both.
		if (items != null) {
			
			WatchlistRecord record = items.get(position);
			vh.label.setTag(Integer.valueOf(record.getCode()));
		}

		vh.label.setText(labels[position]);
		
		return view;
	}

	public static final class ViewHolder {
		
		TextView label;
	
	}
}
