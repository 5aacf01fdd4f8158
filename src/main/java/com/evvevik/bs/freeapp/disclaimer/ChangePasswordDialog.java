/*
 * Collects the old, new and confirmation passwords in a non-cancelable dialog and checks them
 * locally. Only when all checks pass does it register itself for connect and order events under
 * key 101, show a progress dialog and send the change through the shared request sender. Replies
 * are posted to the handler as a dismiss task on connect or an error task on order. Both tasks
 * read and clear the package-visible progressDialog field. The overridden dismiss removes both
 * registrations, so later events no longer reach this dialog.
 */
package com.evvevik.bs.freeapp.disclaimer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evvevik.ayers.callback.ConnectListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.callback.DismissCallback;
import com.evvevik.util.helper.AndroidHelper;

public final class ChangePasswordDialog extends Dialog 
implements 
	View.OnClickListener,
	ConnectListener,
	OrderListener
{
	private Button confirmButton 	= null;
	private Button cancelButton 	= null;
	private EditText oldPasswordField	= null;
	private EditText newPasswordField 	= null;
	private EditText confirmPasswordField = null;
	/**
	 * Package-visible, like context and progressDialog, so the dismiss and error tasks in this
	 * package can reach it.
	 */
	DismissCallback callback	= null;
	Context context = null;
	private Handler handler		= null;
    /**
     * Non-null only while a change request is pending. The dismiss listener, the dismiss task and
     * the error task clear it, and onClick checks it before creating a new one.
     */
    ProgressDialog progressDialog = null;

	public ChangePasswordDialog(Context context, DismissCallback callback) {
		super(context);
		setCancelable(false);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_change_pwd);
		
		//Adjust the height of the window
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		
		// Sets full width and two fifths of the screen height. For example, a height of 1920
		// pixels gives 2*1920/5 = 768, and multiplying before dividing keeps integer division from
		// dropping more than the remainder.
		getWindow().setLayout(LayoutParams.FILL_PARENT, 2*height/5);
		
		this.context = context;
		this.callback = callback;
		// Created on the constructing thread, so tasks posted from the listener callbacks run on
		// that thread's looper.
		handler = new Handler();
		
		confirmButton 		= (Button)findViewById(R.id.btn_confirm);
		cancelButton 		= (Button)findViewById(R.id.btn_cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		oldPasswordField = (EditText)findViewById(R.id.et_old_pwd);
		newPasswordField = (EditText)findViewById(R.id.et_new_pwd);
		confirmPasswordField = (EditText)findViewById(R.id.et_confirm_pwd);
	}

	//*****************************************************	
	/* Performs clicking action
	 * 
	 */	
	public final void onClick(View v) {
		if(v.equals(confirmButton)) {
						
			String oldPwd 	= oldPasswordField.getText().toString();
			String newPwd 	= newPasswordField.getText().toString();
			String re_newPwd 	= confirmPasswordField.getText().toString();
			
			boolean readyToProceed 	= true;
			// The text is not trimmed, so a field holding only spaces counts as filled.
			boolean hasOldPwd	= (oldPwd != null) && !"".equals(oldPwd);
			boolean hasNewPwd	= (newPwd != null) && !"".equals(newPwd);
			boolean hasRenewPwd	= (re_newPwd != null) && !"".equals(re_newPwd);
			boolean hasAllFields = hasOldPwd && hasNewPwd && hasRenewPwd;
			
			// The checks run in order: missing fields, then new equal to old, then a confirmation
			// mismatch, so only the first failing rule is reported.
			if(hasAllFields == false) {
				//All fields are required
				String warning_message = context.getString(R.string.enter_field_warning_message);
				if(hasOldPwd == false) {
					warning_message += context.getString(R.string.old_password_label) + "\n";	
				}
				if(hasNewPwd == false) {
					warning_message += context.getString(R.string.new_password_label) + "\n";	
				}
				if(hasRenewPwd == false) {
					warning_message += context.getString(R.string.confirm_password_label);
				}
				AndroidHelper.showToast(context, warning_message);
				
				readyToProceed = false;
			}
			else if(oldPwd.equals(newPwd)) {
				AndroidHelper.showToast(context, context.getText(R.string.new_pwd_equal_to_old_pwd_error).toString());
				readyToProceed = false;
			}
			else if(newPwd.equals(re_newPwd) == false) {
				AndroidHelper.showToast(context, context.getText(R.string.new_password_not_sync_message).toString());
				readyToProceed = false;
			}
			
			if(readyToProceed)
			{
				// Registration comes before the request so a reply is not missed, and key 101 must
				// match the one removed in dismiss.
				ListenerRegistry.getInstance().registerConnect((byte) 101, this);
				ListenerRegistry.getInstance().registerOrder((byte) 101, this);
			
				// A repeated confirm while a request is pending reuses the existing progress
				// dialog, but the request is still sent again.
				if (progressDialog == null) {
	                progressDialog = new ProgressDialog(context);
	                progressDialog.setOnDismissListener(new ChangePasswordDismissListener(this));
	                progressDialog.show();
	            }
				// Only the old and new values are sent, because the confirmation field serves only
				// the local check.
				RequestSender.getInstance().changePassword(oldPasswordField.getText().toString(), newPasswordField.getText().toString());
			}
		}
		else if(v.equals(cancelButton)) {
			// Cancel only clears the three fields; the dialog stays open because it is not
			// cancelable and this branch never calls dismiss.
			confirmPasswordField.setText("");
			newPasswordField.setText("");
			oldPasswordField.setText("");
		}
	}

	@Override
	public final void onConnect() {
		// Posts the task instead of acting here, so the progress dialog and this dialog are
		// changed on the handler's thread.
		handler.post(new ChangePasswordDismissTask(this));
	}
	
	/**
	 * Overridden so that every dismissal drops both registrations before closing, whichever path
	 * triggers it.
	 */
	public final void dismiss() {
		ListenerRegistry.getInstance().unregisterConnect((byte) 101);
		ListenerRegistry.getInstance().unregisterOrder((byte) 101);
		super.dismiss();
	}

	@Override
	public final void onOrder(final ErrorMessage errorMessage) {
		// Passes the error message to the task, which closes this dialog and shows the message's
		// text.
		handler.post(new ChangePasswordErrorTask(this, errorMessage));
	}
}
