/*
 * Builds and drives the amend form for one order picked from the order book. The constructor
 * inflates the layout and wires the price and quantity fields to onTouch and the history, help and
 * order buttons to onClick. Callers need setOrderType, then loadOrderFromBook, before
 * populateFields, because populateFields and onClick read whichever of orderRecord or orderDetail
 * the type selected. Types 1 and 2 stand for two response classes with the same getters and are
 * handled the same way. The order button parses the fields and opens at most one OrderAmendDialog,
 * and onRefresh2 closes it so another can be opened.
 */
package com.evvevik.ayers.accountpage.orderbook;

import com.evvevik.util.common.SessionStore;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.dialog.OrderAmendDialog;
import com.evvevik.ayers.accountpage.callback.RefreshListener;
import com.evvevik.ayers.accountpage.callback.TabChangeListener;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.OrderXmlHandler;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.tradepage.labels.TradeLabels;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Acts as its own listener for clicks, keys, touches, refresh and overlay keyboard presses, and as
 * the TabHost content factory that hands out the single inflated root view.
 */
public final class OrderEntryTab implements View.OnClickListener, View.OnKeyListener,
		View.OnTouchListener, TabHost.TabContentFactory, RefreshListener, KeyPressListener {

	/**
	 * Receives onTabSelected("ORDER_HISTORY") when the history button is pressed.
	 */
	private TabChangeListener callback = null;
	/**
	 * Starts at -1, meaning unset. Only 1 and 2 are handled: with any other value populateFields
	 * fills nothing, the history button does nothing, and the order button parses the fields but
	 * opens no dialog.
	 */
	private byte orderType = -1;
	/**
	 * Non-null while an amend dialog is open; onClick ignores the order button until onRefresh2
	 * sets it back to null.
	 */
	private OrderAmendDialog confirmDialog = null;

	private EditText priceInput = null;
	private EditText quantityInput = null;
	private Button historyButton = null;
	private Button helpButton = null;
	private Button orderButton = null;
	private RadioButton buyRadio = null;

	/**
	 * loadOrderFromBook sets one of these two and nulls the other; both stay null until it runs
	 * with type 1 or 2.
	 */
	private OrderXmlHandler.Order orderDetail = null;
	private OrderListResponse.Order orderRecord = null;

	private View rootView = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;

	public OrderEntryTab(Activity act, TabChangeListener callback) {
		this.callback = callback;

		activity = act;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the view is attached only when TabHost takes it from
		// createTabContent.
		rootView = inflater.inflate(R.layout.order_entry_tab, null);
		((RelativeLayout) rootView.findViewById(R.id.optionRow))
				.setVisibility(View.GONE);

		// Touches on either input field go to onTouch, which opens the overlay keyboard instead of
		// the system one.
		priceInput = (EditText) rootView.findViewById(R.id.priceInput);
		((EditText) priceInput).setOnTouchListener(this);
		quantityInput = (EditText) rootView.findViewById(R.id.quantityInput);
		((EditText) quantityInput).setOnTouchListener(this);

		historyButton = (Button) rootView.findViewById(R.id.historyButton);
		((Button) historyButton).setOnClickListener(this);
		helpButton = (Button) rootView.findViewById(R.id.helpButton);
		helpButton.setOnClickListener(this);
		orderButton = (Button) rootView.findViewById(R.id.orderButton);
		orderButton.setOnClickListener(this);

		// Only the buy radio is kept as a field; its checked state later picks the form's
		// background colour, and the sell radio is looked up where needed.
		buyRadio = (RadioButton) rootView.findViewById(R.id.buyRadio);
	}

	/**
	 * On an Enter key-down in either input field, hides the soft keyboard for that field's window.
	 * It returns false, so the view's own key handling still runs.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			if (v.equals(priceInput)) {
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						priceInput.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			} else if (v.equals(quantityInput)) {
				InputMethodManager imm1 = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm1.hideSoftInputFromWindow(
						quantityInput.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return false;
	}

	public void setOrderType(byte type) {
		orderType = type;
	}

	/**
	 * Reads the selected order from the session under "ORDER_BOOK_ORDER". Type 1 casts it to
	 * OrderListResponse.Order and type 2 to OrderXmlHandler.Order, and the other field is nulled so only one order is
	 * held. A stored object of the other class throws ClassCastException. Call setOrderType first.
	 */
	public void loadOrderFromBook() {
		switch (orderType) {
		case 1:
			orderRecord = (OrderListResponse.Order) SessionStore
					.getInstance().get("ORDER_BOOK_ORDER");
			orderDetail = null;
			break;
		case 2:
			orderRecord = null;
			orderDetail = (OrderXmlHandler.Order) SessionStore.getInstance().get(
					"ORDER_BOOK_ORDER");
			break;
		}
	}

	/**
	 * Sets fixed texts from string resources. It also writes orderTypeText, so calling it after
	 * populateFields would replace the order's type label with the generic caption.
	 */
	public void setLabels() {
		historyButton.setText(R.string.orderHistory);

		((TextView) rootView.findViewById(R.id.headerText)).setText(R.string.orderHeader);
		((TextView) rootView.findViewById(R.id.productCodeLabel)).setText(R.string.productCodeLabel);
		((TextView) rootView.findViewById(R.id.remarkText)).setText(R.string.remark);
		((RadioButton) rootView.findViewById(R.id.buyRadio))
				.setText(R.string.buy);
		((RadioButton) rootView.findViewById(R.id.sellRadio))
				.setText(R.string.sell);
		((TextView) rootView.findViewById(R.id.sideLabel)).setText(R.string.sideLabel);
		((TextView) rootView.findViewById(R.id.orderTypeText)).setText(R.string.orderTypeLabel);
		((TextView) rootView.findViewById(R.id.priceLabel)).setText(R.string.priceLabel);
		((TextView) rootView.findViewById(R.id.quantityLabel)).setText(R.string.quantityLabel);
		((TextView) rootView.findViewById(R.id.conditionLabel)).setText(R.string.conditionLabel);

		orderButton.setText(R.string.amendOrder);
	}

	/**
	 * Copies the loaded order into the form. A "B" side checks Buy and disables Sell; any other
	 * side, null included, checks Sell and disables Buy, so the side can't be changed. The order
	 * object for the current type must be non-null, or the first getter call throws.
	 */
	public void populateFields() {
		RadioButton sellRadio = (RadioButton) rootView
				.findViewById(R.id.sellRadio);

		switch (orderType) {
		case 1:
			if ("B".equals(orderRecord.getBsFlag())) {
				buyRadio.setChecked(true);
				sellRadio.setEnabled(false);
			} else {
				sellRadio.setChecked(true);
				buyRadio.setEnabled(false);
			}

			((TextView) rootView.findViewById(R.id.productCodeText)).setText(orderRecord
					.getProductCode());

			// Float.valueOf throws on null or non-numeric text such as "abc", and the catch then
			// leaves the price field empty.
			try {
				priceInput.setText(PriceFormatter
						.getInstance()
						.format(Float.valueOf(orderRecord.getPrice()).floatValue()));
			} catch (Exception e) {
				priceInput.setText("");
			}

			try {
				// Integer.valueOf rejects decimal text such as "100.0", which also leaves the
				// quantity field empty.
				quantityInput.setText(PriceFormatter.getInstance().format(
						Integer.valueOf(orderRecord.getQty())));
			} catch (Exception e) {
				quantityInput.setText("");
			}

			((TextView) rootView.findViewById(R.id.orderTypeText)).setText(TradeLabels
					.codeToLabel(activity, orderRecord.getOrderType()));
			
			// A null or empty condition shows the no-condition text; otherwise the raw condition
			// string is shown, the same string onClick later splits.
			if (orderRecord.getHoldReleaseCondition() == null
					|| "".equals(orderRecord.getHoldReleaseCondition()))
				((TextView) rootView.findViewById(R.id.conditionText))
						.setText(R.string.noCondition);
			else
				((TextView) rootView.findViewById(R.id.conditionText))
						.setText(orderRecord.getHoldReleaseCondition());
			break;
		// Same steps as type 1, reading from orderDetail.
		case 2:
			if ("B".equals(orderDetail.getBsFlag())) {
				buyRadio.setChecked(true);
				sellRadio.setEnabled(false);
			} else {
				sellRadio.setChecked(true);
				buyRadio.setEnabled(false);
			}

			((TextView) rootView.findViewById(R.id.productCodeText)).setText(orderDetail
					.getProductCode());
			try {
				priceInput.setText(PriceFormatter
						.getInstance()
						.format(Float.valueOf(orderDetail.getPrice()).floatValue()));
			} catch (Exception e) {
				priceInput.setText("");
			}

			try {
				quantityInput.setText(PriceFormatter.getInstance().format(
						Integer.valueOf(orderDetail.getQty())));
			} catch (Exception e) {
				quantityInput.setText("");
			}

			((TextView) rootView.findViewById(R.id.orderTypeText)).setText(TradeLabels
					.codeToLabel(activity, orderDetail.getOrderType()));
			
			if (orderDetail.getHoldReleaseCondition() == null
					|| "".equals(orderDetail.getHoldReleaseCondition()))
				((TextView) rootView.findViewById(R.id.conditionText))
						.setText(R.string.noCondition);
			else
				((TextView) rootView.findViewById(R.id.conditionText))
						.setText(orderDetail.getHoldReleaseCondition());

			break;
		default:
			break;

		}

		// Runs for every type, the default included: blue when Buy is checked, red otherwise.
		final ScrollView scroll = (ScrollView) rootView
				.findViewById(R.id.orderScroll);
		scroll.setBackgroundColor(buyRadio.isChecked() ? Color.BLUE : Color.RED);
	}

	/**
	 * Returns the same view for every tag.
	 */
	@Override
	public View createTabContent(String tag) {
		return rootView;
	}

	/**
	 * Hides the overlay keyboard on every click before working out which button was pressed.
	 */
	@Override
	public void onClick(View v) {
		KeyboardOverlay.getInstance().hide();

		// Both types store a loading dialog in the shared OrderStatusColors.progressDialog field
		// and switch to the history tab. This method never closes the dialog; the tasks in this
		// package that dismiss that field do.
		if (v.equals(historyButton)) {
			switch (orderType) {
			case 1:
				OrderStatusColors.progressDialog = AndroidHelper
						.showProgressDialog(
								activity,
								activity.getText(R.string.loading)
										.toString());
				this.callback.onTabSelected("ORDER_HISTORY");
				break;
			case 2:
				OrderStatusColors.progressDialog = AndroidHelper
						.showProgressDialog(
								activity,
								activity.getText(R.string.loading)
										.toString());
				this.callback.onTabSelected("ORDER_HISTORY");
				break;
			}

		} else if (v.equals(helpButton)) {
			new com.evvevik.gui.disclaimer.DisclaimerDialog2(activity).show();
		} else if (v.equals(orderButton) && confirmDialog == null) {
			// Both fields are parsed before the check, so a bad price and a bad quantity each show
			// their own toast. Each parser returns -1 on failure, and input of 0 or below also
			// fails the check, but silently.
			final float price = parsePrice();
			final int quantity = parseQuantity();

			if (price > 0 && quantity > 0) {
				switch (orderType) {
				case 1: {

					// The hold-release condition decides the trigger arguments. A condition
					// containing "UT" is split on ">=" and one containing "DT" on "<=": "UT>=12.5"
					// gives symbol "UT" and trigger 12.5. A missing second part or a non-numeric
					// one makes the catch return with no dialog. Any other non-empty condition, or
					// no condition at all, passes "" and -1.
					String stopCondition = orderRecord.getHoldReleaseCondition();

					if (stopCondition != null && !"".equals(stopCondition)) {
						if (stopCondition.contains("UT")) {
							try {
								final String symbol = stopCondition.split(">=")[0];
								final float cond = Float
										.valueOf(stopCondition.split(">=")[1]);
								confirmDialog = new OrderAmendDialog(activity,
										this, orderRecord.getBsFlag(),
										orderRecord.getOrderNo(),
										orderRecord.getExchangeCode(),
										orderRecord.getProductCode(),
										orderRecord.getOrderType(), price,
										quantity, symbol, cond);
							} catch (Exception e) {
								return;
							}

						} else if (stopCondition.contains("DT")) {
							try {
								final String symbol = stopCondition.split("<=")[0];
								final float cond = Float
										.valueOf(stopCondition.split("<=")[1]);
								confirmDialog = new OrderAmendDialog(activity,
										this, orderRecord.getBsFlag(),
										orderRecord.getOrderNo(),
										orderRecord.getExchangeCode(),
										orderRecord.getProductCode(),
										orderRecord.getOrderType(), price,
										quantity, symbol, cond);
							} catch (Exception e) {
								return;
							}

						} else {
							confirmDialog = new OrderAmendDialog(activity,
									this, orderRecord.getBsFlag(),
									orderRecord.getOrderNo(),
									orderRecord.getExchangeCode(),
									orderRecord.getProductCode(),
									orderRecord.getOrderType(), price, quantity,
									"", -1F);
						}
					} else {
						confirmDialog = new OrderAmendDialog(activity, this,
								orderRecord.getBsFlag(),
								orderRecord.getOrderNo(),
								orderRecord.getExchangeCode(),
								orderRecord.getProductCode(),
								orderRecord.getOrderType(), price, quantity,
								"", -1F);
					}

					// Reached only once a branch has assigned confirmDialog; the field stays set,
					// blocking further order clicks, until onRefresh2 runs.
					confirmDialog.show();
					break;
				}

				case 2: {
					// Same rules as type 1, read from the OrderXmlHandler.Order.
					String stopCondition = orderDetail.getHoldReleaseCondition();

					if (stopCondition != null && !"".equals(stopCondition)) {
						if (stopCondition.contains("UT")) {
							try {
								final String symbol = stopCondition.split(">=")[0];
								final float cond = Float
										.valueOf(stopCondition.split(">=")[1]);
								confirmDialog = new OrderAmendDialog(activity,
										this, orderDetail.getBsFlag(),
										orderDetail.getOrderNo(),
										orderDetail.getExchangeCode(),
										orderDetail.getProductCode(),
										orderDetail.getOrderType(), price,
										quantity, symbol, cond);
							} catch (Exception e) {
								return;
							}

						} else if (stopCondition.contains("DT")) {
							try {
								final String symbol = stopCondition.split("<=")[0];
								final float cond = Float
										.valueOf(stopCondition.split("<=")[1]);
								confirmDialog = new OrderAmendDialog(activity,
										this, orderDetail.getBsFlag(),
										orderDetail.getOrderNo(),
										orderDetail.getExchangeCode(),
										orderDetail.getProductCode(),
										orderDetail.getOrderType(), price,
										quantity, symbol, cond);
							} catch (Exception e) {
								return;
							}

						} else {
							confirmDialog = new OrderAmendDialog(activity,
									this, orderDetail.getBsFlag(),
									orderDetail.getOrderNo(),
									orderDetail.getExchangeCode(),
									orderDetail.getProductCode(),
									orderDetail.getOrderType(), price, quantity,
									"", -1F);
						}
					} else {
						confirmDialog = new OrderAmendDialog(activity, this,
								orderDetail.getBsFlag(),
								orderDetail.getOrderNo(),
								orderDetail.getExchangeCode(),
								orderDetail.getProductCode(),
								orderDetail.getOrderType(), price, quantity,
								"", -1F);
					}

					confirmDialog.show();
					break;
				}
				}
			}
		}
	}

	/**
	 * Removes commas such as thousands separators, so "1,234.5" becomes "1234.5" and can be
	 * parsed.
	 */
	private static String stripCommas(String orig) {
		return orig.replace(",", "");
	}

	/**
	 * Returns the price field as a float, or -1 after an invalid-price toast when parsing fails,
	 * as it does for empty text. Text such as "0" returns 0 with no toast.
	 */
	private float parsePrice() {
		float result = 0;

		try {
			result = Float.valueOf(stripCommas(priceInput.getText().toString()));
		} catch (Exception e) {
			AndroidHelper.showToast(activity,
					activity.getText(R.string.invalidPrice)
							.toString());
			result = -1F;
		}

		return result;
	}

	/**
	 * Works like parsePrice but for an int; decimal text such as "10.5" fails and gives -1 after
	 * an invalid-quantity toast.
	 */
	private int parseQuantity() {
		int result = 0;

		try {
			result = Integer.valueOf(stripCommas(quantityInput.getText()
					.toString()));
		} catch (Exception e) {
			result = -1;
			AndroidHelper.showToast(activity,
					activity.getText(R.string.invalidQuantity)
							.toString());
		}

		return result;
	}

	/**
	 * Dismisses and drops the open amend dialog so the order button works again; it does nothing
	 * when no dialog is open.
	 */
	@Override
	public void onRefresh2() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	/**
	 * Overlay keys 15 and 11 hide the overlay; every other key is ignored here.
	 */
	@Override
	public void onKeyPress(View view, byte button) {
		switch (button) {
		case 15:
		case 11:
			KeyboardOverlay.getInstance().hide();
			break;
		}
	}

	/**
	 * For either input field, the input type is set to TYPE_NULL only while the touch is passed
	 * on, so the field takes focus and the cursor without the system keyboard, and is then
	 * restored. The overlay then opens with 3 for price and 2 for quantity. It returns true to
	 * consume those touches and false for any other view.
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		boolean handled = true;

		if (view.equals(priceInput)) {
			int inputType = priceInput.getInputType();
			priceInput.setInputType(InputType.TYPE_NULL);
			priceInput.onTouchEvent(event);
			priceInput.setInputType(inputType);

			KeyboardOverlay.getInstance().showForActivity(activity, this,
					priceInput, (short) 3);
		} else if (view.equals(quantityInput)) {
			int inputType = quantityInput.getInputType();
			quantityInput.setInputType(InputType.TYPE_NULL);
			quantityInput.onTouchEvent(event);
			quantityInput.setInputType(inputType);

			KeyboardOverlay.getInstance().showForActivity(activity, this,
					quantityInput, (short) 2);
		} else {
			handled = false;
		}

		return handled;
	}

}
