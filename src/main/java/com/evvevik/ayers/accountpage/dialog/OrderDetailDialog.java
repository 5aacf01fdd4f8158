/*
 * Shows the status of a cancel-order response and, when OK is pressed, switches the order page to
 * its order history tab. onCreate looks up the status display text. onClick shows a shared
 * progress dialog, selects the "ORDER_HISTORY" tab through the TabChangeListener, then dismisses.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.orderbook.OrderDetailView;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.CancelOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Order detail dialog
 *
 */
public final class OrderDetailDialog extends Dialog implements View.OnClickListener {

	/** Canceled order detail **/
	private CancelOrderResponse order = null;
	/** OK button **/
	private Button okButton = null;
	/** Parent activity **/
	private Activity activity = null;
	/** Reference to order history fragment **/
	private TabChangeListener orderPage = null;

	/**
	 * Creates a new OrderDetailDialog instance
	 */
	public OrderDetailDialog(Activity activity, CancelOrderResponse order, TabChangeListener orderPage) {
		super(activity);

		this.activity = activity;
		this.order = order;
		this.orderPage = orderPage;
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_detail_dialog);

		// A null or empty status leaves the status label as the layout defines it. Any other code
		// is looked up in OrderDetailView.statusTexts.
		if ( order.getOrderStatus() != null
				&& !"".equals(order.getOrderStatus()) ) {
			TextView tvStatus = (TextView) findViewById(R.id.orderDetailStatus);
			tvStatus.setText(OrderDetailView.statusTexts.get(order.getOrderStatus()));
		}

		okButton = (Button) findViewById(R.id.orderDetailOkButton);
		okButton.setOnClickListener(this);
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		if (v.equals(okButton)) {
			// The progress dialog is shown before the tab switch and stored in the shared static
			// field; this dialog never closes it.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.processingMessage).toString());
			orderPage.onTabSelected("ORDER_HISTORY");

			dismiss();
		}
	}

}
