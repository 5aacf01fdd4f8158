/*
 * Runnable that moves the activity's view flipper back to its previous child, then clicks the
 * tab-group child at the primary-list index for 2 and selects the tab tagged streaming_quote.
 */
package com.evvevik.gui.streamer.indices.activity;

import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.util.animation.SlideAnimations;

/**
 * A task to show the Quote tab with a transition animation.
 */
final class ShowQuoteTabTask implements Runnable {

	final StreamingIndicesPageActivity activity;
	
	ShowQuoteTabTask(final StreamingIndicesPageActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		// The animations are set before showPrevious, so this switch slides in from the right and
		// out to the left.
		this.activity.viewFlipper.setInAnimation(SlideAnimations.slideInFromRight());
		this.activity.viewFlipper.setOutAnimation(SlideAnimations.slideOutToLeft());
		this.activity.viewFlipper.showPrevious();
		
		this.activity.parentTab.getActivity().getTabGroup().getChildAt(MenuConfig.indexInPrimaryList((short) 2)).performClick();
		this.activity.parentTabHost.setCurrentTabByTag("streaming_quote");
	}
}
