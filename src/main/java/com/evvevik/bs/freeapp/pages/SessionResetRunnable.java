/*
 * Hides the page's progress indicator, unregisters its listeners and navigates to TRADING_SYSTEM,
 * then stops the session manager and closes the server connection, the secondary connection and
 * the primary connection, in that order.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.session.SessionManager;
import com.evvevik.connection.ConnectionManager;

final class SessionResetRunnable
  implements Runnable
{
  final SecondPasswordPage page;

  SessionResetRunnable(SecondPasswordPage page)
  {
    this.page = page;
  }

  @Override
  public final void run()
  {
    this.page.hideProgress();
    this.page.unregisterListeners();
    this.page.callback.onText("TRADING_SYSTEM");
    SessionManager.getInstance().stop();
    ServerConnection.getInstance().disconnect();
    ConnectionManager.getInstance().closeSecondary();
    ConnectionManager.getInstance().closePrimary();
  }
}
