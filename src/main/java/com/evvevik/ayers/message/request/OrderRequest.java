/*
 * Builds the new-order body in a fixed element order: account, exchange, product, side, type,
 * price and quantity, then the optional condition pair and the reference. The seven-argument
 * constructor passes an empty condition, so its NaN trigger price is never written.
 */
package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1201 order_action:Add: a new order of the logged-in account. Order type "A" carries no price.
 * The hold/release condition (UT, DT) and its trigger price are sent only when a condition is set.
 */
public final class OrderRequest extends RequestMessage {
	private final boolean buy;
	private final String exchangeCode;
	private final String productCode;
	private final String orderType;
	private final float price;
	private final long qty;
	private final String condition;
	private final float triggerPrice;
	private final String reference;

	public OrderRequest(boolean buy, String exchangeCode, String productCode, String orderType, float price, long qty, String reference) {
		this(buy, exchangeCode, productCode, orderType, price, qty, "", Float.NaN, reference);
	}

	public OrderRequest(boolean buy, String exchangeCode, String productCode, String orderType, float price, long qty, String condition, float triggerPrice, String reference) {
		super((short) 1201, AppConfig.getInstance().getCharset());
		this.buy = buy;
		this.exchangeCode = exchangeCode;
		this.productCode = productCode;
		this.orderType = orderType;
		this.price = price;
		this.qty = qty;
		// A null condition or reference becomes empty, and an empty value means its element is
		// omitted.
		this.condition = condition == null ? "" : condition;
		this.triggerPrice = triggerPrice;
		this.reference = reference == null ? "" : reference;
		wrapInMessage();
	}

	@Override
	protected final void buildBody() {
		// Order type A leaves the price element out whatever price was given. Any other type sends
		// it, so 12.5f goes out as 12.5.
		this.body += Elements.of("client_acc_code", AppConfig.getInstance().getLoginId())
				+ Elements.of("exchange_code", exchangeCode)
				+ Elements.of("product_code", productCode)
				+ Elements.of("bs_flag", (buy ? "B" : "S"))
				+ Elements.of("order_type", orderType)
				+ ("A".equals(orderType) ? "" : Elements.of("price", price))
				+ Elements.of("qty", qty);
		// The condition and trigger are written together: condition UT with trigger 10.2f adds
		// hold_release_condition UT and then trigger_price 10.2.
		if (condition.length() > 0) {
			this.body += Elements.of("hold_release_condition", condition)
					+ Elements.of("trigger_price", triggerPrice);
		}
		if (reference.length() > 0) {
			this.body += Elements.of("reference", reference);
		}
	}
}
