/*
 * Renders a list of orders as striped, recycled rows in a list view. setData swaps in the order
 * list, a ticker-name map, a status-keyed text map and a name mode, records the row count and asks
 * the list to redraw. clear zeroes only that count, so rows disappear while the old list stays in
 * place. getView inflates one of two layouts by screen height and caches the child views in a
 * ViewHolder kept on the row's tag. It then fills each field from the Order, using localizeName to
 * turn the exchange code into a display name chosen by the name mode.
 */
package com.evvevik.ayers.accountpage.orderlist;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvevik.ayers.accountpage.status.OrderStatusColors;
import com.evvevik.ayers.response.ExchangeListResponse.Exchange;
import com.evvevik.ayers.response.OrderListResponse.Order;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.view.AutoResizeTextView;
import com.evvevik.util.common.PriceFormatter;
import com.evvevik.util.helper.AndroidHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class AccountPageAdapter extends BaseAdapter {
	private Activity activity = null;
	private ArrayList<Order> items = null;
	/**
	 * Keyed by the product code parsed to an int; only rows for HKEX and SH-A orders look names up
	 * here.
	 */
	private ConcurrentHashMap<Integer, String> tickerNames = null;
	/**
	 * Keyed by order status, not by currency; getView puts the looked-up value into currencyText.
	 */
	private HashMap<String, String> currencyNames = null;

	/**
	 * Row count reported to the list, kept apart from items so clear can hide every row without
	 * dropping the list.
	 */
	private int itemCount = 0;
	/**
	 * Chooses the exchange name field in localizeName: 2 takes the Big5 name, 3 the GB name, any
	 * other value the English name.
	 */
	private byte nameMode = 0;
	/**
	 * Parser and formatter share one pattern, so an update time that parses is shown again in the
	 * same shape; text that fails to parse is shown raw.
	 */
	private static final SimpleDateFormat dateParser = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat dateFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

    /**
     * Holds a row's child views so findViewById runs once per inflated row, not on every bind.
     */
    private static final class ViewHolder {
        private LinearLayout rowLayout; // 行
        private TextView codeLabel;
        private TextView quantityLabel;
        private TextView nameLabel;
        private TextView priceLabel;
        private TextView dateLabel;
        private TextView typeLabel;
        private TextView sideLabel; // 買賣

        private TextView codeText; // 股票代號
        private AutoResizeTextView nameText; // 股票名稱
        private TextView statusText;  // 訂單狀態
        private TextView amountText; // 股份
        private TextView priceText; // 股價
        private TextView quantityText; // 成交數量
        private TextView valueText;
        private TextView typeText;
        private TextView marketText;
        private TextView currencyText;

        private TextView timeText;
    }

	/**
	 * Starts with empty collections so getCount, which is 0 here, and localizeName work before
	 * setData is called.
	 */
	public AccountPageAdapter(Activity activity) {
		this.activity = activity;
		this.items = new ArrayList<Order>();
		this.tickerNames = new ConcurrentHashMap<Integer, String>();
		this.currencyNames = new HashMap<String, String>();
	}

	/**
	 * Keeps the passed references as they are; data must not be null because its size is read at
	 * once.
	 */
	public final void setData(ArrayList<Order> data,
			ConcurrentHashMap<Integer, String> tickerNames,
			HashMap<String, String> currencyNames, byte nameMode) {
		this.nameMode = nameMode;
		this.items = data;
		this.tickerNames = tickerNames;
		this.currencyNames = currencyNames;
		this.itemCount = data.size();
		notifyDataSetChanged();
	}

	// picks the exchange name for the current name mode, falling back to the code
	private synchronized String localizeName(String name) {
		// Stops at the first exchange whose code equals name; if none matches, the input comes
		// back unchanged.
		for (Exchange e : OrderStatusColors.orderList) {
			if (!e.getExchangeCode().equals(name)) {
				continue;
			}
			switch (this.nameMode) {
			case 2:
				// An empty or null localized name falls back to the exchange code, so the cell is
				// never left blank by a missing translation.
				if ((e.getBig5Name() == null) || ("".equals(e.getBig5Name()))) {
					name = e.getExchangeCode();
				} else {
					name = e.getBig5Name();
				}
				break;
			case 3:
				if ((e.getGbName() == null) || ("".equals(e.getGbName()))) {
					name = e.getExchangeCode();
				} else {
					name = e.getGbName();
				}
				break;
			default:
				if ((e.getEngName() == null) || ("".equals(e.getEngName()))) {
					name = e.getExchangeCode();
				} else {
					name = e.getEngName();
				}
				break;
			}
			break;
		}
		return name;
	}

	/**
	 * Leaves items untouched, so getItem can still reach the old orders after the list shows no
	 * rows.
	 */
	public final void clear() {
		this.itemCount = 0;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return this.itemCount;
	}

	public final Object getItem(int position) {
		return this.items.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		int headerBg = 0;

        ViewHolder holder = null;
        // A null convertView means a new row; otherwise the recycled row's holder is read back
        // from its tag.
        if (convertView == null) {
            // 初始化行內容
            holder = new ViewHolder();
            // smaller row layout on short screens
            if (activity.getResources().getDisplayMetrics().heightPixels <= 854) {
                convertView = activity.getLayoutInflater().inflate(R.layout.order_list_item_small, parent,false);
            } else {
                convertView = activity.getLayoutInflater().inflate(R.layout.order_list_item, parent,false);
            }

            // column
            holder.codeLabel = (TextView) convertView.findViewById(R.id.codeLabel);
            holder.quantityLabel = (TextView) convertView.findViewById(R.id.quantityLabel);
            holder.nameLabel = (TextView) convertView.findViewById(R.id.nameLabel);
            holder.priceLabel = (TextView) convertView.findViewById(R.id.priceLabel);
            holder.dateLabel = (TextView) convertView.findViewById(R.id.dateLabel);
            holder.typeLabel = (TextView) convertView.findViewById(R.id.typeLabel);
            // row
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.rowLayout);
            holder.sideLabel = (TextView) convertView.findViewById(R.id.sideLabel);
            holder.codeText = (TextView) convertView.findViewById(R.id.codeText);
            holder.nameText = (AutoResizeTextView) convertView.findViewById(R.id.nameText);
            holder.statusText = (TextView) convertView.findViewById(R.id.statusText);
            holder.amountText = (TextView) convertView.findViewById(R.id.amountText);
            holder.priceText = (TextView) convertView.findViewById(R.id.priceText);
            holder.quantityText = (TextView) convertView.findViewById(R.id.quantityText);
            holder.valueText = (TextView) convertView.findViewById(R.id.valueText);
            holder.typeText = (TextView) convertView.findViewById(R.id.typeText);
            holder.marketText = (TextView) convertView.findViewById(R.id.marketText);
            holder.currencyText = (TextView) convertView.findViewById(R.id.currencyText);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            // Storing the holder on the view is what lets the else branch find it when this row is
            // reused.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		// Even positions take the first color and odd ones the second, e.g. rows 0, 1, 2 get
		// first, second, first.
		if ((position % 2) == 0) {

			headerBg = Color.parseColor("#334053");
		} else {
			headerBg = Color.parseColor("#161E2D");
		}

		holder.rowLayout.setBackgroundColor(headerBg);

		// With an empty list the row keeps only its stripe color and no text is set.
		if (this.items.size() > 0) {
			holder.codeLabel.setText(activity
					.getString(R.string.codeHeader));
			holder.quantityLabel.setText(activity
					.getString(R.string.quantityHeader));
			holder.nameLabel.setText(activity
					.getString(R.string.nameHeader));
			holder.priceLabel.setText(activity
					.getString(R.string.priceHeader));
			holder.dateLabel.setText(activity
					.getString(R.string.dateHeader));
			holder.typeLabel.setText(activity
					.getString(R.string.typeHeader));

			Order order = (Order) this.items.get(position);

			// Only "B" and "S" set the side label; any other flag leaves the text and background
			// this view already had.
			if ("B".equals(order.getBsFlag())) {
				holder.sideLabel.setText(activity
						.getText(R.string.buy));
				holder.sideLabel.setBackgroundDrawable(DrawableCache
						.getInstance().getDrawable(
								activity,
								R.drawable.buy_background));
			} else if ("S".equals(order.getBsFlag())) {
				holder.sideLabel.setText(activity
						.getText(R.string.sell));
				holder.sideLabel.setBackgroundDrawable(DrawableCache
						.getInstance().getDrawable(
								activity,
								R.drawable.sell_background));
			}
			holder.codeText.setText(order.getProductCode());

			// Only HKEX and SH-A codes are looked up: a numeric code such as "00005" is parsed to
			// 5 and its name used, or "" if absent; a non-numeric code gives null, and other
			// exchanges show "".
			String name = "";
			if (("HKEX".equals(order.getExchangeCode()))
					|| ("SH-A".equals(order.getExchangeCode()))) {
				if (AndroidHelper.isNumeric(order.getProductCode())) {
					String t = (String) this.tickerNames.get(Integer
							.valueOf(Integer.parseInt(order.getProductCode())));
					name = t == null ? "" : t;

				} else {
					name = null;
				}
			}
			holder.nameText.setTextAndResize(name);
			holder.statusText.setText(order.getOrderStatus());

			// Quantities must fit in an int. setScale(0) rounds HALF_UP, so 100.5 becomes 101.
			BigDecimal orderQty = new BigDecimal(order.getQty());
			holder.amountText.setText(PriceFormatter.getInstance().format(
					Integer.valueOf(orderQty.setScale(0, RoundingMode.HALF_UP).toPlainString())));

			// Only positive prices are shown: SH-A uses formatAmount, e.g. 1234.5 becomes
			// "1,234.50", while other exchanges are rounded HALF_UP to three places, e.g. 12.3456
			// becomes 12.346, before PriceFormatter; zero or less shows an empty cell.
			BigDecimal price = new BigDecimal(order.getPrice());
			try {
				if (price.floatValue() > 0.0F) {
					if ("SH-A".equals(order.getExchangeCode())) {
						holder.priceText.setText(formatAmount(price));
					} else {
						holder.priceText.setText(PriceFormatter.getInstance().format(
								price.setScale(3, RoundingMode.HALF_UP)));
					}
				} else {
					holder.priceText.setText("");
				}
			} catch (NumberFormatException e) {
				// Falls back to the plain decimal text at three places when the formatter rejects
				// the number.
				holder.priceText.setText(price.setScale(3).toPlainString());
			} catch (NullPointerException e) {
				holder.priceText.setText("");
			} catch (Exception e) {
				holder.priceText.setText("");
			}

			// Executed and outstanding quantities are expected whole: unlike the order quantity,
			// setScale(0) here has no rounding mode, so a value such as 10.5 throws
			// ArithmeticException.
			BigDecimal executeQty = new BigDecimal(order.getExecQty());
			holder.quantityText.setText(PriceFormatter.getInstance().format(
					Integer.valueOf(executeQty.setScale(0).toPlainString())));

			// The outstanding quantity is what fills valueText.
			BigDecimal remainingQty = new BigDecimal(order.getOutstandingQty());
			holder.valueText.setText(PriceFormatter.getInstance().format(
					Integer.valueOf(remainingQty.setScale(0).toPlainString())));

			 holder.marketText.setText(order.getOrderType()); // OrderType

			// typeText shows the exchange name in the language picked by nameMode.
			holder.typeText
					.setText(localizeName(order.getExchangeCode()));

			// The status drives both the label text, via currencyNames, and its background, via
			// STATUS_COLORS; a null status clears the text and sets color 0, which is fully
			// transparent.
			String statusCode = order.getOrderStatus();
			if (statusCode != null) {
				holder.currencyText.setText((String) this.currencyNames
						.get(statusCode));

				holder.currencyText.setBackgroundColor(Color
						.parseColor((String) OrderStatusColors.STATUS_COLORS
								.get(statusCode)));
			} else {
				holder.currencyText.setText("");

				holder.currencyText.setBackgroundColor(0);
			}

			Date dateOjb = null;
			// A ParseException is swallowed and leaves dateOjb null, which makes the branch below
			// show the raw update time.
			try {
				dateOjb = dateParser.parse(order.getUpdatedTime());
			} catch (ParseException localParseException) {
			}
			if (dateOjb != null) {
				holder.timeText.setText(dateFormatter.format(dateOjb));
			} else {
				holder.timeText.setText(order.getUpdatedTime());
			}
		}

		return convertView;
	}



	/**
	 * Formats in US style with grouping and exactly two decimals, e.g. 1234.567 becomes
	 * "1,234.57"; if formatting throws, the BigDecimal's own string is returned.
	 */
	private static String formatAmount(BigDecimal amount) {
		try {
			NumberFormat numberFormatter = NumberFormat
					.getNumberInstance(Locale.US);
			numberFormatter.setMinimumFractionDigits(2);
			numberFormatter.setMaximumFractionDigits(2);
			numberFormatter.setGroupingUsed(true);

			return numberFormatter.format(amount);
		} catch (Exception e) {
		}
		return String.valueOf(amount);
	}
}
