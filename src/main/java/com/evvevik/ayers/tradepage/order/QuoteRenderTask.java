/*
 * Draws the current quote for the owner panel's code from an AccountSession. For a valid numeric
 * security, a one-time setup guarded by requestPending sets the tick table, the price step and the
 * volume and price ladders. After that, every run writes the last price, the limits and the
 * coloured change text, reports to resultSink, and stores the security in owner.quote for the next
 * run's comparison. An invalid quote clears the panel and shows a toast only for codes above
 * 100000.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.graphics.Color;
import android.widget.Toast;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.gui.background.DrawableCache;
import com.evvevik.gui.model.Colors;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.util.helper.AndroidHelper;

final class QuoteRenderTask implements Runnable
{

    final TradeOrderPanel owner;
    private final AccountSession quoteSource;

    QuoteRenderTask(TradeOrderPanel owner, AccountSession quoteSource)
    {
        this.owner = owner;
        this.quoteSource = quoteSource;
    }

    @Override
    public final void run()
    {
        final SecurityInfo security = (SecurityInfo) quoteSource.getQuotes().get(String.valueOf(owner.currentCode));

        if (security != null && security.getCode() != null && security.getCode().length() > 0
                && AndroidHelper.isNumeric(security.getCode()))
        {
            // compareAndSet lets exactly one run perform the setup until requestPending is set
            // back to false elsewhere. Later runs skip straight to the live fields below, so the
            // ladders are not refilled on every quote.
            if (owner.requestPending.compareAndSet(false, true))
            {
                // The tick table is the quote's spread type (-1 when the quote sent none).
                owner.tickTableId = Byte.valueOf(security.getSpreadType());
                // Lot size is cast to long, which drops any fraction (2000.0 gives 2000), and the
                // same value sizes the volume ladder.
                owner.priceStep = (long) security.getLotSize();
                owner.fillVolumeLadder(owner.priceStep);
                // Buy starts at the upper limit (eps field) and sell at the lower limit (dividend
                // yield field). Each falls back to the last price. Zero, negative or unset values
                // are skipped, leaving the ladder unfilled.
                if (owner.buyRadio.isChecked())
                {
                    if (security.getEps() > 0f)
                    {
                        owner.fillPriceLadder(security.getEps());
                    }
                    else
                    {
                        if (security.getLastPrice() > 0f)
                        {
                            owner.fillPriceLadder(security.getLastPrice());
                        }
                    }
                }
                else
                {
                    // If neither radio is checked, no price ladder is filled, but onClear below
                    // still runs.
                    if (owner.sellRadio.isChecked())
                    {
                        if (security.getDividendYield() > 0f)
                        {
                            owner.fillPriceLadder(security.getDividendYield());
                        }
                        else
                        {
                            if (security.getLastPrice() > 0f)
                            {
                                owner.fillPriceLadder(security.getLastPrice());
                            }
                        }
                    }
                }
                owner.callback.onClear();
            }

            // Unlike the guarded block above, these updates run on every valid quote.
            owner.setLastPrice(security.getLastPrice());
            owner.setUpperLimit(security.getEps());
            owner.setLowerLimit(security.getDividendYield());
            // Both change values go through formatPrice; a null or empty result for either one
            // blanks the change text in the else branch below.
            final String ppc = TradeOrderPanel.formatPrice(security.getChange());
            final String ppc_pt = TradeOrderPanel.formatPrice(security.getChangePercent());

            if (ppc != null && ppc_pt != null && !"".equals(ppc) && !"".equals(ppc_pt))
            {
                // For example, if formatPrice gives "0.50" and "1.20", the text reads
                // "0.50(1.20%)".
                owner.changeText.setText(ppc + "(" + ppc_pt + "%)");
                // Colour follows the sign of the raw change, not the formatted text: green above
                // zero, red below zero, white at exactly zero.
                if (security.getChange() > 0)
                {
                    owner.changeText.setTextColor(Color.parseColor(Colors.GREEN_COLOR));
                }
                else
                {
                    if (security.getChange() < 0)
                    {
                        owner.changeText.setTextColor(Color.parseColor(Colors.RED_COLOR));
                    }
                    else
                    {
                        owner.changeText.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
                    }
                }

                // owner.quote is the security stored at the end of the previous run; while it is
                // null, no comparison or highlight happens.
                if (owner.quote != null)
                {
                    if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")
                            || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
                    {
                        // This is an exact float comparison, so any difference from the previous
                        // change value, however small, calls applyBackground on the change text.
                        if (security.getChange() != owner.quote.getChange())
                        {
                            DrawableCache.getInstance().applyBackground(owner.activity, owner.changeText, 0, false);
                        }
                    }
                }
            }
            else
            {
                owner.changeText.setText("");
                owner.changeText.setTextColor(Color.parseColor(Colors.WHITE_COLOR));
            }
            // Reported with success true on every valid render, passing the session's flag, count
            // and title.
            owner.resultSink.onOrderSubmitted(true, quoteSource.isFlagged(), quoteSource.getCount(), quoteSource.getTitle());
            // Stored last so that the highlight check above compares against the previous quote
            // rather than this one.
            owner.quote = security;
        }
        else if (owner.currentCode > 100000)
        {
            // Reached only for an invalid quote with currentCode above 100000; codes up to 100000,
            // including zero and negatives, leave the panel untouched.
            owner.callback.onClear();
            Toast.makeText(owner.activity, owner.activity.getText(R.string.security_not_found), Toast.LENGTH_LONG).show();
            // Only MT_CCOG stops refresh here; MT_CIIS_6_ST, which also starts refresh in
            // QuoteCheckTask, leaves it running.
            if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG"))
            {
                owner.stopRefresh();
            }
        }
    }
}
