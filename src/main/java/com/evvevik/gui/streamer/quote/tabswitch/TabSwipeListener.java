package com.evvevik.gui.streamer.quote.tabswitch;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;

/**
 * Tab swipe listener to handle the swipe event of the streamer page
 *
 */
public final class TabSwipeListener extends GestureDetector.SimpleOnGestureListener {
	
	private TabHost tabHost = null;
	
	/**
	 * Refreshed from the TabHost on each swipe.
	 */
	private int currentTab = 1;
	
	public TabSwipeListener(final TabHost tabhost){
		tabHost = tabhost;
	}

	@Override
public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float arg2, final float arg3){
		
		try {
			
			// Over 250 px of vertical travel is not a tab swipe.
			if(Math.abs(e1.getY() - e2.getY()) > 250){
				return false;
				
			} else {

				currentTab = tabHost.getCurrentTab();
				// A swipe needs over 120 px of horizontal travel and over 200 px/s of horizontal
				// speed.
				if(e1.getX() - e2.getX() > 120 && Math.abs(arg2) > 200){
					if(currentTab != 2){
						currentTab++;
					}
					tabHost.setCurrentTab(currentTab);
					
				} else if (e2.getX() - e1.getX() > 120 && Math.abs(arg2) > 200){
					if(currentTab != 0){
						currentTab--;
					}
					tabHost.setCurrentTab(currentTab);
				}
				
			}
		} catch(Exception e){
			//Do nothing, do not handle
		}
		
		return false;
	}
	
	public final void resetTab(){
		currentTab = 1;
	}
}
