/*
 * Shows one order's details in a tab panel and keeps them current from order reports. The
 * constructor inflates the layout and wires both buttons, bindLabels fills the status-text map and
 * the captions, and subscribe registers the view under its request id. Each report arrives through
 * onReport, which stores the order and posts a RefreshTask so that refresh copies the order's
 * fields into the value views on the handler's thread. The buttons open a loading dialog and
 * switch tabs through the navigator, and refresh dismisses that shared dialog when it finishes.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.callback.ReportListener;
import com.evvevik.ayers.message.request.RawRequest;
import com.evvevik.ayers.response.SingleOrderEnquiryResponse;
import com.evvevik.ayers.network.SendTask;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.util.helper.AndroidHelper;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public final class OrderDetailView implements View.OnClickListener, TabHost.TabContentFactory, ReportListener
{
    
    /**
     * Reads the create and update times of a report; displayFormat has the same pattern, so a
     * parsed time is written back out in that same layout.
     */
    private static final SimpleDateFormat parseFormat = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    private static final SimpleDateFormat displayFormat = 
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Maps status codes such as NEW or FEX to their display texts. It is static, so all instances
     * share it, and each constructor call replaces it with a new empty map that stays empty until
     * bindLabels runs.
     */
    public static HashMap<String, String> statusTexts = null;
    
    /**
     * Shown as the order's name by refresh; it is blank until setLabel is called.
     */
    private String label = "";
    
    private TabChangeListener navigator = null;
    
    /**
     * Latest report from onReport; it is null until the first report, and both refresh and the
     * execution button read it.
     */
    private SingleOrderEnquiryResponse order = null;
    
    private Activity activity = null;
    
    private LayoutInflater inflater = null;

    private Button executionButton = null;
    
    private Button historyButton = null;
    
    private Handler handler = null;
    
    /**
     * Key under which subscribe and unsubscribe register this view with ListenerRegistry, so both
     * must use the same value.
     */
    private byte requestId = -1;
    
    /**
     * Inflated once; every field lookup and createTabContent use this same view.
     */
    private View rootView = null;
    
    public OrderDetailView(Activity activity, byte requestId, TabChangeListener navigator) {
        this.activity = activity;
        this.requestId = requestId;
        this.navigator = navigator;
        this.statusTexts = new HashMap<String, String>();
        this.inflater = (LayoutInflater)this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        this.rootView =
            this.inflater.inflate(R.layout.order_detail, null);
        
        this.executionButton = (Button)this.rootView.findViewById(R.id.executionButton);
        // The execution button starts hidden and only refresh makes it visible, when the status is
        // FEX or PEX.
        this.executionButton.setVisibility(View.INVISIBLE);
        this.executionButton.setOnClickListener(this);
        
        this.historyButton = (Button)this.rootView.findViewById(R.id.historyButton);
        this.historyButton.setOnClickListener(this);
        
        // A Handler built without a looper argument binds to the looper of the thread running this
        // constructor, and RefreshTask runs there.
        this.handler = new Handler();
        
    }
    
    
    /**
     * Sets the texts of all labels and buttons in the order detail panel.
     */
    public final void bindLabels() {
        // This must run after the constructor, which swaps in an empty map; refresh looks up the
        // status text here, and a code not listed gives null.
        statusTexts.put("NEW", this.activity.getText(R.string.statusNew).toString());
        statusTexts.put("WA", this.activity.getText(R.string.statusWa).toString());
        statusTexts.put("PRO", this.activity.getText(R.string.statusPro).toString());
        statusTexts.put("Q", this.activity.getText(R.string.statusQ).toString());
        statusTexts.put("REJ", this.activity.getText(R.string.statusRej).toString());
        statusTexts.put("PEX", this.activity.getText(R.string.statusPex).toString());
        statusTexts.put("FEX", this.activity.getText(R.string.statusFex).toString());
        statusTexts.put("CAN", this.activity.getText(R.string.statusCan).toString());
        
        this.executionButton.setText(this.activity.getText(R.string.executionDetail));
        this.historyButton.setText(this.activity.getText(R.string.orderHistory));
        
        ((TextView)this.rootView.findViewById(R.id.orderNoLabel)).setText(R.string.orderNoTitle);
        ((TextView)this.rootView.findViewById(R.id.statusLabel)).setText(R.string.statusTitle);
        ((TextView)this.rootView.findViewById(R.id.buySellLabel)).setText(R.string.buySellTitle);
        ((TextView)this.rootView.findViewById(R.id.productCodeLabel)).setText(R.string.productCodeTitle);
        ((TextView)this.rootView.findViewById(R.id.nameLabel)).setText(R.string.nameTitle);
        ((TextView)this.rootView.findViewById(R.id.orderTypeLabel)).setText(R.string.orderTypeTitle);
        ((TextView)this.rootView.findViewById(R.id.priceLabel)).setText(R.string.priceTitle);
        ((TextView)this.rootView.findViewById(R.id.execPriceLabel)).setText(R.string.execPriceTitle);
        ((TextView)this.rootView.findViewById(R.id.qtyLabel)).setText(R.string.qtyTitle);
        ((TextView)this.rootView.findViewById(R.id.execQtyLabel)).setText(R.string.execQtyTitle);
        ((TextView)this.rootView.findViewById(R.id.holdConditionLabel)).setText(R.string.holdConditionTitle);
        ((TextView)this.rootView.findViewById(R.id.rejectReasonLabel)).setText(R.string.rejectReasonTitle);
        ((TextView)this.rootView.findViewById(R.id.createTimeLabel)).setText(R.string.createTimeTitle);
        ((TextView)this.rootView.findViewById(R.id.updateTimeLabel)).setText(R.string.updateTimeTitle);

    }

    /**
     * Set the text of the label field.
     * 
     * @param label
     *            the new label
     */
    public final void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * Registers this view for order reports.
     */
    public final void subscribe() {
        // Reports for this id are delivered to onReport until unsubscribe is called with the same
        // id.
        ListenerRegistry.getInstance().registerReport(requestId, this);
    }
    
    /**
     * Removes the registration for order reports.
     */
    public final void unsubscribe() {
        ListenerRegistry.getInstance().unregisterReport(requestId);
    }
    
    /**
     * Blanks every value view but leaves the captions, the label field and the execution button's
     * visibility as they are.
     */
    public final void clearFields() {
        ((TextView)this.rootView.findViewById(R.id.orderNoValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.statusValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.buySellValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.productCodeValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.nameValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.orderTypeValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.priceValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.execPriceValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.qtyValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.execQtyValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.rejectReasonValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.updateTimeValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.createTimeValue)).setText("");
        ((TextView)this.rootView.findViewById(R.id.holdConditionValue)).setText("");
    }
    
    /**
     * Formats with US separators, grouping and exactly two decimals, so 1234.5 becomes "1,234.50";
     * on any exception it falls back to String.valueOf.
     */
    private static String formatAmount(float amount) {
        try {
            NumberFormat format = NumberFormat.getNumberInstance(java.util.Locale.US);
            format.setMinimumFractionDigits(2);
            format.setMaximumFractionDigits(2);
            format.setGroupingUsed(true);
            return format.format(amount);
        } catch (Exception ex) {
            return String.valueOf(amount);
        }
    }
    
    /**
     * Update all components of order detail
     */
    synchronized final void refresh() {
        ((TextView)this.rootView.findViewById(R.id.orderNoValue)).setText(order.getOrderNo());
        ((TextView)this.rootView.findViewById(R.id.statusValue)).setText(this.statusTexts.get(order.getOrderStatus()));
        
        // A flag other than B or S leaves the buy/sell field blank.
        String bsLabel = "";
        
        if ("B".equals(order.getBsFlag())) {
            bsLabel = this.activity.getText(R.string.buy).toString();
        } else if ("S".equals(order.getBsFlag())) {
            bsLabel = this.activity.getText(R.string.sell).toString();
        }
        
        ((TextView)this.rootView.findViewById(R.id.buySellValue)).setText(bsLabel);
        
        ((TextView)this.rootView.findViewById(R.id.productCodeValue)).setText(order.getProductCode());
        ((TextView)this.rootView.findViewById(R.id.nameValue)).setText(this.label);
        
        TextView orderTypeTextView = ((TextView)this.rootView.findViewById(R.id.orderTypeValue));
        
        String orderTypeCode = order.getOrderType();
        
        // TradeLabels turns the order type code into its display text.
        String orderTypeLabel = TradeLabels.codeToLabel(this.activity, orderTypeCode);

        orderTypeTextView.setText(orderTypeLabel);
        
        TextView priceTextView = ((TextView)this.rootView.findViewById(R.id.priceValue));
        
        // A null or empty price leaves the field blank; otherwise the string is parsed as a float,
        // and zero or negative values blank it too, so "0" shows nothing. Orders on SH-A use
        // formatAmount with two fixed decimals; all others go through PriceFormatter.
        if (order.getPrice() != null && !"".equals(order.getPrice()))
        {
            float priceVal = Float.valueOf(order.getPrice());
            
            if (priceVal > 0) {
                if("SH-A".equals(order.getExchangeCode())) {
                    priceTextView.setText(OrderDetailView.formatAmount(priceVal));
                } else {
                    priceTextView.setText(PriceFormatter.getInstance().format(priceVal));
                }
            } else {
                priceTextView.setText("");
            }
            
            
        } else {
            priceTextView.setText("");
        }
        
        TextView execPriceTextView = ((TextView)this.rootView.findViewById(R.id.execPriceValue));
        
        // The executed price follows the same rules as the order price above.
        if (order.getExecPrice() != null && !"".equals(order.getExecPrice())) {
            float priceVal = Float.valueOf(order.getExecPrice());
            if (priceVal > 0) {
                if ("SH-A".equals(order.getExchangeCode())) {
                    execPriceTextView.setText(OrderDetailView.formatAmount(priceVal));
                } else {
                    execPriceTextView.setText(PriceFormatter.getInstance().format(priceVal));
                }
            } else {
                execPriceTextView.setText("");
            }
            
        } else {
            execPriceTextView.setText("");
        }
        
        ((TextView)this.rootView.findViewById(R.id.qtyValue)).setText(order.getQty());
        ((TextView)this.rootView.findViewById(R.id.execQtyValue)).setText(order.getExecQty());
        ((TextView)this.rootView.findViewById(R.id.rejectReasonValue)).setText(order.getRejectReason());
        
        Date createDate = null;
        Date updateDate = null;
        
        // A parse failure is swallowed. Because the create time is parsed first, a failure there
        // skips the update time as well, and both fields end up blank.
        try {
            createDate = this.parseFormat.parse(order.getCreateTime());
            updateDate = this.parseFormat.parse(order.getUpdatedTime());
        } catch (ParseException e) {
            
        }
            
        TextView lastAmendTimeTextView = ((TextView)this.rootView.findViewById(R.id.updateTimeValue));
        
        if (updateDate != null) {
            lastAmendTimeTextView.setText(this.displayFormat.format(updateDate));
        } else {
            lastAmendTimeTextView.setText("");
        }
        
        TextView createTimeTextView = ((TextView)this.rootView.findViewById(R.id.createTimeValue));
        
        if (createDate != null) {
            createTimeTextView.setText(this.displayFormat.format(createDate));
        } else {
            createTimeTextView.setText("");
        }
        
       // Only FEX or PEX orders show the execution button; any other status hides it again, so a
       // reused view does not keep a stale button.
       if ("FEX".equals(order.getOrderStatus()) || "PEX".equals(order.getOrderStatus())) {
           this.executionButton.setVisibility(View.VISIBLE);
       } else {
           this.executionButton.setVisibility(View.INVISIBLE);
       }
       
       // A null or empty hold condition shows the noHoldCondition text instead.
       if(order.getHoldReleaseCondition() != null && !"".equals(order.getHoldReleaseCondition())) {
           ((TextView)this.rootView.findViewById(R.id.holdConditionValue)).setText(order.getHoldReleaseCondition());
       } else {
           ((TextView)this.rootView.findViewById(R.id.holdConditionValue)).setText(R.string.noHoldCondition);
       }
       
       // Dismiss the progress dialog
       AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
    }
    
    @Override
    public final View createTabContent(String tag) {
        // The same inflated view is returned for any tag.
        return this.rootView;
    }
    
    /**
     * Send request.
     * 
     * @param xmlRequest
     *            the request to be sent
     */
    public static void sendRequest(String xmlRequest)
    {
        RequestSender.getInstance();
        
        // When connected, the request is encoded and written to the connection's output stream by
        // a SendTask on a new thread, so the caller does not block. Otherwise the request is only
        // logged and dropped.
        if (ServerConnection.getInstance().isConnected() == true)
        {
            RawRequest request = new RawRequest(xmlRequest);
            SendTask task = new SendTask(ServerConnection.getInstance().getOutputStream(), request.encode());
            
            Thread t = new Thread(task);
            t.start();
        }
        else
        {
            Log.e("SEND", "Connection to trading platform server is not yet established.");
        }
        
    }
    
    @Override
    public final void onReport(SingleOrderEnquiryResponse order) {
        // The order is stored here, but the views change later, when refresh runs through the
        // handler on its bound thread.
        this.order = order;
        this.handler.post(new RefreshTask(this));
    }

    @Override
    public final void onClick(View componentView) {
        // Show the dialog, and change tab
        if (componentView.equals(this.executionButton)) {
            // The dialog is kept in the shared OrderStatusColors field so that whichever view
            // finishes loading can dismiss it, as refresh does.
            OrderStatusColors.progressDialog =
                AndroidHelper.showProgressDialog(this.activity, this.activity.getText(R.string.loading).toString());
            
            // The current order is stored under this key before the tab switch so that the
            // execution detail tab can read it from SessionStore.
            SessionStore.getInstance().put("ORDER_BOOK_ORDER_EXECUTION_RECORD", this.order);
            this.navigator.onTabSelected("EXECUTION_DETAIL");
            
        } else if (componentView.equals(this.historyButton)) {
            OrderStatusColors.progressDialog =
                AndroidHelper.showProgressDialog(this.activity, this.activity.getText(R.string.loading).toString());
            // The history switch stores nothing in SessionStore.
            this.navigator.onTabSelected("ORDER_HISTORY");
        }
    }
}
