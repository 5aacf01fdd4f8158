/*
 * Parses four orders, three from a multi_order reply and one from an os_order reply, into one
 * list. The list is then sorted with the order book's comparators, and the test checks the order
 * numbers that come out. An empty update time falls back to the creation time, as the expected
 * sequences show.
 */
package com.evvevik.trade;

import static org.junit.Assert.assertEquals;

import com.evvevik.ayers.accountpage.sort.GroupThenDateComparator;
import com.evvevik.ayers.accountpage.sort.OrderDateAltComparator;
import com.evvevik.ayers.accountpage.sort.SideThenDateComparator;
import com.evvevik.ayers.response.Order;
import com.evvevik.ayers.response.OrderListResponse;
import com.evvevik.ayers.response.OrderXmlHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

/** The order book's sort orders over orders read from the 1304 and 1302 replies. */
@RunWith(RobolectricTestRunner.class)
public class OrderSortTest {

	/**
	 * Builds one <order> element by plain concatenation; the values go in unescaped, so they must
	 * be plain text.
	 */
	private static String order(String no, String side, String status, String created, String updated) {
		return "<order><order_no>" + no + "</order_no><bs_flag>" + side + "</bs_flag><order_status>" + status
				+ "</order_status><create_time>" + created + "</create_time><updated_time>" + updated
				+ "</updated_time></order>";
	}

	/**
	 * Effective times: order 1 was created at 09:30, 2 updated at 11:00, 3 created at 09:45 and 4
	 * updated at 10:30. Order 4 is read through OrderXmlHandler, so both parsers feed the same
	 * Order type.
	 */
	private static List<Order> orders() {
		String body = order("1", "S", "FEX", "2026-01-05 09:30:00", "")
				+ order("2", "B", "NEW", "2026-01-05 10:00:00", "2026-01-05 11:00:00")
				+ order("3", "B", "NEW", "2026-01-05 09:45:00", "");
		String more = order("4", "S", "CAN", "2026-01-05 09:00:00", "2026-01-05 10:30:00");
		List<Order> all = new ArrayList<Order>();
		all.addAll(new OrderListResponse(new InputSource(new StringReader("<message type=\"multi_order\">" + body
				+ "</message>"))).getOrders());
		all.addAll(new OrderXmlHandler(new InputSource(new StringReader("<message type=\"os_order\">" + more
				+ "</message>"))).getOrders());
		return all;
	}

	/**
	 * Joins the order numbers, so "1432" means orders 1, 4, 3 and 2 in that order.
	 */
	private static String numbers(List<Order> orders) {
		StringBuilder text = new StringBuilder();
		for (Order order : orders) {
			text.append(order.getOrderNo());
		}
		return text.toString();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void groupThenDateSortsByStatusPriorityThenByLatestTime() {
		List<Order> orders = orders();
		// A size of four proves that both parsers contributed.
		assertEquals(4, orders.size());
		Collections.sort(orders, new GroupThenDateComparator());
		// FEX (2) < CAN (4) < NEW (8); within NEW the update time, else the creation time, counts.
		assertEquals("1432", numbers(orders));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void dateOrderThenSideOrder() {
		List<Order> orders = orders();
		// Effective times of 09:30, 11:00, 09:45 and 10:30 for orders 1 to 4 give the sequence 1,
		// 3, 4, 2.
		Collections.sort(orders, new OrderDateAltComparator());
		// The update time, else the creation time, earliest first.
		assertEquals("1342", numbers(orders));
		// Sells 1 and 4 come before buys 3 and 2. Collections.sort is stable, so each side keeps
		// the 1342 time order, giving 1432.
		Collections.sort(orders, new SideThenDateComparator());
		// Sells before buys; equal sides tie, so the sort keeps their time order.
		assertEquals("1432", numbers(orders));
	}
}
