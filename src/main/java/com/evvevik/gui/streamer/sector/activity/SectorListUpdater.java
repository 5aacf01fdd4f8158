/*
 * Applies a loaded sector result to the screen on the UI thread. It turns the result's sectors
 * into row maps, installs a new adapter on the activity's list, and then closes the loading
 * dialog.
 */
package com.evvevik.gui.streamer.sector.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.streamer.sector.adapter.SectorListAdapter;
import com.evvevik.gui.streamer.sector.model.SectorItem;
import com.evvevik.gui.streamer.sector.model.SectorResult;

import java.util.ArrayList;
import java.util.HashMap;

final class SectorListUpdater implements Runnable {

    final StreamingSectorPageActivity activity;

    private final SectorResult sectorData;

    SectorListUpdater(StreamingSectorPageActivity activity, SectorResult paramSectorResult) {
        this.activity = activity;
        this.sectorData = paramSectorResult;
    }

    @Override
    public final void run() {
        if (sectorData != null) {
            ArrayList<SectorItem> sectors = sectorData.getSectors();
            // A null or empty sector list keeps whatever adapter the list already has, but the
            // dialog below is still dismissed, so the spinner closes either way.
            if (sectors != null && !sectors.isEmpty()) {
                ArrayList<HashMap<String, Object>> listData = StreamingSectorPageActivity.buildListData(sectors);
                // The single from key matches the label key that buildListData writes, and
                // labelViewId is the row's text view, so each row shows the sector name.
                this.activity.sectorAdapter = new SectorListAdapter(this.activity, listData, R.layout.streaming_sector_page_list_item, new String[] { "streaming_sector_page_list_item_label" }, new int[] { StreamingSectorPageActivity.labelViewId });

                this.activity.sectorAdapter.notifyDataSetChanged();
                this.activity.listView.setAdapter(this.activity.sectorAdapter);
            }
        }
        if ((StreamingSectorPageActivity.progressDialog != null) && (StreamingSectorPageActivity.progressDialog.isShowing())) {
            StreamingSectorPageActivity.progressDialog.dismiss();
        }
    }
}
