/*
 * Gives the touched view focus and marks it for relayout on each press and release. It returns
 * false so the view's own touch handling still runs.
 */
package com.evvevik.bs.freeapp.pages;

import android.view.MotionEvent;
import android.view.View;

final class TouchFocusListener implements View.OnTouchListener {
    final WebPageTab owner;
    TouchFocusListener(WebPageTab owner) {
       super();
       this.owner = owner;
    }
    @Override
    public boolean onTouch(View view, MotionEvent event) {
       switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_UP:
             view.requestFocus();
             view.forceLayout();
          break;
       }
       return false;
    }
 }
