/*
 * Runs on the activity's handler with a world index result passed to onIndexData. It rebuilds the
 * world list adapter from that result, sets the note footer and closes the loading dialog.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.snapshot.indices.adapter.IndexRowAdapter;
import com.evvevik.gui.snapshot.indices.model.IndexEntry;
import com.evvevik.gui.snapshot.indices.model.IndexResponse;

import java.util.ArrayList;

final class IndexListUpdater implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	private final Object worldIndexData;
	
	IndexListUpdater(SnapshotIndicesPageActivity activity, Object worldIndexData)
	{
		this.activity = activity;
		this.worldIndexData = worldIndexData;
	}
	
	public final void run()
	{
		// The cast throws ClassCastException for anything other than an IndexResponse. A null
		// result skips the rebuild but still reaches the dialog check below.
		IndexResponse indexResponse = (IndexResponse)worldIndexData;
		if (indexResponse != null){
			ArrayList<IndexEntry> indices = indexResponse.getIndices();
			// A null or empty list keeps the adapter the list already has, so the earlier rows
			// stay on screen.
			if (indices != null && !indices.isEmpty()){
				
				// A new adapter replaces the old one on every update. The four keys must match the
				// ones buildRows puts, in the same order as the four view ids.
				activity.worldAdapter = new IndexRowAdapter(activity, activity.buildRows(indices), R.layout.world_index_row, 
														 	new String[]{"streaming_world_index_page_index_name", "streaming_world_index_page_index_last", 
														 	"streaming_world_index_page_index_change", "streaming_world_index_page_index_pct_change"}, 
														 	new int[]{SnapshotIndicesPageActivity.nameViewId, SnapshotIndicesPageActivity.lastViewId, 
																	  SnapshotIndicesPageActivity.changeViewId, SnapshotIndicesPageActivity.pctChangeViewId});
				activity.worldAdapter.notifyDataSetChanged();
				activity.worldList.setAdapter(activity.worldAdapter);
			}
		}
		
		String time = indexResponse != null ? indexResponse.getLastUpdated() : null;
		
		// The footer is the fixed note text, not the time. It is set only when the response
		// carries a timestamp and an adapter exists, which may be one from an earlier update.
		if (time != null && activity.worldAdapter != null){
			activity.worldAdapter.setFooterText(activity.getText(R.string.worldIndicesNote).toString());
		}
		
		if (activity.progressDialog != null && activity.progressDialog.isShowing()){
			activity.progressDialog.dismiss();
		}
	}
}
