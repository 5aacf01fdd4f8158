/*
 * An EditText that gives up focus when the back key is released or Enter comes up. In the Enter
 * case it also hides the soft keyboard. The constructor's context is kept so the input method
 * service can be looked up.
 */
package com.evvevik.bs.freeapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ClearFocusEditText extends EditText
{
  private Context context = null;

  public ClearFocusEditText(Context context)
  {
    super(context);
    this.context = context;
  }

  public ClearFocusEditText(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.context = context;
  }

  public ClearFocusEditText(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    this.context = context;
  }

  // Back key released: drop focus before the IME handles it
  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event)
  {
    // Key code 4 is KEYCODE_BACK and action 1 is ACTION_UP, so focus is cleared once per press, on
    // release.
    if ((event.getKeyCode() == 4) && (event.getAction() == 1))
      clearFocus();
    return super.dispatchKeyEvent(event);
  }

  // Enter key: hide the soft keyboard and drop focus
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    if (event.getKeyCode() == 66)
    {
      ((InputMethodManager)this.context.getSystemService("input_method")).hideSoftInputFromWindow(getWindowToken(), 0);
      clearFocus();
    }
    // Every key-up, Enter or not, is reported as unhandled, and the superclass handler is not
    // called.
    return false;
  }
}
