/*
 * A spinner-style list adapter that shows one label per position and puts a value in each label's
 * tag. The value comes from either a list of tab entries or a list of news items, depending on the
 * constructor. The row count comes from the label array handed to ArrayAdapter, so position
 * indexes both the labels and the chosen item list. That list must have at least as many entries
 * as there are labels.
 */
package com.evvevik.gui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.evvevik.gui.activity.R;
import com.evvevik.gui.model.NewsItem;
import com.evvevik.gui.model.TabInfo;
import com.evvevik.gui.widget.NewsSelection;

import java.util.ArrayList;

public final class ItemListAdapter extends ArrayAdapter<String>
{
    /**
     * The row layout; it must contain a TextView with id spinner_item_text.
     */
    private int layoutResId;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Set by the first constructor only; getView checks it before codeItems.
     */
    private ArrayList<TabInfo> items;
    /**
     * Set by the second constructor only.
     */
    private ArrayList<NewsItem> codeItems;
    private String[] labels;

    /**
     * Holds the row's TextView in the view tag, so a reused row skips findViewById.
     */
    public static final class ViewHolder
    {
        TextView label;
    }

    public ItemListAdapter(final Context context, final int viewId, final String[] array, final ArrayList<TabInfo> items)
    {
        super(context, viewId, array);
        this.context = context;
        this.items = items;
        this.codeItems = null;
        this.layoutResId = viewId;
        inflater = LayoutInflater.from(context);
        labels = array;
    }

    public ItemListAdapter(final Context context, final int viewId, final ArrayList<NewsItem> items, final String[] array)
    {
        super(context, viewId, array);
        this.context = context;
        this.items = null;
        this.codeItems = items;
        this.layoutResId = viewId;
        inflater = LayoutInflater.from(context);
        labels = array;
    }

    @Override
    public final View getView(final int position, View view, final ViewGroup parent)
    {
        if (view == null)
        {
            // Inflated with no parent, so the layout's root layout params are not applied.
            view = inflater.inflate(layoutResId, null);
        }
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null)
        {
            holder = new ViewHolder();
            holder.label = (TextView) view.findViewById(R.id.spinner_item_text);
            view.setTag(holder);
        }
        if (this.items != null)
        {
            final TabInfo item = items.get(position);
            // Tab rows carry the tab label as the tag. The text shown still comes from the labels
            // array.
            holder.label.setTag(item.getLabel());
        }
        else if (this.codeItems != null)
        {
            final NewsItem item2 = codeItems.get(position);
            // A code of "0" stands for all the other items together, so its tag lists their codes
            // rather than its own.
            if ("0".equalsIgnoreCase(item2.getCode()))
            {
                // Join all ordinary codes, skipping "0", 4002 and 9001
                final TextView label = holder.label;
                String string = "";
                for (int i = 0; i < codeItems.size(); i++)
                {
                    final String code = codeItems.get(i).getCode();

                    if (!"0".equalsIgnoreCase(code) && !String.valueOf(4002).equalsIgnoreCase(code) && !String.valueOf(9001).equalsIgnoreCase(code))
                    {
                        // A comma goes before every joined code but the first,
                        // e.g. codes 0,1,2,4002 give "1,2".
                        if (string.length() > 0)
                        {
                            // For example, codes 0, 1, 2 and 9001 produce "1,2" in the tag of the
                            // "0" row.
                            string = String.valueOf(string) + ",";
                        }
                        string = String.valueOf(string) + code;
                    }
                }
                label.setTag(string);
            }
            else if (String.valueOf(4002).equalsIgnoreCase(item2.getCode()))
            {
                // The 4002 row takes its tag from the saved news selection rather than from its
                // own code.
                holder.label.setTag(NewsSelection.loadSavedSelection(context));
            }
            else
            {
                holder.label.setTag(item2.getCode());
            }
        }
        // The text is always taken from labels at the same position, whichever list supplied the
        // tag.
        holder.label.setText(labels[position]);
        holder.label.setTextSize(15.0F);
        holder.label.setTextColor(Color.BLACK);

        return view;
    }
}
