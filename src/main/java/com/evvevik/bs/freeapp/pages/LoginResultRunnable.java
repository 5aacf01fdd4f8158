/*
 * Applies a LoginResponse: stores it in SessionStore, copies its login id, server, ticket and
 * session key into AppConfig and starts the RequestSender news thread. In debug mode it then hides
 * the page's progress indicator and shows a ChangePasswordDialog with the given callback;
 * otherwise it suspends the server connection.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.ayers.response.LoginResponse;
import com.evvevik.ayers.session.RequestSender;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.bs.freeapp.callback.DismissCallback;
import com.evvevik.bs.freeapp.disclaimer.ChangePasswordDialog;

final class LoginResultRunnable
  implements Runnable
{
  final SecondPasswordPage page;
  private final DismissCallback config;
  private final LoginResponse response;

  LoginResultRunnable(SecondPasswordPage page, LoginResponse response, DismissCallback config)
  {
    this.page = page;
    this.response = response;
    this.config = config;
  }

  @Override
  public final void run()
  {
    SessionStore.getInstance().put("LOGIN_RESPONSE_OBJ", this.response);
    AppConfig.getInstance().setLoginId(this.response.getLoginId());
    // A failing setServer is swallowed, so the ticket and session key below are still stored.
    try
    {
      AppConfig.getInstance().setServer(this.response.getServer());
    }
    catch (Exception exception)
    {
      // a failure here is ignored
    }
    AppConfig.getInstance().setTicket(this.response.getTicket());
    AppConfig.getInstance().setSessionKey(this.response.getSessionKey());
    RequestSender.getInstance().startNewsThread();
    if (AppConfig.getInstance().isDebug())
    {
      this.page.hideProgress();
      new ChangePasswordDialog(this.page.activity, this.config).show();
      return;
    }
    ServerConnection.getInstance().suspend();
  }
}
