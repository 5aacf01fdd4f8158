/*
 * Runnable that redraws the news page's list from the shared CurrentList, run on the thread of the
 * handler it is posted to.
 */
package com.evvevik.gui.streamer.news.activity;

import com.evvevik.gui.widget.CurrentList;

final class NewsListUpdater implements Runnable {
	final StreamingNewsPageActivity activity;

	NewsListUpdater(StreamingNewsPageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.showNewsList(CurrentList.getCurrentList());
	}
}
