/*
 * Supplies a list of index entries to a list or spinner, showing each entry's code both in the row
 * view and in the drop-down. getItem returns the entry's id rather than the entry. Both view
 * methods reuse a passed-in view and keep its TextView in a ViewHolder tag. The constructor stores
 * the list reference as given.
 */
package com.evvevik.gui.snapshot.watchlist.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvevik.d.model.LocalIndexList.IndexEntry;

import java.util.ArrayList;

public final class WatchlistAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * May be null; getCount then reports 0, and both view methods return convertView unchanged,
     * which is null when none was passed.
     */
    private ArrayList<IndexEntry> items;

    public static final class ViewHolder {
        TextView label;
    }

    public WatchlistAdapter(Context context, ArrayList<IndexEntry> list) {
        this.inflater = LayoutInflater.from(context);
        this.items = list;
    }

    public final int getCount() {
        return this.items != null ? this.items.size() : 0;
    }

    /**
     * Needs a non-null list and a position inside it.
     */
    public final Object getItem(int position) {
        return this.items.get(position).getId();
    }

    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Only position getCount(), one past the last row, is disabled; every row from 0 to
     * getCount()-1 is enabled.
     */
    public final boolean isEnabled(int position) {
        return position != getCount();
    }

    public final boolean isEmpty() {
        return getCount() == 0;
    }

    public final View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (this.items != null) {
            // Inflated with no parent, so the parent's layout parameters are not applied to the
            // new row.
            if (convertView == null) {
                convertView = this.inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
            }
            // A reused view already carries its holder; a new view gets a holder built once and
            // stored as its tag, so findViewById runs only once per view.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(android.R.id.text1);
                convertView.setTag(holder);
            }
            holder.label.setText(this.items.get(position).getCode());
        }
        return convertView;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        if (this.items != null) {
            // Same reuse pattern as the drop-down, but with the app's own row layout and label id.
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.watchlist_item, null);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.label = (TextView) convertView.findViewById(R.id.watchlistLabel);
                convertView.setTag(holder);
            }
            holder.label.setText(this.items.get(position).getCode());
        }
        return convertView;
    }
}
