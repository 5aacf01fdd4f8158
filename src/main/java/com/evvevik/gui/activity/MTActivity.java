/*
 * Base for single-screen activities. onCreate inflates a web content view, lets the subclass build
 * its own views through initViews, and then adds the web view over the whole screen only for some
 * screen ids, depending on session permissions. onStart picks a language from the stored
 * preference, with a default chosen from the system locale. applyLanguage pushes that language
 * into the app locale, the API settings and back into the store, then asks the subclass to refresh
 * its strings. onResume runs resumeSession and then refreshData, the trackball is swallowed, and
 * the back key opens a confirmation dialog.
 */
package com.evvevik.gui.activity;

import com.evvevik.util.common.PreferenceStore;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.session.SessionManager;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

public abstract class MTActivity extends Activity
{
    /**
     * Set once by the subclass constructor and used only to choose the permission check in
     * onCreate.
     */
    private short screenId = -1;
    private byte pendingCode = -1;

    private LayoutInflater inflater = null;
    private WebView webView = null;

    public MTActivity(short screenId)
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

	    inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
	    // Inflated with no parent; it becomes visible only if a permission check below calls
	    // addContentView.
	    final View screenContent = inflater.inflate(R.layout.web_content, null);
	    // Fills the whole window, so when added the web view sits on top of the views made in
	    // initViews.
	    ViewGroup.LayoutParams screenQuoteLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView = (WebView) screenContent.findViewById(R.id.web_view);

	    // initViews runs before any content view is added, so the subclass layout is built first
	    // and the web view can only be layered over it.
	    initViews();

        // Each switch has a single case, so at most one check runs for a given screen id, and ids
        // not listed never get the web view. Screen 101 adds it only when both permissions are
        // present. Every other listed screen adds it only when its permissions are absent.
        switch (screenId)
        {
        	case 101:
                if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT") && SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I"))
        	    {
        		    this.addContentView(screenContent, screenQuoteLayout);
        	    }
        	    break;

        	case 102:
                // Either permission is enough to keep the web view off screen 102.
                if (SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH") || SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
                {
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
        }

        switch (screenId)
        {
        	case 103:
        		if (SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON"))
        		{
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
        }

	    switch (screenId)
	    {
	    	case 105:
        		if (SessionManager.getInstance().getPermissions().contains("MT_COMPANY_PROFILE"))
        		{
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
	    }

	    switch (screenId)
	    {
	    	case 106:
        		if (SessionManager.getInstance().getPermissions().contains("MT_FX"))
        		{
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
	    }

	    switch (screenId)
	    {
	    	case 110:
        		// Either permission is enough to keep the web view off screen 110.
        		if (SessionManager.getInstance().getPermissions().contains("MT_TOP_RANK") || SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))
        		{
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
	    		break;
	    }

	    switch (screenId)
        {
        	case 112:
        		if (SessionManager.getInstance().getPermissions().contains("MT_SECTOR"))
        		{
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
        }

	    switch (screenId)
        {
        	case 113:
                if (SessionManager.getInstance().getPermissions().contains("MT_AH_SHARES2"))
                {
                    //Do nothing
                }
                else
                {
                    this.addContentView(screenContent, screenQuoteLayout);
                }
                break;
        }
    }

    /**
     * The system locale only sets the default passed to the preference read. For example, a
     * Traditional Chinese locale with no stored LANG gives 1. Because applyLanguage writes the
     * value back, on later starts the stored value wins over the locale.
     */
    @Override
    public void onStart()
    {
        //Localize the application
        if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.CHINESE)
                || Locale.getDefault().equals(Locale.TAIWAN))
        {
            // onCreate has already run initViews by this point, so the refreshLocalizedViews call
            // at the end of applyLanguage finds the subclass's views in place.
            applyLanguage(PreferenceStore.getInt(this, SessionToken.token, "LANG", 1));
        }
        else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA))
        {
            applyLanguage(PreferenceStore.getInt(this,SessionToken.token, "LANG", 2));
        }
        else
        {
            applyLanguage(PreferenceStore.getInt(this, SessionToken.token, "LANG", 0));
        }

        super.onStart();
    }

    /**
     * Initializes the components of the screen
     */
    protected abstract void initViews();

    /**
     * Called first when the activity resumes
     */
    protected abstract void resumeSession();

    /**
     * Called when the activity resumes, after resumeSession()
     */
    protected abstract void refreshData();

    /**
     * Refresh all the localized strings
     */
    protected abstract void refreshLocalizedViews();

    @Override
    public void onResume()
    {
        // The session is restored before data is refreshed, as the abstract method docs require.
        resumeSession();
        refreshData();

        // The result of getBrokerId is not used in either branch, so these lines change no state.
        if (PreferenceStore.getInt(this, SessionToken.token, "LANG", 0) == 1)
        {
            SessionManager.getInstance().getBrokerId();
        }
        else if (SessionManager.getInstance().getBrokerId() != 100)
        {
            //Do nothing
        }

        super.onResume();
    }

    /**
     * Disabled the trackball during navigation within the client
     */
    @Override
    public boolean onTrackballEvent(final MotionEvent event)
    {
        // Returning true marks every trackball event as consumed, so none reach the views.
        return true;
    }

    /**
     * Back button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Keys other than back return false without calling super, so Activity's own key handling
    	// does not run for them.
    	boolean flag = false;
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
        	// Failures while building or showing the dialog are only logged. The back key is still
        	// reported as handled, so the activity does not close by itself.
        	try
        	{
        		final ConfirmDialog dialog = new ConfirmDialog(this);

        		try
        		{
        			dialog.show();
        		}
        		catch(Exception e)
        		{
        			e.printStackTrace();
        		}
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}

        	flag = true;
        }
        return flag;
    }


    /**
     * @param language
     *
     * Sets the current application locale and stores the selected language
     */
    protected final void applyLanguage(int language)
    {
        // The cases map 0 to English, 1 to Traditional Chinese, 2 to Simplified Chinese and 3 to
        // Japanese, each with its API language code. Any other value falls back to English and
        // stores 0, so later reads get 0.
        switch (language)
        {
            case 0:
            	AndroidHelper.setLocale(Locale.ENGLISH, this);
            	ApiSettings.language = "en";
                PreferenceStore.putInt(this,
                		SessionToken.token,
                        "LANG",
                        0);
                break;

            case 1:
            	AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this);
            	ApiSettings.language = "tc";
                PreferenceStore.putInt(this,
                		SessionToken.token,
                        "LANG",
                        1);
                break;

            case 2:
            	AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this);
            	ApiSettings.language = "sc";
                PreferenceStore.putInt(this,
                		SessionToken.token,
                        "LANG",
                        2);
                break;

            case 3:
            	AndroidHelper.setLocale(Locale.JAPANESE, this);
            	ApiSettings.language = "jp";
                PreferenceStore.putInt(this,
                        SessionToken.token,
                        "LANG",
                        3);
                break;

            default:
            	AndroidHelper.setLocale(Locale.ENGLISH, this);
            	ApiSettings.language = "en";
                PreferenceStore.putInt(this,
                		SessionToken.token,
                        "LANG",
                        0);
                break;
        }

        // Runs after the store write, so the subclass sees the new locale when it reloads its
        // strings.
        refreshLocalizedViews();
    }
}
