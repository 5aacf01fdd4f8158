/*
 * Applies a world-index result on the UI thread after postEvent hands it over. When the payload is
 * an IndexResponse with a non-empty index list, a new IndexSimpleAdapter is built from
 * buildIndexRows and set on the world list, replacing any earlier adapter. The progress dialog is
 * dismissed whether or not data arrived.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.streamer.indices.adapter.IndexSimpleAdapter;
import com.evvevik.gui.streamer.indices.model.IndexData;
import com.evvevik.gui.streamer.indices.model.IndexResponse;

import java.util.ArrayList;

final class ApplyIndexListTask implements Runnable{
	
	private final Object payload;
	
	ApplyIndexListTask(StreamingIndicesPageActivity ref, Object param){
		activity = ref;
		payload = param;
	}
	
	final StreamingIndicesPageActivity activity;
	
	@Override
	public final void run() {
		// A payload of any other type throws ClassCastException here, while null passes the cast
		// and skips straight to the dismissal below.
		IndexResponse response = (IndexResponse)payload;
		if(response != null){
			ArrayList<IndexData> indexData = response.getIndices();
			if(indexData != null && !indexData.isEmpty()){
				activity.indicesAdapter = new IndexSimpleAdapter(activity, activity.buildIndexRows(indexData), R.layout.world_index_row, 
						new String[]{"streaming_world_index_page_index_name", "streaming_world_index_page_index_last", "streaming_world_index_page_index_change", "streaming_world_index_page_index_pct_change"}, 
						new int[]{StreamingIndicesPageActivity.nameViewId, StreamingIndicesPageActivity.lastViewId, StreamingIndicesPageActivity.changeViewId, StreamingIndicesPageActivity.pctChangeViewId});
				activity.indicesAdapter.notifyDataSetChanged();
				activity.worldList.setAdapter(activity.indicesAdapter);
			}
		}
		
		if(activity.progressDialog != null && activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
	}
}
