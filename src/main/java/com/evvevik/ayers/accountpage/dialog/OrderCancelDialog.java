package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.message.request.OrderMessage;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Order cancel dialog
 *
 */
public final class OrderCancelDialog extends Dialog implements View.OnClickListener {

	/** Order reference number **/
	private String orderRef = null;
	/** Confirmation button **/
	private Button confirmButton = null;
	/** Cancel button **/
	private Button cancelButton = null;
	/** Parent activity **/
	private Activity activity = null;

	/**
	 * Creates a new OrderCancelDialog instance
	 */
	public OrderCancelDialog(Activity activity, String orderNumber) {
		super(activity);
		this.activity = activity;
		orderRef = orderNumber;
	}

	/** @see android.app.Dialog#onCreate(Bundle) **/
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_cancel_dialog);

		confirmButton = (Button) findViewById(R.id.orderCancelConfirmButton);
		confirmButton.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.orderCancelCloseButton);
		cancelButton.setOnClickListener(this);

		TextView orderNo = (TextView) findViewById(R.id.orderCancelOrderNo);
		orderNo.setText(orderRef);
	}

	/** @see android.view.View.OnClickListener#onClick(View) **/
	@Override
	public final void onClick(View v) {
		// Confirm, when connected, shows the processing dialog and stores it in the shared
		// OrderStatusColors.progressDialog field, in place of any earlier one, before the cancel
		// request is sent.
		if (v.equals(confirmButton)) {
			RequestSender.getInstance();
			if (ServerConnection.getInstance().isConnected()) {
				OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog(activity, activity.getText(R.string.processingMessage).toString());
				OrderMessage message = new OrderMessage(orderRef, "");
				SendTask task = new SendTask(ServerConnection.getInstance().getOutputStream(), message.encode());
				// The send runs on its own thread because Android does not allow network I/O on
				// the main thread.
				new Thread(task).start();
			} else {
				// Without a connection nothing is sent; only an error is logged.
				Log.e("SEND", "Connection to trading platform server is not yet established.");
			}
		} else if (v.equals(cancelButton)) {
			// Only closes the dialog
		}

		// Reached for confirm, close and any other view, so every click closes the dialog.
		dismiss();
	}

}
