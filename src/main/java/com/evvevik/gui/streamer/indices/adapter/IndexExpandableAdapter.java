/*
 * Backs an expandable list of index quotes: each group row shows one index's name, price, change
 * and percentage change, its single child shows that index's chart image, and one extra group at
 * the end is a footer. addItem registers a row across five parallel lists that share one position.
 * The setters find a row by looking up its code in the codes list, replace that slot and notify
 * the list to redraw. loadChildData must run after all addItem calls so the chart list lines up
 * with the others, since getChild, getChildView, setChildData and onGroupExpanded index into it.
 * Only one group stays expanded at a time, and each new expansion refetches that index's chart
 * entry from StockCache with its image cleared.
 */
package com.evvevik.gui.streamer.indices.adapter;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.marketdata.cache.StockCache;
import com.evvevik.d.model.ImageEntry;
import com.evvevik.gui.model.Colors;
import com.evvevik.market.response.QuoteResponse;
import com.evvevik.util.common.PriceFormatter;

import java.util.ArrayList;

public final class IndexExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Position of the group expanded most recently, or -1 before any expansion; onGroupExpanded
     * compares against it to collapse the previous group and to decide whether to refresh the
     * chart.
     */
    private int lastExpandedGroup = -1;
    private ImageView selectedImageView = null;

    private ArrayList<QuoteResponse> groupData = null;
    /**
     * Price each change is measured from, one per row; it stays NaN until setReferencePrice
     * receives a positive value, and while it is NaN the change fields show the formatter's output
     * for -1.
     */
    private ArrayList<Float> referencePrices = null;
    private ArrayList<String> displayNames = null;
    private ArrayList<String> codes = null;
    /**
     * Chart entries, empty until loadChildData appends one per code in the same order as codes.
     */
    private ArrayList<ImageEntry> childData = null;
    /**
     * Whether each row's constituent button is shown; every added row starts with false.
     */
    private ArrayList<Boolean> buttonVisibility = null;

    private ExpandableListView listView = null;
    private OnClickListener clickListener = null;
    /**
     * Text placed in the footer group's info view.
     */
    private String footerText = "";

    public IndexExpandableAdapter(Context context, ExpandableListView listView,
            OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.listView = listView;
        this.groupData = new ArrayList<QuoteResponse>();
        this.displayNames = new ArrayList<String>();
        this.codes = new ArrayList<String>();
        this.referencePrices = new ArrayList<Float>();
        this.childData = new ArrayList<ImageEntry>();
        this.buttonVisibility = new ArrayList<Boolean>();
    }

    /**
     * Returns the code at a list position; the footer position, or any position past the last
     * added row, makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public String getCode(int position) {
        return this.codes.get(position);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Appends one entry to each of the five parallel lists: an empty quote, a NaN reference price
     * and a hidden button, so all rows share one position. childData is not touched here and must
     * be filled afterwards by loadChildData.
     */
    public void addItem(String name, String code) {
        groupData.add(new QuoteResponse());
        codes.add(code);
        displayNames.add(name);
        referencePrices.add(Float.NaN);
        buttonVisibility.add(false);
    }

    /**
     * Replaces the quote of the row whose code matches. An unknown code gives index -1, so
     * ArrayList.set throws IndexOutOfBoundsException, and with duplicate codes only the first
     * matching row is updated.
     */
    public void setGroupData(QuoteResponse data, String code) {
        int index = codes.indexOf(code);
        groupData.set(index, data);
        this.notifyDataSetChanged();
    }

    /**
     * Shows or hides a row's constituent button by code, with the same lookup rules as
     * setGroupData.
     */
    public void setButtonVisible(boolean visibility, String code) {
        int index = codes.indexOf(code);
        buttonVisibility.set(index, visibility);
        this.notifyDataSetChanged();
    }

    /**
     * Fetches one chart entry per added code from StockCache, clears its image so no old chart
     * appears, and appends it, so childData index i matches codes index i. Because it appends
     * rather than replaces, it belongs after the last addItem and before any expansion.
     */
    public void loadChildData() {
        final int max = groupData.size();
        if (max > 0) {
            for (int index = 0; index < max; index++) {
                ImageEntry entry = StockCache.getInstance().getByName(
                        codes.get(index));
                // Set image drawable to null to clear the old image
                entry.setImage(null);
                childData.add(entry);
            }
        }
    }

    /**
     * Stores a chart entry at the row whose code equals the entry's own code; loadChildData must
     * have filled that slot first, or the set fails.
     */
    public void setChildData(ImageEntry data) {
        int index = codes.indexOf(data.getCode());
        childData.set(index, data);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the reference price only when it is positive; zero, negative or NaN input keeps the
     * old value and skips the redraw.
     */
    public void setReferencePrice(float price, String code) {
        int index = codes.indexOf(code);
        if (price > 0) {
            referencePrices.set(index, price);
            this.notifyDataSetChanged();
        }
    }

    public void setDisplayName(String displayName, String code) {
        int index = codes.indexOf(code);
        displayNames.set(index, displayName);
        this.notifyDataSetChanged();
    }

    /**
     * Each group has exactly one child, so the group position alone selects the chart entry and
     * childPosition is ignored.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.childData.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // A null image, as set by loadChildData or onGroupExpanded, clears the chart until
        // setChildData supplies a new entry.
        BitmapDrawable image = childData.get(groupPosition).getImage();

        // Chart View
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.chart_item, null);
        }

        // A reused convertView is given only the new background image, since the chart view is its
        // only content.
        ImageView iv = (ImageView) convertView.findViewById(R.id.chartImage);

        iv.setBackgroundDrawable(image);
        iv.invalidate();

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupData.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The footer sits at position groupData.size(), one past the last index row; getGroupView
        // and onGroupExpanded detect it by comparing against that size.
        return groupData.size() + 1; // extra 1 for footer
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        View v = null;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is not reused; every call inflates a new layout. Positions below the row
        // count draw an index row, and the one extra position draws the footer.
        if (groupPosition < groupData.size()) {

            QuoteResponse data = groupData.get(groupPosition);
            String displayName = displayNames.get(groupPosition);

            // Common Variables
            Float referencePrice = referencePrices.get(groupPosition);
            float change = Float.NaN;
            float changePercentage = Float.NaN;
            // Change is computed only when both the reference price and the current nominal are
            // positive numbers; otherwise both stay NaN. Example: reference 20000 and nominal
            // 20100 give change 100 and percentage 100 / 20000 * 100 = 0.5.
            if (!Float.isNaN(referencePrice) && referencePrice > 0
                    && !Float.isNaN(data.getNominal()) && data.getNominal() > 0) {
                change = data.getNominal() - referencePrice;
                changePercentage = (change / referencePrice) * 100;
            }

            // Main View
            v = inflater.inflate(R.layout.index_group_item, null);

            // Name Text View
            TextView nameTextView = (TextView) v.findViewById(R.id.indexNameText);
            nameTextView.setText(displayName);

            // Nominal Text View
            TextView priceTextView = (TextView) v.findViewById(R.id.priceText);

            // When the formatter returns an empty string for the nominal, its output for -1 is
            // shown instead; change and percentage use the same fallback.
            String priceStr = PriceFormatter.getInstance().format(43,
                    data.getNominal());
            if (!"".equalsIgnoreCase(priceStr))
                priceTextView.setText(priceStr);
            else
                priceTextView.setText(PriceFormatter.getInstance().format(
                        43, -1));

            // Remove [+] [-] Image Button
            ImageButton imageButton = (ImageButton) v
                    .findViewById(R.id.indexConstituentButton);
            imageButton.setBackgroundDrawable(null);
            // A focusable button inside a list row would take focus from the group row, so focus
            // is turned off to let taps on the row still expand it.
            imageButton.setFocusable(false);

            // Set Image Button Listener
            imageButton.setOnClickListener(this.clickListener);
            // One listener serves every row's button. The tag, set only on visible buttons,
            // carries that row's code for the listener to read.
            boolean isBtnVisible = this.buttonVisibility.get(groupPosition);
            if (isBtnVisible) {
                imageButton.setVisibility(View.VISIBLE);
                imageButton.setTag(codes.get(groupPosition));
            } else {
                imageButton.setVisibility(View.INVISIBLE);
            }

            // HSI Turnover
            TextView turnoverTextView = (TextView) v.findViewById(R.id.turnoverText);
            String code = codes.get(groupPosition);
            // Only the row whose code is exactly HSI shows turnover; other rows make the view
            // INVISIBLE, which still keeps its space in the layout.
            if ("HSI".equals(code)) {
                turnoverTextView.setText(PriceFormatter.getInstance()
                        .format(47, data.getTurnover()));

                // Make visible
                turnoverTextView.setVisibility(View.VISIBLE);
            } else {
                // Make invisible
                turnoverTextView.setVisibility(View.INVISIBLE);
            }

            // Change Text View
            TextView changeTextView = (TextView) v.findViewById(R.id.changeText);
            String changeStr;
            // Color follows the sign of the change: positive is green, negative is red and zero is
            // white.
            if (!Float.isNaN(change)) {
                if (change > 0) {
                    changeTextView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                } else if (change < 0) {
                    changeTextView.setTextColor(Color.parseColor(Colors.RED_COLOR));
                } else {
                    changeTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                }
                changeStr = PriceFormatter.getInstance().format(44, change);
                if (!"".equalsIgnoreCase(changeStr))
                    changeTextView.setText(changeStr);
                else
                    changeTextView.setText(PriceFormatter.getInstance().format(
                            44, -1));
            } else {
                changeTextView.setText(PriceFormatter.getInstance().format(
                        44, -1));
            }

            // Change percentage Text View
            TextView changePercenTextView = (TextView) v
                    .findViewById(R.id.changePercentText);
            String changePercentageStr;
            if (!Float.isNaN(changePercentage)) {
                // The percentage is colored by the sign of change, which matches its own sign
                // because the reference price is positive whenever it was computed.
                if (change > 0) {
                    changePercenTextView.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                } else if (change < 0) {
                    changePercenTextView.setTextColor(Color.parseColor(Colors.RED_COLOR));
                } else {
                    changePercenTextView.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                }
                changePercentageStr = PriceFormatter.getInstance()
                        .format(45, changePercentage);
                if (!"".equalsIgnoreCase(changePercentageStr))
                    changePercenTextView.setText("(" + changePercentageStr
                            + "%)");
                else
                    changePercenTextView.setText(PriceFormatter.getInstance()
                            .format(45, -1));
            } else {
                changePercenTextView.setText(PriceFormatter.getInstance().format(
                        45, -1));
            }
        } else {
            // Footer group: the footer layout's row is hidden and only the info text, filled from
            // footerText, is shown.
            v = inflater.inflate(R.layout.footer, null);
            ((TableRow) v
                    .findViewById(R.id.footerRow))
                    .setVisibility(View.GONE);
            TextView infoTextView = (TextView) v.findViewById(R.id.footerInfoText);
            infoTextView.setText(footerText);
        }

        // return the view
        return v;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the group positions, and rows are only ever appended, so a position keeps its
        // id.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The chart child is for display only and cannot be selected.
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // The footer group and HSIF codes are never expanded
        if (groupPosition >= groupData.size()) {
            listView.collapseGroup(groupPosition);
            return;
        }

        String code = getCode(groupPosition);
        // Any code containing HSIF also has its expansion undone, so no chart is shown for it.
        if (code.contains("HSIF")) {
            listView.collapseGroup(groupPosition);
            return;
        }

        // Expanding a different group collapses the previous one, and this row's chart entry is
        // replaced with a fresh StockCache entry whose image is cleared, so the old chart is not
        // shown until setChildData supplies a new one. Expanding the same group again skips the
        // refresh.
        if (groupPosition != lastExpandedGroup) {
            listView.collapseGroup(lastExpandedGroup);

            // Refresh the chart entry
            int index = codes.indexOf(code);
            ImageEntry entry = StockCache.getInstance().getByName(code);
            // Set image drawable to null to clear the old image
            entry.setImage(null);
            childData.set(index, entry);
            this.notifyDataSetChanged();
        }

        // Recorded only after the early returns, so a footer or HSIF group never becomes the last
        // expanded group.
        lastExpandedGroup = groupPosition;
        super.onGroupExpanded(groupPosition);

    }

}
