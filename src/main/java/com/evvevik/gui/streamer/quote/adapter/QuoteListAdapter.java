/*
 * Array adapter that renders one label per row from a string array and tags each row's label view
 * with the code of the watchlist record at the same position. Rows are inflated from the given
 * layout, and each keeps a view holder in its tag.
 */
package com.evvevik.gui.streamer.quote.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvevik.gui.streamer.quote.activity.R;
import com.evvevik.watchlist.WatchlistRecord;

import java.util.ArrayList;

public final class QuoteListAdapter extends ArrayAdapter<String> {

    private ArrayList<WatchlistRecord> items;
    private int itemLayoutId;
    private LayoutInflater inflater;
    private String[] labels;
    
    public QuoteListAdapter(Context context, int itemLayoutId, String[] labels, ArrayList<WatchlistRecord> items) {
        super(context, itemLayoutId,labels);
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.inflater = LayoutInflater.from(context);
        this.labels = labels;
    }

    @Override
    public final View getView(int position, View storedView, ViewGroup parent) {

        View viewToRender = storedView;
        ViewHolder holder;

        if (viewToRender == null) {
            viewToRender = inflater.inflate(itemLayoutId, null);
        }

        // A recycled row already carries its holder; a freshly inflated row has none, so a holder
        // is built and stored once per row view.
        holder = (ViewHolder)(viewToRender.getTag());

        // first time intialisation
        if (holder == null) {
            holder = new ViewHolder();
            holder.label = (TextView) (viewToRender.findViewById(R.id.item_label));
            viewToRender.setTag(holder);
        }
        
        // The record list is optional. When present, it must be at least as long as the label
        // array, because the same position indexes both.
        if(items != null) {
	        WatchlistRecord item = items.get(position);
	
	        int tag =  item.getCode();
	        
	        // The code is boxed to an Integer and stored as the label view's tag.
	        holder.label.setTag(tag);
        }
        
        holder.label.setText(labels[position]);
        return viewToRender;
        
    }
    
	public static final class ViewHolder
	{
		// reference to views
		TextView label;
	}
}
