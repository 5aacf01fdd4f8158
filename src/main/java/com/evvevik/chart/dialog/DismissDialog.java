/*
 * A dialog that dismisses itself when any view it is registered on is clicked.
 */
package com.evvevik.chart.dialog;

import android.app.Dialog;
import android.view.View;

public final class DismissDialog extends Dialog
  implements View.OnClickListener
{
  @Override
  public final void onClick(View view)
  {
    dismiss();
  }

  protected DismissDialog()
  {
    super(null);
  }
}
