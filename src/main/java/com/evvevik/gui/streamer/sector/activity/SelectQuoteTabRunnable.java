/*
 * Switches the app to the quote screen after the web page has stored a chosen stock code; the
 * activity posts it from its JavaScript bridge. It clicks the primary menu entry found by
 * MenuConfig.indexInPrimaryList for 2 and then selects the parent tab tagged streaming_quote.
 */
package com.evvevik.gui.streamer.sector.activity;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.widget.MenuConfig;

final class SelectQuoteTabRunnable implements Runnable {

    final StreamingSectorPageActivity activity;

    SelectQuoteTabRunnable(StreamingSectorPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Both branches do the same two steps, so the switch happens when the session holds any of
        // the three listed permissions and nothing happens otherwise.
        if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")
            || SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
            activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2)).performClick();
            activity.parentTabHost.setCurrentTabByTag("streaming_quote");

        } else if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
            activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2))
                .performClick();
            activity.parentTabHost.setCurrentTabByTag("streaming_quote");
        }
    }
}
