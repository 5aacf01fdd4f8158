/*
 * Renders order rows for a list view. setData supplies the orders, a map from numeric product code
 * to name, a map from status to display text, and a nameType that selects which language of
 * exchange name is shown. getView inflates one of two row layouts chosen by screen height and
 * reuses rows through a ViewHolder kept in the view tag. It then fills each field, formatting
 * quantities, prices and timestamps and colouring the status from OrderStatusColors. Exchange
 * names come from the static OrderStatusColors.orderList, which the account page fills once the
 * session is loaded. clear() hides every row but keeps the list.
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
import com.evvevik.ayers.response.OrderXmlHandler.Order;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.view.AutoResizeTextView;
import com.evvevik.util.helper.AndroidHelper;
import com.evvevik.util.common.PriceFormatter;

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

public final class OrderAdapter extends BaseAdapter {

    /**
     * Both formats use the same pattern, so a timestamp that parses is shown in the same form;
     * text that does not parse is shown unchanged.
     */
    private static final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private Activity activity = null;

    private ArrayList<Order> items = null;

    /**
     * setData replaces these maps with the caller's references, so later changes the caller makes
     * to those maps appear on the next getView.
     */
    private ConcurrentHashMap<Integer, String> nameByCode = null;
    private HashMap<String, String> currencyNames = null;

    /**
     * Kept separate from items.size() so that clear() can hide rows without dropping the list. It
     * is fixed at setData time, so items added to the list afterwards stay hidden until setData
     * runs again.
     */
    private int itemCount = 0;
    /**
     * 2 selects the Big5 name, 3 the GB name, and any other value the English name.
     */
    private byte nameType = 0;

    public OrderAdapter(final Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<Order>();

        this.nameByCode = new ConcurrentHashMap<Integer, String>();
        this.currencyNames = new HashMap<String, String>();
    }

    public final void setData(final ArrayList<Order> items, final ConcurrentHashMap<Integer, String> nameByCode, final HashMap<String, String> currencyNames, final byte nameType) {
        this.nameType = nameType;
        this.items = items;
        this.nameByCode = nameByCode;
        this.currencyNames = currencyNames;
        this.itemCount = this.items.size();
        notifyDataSetChanged();
    }

    /**
     * Scans the shared exchange list and stops at the first exchange whose code matches. An empty
     * or null name falls back to the code; for example, with nameType 3 and a blank GB name, the
     * code itself is returned. With no match, the input is returned, and a null input matches
     * nothing.
     */
    private synchronized String translateName(final String exchangeCode) {
        String exchangeName = exchangeCode;
        for (final Exchange exchange : OrderStatusColors.orderList) {
            if (exchange.getExchangeCode().equals(exchangeCode)) {
                switch (this.nameType) {
                    case 2: {
                        exchangeName = exchange.getBig5Name() != null && !"".equals(exchange.getBig5Name()) ? exchange.getBig5Name() : exchange.getExchangeCode();
                        break;
                    }
                    case 3: {
                        exchangeName = exchange.getGbName() != null && !"".equals(exchange.getGbName()) ? exchange.getGbName() : exchange.getExchangeCode();
                        break;
                    }
                    default: {
                        exchangeName = exchange.getEngName() != null && !"".equals(exchange.getEngName()) ? exchange.getEngName() : exchange.getExchangeCode();
                        break;
                    }
                }
                return exchangeName;
            }
        }

        return exchangeName;
    }

    public final void clear() {
        // Only the count is reset; items and maps stay until the next setData.
        this.itemCount = 0;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.itemCount;
    }

    @Override
    public final Object getItem(final int position) {
        // Reads the list directly, without checking against itemCount.
        return this.items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        View itemView = convertView;
        if (itemView == null) {
            holder = new ViewHolder();

            // Screens up to 854 pixels tall get the small row layout. The choice is made only at
            // inflation, so a recycled view keeps whichever layout it was given.
            if (this.activity.getResources().getDisplayMetrics().heightPixels <= 854) {
                itemView = this.activity.getLayoutInflater().inflate(R.layout.order_book_row_small, parent, false);

            } else {
                itemView = this.activity.getLayoutInflater().inflate(R.layout.order_book_row, parent, false);
            }

            holder.headerOne = (TextView) itemView.findViewById(R.id.headerOneLabel);
            holder.headerTwo = (TextView) itemView.findViewById(R.id.headerTwoLabel);
            holder.headerThree = (TextView) itemView.findViewById(R.id.headerThreeLabel);
            holder.headerFour = (TextView) itemView.findViewById(R.id.headerFourLabel);
            holder.headerFive = (TextView) itemView.findViewById(R.id.headerFiveLabel);
            holder.headerSix = (TextView) itemView.findViewById(R.id.headerSixLabel);
            holder.row = (LinearLayout) itemView.findViewById(R.id.orderRow);
            holder.side = (TextView) itemView.findViewById(R.id.sideText);
            holder.code = (TextView) itemView.findViewById(R.id.codeText);
            holder.nameText = (AutoResizeTextView) itemView.findViewById(R.id.nameText);
            holder.subName = (TextView) itemView.findViewById(R.id.subNameText);
            holder.quantity = (TextView) itemView.findViewById(R.id.quantityText);
            holder.price = (TextView) itemView.findViewById(R.id.priceText);
            holder.filledQty = (TextView) itemView.findViewById(R.id.filledQtyText);
            holder.remainingQty = (TextView) itemView.findViewById(R.id.remainingQtyText);
            holder.market = (TextView) itemView.findViewById(R.id.marketText);
            holder.status = (TextView) itemView.findViewById(R.id.statusText);
            holder.currency = (TextView) itemView.findViewById(R.id.currencyText);
            holder.dateTime = (TextView) itemView.findViewById(R.id.dateTimeText);

            itemView.setTag(holder);

        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // Row background alternates by position parity, even positions one colour and odd the
        // other.
        if (position % 2 == 0) {
            holder.row.setBackgroundColor(Color.parseColor("#334053"));
        } else {
            holder.row.setBackgroundColor(Color.parseColor("#161E2D"));
        }

        if (this.items.size() > 0) {

            // Every row sets the same six header titles.
            holder.headerOne.setText(this.activity.getString(R.string.headerOneTitle));
            holder.headerTwo.setText(this.activity.getString(R.string.headerTwoTitle));
            holder.headerThree.setText(this.activity.getString(R.string.headerThreeTitle));
            holder.headerFour.setText(this.activity.getString(R.string.headerFourTitle));
            holder.headerFive.setText(this.activity.getString(R.string.headerFiveTitle));
            holder.headerSix.setText(this.activity.getString(R.string.headerSixTitle));

            final Order order = this.items.get(position);

            // Only B and S are handled; any other flag leaves the side text and background that a
            // recycled view already showed.
            if ("B".equals(order.getBsFlag())) {
                holder.side.setText(this.activity.getText(R.string.buySide));
                holder.side.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this.activity, R.drawable.buy_side_background));
            } else if ("S".equals(order.getBsFlag())) {
                holder.side.setText(this.activity.getText(R.string.sellSide));
                holder.side.setBackgroundDrawable(DrawableCache.getInstance().getDrawable(this.activity, R.drawable.sell_side_background));
            }

            holder.code.setText(order.getProductCode());

            String name = "";
            // Names are looked up only for HKEX and SH-A. A numeric code goes through
            // Integer.valueOf, so "00005" becomes key 5. A missing name gives "", a non-numeric
            // code passes null, and other exchanges get "".
            if ("HKEX".equals(order.getExchangeCode()) || "SH-A".equals(order.getExchangeCode())) {
                if (AndroidHelper.isNumeric(order.getProductCode())) {
                    name = this.nameByCode.get(Integer.valueOf(order.getProductCode()));
                    name = (name == null) ? "" : name;
                } else {
                    name = null;
                }
            }
            holder.nameText.setTextAndResize(name);
            holder.subName.setText(order.getOrderType());
            // setScale(0) rounds HALF_UP, so 100.00 becomes 100 and 100.5 becomes 101.
            final BigDecimal qty = new BigDecimal(order.getQty());
            holder.quantity.setText(PriceFormatter.getInstance().format(Integer.valueOf(qty.setScale(0, RoundingMode.HALF_UP).toPlainString())));
            final BigDecimal price = new BigDecimal(order.getPrice());
            try {
                // Positive prices are shown in one of two ways: SH-A prices go through
                // formatAmount with two decimals, and the rest are rounded HALF_UP to three
                // decimals before PriceFormatter. Zero or negative prices are shown as an empty
                // string.
                if (price.floatValue() > 0.0f) {
                    if ("SH-A".equals(order.getExchangeCode())) {
                        holder.price.setText(formatAmount(price));
                    } else {
                        holder.price.setText(PriceFormatter.getInstance().format(price.setScale(3, RoundingMode.HALF_UP)));
                    }
                } else {
                    holder.price.setText("");
                }
            } catch (final NumberFormatException e) {
                // Uses setScale(3) without a rounding mode, which rescales exactly only when the
                // price has at most three decimals.
                holder.price.setText(price.setScale(3).toPlainString());
            } catch (final NullPointerException e) {
                holder.price.setText("");
            } catch (final Exception e) {
                holder.price.setText("");
            }
            final BigDecimal filledQty = new BigDecimal(order.getExecQty());
            // Unlike the quantity, setScale(0) here has no rounding mode, so only values with a
            // zero fraction convert: "300.00" becomes 300, while "300.5" throws
            // ArithmeticException. The same applies to the remaining quantity below.
            holder.filledQty.setText(PriceFormatter.getInstance().format(Integer.valueOf(filledQty.setScale(0).toPlainString())));
            final BigDecimal remainingQty = new BigDecimal(order.getOutstandingQty());
            holder.remainingQty.setText(PriceFormatter.getInstance().format(Integer.valueOf(remainingQty.setScale(0).toPlainString())));

            // The view held as status shows the order number, and the view held as currency shows
            // the order status.
            holder.status.setText(order.getOrderNo());

            holder.market.setText(translateName(order.getExchangeCode()));

            final String status = order.getOrderStatus();
            // The status text comes from currencyNames and the background from STATUS_COLORS. A
            // null status clears both, so a recycled row does not keep the previous order's
            // status.
            if (status != null) {
                holder.currency.setText(this.currencyNames.get(status));
                holder.currency.setBackgroundColor(Color.parseColor(OrderStatusColors.STATUS_COLORS.get(status)));
            } else {
                holder.currency.setText("");
                holder.currency.setBackgroundColor(Color.TRANSPARENT);
            }

            Date value = null;
            try {
                // A ParseException leaves value null, so the raw updated-time string is shown
                // instead.
                value = parseFormat.parse(order.getUpdatedTime());
            } catch (final ParseException ex) {
                // just leave it null.
            }

            if (value != null) {
                holder.dateTime.setText(displayFormat.format(value));
            } else {
                holder.dateTime.setText(order.getUpdatedTime());
            }

        }

        return itemView;
    }

    /**
     * Formats with US separators, exactly two decimals and grouping, so 1234.567 gives "1,234.57"
     * under NumberFormat's default HALF_EVEN rounding. Any exception falls back to the
     * BigDecimal's own string.
     */
    private static String formatAmount(final BigDecimal number) {
        try {
            final NumberFormat numberFormat = NumberFormat.getNumberInstance(java.util.Locale.US);
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);
            numberFormat.setGroupingUsed(true);
            return numberFormat.format(number);
        } catch (final Exception ex) {
            return String.valueOf(number);
        }
    }

    /**
     * Caches the row's view lookups. It is stored as the view tag so a recycled row skips
     * findViewById.
     */
    private static final class ViewHolder {

        LinearLayout row;
        TextView headerOne, headerTwo, headerThree, headerFour, headerFive, headerSix;
        TextView side;
        TextView code;
        AutoResizeTextView nameText;
        TextView subName;
        TextView quantity;
        TextView price;
        TextView filledQty;
        TextView remainingQty;
        TextView market;
        TextView status;
        TextView currency;
        TextView dateTime;

        ViewHolder() {
            return;
        }
    }
}
