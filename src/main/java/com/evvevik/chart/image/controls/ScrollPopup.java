/*
 * Inflates a translucent popup around a ScrollView, pads it by 5 dp, marks touches on its root as
 * handled, and lets callers send the scroll back to the top with resetScroll.
 */
package com.evvevik.chart.image.controls;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;


public final class ScrollPopup implements View.OnTouchListener 
{
    private View popupView = null;
    private LayoutInflater inflater = null;
    private ScrollView scrollView = null;

    public ScrollPopup (Context context)
    {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupView = inflater.inflate(R.layout.scroll_popup, null);
        popupView.getBackground().setAlpha(200);
		// Converts 5 dp to pixels using the screen density and truncates; at density 2.0 the
		// padding is 10 pixels.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
        popupView.setPadding(dp, dp, dp, dp);
        popupView.setOnTouchListener(this);

        scrollView = (ScrollView) popupView.findViewById(R.id.scroll_view);
    }

    public View getPopupView ()
    {
        return popupView;
    }

    @Override
	public boolean onTouch (View view, MotionEvent event)
	{
        return view.equals(popupView);
    }

    public void resetScroll ()
    {
        // Moves to the top-left corner; computeScroll follows the jump.
        scrollView.scrollTo(0, 0);
        scrollView.computeScroll();
    }
}
