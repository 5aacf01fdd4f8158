/*
 * Base for tabbed screens that act as the live UI for a server session. onResume registers the
 * activity with the connection monitor and, under the stored connection id, as connect, order,
 * marker, exchange and extra listener. It also ends the session when the connection is not in the
 * expected state, and starts or restarts an inactivity timer. onPause undoes those registrations
 * and stores the id again. Server callbacks come in off the UI thread and are posted to a Handler
 * made in onCreate, which shows toasts or dialogs. Timer expiry and a failed connection both go
 * through onStop2, which stops the timer, closes the connections and opens page 3.
 */
package com.evvevik.gui.activity;

import com.evvevik.util.store.PreferenceStore2;
import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.ConnectionMonitor;
import android.app.TabActivity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.evvevik.ayers.callback.ConnectListener;
import com.evvevik.ayers.callback.ExchangeListener;
import com.evvevik.ayers.callback.ExtraMarker;
import com.evvevik.ayers.callback.MarkerListener;
import com.evvevik.ayers.callback.OrderListener;
import com.evvevik.ayers.e.order.OrderRecoveryNotificationResponse;
import com.evvevik.ayers.response.ErrorMessage;
import com.evvevik.ayers.session.AyersInitializer;
import com.evvevik.ayers.session.ListenerRegistry;
import com.evvevik.ayers.session.ServerConnection;
import com.evvevik.connection.ConnectionManager;
import com.evvevik.gui.buttons.TimeoutTimers;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.disclaimer.DetailDialog;
import com.evvevik.gui.disclaimer.TimeoutDialog;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

public abstract class MTTabActivity extends TabActivity implements ConnectListener, OrderListener, MarkerListener, ExchangeListener, ExtraMarker, TimeoutTimers.ExpiryListener
{
   private short screenId = -1;

   /**
    * Made in onCreate on the UI thread. Listeners are registered only in onResume, which follows
    * onCreate, so it exists before any callback posts to it.
    */
   private Handler handler = null;
   private String statusText = "";
   private String lastMessage = "";
   private byte connectionId = -1;
   protected int currentTab = 0;
   /**
    * Static, and replaced by a new ConnectionHandler on every resume. onPause removes whichever
    * instance was stored last.
    */
   private static Handler sharedHandler = null;
   private TimeoutDialog timeoutDialog = null;

   public MTTabActivity(short screenId)
   {
      this.screenId = screenId;
   }

   /**
    * Called when the activity is first created.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      handler = new Handler();
   }

   @Override
   public void onStart()
   {
      // Localize the application
      switch (PreferenceStore.getInt(this, SessionToken.token, "LANG", 0))
      {
         case 1:
            AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this);
            ApiSettings.language = "tc";
            break;

         case 2:
            AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this);
            ApiSettings.language = "sc";
            break;

         case 0:
            AndroidHelper.setLocale(Locale.ENGLISH, this);
            ApiSettings.language = "en";
            break;

         case 3:
            AndroidHelper.setLocale(Locale.JAPANESE, this);
            ApiSettings.language = "jp";
            break;

         default:
            AndroidHelper.setLocale(Locale.ENGLISH, this);
            ApiSettings.language = "en";
            PreferenceStore.putInt(this, SessionToken.token, "LANG", 0);
            break;
      }

      // Runs on every start, after the locale is set, so the subclass builds its content with the
      // right language.
      initContent();

      super.onStart();
   }

   @Override
   public boolean dispatchTouchEvent(MotionEvent ev)
   {
      try
      {
         // Only ACTION_DOWN and ACTION_UP count as activity. Moves do not reset the timeout.
         if ((ev.getAction() == MotionEvent.ACTION_UP) || (ev.getAction() == MotionEvent.ACTION_DOWN))
         {
            TimeoutTimers.getInstance().resetTimer();
            TimeoutTimers.getInstance().restartTimer();
         }
      }
      catch (Exception e)
      {
      }

      // Any timer failure is swallowed, so the touch is always passed on to the views.
      return super.dispatchTouchEvent(ev);
   }

   public abstract void initContent();

   public abstract RadioGroup getTabGroup();

   /**
    * Stores the current tab index
    * 
    * @param currentTab
    *           The tab index
    */
   public final void setCurrentTab(int currentTab)
   {
      this.currentTab = currentTab;
   }

