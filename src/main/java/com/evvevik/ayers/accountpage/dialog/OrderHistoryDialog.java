/*
 * Shows a dialog with no title for one order update, filling its status line from
 * OrderDetailView.statusTexts. Its close button puts up a loading dialog in the shared
 * OrderStatusColors.progressDialog slot, asks the TabChangeListener to switch to the ORDER_HISTORY
 * tab, and then dismisses itself.
 */
package com.evvevik.ayers.accountpage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.orderbook.OrderDetailView;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.UpdateOrderResponse;
import com.evvevik.util.helper.AndroidHelper;

public final class OrderHistoryDialog extends Dialog implements View.OnClickListener {
	
	private UpdateOrderResponse accountData = null;
	
	private Button closeButton = null;
	
	private TabChangeListener listener = null;

	private Activity activity = null;
	
	public OrderHistoryDialog(Activity activity, UpdateOrderResponse accountData, TabChangeListener listener) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		
		this.accountData = accountData;
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.order_history_dialog);
		
		// The status line is filled only for a non-null, non-empty status; otherwise the layout's
		// own text stays.
		if(accountData.getOrderStatus() != null && !"".equals(accountData.getOrderStatus()))
			((TextView) findViewById(R.id.order_history_dialog_status)).setText(
					OrderDetailView.statusTexts.get(accountData.getOrderStatus()));
		
		closeButton = (Button) findViewById(R.id.order_history_dialog_button);
		closeButton.setOnClickListener(this);
	}
	
	@Override
	public final void onClick(View v) {
		if(v.equals(closeButton)) {
			
			// The loading dialog goes into the shared static field so other code can dismiss it
			// after this dialog is gone.
			OrderStatusColors.progressDialog = AndroidHelper.showProgressDialog((Context) activity, activity.getText(
											R.string.loading).toString());
			
			listener.onTabSelected("ORDER_HISTORY");
			
			dismiss();
		}
		
	}
}
