/*
 * Picks the trading and account page classes to register under event keys 302 and 303 from the
 * session's permissions. MT_TELETEXT takes precedence and selects the streaming pages. Otherwise
 * either snapshot permission selects the snapshot pages and adds home and trading system, and if
 * login is ready it navigates to 701 with MT_SNAPSHOT_BMP or to 201 without it. With none of these
 * permissions nothing happens.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.EventBus;
import com.evvevik.ayers.accountpage.activity.AyersSnapshotAccountPage;
import com.evvevik.ayers.accountpage.activity.AyersStreamingAccountPage;
import com.evvevik.ayers.tradepage.activity.AyersSnapshotTradePage;
import com.evvevik.ayers.tradepage.activity.AyersStreamingTradePage;
import com.evvevik.session.SessionManager;

final class SetupPagesRunnable
  implements Runnable
{
  final SecondPasswordPage page;

  SetupPagesRunnable(SecondPasswordPage page)
  {
    this.page = page;
  }

  @Override
  public final void run()
  {
    if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT"))
    {
      EventBus.getInstance().registerPage(Short.valueOf((short)302), AyersStreamingTradePage.class);
      EventBus.getInstance().registerPage(Short.valueOf((short)303), AyersStreamingAccountPage.class);
      this.page.setupAyersPages();
      this.page.addAyersPages();
      return;
    }
    if ((SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) || (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")))
    {
      this.page.setupMyHome();
      EventBus.getInstance().registerPage(Short.valueOf((short)302), AyersSnapshotTradePage.class);
      EventBus.getInstance().registerPage(Short.valueOf((short)303), AyersSnapshotAccountPage.class);
      SecondPasswordPage.addMyHome();
      this.page.addTradingSystem();
      // The pages are added even when loginReady is false; only the navigation waits on it.
      if (this.page.loginReady)
      {
        if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
        {
          this.page.navigateTo((short)701);
          return;
        }
        this.page.navigateTo((short)201);
        return;
      }
    }
  }
}
