/*
 * Offers to open a fixed website in a browser, or to close. Message and button texts are reapplied
 * from string resources every time the dialog starts, through BaseMTDialog.onStart.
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

public final class WebsiteDialog extends BaseMTDialog implements View.OnClickListener {
    private Button closeButton = null;
    private Button websiteButton = null;

    public WebsiteDialog(Context context, MTActivity activity) {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.website_dialog);
        this.websiteButton = (Button) this.findViewById(R.id.actionButton);
        this.websiteButton.setOnClickListener(this);
        this.closeButton = (Button) this.findViewById(R.id.cancelButton);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v == this.websiteButton) {
            // If no app can open web links, startActivity throws ActivityNotFoundException, which
            // is caught and dropped, so the click has no visible effect.
            try {
                // The VIEW action with an http URI lets the system choose a browser, and the
                // dialog stays open after the launch.
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("http://www.company.example"));
                this.activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } else if (v == this.closeButton) {
            dismiss();
        }
    }

    @Override
    protected final void refreshContent() {
        ((TextView) this.findViewById(R.id.websiteText)).setText(R.string.websiteMessage);
        // The button null checks let refreshContent leave the labels alone if the buttons have not
        // been looked up yet.
        if (this.websiteButton != null) {
            this.websiteButton.setText(R.string.confirmLabel);
        }
        if (this.closeButton != null) {
            this.closeButton.setText(R.string.closeLabel);
        }
    }
}
