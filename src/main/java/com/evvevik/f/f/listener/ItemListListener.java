/*
 * Callback that receives the parsed list of news sources once it has loaded.
 */
package com.evvevik.f.f.listener;

import com.evvevik.news.NewsSource;

import java.util.ArrayList;

public interface ItemListListener {
	void onItemsLoaded(ArrayList<NewsSource> items);
}
