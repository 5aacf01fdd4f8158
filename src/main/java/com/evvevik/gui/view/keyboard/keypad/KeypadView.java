/*
 * Inflates an on-screen keypad and copies each key press into two buffers: the bound target field
 * and the keypad's own display field. Callers first bind a target, a listener and an input type
 * through the setters; the overlay's binding step does this before it makes the view visible.
 * Key-downs then append digits, "000" or a single decimal point, delete the last character, or
 * clear both buffers. Every key is reported to the listener as a byte code from 0 to 15. The done
 * key hands control to the shared overlay, whose hide unbinds the target and listener and removes
 * this view.
 */
package com.evvevik.gui.view.keyboard.keypad;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;

/**
 * Object to represent a view of a keypad
 */

public final class KeypadView implements android.view.View.OnClickListener, android.view.View.OnLongClickListener, android.view.View.OnTouchListener {

    /**************************************/
    /* ATTRIBUTES */
    /**************************************/
    private KeyPressListener listener = null;
    /**
     * The eleven digit buttons, including the triple-zero key, are matched by reference in
     * onTouch. Their inserted text comes from that code, not from the button labels.
     */
    private Button key1 = null;
    private Button key2 = null;
    private Button key3 = null;
    private Button key4 = null;
    private Button key5 = null;
    private Button key6 = null;
    private Button key7 = null;
    private Button key8 = null;
    private Button key9 = null;
    private Button key0 = null;
    private Button key000 = null;
    private Button clearButton = null;
    private Button decimalButton = null;
    private ImageButton doneButton = null;
    private ImageButton backspaceButton = null;
    private ImageButton hideButton = null;
    /**
     * Null until a field is bound, and null again after the overlay hides the keypad. While it is
     * null, onTouch consumes key-downs without editing anything.
     */
    private EditText targetField = null;
    private View rootView = null;

    /**
     * Stays -1 until setInputType is called. The decimal key compares it only with
     * InputType.TYPE_CLASS_NUMBER, so any other value, including -1, lets a point be typed.
     */
    private short inputType = -1;
    /**
     * Mirror of the target's text shown inside the keypad layout. It receives the target's input
     * filters when a target is bound.
     */
    private EditText displayField = null;

    /**************************************/
    /* CONSTRUCTOR */
    /**************************************/
    public KeypadView(Context context) {
        // Create new root view
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the view stays detached until a host adds it. The overlay
        // adds it as content view with bottom gravity.
        this.rootView = inflater.inflate(R.layout.keypad, null);
        // A click listener makes the root clickable. Touches on the keypad background are taken
        // here instead of reaching views beneath it, and onClick then ignores them.
        this.rootView.setOnClickListener(this);

        // Bind keys to listener
        this.key1 = (Button) this.rootView.findViewById(R.id.key1);
        this.key1.setOnTouchListener(this);

        this.key2 = (Button) this.rootView.findViewById(R.id.key2);
        this.key2.setOnTouchListener(this);

        this.key3 = (Button) this.rootView.findViewById(R.id.key3);
        this.key3.setOnTouchListener(this);

        this.key4 = (Button) this.rootView.findViewById(R.id.key4);
        this.key4.setOnTouchListener(this);

        this.key5 = (Button) this.rootView.findViewById(R.id.key5);
        this.key5.setOnTouchListener(this);

        this.key6 = (Button) this.rootView.findViewById(R.id.key6);
        this.key6.setOnTouchListener(this);

        this.key7 = (Button) this.rootView.findViewById(R.id.key7);
        this.key7.setOnTouchListener(this);

        this.key8 = (Button) this.rootView.findViewById(R.id.key8);
        this.key8.setOnTouchListener(this);

        this.key9 = (Button) this.rootView.findViewById(R.id.key9);
        this.key9.setOnTouchListener(this);

        this.key0 = (Button) this.rootView.findViewById(R.id.key0);
        this.key0.setOnTouchListener(this);

        this.key000 = (Button) this.rootView.findViewById(R.id.key000);
        this.key000.setOnTouchListener(this);

        this.doneButton = (ImageButton) this.rootView.findViewById(R.id.done);
        this.doneButton.setOnTouchListener(this);

        this.backspaceButton = (ImageButton) this.rootView.findViewById(R.id.backspace);
        this.backspaceButton.setOnTouchListener(this);
        // Backspace is the only key with a long-click listener. onTouch returns false on key-down,
        // so the button's own press tracking still runs and can raise onLongClick.
        this.backspaceButton.setOnLongClickListener(this);

        this.clearButton = (Button) this.rootView.findViewById(R.id.clear);
        this.clearButton.setOnTouchListener(this);

        this.decimalButton = (Button) this.rootView.findViewById(R.id.decimal);
        this.decimalButton.setOnTouchListener(this);

        this.hideButton = (ImageButton) this.rootView.findViewById(R.id.hide);
        this.hideButton.setOnTouchListener(this);

        // The display field gets no listeners; only this class writes to it.
        this.displayField = (EditText) this.rootView.findViewById(R.id.display);

        // Set default state to hide keypad
        this.rootView.setVisibility(View.GONE);
    }

