/*
 * Shows the message as a toast on the page's activity, then hides the page's progress indicator.
 */
package com.evvevik.bs.freeapp.pages;

import android.widget.Toast;

final class ToastRunnable
  implements Runnable
{
  final SecondPasswordPage page;
  private final String message;

  ToastRunnable(SecondPasswordPage page, String message)
  {
    this.page = page;
    this.message = message;
  }

  @Override
  public final void run()
  {
    Toast.makeText(this.page.activity, this.message, 5000).show();
    this.page.hideProgress();
  }
}
