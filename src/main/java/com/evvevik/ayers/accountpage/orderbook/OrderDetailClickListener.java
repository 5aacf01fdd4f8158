/*
 * Click handler bound to one portfolio Product; each click passes that product to the parent
 * AccountListTab's copyToTradePage with false.
 */
package com.evvevik.ayers.accountpage.orderbook;

import android.view.View;

import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse.Product;

final class OrderDetailClickListener implements View.OnClickListener {
	final AccountListTab parent;

	private final Product order;

	OrderDetailClickListener(AccountListTab tab, Product row) {
		parent = tab;
		order = row;
	}

	@Override
	public final void onClick(View v) {
		parent.copyToTradePage(order, false);
	}
}
