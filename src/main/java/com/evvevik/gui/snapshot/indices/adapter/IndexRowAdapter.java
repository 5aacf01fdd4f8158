/*
 * Renders a flat list of index rows from maps of strings and appends one footer row showing
 * footerText after the data. Name, value, change and percent-change cells are bound through the
 * first four from keys and to view ids. Rows alternate background colours, and change figures are
 * coloured by sign.
 */
package com.evvevik.gui.snapshot.indices.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvevik.gui.model.Colors;
import com.evvevik.util.common.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IndexRowAdapter extends SimpleAdapter {
	private String footerText = "";
	/**
	 * References to the constructor arguments, which getView reads directly instead of relying on
	 * SimpleAdapter's own binding.
	 */
	private List<? extends Map<String, ?>> items;
	private LayoutInflater inflater;
	private String[] keys;
	private int layoutRes;
	private int[] viewIds;

	public IndexRowAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);

		layoutRes = resource;
		items = data;
		keys = from;
		viewIds = to;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * One extra row past the data is the footer.
	 */
	public int getCount() {
		return this.items.size() + 1;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
		notifyDataSetChanged();
	}

	public View getView(int pos, View convertView, ViewGroup parent) {
		View convert = null;
		String Value = null;
		String Change = null;
		String Percent = null;
		if (pos >= this.items.size()) {
			convert = inflater.inflate(R.layout.list_footer, null);
			TextView label = (TextView) convert.findViewById(R.id.footer_text);
			label.setText(this.footerText);
		} else {
			// A new view is inflated on each call, so its tag is normally empty and a fresh
			// RowHolder is built; convertView is not used.
			convert = inflater.inflate(this.layoutRes, null);
			RowHolder holder = (RowHolder) convert.getTag();
			if (holder == null) {
				holder = new RowHolder();
				holder.table = (TableLayout) convert
						.findViewById(R.id.row_table);
				holder.nameView = ((TextView) convert
						.findViewById(this.viewIds[0]));
				holder.valueView = (TextView) convert
						.findViewById(this.viewIds[1]);
				holder.changeView = (TextView) convert
						.findViewById(this.viewIds[2]);
				holder.percentView = (TextView) convert
						.findViewById(this.viewIds[3]);
				convert.setTag(holder);
			}
			// Each data element must be a HashMap, or the cast throws ClassCastException.
			HashMap<String, ?> dataSet = (HashMap<String, ?>) this.items
					.get(pos);

			// Odd and even positions get different backgrounds, giving alternating stripes.
			if (pos % 2 != 0){
				holder.table.setBackgroundColor(Color.parseColor("#334053"));
			}else{
				holder.table.setBackgroundColor(Color.parseColor("#161E2D"));
			}
			holder.nameView.setText((String) dataSet.get(this.keys[0]));

			Value = (String) dataSet.get(this.keys[1]);
			// Values stay strings and are reformatted to two decimals by PriceFormatter; the value
			// cell has a fixed colour, while change and percent are coloured through colorFor.
			holder.valueView.setText(PriceFormatter.getInstance().formatTwoDecimals(Value));
			holder.valueView.setTextColor(Color.parseColor("#99D9FF"));

			Change = (String) dataSet.get(this.keys[2]);
			holder.changeView.setText(PriceFormatter.getInstance()
					.formatTwoDecimals(Change));
			holder.changeView.setTextColor(colorFor(Change));

			Percent = (String) dataSet.get(this.keys[3]);
			// Percent shows in parentheses, e.g. (1.25%) for a value formatted as 1.25.
			holder.percentView.setText("(" + PriceFormatter.getInstance().formatTwoDecimals(Percent) + "%)");
			holder.percentView.setTextColor(colorFor(Percent));
		}
		return convert;
	}

	/**
	 * Maps a numeric string to green above zero, red below zero and white at zero; for example
	 * "-0.8" gives red, while text that does not parse as a number, such as "--", gives white.
	 */
	private static int colorFor(String value) {
		try {
			Float numericValue = Float.parseFloat(value);
			if (numericValue.floatValue() > 0.0F)
				return Color.parseColor(Colors.GREEN_COLOR);
			if (numericValue.floatValue() < 0.0F)
				return Color.parseColor(Colors.RED_COLOR);
			return Color.parseColor(Colors.WHITE_COLOR);
		} catch (NumberFormatException error) {
			return Color.parseColor(Colors.WHITE_COLOR);
		}
	}

	/**
	 * Caches a row's cell views on the row view's tag.
	 */
	public static final class RowHolder {
		TableLayout table;
		TextView changeView;
		TextView nameView;
		TextView percentView;
		TextView valueView;
	}
}
