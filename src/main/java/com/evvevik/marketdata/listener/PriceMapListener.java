/*
 * Receives a byte-keyed map of PriceData each time one is delivered.
 */
package com.evvevik.marketdata.listener;

import com.evvevik.d.model.PriceData;

import java.util.HashMap;

public interface PriceMapListener {
	public void onPriceMap(HashMap<Byte, PriceData> priceMap);
}
