/*
 * Builds an account summary view from the account_summary layout and fills it from
 * ClientPortfolioEnquiryResponse data. subscribe registers the tab with ListenerRegistry under
 * pageId; onPosition then stores the response and posts RefreshTask2 to the handler, so the work
 * runs on the thread that built the tab. The refresh button shows the shared loading dialog when
 * connected and calls reset, which blanks the values and sends a request. updateValues writes the
 * formatted amounts and dismisses that dialog.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.PositionListener;
import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.util.helper.AndroidHelper;

public final class AccountSummaryTab implements View.OnClickListener, TabHost.TabContentFactory, PositionListener {
	
	/**
	 * The fixed en-US locale gives grouping commas and a dot as the decimal separator, whatever
	 * the device locale is.
	 */
	private static final Locale numberLocale = new Locale("en", "US");
	
	private Handler handler = null;
	
	private Button infoButton = null;
	
	private ImageButton refreshButton = null;
	
	private Activity activity = null;
	
	private LayoutInflater inflater = null;
	
	ClientPortfolioEnquiryResponse quoteData = null;
	
	private View rootView = null;
	
	/**
	 * Registration key passed to ListenerRegistry.registerPosition; it is fixed in the
	 * constructor.
	 */
	private byte pageId = -1;
		
	private TextView titleLabel = null;
	
	TextView symbolValue = null;
	
	private TextView nameLabel = null;
	
	TextView buyAmountValue = null;
	
	private TextView buyAmountLabel = null;
	
	TextView feeValue = null;
	
	private TextView feeLabel = null;
	
	TextView taxValue = null;
	
	private TextView taxLabel = null;
	
	TextView netValue = null;
	
	private TextView netLabel = null;
	
	TextView sellAmountValue = null;
	
	private TextView sellAmountLabel = null;
	
	TextView totalValue = null;
	
	public AccountSummaryTab(Activity activity) {
		
		this.activity = activity;
		pageId = 94;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated with no parent, and createTabContent hands this same view to the
		// TabHost for every tag.
		rootView = inflater.inflate(R.layout.account_summary, null);
		
		if(infoButton == null) {
			infoButton = (Button) rootView.findViewById(R.id.account_summary_info_button);
			infoButton.setOnClickListener(this);
		}
		
		if(refreshButton == null) {
			refreshButton = (ImageButton) rootView.findViewById(R.id.account_summary_refresh_button);
			refreshButton.setOnClickListener(this);
		}
		
		titleLabel = (TextView) rootView.findViewById(R.id.account_summary_title_label);
		
		symbolValue = (TextView) rootView.findViewById(R.id.account_summary_symbol_value);
		
		nameLabel = (TextView) rootView.findViewById(R.id.account_summary_name_label);
		
		buyAmountValue = (TextView) rootView.findViewById(R.id.account_summary_buy_amount_value);
		
		taxLabel = (TextView) rootView.findViewById(R.id.account_summary_tax_label);
		
		netValue = (TextView) rootView.findViewById(R.id.account_summary_net_value);
		
		buyAmountLabel = (TextView) rootView.findViewById(R.id.account_summary_buy_amount_label);
		
		feeValue = (TextView) rootView.findViewById(R.id.account_summary_fee_value);
		
		sellAmountLabel = (TextView) rootView.findViewById(R.id.account_summary_sell_amount_label);
		
		totalValue = (TextView) rootView.findViewById(R.id.account_summary_total_value);
		
		netLabel = (TextView) rootView.findViewById(R.id.account_summary_net_label);
		
		sellAmountValue = (TextView) rootView.findViewById(R.id.account_summary_sell_amount_value);
		
		feeLabel = (TextView) rootView.findViewById(R.id.account_summary_fee_label);
		
		taxValue = (TextView) rootView.findViewById(R.id.account_summary_tax_value);
		
		// new Handler() binds to the constructing thread's Looper, so the constructor must run on
		// a thread that has one, normally the main thread; onPosition posts its work there.
		handler = new Handler();	
	}

	/**
	 * Reapplies the string resources to the seven labels only; the value fields keep their text.
	 */
	public final void refreshLabels() {
		titleLabel.setText(R.string.account_summary_title);
		nameLabel.setText(R.string.account_summary_name);
		buyAmountLabel.setText(R.string.account_summary_buy_amount);
		feeLabel.setText(R.string.account_summary_fee);
		taxLabel.setText(R.string.account_summary_tax);
		netLabel.setText(R.string.account_summary_net);
		sellAmountLabel.setText(R.string.account_summary_sell_amount);
	}
	
	public final void subscribe() {
		ListenerRegistry.getInstance().registerPosition(pageId, this);
	}
	
	/**
	 * Blanks all seven value fields; the labels keep their text.
	 */
	public final void clearValues() {
		symbolValue.setText("");
		buyAmountValue.setText("");
		feeValue.setText("");
		taxValue.setText("");
		netValue.setText("");
		sellAmountValue.setText("");
		totalValue.setText("");	
	}
	
	public final void reset() {
		
		clearValues();
		
		// When disconnected, reset only blanks the fields and sends nothing.
		if(ServerConnection.getInstance().isConnected()) {
			RequestSender.getInstance();
			RequestSender.sendRequest("");	
		}
	}
	
	@Override
	public final View createTabContent(String tag) {
		return rootView;
	}

	// Shows the latest portfolio values and closes the progress dialog.
	final void updateValues() {
		// With no data yet, the fields keep what they had, but the loading dialog is still
		// dismissed below.
		if(quoteData != null) {
			symbolValue.setText(quoteData.getClientAccCode());
			// Each amount has its own try, so one unparsable value blanks only its own field.
			try {
				buyAmountValue.setText("$" + formatAmount(new BigDecimal(quoteData.getTotalMktValue())));
			}catch(Exception ex) {
				buyAmountValue.setText("");
			}
			try {
				sellAmountValue.setText("$" + formatAmount(new BigDecimal(quoteData.getTotalCash())));
			}catch(Exception ex) {
				sellAmountValue.setText("");
			}
			try {
				feeValue.setText("$" + formatAmount(new BigDecimal(quoteData.getTotalMarginValue())));
			}catch(Exception ex) {
				feeValue.setText("");
			}
			try {
				taxValue.setText("$" + formatAmount(new BigDecimal(quoteData.getUsedPp())));
			}catch(Exception ex) {
				taxValue.setText("");
			}
			try {
				netValue.setText("$" + formatAmount(new BigDecimal(quoteData.getAvailPp())));
			}catch(Exception ex) {
				netValue.setText("");
			}
			try {
				// Total is cash plus market value; "1000.5" and "250" give "$1,250.50". If either
				// value fails to parse, the total is blank.
				totalValue.setText("$" + formatAmount(new BigDecimal(quoteData.getTotalCash()).add(new BigDecimal(quoteData.getTotalMktValue()))));
			}catch(Exception ex) {
				totalValue.setText("");
			}
		}
		// This runs even when quoteData is null, so the loading dialog from a refresh click does
		// not stay open just because data is missing.
		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}

	@Override
	public final void onPosition(ClientPortfolioEnquiryResponse quote) {
		// The field is written on the caller's thread; all view work is posted to the handler.
		quoteData  = quote;
		handler.post(new RefreshTask2(this));
	}
	
	@Override
	public final void onClick(View v) {
		if(v.equals(infoButton)) {
			new DisclaimerDialog2(activity).show();	
		}else if(v.equals(refreshButton)) {
			// The loading dialog is shown only when connected, because otherwise reset sends no
			// request; updateValues dismisses it through the shared field.
			if(ServerConnection.getInstance().isConnected()) {
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(R.string.loading).toString());
			}
			reset();
		}
	}

	/**
	 * Formats with grouping and at least two decimals, while NumberFormat's default maximum of
	 * three fraction digits still applies: 1250.5 gives 1,250.50, and 12.3456 gives 12.346 with
	 * half-even rounding. Any exception returns an empty string, so the caller's prefix leaves
	 * just $.
	 */
	private static String formatAmount(BigDecimal value) {
		String formatted = "";
		try {
			NumberFormat nf = NumberFormat.getNumberInstance(numberLocale);
			nf.setMinimumFractionDigits(2);
			formatted = nf.format(value);
		}catch(Exception ex) {
			// DO NOTHING...
		}
		return formatted;
	}
}
