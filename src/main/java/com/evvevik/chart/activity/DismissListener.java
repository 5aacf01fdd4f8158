/*
 * Listens for dialog dismissal on behalf of a BaseActivity. When a dismiss was pending, it clears
 * the flag and the activity's dismissDialog reference in one step.
 */
package com.evvevik.chart.activity;

import android.content.DialogInterface;

final class DismissListener
  implements DialogInterface.OnDismissListener
{
  final BaseActivity activity;

  DismissListener(BaseActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onDismiss(DialogInterface dialog)
  {
    if (this.activity.dismissPending.compareAndSet(true, false))
      this.activity.dismissDialog = null;
  }
}
