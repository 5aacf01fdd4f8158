package com.evvevik.mtrader.gui.setting.activity;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.settings.LanguageCodes;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.LanguageTypeListView;
import com.evvevik.mtrader.gui.res.R;
import com.evvevik.util.listener.ActivityCloseListener;

public class BeforeLoginSettingsPageActivity extends MTActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ActivityCloseListener {

	private LanguageTypeListView languageList;
	private Button confirmButton;
	private short selectedLanguage;

	/**
	 * Constructor
	 */
	public BeforeLoginSettingsPageActivity() {

		super((short) 4);
	}

	// Called when the activity is created
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// set content view
		setContentView(R.layout.before_login_settings);

		super.onCreate(savedInstanceState);
	}

	// Called when the activity is resumed from paused state and when the
	// activity is only created
	@Override
	public void onResume() {

		EventBus.getInstance().register(Short.valueOf((short) 4), this);

		super.onResume();

		languageList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Marks the saved index, defaulting to 0, not any earlier unconfirmed click.
		languageList.setItemChecked(PreferenceStore.getInt(this, SessionToken.token, "LANG", 0), true);
	}

	// Called when the activity is paused
	@Override
	public void onPause() {

		super.onPause();
	}

	// Called when the activity is stopped
	@Override
	public void onStop() {

		super.onStop();
	}

	// Called when the activity is destroyed
	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	protected final void resumeSession() {
	}

	@Override
	protected final void refreshData() {
	}

	// This method is called to initialize the views in the layout
	@Override
	protected final void initViews() {

		languageList = (LanguageTypeListView) findViewById(R.id.language_listview);
		languageList.setOnItemClickListener(this);

		confirmButton = (Button) findViewById(R.id.confirm);
		confirmButton.setOnClickListener(this);

		// Starts as the saved index, defaulting to 0, so confirming without a click writes back
		// the same value.
		selectedLanguage = (short) PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
	}

	@Override
	public void onClick(View v) {

		if (v == confirmButton) {

			// The language index is stored only on confirm; onItemClick applies it for display
			// only. The index also picks the code from LanguageCodes.languageCodes, so it must be
			// a valid position in that list.
			PreferenceStore.putInt(this, SessionToken.token, "LANG", selectedLanguage);
			String langCode = LanguageCodes.languageCodes.get(Short.valueOf(selectedLanguage));
			PreferenceStore.putString(this, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", langCode);
			EventBus.getInstance().showPage(this, Short.valueOf((short) 3));
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		selectedLanguage = (short) position;
		super.applyLanguage(position);
		refreshLocalizedViews();
	}

	// Closes this activity
	@Override
	public final void closeActivity() {

		finish();
	}

	// This method is called to re-apply all localized texts
	@Override
	protected final void refreshLocalizedViews() {

		// Both views stay null until initViews has run, so each is checked on its own.
		if (languageList != null) {

			languageList.refreshAdapter(this);
			// Re-checked after the labels are reloaded so the row clicked, not the saved one,
			// stays marked.
			languageList.setItemChecked(selectedLanguage, true);
		}

		if (confirmButton != null) {

			confirmButton.setText(this.getResources().getText(R.string.confirm));
		}
	}
}
