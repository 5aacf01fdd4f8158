/*
 * Offers to open the phone dialer with a fixed support number filled in, or to close. The dial
 * button uses the owning MTActivity to check for and start a dialer app, and texts are reapplied
 * from string resources on each start.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;

public final class PhoneDialog extends BaseMTDialog implements View.OnClickListener {
    private Button closeButton = null;
    private Button dialButton = null;

    public PhoneDialog(Context context, MTActivity activity) {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.phone_dialog);
        this.dialButton = (Button) this.findViewById(R.id.actionButton);
        this.dialButton.setOnClickListener(this);
        this.closeButton = (Button) this.findViewById(R.id.cancelButton);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        Uri number;
        Intent intent;
        if (v == this.dialButton) {
            number = Uri.parse("tel:5550100");
            // ACTION_DIAL only opens the dialer with the number filled in. The user still places
            // the call, so no call permission is involved.
            intent = new Intent("android.intent.action.DIAL");
            intent.setData(number);
            // resolveActivity returns null when no app can handle the intent, as on a device
            // without telephony, so the click then does nothing instead of throwing
            // ActivityNotFoundException.
            if (intent.resolveActivity(this.activity.getPackageManager()) != null) {
                this.activity.startActivity(intent);
            }
        } else if (v == this.closeButton) {
            dismiss();
        }
    }

    @Override
    protected final void refreshContent() {
        ((TextView) this.findViewById(R.id.phoneText)).setText(R.string.phoneMessage);
        if (this.dialButton != null) {
            this.dialButton.setText(R.string.confirmLabel);
        }
        if (this.closeButton != null) {
            this.closeButton.setText(R.string.closeLabel);
        }
    }
}
