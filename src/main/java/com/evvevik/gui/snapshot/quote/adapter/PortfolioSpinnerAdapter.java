/*
 * Spinner adapter over portfolio names that reuses each row view through a holder kept in its tag.
 * When a record list is given, each label is also tagged with the code of the record at the same
 * position, so that list must be at least as long as the item array.
 */
package com.evvevik.gui.snapshot.quote.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class PortfolioSpinnerAdapter extends ArrayAdapter<String> {
	
	private LayoutInflater inflater;
	private ArrayList<WatchlistRecord> records;
	private String[] items;
	/**
	 * Layout inflated for each new row; the same id is passed to the superclass.
	 */
	private int layoutResId;

	public static final class ViewHolder {
		TextView label;
	}

	public PortfolioSpinnerAdapter(Context context, int viewResourceId,
			String[] objects, ArrayList<WatchlistRecord> records ) {
		super(context, viewResourceId, objects);
		this.records = records;
		this.layoutResId = viewResourceId;
		inflater = LayoutInflater.from(context);
		this.items = objects;
	}

	@Override
	public final View getView(int position, View listItem, ViewGroup parent) {

		ViewHolder holder;
		if (listItem == null) {
			listItem = inflater.inflate(layoutResId, null);
		}

		// A recycled row already carries its holder, so the label lookup by id happens only once
		// for each inflated view.
		holder = (ViewHolder) listItem.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.label = (TextView) listItem.findViewById(R.id.spinnerItemText);
			listItem.setTag(holder);
		}

		// With no record list, labels keep whatever tag they had before and only their text
		// changes.
		if (records != null) {
			WatchlistRecord record = records.get(position);
			holder.label.setTag(Integer.valueOf(record.getCode()));
		}
		
		holder.label.setText(items[position]);
		return listItem;
	}
}
