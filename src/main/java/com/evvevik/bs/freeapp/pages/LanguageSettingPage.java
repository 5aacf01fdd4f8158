package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.PreferenceStore;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.activity.FreeAppActivity;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.LanguageTypeListView;
import com.evvevik.util.helper.AndroidHelper;

import java.util.Locale;

/**
 * The language setting page shown before login
 *
 */
public final class LanguageSettingPage implements AdapterView.OnItemClickListener, View.OnClickListener, TabHost.TabContentFactory {

    /**
     * A reference to a LayoutInflater object
     */
    private LayoutInflater inflater = null;
    /**
     * The view representing this page
     */
    private View pageView = null;
    /**
     * Callback used to switch to other pages
     */
    private TextCallback listener;
    /**
     * The activity that holds this page
     */
    private Activity activity;
    /**
     * The language option
     */
    private LanguageTypeListView languageList;
    /**
     * The confirm button
     */
    private Button confirmButton;
    /**
     * The current language
     */
    private short language;
    /**
     * The current index
     */
    private int index = 0;

    /**
     * Returns a new instance of the Language Setting Page
     *
     */
    public LanguageSettingPage(final Activity activity, final TextCallback listener) {
        this.activity = activity;
        this.index = 0;

        this.listener = listener;

        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pageView = inflater.inflate(R.layout.before_login_setting_page_layout, null);

        this.languageList = (LanguageTypeListView) this.pageView.findViewById(R.id.setting_page_language_type_listview);
        this.languageList.setOnItemClickListener(this);

        this.confirmButton = (Button) this.pageView.findViewById(R.id.setting_page_confirm_button);
        this.confirmButton.setOnClickListener(this);

        // read the stored language... set to English as default
        this.language = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
    }

    /**
     * Updates the menu indicator (highlight) for the language list
     */
    public final void refresh() {
        // The stored LANG code is used directly as the list position, so the list order must be
        // English, Traditional Chinese, Simplified Chinese to match codes 0, 1 and 2.
        languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        languageList.setItemChecked(PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0), true);
    }

    /**
     * Updates all labels in this page
     */
    private void applyLanguage() {

        // The list text is reloaded and the chosen row checked again. The activity must be a
        // FreeAppActivity, or the cast at the end throws ClassCastException.
        if (this.languageList != null) {
            this.languageList.refreshAdapter(this.activity); // reload the text in language list
            this.languageList.setItemChecked(this.language, true);
        }

        if (this.confirmButton != null) {
            this.confirmButton.setText(activity.getText(R.string.before_login_setting_page_confirm_button_label));
        }

        ((FreeAppActivity) activity).refreshTabLabels();
    }

    /**
     * Event handler when an item (row) in the page is clicked
     */
    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

        // The choice takes effect and is saved at once, before confirm is pressed. Positions past
        // 2 switch to English and save 0.
        this.language = (short) position; // store the language index
        switch (language) {
            case 0:
                AndroidHelper.setLocale(Locale.ENGLISH, this.activity);
                // ApiSettings.language and the stored code must agree: en is 0, tc is 1, sc is 2.
                ApiSettings.language = "en";
                // save to shared preference for future retrieval
                PreferenceStore.putInt(this.activity, SessionToken.token, "LANG", 0);
                break;
            case 1:
                AndroidHelper.setLocale(Locale.TRADITIONAL_CHINESE, this.activity);
                ApiSettings.language = "tc";
                // save to shared preference for future retrieval
                PreferenceStore.putInt(this.activity, SessionToken.token, "LANG", 1);
                break;
            case 2:
                AndroidHelper.setLocale(Locale.SIMPLIFIED_CHINESE, this.activity);
                ApiSettings.language = "sc";
                // save to shared preference for future retrieval
                PreferenceStore.putInt(this.activity, SessionToken.token, "LANG", 2);
                break;
            default:
                // English is set by default
                AndroidHelper.setLocale(Locale.ENGLISH, this.activity);
                ApiSettings.language = "en";
                // save to shared preference for future retrieval
                PreferenceStore.putInt(this.activity, SessionToken.token, "LANG", 0);
        }
        // Labels are refreshed after the locale switch, so they read the new language.
        this.applyLanguage();
        this.applyLanguage(); // update the languages of labels in this page
    }

    /**
     * Creates a new tab
     */
    @Override
    public final View createTabContent(final String tag) {
        return this.pageView;
    }

    /**
     * Event handler when the confirm button is clicked
     */
    @Override
    public final void onClick(final View view) {
        if (view == this.confirmButton) {
            // Saving here also covers a confirm with no item clicked; then the code read at
            // construction is written back.
            PreferenceStore.putInt(this.activity, SessionToken.token, "LANG", this.language);

            // store the language code of the selected language for snapshot requests
            final short index = this.language;
            // LanguageCodes.languageCodes is indexed by the same code, so its order must follow 0,
            // 1, 2.
            final String lang = LanguageCodes.languageCodes.get(index);
            PreferenceStore.putString(this.activity, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", lang);

            // Confirm always returns to HOME.
            listener.onText("HOME");
        }
    }
}
