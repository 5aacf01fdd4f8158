/*
 * Shows a read-only summary of an order amendment built from the constructor's values and, on
 * confirm, sends an amend request to the trading server. onCreate fills each label: side colour
 * and text, exchange name localized from the session's exchange list, formatted quantity and
 * price, a computed order value and a trigger description. onClick sends the request on a
 * background thread when connected, and for confirm or cancel calls the RefreshListener. It never
 * dismisses the dialog itself, and setCancelable(false) keeps the back key from closing it.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.RefreshListener;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.message.request.AmendMessage;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;

/**
 * Order amend dialog
 *
 */
public final class OrderAmendDialog extends Dialog implements View.OnClickListener {

	/** Selected order stock code **/
	private String stockCode = null;
	/** Selected order side **/
	private String side = null;
	/** Selected order exchange code **/
	private String exchangeCode = null;
	/** Quantity text **/
	private String quantityText = null;
	/** Selected order type **/
	private String orderType = null;
	/** Selected order price **/
	private float price = -1.0f;
	/** Selected order quantity **/
	private int quantity = -1;
	/** Trigger type **/
	private String triggerType = "";
	/** Trigger price **/
	private float triggerPrice = -1.0f;

	/** Application language setting, English, Simplified Chinese or Traditional Chinese **/
	private short language = 1;

	/** Confirm button **/
	private Button confirmButton = null;
	/** Cancel button **/
	private Button cancelButton = null;

	/** Parent activity **/
	private Activity activity = null;
	/** Refresh listener to clear selected order **/
	private RefreshListener callback = null;

	/**
	 * Creates a new OrderAmendDialog instance
	 */
	public OrderAmendDialog(Activity activity, RefreshListener callback, String side, String stockCode, String exchangeCode, String quantityText, String orderType, float price, int quantity, String triggerType, float triggerPrice) {
		super(activity);

		this.activity = activity;
		this.callback = callback;
		this.stockCode = stockCode;
		this.side = side;
		this.exchangeCode = exchangeCode;
		this.quantityText = quantityText;
		this.orderType = orderType;
		this.price = price;
		this.quantity = quantity;
		this.triggerType = triggerType;
		this.triggerPrice = triggerPrice;

		// The stored language preference, defaulting to 0, replaces the field's initial 1.
		// localizeCode reads it as 2, 1 or anything else.
		language = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.order_amend_dialog);

		RelativeLayout ll = (RelativeLayout) findViewById(R.id.amendHeaderLayout);
		// Side "B" gets a blue header and the buy label; any other value, including null, gets red
		// and the sell label.
		ll.setBackgroundColor( "B".equals(side) ? Color.BLUE : Color.RED );

		String sideLabel = "B".equals(side) ? activity.getText(R.string.buyLabel).toString() : activity.getText(R.string.sellLabel).toString();

		TextView textView = (TextView) findViewById(R.id.amendSideTitle);
		textView.setText(sideLabel);

