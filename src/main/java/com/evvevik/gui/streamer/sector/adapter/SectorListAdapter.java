/*
 * Renders sector rows from the maps made by StreamingSectorPageActivity.buildListData. It
 * overrides SimpleAdapter's binding so each row shows the sector name, alternates its background
 * colour and carries the sector code as the label's tag. Rows are recycled through convertView,
 * and a ViewHolder stored as the row's tag caches the two views looked up in each row.
 */
package com.evvevik.gui.streamer.sector.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SectorListAdapter extends SimpleAdapter {

    private LayoutInflater inflater;

    private Context context;

    private int layoutResId;

    private String[] fromKeys;

    private int[] toIds;

    /**
     * Kept for getView, which casts each entry to a HashMap.
     */
    private List<? extends Map<String, ?>> data;

    public SectorListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
        this.context = context;
        layoutResId = resource;
        this.data = data;
        fromKeys = from;
        toIds = to;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutResId, null);
        }

        // A recycled row already carries its holder, so the findViewById lookups run only once per
        // inflated row.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        if (viewHolder == null) {
            viewHolder = new ViewHolder();
            viewHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.sectorItemRow);
            viewHolder.labelView = (TextView) convertView.findViewById(toIds[0]);
            convertView.setTag(viewHolder);
        }

        @SuppressWarnings("unchecked")
        HashMap<String, Object> map = (HashMap<String, Object>) data.get(position);
        // The lookup takes two steps: fromKeys[0] gives the name, and the name itself is the key
        // for the code.
        String label = (String) map.get(fromKeys[0]); // This is the label.
        String code = (String) map.get(label); // This is the code.

        // Odd and even positions get different colours, so neighbouring rows are easy to tell
        // apart.
        if (position % 2 != 0) {
            viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#334053"));
        } else {
            viewHolder.rowLayout.setBackgroundColor(Color.parseColor("#161E2D"));
        }
        // Tag is used to obtain the code of the selection.
        viewHolder.labelView.setText(label);
        viewHolder.labelView.setTextColor(context.getResources().getColorStateList(R.color.sector_item_text));
        // onItemClick in the activity reads this tag to build its sector search URL; on a recycled
        // row, this call overwrites the old tag.
        viewHolder.labelView.setTag(code);

        return convertView;
    }

    /**
     * Attached to each row view; onItemClick checks that a tag is present before treating a tap as
     * a sector selection.
     */
    public static final class ViewHolder {

        RelativeLayout rowLayout;

        TextView labelView;

    }
}
