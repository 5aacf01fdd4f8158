package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.widget.TextView;

import java.util.Iterator;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Applies an SH-A quote session to the parent tab, then always dismisses the shared progress
 * dialog.
 */
final class ShaOrderListUpdateTask implements Runnable {

	final AccountListTab parent;

	private final AccountSession shaResult;

	ShaOrderListUpdateTask(AccountListTab tab, AccountSession ret) {
		parent = tab;
		shaResult = ret;
	}

	@Override
	public final void run() {
		Iterator<String> itr = shaResult.getQuotes().keySet().iterator();
		parent.buildRows("SH-A");
		boolean allowUpdate = false;

		while (itr.hasNext()) {
			String code = itr.next();
			SecurityInfo info = shaResult.getQuotes().get(code);

			// An entry is used only when it is non-null and subscribed, and its code is a
			// non-empty numeric string. That code becomes its shaQuotes key, and its last price
			// is what is passed as the price.
			if ((info != null) && (parent.subscribedCodes.contains(info.getCode())) && (info.getCode() != null)
					&& (info.getCode().length() > 0) && AndroidHelper.isNumeric(info.getCode())) {
				Integer idx = Integer.valueOf(info.getCode());
				parent.shaQuotes.put(idx, info);
				parent.updatePrice(code, info.getLastPrice(), "SH-A");
				allowUpdate = true;
			}
		}

		// The stored session and update time change only when some entry matched.
		if (allowUpdate) {
			parent.session = shaResult;
			((TextView) parent.contentView.findViewById(R.id.updateTimeText))
					.setText(parent.activity
							.getText(R.string.lastUpdate) + shaResult.getUpdateTime());

		}

		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
