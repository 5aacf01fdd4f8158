/*
 * Callback for a selected symbol string and for clearing the selection.
 */
package com.evvevik.ayers.tradepage.callbacks;

public interface SymbolListener
{
    public void onSymbolSelected(String symbol);
    public void onClear();
}
