/*
 * A Runnable posted from the tab activity's onConnect that shows the localized connect notice as a
 * toast, taking the text from the activity and showing it in the given context.
 */
package com.evvevik.gui.activity;

import android.content.Context;

import com.evvevik.util.helper.AndroidHelper;

final class ShowMessageRunnable implements Runnable
{
    final MTTabActivity activity;
    private final Context context;

    ShowMessageRunnable(final MTTabActivity activity, final Context context)
    {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public final void run()
    {
        AndroidHelper.showToast(this.context, activity.getString(R.string.connect_notice));
    }
}
