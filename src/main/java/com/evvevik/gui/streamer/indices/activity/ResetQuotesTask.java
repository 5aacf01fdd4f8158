/*
 * Posted by onDepth when a market reset arrives; for every listed local index it puts an empty
 * QuoteResponse in the group row, restores the description as display name and sets the reference
 * price to NaN, each keyed by the index name.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.market.response.QuoteResponse;
import com.evvevik.g.model.Detail;

final class ResetQuotesTask implements Runnable{
	
	ResetQuotesTask(StreamingIndicesPageActivity ref){
		activity = ref;
	}
	
	final StreamingIndicesPageActivity activity;
	
	@Override
	public final void run() {
		QuoteResponse emptyQuote = new QuoteResponse();
		for(Detail detail : activity.indexItems){
			activity.groupAdapter.setGroupData(emptyQuote, detail.getName());
			activity.groupAdapter.setDisplayName(detail.getDescription(), detail.getName());
			activity.groupAdapter.setReferencePrice(Float.NaN, detail.getName());
		}
	}
}
