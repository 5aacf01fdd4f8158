/*
 * Delivers results to PromotionsPage on the handler's thread by casting msg.obj to NodeInfo; a
 * null obj reaches showOtherPromotions, which ignores it.
 */
package com.evvevik.bs.freeapp.pages;

import android.os.Handler;
import android.os.Message;

import com.evvevik.bs.freeapp.model.NodeInfo;

final class PromotionsMessageHandler extends Handler {
	final PromotionsPage promotionsPage;

	PromotionsMessageHandler(final PromotionsPage promotionsPage) {
		this.promotionsPage = promotionsPage;
	}

	@Override
	public final void handleMessage(final Message msg) {
		promotionsPage.showOtherPromotions((NodeInfo) msg.obj);
	}
}
