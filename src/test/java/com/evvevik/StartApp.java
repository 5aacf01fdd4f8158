/*
 * A Robolectric run of the whole app. start launches the LAUNCHER activity, then in a loop waits
 * for the activity it starts, records the screen with show and builds the next activity from the
 * started intent, until none comes. ImageChartExample reuses show.
 */
package com.evvevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvevik.pages.RealTabHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README "Start"): runs the app as Android does, the Application from the
 * manifest and then the LAUNCHER activity, follows the pages it opens through the page map, and
 * prints each screen's texts and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class, RealTabHost.RealTabActivity.class, RealTabHost.TabPages.class})
public class StartApp extends StandInsBase {

	@Test
	public void start() throws Exception {
		{
			@SuppressWarnings("unchecked")
			Class<Activity> page = (Class<Activity>) AppStartTest.launcherClass();
			Activity activity = Robolectric.buildActivity(page).setup().get();
			for (int screen = 1; activity != null; screen++) {
				Intent next = null;
				// Up to 30 polls of 100 ms, about 3 seconds for each screen.
				for (int i = 0; i < 30 && next == null; i++) {
					Thread.sleep(100);
					try {
						shadowOf(Looper.getMainLooper()).idle();
					} catch (RuntimeException e) {
						// A page that is not in the build yet has no class in the page map.
						System.out.println("== Navigation stopped: " + e);
						// Setting i to 30 ends the wait after this pass; the started intent is
						// still read once below.
						i = 30;
					}
					next = shadowOf(activity).getNextStartedActivity();
				}
				show(activity, "start-" + screen);
				// The next activity is built from the recorded intent, so its extras reach the new
				// page; its class is loaded by the component's name.
				activity = next == null ? null : Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
		}
	}

	/** Prints the screen's texts and saves it as target/<name>.png. */
	static void show(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		System.out.println("== Screen " + name + ": " + activity.getClass().getName());
		printTexts(root);
		// A view that hasn't been laid out has width or height 0, so 480 by 800 is used then.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// FileOutputStream throws FileNotFoundException if the target directory doesn't exist.
		File png = new File("target/" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   saved " + png.getPath());
	}

	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
