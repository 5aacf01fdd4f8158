package com.evvevik.gui.view.keyboard.overlay;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evvevik.gui.view.keyboard.keypad.KeypadView;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;

import java.util.Vector;

/**
 * Used to overlay a keypad over an activity or dialog's content.
 * 
 */
public final class KeyboardOverlay {
    /** Shared instance of this */
    private static KeyboardOverlay instance = null;

    /** Keypad window currently attached to by certain contexts */
    private Vector<Context> attachedContexts = null;

    /** Object to manage keypad view display */
    private KeypadView keypad = null;

    private FrameLayout.LayoutParams layoutParams = null;

    /**
     * Create a new KeyboardOverlay used to control the display of a keypad.
     */
    public KeyboardOverlay() {
        // Holds at most one context at a time, because attach() clears the others before adding.
        this.attachedContexts = new Vector<Context>();
        // Full width and only as tall as the keypad, anchored to the bottom of the host's content.
        // All hosts share this one object.
        this.layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        this.layoutParams.gravity = Gravity.BOTTOM;
    }

    /**
     * @return the shared instance.
     */
    public static KeyboardOverlay getInstance() {
        // Created lazily on first call. The check is not synchronised.
        if (instance == null) {
            instance = new KeyboardOverlay();
        }
        return instance;
    }

    /**
     * Initialise the keypad for a given context. Will have no effect if a keypad is already attached to <code>context</code>.
     * 
     * @param context the context to which the keypad will be attached.
     */
    private void attach(Context context) {
        // Only initialise the keypad if it hasn't been initialiased before in this context
        if (!this.attachedContexts.contains(context)) {
            // Only allow one keypad to be registered at a time
            if (this.attachedContexts != null && !this.attachedContexts.isEmpty() && this.attachedContexts.size() > 0) {
                // A new attach replaces whichever context was attached before, so only the last
                // one counts.
                this.attachedContexts.clear();
            }

            // Create a new view
            this.keypad = new KeypadView(context);

            // Register this context as the new attached context
            this.attachedContexts.add(context);
        }
    }

    /**
     * Matches by equals on the context, so a dialog counts as attached through its getContext(),
     * not the Dialog object.
     */
    private boolean isAttached(Context context) {
        return this.attachedContexts.contains(context);
    }

    /**
     * Show the keypad for a given activity. Only one keypad can be attached at any given time. If the keypad is already attached to this activity, it is rebound to the new field and listener.
     * 
     * @param activity the activity to show the keypad within.
     * @param field the field to which this keypad is binded.
     */
    public final void showForActivity(final Activity activity, KeyPressListener listener, final EditText field, short inputType) {
        // attach() must run before bindKeypad(), which uses the KeypadView it creates. Only the
        // first show in a context adds the view; later shows rebind it.
        if (!this.isAttached(activity)) {
            this.attach(activity);
            activity.addContentView(this.bindKeypad(field, listener, inputType), this.layoutParams);
        }
        else {
            this.bindKeypad(field, listener, inputType);
        }
    }

    /**
     * Show the keypad for a given dialaog. Only one keypad can be attached at a time. If the keypad is already attached to this dialog, it is rebound to the new field and listener.
     * 
     * @param dialog the dialog to show the keypad within.
     * @param field the field to which this keypad is binded.
     */
    public final void showForDialog(Dialog dialog, KeyPressListener listener, EditText field, short inputType) {
        // Keyed by the dialog's context, so two dialogs sharing one context count as a single
        // attachment.
        if (!this.isAttached(dialog.getContext())) {
            this.attach(dialog.getContext());
            dialog.addContentView(this.bindKeypad(field, listener, inputType), this.layoutParams);
        }
        else {
            this.bindKeypad(field, listener, inputType);
        }
    }

    /**
     * Binds field, listener and input type, copies the field's text to the display and moves the
     * cursor to the end. Returns the keypad's root view so the caller can add it to a host.
     * Requires keypad to be non-null.
     */
    private View bindKeypad(EditText field, KeyPressListener listener, short inputType) {
        // Bind the editfield to the keypad again
        this.keypad.setTargetField(field);

        // Update listener
        this.keypad.setListener(listener);

        // Set the input type
        this.keypad.setInputType(inputType);

        // Set the initial display text of the display field
        try {
            // If reading the field throws, for example on a null field, the display starts empty.
            this.keypad.setDisplayText(field.getText().toString());
        }
        catch (Exception e) {
            this.keypad.setDisplayText("");
        }

        // Place cursor at end
        try {
            // Cursor goes to the end of the text; position 0 if that fails.
            field.setSelection(field.getText().length());
        }
        catch (Exception e) {
            field.setSelection(0);
        }

        // Display the keypad view
        View v = this.keypad.getView();
        // Only a hidden keypad slides in, so rebinding a visible one does not replay the
        // animation.
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
            v.bringToFront();
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_in);
            v.startAnimation(animation);
        }

        return v;
    }

    /**
     * Hide the keypad, given that it has been attached to a dialog or activity.
     */
    public final void hide() {
        // Does nothing before the first attach. Clearing the contexts makes the next show attach
        // again, which builds a new KeypadView and adds it to the host in place of the removed one.
        if (this.keypad != null) {
            // Hide the keypad view
            View v = this.keypad.getView();
            if (v.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.slide_out);
                v.startAnimation(animation);
                v.setVisibility(View.GONE);
            }

            // Unbind the displayed text field
            this.keypad.setTargetField(null);

            // Unbind the listener
            this.keypad.setListener(null);

            // Detach the keypad view from its host
            if (v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }

            // De-register any attached contexts
            this.attachedContexts.clear();
        }
    }
}
