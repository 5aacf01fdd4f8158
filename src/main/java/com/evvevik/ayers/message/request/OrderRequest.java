package com.evvevik.ayers.message.request;

import com.evvevik.ayers.config.Config;
import com.evvevik.ayers.message.RequestMessage;

/**
 * 1201 order_action:Add: places an order (price -1 for an at-auction order), optionally held until
 * a condition with its trigger price.
 */
public final class OrderRequest extends RequestMessage {
	private final boolean buy;
	private final String productCode;
	private final String quantity;
	private final String orderType;
	private final float price;
	private final long volume;
	private final String condition;
	private final float triggerPrice;
	private final String reference;

	public OrderRequest(boolean buy, String productCode, String quantity, String orderType, float price, long volume, String condition, float triggerPrice, String reference) {
		super((short) 1201, Config.language);
		this.buy = buy;
		this.productCode = productCode;
		this.quantity = quantity;
		this.orderType = orderType;
		this.price = price;
		this.volume = volume;
		this.condition = condition;
		this.triggerPrice = triggerPrice;
		this.reference = reference;
		wrapInMessage();
	}

	public OrderRequest(boolean buy, String productCode, String quantity, String orderType, float price, long volume, String reference) {
		this(buy, productCode, quantity, orderType, price, volume, "", 0f, reference);
	}

	@Override
	protected void buildBody() {
		body += Elements.of("product_code", productCode) + Elements.of("bs_flag", buy ? "B" : "S")
				+ Elements.of("order_type", orderType) + Elements.of("price", price)
				+ Elements.of("qty", quantity == null || quantity.length() == 0 ? String.valueOf(volume) : quantity);
		if (condition != null && condition.length() > 0) {
			body += Elements.of("hold_release_condition", condition) + Elements.of("trigger_price", triggerPrice);
		}
		if (reference != null && reference.length() > 0) {
			body += Elements.of("reference", reference);
		}
	}
}
