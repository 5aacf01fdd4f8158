/*
 * Switches the UI to the streaming quote screen when the user holds any one of MT_SNAPSHOT_I,
 * MT_SNAPSHOT_BMP or MT_TELETEXT, checked in that order. Every branch does the same thing, and
 * none runs when all three are missing. The activity posts it to its Handler from
 * setStockCodeFromWeb, so it runs on the thread that made that Handler.
 */
package com.evvevik.gui.streamer.toprank.activity;

import android.view.View;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.widget.MenuConfig;

/**
 * Runnable job to select quote tab
 */
final class QuoteTabSelector implements Runnable
{
    /**
     * Store the activity instance
     */
    final StreamingTopRankPageActivity activity;

    /**
     * @param streamingTopRankPageActivity
     *            The activity instance
     */
    QuoteTabSelector(StreamingTopRankPageActivity streamingTopRankPageActivity)
    {
        activity = streamingTopRankPageActivity;
    }

    @Override
    public final void run()
    {
        // Based on the user permission, go to streaming quote
        if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
        {
            // The index comes from MenuConfig, so the view clicked follows the menu layout rather
            // than a fixed position.
            View secondaryListItem = activity.parentTab.getActivity().getTabGroup()
                    .getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            secondaryListItem.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");

        }
        else if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
        {
            View secondaryListItem = activity.parentTab.getActivity().getTabGroup()
                    .getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            secondaryListItem.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");

        }
        else if(SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
        {
            View secondaryListItem = activity.parentTab.getActivity().getTabGroup()
                    .getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            secondaryListItem.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");
        }
    }
}
