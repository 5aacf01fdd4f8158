/*
 * An array adapter that shows one label per row. When a list of watchlist records is supplied, it
 * also tags each row's text view with the code of the record at the same position. getView reuses
 * recycled row views and caches the text view lookup in a ViewHolder stored as the view's tag.
 */
package com.evvevik.gui.streamer.fundamental.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.evvevik.watchlist.WatchlistRecord;

public final class ItemListAdapter extends ArrayAdapter<String>
{
	private ArrayList<WatchlistRecord> items;
	private LayoutInflater inflater;
	private int layoutResId;
	private String[] values;
	
	public ItemListAdapter(Context context, int resourceId, 
			String[] labels, ArrayList<WatchlistRecord> items)
    {
	    super(context, resourceId, labels);
	    
	    this.items = items;
	    this.layoutResId = resourceId;
	    this.inflater = LayoutInflater.from(context);
	    this.values = labels;
    }

	@Override
	public final View getView(int position, View view, ViewGroup parent)
	{
		// When no recycled view is supplied, the row is inflated from the layout resource without
		// a parent.
		if (view == null) {
			view = this.inflater.inflate(layoutResId, null);
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// A recycled view already carries its holder, so findViewById runs only once per inflated
		// row.
		if(holder == null){
           	holder = new ViewHolder();
            holder.label = (TextView)view.findViewById(R.id.itemText);
            view.setTag(holder);
		}
		
		
		// items may be null. Otherwise it needs at least as many entries as there are labels,
		// because position indexes both.
		if(items!=null){
			WatchlistRecord entry = items.get(position);

 	       	Integer code = entry.getCode();
	
	       	holder.label.setTag(code);
		}
		
       	holder.label.setText(values[position]);
        
        return view;
	}

	public static final class ViewHolder
	{
		TextView label;
	}
}
