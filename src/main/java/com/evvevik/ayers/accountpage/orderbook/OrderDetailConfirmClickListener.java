/*
 * Click handler bound to one portfolio Product; each click passes it to the parent
 * AccountListTab's copyToTradePage with true rather than false.
 */
package com.evvevik.ayers.accountpage.orderbook;

import android.view.View;

import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse.Product;

final class OrderDetailConfirmClickListener implements View.OnClickListener {
	final AccountListTab parent;

	private final Product order;

	OrderDetailConfirmClickListener(AccountListTab tab, Product row) {
		parent = tab;
		order = row;
	}

	@Override
	public final void onClick(View v) {
		parent.copyToTradePage(order, true);
	}
}
