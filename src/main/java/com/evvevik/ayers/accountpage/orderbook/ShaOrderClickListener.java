/*
 * Click handler bound to one portfolio Product for a PriceListTab; each click calls the static
 * PriceListTab.copyToTradePage with that tab, the product and false.
 */
package com.evvevik.ayers.accountpage.orderbook;

import android.view.View;

import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse.Product;

final class ShaOrderClickListener implements View.OnClickListener {

	final PriceListTab parent;

	private final Product order;

	ShaOrderClickListener(PriceListTab listTab, Product product) {
		this.parent = listTab;
		this.order = product;
	}

	@Override
	public final void onClick(View v) {
		PriceListTab.copyToTradePage(this.parent, this.order, false);
	}
}