    /**************************************/
    /* SETTERS */
    /**************************************/
    /**
     * Set the text contained within the display field.
     * 
     * @param text the text with which to set the display field.
     */
    public final void setDisplayText(String text) {
        // Replaces the whole display buffer. The overlay passes the target's current text when
        // binding, so both buffers start equal and later end-offset edits line up.
        this.displayField.setText(text);
    }

    /**
     * Set the text field which this keypad is binded to.
     * 
     * @param target the field receiving the key input.
     */
    public final void setTargetField(EditText target) {
        this.targetField = target;
        if (this.targetField != null) {
            // Update the display field to have the same input filters
            InputFilter[] filters = this.targetField.getFilters();
            // With the same filters, both buffers reject the same input, for example text beyond a
            // length limit.
            this.displayField.setFilters(filters);
        }
    }

    /**
     * Set the listener object to handle key press events.
     * 
     * @param listener the listener object.
     */
    public final void setListener(KeyPressListener listener) {
        // Set listener
        this.listener = listener;
    }

    /**
     * Set the input type of the bound field
     * 
     * @param inputType the input type.
     */
    public final void setInputType(short inputType) {
        // Only stored here; it is read when the decimal key is pressed.
        this.inputType = inputType;
    }

    /**************************************/
    /* GETTERS */
    /**************************************/
    /**
     * Retrieve the view object associated with this keypad.
     * 
     * @return the view object.
     */
    public final View getView() {
        // The host must add this view itself. It starts GONE, and the overlay makes it visible
        // when binding.
        return this.rootView;
    }

