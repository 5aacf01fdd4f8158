/*
 * Click listener bound to one portfolio product: every click on its view calls
 * PriceListTab.copyToTradePage with the owning tab, that product and true.
 */
package com.evvevik.ayers.accountpage.orderbook;

import android.view.View;

import com.evvevik.ayers.response.ClientPortfolioEnquiryResponse.Product;

final class OrderClickListener implements View.OnClickListener 
{
	final PriceListTab owner;
	private final Product order;
	
	OrderClickListener(PriceListTab priceListTab, Product order)
	{
		this.owner = priceListTab;
		this.order = order;
	}
	
	@Override
	public final void onClick(View view)
	{
		PriceListTab.copyToTradePage(this.owner, this.order, true);
	}
}
