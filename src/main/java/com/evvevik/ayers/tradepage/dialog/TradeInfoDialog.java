/*
 * Shows the result of a placed order: the order number, and the status code from
 * PlaceOrderResponse turned into a label by TradeLabels. A null or empty status or number leaves
 * that view as the layout defines it. OK calls the RefreshListener's onRefresh3 and then
 * dismisses.
 */
package com.evvevik.ayers.tradepage.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.response.PlaceOrderResponse;
import com.evvevik.ayers.tradepage.callbacks.RefreshListener;
import com.evvevik.ayers.tradepage.labels.TradeLabels;

public final class TradeInfoDialog extends Dialog implements View.OnClickListener
{
	public TradeInfoDialog(Activity activity, PlaceOrderResponse priceInfo, RefreshListener l)
	{
		super(activity);
		// The response and listener are kept for later; the response is read only in onCreate, and
		// the listener is used only in onClick.
		info = priceInfo;
		listener = l;
		this.activity = activity;
	}
	
	/**
     * Called when the dialog is first created.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.trade_info_dialog);
        
        TextView tv = null;
        // status;
        tv = (TextView)findViewById(R.id.tradeInfoStatusText);
        String status = info.getOrderStatus();
        if (status == null || "".equals(status)) {	
        } else {
        tv.setText(TradeLabels.statusCodeToLabel(activity,info.getOrderStatus()));
        }
        
        // order number
        tv = (TextView)findViewById(R.id.tradeInfoOrderNoText);
        String tmp = info.getOrderNo();
        
        if ( tmp == null || "".equals(tmp) ) {
		}
		else {
			tv.setText(info.getOrderNo());
		}
                
        // associate UI objects with variables;
        okButton = (Button)findViewById(R.id.tradeInfoOkButton);
        okButton.setOnClickListener(this);
    }

	private Button okButton = null;
	private PlaceOrderResponse info = null;
	private Activity activity = null;
	
	private RefreshListener listener = null;

	@Override
	public final void onClick(View v)
	{
		// Only okButton is wired to this listener, and the refresh callback runs before the dialog
		// closes.
		if (v.equals(this.okButton))
		{
			// dialog closed;
			listener.onRefresh3();
			dismiss();
		}
	}
}