    /**************************************/
    /* INTERFACE OVERRIDES */
    /**************************************/
    @Override
    public final void onClick(View view) {
        // Trap and ignore all click events
        if (view.equals(this.rootView)) {
            // Nothing to do here except trap the call
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Text changes only on ACTION_DOWN, so a key acts once per press, at touch time rather
        // than on release.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (this.targetField != null) {
                // Obtain reference to text buffers
                Editable textbufferDisplay = this.displayField.getText();
                // len comes from the target buffer and is used as the end offset for both buffers.
                // This relies on binding having given them the same text.
                Editable textbufferActual = this.targetField.getText();

                // Get length of text
                int len = textbufferActual.length();

                // Assign key actions
                if (view == this.key1) {
                    this.targetField.getText().insert(len, "1");
                    textbufferDisplay.insert(len, "1");
                    this.listener.onKeyPress(this.targetField, (byte) 1);
                }
                else if (view == this.key2) {
                    this.targetField.getText().insert(len, "2");
                    textbufferDisplay.insert(len, "2");
                    this.listener.onKeyPress(this.targetField, (byte) 2);
                }
                else if (view == this.key3) {
                    this.targetField.getText().insert(len, "3");
                    textbufferDisplay.insert(len, "3");
                    this.listener.onKeyPress(this.targetField, (byte) 3);
                }
                else if (view == this.key4) {
                    this.targetField.getText().insert(len, "4");
                    textbufferDisplay.insert(len, "4");
                    this.listener.onKeyPress(this.targetField, (byte) 4);
                }
                else if (view == this.key5) {
                    this.targetField.getText().insert(len, "5");
                    textbufferDisplay.insert(len, "5");
                    this.listener.onKeyPress(this.targetField, (byte) 5);
                }
                else if (view == this.key6) {
                    this.targetField.getText().insert(len, "6");
                    textbufferDisplay.insert(len, "6");
                    this.listener.onKeyPress(this.targetField, (byte) 6);
                }
                else if (view == this.key7) {
                    this.targetField.getText().insert(len, "7");
                    textbufferDisplay.insert(len, "7");
                    this.listener.onKeyPress(this.targetField, (byte) 7);
                }
                else if (view == this.key8) {
                    this.targetField.getText().insert(len, "8");
                    textbufferDisplay.insert(len, "8");
                    this.listener.onKeyPress(this.targetField, (byte) 8);
                }
                else if (view == this.key9) {
                    this.targetField.getText().insert(len, "9");
                    textbufferDisplay.insert(len, "9");
                    this.listener.onKeyPress(this.targetField, (byte) 9);
                }
                else if (view == this.key0) {
                    this.targetField.getText().insert(len, "0");
                    textbufferDisplay.insert(len, "0");
                    this.listener.onKeyPress(this.targetField, (byte) 0);
                }
                else if (view == this.key000) {
                    // One press appends three characters and is reported as code 10.
                    this.targetField.getText().insert(len, "000");
                    textbufferDisplay.insert(len, "000");
                    this.listener.onKeyPress(this.targetField, (byte) 10);
                }
                else if (view == this.doneButton) {
                    this.listener.onKeyPress(this.targetField, (byte) 11);
                    // Code 11 is reported before hide runs. Hide then nulls the target and
                    // listener and removes this view from its host.
                    KeyboardOverlay.getInstance().hide();
                }
                else if (view == this.backspaceButton) {
                    // The guard avoids deleting at offset -1 when the field is empty. Code 12 is
                    // still reported in that case.
                    if (len > 0) {
                        this.targetField.getText().delete(len - 1, len);
                        textbufferDisplay.delete(len - 1, len);
                    }
                    this.listener.onKeyPress(this.targetField, (byte) 12);
                }
                else if (view == this.clearButton) {
                    // Replacing offsets 0 to len with an empty string empties each buffer in one
                    // edit.
                    this.targetField.getText().replace(0, len, "");
                    textbufferDisplay.replace(0, len, "");
                    this.listener.onKeyPress(this.targetField, (byte) 13);
                }
                else if (view == this.decimalButton) {
                    // Validate the target field input type
                    if ((this.inputType != InputType.TYPE_CLASS_NUMBER) && !textbufferActual.toString().contains(".")) {
                        // A point is added only when the input type is not the plain number class
                        // and the target has no "." yet. For example, "12.5" refuses a second
                        // point, but code 14 is reported anyway.
                        this.targetField.getText().insert(len, ".");
                        textbufferDisplay.insert(len, ".");
                    }
                    this.listener.onKeyPress(this.targetField, (byte) 14);
                }
                else if (view == this.hideButton) {
                    // Only reports code 15; this key does not change the view's visibility here.
                    this.listener.onKeyPress(this.targetField, (byte) 15);
                }

                // Leave the event unconsumed so the button keeps its own handling (e.g. long click)
                return false;
            }
            else {
                // With no bound target, the key-down is consumed, so the button's own touch
                // handling does not run for it.
                return true;
            }
        // Clears focus and then falls through to default. Returning false lets the button finish
        // its own release handling.
        case MotionEvent.ACTION_UP:
            // Clear focus from view
            view.clearFocus();
        default:
            return false;
        }
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == this.backspaceButton) {
            // Obtain reference to text buffer
            Editable textbufferDisplay = this.displayField.getText();
            // The length is read from the target, and the loop removes one character at a time
            // from the end of both buffers. For "123" it deletes indices 2, 1 and 0.
            int len = this.targetField.getText().toString().length();

            // Remove last character until reach the start
            for (int i = len; i > 0; i--) {
                this.targetField.getText().delete(i - 1, i);
                textbufferDisplay.delete(i - 1, i);
            }

            // Returning true marks the long press as handled, so the button does not also perform
            // a normal click when released.
            return true;
        }
        else {
            // Other views leave the long click unhandled.
            return false;
        }
    }
}
