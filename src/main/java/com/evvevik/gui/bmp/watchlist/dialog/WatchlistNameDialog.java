/*
 * Dialog that asks for a watchlist name and passes it to the watchlist page. Save with text
 * applies the name only when the stored name lookup returns the empty default, then clears the
 * field and closes. Save with empty text keeps the dialog open and shows a long toast. Cancel just
 * closes.
 */
package com.evvevik.gui.bmp.watchlist.dialog;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.settings.SessionToken;

public final class WatchlistNameDialog
  extends BaseMTDialog
  implements View.OnClickListener
{
  /**
   * Requires the inherited activity to be a BMPWatchlistPageActivity, or construction fails on the
   * cast.
   */
  private BMPWatchlistPageActivity pageActivity = (BMPWatchlistPageActivity)this.activity;
  private EditText nameInput;
  private Button saveButton;
  private Button cancelButton;
  
  public WatchlistNameDialog(Context context, MTActivity activity)
  {
    super(context, activity);
  }
  
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.watchlist_name_dialog);
    this.nameInput = ((EditText)findViewById(R.id.nameInput));
    this.saveButton = ((Button)findViewById(R.id.saveButton));
    this.saveButton.setOnClickListener(this);
    this.cancelButton = ((Button)findViewById(R.id.nameCancelButton));
    this.cancelButton.setOnClickListener(this);
  }
  
  public final void onClick(View view)
  {
    // Starts true, meaning a name is already stored; it is cleared only when the lookup gives the
    // empty default.
    boolean bool = true;
    if (view == this.saveButton) {
      if ((this.nameInput != null) && (!"".equalsIgnoreCase(this.nameInput.getText().toString())))
      {
        // Only set the name when none is stored yet
        bool = PreferenceStore.getString(this.pageActivity, SessionToken.token, "BMP_WATCHLIST_NAME_KEY", "") == "" ? false : bool;
        if ((!bool) && (this.pageActivity != null)) {
          this.pageActivity.setWatchlistName(this.nameInput.getText().toString());
        }
        // The input is cleared and the dialog closed even when a stored name caused the new one to
        // be ignored.
        this.nameInput.setText("");
        dismiss();
      }
      else
      {
        try
        {
          // The toast uses the context kept in the session store under this key; if that lookup or
          // cast fails, the stack trace is printed and no message shows.
          Context toastContext = (Context)SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
          Toast.makeText(toastContext, getContext().getText(R.string.emptyNameMessage), 1).show();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    } else if (view == this.cancelButton) {
      dismiss();
    }
  }
  
  protected final void refreshContent()
  {
    ((TextView)findViewById(R.id.nameTitle)).setText(R.string.nameTitle);
    if (this.nameInput != null) {
      this.nameInput.setHint(R.string.nameHint);
    }
    if (this.saveButton != null) {
      this.saveButton.setText(R.string.ok);
    }
    if (this.cancelButton != null) {
      this.cancelButton.setText(R.string.cancel);
    }
  }
}
