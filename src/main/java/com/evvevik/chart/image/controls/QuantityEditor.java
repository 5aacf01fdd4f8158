/*
 * Edits up to three numeric settings for one chart option, chosen by a mode byte and a key string,
 * inside a translucent popup. setMode and setKey both call refreshFields, which acts only once the
 * key is non-null and the mode is above 1; it shows as many rows as ChartConstants holds defaults
 * for the key (intervalOptions in mode 2, parameterOptions in mode 3). loadValues fills the fields
 * from ChartConfig's stored lists, and the load button fills them from the ChartConstants
 * defaults. Confirm checks the visible rows and writes the fields into getDefaultOptions (mode 2)
 * or getAlternateOptions (mode 3) before notifying both listeners. Text fields open keypad dialogs
 * instead of the soft keyboard, and results return through onValue. The minus and plus buttons
 * step values by 1 or by 0.01.
 */
package com.evvevik.chart.image.controls;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import com.evvevik.chart.image.listener.ChartCallback;
import com.evvevik.chart.image.listener.StateListener;
import com.evvevik.chart.image.constants.ChartConstants;
import com.evvevik.chart.image.config.ChartConfig;
import com.evvevik.chart.image.view.keypad.KeypadDialog;
import com.evvevik.chart.image.view.keypad.dialog.DecimalKeypadDialog;
import com.evvevik.chart.image.view.keypad.dialog.SimpleKeypadDialog;
import com.evvevik.chart.image.view.keypad.listener.KeypadListener;

public final class QuantityEditor implements View.OnClickListener, View.OnTouchListener, KeypadListener
{
    private View popupView = null;
    private LayoutInflater inflater = null;
    private ChartCallback callback = null;
    private StateListener stateListener = null;
    private Button confirmButton = null;
    private Button loadButton = null;
    private TextView label1 = null;
    private Button decrementButton1 = null;
    private EditText valueField1 = null;
    private Button incrementButton1 = null;
    private TextView label2 = null;
    private Button decrementButton2 = null;
    private EditText valueField2 = null;
    private Button incrementButton2 = null;
    private TextView label3 = null;
    private Button decrementButton3 = null;
    private EditText valueField3 = null;
    private Button incrementButton3 = null;
    /**
     * Stays -1 until setMode; refreshFields does nothing while the mode is 1 or lower.
     */
    private byte mode = -1;
    private String key = null;
    /**
     * Number of visible rows; it drives which rows confirm validates and which rows the step
     * buttons change. It stays -1 until refreshFields computes it.
     */
    private int count = -1;

    private Activity activity = null;
    /**
     * The keypad currently open, if any; confirm and load both dismiss it.
     */
    private KeypadDialog dialog = null;

    public QuantityEditor(Activity activity, StateListener stateListener, ChartCallback callback)
    {
        this.stateListener = stateListener;
        this.callback = callback;
        this.activity = activity;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.quantity_editor, null);
        // 200 out of 255, so the background is partly see-through.
        popupView.getBackground().setAlpha(200);
        popupView.setOnTouchListener(this);

