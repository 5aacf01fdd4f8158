/*
 * Lists index rows built from maps of strings, with one extra footer row at the end. Each data row
 * reads name, value, change and percent with fromKeys[0..3] into the views at toIds[0..3]. It
 * formats the numbers through PriceFormatter.formatTwoDecimals and colors change and percent by
 * their sign via getChangeColor. Row backgrounds alternate by position.
 */
package com.evvevik.gui.streamer.indices.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.gui.model.Colors;
import com.evvevik.util.common.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IndexSimpleAdapter extends SimpleAdapter {

	private int layoutResource = 0;
	private List<? extends Map<String, ?>> dataList;
	private String[] fromKeys;
	private int[] toIds;
	private LayoutInflater inflater;
	
	
	public IndexSimpleAdapter(Context context, List<? extends Map<String, ?>> dataList, int layoutResource, String[] fromKeys, int[] toIds)
	{
		super(context, dataList, layoutResource, fromKeys, toIds);
		
		this.layoutResource = layoutResource;
		this.dataList = dataList;
		this.fromKeys = fromKeys;
		this.toIds = toIds;
		
		this.inflater = LayoutInflater.from(context);
	}

    @Override
    public int getCount() {
        // The one position past the data is the footer row.
        return dataList.size() + 1;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
        View row;
	
		ViewHolder holder = null;
        // Positions at or past the data size inflate the footer layout with its row hidden; no
        // holder is used for it.
        if (position >= dataList.size()) {
        	row = this.inflater.inflate(R.layout.footer, null);
        	(((TableRow)(row.findViewById(R.id.footerRow)))).setVisibility(View.GONE);
        } else {

		// convertView is not reused; each call inflates layoutResource afresh, and a holder is
		// built when the row carries none.
		row = inflater.inflate(layoutResource, null);

		holder = (ViewHolder) row.getTag();
		
		if (holder == null)
		{
			holder = new ViewHolder();
			
			holder.rowLayout = (TableLayout)row.findViewById(R.id.rowTable);
			// fromKeys and toIds need at least four entries, in the order name, value, change,
			// percent, and the row layout must contain rowTable.
			holder.nameView = (TextView)row.findViewById(toIds[0]);
			holder.valueView = (TextView)row.findViewById(toIds[1]);
			holder.changeView= (TextView)row.findViewById(toIds[2]);
			holder.percentView = (TextView)row.findViewById(toIds[3]);
			
			row.setTag(holder);
		}
		
		// Each data map must be a HashMap holding String values, or these casts throw
		// ClassCastException.
		HashMap<String, ?> dataRow = (HashMap<String, ?>)this.dataList.get(position);
		
		// Set the row background colour
		if ((position % 2) != 0)
		{
			// Odd index
			holder.rowLayout.setBackgroundColor(Color.parseColor("#334053"));
		}
		else
		{
			// Even index
			holder.rowLayout.setBackgroundColor(Color.parseColor("#161E2D"));
		}
		
		
		// Index Name
		holder.nameView.setText((String)dataRow.get(this.fromKeys[0]));
		
		// Index Value
		String value = (String)dataRow.get(this.fromKeys[1]);
		holder.valueView.setText(PriceFormatter.getInstance().formatTwoDecimals(value));
		// The value text always uses one fixed color; only change and percent vary by sign.
		holder.valueView.setTextColor(Color.parseColor("#99D9FF"));
		
		// Index Change
		String change = (String)dataRow.get(this.fromKeys[2]);
		holder.changeView.setText(PriceFormatter.getInstance().formatTwoDecimals(change));
		// The color comes from the raw string, not from the formatted text.
		holder.changeView.setTextColor(getChangeColor(change));
		
		// Index Percent Change
		String percent = (String)dataRow.get(this.fromKeys[3]);
		holder.percentView.setText("("  + PriceFormatter.getInstance().formatTwoDecimals(percent) + "%)");
		holder.percentView.setTextColor(getChangeColor(percent));
	}
        return row;
	}
	
	
	
	/**
	 * Maps a numeric string to green when positive, red when negative, and white when zero, NaN or
	 * unparsable. For example, "-0.35" gives red and "N/A" gives white.
	 */
	private static int getChangeColor(String str) {

		int color;

		try {
			
			Float value = Float.parseFloat(str);
			if (value > 0f) {
				color = Color.parseColor(Colors.GREEN_COLOR);
			} else if (value < 0f) {
				color = Color.parseColor(Colors.RED_COLOR);
			} else {
				color = Color.parseColor(Colors.WHITE_COLOR);
			}

		} catch (NumberFormatException e) {
			color = Color.parseColor(Colors.WHITE_COLOR);
		}

		return color;
	}
	
	
	
	/**
	 * Holds one row's table and four text views and is stored as the row's tag.
	 */
	public static final class ViewHolder
	{
	    TableLayout rowLayout;
	    TextView nameView;
	    TextView valueView;
	    TextView changeView;
	    TextView percentView;
	}


	

}
