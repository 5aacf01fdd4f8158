/*
 * Shows a list of trades as a tab's content. The constructor inflates one layout holding a table
 * and a detail button, and createTabContent returns that same view for every tag. setItems stores
 * a trade list and posts a TableRefresher to the Handler made in the constructor, which calls
 * buildTable to replace every row with one block per trade. buildTable ends by dismissing the
 * progress dialog shared through OrderStatusColors, the same dialog the detail button opens before
 * it asks the navigator for the single-order detail tab. setMarket must be called before a build
 * to affect it, since it decides how prices are formatted.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse.Trade;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

public final class OrderTableView implements View.OnClickListener, TabHost.TabContentFactory 
{
	/**
	 * Bound to the Looper of the thread that ran the constructor; setItems posts rebuilds through
	 * it, so buildTable runs on that thread.
	 */
	private Handler handler = null;
	/**
	 * Looked up in the inflated layout once; onClick compares the clicked view against it with
	 * equals, which for views is identity.
	 */
	private Button detailButton = null;
	/**
	 * Asked to select the "SINGLE_ORDER_DETAIL" tab when the detail button is clicked.
	 */
	private TabChangeListener navigator = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Trades last passed to setItems; buildTable reads it when it runs, and a null or empty list
	 * gives an empty table.
	 */
	private ArrayList<Trade> items = null;
	/**
	 * Root of the inflated layout, built once and handed out by createTabContent.
	 */
	private View contentView;
	/**
	 * Table inside contentView that buildTable empties and refills and release passes to
	 * ViewRecycler.
	 */
	private TableLayout table = null;
	/**
	 * Market code set by setMarket; in buildTable only "SH-A" changes the price format, and any
	 * other value, null included, goes through PriceFormatter.
	 */
	private String market = null;

	public OrderTableView(Activity act, TabChangeListener nav) 
	{
		this.activity = act;
		this.navigator = nav;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the view is attached to the screen only when the tab host
		// places what createTabContent returns.
		this.contentView = inflater.inflate(R.layout.trade_list_layout, null);
		this.table = (TableLayout) this.contentView.findViewById(R.id.tradeTable);
		
		
		// The field is always null here, so the lookup and listener registration run exactly once
		// per instance.
		if(this.detailButton == null) {
			this.detailButton = (Button) contentView.findViewById(R.id.detailButton);
			this.detailButton.setOnClickListener(this);
		}
		
		// Made here so it binds to the constructing thread's Looper; building this object on a
		// thread without a Looper throws at this line.
		this.handler = new Handler();		
	}
	
	/**
	 * Refreshes the label of the detail button.
	 */
	public final void updateButtonText()
	{
		// Re-reads the string resource each call, so the label follows whatever resources the
		// activity holds at that moment.
		this.detailButton.setText(this.activity.getText(R.string.detailButtonLabel));
	}
	
	public final void setMarket(String market) {
		// Takes effect only at the next buildTable; rows already on screen keep the format they
		// were built with.
		this.market = market;
	}
	
	/**
	 * Handles the view.OnClickListener event
	 */
	@Override
	public final void onClick(View btn)
	{
		// Any other view passed in is ignored, so only the detail button reacts.
		if (btn.equals(this.detailButton)) 
		{
			// The dialog goes into the shared static before the tab switch so it stays up while
			// the detail loads; buildTable and the runnables in this package dismiss that same
			// static.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) this.activity, this.activity.getText(R.string.loadingMessage).toString());
			this.navigator.onTabSelected("SINGLE_ORDER_DETAIL");
		}
	}
	
	/**
	 * Handles recycling when widget is no longer in use.
	 */
	public final void release()
	{
		// Hands the table's views to ViewRecycler; System.gc afterwards is only a request and does
		// not force memory to be freed.
		ViewRecycler.recycle(this.table);
		System.gc();
	}
		
	@Override
	public final View createTabContent(String tag)
	{
		// Ignores the tag and always returns the same view; since a view can have only one parent,
		// this object can back only one tab.
		return this.contentView;
	}
	
	/**
	 * Returns the formatted amount string
	 * @param amount to be formatted
	 * @return the formatted amount string
	 */
	private static String formatAmount(float amount) {
		String result;
	    try {
	        // Uses US separators and exactly two decimals, e.g. 1234.5f gives "1,234.50" and 0f
	        // gives "0.00". A new formatter is built each call, so no instance is shared between
	        // callers; if anything throws, the plain String.valueOf text is returned instead.
	        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.US);
	        formatter.setMinimumFractionDigits(2);
	        formatter.setMaximumFractionDigits(2);
	        formatter.setGroupingUsed(true);
	        result = formatter.format(amount);
	    } catch (Exception e) {
	        result = String.valueOf(amount);
	    }
	    return result;
	}

	/**
	 * Constructs a table with one row per trade item
	 */
	synchronized final void buildTable()
	{	
		// Clears all rows first so repeated calls replace rather than append. The method is
		// synchronized on this view, so two builds cannot interleave, but items itself may be
		// reassigned by setItems between posting and building.
		this.table.removeAllViews();
		// Counts trades, not nested rows, so it drives the alternating background of each trade
		// block.
		int index = 0;
		if(this.items != null && items.size() > 0) {
			for(Trade item : items) {
				// Each trade becomes one outer row holding a RelativeLayout that wraps a nested
				// TableLayout of five rows: trade id, price with quantity, create time, exchange
				// trade reference, and charge.
				TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row = new TableRow(this.activity);
	    		// These ids are the same for every trade (9000 to 9002 outside, 1000 to 5004
	    		// inside), so a lookup by id across the whole table finds the first trade's view.
	    		row.setId(9000);
	    		row.setLayoutParams(layoutParams);
	    		// setMinimumHeight takes pixels, so this is 40 px regardless of screen density.
	    		row.setMinimumHeight(40);
	    		// Even positions 0, 2, 4 get #334053 and odd positions 1, 3, 5 get #161E2D, giving
	    		// striped trade blocks.
	    		if ( index % 2 == 0 ) {
	    			row.setBackgroundColor(Color.parseColor("#334053"));
	    		}
	    		else {
	    			row.setBackgroundColor(Color.parseColor("#161E2D"));
	    		}
	    		
	    		index++;
	    		
	    		TableRow.LayoutParams containLayoutPrams = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	    		containLayoutPrams.column = 0;
	    		containLayoutPrams.gravity = Gravity.FILL;
	    		RelativeLayout contain = new RelativeLayout(this.activity.getApplicationContext());
	    		contain.setId(9001);
	    		contain.setLayoutParams(containLayoutPrams);
	    		
	    		TableLayout.LayoutParams tableLayout = new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableLayout insideTable = new TableLayout(this.activity.getApplicationContext());
	    		insideTable.setId(9002);
	    		insideTable.setLayoutParams(tableLayout);
	    		// Stretched columns share the width by the column and span values below; every
	    		// nested row covers columns 0 to 5, e.g. row1 is column 0 span 1 plus column 1
	    		// span 5.
	    		insideTable.setStretchAllColumns(true);
	    		
	    		TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row1 = new TableRow(this.activity.getApplicationContext());
	    		row1.setId(1000);
	    		row1.setLayoutParams(layoutParams1);
	    		
	    		TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams2.gravity = Gravity.FILL;
	    		layoutParams2.column = 0;
	    		layoutParams2.span = 1;
	    		RelativeLayout contain2 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain2.setId(1001);
	    		contain2.setLayoutParams(layoutParams2);
	    		
	    		RelativeLayout.LayoutParams textViewLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout.leftMargin = 3;
	    		// For ALIGN_PARENT_LEFT the second argument is read only as zero or nonzero, so
	    		// the nonzero container id just switches the rule on.
	    		textViewLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain2.getId());
	    		TextView contentTextView = new TextView(this.activity.getApplicationContext());
	    		contentTextView.setId(1002);
	    		contentTextView.setLayoutParams(textViewLayout);
	    		contentTextView.setTextColor(Color.parseColor("#FFFFFF"));
	    		// One-argument setTextSize uses scaled pixels, so the size follows the user's font
	    		// scale; the margins of 3 are in pixels.
	    		contentTextView.setTextSize(15);
	    		contentTextView.setText(this.activity.getText(R.string.tradeIdLabel));
	    		contentTextView.setGravity(Gravity.LEFT);
	    		contain2.addView(contentTextView);
	    		
	    		TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams3.gravity = Gravity.FILL;
	    		layoutParams3.column = 1;
	    		layoutParams3.span = 5;
	    		RelativeLayout contain3 = new RelativeLayout(activity);
	    		contain3.setId(1003);
	    		contain3.setLayoutParams(layoutParams3);
	    		
	    		RelativeLayout.LayoutParams textViewLayout2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout2.rightMargin = 3;
	    		textViewLayout2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain3.getId());
	    		TextView contentTextView2 = new TextView(this.activity.getApplicationContext());
	    		contentTextView2.setId(1004);
	    		contentTextView2.setLayoutParams(textViewLayout2);
	    		contentTextView2.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView2.setTextSize(15);
	    		// Any failure while reading or setting the trade id leaves this cell empty instead
	    		// of stopping the whole table.
	    		try
				{
	    			contentTextView2.setText(item.getTradeId());		
				} catch (Exception e)
				{
					contentTextView2.setText("");
				}
	    		contentTextView2.setGravity(Gravity.LEFT);
	    		contain3.addView(contentTextView2);
	    		
	    		row1.addView(contain2);
	    		row1.addView(contain3);
	    		
	    		TableRow.LayoutParams layoutParams4 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row2 = new TableRow(this.activity.getApplicationContext());
	    		row2.setId(2000);
	    		row2.setLayoutParams(layoutParams4);
	    		
	    		TableRow.LayoutParams layoutParams5 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams5.gravity = Gravity.FILL;
	    		layoutParams5.column = 0;
	    		layoutParams5.span = 1;
	    		RelativeLayout contain5 = new RelativeLayout(this.activity);
	    		contain5.setId(2001);
	    		contain5.setLayoutParams(layoutParams5);
	    		
	    		RelativeLayout.LayoutParams textViewLayout5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout5.leftMargin = 3;
	    		textViewLayout5.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain5.getId());
	    		TextView contentTextView5 = new TextView(this.activity.getApplicationContext());
	    		contentTextView5.setId(2002);
	    		contentTextView5.setLayoutParams(textViewLayout5);
	    		contentTextView5.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView5.setTextSize(15);
	    		contentTextView5.setText(this.activity.getText(R.string.priceLabel));
	    		contentTextView5.setGravity(Gravity.LEFT);
	    		contain5.addView(contentTextView5);
	    		
	    		TableRow.LayoutParams layoutParams6 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams6.gravity = Gravity.FILL;
	    		layoutParams6.column = 1;
	    		layoutParams6.span = 2;
	    		RelativeLayout contain6 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain6.setId(2003);
	    		contain6.setLayoutParams(layoutParams6);
	    		
	    		RelativeLayout.LayoutParams textViewLayout6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, contain6.getId());
	    		TextView contentTextView6 = new TextView(this.activity.getApplicationContext());
	    		contentTextView6.setId(2004);
	    		contentTextView6.setLayoutParams(textViewLayout6);
	    		contentTextView6.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView6.setTextSize(15);
	    		try
				{
	    			// SH-A prices go through formatAmount, e.g. "12.5" becomes "12.50"; other
	    			// markets use PriceFormatter. A null price or one Float.valueOf cannot parse
	    			// throws here and the catch below leaves the cell empty.
	    			if ("SH-A".equals(this.market)) {
	    				contentTextView6.setText(formatAmount(Float.valueOf(item.getPrice())));
	    			} else {
	    				contentTextView6.setText(PriceFormatter.getInstance().format(Float.valueOf(item.getPrice()).floatValue()));
	    			}
				} catch (Exception e)
				{
					contentTextView6.setText("");
				}
	    		// The text view fills its cell width, so this gravity is what pushes the value to
	    		// the right edge.
	    		contentTextView6.setGravity(Gravity.RIGHT);
	    		contain6.addView(contentTextView6);
	    		
	    		TableRow.LayoutParams layoutParams7 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams7.gravity = Gravity.FILL;
	    		// Price spans columns 1 and 2, so the quantity label starts at column 3 and its
	    		// value covers columns 4 and 5.
	    		layoutParams7.column = 3;
	    		layoutParams7.span = 1;
	    		RelativeLayout contain7 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain7.setId(2005);
	    		contain7.setLayoutParams(layoutParams7);
	    		
	    		RelativeLayout.LayoutParams textViewLayout7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout7.leftMargin = 3;
	    		textViewLayout7.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain7.getId());
	    		TextView contentTextView7 = new TextView(this.activity.getApplicationContext());
	    		contentTextView7.setId(2006);
	    		contentTextView7.setLayoutParams(textViewLayout7);
	    		contentTextView7.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView7.setTextSize(15);
	    		contentTextView7.setText(this.activity.getText(R.string.qtyLabel));
	    		contentTextView7.setGravity(Gravity.LEFT);
	    		contain7.addView(contentTextView7);
	    		
	    		TableRow.LayoutParams layoutParams8 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams8.gravity = Gravity.FILL;
	    		layoutParams8.column = 4;
	    		layoutParams8.span = 2;
	    		RelativeLayout contain8 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain8.setId(2007);
	    		contain8.setLayoutParams(layoutParams8);
	    		
	    		RelativeLayout.LayoutParams textViewLayout8 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout8.rightMargin = 3;
	    		textViewLayout8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, contain8.getId());
	    		TextView contentTextView8 = new TextView(this.activity.getApplicationContext());
	    		contentTextView8.setId(2008);
	    		contentTextView8.setLayoutParams(textViewLayout8);
	    		contentTextView8.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView8.setTextSize(15);
	    		try {
	    			// Quantity is parsed as a whole number before formatting; null, a decimal
	    			// string such as "100.0" or a value beyond int range throws
	    			// NumberFormatException and the cell is left empty.
	    			contentTextView8.setText(PriceFormatter.getInstance().format(Integer.valueOf(item.getQty())));
	    		} catch (NullPointerException e) {
	    			contentTextView8.setText("");
	    		} catch (Exception e)
				{
					contentTextView8.setText("");    					
				}
	    		contentTextView8.setGravity(Gravity.RIGHT);
	    		contain8.addView(contentTextView8);

	    		row2.addView(contain5);
	    		row2.addView(contain6);
	    		row2.addView(contain7);
	    		row2.addView(contain8);
	    		
	    		
	    		TableRow.LayoutParams layoutParams9 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row3 = new TableRow(this.activity);
	    		row3.setId(3000);
	    		row3.setLayoutParams(layoutParams9);
	    		
	    		TableRow.LayoutParams layoutParams10 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams10.gravity = Gravity.FILL;
	    		layoutParams10.column = 0;
	    		// The label spans two columns here, one more than the other labels, so the
	    		// create-time value starts at column 2 and spans four.
	    		layoutParams10.span = 2;
	    		RelativeLayout contain10 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain10.setId(3001);
	    		contain10.setLayoutParams(layoutParams10);
	    		
	    		RelativeLayout.LayoutParams textViewLayout10 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout10.leftMargin = 3;
	    		textViewLayout10.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain10.getId());
	    		TextView contentTextView10 = new TextView(this.activity.getApplicationContext());
	    		contentTextView10.setId(3002);
	    		contentTextView10.setLayoutParams(textViewLayout10);
	    		contentTextView10.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView10.setTextSize(15);
	    		contentTextView10.setText(this.activity.getText(R.string.createTimeLabel));
	    		contentTextView10.setGravity(Gravity.LEFT);
	    		contain10.addView(contentTextView10);
	    		
	    		TableRow.LayoutParams layoutParams11 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams11.gravity = Gravity.FILL;
	    		layoutParams11.column = 2;
	    		layoutParams11.span = 4;
	    		RelativeLayout contain11 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain11.setId(3003);
	    		contain11.setLayoutParams(layoutParams11);
	    		
	    		RelativeLayout.LayoutParams textViewLayout11 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout11.rightMargin = 3;
	    		textViewLayout11.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, contain11.getId());
	    		TextView contentTextView11 = new TextView(this.activity.getApplicationContext());
	    		contentTextView11.setId(3004);
	    		contentTextView11.setLayoutParams(textViewLayout11);
	    		contentTextView11.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView11.setTextSize(15);
	    		try
				{
	    			// Only NullPointerException is caught here, unlike the price and quantity
	    			// cells, so any other exception from this call leaves buildTable.
	    			contentTextView11.setText(item.getCreateTime());    				
				} catch (NullPointerException e)
				{
					contentTextView11.setText("");
				}
	    		contentTextView11.setGravity(Gravity.RIGHT);
	    		contain11.addView(contentTextView11);
	    		
	    		row3.addView(contain10);
	    		row3.addView(contain11);
	    		
	    		TableRow.LayoutParams layoutParams12 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row4 = new TableRow(this.activity.getApplicationContext());
	    		row4.setId(4000);
	    		row4.setLayoutParams(layoutParams12);
	    		
	    		TableRow.LayoutParams layoutParams13 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams13.gravity = Gravity.FILL;
	    		layoutParams13.column = 0;
	    		layoutParams13.span = 1;
	    		RelativeLayout contain13 = new RelativeLayout(this.activity);
	    		contain13.setId(4001);
	    		contain13.setLayoutParams(layoutParams13);
	    		
	    		RelativeLayout.LayoutParams textViewLayout13 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout13.leftMargin = 3;
	    		textViewLayout13.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain13.getId());
	    		TextView contentTextView13 = new TextView(this.activity.getApplicationContext());
	    		contentTextView13.setId(4002);
	    		contentTextView13.setLayoutParams(textViewLayout13);
	    		contentTextView13.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView13.setTextSize(15);
	    		contentTextView13.setText(this.activity.getText(R.string.exchTradeRefLabel));
	    		contentTextView13.setGravity(Gravity.LEFT);
	    		contain13.addView(contentTextView13);
	    		
	    		TableRow.LayoutParams layoutParams14 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams14.gravity = Gravity.FILL;
	    		layoutParams14.column = 1;
	    		layoutParams14.span = 5;
	    		RelativeLayout contain14 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain14.setId(4003);
	    		contain14.setLayoutParams(layoutParams14);
	    		
	    		RelativeLayout.LayoutParams textViewLayout14 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout14.rightMargin = 3;
	    		textViewLayout14.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, contain14.getId());
	    		TextView contentTextView14 = new TextView(this.activity.getApplicationContext());
	    		contentTextView14.setId(4004);
	    		contentTextView14.setLayoutParams(textViewLayout14);
	    		contentTextView14.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView14.setTextSize(15);
	    		try
				{
	    			// Same narrow catch as the create-time cell: only NullPointerException gives
	    			// an empty cell.
	    			contentTextView14.setText(item.getExchTradeRef());
				} catch (NullPointerException e)
				{
					contentTextView14.setText("");
				}
	    		contentTextView14.setGravity(Gravity.RIGHT);
	    		contain14.addView(contentTextView14);
	    		
	    		row4.addView(contain13);
	    		row4.addView(contain14);
	    		
	    		TableRow.LayoutParams layoutParams15 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		TableRow row5 = new TableRow(this.activity);
	    		row5.setId(5000);
	    		row5.setLayoutParams(layoutParams15);
	    		
	    		TableRow.LayoutParams layoutParams16 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams16.gravity = Gravity.FILL;
	    		layoutParams16.column = 0;
	    		layoutParams16.span = 1;
	    		RelativeLayout contain16 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain16.setId(5001);
	    		contain16.setLayoutParams(layoutParams16);
	    		
	    		RelativeLayout.LayoutParams textViewLayout16 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout16.leftMargin = 3;
	    		textViewLayout16.addRule(RelativeLayout.ALIGN_PARENT_LEFT, contain16.getId());
	    		TextView contentTextView16 = new TextView(this.activity.getApplicationContext());
	    		contentTextView16.setId(5002);
	    		contentTextView16.setLayoutParams(textViewLayout13);
	    		contentTextView16.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView16.setTextSize(15);
	    		contentTextView16.setText(this.activity.getText(R.string.chargeLabel));
	    		contentTextView16.setGravity(Gravity.LEFT);
	    		contain16.addView(contentTextView16);
	    		
	    		TableRow.LayoutParams layoutParams17 = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		layoutParams17.gravity = Gravity.FILL;
	    		layoutParams17.column = 1;
	    		layoutParams17.span = 5;
	    		RelativeLayout contain17 = new RelativeLayout(this.activity.getApplicationContext());
	    		contain17.setId(5003);
	    		contain17.setLayoutParams(layoutParams17);
	    		
	    		RelativeLayout.LayoutParams textViewLayout17 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    		textViewLayout17.rightMargin = 3;
	    		textViewLayout17.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, contain17.getId());
	    		TextView contentTextView17 = new TextView(this.activity.getApplicationContext());
	    		contentTextView17.setId(5004);
	    		contentTextView17.setLayoutParams(textViewLayout17);
	    		contentTextView17.setTextColor(Color.parseColor("#FFFFFF"));
	    		contentTextView17.setTextSize(15);
	    		try {
	    			// Charge is parsed as a float and always formatted by PriceFormatter, with no
	    			// SH-A branch as the price has; null or unparsable text leaves the cell empty.
	    			contentTextView17.setText(PriceFormatter.getInstance().format(Float.valueOf(item.getCharge()).floatValue()));
	    		} catch (NullPointerException e) {
	    			contentTextView17.setText("");
	    		} catch (Exception e)
				{
					contentTextView17.setText("");    					
				}
	    		contentTextView17.setGravity(Gravity.RIGHT);
	    		contain17.addView(contentTextView17);
	    		
	    		row5.addView(contain16);
	    		row5.addView(contain17);
	    		
	    		// Nested rows are added in display order; each view here is new per trade, since a
	    		// view can be added to only one parent.
	    		insideTable.addView(row1);
	    		insideTable.addView(row2);
	    		insideTable.addView(row3);
	    		insideTable.addView(row4);
	    		insideTable.addView(row5);
	    		
	    		contain.addView(insideTable);
	    		row.addView(contain);
	    		
	    		// The outer row goes into the main table only after its block is complete, so each
	    		// trade appears as a single unit.
	    		table.addView(row);
			}			
		}
		
		// Runs after the loop whatever the item count, so an empty or null list still closes the
		// dialog the detail button opened.
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
	
	/**
	 * Assigns the trade items and rebuilds the table on the UI thread
	 * @param orderItems - trades to show
	 */
	public final void setItems(ArrayList<Trade> orderItems)
	{		
		// The field is assigned here but read only when the posted refresher runs, so two quick
		// calls both build from the later list.
		this.items = orderItems;
		// Posting keeps view work on the Handler's thread, so setItems can be called from a
		// background thread.
		this.handler.post(new TableRefresher(this));
	}
	
}
