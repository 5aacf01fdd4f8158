/*
 * Shows the loading layout and starts a SplashDelayTask on a background thread, handing it a
 * LoadingHandler bound to this activity; when a message reaches that handler, go2LoginPage asks
 * the EventBus to show page 3. Each resume registers the activity with the EventBus under id 2,
 * the same value passed to the MTActivity constructor, and closeActivity ends it with finish().
 */
package com.evvevik.ayers.gui.loading.activity;

import com.evvevik.util.common.EventBus;
import android.os.Bundle;

import com.evvevik.ayers.gui.loading.delay.SplashDelayTask;
import com.evvevik.ayers.gui.loading.handler.LoadingHandler;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.util.listener.ActivityCloseListener;

public class AyersLoadingPageActivity extends MTActivity implements ActivityCloseListener {

	public AyersLoadingPageActivity() {
		super((short) 2);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setContentView(ResourceIds.Layout.loadingPageLayout);
		super.onCreate(savedInstanceState);
		
		// Create the loading handler.
		LoadingHandler handler = new LoadingHandler(this);
		SplashDelayTask splashDelayTask = new SplashDelayTask(handler);
		// Only the delay runs on the new thread; the handler was built here on the UI thread, so
		// go2LoginPage is called there.
		new Thread(splashDelayTask).start();
	}

	@Override
	protected final void initViews() {

	}

	@Override
	protected final void refreshLocalizedViews() {

	}

	@Override
	protected final void refreshData() {

	}

	@Override
	protected final void resumeSession() {

	}

	@Override
	public void onResume() {
		EventBus.getInstance().register(Short.valueOf((short) 2), this);
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public final void closeActivity() {
		finish();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public final void go2LoginPage() {
		EventBus.getInstance().showPage(this, Short.valueOf((short) 3));
	}
}
