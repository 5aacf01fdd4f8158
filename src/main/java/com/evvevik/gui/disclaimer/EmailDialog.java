/*
 * Offers to email support, picking the address from the saved language setting and falling back to
 * the device locale when that setting is unrecognised. The chosen address goes to
 * AndroidHelper.sendEmail with the owning activity, while the close button only dismisses. Texts
 * are reapplied from string resources on every start through refreshContent.
 */
package com.evvevik.gui.disclaimer;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

public final class EmailDialog extends BaseMTDialog implements View.OnClickListener {
    private Button closeButton = null;
    private Button emailButton = null;
    /**
     * Set on each email click, so it reflects the language stored at that moment.
     */
    private String supportEmail = null;

    public EmailDialog(Context context, MTActivity activity) {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.email_dialog);
        this.emailButton = (Button) this.findViewById(R.id.actionButton);
        this.emailButton.setOnClickListener(this);
        this.closeButton = (Button) this.findViewById(R.id.cancelButton);
        this.closeButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        if (v == this.emailButton) {
            // Reads the integer LANG preference for the current session token, defaulting to 0.
            // Values 0 to 2 choose the general support address and 3 chooses the Japan support
            // address. A stored 3 routes to the Japan address, while a stored 7 drops to the
            // locale checks below.
            switch (PreferenceStore.getInt(getContext(), SessionToken.token, "LANG", 0)) {
                case 0:
                    this.supportEmail = "cs@company.example";
                    break;
                case 1:
                    this.supportEmail = "cs@company.example";
                    break;
                case 2:
                    this.supportEmail = "cs@company.example";
                    break;
                case 3:
                    this.supportEmail = "JapanSupport@company.example";
                    break;
                default:
                    // Only a default locale equal to Locale.JAPANESE gives the Japan address, and
                    // every other locale gives the general one. Equality is exact, so a locale
                    // with a region, such as ja_JP, does not match Locale.JAPANESE.
                    if (!Locale.getDefault().equals(Locale.ENGLISH) && !Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE)) {
                        if (!Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE)) {
                            if (Locale.getDefault().equals(Locale.JAPANESE)) {
                                this.supportEmail = "JapanSupport@company.example";
                                break;
                            }
                            this.supportEmail = "cs@company.example";
                            break;
                        }
                        this.supportEmail = "cs@company.example";
                        break;
                    }
                    this.supportEmail = "cs@company.example";
                    break;
            }
            AndroidHelper.sendEmail(this.activity, this.supportEmail);
        } else if (v == this.closeButton) {
            dismiss();
        }
    }

    @Override
    protected final void refreshContent() {
        ((TextView) this.findViewById(R.id.emailText)).setText(R.string.emailMessage);
        if (this.emailButton != null) {
            this.emailButton.setText(R.string.confirmLabel);
        }
        if (this.closeButton != null) {
            this.closeButton.setText(R.string.closeLabel);
        }
    }
}