		confirmButton = (Button) findViewById(R.id.amendConfirmButton);
		confirmButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.amendCancelButton);
		cancelButton.setOnClickListener(this);

		textView = (TextView) findViewById(R.id.amendStockCode);
		textView.setText(stockCode);

		textView = (TextView) findViewById(R.id.amendExchange);
		textView.setText(localizeCode(exchangeCode));

		textView = (TextView) findViewById(R.id.amendSide);
		textView.setText(sideLabel);

		try {
			textView = (TextView) findViewById(R.id.amendQuantityText);
			// quantityText is formatted when it parses as an int, so "1000" goes through
			// PriceFormatter. Text that does not parse is shown exactly as given.
			textView.setText(PriceFormatter.getInstance().format(1, Integer.valueOf(quantityText).intValue()));
		} catch ( Exception e ) {
			textView = (TextView) findViewById(R.id.amendQuantityText);
			textView.setText(quantityText);
		}

		textView = (TextView) findViewById(R.id.amendOrderType);
		textView.setText(TradeLabels.codeToLabel(activity, orderType));

		// Order type "A" shows no price and, by the condition below, no value either.
		if ( orderType.equals("A") ) {
			textView = (TextView) findViewById(R.id.amendPrice);
			textView.setText("");
		} else {
			textView = (TextView) findViewById(R.id.amendPrice);
			textView.setText(PriceFormatter.getInstance().format(price));
		}

		textView = (TextView) findViewById(R.id.amendQuantity);
		textView.setText(PriceFormatter.getInstance().format(Integer.valueOf(quantity)));

		// The value is computed only for a positive price, a positive quantity and a type other
		// than "A"; otherwise the value label is blank.
		if ( price > 0.0f && quantity > 0 && !"A".equals(orderType) ) {
			BigDecimal bdPrice = null;
			try {
				// Each float goes through String.valueOf before BigDecimal, so the product uses
				// the float's shortest decimal form instead of its exact binary value. For
				// example, price 1.1f becomes 1.1, quantity 2000 becomes 2000.0, and the value is
				// 2200.00.
				bdPrice = new BigDecimal(String.valueOf(price));
			} catch (Exception e) {
				bdPrice = BigDecimal.ZERO;
			}
			BigDecimal bdQuantity = null;
			try {
				bdQuantity = new BigDecimal(String.valueOf( ((float) quantity) ));
			} catch (Exception e) {
				bdQuantity = BigDecimal.ZERO;
			}

			BigDecimal bdValue = null;
			try {
				bdValue = bdPrice.multiply(bdQuantity);
			} catch ( Exception e ) {
				bdValue = BigDecimal.ZERO;
			}
			bdValue.setScale(3, BigDecimal.ROUND_HALF_UP);

			textView = (TextView) findViewById(R.id.amendValue);
			textView.setText(PriceFormatter.getInstance().format(bdValue));
		} else {
			textView = (TextView) findViewById(R.id.amendValue);
			textView.setText("");
		}

		String triggerPriceTypeString = "";
		// "UT" puts ">= " and "DT" puts "<= " before the formatted trigger price. Any other type,
		// including null or empty, shows the no-trigger label.
		if ("UT".equals(triggerType)) {
			triggerPriceTypeString = ">= " + PriceFormatter.getInstance().format(triggerPrice);
		} else if ("DT".equals(triggerType)) {
			triggerPriceTypeString = "<= " + PriceFormatter.getInstance().format(triggerPrice);
		} else {
			triggerPriceTypeString = activity.getText(R.string.noTriggerLabel).toString();
		}

		textView = (TextView) findViewById(R.id.amendTrigger);
		textView.setText(triggerPriceTypeString);
	}

	/**
	 * Returns the corresponding label to the exchange code
	 * @param exchangeCode Exchange code
	 * @return Corresponding label to the exchange code
	 */
	private String localizeCode(String exchangeCode) {
		// Scans the session's exchange list for the entry whose code equals the argument. Language
		// 2 takes the GB name, 1 the Big5 name, and anything else the English name. The code
		// itself is kept when the chosen name is null or empty, and also when no entry matches.
		for ( ExchangeListResponse.Exchange exchange : SessionManager.getInstance().getAccounts() ) {
			try {
				if ( !exchange.getExchangeCode().equals(exchangeCode) ) {
					continue;
				}

				switch (language) {
				case 2:
					if ( exchange.getGbName() != null
							&& !"".equals(exchange.getGbName()) ) {
						exchangeCode = exchange.getGbName();
					}

					break;
				case 1:
					if ( exchange.getBig5Name() != null
							&& !"".equals(exchange.getBig5Name()) ) {
						exchangeCode = exchange.getBig5Name();
					}
					break;
				default:
					if ( exchange.getEngName() != null
							&& !"".equals(exchange.getEngName()) ) {
						exchangeCode = exchange.getEngName();
					}

					break;
				}
			} catch ( Exception e ) {}

			// Stops at the first matching exchange or at the first lookup failure
			break;
		}

		return exchangeCode;
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		if (v.equals(confirmButton)) {
			RequestSender.getInstance();
			// When not connected, only an error is logged: nothing is sent and no progress dialog
			// appears.
			if (ServerConnection.getInstance().isConnected()) {
				// The progress dialog is stored in the shared static
				// OrderStatusColors.progressDialog, replacing any earlier reference.
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.processingMessage).toString());
				AmendMessage message = new AmendMessage(stockCode, price, quantity, "");
				SendTask task = new SendTask(ServerConnection.getInstance().getOutputStream(), message.encode());
				// SendTask writes the encoded message on a new thread, keeping socket I/O off the
				// UI thread that runs onClick.
				new Thread(task).start();
			} else {
				Log.e("SEND", "Connection to trading platform server is not yet established.");
			}

			// Runs whether or not the request was sent, since the connection check above does not
			// return early.
			callback.onRefresh2();
		} else if (v.equals(cancelButton)) {
			callback.onRefresh2();
		}
	}

}
