package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.View;
import android.widget.TextView;

import java.util.Iterator;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.d.model.StockList;
import com.evvevik.d.model.StockRow;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Applies an HKEX quote result to the parent tab. The progress dialog is dismissed whether or not
 * any row matched.
 */
final class HkexOrderListUpdateTask implements Runnable {

	final AccountListTab parent;

	private final StockList hkexResult;

	HkexOrderListUpdateTask(AccountListTab tab, StockList ret) {
		parent = tab;
		hkexResult = ret;
	}

	@Override
	public final void run() {
		Iterator<StockRow> itr = hkexResult.getItems().iterator();
		parent.buildRows("HKEX");
		boolean allowUpdate = false;

		while (itr.hasNext()) {
			StockRow row = itr.next();
			// A row is used only when its requested id without ".HK" is among the parent's HKEX
			// codes and its code is a non-empty numeric string. That code is the quoteMap key, so
			// "00005.HK" with code "00005" updates "00005" and is stored under 5.
			if ((parent.hkexCodes.contains(row.getInput().replace(".HK", "")))
					&& (row.getCode() != null) && (row.getCode().length() > 0)
					&& AndroidHelper.isNumeric(row.getCode())) {
				String symbol = row.getInput().replace(".HK", "");
				int idx = Integer.parseInt(row.getCode());
				parent.updateName(symbol, row.getName(), "HKEX");
				parent.updatePrice(symbol, row.getLastPrice(), "HKEX");
				parent.quoteMap.put(idx, row);
				allowUpdate = true;
			}
		}

		// The stored result, update time and remark change only when at least one row matched.
		if (allowUpdate) {
			parent.accountInfo = hkexResult;
			((TextView) parent.contentView.findViewById(R.id.updateTimeText))
					.setText(parent.activity
							.getText(R.string.lastUpdate) + hkexResult.getTitle());

			((TextView) parent.contentView.findViewById(R.id.remarkText))
					.setText(parent.activity
							.getText(R.string.hkexRemark));

			parent.statusIcon.setVisibility(View.VISIBLE);
		}

		AndroidHelper.dismissDialog(OrderStatusColors.progressDialog);
	}
}
