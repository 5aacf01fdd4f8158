/*
 * Moves focus through a SecondPasswordPage's character inputs as each one is filled. The page's
 * char positions list holds 1-based positions and charInputs is indexed from 0, so the watcher for
 * input index looks up position index + 1. After a change it clears that input's focus, then
 * focuses the input of the next listed position or hides the keyboard after the last one; an index
 * not in the list only loses focus.
 */
package com.evvevik.bs.freeapp.pages;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputMethodManager;

import com.evvevik.bs.freeapp.view.ClearFocusEditText;

final class FocusAdvanceWatcher
  implements TextWatcher
{
  final SecondPasswordPage page;
  private final int index;

  FocusAdvanceWatcher(SecondPasswordPage page, int index)
  {
    this.page = page;
    this.index = index;
  }

  @Override
  public final void afterTextChanged(Editable editable)
  {
    int position = this.page.secondPwdResponse.getCharPositions().indexOf(1 + this.index);
    ((ClearFocusEditText)this.page.charInputs.get(this.index)).clearFocus();
    if (position >= 0)
    {
      // move to the next requested input, or hide the keyboard after the last one
      if (position < -1 + this.page.secondPwdResponse.getCharPositions().size())
      {
        // Example: positions [2, 5, 7] and index 4 find 5 at list slot 1, so input 7 - 1 = 6 gets
        // focus; index 6 finds slot 2, the last one, and hides the keyboard instead.
        int nextInput = -1 + ((Integer)this.page.secondPwdResponse.getCharPositions().get(1 + this.page.secondPwdResponse.getCharPositions().indexOf(1 + this.index))).intValue();
        ((ClearFocusEditText)this.page.charInputs.get(nextInput)).requestFocus();
      }
      else
      {
        ((InputMethodManager)this.page.activity.getSystemService("input_method")).hideSoftInputFromWindow(((ClearFocusEditText)this.page.charInputs.get(this.index)).getWindowToken(), 0);
      }
    }
  }

  @Override
  public final void beforeTextChanged(CharSequence sequence, int start, int count, int after)
  {
  }

  @Override
  public final void onTextChanged(CharSequence sequence, int start, int before, int count)
  {
  }
}
