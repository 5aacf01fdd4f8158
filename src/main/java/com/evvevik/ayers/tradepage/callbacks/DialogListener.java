/*
 * Callback fired when a dialog closes, carrying one boolean outcome.
 */
package com.evvevik.ayers.tradepage.callbacks;

public interface DialogListener
{

    public void onDialogClosed(boolean success);

}
