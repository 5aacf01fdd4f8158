/*
 * A Runnable posted from the tab activity's onOrder that shows the server ErrorMessage text as a
 * toast on the owner activity, on whatever thread runs the post.
 */
package com.evvevik.gui.activity;

import android.app.Activity;
import android.content.Context;

import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.util.helper.AndroidHelper;

final class ShowServerMessageRunnable implements Runnable
{
    final MTTabActivity activity;
    private final Activity owner;
    private final ErrorMessage message;

    ShowServerMessageRunnable(final MTTabActivity activity, final Activity activity2, final ErrorMessage message)
    {
        this.activity = activity;
        this.owner = activity2;
        this.message = message;
    }

    @Override
    public final void run()
    {
        // The message text is read only when the runnable runs, not when it is posted.
        AndroidHelper.showToast((Context) this.owner, message.getMessage());
    }
}
