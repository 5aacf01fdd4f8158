/*
 * Shows one table row per cash currency inside a tab. The constructor inflates the layout and
 * wires the info and export buttons, and the tab host takes that view through createTabContent.
 * After subscribe registers the tab in ListenerRegistry, onPosition stores the response's cash
 * list in holdings and posts a RefreshTask3 to the Handler, which calls renderRows to rebuild the
 * table. The export button opens the progress dialog shared through OrderStatusColors and calls
 * resetState, which clears the table and sends a request. renderRows dismisses that dialog once it
 * has rebuilt the table.
 */
package com.evvevik.ayers.accountpage.orderbook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.PositionListener;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.tradepage.activity.R;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.widget.ViewRecycler;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public final class HoldingsTab implements View.OnClickListener, TabHost.TabContentFactory, PositionListener
{
	/**
	 * Fixed US locale, so amounts use comma grouping and a dot decimal point whatever the device
	 * locale is.
	 */
	private static final Locale LOCALE_US = new Locale("en", "US");
	
	private Handler handler = null;
	/**
	 * Latest cash list from onPosition; while it is null or empty, renderRows leaves the table
	 * without rows.
	 */
	private ArrayList<ClientPortfolioEnquiryResponse.Cash> holdings = null;
	/**
	 * Key for the ListenerRegistry registration in subscribe; it holds -1 only until the
	 * constructor assigns it.
	 */
	private byte requestId = -1;
	private Button infoButton = null;
	private ImageButton exportButton = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	private View contentView = null;
	private TableLayout holdingsTable = null;

	/**
	 * Initialize a HoldingsTab object instance.
	 */
	public HoldingsTab(Activity activity)
	{
		this.activity = activity;
		this.requestId = 93;
		// The layout is inflated once and kept in contentView, so createTabContent returns the
		// same view on every call and renderRows rebuilds rows inside it.
		this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.contentView = inflater.inflate(R.layout.tab_holdings_lt, null);

		if (this.infoButton == null)
		{
			this.infoButton = (Button)this.contentView.findViewById(R.id.holdings_info_btn);
			this.infoButton.setOnClickListener(this);
		}
		if (this.exportButton == null) {
			this.exportButton = (ImageButton)this.contentView.findViewById(R.id.holdings_export_btn);
			exportButton.setOnClickListener(this);
		}

		this.holdingsTable = (TableLayout)this.contentView.findViewById(R.id.holdings_table_lt);
		// A Handler built without a looper argument binds to the thread running this constructor,
		// so RefreshTask3 runs renderRows there rather than on the thread that delivers
		// onPosition.
		this.handler = new Handler();
	}

	public static void init() {
	}

	/**
	 * Registers this tab as listener for its request ID.
	 */
	public final void subscribe()
	{
		// Relies on requestId, which the constructor has already set.
		ListenerRegistry.getInstance().registerPosition(this.requestId, this);
	}

	public final void resetState()
	{
		// Drops the stored list and the visible rows before sending, so old values are not shown
		// while the reply is awaited.
		this.holdings = null;
		this.clearTable();
		RequestSender.getInstance().sendRequest("");
	}

	/**
	 * Called by the tab host to get the content of this tab.
	 */
	@Override
	public final View createTabContent(String tag)
	{
		return this.contentView;
	}

	/**
	 * Rebuilds the whole table from holdings: it clears the table, then gives each Cash a row of
	 * three stacked RelativeLayouts (currency, hold amount, available balance). It dismisses the
	 * shared progress dialog even when the list is null or empty, so a spinner opened by the
	 * export button is always closed. Because the method is synchronized on the tab, two posted
	 * refreshes cannot interleave their row building.
	 */
	final synchronized void renderRows()
	{
		// Screen metrics supply the width of each row's top layout, so every row spans the full
		// display width.
		DisplayMetrics dm = new DisplayMetrics();
		this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		this.clearTable();

		if ((this.holdings != null) && (this.holdings.size() > 0))
		{
			this.holdingsTable.setStretchAllColumns(true);

			int tableCount = 0;
			for (ClientPortfolioEnquiryResponse.Cash cash : this.holdings)
			{
				final TableRow row = new TableRow(this.activity.getApplicationContext());
				row.setMinimumHeight(AndroidHelper.dpToPx(activity, 60.0F));

				// Alternates backgrounds by position: rows 0, 2 and 4 get the first color, rows 1,
				// 3 and 5 the second.
				if (tableCount % 2 == 0) {
					row.setBackgroundColor(Color.parseColor("#334053"));
				} else {
					row.setBackgroundColor(Color.parseColor("#161E2D"));
				}

				tableCount++;

				final RelativeLayout parentLayout = new RelativeLayout(this.activity.getApplicationContext());
				final RelativeLayout.LayoutParams parentLayoutParam = new RelativeLayout.LayoutParams(
						dm.widthPixels, RelativeLayout.LayoutParams.WRAP_CONTENT);

				final RelativeLayout topLayout = new RelativeLayout(this.activity.getApplicationContext());
				topLayout.setLayoutParams(parentLayoutParam);
				// Ids 1, 2 and 3 are the anchors for the BELOW rules; without them the middle and
				// bottom layouts would overlap the top one.
				topLayout.setId(1);

				final RelativeLayout.LayoutParams middleLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				middleLayoutParam.addRule(RelativeLayout.BELOW, topLayout.getId());

				final RelativeLayout middleLayout = new RelativeLayout(this.activity.getApplicationContext());
				middleLayout.setLayoutParams(middleLayoutParam);
				middleLayout.setId(2);

				final RelativeLayout.LayoutParams bottomLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				bottomLayoutParam.addRule(RelativeLayout.BELOW, middleLayout.getId());

				final RelativeLayout bottomLayout = new RelativeLayout(this.activity.getApplicationContext());
				bottomLayout.setLayoutParams(bottomLayoutParam);
				bottomLayout.setId(3);

				/** Currency **/
				final RelativeLayout.LayoutParams ccyParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// For a parent-alignment rule the id passed only works as a nonzero flag, so the
				// text aligns to its own parent, not to a sibling.
				ccyParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, topLayout.getId());

				final TextView ccy = new TextView(this.activity.getApplicationContext());
				ccy.setId(201);
				ccy.setLayoutParams(ccyParam);
				ccy.setText(cash.getCcy());
				ccy.setTextColor(Color.parseColor("#FFFF00"));
				ccy.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				ccy.setTypeface(Typeface.DEFAULT_BOLD);
				ccy.setPadding(AndroidHelper.dpToPx(activity, 5.0F), 0, 0, 0);

				topLayout.addView(ccy);

				/** Hold Amount - Label**/
				final RelativeLayout.LayoutParams holdAmtLabelParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holdAmtLabelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, middleLayout.getId());

				final TextView holdAmtLabel = new TextView(this.activity.getApplicationContext());
				holdAmtLabel.setId(202);
				holdAmtLabel.setLayoutParams(holdAmtLabelParam);
				holdAmtLabel.setText(activity.getText(R.string.lblHoldAmount));
				holdAmtLabel.setTextColor(Color.parseColor("#FFB614"));
				holdAmtLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holdAmtLabel.setPadding(AndroidHelper.dpToPx(activity, 5.0F), 0, 0, 0);

				/** Hold Amount - Value **/
				final RelativeLayout.LayoutParams holdAmtParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				holdAmtParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, middleLayout.getId());

				final TextView holdAmt = new TextView(this.activity.getApplicationContext());
				holdAmt.setId(204);
				holdAmt.setLayoutParams(holdAmtParam);
				try {
					// The amount string is parsed as a BigDecimal; a null or non-numeric value
					// throws, and the cell is left blank instead of breaking the row. For example,
					// "1234.5" shows as "1,234.50".
					holdAmt.setText(formatAmount(new BigDecimal(cash.getAmt())));
				} catch (Exception e) {
					holdAmt.setText("");
				}
				holdAmt.setTextColor(Color.parseColor("#FFFFFF"));
				holdAmt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				holdAmt.setPadding(0, 0, AndroidHelper.dpToPx(activity, 5.0F), 0);

				middleLayout.addView(holdAmtLabel);
				middleLayout.addView(holdAmt);		

				/** Available Balance - Label **/
				final RelativeLayout.LayoutParams availBalanceLabelParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				availBalanceLabelParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT, bottomLayout.getId());

				final TextView availBalanceLabel = new TextView(this.activity.getApplicationContext());
				availBalanceLabel.setId(203);
				availBalanceLabel.setLayoutParams(availBalanceLabelParam);
				availBalanceLabel.setText(activity.getText(R.string.lblAvalBalance));
				availBalanceLabel.setTextColor(Color.parseColor("#FFB614"));
				availBalanceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				availBalanceLabel.setPadding(AndroidHelper.dpToPx(activity, 5.0F), 0, 0, 0);

				/** Available Balance - Value **/
				final RelativeLayout.LayoutParams availBalanceParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				availBalanceParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, bottomLayout.getId());

				final TextView availBalance = new TextView(this.activity.getApplicationContext());
				availBalance.setId(205);
				availBalance.setLayoutParams(availBalanceParam);
				try {
					// Uses the same parsing and blank fallback as the hold amount.
					availBalance.setText(formatAmount(new BigDecimal(cash.getAvailAmt())));
				} catch (Exception e) {
					availBalance.setText("");
				}
				availBalance.setTextColor(Color.parseColor("#FFFFFF"));
				availBalance.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				availBalance.setPadding(0, 0, AndroidHelper.dpToPx(activity, 5.0F), 0);

				bottomLayout.addView(availBalanceLabel);
				bottomLayout.addView(availBalance);

				parentLayout.addView(topLayout);
				parentLayout.addView(middleLayout);
				parentLayout.addView(bottomLayout);

				row.addView(parentLayout);
				holdingsTable.addView(row);
			}
		}
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

	@Override
	public final void onClick(View v)
	{
		// Compares against the two buttons stored by the constructor; clicks on any other view do
		// nothing.
		if (v.equals(this.infoButton))
			new DisclaimerDialog2(this.activity).show();
		else if (v.equals(this.exportButton)) {
			// The dialog is stored in OrderStatusColors so that renderRows can dismiss it later;
			// when disconnected no dialog is shown, but resetState still clears the table and
			// sends.
			if (ServerConnection.getInstance().isConnected())
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.msgProcessing).toString());
			this.resetState();
		}
	}

	public final void clearTable()
	{
		// Removes all rows through ViewRecycler; both renderRows and resetState call this before
		// refilling or requesting.
		ViewRecycler.recycle(this.holdingsTable);
		System.gc();
	}

	@Override
	public final void onPosition(ClientPortfolioEnquiryResponse response)
	{
		// Stores the list at once but defers drawing to the Handler thread; if a newer response
		// replaces the list before an earlier task runs, that task draws the newer data.
		this.holdings = response.getCashes();
		this.handler.post(new RefreshTask3(this));
	}



	private static String formatAmount(BigDecimal amount) {
		String value = "";
		try {
			// Minimum two fraction digits pads whole values, so 5 becomes "5.00"; the default
			// maximum of three rounds longer ones, so 1.23456 becomes "1.235".
			NumberFormat nf = NumberFormat.getNumberInstance(LOCALE_US);
			nf.setMinimumFractionDigits(2);
			value = nf.format(amount);
		} catch (Exception e) {}
		// Returns an empty string if formatting throws, which the callers show as a blank cell.
		return value;
	}
}
