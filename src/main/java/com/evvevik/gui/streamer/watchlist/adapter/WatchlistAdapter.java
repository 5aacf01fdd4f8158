/*
 * Adapts a list of Detail items to a spinner: both the closed view and the drop-down rows show
 * each item's name, while getItem hands back the item's code instead of the Detail itself. Views
 * are reused through a ViewHolder stored as the view's tag. A null list is treated as empty.
 */
package com.evvevik.gui.streamer.watchlist.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvevik.g.model.Detail;

import java.util.ArrayList;

/**
 * The Class WatchlistAdapter.
 */
public final class WatchlistAdapter extends BaseAdapter {
	
	/** The items. */
	private ArrayList<Detail> items;
	
	/** The inflater. */
	private LayoutInflater inflater;
	
	/**
	 * Instantiates a new watchlist adapter.
	 * 
	 * @param context the context
	 * @param items the items
	 */
	public WatchlistAdapter(Context context, ArrayList<Detail> items) {
		this.inflater  = LayoutInflater.from(context);
		this.items = items;
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		// A null list counts as zero items, which matches isEmpty.
		return items != null? items.size():0;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(final int position) {
		// Returns the code rather than the Detail; the quantity dialog casts this result to an
		// Integer.
		return items.get(position).getCode();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(final int position) {
		return position;
	}
	
    /* (non-Javadoc)
     * @see android.widget.SpinnerAdapter
     * #getDropDownView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
	public final View getDropDownView(final int position, final View convertView, 
			final ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;

        if (items != null) {

	        if (v == null) {
	            // A freshly inflated view has no holder yet, so one is built just below and
	            // attached as the tag.
	            v = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
	            holder = null;
	        } else {
	        	// A recycled view reuses its tagged holder; a view without one falls through to
	        	// building a new holder.
	        	holder = (ViewHolder) v.getTag();
	        }
	
	        if (holder == null) {
	            holder = new ViewHolder();
	            holder.label = (TextView) v.findViewById(android.R.id.text1);
	            v.setTag(holder);
	        }
	        
	        final Detail item = items.get(position);
	        holder.label.setText(item.getName());
        }

        // With a null list, the view passed in is returned unchanged, and that view may be null.
        return v;

    }

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		
		ViewHolder holder;
		View v = convertView;
		
		if (items != null) {
		
			if (v == null) {
				// The closed spinner uses the app's own spinner_item layout, while the drop-down
				// uses the platform's default drop-down row.
				v = inflater.inflate(R.layout.spinner_item, null);
				holder = null;
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			if (holder == null) {
				holder = new ViewHolder();
				holder.label = (TextView) v.findViewById(R.id.spinner_item_text);
				v.setTag(holder);
			}
			   
			final Detail item = items.get(position);
			
	        holder.label.setText(item.getName());
	        
		}
		
        return v;
	}
	
    /* (non-Javadoc)
     * @see android.widget.BaseAdapter#isEmpty()
     */
    @Override
	public final boolean isEmpty() {
        return items == null || items.isEmpty();
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#isEnabled(int)
     */
    @Override
	public final boolean isEnabled(final int position) {

        // Every position inside the list is enabled, because the only position refused is
        // getCount(), which is already out of range.
        return (position != getCount());

    }
	
    /**
     * The Class ViewHolder.
     */
    public static final class ViewHolder {
        
        /** The label. */
        TextView label;
    }

}
