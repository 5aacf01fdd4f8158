/*
 * Turns horizontal flings on a TabHost into tab changes. A leftward swipe moves to the next tab
 * and a rightward swipe to the previous one. Every path returns false, so the fling is never
 * reported as consumed.
 */
package com.evvevik.gui.snapshot.quote.gesture;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;


/**
 * Reads the tab index from the TabHost on each swipe and moves it within 0 to maxTabIndex (2).
 */
public final class TabSwipeListener extends GestureDetector.SimpleOnGestureListener {
    private static int maxTabIndex = 2;
    private int currentTab;
    private Animation slideInLeft;
    private Animation slideInRight;
    private Animation slideOutLeft;
    private Animation slideOutRight;
    private TabHost tabHost;

    /**
     * tabHost must not be null, since its context loads the animations; the starting index of 1 is
     * replaced from the TabHost on each horizontal fling.
     */
    public TabSwipeListener(TabHost tabHost) {
        this.currentTab = 1;
        this.tabHost = null;
        this.tabHost = tabHost;
        this.slideInLeft = AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_in_left);
        this.slideOutLeft = AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_out_left);
        this.slideInRight = AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_in_right);
        this.slideOutRight = AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_out_right);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        TabHost tabs = this.tabHost;
        try {
            // Ignore mostly vertical flings
            if (Math.abs(e1.getY() - e2.getY()) > 250.0f) {
                return false;
            }
            this.currentTab = tabs.getCurrentTab();
            // Leftward swipe needs more than 120 pixels and a speed above 200. For example, from x
            // 400 to 250 at speed 500 moves tab 1 to 2, while at tab 2 the same swipe sets tab 2
            // again.
            if (e1.getX() - e2.getX() > 120.0f && Math.abs(velocityX) > 200.0f) {
                if (this.currentTab != maxTabIndex) {
                    this.currentTab++;
                }
                tabs.setCurrentTab(this.currentTab);
                return false;
            } else if (e2.getX() - e1.getX() <= 120.0f || Math.abs(velocityX) <= 200.0f) {
                return false;
            } else {
                if (this.currentTab != 0) {
                    this.currentTab--;
                }
                tabs.setCurrentTab(this.currentTab);
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Touches only the field; the next fling reads the index from the TabHost again.
     */
    public final void resetTab() {
        this.currentTab = 1;
    }
}