        confirmButton = (Button) popupView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);

        loadButton = (Button) popupView.findViewById(R.id.load_button);
        loadButton.setOnClickListener(this);

        label1 = (TextView) popupView.findViewById(R.id.param1_label);
        decrementButton1 = (Button) popupView.findViewById(R.id.param1_decrement);
        decrementButton1.setOnClickListener(this);

        valueField1 = (EditText) popupView.findViewById(R.id.param1_value);
        // TYPE_NULL keeps the soft keyboard from opening, so values arrive only through the keypad
        // dialogs started in onTouch or through the buttons.
        valueField1.setInputType(InputType.TYPE_NULL);
        valueField1.setOnTouchListener(this);

        incrementButton1 = (Button) popupView.findViewById(R.id.param1_increment);
        incrementButton1.setOnClickListener(this);

        label2 = (TextView) popupView.findViewById(R.id.param2_label);
        decrementButton2 = (Button) popupView.findViewById(R.id.param2_decrement);
        decrementButton2.setOnClickListener(this);

        valueField2 = (EditText) popupView.findViewById(R.id.param2_value);
        valueField2.setInputType(InputType.TYPE_NULL);
        valueField2.setOnTouchListener(this);

        incrementButton2 = (Button) popupView.findViewById(R.id.param2_increment);
        incrementButton2.setOnClickListener(this);

        label3 = (TextView) popupView.findViewById(R.id.param3_label);
        decrementButton3 = (Button) popupView.findViewById(R.id.param3_decrement);
        decrementButton3.setOnClickListener(this);

        valueField3 = (EditText) popupView.findViewById(R.id.param3_value);
        valueField3.setInputType(InputType.TYPE_NULL);
        valueField3.setOnTouchListener(this);

        incrementButton3 = (Button) popupView.findViewById(R.id.param3_increment);
        incrementButton3.setOnClickListener(this);
    }

    public void setKey(String key)
    {
        this.key = key;
        // The order of setKey and setMode does not matter; whichever comes second lets
        // refreshFields do its work.
        refreshFields();
    }

    // Shows as many parameter rows as the selected option has values
    private void refreshFields()
    {
        if (this.key != null && this.mode > 1)
        {
            switch (this.mode)
            {
                case 2:
                    this.count = ChartConstants.intervalOptions.get(this.key).length;
                    break;
                case 3:
                    try
                    {
                        // A key with no parameterOptions entry throws here, and the catch turns
                        // that into 0 visible rows.
                        this.count = ChartConstants.parameterOptions.get(this.key).length;
                    }
                    catch (NullPointerException ex)
                    {
                        this.count = 0;
                    }
                    break;
                default:
                    break;
            }

            // Rows cascade: each row shows only if count exceeds its index. For example, count 2
            // shows rows 1 and 2 and hides row 3; count 0 hides all three. A mode above 3 leaves
            // count at its previous value.
            if (this.count > 0) { setRow1Visible(true); }
            else
            {
                setRow1Visible(false);
                setRow2Visible(false);
                setRow3Visible(false);
            }

            if (this.count > 1) { setRow2Visible(true); }
            else
            {
                setRow2Visible(false);
                setRow3Visible(false);
            }

            if (this.count > 2) { setRow3Visible(true); }
            else
            {
                setRow3Visible(false);
            }
        }
    }

    public void setMode(byte mode)
    {
        this.mode = mode;
        refreshFields();
    }

    /*
     * Returns the view that will be used to show the popup
     */
    public View getPopupView()
    {
        return popupView;
    }

    private void dismissDialog()
    {
        // Any failure while dismissing is swallowed, and the reference is cleared only when
        // dismiss succeeds.
        if (this.dialog != null) { try { this.dialog.dismiss(); this.dialog = null; } catch (Exception ex) {} }
    }

    private void showKeypad(EditText receiver, int titleResource)
    {
        // The dialog is two fifths of the screen width and 96% of its height. On a 1080×1920
        // screen that is 432 × 1843 pixels (1920 − 76.8, truncated).
        this.dialog = new DecimalKeypadDialog(activity,
                receiver,
                this,
                titleResource,
                activity.getResources().getDisplayMetrics().widthPixels * 2 / 5, (int)(activity.getResources().getDisplayMetrics().heightPixels - activity.getResources().getDisplayMetrics().heightPixels * 0.04));
        this.dialog.show();
    }

    private void showPicker(EditText receiver, int titleResource)
    {
        // Same size as the decimal keypad; the receiver field gets the picked value through
        // onValue.
        this.dialog = new SimpleKeypadDialog(activity,
                receiver,
                this,
                titleResource, 10,
                activity.getResources().getDisplayMetrics().widthPixels * 2 / 5, (int)(activity.getResources().getDisplayMetrics().heightPixels - activity.getResources().getDisplayMetrics().heightPixels * 0.04));
        this.dialog.show();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
            // Only ACTION_DOWN opens a dialog. The field is emptied first, so an empty field with
            // no chosen value leaves nothing behind (onValue ignores empty results).
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                if (view.equals(valueField1))
                {
                    valueField1.getText().clear();
                    // Row 1 gets the decimal keypad only for mode 2 with key "4", and row 2 only
                    // for mode 2 with key "4" or "5". These are the same cases in which onClick
                    // steps by 0.01.
                    if (this.mode == 2 && "4".equals(this.key)) { showKeypad(valueField1, R.string.param1_title); }
                    else { showPicker(valueField1, R.string.param1_title); }
                    return true;
                }

                if (view.equals(valueField2))
                {
                    valueField2.getText().clear();
                    if (this.mode == 2 && ("4".equals(this.key) || "5".equals(this.key))) { showKeypad(valueField2, R.string.param2_title); }
                    else { showPicker(valueField2, R.string.param2_title); }
                    return true;
                }

                if (view.equals(valueField3))
                {
                    valueField3.getText().clear();
                    // Row 3 always uses the simple picker, and its buttons always step by whole
                    // numbers.
                    showPicker(valueField3, R.string.param3_title);
                    return true;
                }

            }

            // Touches that open no dialog count as handled only on the popup root.
            return (view.equals(popupView));
    }

    @Override
    public void onClick(View view)
    {
        int tempI1 = -1; int tempI2 = -1;

        float tempD1 = -1; float tempD2 = -1;

        if (view.equals(confirmButton))
        {
            // Only visible rows must hold a positive number. For example, with count 2, fields 1
            // and 2 must be positive and field 3 is not checked; with count 0 or -1, nothing is
            // checked.
            if ((this.isPositiveValue(valueField1) || count <= 0) && (this.isPositiveValue(valueField2) || count < 2) && (this.isPositiveValue(valueField3) || count < 3))
            {
                String setting1 = valueField1.getText().toString();
                String setting2 = valueField2.getText().toString();
                String setting3 = valueField3.getText().toString();

                /*
                 * Store the edited settings
                 */

                switch (this.mode)
                {
                    case 2:

                        // Each index gets its own try, so a missing list or an index past the
                        // list's end skips only that one write. An empty field keeps the stored
                        // value at that index.
                        try
                        {
                            if (setting1 != null && setting1.length() > 0)
                            {
                                ChartConfig.getInstance().getDefaultOptions(key).set(0, setting1);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (setting2 != null && setting2.length() > 0)
                            {
                                ChartConfig.getInstance().getDefaultOptions(key).set(1, setting2);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (setting3 != null && setting3.length() > 0)
                            {
                                ChartConfig.getInstance().getDefaultOptions(key).set(2, setting3);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        break;

                    case 3:

                        try
                        {
                            if (setting1 != null && setting1.length() > 0)
                            {
                                ChartConfig.getInstance().getAlternateOptions(key).set(0, setting1);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (setting2 != null && setting2.length() > 0)
                            {
                                ChartConfig.getInstance().getAlternateOptions(key).set(1, setting2);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        try
                        {
                            if (setting3 != null && setting3.length() > 0)
                            {
                                ChartConfig.getInstance().getAlternateOptions(key).set(2, setting3);
                            }
                        }
                        catch (Exception ex)
                        {
                        }

                        break;

                    default:
                        break;
                }

                // Listener order is state 2, then callback mode 2, then state 2 again, and the
                // open keypad is dismissed only after all three.
                stateListener.onStateChanged((byte) 2);

                callback.onModeChanged((byte) 2);

                stateListener.onStateChanged((byte) 2);

                this.dismissDialog();
            }
            else { Toast.makeText(activity, activity.getText(R.string.invalid_input_message).toString(), Toast.LENGTH_LONG).show(); }
        }
        else if (view.equals(loadButton))
        {
            // The built-in defaults are copied into the fields only and are not stored until
            // confirm. Entries that are missing stay null, and setText(null) empties that field.
            String tempS1 = null; String tempS2 = null; String tempS3 = null;

            switch (this.mode)
            {
                case 2:
                    try { tempS1 = ChartConstants.intervalOptions.get(this.key)[0]; } catch (Exception ex) {}
                    try { tempS2 = ChartConstants.intervalOptions.get(this.key)[1]; } catch (Exception ex) {}
                    try { tempS3 = ChartConstants.intervalOptions.get(this.key)[2]; } catch (Exception ex) {}
                    break;

                case 3:
                    try { tempS1 = ChartConstants.parameterOptions.get(this.key)[0]; } catch (Exception ex) {}
                    try { tempS2 = ChartConstants.parameterOptions.get(this.key)[1]; } catch (Exception ex) {}
                    try { tempS3 = ChartConstants.parameterOptions.get(this.key)[2]; } catch (Exception ex) {}
                    break;

                default:
                    break;
            }

            valueField1.setText(tempS1);
            valueField2.setText(tempS2);
            valueField3.setText(tempS3);

            this.dismissDialog();
        }
        else
        {
            // A step button acts only when its row is visible and its field is not empty.
            if (this.count > 0 && valueField1.getText().length() > 0)
            {
                if (view.equals(decrementButton1))
                {
                    if (this.mode == 2 && "4".equals(this.key))
                    {
                        try
                        {
                            tempD1 = Float.valueOf(valueField1.getText().toString());
                            // Subtracts 0.01 only when the value is at least 0.01, so it cannot go
                            // below zero; for example, "0.05" becomes "0.04". Locale.US makes the
                            // decimal separator a dot.
                            tempD1 = (tempD1 >= 0.01f) ? (tempD1 - 0.01f) : tempD1;
                            valueField1.setText(String.format(Locale.US, "%.02f", tempD1));
                        }
                        catch (Exception ex) {}
                    }
                    else
                    {
                        try
                        {
                            tempI1 = Integer.valueOf(valueField1.getText().toString());
                            // Stops at zero, so "3" becomes "2" and "0" stays "0". Text that is
                            // not an integer, such as "1.5", fails to parse, and the field is left
                            // unchanged.
                            tempI1 = (tempI1 > 0) ? (tempI1 - 1) : tempI1;
                            valueField1.setText(String.valueOf(tempI1));
                        }
                        catch (Exception ex) {}
                    }
                }
                else if (view.equals(incrementButton1))
                {
                    if (this.mode == 2 && "4".equals(this.key))
                    {
                        try
                        {
                            tempD1 = Float.valueOf(valueField1.getText().toString());
                            // Has no upper bound, and the sum is rounded to two decimals when
                            // shown.
                            tempD1 = tempD1 + 0.01f;
                            valueField1.setText(String.format(Locale.US, "%.02f", tempD1));
                        }
                        catch (Exception ex) {}
                    }
                    else
                    {
                        try
                        {
                            tempI1 = Integer.valueOf(valueField1.getText().toString());
                            tempI1++;
                            valueField1.setText(String.valueOf(tempI1));
                        }
                        catch (Exception ex) {}
                    }
                }
            }

            if (this.count > 1 && valueField2.getText().length() > 0)
            {
                if (view.equals(decrementButton2))
                {
                    if (this.mode == 2 && ("4".equals(this.key) || "5".equals(this.key)))
                    {
                        try
                        {
                            tempD2 = Float.valueOf(valueField2.getText().toString());
                            tempD2 = (tempD2 >= 0.01f) ? (tempD2 - 0.01f) : tempD2;
                            valueField2.setText(String.format(Locale.US, "%.02f", tempD2));
                        }
                        catch (Exception ex) {}
                    }
                    else
                    {
                        try
                        {
                            tempI2 = Integer.valueOf(valueField2.getText().toString());
                            tempI2 = (tempI2 > 0) ? (tempI2 - 1) : tempI2;
                            valueField2.setText(String.valueOf(tempI2));
                        }
                        catch (Exception ex) {}
                    }
                }
                else if (view.equals(incrementButton2))
                {
                    if (this.mode == 2 && ("4".equals(this.key) || "5".equals(this.key)))
                    {
                        try
                        {
                            tempD2 = Float.valueOf(valueField2.getText().toString());
                            tempD2 = tempD2 + 0.01f;
                            valueField2.setText(String.format(Locale.US, "%.02f", tempD2));
                        }
                        catch (Exception ex) {}
                    }
                    else
                    {
                        try
                        {
                            tempI2 = Integer.valueOf(valueField2.getText().toString());
                            tempI2++;
                            valueField2.setText(String.valueOf(tempI2));
                        }
                        catch (Exception ex) {}
                    }
                }
            }

            if (this.count > 2 && valueField3.getText().length() > 0)
            {
                if (view.equals(decrementButton3))
                {
                    try
                    {
                        // Reuses tempI2; row 3 always parses and steps as an integer.
                        tempI2 = Integer.valueOf(valueField3.getText().toString());
                        tempI2 = (tempI2 > 0) ? (tempI2 - 1) : tempI2;
                        valueField3.setText(String.valueOf(tempI2));
                    }
                    catch (Exception ex) {}
                }
                else if (view.equals(incrementButton3))
                {
                    try
                    {
                        tempI2 = Integer.valueOf(valueField3.getText().toString());
                        tempI2++;
                        valueField3.setText(String.valueOf(tempI2));
                    }
                    catch (Exception ex) {}
                }
            }
        }
    }

    private synchronized boolean isPositiveValue(EditText editText)
    {
        boolean result = false;
        try
        {
            // True only for non-empty text that parses as a double above zero: "0.01" passes,
            // while "0", "-2" and "abc" fail because the parse error is caught.
            if (editText.getText().length() > 0 && !(Double.valueOf(editText.getText().toString()) <= 0)) result = true;
        }
        catch (Exception ex)
        {

        }
        return result;
    }

    /**
     * Call this after setMode and setKey. Stored entries that are missing or null leave that
     * field's current text as it is, unlike the load button, which empties it.
     */
    public void loadValues()
    {
        String tempS1 = null; String tempS2 = null; String tempS3 = null;

        switch (this.mode)
        {
            case 2:
                try { tempS1 = (String) ChartConfig.getInstance().getDefaultOptions(this.key).get(0); } catch (Exception ex) {}
                try { tempS2 = (String) ChartConfig.getInstance().getDefaultOptions(this.key).get(1); } catch (Exception ex) {}
                try { tempS3 = (String) ChartConfig.getInstance().getDefaultOptions(this.key).get(2); } catch (Exception ex) {}
                break;

            case 3:
                try { tempS1 = (String) ChartConfig.getInstance().getAlternateOptions(this.key).get(0); } catch (Exception ex) {}
                try { tempS2 = (String) ChartConfig.getInstance().getAlternateOptions(this.key).get(1); } catch (Exception ex) {}
                try { tempS3 = (String) ChartConfig.getInstance().getAlternateOptions(this.key).get(2); } catch (Exception ex) {}
                break;

            default:
                break;
        }

        if (tempS1 != null) { valueField1.setText(tempS1); }
        if (tempS2 != null) { valueField2.setText(tempS2); }
        if (tempS3 != null) { valueField3.setText(tempS3); }
    }


    private void setRow1Visible(boolean visble)
    {
        if (visble)
        {
            label1.setVisibility(View.VISIBLE);
            decrementButton1.setVisibility(View.VISIBLE);
            valueField1.setVisibility(View.VISIBLE);
            incrementButton1.setVisibility(View.VISIBLE);
        }
        else
        {
            // INVISIBLE hides a row but keeps its space, so the rows below do not move up.
            label1.setVisibility(View.INVISIBLE);
            decrementButton1.setVisibility(View.INVISIBLE);
            valueField1.setVisibility(View.INVISIBLE);
            incrementButton1.setVisibility(View.INVISIBLE);
        }
    }

    private void setRow2Visible(boolean visble)
    {
        if (visble)
        {
            label2.setVisibility(View.VISIBLE);
            decrementButton2.setVisibility(View.VISIBLE);
            valueField2.setVisibility(View.VISIBLE);
            incrementButton2.setVisibility(View.VISIBLE);
        }
        else
        {
            label2.setVisibility(View.INVISIBLE);
            decrementButton2.setVisibility(View.INVISIBLE);
            valueField2.setVisibility(View.INVISIBLE);
            incrementButton2.setVisibility(View.INVISIBLE);
        }
    }

    private void setRow3Visible(boolean visble)
    {
        if (visble)
        {
            label3.setVisibility(View.VISIBLE);
            decrementButton3.setVisibility(View.VISIBLE);
            valueField3.setVisibility(View.VISIBLE);
            incrementButton3.setVisibility(View.VISIBLE);
        }
        else
        {
            label3.setVisibility(View.INVISIBLE);
            decrementButton3.setVisibility(View.INVISIBLE);
            valueField3.setVisibility(View.INVISIBLE);
            incrementButton3.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKey(View view, KeypadDialog.Key key) { }

    @Override
    public void onValue(View view, String value)
    {
        // Null or empty results are dropped, leaving the field as onTouch cleared it.
        if (value == null || value.isEmpty()) { return; }

        if (view.equals(valueField1)) {
            valueField1.setText(value);
        } else if (view.equals(valueField2)) {
            valueField2.setText(value);
        } else if (view.equals(valueField3)) {
            valueField3.setText(value);
        } else { return; }

        if (view.equals(valueField1) || view.equals(valueField2) || view.equals(valueField3))
        {
            // The value stays in the field even when it is not positive; the toast warns now, and
            // confirm will refuse it later.
            if (!isPositiveValue((EditText)view))
            {
                Toast.makeText(activity, activity.getText(R.string.invalid_input_message).toString(),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
