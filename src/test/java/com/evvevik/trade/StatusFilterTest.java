/*
 * Checks the order book's status filter dialog, both on its own and as opened from the account
 * page. The standalone tests give the dialog a fake SelectionState that hands out an empty
 * selection and copies whatever OK reports into a TreeMap. The map prints in key order, so the
 * result can be compared as one string. The last test logs in and places one resting and one
 * filled order. It then opens the account page's order book through page 100, applies Default and
 * waits for the list to shrink, and finally reopens the filter to see that the choice was kept.
 */
package com.evvevik.trade;

import static com.evvevik.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.TabPagesBase;
import com.evvevik.TestSupport;
import com.evvevik.ayers.accountpage.activity.AyersStreamingAccountPage;
import com.evvevik.ayers.accountpage.callback.SelectionState;
import com.evvevik.ayers.accountpage.dialog.OrderStatusFilterDialog;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.mtrader.gui.streamer.activity.MainTabActivity;
import com.evvevik.util.common.EventBus;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** The order book's status filter: which statuses each choice lets through; opened from the account page's order book. */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StatusFilterTest extends TabPagesBase {

	/**
	 * Null until the dialog's OK reports. A TreeMap, so toString lists the statuses
	 * alphabetically.
	 */
	private TreeMap<String, Boolean> chosen = null;

	private final SelectionState book = new SelectionState() {
		@Override
		public HashMap<Integer, Boolean> getSelections() {
			// As the order books hand it: empty until the first OK.
			return new HashMap<Integer, Boolean>();
		}

		// Copies the map, so the recorded result does not change if the dialog later alters its
		// own map.
		@Override
		public void setSelections(HashMap<String, Boolean> statuses) {
			chosen = new TreeMap<String, Boolean>(statuses);
		}
	};

	/**
	 * Shows the dialog at once, so its views exist for findViewById.
	 */
	private OrderStatusFilterDialog open(Activity activity) {
		OrderStatusFilterDialog dialog = new OrderStatusFilterDialog(activity, book);
		dialog.show();
		return dialog;
	}

	@Test
	public void firstOpenShowsAllAndDefaultKeepsTheExecutedOrders() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderStatusFilterDialog dialog = open(activity);
		ListView list = (ListView) dialog.findViewById(R.id.filterStatusList);
		// With an empty selection, all eight status rows start checked.
		assertEquals(8, list.getCheckedItemCount());

		((RadioButton) dialog.findViewById(R.id.filterDefaultRadio)).performClick();
		((Button) dialog.findViewById(R.id.filterOkButton)).performClick();
		assertFalse(dialog.isShowing());
		// Default keeps only FEX and PEX of the eight statuses, and OK closes the dialog.
		assertEquals("{CAN=false, FEX=true, NEW=false, PEX=true, PRO=false, Q=false, REJ=false, WA=false}",
				chosen.toString());
	}

	@Test
	public void aRowTappedOffMakesTheChoiceCustom() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderStatusFilterDialog dialog = open(activity);
		ListView list = (ListView) dialog.findViewById(R.id.filterStatusList);
		// Row 6 is the CAN row: after OK, only CAN is false. The tap alone switches the radio to
		// Custom.
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertEquals(true, ((RadioButton) dialog.findViewById(R.id.filterCustomRadio)).isChecked());
		((Button) dialog.findViewById(R.id.filterOkButton)).performClick();
		assertEquals("{CAN=false, FEX=true, NEW=true, PEX=true, PRO=true, Q=true, REJ=true, WA=true}",
				chosen.toString());
	}

	/** The order book's code and status of each row; empty while the book's answer is being read into the list. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		try {
			// Each row is built from the adapter rather than from laid-out children, so rows that
			// are off screen are read too.
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				rows.append(((TextView) row.findViewById(R.id.codeText)).getText()).append(' ')
						.append(((TextView) row.findViewById(R.id.statusText)).getText()).append(';');
			}
		} catch (IndexOutOfBoundsException refilled) {
			return "";
		}
		return rows.toString();
	}

	@Test
	public void theAccountPagesOrderBookOpensItOnAllThenOnTheLastChoice() throws Exception {
		TestSupport.tradingLogin("demo", "demo123");
		com.evvevik.ayers.session.SessionManager.getInstance().requestAccounts();
		waitFor(() -> com.evvevik.ayers.session.SessionManager.getInstance().getAccounts() != null);
		EventBus.getInstance().registerPage((short) 303, AyersStreamingAccountPage.class);
		// One order stays queued (NEW), one trades at once (FEX).
		RequestSender.sendOrder(true, "HKEX", "700", "L", 100f, 100, "");
		RequestSender.sendOrder(true, "HKEX", "5", "L", 100f, 400, "");
		ActivityController<MainTabActivity> main = tabScreen(MainTabActivity.class, (short) 100);
		try {
			Activity account = showTab(main.get(), "account");
			TabHost tabs = (TabHost) account.findViewById(R.id.tabHost);
			tabs.setCurrentTabByTag("ORDER_BOOK");
			View book = tabs.getCurrentView();
			ListView list = (ListView) book.findViewById(R.id.lv_orders);
			// Codes are shown padded to five digits, so 700 appears as 00700 and 5 as 00005.
			waitFor(() -> rows(list).contains("00700 NEW;") && rows(list).contains("00005 FEX;"));

			book.findViewById(R.id.btn_filter).performClick();
			Dialog filter = ShadowDialog.getLatestDialog();
			// A fresh filter opens on All, with all eight statuses checked.
			assertTrue(((RadioButton) filter.findViewById(R.id.filterAllRadio)).isChecked());
			assertEquals(8, ((ListView) filter.findViewById(R.id.filterStatusList)).getCheckedItemCount());
			filter.findViewById(R.id.filterDefaultRadio).performClick();
			filter.findViewById(R.id.filterOkButton).performClick();
			// Default drops the NEW order and leaves only the FEX row.
			waitFor(() -> rows(list).equals("00005 FEX;"));

			book.findViewById(R.id.btn_filter).performClick();
			// The reopened dialog shows Default, the last choice applied.
			assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.filterDefaultRadio)).isChecked());
		} finally {
			// Runs in finally, so the tab screen's activities are paused and the connection
			// dropped even when an assertion fails.
			main.get().getLocalActivityManager().dispatchPause(false);
			ServerConnection.getInstance().disconnect();
		}
	}
}
