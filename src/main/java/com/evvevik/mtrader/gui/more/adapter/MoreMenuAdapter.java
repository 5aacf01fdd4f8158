/*
 * Draws each row of the menu list with cached view lookups, alternating background colours and an
 * icon taken from the row's data. Each row map must hold Strings under fromKeys[0] for the title
 * and fromKeys[1] for a drawable id written as decimal text. toIds must name the title view and
 * the icon view, in that order.
 */
package com.evvevik.mtrader.gui.more.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MoreMenuAdapter extends SimpleAdapter {

	private Context context;
	private int layoutRes;
	private List<? extends Map<String,?>> items;
	private String[] fromKeys;
	private int[] toIds;		
	private LayoutInflater inflater;
	
	/**
	 * Holds a row's looked-up views and is stored as the row view's tag, so a recycled row skips
	 * findViewById.
	 */
	public static final class ViewHolder {
		RelativeLayout row;
		TextView title;
		ImageView icon;
	}

	public MoreMenuAdapter(Context c, List<? extends Map<String, ?>> items, int layoutRes, String[] fromKeys,
			int[] toIds) {
		super(c, items, layoutRes, fromKeys, toIds);
		this.context = c;
		this.layoutRes = layoutRes;
		this.items = items;
		this.fromKeys = fromKeys;
		this.toIds = toIds;
		this.inflater = LayoutInflater.from(c);		
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View localView = convertView;
		
		if (localView == null) {
			localView = inflater.inflate(this.layoutRes, null);
		}
		
		// A recycled view already carries its holder; only a freshly inflated view gets a new one
		// below.
		ViewHolder holder = (ViewHolder) localView.getTag(); 
		if (holder == null) {
			holder = new ViewHolder();
			holder.row = (RelativeLayout) localView.findViewById(com.evvevik.mtrader.gui.more.activity.R.id.more_page_menu_row);
			holder.title = (TextView) localView.findViewById(toIds[0]);
			holder.icon = (ImageView) localView.findViewById(toIds[1]);
			
			localView.setTag(holder);
		}
		
		// The cast holds because the activity puts only Strings into each row map.
		HashMap<String, String> map = (HashMap<String, String>) items.get(position);
		
		// Alternate row background colours
		if ((position % 2) != 0) {
			// Odd positions get this colour and even positions the other, so rows 0, 1 and 2 get
			// second, first and second.
			holder.row.setBackgroundColor(Color.parseColor("#161E2D"));
		}
		else {
			holder.row.setBackgroundColor(Color.parseColor("#334053"));
		}
		
		holder.title.setText(map.get(fromKeys[0]));		
		holder.title.setTextColor(context.getResources().getColorStateList(
				com.evvevik.mtrader.gui.more.activity.R.color.more_page_menu_row_text));

		// Turns the decimal text from Integer.toString back into the drawable resource id.
		holder.icon.setBackgroundResource(Integer.parseInt(map.get(fromKeys[1]).toString()));
		
		return localView;
	}
}
