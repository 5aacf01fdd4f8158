/*
 * Sends an extended quote request for the owner panel's current code and runs as a Runnable.
 * Broker id, quote user id and tgt come from SessionManager, and the language code comes from
 * owner.tradeSide. Preset codes and market types are read straight from the owner, so those fields
 * must be set before run. Any failure is printed and then swallowed.
 */
package com.evvevik.ayers.tradepage.order;

import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;
import com.evvevik.dispatch.RequestDispatcher;
import com.evvevik.locale.LanguageCode;
import com.evvevik.session.SessionManager;
import java.util.ArrayList;

final class OrderSubmitTask implements Runnable
{

    final TradeOrderPanel owner;

    OrderSubmitTask(TradeOrderPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        // A negative currentCode sends nothing; zero and positive codes are sent.
        if (owner.currentCode >= 0)
        {
            // The dispatcher takes a list, so the single code goes as its decimal string; for
            // example, 700 becomes ["700"].
            ArrayList<String> code = new ArrayList<String>();
            code.add(String.valueOf(owner.currentCode));
            try
            {
                RequestDispatcher.getInstance().sendExtendedQuoteRequest(
                        SessionManager.getInstance().getBrokerId(),
                        SessionManager.getInstance().getQuoteUserId(),
                        SessionManager.getInstance().getTgt(),
                        LanguageCode.getInstance().codeOf(owner.tradeSide), code, owner.presetCodes, true,
                        owner.marketTypes);
            }
            catch (IllegalArgumentException e)
            {
                // Neither exception is rethrown or reported to the owner, so run simply ends.
                e.printStackTrace();
            }
            catch (LibraryNotLoadedException e)
            {
                e.printStackTrace();
            }
        }
    }
}
