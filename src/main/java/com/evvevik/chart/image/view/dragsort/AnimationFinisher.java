/*
 * Runs when one row animation of a DragSortController ends, and puts the animated rows back to
 * normal once every pending animation has ended. Each end decrements the owner's shared
 * pendingAnimations counter. Only the end that brings the counter to zero sorts the owner's
 * animatingViews list, resets each row's alpha, horizontal offset and height, and then empties the
 * list. The counter must be raised once for each started animation, or the reset runs too early or
 * never.
 */
package com.evvevik.chart.image.view.dragsort;

import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.view.ViewHelper;
import com.evvevik.chart.image.view.DragSortListView;

import java.util.Collections;
import java.util.Iterator;

final class AnimationFinisher extends AnimatorListenerAdapter {
    final DragSortController owner;
    /**
     * One height, given at construction, is written to every restored row, whatever height that
     * row had before the animation.
     */
    private final int height;

    AnimationFinisher(DragSortController owner, int height) {
        this.owner = owner;
        this.height = height;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        DragSortController controller = this.owner;
        controller.pendingAnimations--;
        // Only the last finished animation restores the views
        if (this.owner.pendingAnimations == 0) {
            Collections.sort(this.owner.animatingViews);
            int[] positions = new int[this.owner.animatingViews.size()];

            for(int index = this.owner.animatingViews.size() - 1; index >= 0; --index) {
                positions[index] = this.owner.animatingViews.get(index).position;
            }

            DragSortController.DragCallback callback = this.owner.dragCallback;
            DragSortListView listView = this.owner.listView2;
            Iterator iterator = this.owner.animatingViews.iterator();

            while(iterator.hasNext()) {
                DragSortController.PositionedView item = (DragSortController.PositionedView)iterator.next();
                ViewHelper.setAlpha(item.view, 1.0F);
                ViewHelper.setTranslationX(item.view, 0.0F);
                ViewGroup.LayoutParams layoutParams = item.view.getLayoutParams();
                layoutParams.height = this.height;
                item.view.setLayoutParams(layoutParams);
            }

            this.owner.animatingViews.clear();
        }

    }
}
