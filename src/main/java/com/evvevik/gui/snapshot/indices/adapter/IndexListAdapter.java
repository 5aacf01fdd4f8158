/*
 * Drives an expandable list of index quotes in which each registered code is one group row showing
 * title, last price, change and percent change, and that row's single child is a chart image. One
 * extra final group is a footer line. Rows are keyed by code across the parallel lists groups,
 * titles, codes, showButtons and charts, which share positions. putTitle registers codes,
 * loadCharts must then run once so that charts lines up with them, and setQuote, setShowButton and
 * setChart update a row by code and refresh the list. Expanding a group collapses the previous one
 * and resets its chart slot.
 */
package com.evvevik.gui.snapshot.indices.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvevik.marketdata.cache.StockCache;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.d.model.StockRow;
import com.evvevik.gui.model.Colors;
import com.evvevik.util.common.PriceFormatter;

import java.util.ArrayList;

public final class IndexListAdapter extends BaseExpandableListAdapter {
    /**
     * Position of the group last expanded through onGroupExpanded; -1 until one has been, and used
     * to collapse it when another opens.
     */
    private int expandedGroup = -1;
    private Context context = null;
    /**
     * Quote per row; holds a blank StockRow from putTitle until setQuote replaces it.
     */
    private ArrayList<StockRow> groups = null;
    private ArrayList<String> titles = null;
    private ArrayList<String> codes = null;
    /**
     * Chart entry per row, filled only by loadCharts, so it stays empty until that runs while
     * child views and setChart index into it.
     */
    private ArrayList<ImageEntry> charts = null;
    private ArrayList<Boolean> showButtons = null;
    private ExpandableListView listView = null;
    private View.OnClickListener clickListener = null;
    private String footerText = "";

    public IndexListAdapter(Context context, ExpandableListView view, View.OnClickListener listener) {
        this.context = context;
        this.clickListener = listener;
        this.listView = view;
        this.groups = new ArrayList<StockRow>();
        this.titles = new ArrayList<String>();
        this.codes = new ArrayList<String>();
        this.charts =  new ArrayList<ImageEntry>();
        this.showButtons =  new ArrayList<Boolean>();
    }

