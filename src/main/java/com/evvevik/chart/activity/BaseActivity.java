/*
 * Base for activities that adds back navigation to a named source activity and one shared progress
 * dialog. showProgress and hideProgress pair through progressShowing: repeated shows build one
 * dialog, and a hide only acts after a show. DismissListener reads dismissPending and clears
 * dismissDialog when a pending dismiss completes.
 */
package com.evvevik.chart.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.app.Activity;

import com.evvevik.chart.dialog.DismissDialog;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseActivity extends Activity
{
  AtomicBoolean dismissPending = new AtomicBoolean(false);
  DismissDialog dismissDialog = null;
  private DialogInterface.OnDismissListener dismissListener = new DismissListener(this);
  protected ProgressDialog progressDialog = null;
  private AtomicBoolean progressShowing = new AtomicBoolean(false);
  private Handler handler = new Handler();

  // Returns to the activity named in the SOURCE_ACTIVITY extra, if any
  @Override
  public void onBackPressed()
  {
    // The extra holds a fully qualified class name, which is loaded with Class.forName.
    String sourceActivity = getIntent().getStringExtra("SOURCE_ACTIVITY");
    if (sourceActivity != null)
    {
      // The extra is removed before the lookup, so a later back press on this intent falls through
      // to the default behaviour.
      getIntent().removeExtra("SOURCE_ACTIVITY");
      Intent intent = new Intent();
      try
      {
        intent.setClass(getApplicationContext(), Class.forName(sourceActivity));
        startActivity(intent);
        finish();
      }
      catch (ClassNotFoundException e)
      {
        // If the class is not found, the activity stays open, and this press does nothing more
        // than print the trace.
        e.printStackTrace();
      }
    }
    else
    {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
  }

  /**
   * Nothing is written to outState, and the superclass method is not called.
   */
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

  public final void showProgress()
  {
    // Only the first of several show calls without a hide between them gets past this check.
    if (this.progressShowing.compareAndSet(false, true))
    {
      // Any exception while building or showing is dropped. progressShowing stays true, so the
      // next hideProgress still runs.
      try
      {
        if (this.progressDialog == null)
        {
          this.progressDialog = new ProgressDialog(this, android.R.style.Theme_Holo_Light_Panel);
          this.progressDialog.setTitle(null);
          this.progressDialog.setMessage(getText(R.string.progressMessage));
          this.progressDialog.setIndeterminate(true);
          this.progressDialog.setCancelable(false);
          // Flag 2 is FLAG_DIM_BEHIND. With a dim amount of 0.4, the activity behind is partly
          // darkened.
          this.progressDialog.getWindow().addFlags(2);
          this.progressDialog.getWindow().setDimAmount(0.4F);
          this.progressDialog.show();
        }
      }
      catch (Exception e)
      {
      }
    }
  }

  public final void hideProgress()
  {
    // Nulling the dialog after dismissing it makes the next showProgress build a fresh one.
    if (this.progressShowing.compareAndSet(true, false))
    {
      try
      {
        if (this.progressDialog != null)
        {
          this.progressDialog.dismiss();
          this.progressDialog = null;
        }
      }
      catch (Exception e)
      {
      }
    }
  }
}
