/*
 * Robolectric tests of app start-up. One resolves the manifest's LAUNCHER activity, runs it and
 * waits for the page it opens; the other checks that LibraryHolder registration accepts only the
 * app's own package name. StartApp shares launcherClass.
 */
package com.evvevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.bs.freeapp.activity.FreeAppActivity;
import com.evvevik.config.AppConfig;
import com.evvevik.config.holder.ConfigHolder;
import com.evvevik.lib.core.license.exception.ImportException;
import com.evvevik.lib.core.license.loader.LibraryHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	static Class<?> launcherClass() throws ClassNotFoundException {
		// Finds the launcher through the package manager, as the system would, so the test follows
		// changes to the manifest.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertNotNull("no launcher activity in the manifest", info);
		return Class.forName(info.activityInfo.name);
	}

	@Test
	public void splashShowsItsLayoutThenOpensPage3() throws Exception {
		// Robolectric creates the Application class that the manifest names, so this checks that
		// manifest entry.
		assertSame(BrightSmart_MT.class, RuntimeEnvironment.getApplication().getClass());

		@SuppressWarnings("unchecked")
		ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) launcherClass()).setup();
		Activity splash = controller.get();
		assertNotNull(splash.findViewById(R.id.splash_title));

		Intent next = null;
		// Polls up to 50 times at 100 ms each, about 5 seconds: the sleep gives background threads
		// time to work, and idle runs what they posted to the main looper.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity returns and removes the next recorded started intent, or null
			// when there is none.
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash opened no page", next);
		assertEquals(FreeAppActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void libraryRegistrationChecksThePackageName() throws Exception {
		// The Application registered the config under the manifest package at start.
		assertNotNull(ConfigHolder.getInstance().getConfig());

		// A fresh holder, so the registration the Application made at start can't affect these
		// checks.
		LibraryHolder holder = new LibraryHolder() {
		};
		try {
			holder.register(new AppConfig(), "com.example.other", 100);
			fail("a foreign package name was accepted");
		} catch (ImportException expected) {
		}
		// The same call with the manifest's own package must succeed and leave a config behind.
		holder.register(new AppConfig(), RuntimeEnvironment.getApplication().getPackageName(), 100);
		assertNotNull(holder.getConfig());
	}
}
