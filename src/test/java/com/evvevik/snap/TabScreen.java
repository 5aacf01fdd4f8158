package com.evvevik.snap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.evvevik.gui.activity.MTTabActivity;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.util.common.EventBus;
import com.evvevik.util.common.SessionStore;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Stands for the snapshot and BMP tab screens (201, 701) while they are not in the build: it opens
 * a page from the page map with the tab holder extra as the tab screens do, as the page's parent.
 */
public class TabScreen extends MTTabActivity {
	RadioGroup menu;

	public TabScreen() {
		super((short) 201);
	}

	@Override
	public void initContent() {
	}

	@Override
	public RadioGroup getTabGroup() {
		return menu;
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(short pageId) {
		TabScreen tabs = Robolectric.buildActivity(TabScreen.class).create().get();
		tabs.menu = new RadioGroup(tabs);
		TabHolder holder = new TabHolder();
		holder.setActivity(tabs);
		holder.setHeader(new RelativeLayout(tabs));
		holder.setFooter(new View(tabs));
		Intent intent = EventBus.getInstance().createIntent(tabs, pageId).putExtra("parent_tab", holder);
		ActivityController<Activity> page = Robolectric.buildActivity((Class<Activity>) (Class<?>) classOf(intent), intent);
		shadowOf(page.get()).setParent(tabs);
		page.setup();
		SessionStore.getInstance().put("STREAMER_TAB_ACTIVITY_CONTEXT", page.get());
		return (T) page.get();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
