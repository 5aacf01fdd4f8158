/*
 * Tests the order-book action dialog and the cancel dialog. open() parses a one-order list reply
 * and stores that order in SessionStore under ORDER_BOOK_ORDER, where OrderActionDialog finds it.
 * The tests then check which buttons show for an exchange and status, and which TabListener calls
 * the modify button makes, as recorded in calls.
 */
package com.evvevik.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.evvevik.ayers.accountpage.callback.TabListener;
import com.evvevik.ayers.accountpage.dialog.OrderActionDialog;
import com.evvevik.ayers.accountpage.dialog.OrderCancelDialog;
import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.util.common.SessionStore;

import java.io.StringReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The dialog a row of the order book opens: what it offers for an order, and where it leads. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionTest {

	private final StringBuilder calls = new StringBuilder();

	/**
	 * Records each tab call on calls without separators, so one exact string proves the whole
	 * sequence.
	 */
	private final TabListener book = new TabListener() {
		@Override
		public void removeTab(String tag) {
			calls.append("remove ").append(tag);
		}

		@Override
		public void clearContent() {
			calls.append("clear");
		}

		@Override
		public void selectTab(String tag) {
			calls.append("select ").append(tag);
		}
	};

	private OrderActionDialog open(String exchange, String status) {
		OrderListResponse list = new OrderListResponse(new InputSource(new StringReader(
				"<message type=\"multi_order\"><order><order_no>77</order_no><exchange_code>" + exchange
						+ "</exchange_code><product_code>00700</product_code><order_status>" + status
						+ "</order_status></order></message>")));
		// The dialog receives only the activity and the listener, so the order reaches it through
		// this session entry.
		SessionStore.getInstance().put("ORDER_BOOK_ORDER", list.getOrders().get(0));
		OrderActionDialog dialog = new OrderActionDialog(Robolectric.buildActivity(Activity.class).setup().get(), book);
		dialog.show();
		return dialog;
	}

	private static int shown(OrderActionDialog dialog, int id) {
		return dialog.findViewById(id).getVisibility();
	}

	@Test
	public void anOpenHkexOrderCanBeAmendedOrCancelled() {
		OrderActionDialog dialog = open("HKEX", "NEW");
		assertEquals(View.VISIBLE, shown(dialog, R.id.actionCancelOrderButton));
		((Button) dialog.findViewById(R.id.actionModifyButton)).performClick();
		// Modify selects the tab tagged with the order number, 77 here, and dismisses the dialog.
		assertEquals("select 77", calls.toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void otherExchangesOnlyAmendAndFinishedOrdersNeither() {
		OrderActionDialog dialog = open("SH-A", "NEW");
		assertEquals(View.GONE, shown(dialog, R.id.actionCancelOrderButton));
		assertEquals(View.VISIBLE, shown(dialog, R.id.actionModifyButton));
		dialog.dismiss();

		// For each of these statuses neither cancel nor modify is shown.
		for (String status : new String[] { "FEX", "CAN", "REJ" }) {
			dialog = open("HKEX", status);
			assertEquals(View.GONE, shown(dialog, R.id.actionCancelOrderButton));
			assertEquals(View.GONE, shown(dialog, R.id.actionModifyButton));
			dialog.dismiss();
		}
	}

	@Test
	public void aCancelConfirmedWithoutAConnectionLeavesNoProcessingDialog() {
		ServerConnection.getInstance().disconnect();
		// The shared static is reset first, so a dialog left by an earlier test cannot affect the
		// null check.
		OrderStatusColors.progressDialog = null;
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderCancelDialog cancel = new OrderCancelDialog(activity, "77");
		cancel.show();
		((Button) cancel.findViewById(R.id.orderCancelConfirmButton)).performClick();
		assertNull(OrderStatusColors.progressDialog);
	}
}
