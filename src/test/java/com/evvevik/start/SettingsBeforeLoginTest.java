/*
 * Opens the before-login settings page through the page map, picks the second of three languages
 * and confirms. It then checks both stored preferences and the page started next. It does not
 * extend StandInsBase and opens no connection.
 */
package com.evvevik.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.evvevik.TestSupport.HomeMarker;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.mtrader.gui.setting.activity.BeforeLoginSettingsPageActivity;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Page 4, the settings before login: the language picked and confirmed is stored (LANG and the
 * snapshot request language) and the home page (3) is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsBeforeLoginTest {

	@Test
	public void confirmedLanguageIsStoredAndHomeReopens() {
		// Page 3 must be mapped for the confirm step to open it. When createIntent throws because
		// it is not, HomeMarker is registered under 3 so the started page can still be recognised.
		try {
			EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 3);
		} catch (RuntimeException notMapped) {
			EventBus.getInstance().registerPage(Short.valueOf((short) 3), HomeMarker.class);
		}
		Intent intent = EventBus.getInstance().createIntent(RuntimeEnvironment.getApplication(), (short) 4);
		assertEquals(BeforeLoginSettingsPageActivity.class.getName(), intent.getComponent().getClassName());
		BeforeLoginSettingsPageActivity page = Robolectric.buildActivity(BeforeLoginSettingsPageActivity.class, intent).setup().get();

		ListView languages = (ListView) page.findViewById(R.id.language_listview);
		assertEquals(3, languages.getAdapter().getCount());
		// Position 1 is clicked with no view. The stored values expected for it are LANG 1 and
		// snapshot language tc.
		languages.performItemClick(null, 1, 1);
		page.findViewById(R.id.confirm).performClick();
		// Idles the looper so work posted by the confirm click has run before the preferences and
		// the started activity are read.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, PreferenceStore.getInt(page, SessionToken.token, "LANG", 0));
		assertEquals("tc", PreferenceStore.getString(page, SessionToken.token, "SNAPSHOT_REQUEST_LANGUAGE", ""));
		Intent next = shadowOf(page).getNextStartedActivity();
		// Compares with whatever the page map gives for 3 now, which is HomeMarker when it was
		// registered above.
		assertEquals(EventBus.getInstance().createIntent(page, (short) 3).getComponent(), next.getComponent());
	}
}
