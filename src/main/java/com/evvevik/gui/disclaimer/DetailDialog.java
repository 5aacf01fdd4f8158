/*
 * Displays one order-recovery notification, showing its order number, a status label derived from
 * its status and its update time, with one button that closes the dialog. The response object is
 * kept from construction and read only when the view is built.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;
import com.evvevik.gui.settings.OrderStatus;

public final class DetailDialog extends Dialog implements View.OnClickListener {
    private Activity activity = null;
    private Button closeButton = null;
    private OrderRecoveryNotificationResponse info = null;

    public DetailDialog(Activity activity, OrderRecoveryNotificationResponse info) {
        super(activity);
        // The activity is kept as the context that OrderStatus.getStatusLabel uses to turn the raw
        // status into display text.
        this.activity = activity;
        this.info = info;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.detail_dialog);
        this.closeButton = (Button) this.findViewById(R.id.detailCloseButton);
        // The text fields below are filled once, at creation, so info must be non-null by then or
        // the first getter call throws.
        this.closeButton.setOnClickListener(this);
        ((TextView) this.findViewById(R.id.orderNoText)).setText(this.info.getOrderNo());
        ((TextView) this.findViewById(R.id.orderStatusText)).setText(OrderStatus.getStatusLabel(this.activity, this.info.getOrderStatus()));
        ((TextView) this.findViewById(R.id.updatedTimeText)).setText(this.info.getUpdatedTime());
    }

    @Override
    public final void onClick(View v) {
        if (v.equals(this.closeButton)) {
            dismiss();
        }
    }
}
