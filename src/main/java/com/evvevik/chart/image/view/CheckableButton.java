/*
 * A Button that keeps its own checked flag so it can be used wherever the Checkable interface is
 * expected. setChecked and toggle change only that field; no redraw or listener call happens here.
 */
package com.evvevik.chart.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.Checkable;

public class CheckableButton extends Button implements Checkable {

    private boolean checked = false;

    public CheckableButton(Context context) {
        super(context);
    }

    public CheckableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void toggle() {
        // Flips the flag, so two calls in a row restore the original state.
        checked = !checked;
    }
}
