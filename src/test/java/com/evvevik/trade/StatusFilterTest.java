package com.evvevik.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.evvevik.ayers.accountpage.callback.SelectionState;
import com.evvevik.ayers.accountpage.dialog.OrderStatusFilterDialog;
import com.evvevik.brightsmart.mtrader.activity.R;

import java.util.HashMap;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The order book's status filter: which statuses each choice lets through. */
@RunWith(RobolectricTestRunner.class)
public class StatusFilterTest {

	private TreeMap<String, Boolean> chosen = null;

	private final SelectionState book = new SelectionState() {
		@Override
		public HashMap<Integer, Boolean> getSelections() {
			return null;
		}

		@Override
		public void setSelections(HashMap<String, Boolean> statuses) {
			chosen = new TreeMap<String, Boolean>(statuses);
		}
	};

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
		assertEquals(8, list.getCheckedItemCount());

		((RadioButton) dialog.findViewById(R.id.filterDefaultRadio)).performClick();
		((Button) dialog.findViewById(R.id.filterOkButton)).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("{CAN=false, FEX=true, NEW=false, PEX=true, PRO=false, Q=false, REJ=false, WA=false}",
				chosen.toString());
	}

	@Test
	public void aRowTappedOffMakesTheChoiceCustom() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderStatusFilterDialog dialog = open(activity);
		ListView list = (ListView) dialog.findViewById(R.id.filterStatusList);
		list.performItemClick(list.getChildAt(6), 6, 6);
		assertEquals(true, ((RadioButton) dialog.findViewById(R.id.filterCustomRadio)).isChecked());
		((Button) dialog.findViewById(R.id.filterOkButton)).performClick();
		assertEquals("{CAN=false, FEX=true, NEW=true, PEX=true, PRO=true, Q=true, REJ=true, WA=true}",
				chosen.toString());
	}
}