   @Override
   public void onResume()
   {
      // Connection monitor messages for this screen are handled by ConnectionHandler until onPause.
      sharedHandler = new ConnectionHandler(this);
      ConnectionMonitor.getInstance().addHandler(sharedHandler);

      AyersInitializer.initialize();
      // The same id is used to unregister in onPause, so it must not change between resume and
      // pause.
      connectionId = PreferenceStore2.getInstance().getConnectionId();
      ListenerRegistry.getInstance().registerMarker(connectionId, this);
      ListenerRegistry.getInstance().registerExtra(connectionId, this);
      ListenerRegistry.getInstance().registerExchange(connectionId, this);
      ListenerRegistry.getInstance().registerOrder(connectionId, this);
      ListenerRegistry.getInstance().registerConnect(connectionId, this);

      // Teardown runs unless the server connection reports both connected and suspended.
      if (!ServerConnection.getInstance().isConnected() || !ServerConnection.getInstance().isSuspended())
      {
         onStop2();
      }

      // The timer is started only when enabled and not already running, so resuming other tabs
      // does not restart the countdown.
      boolean isTimeoutEnable = PreferenceStore.getBoolean(this, SessionToken.token, "SESSION_TIMEOUT_ENABLE", false);
      if ((isTimeoutEnable) && (!TimeoutTimers.getInstance().isTimerRunning()))
      {
         int timeoutSet = PreferenceStore.getInt(this, SessionToken.token, "SESSION_TIMEOUT_VALUE", 15);
         // The stored value is in minutes. With the default 15 this gives 15 * 60 * 1000 = 900000
         // ms.
         int timeoutValue = timeoutSet * 60 * 1000;
         TimeoutTimers.getInstance().startTimer(timeoutValue);
      }

      // Timeout Timers
      try
      {
         // Done on every resume, even with the timeout disabled, so this activity becomes the one
         // notified on expiry.
         TimeoutTimers.getInstance().setExpiryListener(this);
         TimeoutTimers.getInstance().restartTimer();
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }

      super.onResume();
   }

   @Override
   public void onPause()
   {
      // Mirrors onResume, so a paused screen gets no monitor messages or server callbacks.
      ConnectionMonitor.getInstance().removeHandler(sharedHandler);
      ListenerRegistry.getInstance().unregisterOrder(connectionId);
      ListenerRegistry.getInstance().unregisterExchange(connectionId);
      ListenerRegistry.getInstance().unregisterMarker(connectionId);
      ListenerRegistry.getInstance().unregisterConnect(connectionId);
      ListenerRegistry.getInstance().unregisterExtra(connectionId);

      AyersInitializer.initialize();

      byte connectionIdValue = connectionId;
      PreferenceStore2.getInstance().setConnectionId(connectionIdValue);
      // Each pause sets the IS_LOGOUT flag in the shared session store.
      SessionStore.getInstance().markFlag("IS_LOGOUT");
      super.onPause();
   }



   /**
    * Stops the timer first, so it cannot fire again during teardown. It then closes the server
    * link and both connections before moving to page 3.
    */
   private void onStop2()
   {
      // Timeout Timers
      TimeoutTimers.getInstance().removeTimer();
      TimeoutTimers.getInstance().removeExpiryListener();

      ServerConnection.getInstance().disconnect();
      ConnectionManager.getInstance().closeSecondary();
      ConnectionManager.getInstance().closePrimary();
      EventBus.getInstance().showPage(this, Short.valueOf((short)3));
   }

   /**
    * Disabled the trackball during navigation within the client
    */
   @Override
   public boolean onTrackballEvent(final MotionEvent event)
   {
      // Consumes every trackball event so none reach the views.
      return true;
   }

   /**
    * Back button
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      boolean flag = false;

      // Always reports the back key as handled, even if the dialog fails to build or show. Other
      // keys return false without calling super.
      if ((keyCode == KeyEvent.KEYCODE_BACK))
      {
         try
         {
            final ConfirmDialog dialog = new ConfirmDialog(this);

            try
            {
               dialog.show();
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }

         flag = true;
      }

      return flag;
   }

   @Override
   public final void onConnect()
   {
      // Posted so the toast is shown on the handler's thread rather than the caller's.
      handler.post(new ShowMessageRunnable(this, this));
   }

   @Override
   public final void onOrder(final ErrorMessage order)
   {
      // The server's ErrorMessage text is shown as a toast, again through the handler.
      handler.post(new ShowServerMessageRunnable(this, this, order));
   }

   @Override
   public final void onExchange(final OrderRecoveryNotificationResponse marker)
   {
      // The message comes on the network thread, so the dialog is built and shown through the
      // handler made in onCreate. Build and show failures are only logged.
      handler.post(new Runnable()
      {
         @Override
         public void run()
         {
            try
            {
               final DetailDialog dialog = new DetailDialog(MTTabActivity.this, marker);

               try
               {
                  dialog.show();
               }
               catch (Exception e)
               {
                  e.printStackTrace();
               }
            }
            catch (Exception e)
            {
               e.printStackTrace();
            }
         }
      });
   }

   @Override
   public final void onExpire()
   {
      // IS_TIMEOUT is stored before teardown, so it is already set when onStop2 opens page 3.
      SessionStore.getInstance().put("IS_TIMEOUT", Byte.valueOf((byte)1));
      onStop2();
   }

   // A page of the page map opens in its tab; a page not in the map shows an empty tab.
   protected final void setPageContent(TabHost.TabSpec spec, short pageId, Bundle bundle) {
      if (EventBus.getInstance().hasPage(Short.valueOf(pageId))) {
         // The given bundle is added as extras to the intent for that page.
         spec.setContent(EventBus.getInstance().createIntent(this, Short.valueOf(pageId)).putExtras(bundle));
      } else {
         spec.setContent(new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
               // The tab tag is ignored. Each call makes a new empty view.
               return new View(MTTabActivity.this);
            }
         });
      }
   }
}
