/*
 * Dialog that picks a whole number and passes it to the watchlist page's addStockById. The number
 * comes either from a quantity field typed through the app's keyboard overlay or from a spinner
 * filled with index entries from MarketDataStore. typedInput records which source was used last.
 * Touching the spinner builds its list, and a pick clears the field; touching the field empties
 * the spinner and reopens the overlay. Confirm, or key 15 from the overlay, reads the value,
 * passes it on only when it is not zero, and dismisses; dismiss clears the field first.
 */
package com.evvevik.gui.snapshot.watchlist.dialog;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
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
import com.evvevik.gui.disclaimer.BaseMTDialog;
import com.evvevik.gui.snapshot.watchlist.activity.SnapshotWatchlistPageActivity;
import com.evvevik.gui.snapshot.watchlist.adapter.WatchlistAdapter;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

import java.util.ArrayList;

public final class LotSizeDialog extends BaseMTDialog implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, KeyPressListener
{
    /**
     * Read after the superclass constructor has set activity; it is used without a null check on
     * confirm.
     */
    private SnapshotWatchlistPageActivity watchlistActivity = (SnapshotWatchlistPageActivity) activity;
    private WatchlistAdapter stockAdapter;

    private Spinner lotSpinner;
    private EditText quantityInput;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * Value sent on confirm; zero means nothing is chosen and keeps the dialog open.
     */
    private int selectedLot = 0;
    /**
     * True while the field is the source and false after a spinner pick; it starts true, so typing
     * works without ever touching the spinner.
     */
    private boolean typedInput = true;
    /**
     * Backing list for the spinner adapter; set to null when the field is touched, which forces a
     * rebuild on the next spinner touch.
     */
    private ArrayList<LocalIndexList.IndexEntry> stockItems;

    public LotSizeDialog(Context context, MTActivity activity)
    {
        super(context, activity);
    }

    @Override
    protected final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.lot_size_dialog);

        quantityInput = (EditText) findViewById(R.id.lot_size_quantity_input);
        quantityInput.setOnTouchListener(this);

        lotSpinner = (Spinner) findViewById(R.id.lot_size_spinner);
        lotSpinner.setOnItemSelectedListener(this);
        lotSpinner.setOnTouchListener(this);

        confirmButton = (Button) findViewById(R.id.lot_size_confirm_button);
        confirmButton.setOnClickListener(this);

        cancelButton = (Button) findViewById(R.id.lot_size_cancel_button);
        cancelButton.setOnClickListener(this);

        // The overlay opens at creation with the quantity field as target, so typing is the
        // starting path.
        KeyboardOverlay.getInstance().showForDialog(this, this, this.quantityInput, (short) 2);
    }

    @Override
    protected final void refreshContent()
    {
        TextView hintTextView = (TextView) findViewById(R.id.lot_size_hint_text);
        hintTextView.setText(R.string.lot_size_hint_text);
        hintTextView.setHint(R.string.lot_size_hint);

        TextView lotText = (TextView) findViewById(R.id.lot_size_label);
        lotText.setText(R.string.lot_size_label);

        if (confirmButton != null)
            confirmButton.setText(R.string.confirm);

        if (cancelButton != null)
            cancelButton.setText(R.string.cancel);
    }

    @Override
    public final void dismiss()
    {
        // The field is emptied before the superclass dismisses, so a reused dialog opens blank.
        if (quantityInput != null)
        {
            quantityInput.setText("");
            quantityInput.performClick();
        }

        super.dismiss();
    }

    @Override
    public final void onClick(View view)
    {
        if (view == confirmButton)
        {
            KeyboardOverlay.getInstance().hide();

            // Only a typed source overwrites selectedLot; after a spinner pick the field is empty
            // and the picked value stands.
            if (typedInput)
            {
                try
                {
                    // For example "25" sets selectedLot to 25, and "abc" or "99999999999" throws
                    // and resets it to 0. An empty field skips this and leaves the earlier value.
                    if(quantityInput != null && !"".equalsIgnoreCase(quantityInput.getText().toString()))
                        selectedLot = Integer.valueOf(quantityInput.getText().toString()).intValue();
                } catch (Exception e)
                {
                    selectedLot = 0;
                }
            }

            // At zero the dialog stays open with no message. The value is reset after use, so a
            // later confirm needs a new choice.
            if (selectedLot != 0)
            {
                watchlistActivity.addStockById(selectedLot);
                selectedLot = 0;

                this.dismiss();
            }
        } else if (view == cancelButton)
        {
            KeyboardOverlay.getInstance().hide();

            this.dismiss();
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        if(adapterView == lotSpinner)
        {
            // This depends on the adapter's getItem returning an Integer for position i; any other
            // type makes the cast throw.
            typedInput = false;
            selectedLot = ((Integer) stockAdapter.getItem(i)).intValue();

            if(quantityInput != null)
                quantityInput.setText("");
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView)
    {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event)
    {
        if(view == lotSpinner)
        {
            // A rebuild happens when the list was never built or was cleared, or when the current
            // adapter is empty.
            if((stockAdapter != null && stockAdapter.isEmpty()) || stockItems == null)
            {
                // If the store has no quote list, stockItems keeps its current value, null after a
                // field touch, and the adapter is built on that.
                LocalIndexList localIndexList = MarketDataStore.getInstance().getQuote();

                if(localIndexList != null)
                {
                    stockItems = new ArrayList<LocalIndexList.IndexEntry>();

                    // Entries are copied into a new list, so the removal below changes only this
                    // list and not the collection the store returned.
                    for(LocalIndexList.IndexEntry ie : localIndexList.getIndices())
                    {
                        stockItems.add(ie);
                    }
                }

                // Filtering runs on each rebuild, before the adapter is set; a filled list keeps
                // its adapter and the pick made in it.
                this.removeHsifStocks();

                stockAdapter = new WatchlistAdapter(this.getContext(), stockItems);
                lotSpinner.setAdapter(stockAdapter);
            }
        }
        else if(view.equals(quantityInput))
        {
            // Dropping the list and setting an adapter over null empties the spinner and makes its
            // next touch rebuild.
            stockItems = null;
            stockAdapter = new WatchlistAdapter(this.getContext(), stockItems);
            lotSpinner.setAdapter(stockAdapter);

            typedInput = true;

            quantityInput.setText("");

            // Temporarily clear the input type so the system keyboard does not pop up
            int inputType = quantityInput.getInputType();
            quantityInput.setInputType(InputType.TYPE_NULL);
            // The touch is passed on by hand so the field still handles it, then the old input
            // type comes back; returning true keeps the default handling from running again.
            quantityInput.onTouchEvent(event);
            quantityInput.setInputType(inputType);

            KeyboardOverlay.getInstance().showForDialog(this, this, this.quantityInput, (short) 2);

            return true;
        }

        // Spinner touches return false, so the spinner still opens its drop-down as usual.
        return false;
    }

    private void removeHsifStocks()
    {
        // Only the first entry whose code contains HSIF is removed. The break is required, because
        // going on with the for-each after a removal would throw ConcurrentModificationException.
        if (this.stockItems != null && !this.stockItems.isEmpty() && this.stockItems.size() > 0)
        {
            for (LocalIndexList.IndexEntry stockItem : stockItems)
            {
                if (stockItem.getCode().contains("HSIF"))
                {
                    stockItems.remove(stockItem);
                    break;
                }
            }
        }
    }

    @Override
    public final void onKeyPress(View view, byte key)
    {
        // Key code 15 from the overlay on the quantity field acts as pressing confirm.
        if(view.equals(this.quantityInput))
            if(key == 15)
                this.confirmButton.performClick();
    }
}
