/*
 * Callback receiving a selected index code with its group code, and a changed mode id.
 */
package com.evvevik.chart.image.listener;

public interface ChartCallback
{
    public void onSelected(String indexCode, byte indexGroupCode);

    public void onModeChanged(byte stateId);
}