    /**
     * Returns the code at a group position; the footer position lies past the end of codes and
     * throws.
     */
    public String getCode(int position){
        return this.codes.get(position);
    }
    /**
     * Registers one row per code: a known code only gets its title replaced, while a new one
     * appends a blank quote and a hidden menu button at the same position in each list. It neither
     * refreshes the list nor extends charts.
     */
    public void putTitle(String title, String code){
        if (this.codes.contains(code)){
            int pos = this.codes.indexOf(code);
            this.titles.set(pos,title);
        } else {
            this.groups.add(new StockRow());
            this.codes.add(code);
            this.titles.add(title);
            this.showButtons.add(false);
        }
    }
    /**
     * Looks the row up by code; an unregistered code gives index -1 and set throws
     * IndexOutOfBoundsException, which holds equally for setShowButton and setChart.
     */
    public void setQuote(StockRow quote, String code){
        int pos = this.codes.indexOf(code);
        this.groups.set(pos, quote);
        this.notifyDataSetChanged();
    }
    public void setShowButton(boolean showButton, String code){
        int pos = this.codes.indexOf(code);
        this.showButtons.set(pos, showButton);
        this.notifyDataSetChanged();
    }
    /**
     * Appends one chart entry per registered row in code order, so it must be called once after
     * all putTitle calls for charts positions to match codes.
     */
    public void loadCharts(){
        int len = this.groups.size();
        if (len > 0){
            for (int i=0; i< len; i++){
                // Get the cached entry by name and clear its image
                ImageEntry entry = StockCache.getInstance().getByName(this.codes.get(i));
                entry.setImage(null);
                this.charts.add(entry);
            }
        }
    }
    /**
     * Places a chart by the code it carries, replacing the entry at that row, and redraws so the
     * expanded child shows the new image.
     */
    public void setChart(ImageEntry image){
        int pos = this.codes.indexOf(image.getCode());
        this.charts.set(pos,image);
        this.notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has one child, so the chart is chosen by group alone and childPosition is
        // ignored.
        ImageEntry entry = this.charts.get(groupPosition);
        return entry;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // The image may be null, as it is right after loadCharts or an expansion clears it, which
        // leaves the chart area without a background.
        ImageEntry entry = this.charts.get(groupPosition);
        BitmapDrawable drawable = entry.getImage();
        View view = convertView;
        // Reuses the recycled child view when offered; only the chart_image background changes
        // between groups.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.index_chart, null);
        }
        ImageView imageView = (ImageView)view.findViewById(R.id.chart_image);
        imageView.setBackgroundDrawable(drawable);
        imageView.postInvalidate();
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // One extra group beyond the quotes is the footer, drawn by getGroupView; groups has no
        // element at that last position, so getGroup cannot return it.
        return groups.size() + 1;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
        notifyDataSetChanged();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        View view ;
        LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Positions below groups.size() are quote rows, and the remaining last position inflates
        // the footer showing footerText. A fresh view is inflated on every call and convertView is
        // never reused.
        if (groupPosition < this.groups.size()){
            StockRow quotes = this.groups.get(groupPosition);
            String title = this.titles.get(groupPosition);
            float change = quotes.getChange();
            float percent = quotes.getChangePercent();
            view = infalInflater.inflate(R.layout.index_group, null);
            TextView nameView = (TextView)view.findViewById(R.id.name_text);
            nameView.setText(title);
            TextView textValue = (TextView)view.findViewById(R.id.value_text);
            // An empty formatted price falls back to the formatter's output for -1 with the same
            // format code; change and percent use the same fallback.
            String txtValueStr = PriceFormatter.getInstance().format(43, quotes.getLastPrice());
            if (!"".equalsIgnoreCase(txtValueStr)) {
                textValue.setText(txtValueStr);
            } else {
                textValue.setText(PriceFormatter.getInstance().format(43, -1));
            }

            ImageButton menuButton = (ImageButton)view.findViewById(R.id.menu_button);
            menuButton.setBackgroundDrawable(null);
            // An unfocusable button lets the group row itself keep receiving clicks for expanding.
            menuButton.setFocusable(false);
            menuButton.setOnClickListener(this.clickListener);
            // The code is stored as the button's tag only while it is visible, so the shared
            // clickListener can tell from the tag which row was tapped.
            if (this.showButtons.get(groupPosition).booleanValue() == true) {
                menuButton.setVisibility(View.VISIBLE);
                menuButton.setTag(this.codes.get(groupPosition));
            } else {
                menuButton.setVisibility(View.INVISIBLE);
            }

            TextView indexValue = (TextView)view.findViewById(R.id.index_value_text);
            // Only the row whose code is exactly HSI shows turnover in the extra field; other rows
            // keep the field invisible, which still reserves its space.
            if ("HSI".equals(this.codes.get(groupPosition))){
                String indexStr = PriceFormatter.getInstance().format(47, quotes.getTurnover());
                indexValue.setText(indexStr);
                indexValue.setVisibility(View.VISIBLE);
            } else {
                indexValue.setVisibility(View.INVISIBLE);
            }

            TextView textChange = (TextView)view.findViewById(R.id.change_text);
            // Text colour follows the sign of change: positive green, negative red, zero white. A
            // NaN change keeps the layout's colour and shows the -1 placeholder.
            if (!Float.isNaN(change)){
                if(change > 0.0f) {
                    textChange.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                }else if(change < 0.0f) {
                    textChange.setTextColor(Color.parseColor(Colors.RED_COLOR));
                }else {
                    textChange.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                }
                String txtChangeStr = PriceFormatter.getInstance().format(44, change);
                if (!"".equalsIgnoreCase(txtChangeStr)) {
                    textChange.setText(txtChangeStr);
                } else {
                    textChange.setText(PriceFormatter.getInstance().format(44, -1));
                }
            } else {
                textChange.setText(PriceFormatter.getInstance().format(44, -1));
            }
            TextView changePerc = (TextView)view.findViewById(R.id.change_percent_text);
            // The percent field is coloured by the sign of change, not of percent, so the two
            // fields normally match; for example change -0.5 with percent 0.0 shows both red. The
            // % sign is appended only to a non-empty formatted value.
            if (!Float.isNaN(percent)) {
                if(change > 0.0f) {
                    changePerc.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                }else if(change < 0.0f) {
                    changePerc.setTextColor(Color.parseColor(Colors.RED_COLOR));
                }else {
                    changePerc.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                }
                String changePercentStr = PriceFormatter.getInstance().format(45, percent);
                if (!"".equalsIgnoreCase(changePercentStr)) {
                    changePerc.setText(changePercentStr + "%");
                } else {
                    changePerc.setText(PriceFormatter.getInstance().format(45, -1));
                }
            } else {
                changePerc.setText(PriceFormatter.getInstance().format(45, -1));
            }
        } else {
            view = infalInflater.inflate(R.layout.list_footer, null);
            TextView label = (TextView)view.findViewById(R.id.footer_text);
            label.setText(this.footerText);
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    	// The footer position and any code containing HSIF are collapsed straight away, so those
    	// groups never show a chart.
    	if (groupPosition >= this.groups.size()){
    		// No expanding for the footer
    		this.listView.collapseGroup(groupPosition);
    	} else if(this.getCode(groupPosition).contains("HSIF")){
            this.listView.collapseGroup(groupPosition);
        } else {
            // Re-expanding the same group skips this block. Otherwise the previous group is
            // collapsed so that only one chart is open through this path, and the row's chart slot
            // is reset to the cached entry with its image cleared until setChart delivers a new
            // one.
            if (groupPosition != expandedGroup) {
                this.listView.collapseGroup(expandedGroup);
                String code = this.getCode(groupPosition);
                // pos equals groupPosition here, since the code was read from that position and
                // putTitle keeps each code once.
                int pos = this.codes.indexOf(code);

                // Get the cached entry by name and clear its image
                ImageEntry entry = StockCache.getInstance().getByName(code);
                entry.setImage(null);

                this.charts.set(pos, entry);
                this.notifyDataSetChanged();
            }
            this.expandedGroup = groupPosition;
            super.onGroupExpanded(groupPosition);
        }
    }

}
