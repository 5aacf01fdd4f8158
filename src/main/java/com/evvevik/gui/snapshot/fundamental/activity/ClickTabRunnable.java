/*
 * Simulates a tap on the activity's menu button, so the button's click listener runs as if the
 * user pressed it; when posted and menuButton is still null, nothing happens.
 */
package com.evvevik.gui.snapshot.fundamental.activity;

final class ClickTabRunnable implements Runnable{
    
    final SnapshotFundamentalPageActivity activity;
    
    ClickTabRunnable(SnapshotFundamentalPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        if (activity.menuButton != null)
        {
            activity.menuButton.performClick();
        }
    }
}
