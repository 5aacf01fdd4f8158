/*
 * Carries a chart entry from onStockLoaded to the main thread and hands it to the group adapter as
 * child data for the expandable list.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.d.model.ImageEntry;

final class RefreshGroupTask implements Runnable{
	
	RefreshGroupTask(StreamingIndicesPageActivity ref, ImageEntry image){
		activity = ref;
		entry = image;
	}
	
	final StreamingIndicesPageActivity activity;
	
	private final ImageEntry entry;
	
	@Override
	public final void run() {
		activity.groupAdapter.setChildData(entry);
	}
}
