/*
 * A runnable example rather than a check: it asserts nothing, and with StandIns running for the
 * class, it ends by saving the screen however far the chart got.
 */
package com.evvevik;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.chart.image.activity.ImageChartActivity;
import com.evvevik.chart.image.config.ChartConfig;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image chart example (README "Image chart"): does a caller's part of the chart module, sets
 * ChartConfig (the language code and the HK layout's first code) and starts ImageChartActivity,
 * then prints the screen's texts and saves it as target/image-chart.png once the chart came.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageChartExample extends StandInsBase {

	@Test
	public void start() throws Exception {
		// The caller's part: "1" is Traditional Chinese ("2" Simplified, "0" English); 00700 on the HK layout.
		ChartConfig.getInstance().setExtraCode("1");
		ChartConfig.getInstance().setPeriodCode("00700");
		// ChartConfig is set before setup, which runs the activity's create, start and resume.
		ImageChartActivity activity = Robolectric.buildActivity(ImageChartActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ImageChartActivity.class)).setup().get();
		View chart = activity.findViewById(R.id.chartContainer);
		// Up to 100 rounds of 100 ms sleep plus 100 ms of looper time, until chartContainer's
		// background becomes a BitmapDrawable. idleFor also moves the main looper's clock forward,
		// so delayed posts fire.
		for (int i = 0; i < 100 && !(chart.getBackground() instanceof BitmapDrawable); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Called whether or not the bitmap arrived, so a timeout still saves the screen as it
		// stands.
		StartApp.show(activity, "image-chart");
	}
}
