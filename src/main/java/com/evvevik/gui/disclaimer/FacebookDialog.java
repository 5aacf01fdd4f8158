/*
 * Offers to open a fixed web page in whatever app handles web links, or to close. Its message and
 * button texts are re-read from string resources each time the dialog starts.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;

public final class FacebookDialog extends BaseMTDialog implements View.OnClickListener {
    private Button closeButton = null;
    private Button facebookButton = null;

    public FacebookDialog(Context context, MTActivity activity) {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.facebook_dialog);
        this.facebookButton = (Button) this.findViewById(R.id.actionButton);
        this.facebookButton.setOnClickListener(this);
        this.closeButton = (Button) this.findViewById(R.id.cancelButton);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v == this.facebookButton) {
            // When no installed app handles the link, startActivity throws
            // ActivityNotFoundException, which is caught and ignored, so the click simply does
            // nothing.
            try {
                // The VIEW action with an http URI lets the system pick a browser or a matching
                // app, and the dialog stays open after launching.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.facebook.com/company"));
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else if (v == this.closeButton) {
            dismiss();
        }
    }

    @Override
    protected final void refreshContent() {
        ((TextView) this.findViewById(R.id.facebookText)).setText(R.string.facebookMessage);
        // refreshContent runs from onStart, and the button null checks skip the label update if
        // the buttons have not been looked up yet.
        if (this.facebookButton != null) {
            this.facebookButton.setText(R.string.confirmLabel);
        }
        if (this.closeButton != null) {
            this.closeButton.setText(R.string.closeLabel);
        }
    }
}
