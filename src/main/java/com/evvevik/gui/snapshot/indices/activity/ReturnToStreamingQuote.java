/*
 * Posted from setStockCodeFromWeb after the chosen code is stored in SessionStore. It slides back
 * from the constituents page, clicks the primary tab found for menu entry 2 and switches the root
 * tab host to the streaming quote tab.
 */
package com.evvevik.gui.snapshot.indices.activity;

import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.animation.SlideAnimations;

final class ReturnToStreamingQuote implements Runnable
{
	final SnapshotIndicesPageActivity activity;
	
	ReturnToStreamingQuote(SnapshotIndicesPageActivity activity)
	{
		this.activity = activity;
	}
	public final void run()
	{
    	activity.flipper.setInAnimation(SlideAnimations.slideInFromRight());
		activity.flipper.setOutAnimation(SlideAnimations.slideOutToLeft());
		activity.flipper.showPrevious();
		
		activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short)2)).performClick();
		activity.rootTabHost.setCurrentTabByTag("streaming_quote");
	}
}
