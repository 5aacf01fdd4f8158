/*
 * Non-cancellable confirmation dialog for a buy or sell order; it shows the order's fields and, on
 * OK, sends the order. onCreate fills the views from the constructor values: side colour and
 * title, a localized exchange name from the session's account list, and the formatted quantity,
 * type, price and volume. It also shows a computed amount and the trigger condition. OK sends a
 * plain order through RequestSender when condition is empty; otherwise it encodes an OrderRequest
 * and writes it on a new thread. Either button reports to the DialogListener, with true meaning
 * cancel.
 */
package com.evvevik.ayers.tradepage.dialog;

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

import com.evvevik.ayers.message.request.OrderRequest;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.session.SessionManager;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.common.PriceFormatter;

import java.math.BigDecimal;

public final class OrderConfirmDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Constructor of directional order.
	 * @param l
	 * @param buy when true, the header is blue and the buy title is displayed. Sell otherwise.
	 * @param code
	 * @param quantity
	 * @param type predefined
	 * @param price
	 * @param volume
	 */
	public OrderConfirmDialog(Activity activity, DialogListener l, boolean buy, String code, String quantity, String type, float price, int volume)
	{
		super(activity);
		this.activity = activity;
		listener = l;
		this.buy = buy;
		this.code = code;
		this.quantity = quantity;
		this.orderType = type;
		this.price = price;
		this.volume = volume;
		// Plain orders carry no trigger: a NaN trigger price and an empty condition. The empty
		// condition later selects RequestSender in onClick and the no-condition label in onCreate.
		triggerPrice = Float.NaN;
		condition = "";
		// The LANG preference picks the name used by localizeName: 1 selects the Big5 name, 2 the
		// GB name and any other value the English name; it defaults to 0.
		language = (short)PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
	}
	
	/**
	 * Constructor of conditional order.
	 * @param l
	 * @param buy when true, the header is blue and the buy title is displayed. Sell otherwise.
	 * @param code
	 * @param quantity
	 * @param type predefined
	 * @param price
	 * @param volume
	 * @param condition predefined
	 * @param triggerPrice
	 */
	public OrderConfirmDialog(Activity activity, DialogListener l, boolean buy, String code, String quantity, String type, float price, int volume, String condition, float triggerPrice)
	{
		super(activity);
		this.activity = activity;
		listener = l;
		this.buy = buy;
		this.code = code;
		this.quantity = quantity;
		this.orderType = type;
		this.price = price;
		this.volume = volume;
		// A condition of "UT" or "DT" is shown as >= or <= with the trigger price. Any other
		// non-empty value shows the no-condition label but is still sent as a conditional order.
		this.triggerPrice = triggerPrice;
		this.condition = condition;
		language = (short)PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
	}
	
	/**
     * Called when the dialog is first created.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With setCancelable(false) the back key does not close the dialog; onClick itself never
        // calls dismiss and only reports the outcome through onDialogClosed.
        setCancelable(false);
        
        setContentView(R.layout.order_confirm_dialog);
        
        // set color of header according to the side of the order;
        RelativeLayout tableViewHeader = (RelativeLayout)findViewById(R.id.orderConfirmHeader);
        tableViewHeader.setBackgroundColor( buy==true ? Color.BLUE: Color.RED );
        
        String s = null;
        if ( buy == true )
            s = activity.getText(R.string.buyOrderTitle).toString();
        else
            s = activity.getText(R.string.sellOrderTitle).toString();
        
        TextView tv = (TextView)findViewById(R.id.orderConfirmTitle);
        tv.setText(s);
        tv = (TextView)findViewById(R.id.orderConfirmSubtitle);
        tv.setText(s);
        
        // associate UI objects with variables;
        okButton = (Button)findViewById(R.id.orderConfirmOkButton);
        okButton.setOnClickListener(this);
        
        cancelButton = (Button)findViewById(R.id.orderConfirmCancelButton);
        cancelButton.setOnClickListener(this);
        
        tv = (TextView)findViewById(R.id.orderConfirmCodeText);
        tv.setText(localizeName(code));
        
        tv = (TextView)findViewById(R.id.orderConfirmTitle);        
        tv.setText(s);
        
        try
        {
            tv = (TextView)findViewById(R.id.orderConfirmQuantityText);
            // Integer quantities go through PriceFormatter; a quantity that is not an integer,
            // such as "1.5", is shown as given.
            tv.setText(PriceFormatter.getInstance().format(1,Integer.valueOf(quantity).intValue()));
        }
        catch (Exception e)
        {
        	tv = (TextView)findViewById(R.id.orderConfirmQuantityText);
        	tv.setText(quantity);
        }

        tv = (TextView)findViewById(R.id.orderConfirmTypeText);
        tv.setText( TradeLabels.codeToLabel(activity, orderType) );        
        
        tv = (TextView)findViewById(R.id.orderConfirmPriceText);
        // Type "A" shows no price here, and when the order has no condition it is sent with price
        // -1.0F.
        if (!"A".equals(orderType))
        {
        	tv.setText( PriceFormatter.getInstance().format(price) );
        }
        else
        {
        	tv.setText("");
        }

        tv = (TextView)findViewById(R.id.orderConfirmVolumeText);
        tv.setText(PriceFormatter.getInstance().format(Integer.valueOf(volume)));
        	
        // !(price > 0) also catches NaN. The amount is left blank for a non-positive price or
        // volume and for type "A".
        if (!(price > 0) || volume <= 0 || "A".equals(orderType))          
        {
        	tv = (TextView)findViewById(R.id.orderConfirmAmountText);
        	tv.setText("");
        }
        else
        {
	        // String.valueOf gives the float's shortest decimal form, so 0.1f becomes exactly 0.1
	        // rather than its binary expansion. For example, price 12.5 and volume 400 give "12.5"
	        // times "400.0" = 5000.00.
	        String qPrice = String.valueOf(price);
	        String qVolume = String.valueOf(Float.valueOf(volume).floatValue());
	        BigDecimal p = BigDecimal.ZERO;
	        BigDecimal v = BigDecimal.ZERO;
	        BigDecimal amount = BigDecimal.ZERO;
	        
	        // Each parse failure falls back to zero, so the amount then shows as zero instead of
	        // aborting onCreate.
	        try {
	            p = new BigDecimal(qPrice);
	        }
	        catch (Exception e) {
	        	p = BigDecimal.ZERO;
	        }

	        try {
	            v = new BigDecimal(qVolume);
	        }
	        catch (Exception e) {
	        	v = BigDecimal.ZERO;
	        }

	        try {
		        amount = p.multiply(v);
	        }
	        catch (Exception e) {
	        	amount = BigDecimal.ZERO;
	        }
	        
	        amount.setScale(3, BigDecimal.ROUND_HALF_UP);
	        
	        tv = (TextView)findViewById(R.id.orderConfirmAmountText);
	        tv.setText( PriceFormatter.getInstance().format(amount) );        	
        }

        if (UP_TRIGGER.equals(condition))
        {
        	s = ">= " + PriceFormatter.getInstance().format( triggerPrice );
        }
        else if (DOWN_TRIGGER.equals(condition))
        {
        	s = "<= " + PriceFormatter.getInstance().format( triggerPrice );
        }
        else
        {
            s = activity.getText(R.string.noConditionLabel).toString();        	
        }
        
        tv = (TextView)findViewById(R.id.orderConfirmConditionText);
        tv.setText(s);        
    }

    /**
     * Returns the name of the first account entry whose exchange code equals code, in the language
     * set by the LANG preference. It falls back to code itself when that name is null or empty or
     * when no entry matches.
     */
    private String localizeName(String code)
    {
    	String name = code;

		for (ExchangeListResponse.Exchange exg: SessionManager.getInstance().getAccounts())
		{
			try {
				if (!exg.getExchangeCode().equals(code))
					continue;
				
    			switch (language)
    			{
    			case 1:
            		if (exg.getBig5Name() != null && !"".equals(exg.getBig5Name()))
            			name = exg.getBig5Name();
        			break;
    			case 2:
            		if (exg.getGbName() != null && !"".equals(exg.getGbName()))
            			name = exg.getGbName();
        			break;
                default:
            		if (exg.getEngName() != null && !"".equals(exg.getEngName()))
            			name = exg.getEngName();
        			break;
    			}
			}
			catch (Exception e)
			{
			}

			// This is reached only for the matching entry or after an exception, so the search
			// stops there and keeps the name found so far.
			break;
		}
		
		return name;
    }
    
    private Button okButton = null;
    private Button cancelButton = null;
    
	@Override
	public final void onClick(View v)
	{
		// dialog closed;
		if (v.equals(okButton))
		{
			if ("".equals(condition))
			{
				// Type "A" orders go out with price -1.0F; all other types carry the entered
				// price.
				if (orderType.equals("A"))
				RequestSender.getInstance().sendOrder(buy, code, quantity, orderType, -1.0F, volume, "");
				else
				RequestSender.getInstance().sendOrder(buy, code, quantity, orderType, price, volume, "");
			}
			else
			{
				RequestSender.getInstance();
				// Conditional orders are written directly to the server connection, and the
				// encoded request is sent on a new thread so socket output stays off the UI
				// thread.
				if (ServerConnection.getInstance().isConnected())
				{
					OrderRequest request = new OrderRequest(buy, code, quantity, orderType, price, (long)volume, condition, triggerPrice, "");
					SendTask task = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
					new Thread(task).start();
				}
				else
				{
					// When not connected, the order is only logged, and the listener is still told
					// the dialog closed with false.
					Log.e("SEND", "Connection to trading platform server is not yet established.");
				}
			}
			
			listener.onDialogClosed(false);
		}
		else if (v.equals(cancelButton))
		{
			listener.onDialogClosed(true);
		}
	}

	private DialogListener listener = null;
	private Activity activity = null;
	
	// for dialog ok colour;
	private boolean buy = true;
	private String code = null;
	private String quantity = null;
	private String orderType = null;
	/**
	 * These -1 defaults never survive construction, since both constructors assign every field
	 * here.
	 */
	private float price = -1;
	private int volume = -1;
	private String condition = "";
	private float triggerPrice = -1;
	
	private short language = 1;
	/**
	 * Condition codes compared in onCreate to choose the >= or <= trigger text.
	 */
	private final static String UP_TRIGGER = "UT";
	private final static String DOWN_TRIGGER = "DT";
}
