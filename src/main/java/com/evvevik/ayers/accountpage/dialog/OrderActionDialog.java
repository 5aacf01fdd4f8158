/*
 * Offers actions on the order held in SessionStore under "ORDER_BOOK_ORDER", which may be an
 * order-book order or a stock-cart order. The constructor keeps whichever type matches. onCreate
 * shows or hides the cancel and modify buttons based on the order's status and exchange code.
 * onClick forwards the chosen action to the TabListener and then closes. Delete and close always
 * get listeners; cancel and modify get them only when they are shown.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.evvevik.ayers.accountpage.callback.TabListener;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;

/**
 * Order action dialog
 *
 */
public final class OrderActionDialog extends Dialog implements View.OnClickListener {

	/** Cancel order button **/
	private Button cancelOrderButton = null;
	/** Modify button **/
	private Button modifyButton = null;
	/** Delete button **/
	private Button deleteButton = null;
	/** Close button **/
	private Button closeButton = null;

	/** Selected order book order **/
	private OrderListResponse.Order bookOrder = null;
	/** Selected stock cart order **/
	private OrderXmlHandler.Order stockOrder = null;
	/** Tab listener to open amendment tab or remove tab from page **/
	private TabListener callback = null;

	/**
	 * Creates a new OrderActionDialog instance
	 */
	public OrderActionDialog(Activity activity, TabListener callback) {
		super(activity);
		this.callback = callback;

		// The selected order is read from the session store; if it is neither a OrderListResponse.Order nor a
		// OrderXmlHandler.Order, both fields stay null and every button only closes the dialog.
		Object om = SessionStore.getInstance().get("ORDER_BOOK_ORDER");
		if (om instanceof OrderListResponse.Order) {
			bookOrder = (OrderListResponse.Order) om;
			stockOrder = null;
		} else if (om instanceof OrderXmlHandler.Order) {
			stockOrder = (OrderXmlHandler.Order) om;
			bookOrder = null;
		}
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_action_dialog);

		cancelOrderButton = (Button) findViewById(R.id.actionCancelOrderButton);
		modifyButton = (Button) findViewById(R.id.actionModifyButton);
		deleteButton = (Button) findViewById(R.id.actionDeleteButton);
		closeButton = (Button) findViewById(R.id.actionCloseButton);

		String status = null;
		String exchangeCode = null;

		if (bookOrder != null) {
			status = bookOrder.getOrderStatus();
			exchangeCode = bookOrder.getExchangeCode();
		} else if (stockOrder != null) {
			status = stockOrder.getOrderStatus();
			exchangeCode = stockOrder.getExchangeCode();
		}

		// Orders with status CAN, FEX or REJ get neither cancel nor modify: both buttons are
		// hidden, disabled and given no listener. A null status, as when no order was found, falls
		// to the else branch.
		if ("CAN".equals(status) || "FEX".equals(status) || "REJ".equals(status)) {
			cancelOrderButton.setVisibility(View.GONE);
			modifyButton.setVisibility(View.GONE);

			cancelOrderButton.setEnabled(false);
			modifyButton.setEnabled(false);
		} else {
			// Only exchange code "HKEX" shows the cancel button. Any other code, including null,
			// shows modify alone.
			if (!"HKEX".equals(exchangeCode)) {
				cancelOrderButton.setVisibility(View.GONE);
				modifyButton.setVisibility(View.VISIBLE);

				cancelOrderButton.setEnabled(false);
				modifyButton.setEnabled(true);

				modifyButton.setOnClickListener(this);
			} else {
				cancelOrderButton.setEnabled(true);
				modifyButton.setEnabled(true);

				cancelOrderButton.setVisibility(View.VISIBLE);
				modifyButton.setVisibility(View.VISIBLE);

				cancelOrderButton.setOnClickListener(this);
				modifyButton.setOnClickListener(this);
			}
		}

		deleteButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		// Modify selects the tab keyed by the order number. With neither order set, it only
		// closes.
		if (v.equals(modifyButton)) {
			if (bookOrder != null) {
				callback.selectTab(bookOrder.getOrderNo());
			} else if (stockOrder != null) {
				callback.selectTab(stockOrder.getOrderNo());
			}
		} else if (v.equals(cancelOrderButton)) {
			// Cancel clears the listener's content instead of sending anything from here.
			callback.clearContent();
		} else if (v.equals(deleteButton)) {
			// Delete removes the tab keyed by the order's product code, not by its order number.
			if (bookOrder != null) {
				bookOrder.getOrderNo();
				callback.removeTab(bookOrder.getProductCode());
			} else if (stockOrder != null) {
				stockOrder.getOrderNo();
				callback.removeTab(stockOrder.getProductCode());
			}
		} else if (v.equals(closeButton)) {
			// Do nothing
		}

		// Every branch ends here, so any button press closes the dialog.
		dismiss();
	}

}
