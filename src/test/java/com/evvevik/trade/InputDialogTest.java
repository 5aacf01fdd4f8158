/*
 * Exercises the price and quantity input dialogs and the custom keyboard screen. Each dialog test
 * types into the dialog's field, clicks its OK button and idles the main looper through enter().
 * It then checks the listener calls recorded in reported, the latest toast, and whether the dialog
 * stayed open.
 */
package com.evvevik.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evvevik.ayers.tradepage.callbacks.ValuesListener;
import com.evvevik.ayers.tradepage.dialog.PriceInputDialog;
import com.evvevik.ayers.tradepage.dialog.QuantityInputDialog;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.view.keyboard.activity.CustomKeyboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The price and quantity input dialogs over the keyboard overlay, and their checks. */
@RunWith(RobolectricTestRunner.class)
public class InputDialogTest {

	/**
	 * JUnit builds a fresh instance for each test, so this log starts empty. Exact equality on it
	 * proves that only the accepted entry was reported.
	 */
	private final StringBuilder reported = new StringBuilder();

	private final ValuesListener listener = new ValuesListener() {
		@Override
		public void onPriceChanged(float price) {
			reported.append("price ").append(price);
		}

		@Override
		public void onQuantityChanged(int quantity) {
			reported.append("qty ").append(quantity);
		}

		@Override
		public void onStopPriceChanged(float stopPrice) {
			reported.append("stop ").append(stopPrice);
		}
	};

	private static void enter(android.app.Dialog dialog, int input, int ok, String text) {
		((EditText) dialog.findViewById(input)).setText(text);
		((Button) dialog.findViewById(ok)).performClick();
		// Idling runs anything the click posted, such as the toast or the dismissal, before the
		// assertions.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void priceDialogReportsAValidPriceAndRefusesMoreThanThreeDecimals() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PriceInputDialog dialog = new PriceInputDialog(activity, listener);
		dialog.show();

		enter(dialog, R.id.priceInput, R.id.priceOkButton, "1.2345");
		assertEquals(activity.getText(R.string.invalidPriceMessage).toString(), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		// A refused price clears the field, and the dialog stays open for a new entry.
		assertEquals("", ((EditText) dialog.findViewById(R.id.priceInput)).getText().toString());

		enter(dialog, R.id.priceInput, R.id.priceOkButton, "12.5");
		// 12.5 is exact in float, so it appends as "12.5". The refused 1.2345 added nothing before
		// it.
		assertEquals("price 12.5", reported.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void quantityDialogRefusesTextThatIsNoWholeNumber() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		QuantityInputDialog dialog = new QuantityInputDialog(activity, listener);
		dialog.show();

		enter(dialog, R.id.quantityInput, R.id.quantityOkButton, "");
		assertEquals(activity.getText(R.string.invalidQuantityMessage).toString(), ShadowToast.getTextOfLatestToast());
		enter(dialog, R.id.quantityInput, R.id.quantityOkButton, "1.5");
		// Both empty text and a decimal are refused while the dialog stays open.
		assertTrue(dialog.isShowing());

		enter(dialog, R.id.quantityInput, R.id.quantityOkButton, "2000");
		assertEquals("qty 2000", reported.toString());
		assertFalse(dialog.isShowing());
	}

	private static void touch(android.view.View view) {
		long now = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at (1,1) inside the view. The keyboard keys act on it alone,
		// with no ACTION_UP.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void theKeyboardScreenTakesSeveralDigitsBeforeItsHideKeySubmits() {
		Activity activity = Robolectric.buildActivity(CustomKeyboardActivity.class).setup().get();
		touch(activity.findViewById(R.id.first_input));
		android.view.View key2 = activity.findViewById(R.id.key2);
		touch(activity.findViewById(R.id.key1));
		touch(key2);
		assertEquals("12", ((EditText) activity.findViewById(R.id.first_input)).getText().toString());
		// Digits go to the input field only; the display stays empty until hide submits.
		assertEquals("", ((TextView) activity.findViewById(R.id.first_display)).getText().toString());
		touch(activity.findViewById(R.id.hide));
		assertEquals("12", ((TextView) activity.findViewById(R.id.first_display)).getText().toString());
	}
}
