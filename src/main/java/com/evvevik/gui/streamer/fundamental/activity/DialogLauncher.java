/*
 * Opens the portfolio choice dialog for the fundamental page that is current in the page cache.
 * The list passed in only decides whether the choose-existing option is offered, and nothing else
 * is read from it.
 */
package com.evvevik.gui.streamer.fundamental.activity;

import android.app.Activity;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.streamer.fundamental.dialog.PortfolioChoiceDialog;
import com.evvevik.gui.streamer.fundamental.cache.FundamentalPageCache;

import java.util.ArrayList;

final class DialogLauncher implements Runnable {
	final StreamingFundamentalPageActivity pageActivity;
	private final ArrayList list;
	private final Activity activity;

	DialogLauncher(StreamingFundamentalPageActivity pageActivity, ArrayList list, Activity activity) {
		this.pageActivity = pageActivity;
		this.list = list;
		this.activity = activity;
	}

	@Override
	public final void run() {
		// The "choose" option is only offered when there are portfolios to choose from
		if (list.isEmpty()) {
			// The parent activity is cast to MTActivity, so this must run in an activity hosted by
			// an MTActivity parent. Both branches pass the page cache's current page as the group
			// id.
			PortfolioChoiceDialog dialog = new PortfolioChoiceDialog(activity, (MTActivity) activity.getParent(), false, 
					FundamentalPageCache.getInstance(activity).getCurrentPage());
			dialog.show();
		} else {
			PortfolioChoiceDialog dialog = new PortfolioChoiceDialog(activity, (MTActivity) activity.getParent(), true, 
					FundamentalPageCache.getInstance(activity).getCurrentPage());
			dialog.show();
		}
	}
}
