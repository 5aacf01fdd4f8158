/*
 * Shows or hides a clear button as the watched text changes. onTextChanged toggles it from the
 * size of each edit, then afterTextChanged settles it from the whole resulting text and also
 * unchecks the check boxes when the text becomes empty. Both methods do nothing when no button was
 * given.
 */
package com.evvevik.bs.freeapp.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckedTextView;
import android.widget.ImageButton;

public final class ClearButtonWatcher
  implements TextWatcher
{
  private ImageButton clearButton = null;
  private CheckedTextView firstCheckBox = null;
  /**
   * The only constructor sets this to null, so only the first check box is reset.
   */
  private CheckedTextView secondCheckBox = null;

  public ClearButtonWatcher(ImageButton clearButton, CheckedTextView checkBox)
  {
    this.clearButton = clearButton;
    this.firstCheckBox = checkBox;
    this.secondCheckBox = null;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    if (this.clearButton != null)
    {
      // 0 and 8 are View.VISIBLE and View.GONE. Any non-empty text shows the button, including
      // text of only spaces.
      if (!"".equalsIgnoreCase(editable.toString()))
      {
        this.clearButton.setVisibility(0);
      }
      else
      {
        // Text was cleared: hide the button and reset the check boxes
        this.clearButton.setVisibility(8);
        if (this.firstCheckBox != null)
          this.firstCheckBox.setChecked(false);
        if (this.secondCheckBox != null)
          this.secondCheckBox.setChecked(false);
      }
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence text, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence text, int start, int before, int count)
  {
    if (this.clearButton != null)
    {
      // This looks at the edit, not the whole text. For example, deleting one character of "ab"
      // gives before=1 and count=0 and hides the button, then afterTextChanged sees "a" and shows
      // it again.
      if ((before == 0) && (count > 0))
        this.clearButton.setVisibility(0);
      else if ((before > 0) && (count == 0))
        this.clearButton.setVisibility(8);
    }
  }
}
