/*
 * Runnable posted after the web page reports a stock code. When the session has MT_SNAPSHOT_I,
 * MT_SNAPSHOT_BMP or MT_TELETEXT, it destroys the page's web view, clicks the primary tab for menu
 * 2 and selects the streaming_quote tab. All three branches do the same steps. They are checked in
 * order, so the first permission found wins, and with none of them nothing happens.
 */
package com.evvevik.gui.streamer.ah.activity;

import android.view.View;

import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.session.SessionManager;

final class TabSwitchRunnable implements Runnable
{
    final StreamingAHPageActivity activity;

    TabSwitchRunnable(StreamingAHPageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
        {
            activity.clearWebView();

            // The web view is destroyed first so it is gone before the page is left. The tab click
            // comes before setCurrentTabByTag, which then selects streaming_quote in this page's
            // tab host.
            View tab = activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            tab.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");
        }
        else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
        {
            activity.clearWebView();

            View tab = activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            tab.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");
        }
        else if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
        {
            activity.clearWebView();

            View tab = activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2));
            tab.performClick();

            activity.tabHost.setCurrentTabByTag("streaming_quote");
        }
    }
}
