/*
 * Dialog where the user picks a stock to add to the watchlist page, either by typing its numeric
 * id with the on-screen keyboard overlay or by choosing from a spinner filled from the market data
 * store. Touching the input switches to typing mode and resets the spinner list. Selecting a
 * spinner item switches the choice to that item. OK turns the chosen id into an addStock call on
 * the page and closes the dialog, while Cancel hides the overlay and closes.
 */
package com.evvevik.gui.bmp.watchlist.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.d.model.LocalIndexList;
import com.evvevik.marketdata.manager.MarketDataStore;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.bmp.watchlist.activity.BMPWatchlistPageActivity;
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.snapshot.watchlist.adapter.WatchlistAdapter;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

import java.util.ArrayList;
import java.util.Iterator;

public final class SymbolSearchDialog
  extends BaseMTDialog
  implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, KeyPressListener
{
  private EditText searchInput;
  private Spinner symbolSpinner;
  private Button okButton;
  private Button cancelButton;
  private WatchlistAdapter symbolAdapter;
  private ArrayList<LocalIndexList.IndexEntry> symbols;
  /**
   * Reads the activity inherited from BaseMTDialog at construction and requires it to be a
   * BMPWatchlistPageActivity, or the cast throws.
   */
  private BMPWatchlistPageActivity pageActivity = (BMPWatchlistPageActivity)this.activity;
  /**
   * Zero means no stock is chosen; OK does nothing while it stays zero.
   */
  private int selectedId = 0;
  /**
   * True when the id should come from the typed text, false after a spinner pick.
   */
  private boolean typing = true;
  
  public SymbolSearchDialog(Context context, MTActivity activity)
  {
    super(context, activity);
  }
  
  protected final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.symbol_search_dialog);
    this.searchInput = ((EditText)findViewById(R.id.searchInput));
    this.searchInput.setOnTouchListener(this);
    this.symbolSpinner = ((Spinner)findViewById(R.id.symbolSpinner));
    // 8 is View.GONE, so the spinner and its label start hidden and take no space.
    this.symbolSpinner.setVisibility(8);
    ((TextView)findViewById(R.id.symbolLabel)).setVisibility(8);
    this.okButton = ((Button)findViewById(R.id.okButton));
    this.okButton.setOnClickListener(this);
    this.cancelButton = ((Button)findViewById(R.id.cancelButton));
    this.cancelButton.setOnClickListener(this);
    KeyboardOverlay.getInstance().showForDialog(this, this, this.searchInput, (short)2);
  }
  
  protected final void refreshContent()
  {
    Object title = (TextView)findViewById(R.id.searchTitle);
    ((TextView)title).setText(R.string.searchTitle);
    ((TextView)title).setHint(R.string.searchHint);
    ((TextView)findViewById(R.id.symbolLabel)).setText(R.string.symbolLabel);
    if (this.okButton != null) {
      this.okButton.setText(R.string.ok);
    }
    if (this.cancelButton != null) {
      this.cancelButton.setText(R.string.cancel);
    }
  }
  
  public final void dismiss()
  {
    // Clears the typed id so the next opening starts empty.
    if (this.searchInput != null)
    {
      this.searchInput.setText("");
      this.searchInput.performClick();
    }
    super.dismiss();
  }
  
  public final void onClick(View view)
  {
    if (view == this.okButton)
    {
      KeyboardOverlay.getInstance().hide();
      if (this.typing) {
        try
        {
          // Typed text such as "700" gives selectedId 700; non-numeric text throws and resets it
          // to 0, so OK leaves the dialog open.
          if ((this.searchInput != null) && (!"".equalsIgnoreCase(this.searchInput.getText().toString()))) {
            this.selectedId = Integer.valueOf(this.searchInput.getText().toString()).intValue();
          }
        }
        catch (Exception e)
        {
          this.selectedId = 0;
        }
      }
      if (this.selectedId != 0)
      {
        this.pageActivity.addStock(this.selectedId);
        // Reset before dismissing so a reopened dialog starts with nothing chosen.
        this.selectedId = 0;
        dismiss();
      }
    }
    else if (view == this.cancelButton)
    {
      KeyboardOverlay.getInstance().hide();
      dismiss();
    }
  }
  
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id)
  {
    if (parent == this.symbolSpinner)
    {
      this.typing = false;
      this.selectedId = ((Integer)this.symbolAdapter.getItem(position)).intValue();
      if (this.searchInput != null) {
        this.searchInput.setText("");
      }
    }
  }
  
  public final void onNothingSelected(AdapterView<?> parent) {}
  
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (view == this.symbolSpinner)
    {
      // Reloads when the current adapter is empty or no list is kept; if the store has no quote
      // list, symbols stays as it was.
      if (((this.symbolAdapter != null) && (this.symbolAdapter.isEmpty())) || (this.symbols == null))
      {
        LocalIndexList indexList = MarketDataStore.getInstance().getQuote();
        Object iterator;
        if (indexList != null)
        {
          this.symbols = new ArrayList();
          iterator = indexList.getIndices().iterator();
          while (((Iterator)iterator).hasNext())
          {
            LocalIndexList.IndexEntry entry = (LocalIndexList.IndexEntry)((Iterator)iterator).next();
            this.symbols.add(entry);
          }
        }
      }
      // Filtering runs on every spinner touch and removes at most one matching entry per call.
      removeHsifSymbol();
      this.symbolAdapter = new WatchlistAdapter(getContext(), this.symbols);
      this.symbolSpinner.setAdapter(this.symbolAdapter);
    }
    else if (view.equals(this.searchInput))
    {
      // Clearing symbols makes the next spinner touch reload from the store.
      this.symbols = null;
      this.symbolAdapter = new WatchlistAdapter(getContext(), null);
      this.symbolSpinner.setAdapter(this.symbolAdapter);
      this.typing = true;
      this.searchInput.setText("");
      // Let the field handle the touch without the system keyboard popping up
      int i = this.searchInput.getInputType();
      this.searchInput.setInputType(0);
      this.searchInput.onTouchEvent(event);
      this.searchInput.setInputType(i);
      KeyboardOverlay.getInstance().showForDialog(this, this, this.searchInput, (short)2);
      // Returning true consumes the touch, since the field has already received it above.
      return true;
    }
    return false;
  }
  
  // Drops the first entry whose code contains "HSIF"
  private void removeHsifSymbol()
  {
    if ((this.symbols != null) && (!this.symbols.isEmpty()) && (this.symbols.size() > 0))
    {
      Iterator iterator = this.symbols.iterator();
      while (iterator.hasNext())
      {
        LocalIndexList.IndexEntry entry = (LocalIndexList.IndexEntry)iterator.next();
        if (entry.getCode().contains("HSIF"))
        {
          // Returning right after the removal stops the iterator before it reads the changed list,
          // which could otherwise throw ConcurrentModificationException.
          this.symbols.remove(entry);
          return;
        }
      }
    }
  }
  
  public final void onKeyPress(View view, byte keyCode)
  {
    // Key code 15 from the overlay acts like pressing OK.
    if ((view.equals(this.searchInput)) && (keyCode == 15)) {
      this.okButton.performClick();
    }
  }
}
