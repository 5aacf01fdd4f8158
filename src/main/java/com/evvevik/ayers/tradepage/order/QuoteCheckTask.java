/*
 * Checks the owner panel's current code against the quotes held by an AccountSession and then acts
 * on the owner. If a valid security is found, its name is set on the panel, and
 * MarketCodeRegistry's other codes decide between startRefresh, refreshNow or no refresh. If the
 * security is missing or invalid, the task clears through the owner's callback and shows an
 * invalid-code toast.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.model.SecurityInfo;
import com.evvevik.quote.xml.AccountSession;
import com.evvevik.f.manager.MarketCodeRegistry;
import com.evvevik.util.helper.AndroidHelper;

final class QuoteCheckTask implements Runnable
{

    final TradeOrderPanel owner;
    private final AccountSession quoteSource;

    QuoteCheckTask(TradeOrderPanel owner, AccountSession quoteSource)
    {
        this.owner = owner;
        this.quoteSource = quoteSource;
    }

    @Override
    public final void run()
    {
        // The key is the decimal string of currentCode; for example, code 700 is looked up as
        // "700".
        final SecurityInfo security = (SecurityInfo) quoteSource.getQuotes().get(String.valueOf(owner.currentCode));
        // A security counts as found only when its code is non-empty and numeric. Anything else
        // clears the symbol and shows a toast.
        if (security != null && security.getCode() != null && security.getCode().length() > 0
                && AndroidHelper.isNumeric(security.getCode()))
        {
            owner.setStockInfo(security.getName());
            // MT_CCOG or MT_CIIS_6_ST takes precedence: startRefresh runs and the other two codes
            // are never checked.
            if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CCOG")
                    || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_ST"))
            {
                owner.startRefresh();
            }
            else
            {
                // This is reached only when the first two codes are absent; if none of the four is
                // present, the name is set and no refresh happens.
                if (MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_SS")
                        || MarketCodeRegistry.getInstance().getOtherCodes().contains("MT_CIIS_6_DL"))
                {
                    owner.refreshNow();
                }
            }
        }
        else
        // Security not found, show error message
        {
            owner.callback.onClear();
            AndroidHelper.showToast(owner.activity, owner.activity.getText(R.string.invalid_code).toString());
        }
    }
}
