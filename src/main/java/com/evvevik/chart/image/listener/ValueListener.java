/*
 * Listener that receives a string value chosen for a given view.
 */
package com.evvevik.chart.image.listener;

import android.view.View;

public interface ValueListener
{
    public void onValueSelected(View view, String value);
}
