/*
 * Shows a list of shortcut rows built from the tab ids SelectionStore reports as checked, and
 * hides rows whose session permission is missing. Each resume registers with EventBus, rebuilds
 * the list through refreshLocalizedViews and initViews, and reads the saved language; onPause
 * unregisters under the same key. resumeSession supplies parentTab and tabHost, which both toolbar
 * building and row clicks need. A click maps the row's title back to its tab id through
 * tabByTitle. It then either switches the TabHost to a tagged tab or opens a vendor web page with
 * a token built from the login id, a timestamp and an MD5 checksum.
 */
package com.evvevik.mtrader.gui.more.activity;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvevik.ayers.config2.AppConfig;
import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.buttons.SelectionStore;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.mtrader.gui.more.adapter.MoreMenuAdapter;
import com.evvevik.util.listener.ActivityCloseListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class MorePageActivity extends MTActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ActivityCloseListener {

	private ListView menuList;
	private MoreMenuAdapter menuAdapter;

	private static final int textViewId = R.id.more_page_menu_row_item;
	private static final int iconViewId = R.id.more_page_menu_row_icon;

	/**
	 * Maps each shown row's localized title to its tab id, and onItemClick depends on it. If two
	 * tab ids had the same title, only the last one put would stay reachable.
	 */
	private HashMap<String, Short> tabByTitle;

	private TabHolder parentTab;
	private TabHost tabHost;
	/**
	 * The saved LANG preference; buildVendorUrl turns 0, 1 and 2 into the lang query value.
	 */
	private int language;
	
	public MorePageActivity()
	{
		super((short) 109);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate, so it is already in place when the base class's
		// create step runs.
		setContentView(R.layout.more_page);
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		
		// Uses the same key that onPause unregisters, so this registration lasts only from resume
		// to pause.
		EventBus.getInstance().register(Short.valueOf((short) 109), this);
		// Rebuilds the menu on every resume, so changes to the selection or to permissions made
		// elsewhere appear when the user returns.
		refreshLocalizedViews();
		
		super.onResume();
	}
	
	@Override
	public void onPause() {
		
		EventBus.getInstance().unregister(Short.valueOf((short) 109));
		super.onPause();
	}

	@Override
	public final void closeActivity() 
	{
		this.finish();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected final void resumeSession() {
		
		// The launching intent must carry a TabHolder under parent_tab. refreshData uses
		// parentTab, and onItemClick uses both parentTab and tabHost.
		parentTab = (TabHolder) getIntent().getSerializableExtra("parent_tab");
		tabHost = parentTab.getActivity().getTabHost();

		parentTab.getFooter().setVisibility(View.GONE);

		SessionManager.getInstance();
		if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) parentTab.getFooter().setVisibility(View.GONE);
	}

	@Override
	protected final void refreshData() {
		
		RelativeLayout toolbar = (RelativeLayout) parentTab.getHeader();
		// Clears the header first so that repeated refreshes do not stack a second set of toolbar
		// buttons.
		toolbar.removeAllViewsInLayout(); 
		ToolbarButtonFactory.getInstance().buildButtons(this, toolbar, (short)27, this);		
	}

	@Override
	protected final void initViews() {

		menuList = (ListView) findViewById(R.id.more_page_menu_list);

		// A fresh map on every build, so no title from an earlier build can point to a row that is
		// no longer shown.
		tabByTitle = new HashMap<String, Short>();

		ArrayList<HashMap<String, Object>> menuItems = buildMenuItems(new ArrayList<HashMap<String, Object>>());		
		
		menuAdapter = new MoreMenuAdapter(this, menuItems,
				R.layout.more_page_menu_row, new String[]{ "more_page_menu_row_item", "more_page_menu_row_icon" },
				new int[] { textViewId, iconViewId });
		
		menuAdapter.notifyDataSetChanged();
		menuList.setAdapter(menuAdapter);
		// Clicks go to onItemClick, which finds the target through tabByTitle.
		menuList.setOnItemClickListener(this);
	}	

	// Builds one menu row per selected tab id and remembers which tab id each title belongs to
	private ArrayList<HashMap<String, Object>> buildMenuItems(ArrayList<HashMap<String, Object>> menuItems) {
	
		SelectionStore selectedList = SelectionStore.getInstance();
		// Rows appear in the iteration order of the checked ids.
		Iterator<Short> itSource = selectedList.getCheckedIds().iterator();
		HashMap<String, Object> menuItem = null;
		int id = 0;
		int icon = 0;
		boolean hideMenuItem = false;
		
		// Drops old title mappings if the map passed in still holds entries.
		if ((tabByTitle != null) && (!tabByTitle.isEmpty())) tabByTitle.clear();		
		
		while (itSource.hasNext()) {

			// Reset for every id, so one hidden tab does not also hide the ids after it.
			hideMenuItem = false;
			Short tabId = itSource.next();
			
			// For example, id 14 gives the FX row only if the permissions contain MT_FX. Without
			// it, hideMenuItem is set, and neither a row nor a tabByTitle entry is added.
			switch (tabId) {

			case 2:

				id = R.string.more_menu_streaming_quote;
				icon = R.drawable.more_menu_icon_streaming_quote;
				SessionManager.getInstance();
				if (!SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) hideMenuItem = true;
				break;

			case 3:

				id = R.string.more_menu_ashare_quote;
				icon = R.drawable.more_menu_icon_ashare_quote;
				break;

			case 4:

				id = R.string.more_menu_streaming_watchlist;
				icon = R.drawable.more_menu_icon_streaming_watchlist;
				SessionManager.getInstance();
				if (!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) hideMenuItem = true;
				break;

			case 5:

				id = R.string.more_menu_cash_withdrawal;
				icon = R.drawable.more_menu_icon_cash_withdrawal;
				break;

			case 6:

				id = R.string.more_menu_money_deposit;
				icon = R.drawable.more_menu_icon_money_deposit;
				break;

			case 7:

				id = R.string.more_menu_stock_withdrawal;
				icon = R.drawable.more_menu_icon_stock_withdrawal;
				break;

			case 8:

				id = R.string.more_menu_stock_deposit;
				icon = R.drawable.more_menu_icon_stock_deposit;
				break;

			case 9:

				id = R.string.more_menu_ipo;
				icon = R.drawable.more_menu_icon_ipo;
				break;

			case 10:

				id = R.string.more_menu_other_functions;
				icon = R.drawable.more_menu_icon_other_functions;
				break;

			case 11:

				id = R.string.more_menu_news;
				icon = R.drawable.more_menu_icon_news;
				SessionManager.getInstance();
				if (!SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON")) hideMenuItem = true;
				break;

			case 12:

				id = R.string.more_menu_market_information;
				icon = R.drawable.more_menu_icon_market_information;
				break;

			case 13:

				id = R.string.more_menu_fundamental;
				icon = R.drawable.more_menu_icon_fundamental;
				SessionManager.getInstance();
				if (!SessionManager.getInstance().getPermissions().contains("MT_COMPANY_PROFILE")) hideMenuItem = true;
				break;

			case 14:

				id = R.string.more_menu_fx;
				icon = R.drawable.more_menu_icon_fx;
				SessionManager.getInstance();
				if (!SessionManager.getInstance().getPermissions().contains("MT_FX")) hideMenuItem = true;
				break;

			case 15:

				id = R.string.more_menu_settings;
				icon = R.drawable.more_menu_icon_settings;
				break;

			case 16:

				id = R.string.more_menu_about_app;
				icon = R.drawable.more_menu_icon_about_app;
				break;

			case 17:

				id = R.string.more_menu_trade;
				icon = R.drawable.more_menu_icon_trade;
				break;

			case 18:

				id = R.string.more_menu_more;
				icon = R.drawable.more_menu_icon_more;
				break;

			case 19:

				id = R.string.more_menu_account;
				icon = R.drawable.more_menu_icon_account;
				break;

			case 20:

				id = R.string.more_menu_about_broker;
				icon = R.drawable.more_menu_icon_about_broker;
				break;
			}

			if (!hideMenuItem) {

				menuItem = new HashMap<String, Object>();

				menuItem.put("more_page_menu_row_item", this.getResources()
						.getText(id).toString());
				// The icon id is stored as text because MoreMenuAdapter reads each value as a
				// String and parses the icon back with Integer.parseInt.
				menuItem.put("more_page_menu_row_icon",
						Integer.toString(icon));
				menuItems.add(menuItem);

				// The title is the lookup key, so it must match exactly the text the row displays
				// for onItemClick to find the tab id.
				tabByTitle.put(this.getResources().getText(id)
						.toString(), tabId);
			}
		}

		return menuItems;
	}

	@Override
	protected final void refreshLocalizedViews() {

		initViews();
		
		// Read after initViews; the value is used only later, when a click calls buildVendorUrl.
		language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Returns the lowercase hex MD5 of the text's bytes in the platform default charset, so 16
	 * digest bytes give 32 characters. If MD5 is unavailable, it prints the stack trace and
	 * returns null.
	 */
	private static String md5Hex(String md5) {
		
		try {
			
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(md5.getBytes());
			
			byte[] b = md.digest();
			StringBuffer sb = new StringBuffer();
			
			for (byte c : b) {
				// Masking gives 0 to 255 and %02x pads to two digits, so byte -1 becomes ff and
				// byte 10 becomes 0a.
				sb.append(String.format("%02x", c & 0xff));
			}
	
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Both base URLs end in a question mark, so buildVendorUrl appends the query parameters
	 * directly.
	 */
	private final String depositUrl = "https://www.broker.example/web/mobile/VendorMoneyDeposit.aspx?";
	private final String otherFuncUrl = "https://www.broker.example/web/mobile/VendorOtherFunc.aspx?";
	/**
	 * Placed between the lowercased user name and the timestamp to form the text that is hashed.
	 */
	private final String salt = "SALT_PLACEHOLDER";
	private final String langParam = "lang";
	private final String tokenParam = "token";
	
	// Appends a login token (user, timestamp and MD5 checksum) and the language to the vendor URL
	private String buildVendorUrl(String baseUrl) {

		// Local time as 8 date digits, a dash and 6 time digits. The same string goes into both
		// the hashed text and the token, so the two always match.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd-HHmmss");
		Calendar.getInstance();
		String timeStamp = format.format(Calendar.getInstance().getTime());
		
		String userName = AppConfig.getInstance().getLoginId();
		// Lowercased once, so the hashed text and the user part of the token agree; for example,
		// Trader1 becomes trader1 in both.
		userName = userName.toLowerCase();
		
		String checksum = userName + salt + timeStamp;
		String params = "";
		String lang = "";

		// Any language value other than 0, 1 or 2 leaves lang empty.
		switch (language) {

		case 0:
			lang = "en";
			break;

		case 1:
			lang = "big5";
			break;

		case 2:
			lang = "gb";
			break;
		}

		// The result is the base URL followed by token=user-timestamp-hash&lang=code, where the
		// hash is 32 hex characters. Language 0, for example, ends the URL with lang=en.
		params = baseUrl + tokenParam + "=" + userName + "-" + timeStamp + "-"
				+ md5Hex(checksum) + "&" + langParam + "=" + lang;

		return params;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		TextView textView = (TextView) view.findViewById(textViewId);
		// Passes the index of the tab shown now to the parent activity before the switch below
		// changes it.
		parentTab.getActivity().setCurrentTab(tabHost.getCurrentTab());

		// Looks up the tab id by the clicked row's title, so it depends on the mapping that
		// buildMenuItems made for the current language.
		switch (tabByTitle.get(textView.getText().toString())) {
		case 2:
			tabHost.setCurrentTabByTag("streaming_quote");
			break;
		case 3:
			tabHost.setCurrentTabByTag("ashare_quote");
			break;
		case 4:
			tabHost.setCurrentTabByTag("streaming_watchlist");
			break;
		case 5:
			tabHost.setCurrentTabByTag("about_cash_withdrawal");
			break;

		case 6:

			// The flag is stored under the session token before the browser is started.
			PreferenceStore.putBoolean(this, SessionToken.token, "BACK_TO_MORE_PAGE", true);
			
			Intent intentDeposit = new Intent(Intent.ACTION_VIEW,
					Uri.parse(buildVendorUrl(depositUrl)));
			startActivity(intentDeposit);
			
			break;

		case 7:
			tabHost.setCurrentTabByTag("about_stock_withdrawal");
			break;
		case 8:
			tabHost.setCurrentTabByTag("about_stock_deposit");
			break;
		case 9:
			tabHost.setCurrentTabByTag("about_ipo");
			break;

		case 10:

			PreferenceStore.putBoolean(this, SessionToken.token, "BACK_TO_MORE_PAGE", true);
			
			// Both vendor pages open through ACTION_VIEW, so another app shows them and this
			// activity stays in the back stack.
			Intent intentOtherFunc = new Intent(Intent.ACTION_VIEW,
					Uri.parse(buildVendorUrl(otherFuncUrl)));
			startActivity(intentOtherFunc);
			
			break;

		case 11:
			tabHost.setCurrentTabByTag("streaming_news");
			break;
		case 12:
			tabHost.setCurrentTabByTag("streaming_market_information");
			break;
		case 13:
			tabHost.setCurrentTabByTag("streaming_fundamental");
			break;
		case 14:
			tabHost.setCurrentTabByTag("streaming_fx");
			break;
		case 15:
			tabHost.setCurrentTabByTag("inside_settings");
			break;
		case 16:
			tabHost.setCurrentTabByTag("about_evvevik");
			break;
		case 17:
			tabHost.setCurrentTabByTag("trade");
			break;
		case 18:
			tabHost.setCurrentTabByTag("more");
			break;
		case 19:
			tabHost.setCurrentTabByTag("account");
			break;
		case 20:
			tabHost.setCurrentTabByTag("about_broker");
			break;

		// Any tab id not listed above does nothing.
		default:
			break;
		}
	}
}
