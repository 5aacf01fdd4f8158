/*
 * Builds and drives a buy or sell order entry form. The constructor inflates the layout and wires
 * listeners; refreshLabels applies texts for the current language and fills the price type and
 * market spinners; onClick validates the inputs before opening one shared OrderConfirmDialog.
 * Market display names and exchange codes are converted in both directions against
 * TradeLabels.cachedItems, with nameMode choosing the language. Price and quantity take input from
 * KeyboardOverlay instead of the system keyboard. onDialogClosed releases the dialog, and
 * applyCopiedPrice prefills the form once from a SessionStore entry.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import com.evvevik.ayers.response.ExchangeListResponse;
import com.evvevik.ayers.tradepage.callbacks.DialogListener;
import com.evvevik.ayers.tradepage.dialog.OrderConfirmDialog;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Trade order form used as tab content; its view is inflated from a layout and
 * returned by createTabContent.
 */
public final class TradeFormView implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener,
        AdapterView.OnItemSelectedListener, TabHost.TabContentFactory, DialogListener, KeyPressListener
{

    /**
     * Static, so it is shared by every TradeFormView instance. While it is non-null, a further
     * submit shows a toast instead of opening a second dialog; only onDialogClosed sets it back to
     * null.
     */
    private static OrderConfirmDialog orderDialog = null;

    /**
     * root view object for layout management
     */
    private View root = null;

    /**
     * Language mode used to pick the exchange display name
     */
    private byte nameMode = 2;

    /**
     * The root activity using the class
     */
    private Activity activity = null;

    /**
     * The top padding in dp
     */
    private int topPadding;
    /**
     * The Layout Inflater object for layout management
     */
    private LayoutInflater inflater = null;

    /**
     * EditText for input code
     */
    private EditText codeField = null;

    /**
     * EditText for input price
     */
    private EditText priceField = null;

    /**
     * EditText for input quantity
     */
    private EditText quantityField = null;

    /**
     * EditText for input stop price
     */
    private EditText stopPriceField = null;

    /**
     * The radio button for buy order type
     */
    private RadioButton buyRadio = null;

    /**
     * The radio button for sell order type
     */
    private RadioButton sellRadio = null;

    /**
     * Row holding the stop price input. onItemSelected hides it for the normal price type and
     * shows it for the two trigger types.
     */
    private TableRow priceRow = null;

    /**
     * Title text, set once in the constructor and again on each refreshLabels call.
     */
    private TextView titleView = null;

    /**
     * The adapter for price type selection
     */
    private ArrayAdapter<String> priceTypeAdapter = null;

    /**
     * The adapter for market type selection
     */
    private ArrayAdapter<String> symbolAdapter = null;

    /**
     * The public class constructor
     *
     * @param activity The root activity using the public class
     */
    public TradeFormView(Activity activity)
    {
        this.activity = activity;
        topPadding = 28;

        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent; createTabContent returns this same root on every call, so one
        // view instance serves the tab.
        this.root = inflater.inflate(R.layout.trade_form, null);

        RelativeLayout rl = (RelativeLayout) root.findViewById(R.id.top_layout);
        // Only the top edge is padded. The ternary gives 0 for a non-positive value, but
        // topPadding is 28 here, so the dp conversion always applies.
        rl.setPadding(0, topPadding > 0 ? AndroidHelper.dpToPx(activity, topPadding) : 0, 0, 0);

        this.titleView = (TextView) root.findViewById(R.id.title_text);
        this.titleView.setText(activity.getText(R.string.trade_title).toString());

        // Enable touch event to open the keyboard to manipulate the EditText
        this.codeField = (EditText) this.root.findViewById(R.id.code_input);
        this.codeField.setOnTouchListener(this);

        this.priceField = (EditText) this.root.findViewById(R.id.price_input);
        // Price gets a key listener for Enter and a touch listener that swaps in the overlay
        // keyboard.
        this.priceField.setOnKeyListener(this);
        this.priceField.setOnTouchListener(this);

        this.quantityField = (EditText) this.root.findViewById(R.id.quantity_input);
        this.quantityField.setOnTouchListener(this);

        this.stopPriceField = (EditText) this.root.findViewById(R.id.stop_price_input);
        // The stop price field clears on click and hides the keyboard on Enter, but has no touch
        // listener, so it keeps the system keyboard.
        this.stopPriceField.setOnClickListener(this);
        this.stopPriceField.setOnKeyListener(this);

        // Two radio button to select buy or sell order
        this.buyRadio = (RadioButton) this.root.findViewById(R.id.buy_radio);
        this.buyRadio.setOnClickListener(this);
        this.sellRadio = (RadioButton) this.root.findViewById(R.id.sell_radio);
        this.sellRadio.setOnClickListener(this);

        this.priceRow = (TableRow) this.root.findViewById(R.id.stop_price_row);

        // Spinner for market selection
        this.symbolSpinner = (Spinner) this.root.findViewById(R.id.market_spinner);
        // The market adapter starts empty and is filled only by populateSymbols, so readSymbol
        // returns null until that has run.
        symbolAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        symbolAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        symbolAdapter.clear();
        symbolSpinner.setAdapter(symbolAdapter);

        // Spinner for price type selection
        this.priceTypeSpinner = (Spinner) this.root.findViewById(R.id.price_type_spinner);
        priceTypeAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item);
        priceTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        priceTypeAdapter.clear();
        priceTypeSpinner.setAdapter(priceTypeAdapter);
        // Only the price type spinner has a selection listener; the market choice is read at
        // submit time instead.
        priceTypeSpinner.setOnItemSelectedListener(this);

        // Submit button for the order
        this.submitButton = (Button) this.root.findViewById(R.id.submit_button);
        this.submitButton.setOnClickListener(this);

    }

    /**
     * Consumes a one-shot Object[] stored under GLOBAL_TRADE_COPY_PRICE_OBJ: index 0 is the code,
     * 1 a buy flag, 2 an exchange code, 3 the quantity. The entry is removed before it is applied,
     * so it fills the form once. With no entry the form is cleared instead.
     */
    public final void applyCopiedPrice()
    {
        Object obj = SessionStore.getInstance().get("GLOBAL_TRADE_COPY_PRICE_OBJ");

        Object[] input = null;
        if (obj != null)
        {
            // A non-array value throws here, outside the try, before the entry is removed. An
            // array shorter than four elements throws inside the try and is only printed.
            input = (Object[]) obj;
            SessionStore.getInstance().remove("GLOBAL_TRADE_COPY_PRICE_OBJ");
        }

        if (input != null)
        {
            try
            {
                if (input[0] != null)
                {
                    this.codeField.setText((String) input[0]);
                }

                // A null flag counts as buy. performClick also runs onClick, so the form
                // background turns blue or red to match.
                if (input[1] == null || (Boolean) input[1])
                {
                    this.buyRadio.performClick();
                }
                else
                {
                    this.sellRadio.performClick();
                }

                if (input[2] != null)
                {
                    // findDisplayName turns the exchange code into the current-language label. The
                    // spinner moves only if that label is in the adapter, so an exchange skipped
                    // by populateSymbols, such as HKEX, leaves the selection unchanged.
                    if (this.symbolAdapter.getPosition(findDisplayName((String) input[2])) >= 0)
                    {
                        this.symbolSpinner.setSelection(this.symbolAdapter.getPosition(findDisplayName((String) input[2])));
                    }
                }

                if (input[3] != null)
                {
                    this.quantityField.setText((String) input[3]);
                }
                else
                {
                    // A missing quantity blanks the field rather than keeping the previous value.
                    this.quantityField.setText("");
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        else
        {
            // With nothing copied, every input is emptied and the price type resets.
            clearFields();
        }
    }

    /**
     * Re-reads the LANG preference, reapplies every label and rebuilds both spinners. The
     * constructor leaves both spinners empty, so this is what first fills them.
     */
    public final void refreshLabels()
    {
        // nameMode is set before populateSymbols below, so market names come out in the new
        // language: 2 picks the big5 name, 3 the gb name, and any other value the English name.
        nameMode = LanguageCodes.getLanguageId((short) PreferenceStore
                .getInt(activity, SessionToken.token, "LANG", 0));

        ((TextView) this.root.findViewById(R.id.order_type_label)).setText(R.string.order_type);
        ((TextView) this.root.findViewById(R.id.section_label)).setText(R.string.section_title);
        this.titleView.setText(activity.getText(R.string.trade_title).toString());
        this.buyRadio.setText(R.string.buy);
        this.sellRadio.setText(R.string.sell);
        ((TextView) this.root.findViewById(R.id.market_label)).setText(R.string.market);
        ((TextView) this.root.findViewById(R.id.price_label)).setText(R.string.price);
        ((TextView) this.root.findViewById(R.id.quantity_label)).setText(R.string.quantity);
        ((TextView) this.root.findViewById(R.id.code_label)).setText(R.string.stock_code);
        // Rebuilt from the current strings, which readPriceType and onItemSelected compare
        // against, so those comparisons keep working after a language switch.
        populatePriceTypes();
        populateSymbols();
        ((TextView) this.root.findViewById(R.id.stop_price_label)).setText(R.string.stop_price);
        this.submitButton.setText(R.string.submit);

        symbolSpinner.setPrompt(activity.getText(R.string.market));
        priceTypeSpinner.setPrompt(activity.getText(R.string.price_type));
    }

    /**
     * Returns the code text, or null after an invalid-code toast when the text is empty. The
     * thrown Exception only jumps to the toast path.
     */
    private String readCode()
    {
        String value = null;
        try
        {
            value = this.codeField.getText().toString();
            if (value == null || "".equals(value))
            {
                throw new Exception();
            }
        }
        catch (Exception ex)
        {
            value = null;
            AndroidHelper.showToast(this.activity,
                    activity.getText(R.string.invalid_code).toString());
        }
        return value;
    }

    /**
     * Parses the price. Unparsable or empty text shows a toast and returns -1, which fails
     * onClick's greater-than-zero check; "0" parses to 0 and fails that check without a toast.
     */
    private float readPrice()
    {
        float value = -1f;
        try
        {
            value = Float.valueOf(this.priceField.getText().toString());
        }
        catch (Exception ex)
        {
            AndroidHelper.showToast(this.activity, activity.getText(R.string.invalid_price).toString());
        }
        return value;
    }

    /**
     * Parses the quantity as an int. For example, "1.5" or "" fails to parse, shows a toast and
     * returns -1.
     */
    private int readQuantity()
    {
        int value = -1;
        try
        {
            value = Integer.valueOf(this.quantityField.getText().toString());
        }
        catch (Exception ex)
        {
            AndroidHelper.showToast(this.activity,
                    activity.getText(R.string.invalid_quantity).toString());
        }
        return value;
    }

    /**
     * Maps the selected market label back to an exchange code. Any exception, such as a null
     * selection or a null cache, is swallowed and yields null with no toast, so a bad market fails
     * submit silently.
     */
    private String readSymbol()
    {
        String value = null;
        try
        {
            value = findSymbolKey((String) this.symbolSpinner.getSelectedItem());
        }
        catch (Exception ex)
        {
        }
        return value;
    }

    /**
     * Returns -1 after a toast on failure. Callers require > 0 before opening the dialog.
     */
    private float readStopPrice()
    {
        float value = -1f;
        try
        {
            value = Float.valueOf(this.stopPriceField.getText().toString());
        }
        catch (Exception ex)
        {
            AndroidHelper.showToast(this.activity, activity.getText(R.string.invalid_price).toString());
        }
        return value;
    }

    /**
     * Maps the selected label to UT or DT. Any other label, including the normal type, yields an
     * empty string rather than null.
     */
    private String readPriceType()
    {
        String val = this.priceTypeSpinner.getSelectedItem().toString();
        if (activity.getText(R.string.price_type_up_trigger).equals(val))
        {
            return "UT";
        }
        else
        {
            if (activity.getText(R.string.price_type_down_trigger).equals(val))
            {
                return "DT";
            }
        }

        return "";
    }

    /**
     * Linear search over the cached exchanges that matches the label against all four name
     * variants, so it works whatever nameMode produced the label. The first match wins; no match
     * gives null.
     */
    private synchronized String findSymbolKey(String name)
    {
        for (ExchangeListResponse.Exchange eh : TradeLabels.cachedItems)
        {
            if (name.equals(eh.getBig5Name())
                    || name.equals(eh.getGbName())
                    || name.equals(eh.getEngName())
                    || name.equals(eh.getName()))
            {
                return eh.getExchangeCode();
            }
        }
        return null;
    }

    /**
     * Reverse of findSymbolKey: finds the exchange by code and returns its name for nameMode,
     * falling back to getName() when that name is null or empty. For example, nameMode 3 with an
     * empty gb name yields the generic name. An unknown code is returned unchanged.
     */
    private synchronized String findDisplayName(String name)
    {
        for (ExchangeListResponse.Exchange eh : TradeLabels.cachedItems)
        {
            if (eh.getExchangeCode().equals(name))
            {
                String display;
                switch (this.nameMode)
                {
                    case 2:
                        display = eh.getBig5Name();
                        break;
                    case 3:
                        display = eh.getGbName();
                        break;
                    default:
                        display = eh.getEngName();
                        break;
                }

                return display != null && !"".equals(display) ? display : eh.getName();
            }
        }
        return name;
    }

    @Override
    public final View createTabContent(String tag)
    {
        return root;
    }

    /**
     * Hides the system keyboard, using codeField's window token for the whole window, and also the
     * custom overlay.
     */
    public final void closeKeyboard()
    {
        hideKeyboard(this.codeField);
        KeyboardOverlay.getInstance().hide();
    }

    /**
     * HIDE_NOT_ALWAYS leaves a keyboard that was explicitly forced open still showing.
     */
    private void hideKeyboard(View view)
    {
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                view.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public final void onClick(View v)
    {
        if (v.equals(this.submitButton))
        {
            // Short-circuit order decides which toast appears: price is checked first, so with
            // both price and quantity invalid only the price toast shows. The market check gives
            // no toast on failure.
            if (readPrice() > 0f
                    && readSymbol() != null
                    && readQuantity() > 0
                    && readCode() != null
                    && readPriceType() != null)
            {
                // A dialog still held in the static field blocks a second submit until
                // onDialogClosed clears it.
                if (orderDialog == null)
                {
                    // The normal price type passes -1 as the stop price without reading the stop
                    // field. Trigger types read it and open the dialog only when it is above zero.
                    if ("".equals(readPriceType()))
                    {
                        // Each input is read again here, so the dialog gets the values as they are
                        // now. The order type is always passed as PL.
                        orderDialog =
                                new OrderConfirmDialog(
                                        activity,
                                        this,
                                        this.buyRadio.isChecked(),
                                        readSymbol(),
                                        readCode(),
                                        "PL",
                                        readPrice(),
                                        readQuantity(),
                                        readPriceType(),
                                        -1f);
                    }
                    else
                    {
                        float stopPrice = readStopPrice();
                        if (!(stopPrice > 0f))
                        {
                            return;
                        }
                        orderDialog =
                                new OrderConfirmDialog(
                                        activity,
                                        this,
                                        this.buyRadio.isChecked(),
                                        readSymbol(),
                                        readCode(),
                                        "PL",
                                        readPrice(),
                                        readQuantity(),
                                        readPriceType(),
                                        stopPrice);
                    }
                    // The reference stays set after show, which keeps later submits blocked until
                    // the dialog reports closing.
                    orderDialog.show();
                }
                else
                {
                    // The toast text is a literal rather than a string resource, so it does not
                    // follow the language setting.
                    AndroidHelper.showToast(this.activity, "Press Too Fast");
                    return;
                }
            }
        }

        // Change background color when buy is selected
        else
            if (v.equals(this.buyRadio))
            {
                ((ScrollView) root.findViewById(R.id.form_scroll)).setBackgroundColor(Color.BLUE);
                ((RelativeLayout) root.findViewById(R.id.form_layout)).setBackgroundColor(Color.BLUE);
            }

            // Change background color when sell is selected
            else
                if (v.equals(this.sellRadio))
                {
                    ((ScrollView) root.findViewById(R.id.form_scroll)).setBackgroundColor(Color.RED);
                    ((RelativeLayout) root.findViewById(R.id.form_layout)).setBackgroundColor(Color.RED);
                }
                else
                    if (v.equals(this.codeField))
                    {
                        this.codeField.setText("");
                    }
                    else
                        if (v.equals(this.priceField))
                        {
                            this.priceField.setText("");
                        }
                        else
                            if (v.equals(this.quantityField))
                            {
                                this.quantityField.setText("");
                            }
                            else
                                if (v.equals(this.stopPriceField))
                                {
                                    // Clicking the stop price field empties it before new input.
                                    this.stopPriceField.setText("");
                                }
    }

    /**
     * Item order matters: index 0 is the normal type, which clearFields selects and which makes
     * onItemSelected hide the stop price row. Labels are added in the current language only.
     */
    public final void populatePriceTypes()
    {
        this.priceTypeAdapter.clear();
        this.priceTypeAdapter.notifyDataSetChanged();

        this.priceTypeAdapter.add(activity.getText(R.string.price_type_normal).toString());
        this.priceTypeAdapter.add(activity.getText(R.string.price_type_up_trigger).toString());
        this.priceTypeAdapter.add(activity.getText(R.string.price_type_down_trigger).toString());

        this.priceTypeAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the market list from the cached exchanges in nameMode's language, skipping HKEX and
     * SH-A. While the cache is null it does nothing and leaves the old list in place.
     */
    public final void populateSymbols()
    {
        if (TradeLabels.cachedItems != null)
        {
            symbolAdapter.clear();
            symbolAdapter.notifyDataSetChanged();

            String display;
            for (int i = 0, j = TradeLabels.cachedItems.size(); i < j; i++)
            {
                ExchangeListResponse.Exchange eh = TradeLabels.cachedItems.get(i);
                if ("HKEX".equals(eh.getExchangeCode()) || "SH-A".equals(eh.getExchangeCode()))
                {
                    continue;
                }

                switch (this.nameMode)
                {
                    case 2:
                        display = eh.getBig5Name();
                        break;
                    case 3:
                        display = eh.getGbName();
                        break;
                    default:
                        display = eh.getEngName();
                        break;
                }

                // A null or empty localized name falls back to getName(); for example, nameMode 2
                // with an empty big5 name shows the generic name.
                display = display != null && !"".equalsIgnoreCase(display) ? display : eh.getName();
                symbolAdapter.add(display);
            }
            symbolAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Empties all four inputs and selects price type 0. The selection is skipped while the adapter
     * is empty, because there is no item 0 yet.
     */
    public final void clearFields()
    {
        this.priceField.setText("");
        this.quantityField.setText("");
        this.stopPriceField.setText("");
        this.codeField.setText("");
        if (this.priceTypeAdapter != null && this.priceTypeAdapter.getCount() != 0)
        {
            if (this.priceTypeSpinner != null)
            {
                // Moving to item 0 lets onItemSelected hide the stop price row if a trigger type
                // was selected before.
                this.priceTypeSpinner.setSelection(0, true);
            }
        }
    }

    @Override
    public final boolean onKey(View view, int key, KeyEvent event)
    {
        // Only an Enter key-down on a form field is consumed, after hiding the system keyboard;
        // every other key passes through. Of these fields, only price and stop price register this
        // listener.
        if ((view.equals(this.codeField)
                || view.equals(this.priceField)
                || view.equals(this.quantityField)
        || view.equals(this.stopPriceField))
                && key == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            hideKeyboard(view);
            return true;
        }
        return false;
    }

    @Override
    public final void onDialogClosed(boolean keepInput)
    {
        if (orderDialog != null)
        {
            orderDialog.dismiss();
            orderDialog = null;
        }

        if (!keepInput)
        {
            clearFields();
        }
    }

    /**
     * The button for submitting the order
     */
    private Button submitButton = null;


    /**
     * Market spinner; readSymbol converts its selected label back to an exchange code.
     */
    private Spinner symbolSpinner = null;

    /**
     * Price type spinner; populatePriceTypes fills its labels and onItemSelected reacts to its
     * changes.
     */
    private Spinner priceTypeSpinner = null;

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
    {
        // The listener is attached only to the price type spinner, but the check keeps any other
        // source from changing the stop price row.
        boolean ptSpinner = this.priceTypeSpinner.equals(parent);
        try
        {
            if (ptSpinner)
            {
                String val = (String) this.priceTypeSpinner.getItemAtPosition(pos);
                // Compared against the current resource string; the normal label hides the stop
                // row and the keyboard, and any other label shows the row. Any exception is
                // ignored.
                if (val.equals(activity.getText(R.string.price_type_normal).toString()))
                {
                    this.priceRow.setVisibility(TableRow.GONE);
                    hideKeyboard(parent);
                }
                else
                {
                    this.priceRow.setVisibility(TableRow.VISIBLE);
                }
            }
        }
        catch (Exception ex)
        {
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent)
    {
    }

    @Override
    public final void onKeyPress(View view, byte val)
    {
        // Key values 15 and 11 from the overlay close it; every other value is ignored here.
        if (val == 15 || val == 11)
        {
            KeyboardOverlay.getInstance().hide(); // close overlay
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Touching the code field clears it and hides the overlay, and returns false so the touch
        // still reaches the field and the system keyboard can open.
        if (view.equals(this.codeField))
        {
            this.codeField.setText("");
            KeyboardOverlay.getInstance().hide();
        }
        else
        {
            if (view.equals(this.priceField))
            {
                // The input type is TYPE_NULL only while the touch is delivered, so the field
                // takes focus and the cursor without raising the system keyboard. Restoring the
                // old type keeps the field's configured input. Returning true consumes the event.
                int oldType = this.priceField.getInputType();
                hideKeyboard(view); // hide the keyboard
                this.priceField.setInputType(InputType.TYPE_NULL); // disable the native keyboard
                this.priceField.onTouchEvent(motionEvent);
                this.priceField.setInputType(oldType); // restore the input type
                // The overlay opens bound to this field, with mode 3 for price here and mode 2 for
                // quantity below.
                KeyboardOverlay.getInstance().showForActivity(activity, this, priceField,
                        (short) 3);
                return true;
            }
            else
            {
                if (view.equals(this.quantityField))
                {
                    int oldType = this.quantityField.getInputType();
                    hideKeyboard(view); // hide the keyboard
                    this.quantityField.setInputType(InputType.TYPE_NULL); // disable the native keyboard
                    this.quantityField.onTouchEvent(motionEvent);
                    this.quantityField.setInputType(oldType); // restore the input type
                    KeyboardOverlay.getInstance().showForActivity(activity, this, quantityField,
                            (short) 2);
                    return true;
                }
            }
        }
        return false;
    }

}
