/*
 * List view that shows the names in the LANGUAGE_NAMES string array as single-choice rows. Each
 * constructor sets choice mode and adapter, and refreshAdapter reloads the names from the current
 * resources into a new adapter.
 */
package com.evvevik.gui.view;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;


public class LanguageTypeListView extends ListView {

	public LanguageTypeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initAdapter(context);
	}

	public LanguageTypeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initAdapter(context);
	}

	public LanguageTypeListView(Context context) {
		super(context);
		this.initAdapter(context);
	}

	private void initAdapter(Context context) {
		setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
		// A fully transparent cache colour hint, so scrolling does not paint an opaque backdrop
		// behind the rows.
		setCacheColorHint(0x00000000);
		String[] languageNamesList = getResources().getStringArray(R.array.LANGUAGE_NAMES);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, languageNamesList);
		adapter.setNotifyOnChange(true);
		this.setAdapter(adapter);
	}

	/**
	 * Re-reads the string array through getResources(), so names come from whatever resources
	 * apply now; the choice mode set during construction is not set again here.
	 */
	public final void refreshAdapter(Context context) {
		String[] languageNamesList = getResources().getStringArray(R.array.LANGUAGE_NAMES);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice, languageNamesList);
		adapter.setNotifyOnChange(true);
		this.setAdapter(adapter);
	}
}
