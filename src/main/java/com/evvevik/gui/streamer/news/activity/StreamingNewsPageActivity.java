/*
 * Shows a news page in which a category radio bar and a filter spinner set the static sourceFilter
 * and groupFilter. A search click builds a news list URL from those filters, the search text and
 * session values, then loads it in the WebView behind a progress dialog that
 * PictureDismissListener closes once content is drawn. showNewsList fills both the selection
 * panel's multiple-choice list and the category bar from one ItemGroup, then clicks the remembered
 * category. Category and spinner changes call searchButton.performClick, so each filter change
 * reloads the page. A non-null value given to onError is stored in CurrentList and redrawn through
 * NewsListUpdater on the handler.
 */
package com.evvevik.gui.streamer.news.activity;

import com.evvevik.util.common.PreferenceStore;
import com.evvevik.util.common.EventBus;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvevik.session.SessionManager;
import com.evvevik.gui.activity.MTActivity;
import com.evvevik.gui.adapter.ItemListAdapter;
import com.evvevik.gui.buttons.SelectionPanel;
import com.evvevik.gui.buttons.ToolbarButtonFactory;
import com.evvevik.gui.callback.ErrorListener;
import com.evvevik.gui.callback.ResultListener;
import com.evvevik.gui.disclaimer.ConfirmDialog;
import com.evvevik.gui.model.ItemGroup;
import com.evvevik.gui.model.TabHolder;
import com.evvevik.gui.model.NewsItem;
import com.evvevik.gui.model.TabInfo;
import com.evvevik.gui.settings.ApiSettings;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.gui.view.ScrollableRadioItems;
import com.evvevik.gui.view.keyboard.listener.KeyPressListener;
import com.evvevik.gui.view.keyboard.overlay.KeyboardOverlay;
import com.evvevik.gui.widget.CurrentList;
import com.evvevik.gui.widget.NewsSelection;
import com.evvevik.gui.widget.RadioGroupUtils;
import com.evvevik.gui.widget.TaskLauncher;
import com.evvevik.gui.view.NoDataWebViewClient;
import com.evvevik.util.listener.ActivityCloseListener;

import java.util.ArrayList;

/**
 * Implements the Stand alone news page
 *
 */
public class StreamingNewsPageActivity extends MTActivity implements
		View.OnClickListener, View.OnKeyListener, View.OnLongClickListener, View.OnTouchListener,
		AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener, ResultListener, ErrorListener,
		KeyPressListener, ActivityCloseListener {
	/**
	 * Set from the launch intent by resumeSession; refreshData dereferences it, so it needs
	 * resumeSession to have run.
	 */
	private TabHolder parentTab;
	private ScrollableRadioItems menuBuilder;
	private RadioGroup categoryGroup;
	private Spinner filterSpinner;
	private EditText searchField;
	private Button searchButton;
	/**
	 * Receives the news list URL built in onClick.
	 */
	private WebView webView13;
	/**
	 * Display language read from preferences on each resume; it chooses the labels for the list,
	 * the category bar and the spinner.
	 */
	private int language;
	private Handler handler = new Handler();

	/**
	 * Static, so the chosen source and group filters carry over to later instances of this page.
	 */
	private static String sourceFilter = "";
	private static String groupFilter = "";
	/**
	 * Static so that PictureDismissListener can dismiss it and set it to null.
	 */
	static ProgressDialog progressDialog;
	
	private ListView listView;
	private ArrayAdapter<String> listAdapter;
	/**
	 * Child index of the last checked category, starting at 0; showNewsList clicks this child to
	 * restore the choice.
	 */
	private int checkedPosition;
	private ItemListAdapter spinnerAdapter;
	
	/**
	 * Constructor
	 */
	public StreamingNewsPageActivity() {
		super((short) 103);
	}

	/**
	 * Overrides the onCreate method to initialize layout and state
	 */
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.news_page);
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
	}

	/**
	 * Overrides the onResume method to restore ui states
	 */
	public void onResume() {
		EventBus.getInstance().register(Short.valueOf((short) 103), this);
		super.onResume();
		// The language is reread on every resume, before the list is rebuilt, so labels follow the
		// current setting.
		language = PreferenceStore.getInt(this, SessionToken.token, "LANG", 0);
		searchButton.setText(R.string.searchLabel);
		
		// The list is drawn only with the MT_NEWS_BUTTON permission; if drawing from CurrentList
		// throws, TaskLauncher is started with this activity as its listener.
		if (SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON")) {
			try {
				showNewsList(CurrentList.getCurrentList());
			} catch (Exception e) {
				e.printStackTrace();
				TaskLauncher.launchTask(this, this);
			}
		}
	}

	/**
	 * Overrides the onPause method
	 */
	public void onPause() {
		EventBus.getInstance().unregister(Short.valueOf((short) 103));
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (categoryGroup != null && categoryGroup.getChildCount() > 0) {
			// The listener is detached while the check is cleared, so clearing does not run
			// onCheckedChanged and start a search; it is attached again afterwards.
			categoryGroup.setOnCheckedChangeListener(null);
			categoryGroup.clearCheck();
			categoryGroup.setOnCheckedChangeListener(this);
		}
		KeyboardOverlay.getInstance().hide();
		
		super.onPause();
	}

	/**
	 * Closes this activity when requested
	 */
	public final void closeActivity() {
		finish();
	}

	/**
	 * Overrides the onStop method
	 */
	public void onStop() {
		super.onStop();
	}

	/**
	 * Overrides the onDestroy method
	 */
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Overrides the onKey method to handle keyboard key press events
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter pressed in a non-empty search field acts as a search click; returning false lets
		// the field still handle the key.
		if (v == searchField
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_ENTER) {
			if (searchField != null
					&& searchField.getText().toString() != null
					&& !"".equalsIgnoreCase(searchField.getText().toString())&& searchButton != null) {
				searchButton.performClick();
			}
		}
		return false;
	}

	/**
	 * Overrides the initViews method
	 */
	protected final void initViews() {
		View v = this.findViewById(R.id.categoryBar);
		menuBuilder = new ScrollableRadioItems(this, v);

		View locatorView = findViewById(R.id.locatorBar);

		filterSpinner = (Spinner) locatorView
				.findViewById(R.id.filterSpinner);
		filterSpinner.setOnItemSelectedListener(this);
		// The spinner stays hidden until a category with filters other than a lone 0 is checked.
		filterSpinner.setVisibility(View.INVISIBLE);

		searchField = (EditText) locatorView
				.findViewById(R.id.stockCodeField);
		searchField.setOnClickListener(this);
		searchField.setOnKeyListener(this);
		searchField.setOnTouchListener(this);

		searchButton = (Button) locatorView
				.findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);

		webView13 = (WebView) this.findViewById(R.id.newsWebView);
		webView13.getSettings().setJavaScriptEnabled(true);
		webView13.setBackgroundColor(Color.parseColor("#FF161E2D"));
		webView13.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView13.setOnLongClickListener(this);
		webView13.setWebViewClient(new NoDataWebViewClient());

		// Drawing new content dismisses the progress dialog that the search click showed.
		webView13.setPictureListener(new PictureDismissListener(this));

		searchField.setText("");
		
		// The list belongs to the shared SelectionPanel, not to this page's layout.
		listView = SelectionPanel.getInstance(this).getListView();
		checkedPosition = 0;
	}

	/**
	 * Overrides the resumeSession method
	 */
	protected final void resumeSession() {
		Intent intent = getIntent();
		parentTab = (TabHolder) intent
				.getSerializableExtra("parent_tab");

		if (SessionManager.getInstance().getPermissions().contains("MT_TELETEXT")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else if (SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I")) {
			parentTab.getFooter().setVisibility(View.VISIBLE);
		} else {
			parentTab.getFooter().setVisibility(View.GONE);
		}
	}

	/**
	 * Overrides the refreshData method
	 */
	protected final void refreshData() {
		View headerContainer = parentTab.getHeader();
		((RelativeLayout) headerContainer).removeAllViewsInLayout();
		
		ToolbarButtonFactory.getInstance().buildButtons(this, headerContainer, (short) 13, this);
	}

	/**
	 * Called on resume and through NewsListUpdater; the same items feed both the panel list and
	 * the category bar.
	 */
	void showNewsList(ItemGroup itemGroup) {
		ArrayList<NewsItem> list = itemGroup.getItems();		
		String[] items = NewsSelection.buildLabels(list, language);
		
		listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, items);
		listAdapter.setNotifyOnChange(false);
		listView.setAdapter(listAdapter);
		NewsSelection.restoreSelection(this, listView);

		// The bar gets a copy with the all item inserted at position 1, while the list keeps the
		// plain items; for [A, B, C] the bar shows A, all, B, C, and an empty group makes add(1,
		// …) throw.
		ItemGroup itemGroup2 = new ItemGroup();
		ArrayList<NewsItem> items2 = new ArrayList<NewsItem>();
		items2.addAll(list);
		items2.add(1, ScrollableRadioItems.getAllItem(this));
		itemGroup2.setItems(items2);

		categoryGroup = menuBuilder.populate(itemGroup2, language);
		categoryGroup.setOnCheckedChangeListener(this);
		
		// Clicking the saved position checks that category and runs onCheckedChanged, which may
		// start a search.
		categoryGroup.getChildAt(checkedPosition).performClick();
	}
	
	/**
	 * Language 0 uses getValue, 1 getHint, 2 getKey, 3 getExtra, and any other value falls back to
	 * getValue; a null list gives one empty label.
	 */
	private String[] toDisplayLabels(ArrayList<TabInfo> items) {
		ArrayList<String> newList = new ArrayList<String>();
		
		if (items != null) {
			for (TabInfo i : items) {

				switch (language) {
				case 0:
					newList.add(i.getValue());
					break;
				case 1:
					newList.add(i.getHint());
					break;
				case 2:
					newList.add(i.getKey());
					break;
				case 3:
					newList.add(i.getExtra());
					break;
				default:
					newList.add(i.getValue());
				}
			}
			
			return newList.toArray(new String[] {});
		}
		
		return new String[] {""};
	}

	/**
	 * Overrides the refreshLocalizedViews method
	 */
	@Override
	protected final void refreshLocalizedViews() {
		searchButton.setText(R.string.searchLabel);
	}

	/**
	 * Overrides the onKeyDown method to let the back key show the confirm dialog when pressed
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and shows a confirm dialog on the parent; a failure is printed and the
		// key still counts as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ConfirmDialog disclaimer;
			try {
				disclaimer = new ConfirmDialog(getParent());
				disclaimer.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		}
		return false;
	}

	/**
	 * Overrides the onClick method to handle button click event
	 */
	@Override
	public void onClick(View v) {
		// Id 102 is ignored, id 104 opens the selection panel drawer, and the search button
		// reloads the news page.
		if (v.getId() != 102) {
			if (v.getId() == 104) {
				SelectionPanel.getInstance(this).getDrawer().animateOpen();
				
			} else if (v == searchButton && searchField != null) {
				KeyboardOverlay.getInstance().hide();
				// A dialog is created if none exists, then replaced by a newly shown one unless a
				// dialog is already showing.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(getParent());
				}

				if (progressDialog != null && !progressDialog.isShowing()) {
					progressDialog = ProgressDialog.show(getParent(), null,
							getText(R.string.loadingMessage), true, true);
				}
				
				WebView webView = this.webView13;
				String stockCode = searchField.getText().toString();
				// Empty search text is sent as stock 0.
				if (stockCode == null || "".equalsIgnoreCase(stockCode)) {
					stockCode = "0";
				}
				SessionManager session = SessionManager.getInstance();
				
				// The URL is base, path prefix, language and /News/List, followed by source,
				// group, the encoded stock, broker, quote user, tgt, a=2, realtime, platform and
				// rate=10; realtime is 0 with MT_SNAPSHOT_I and 1 otherwise.
				StringBuilder urlBilder = new StringBuilder(String.valueOf(ApiSettings.baseUrl));
				urlBilder.append(ApiSettings.pathPrefix).append("/").append(ApiSettings.language).append("/News/List?")
				.append("source=").append(sourceFilter)
				.append("&group=").append(groupFilter)
				.append("&stock=").append(Uri.encode(stockCode))
				.append("&b=").append(session.getBrokerId())
				.append("&u=").append(session.getQuoteUserId())
				.append("&tgt=").append(session.getTgt())
				.append("&a=2")
				.append("&realtime=").append(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_I") ? "0" : "1")
				.append("&platform=Android")
				.append("&rate=").append(10);
				
				webView.loadUrl(urlBilder.toString());
			}
		}
	}

	/**
	 * Overrides the onLongClick method to handle long click event of buttons or other ui components
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long click unconsumed.
		return false;
	}

	/**
	 * Overrides the onCheckedChanged method to apply the selected news category
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (group == categoryGroup) {
			// Stores the child position so that showNewsList can click the same category next
			// time.
			checkedPosition = RadioGroupUtils.indexOfCheckedId(categoryGroup, checkedId);

			switch (checkedId) {
			case 54:
				break;

			// 4002 loads the saved source selection, resets the group to 0, hides the spinner and
			// searches at once.
			case 4002:
				if (filterSpinner != null) {
					filterSpinner.setVisibility(View.INVISIBLE);
				}
				sourceFilter = NewsSelection.loadSavedSelection(this);
				groupFilter = "0";
				searchButton.performClick();
				break;

			default:
				// Other buttons carry their filter list as a tag; without a tag or with an empty
				// list, the spinner is just hidden and no filter changes.
				RadioButton btn = (RadioButton) group
						.findViewById(checkedId);
				ArrayList<TabInfo> filterList = (ArrayList<TabInfo>) btn
						.getTag();
				if (filterList != null && !filterList.isEmpty()) {
					// A single filter labelled 0 keeps the spinner hidden; any other list shows
					// it.
					if (filterList.size() == 1 && "0".equalsIgnoreCase(filterList.get(0).getLabel())) {
						if (filterSpinner != null) {
							filterSpinner.setVisibility(View.INVISIBLE);
						}
					} else if (filterSpinner != null) {
						filterSpinner.setVisibility(View.VISIBLE);
					}

					// For id 0 the source joins the positive ids of every other button except 4002
					// and 9001, a comma before each but the first; [0, 11, 4002, 12] give "11,12".
					if (checkedId == 0) {
							
						sourceFilter = "";
						for (int i = 0; i < group.getChildCount(); i++) {
							int id = group.getChildAt(i).getId();
							if (id != checkedId && id > 0
									&& id != 4002
									&& id != 9001) {
								sourceFilter += (sourceFilter.length() > 0 ? "," : "") + id;
							}
						}
						
					} else {
						// Any other id becomes the whole source, e.g. id 11 gives source=11.
						sourceFilter = String.valueOf(checkedId);
					}

					ArrayList<TabInfo> items21 = (ArrayList<TabInfo>) btn
							.getTag();
					// Spinner labels come from toDisplayLabels in the current language, and the
					// TabInfo list itself is passed alongside.
					spinnerAdapter = new ItemListAdapter(this,
							R.layout.spinner_item,
							toDisplayLabels(items21), items21);
					spinnerAdapter.setNotifyOnChange(true);
					filterSpinner.setAdapter(spinnerAdapter);
				} else {
					if (filterSpinner != null) {
						filterSpinner.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
		}
	}

	/**
	 * Overrides the onItemSelect method to handle spinner item select events
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only with MT_NEWS_BUTTON: the tag on the chosen row's text view becomes groupFilter, and
		// a search follows.
		if (SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON") && parent == filterSpinner) {
			TextView text = (TextView) view
					.findViewById(R.id.spinner_item_text);
			groupFilter = text.getTag().toString();
			searchButton.performClick();
		}
	}

	/**
	 * Overrides the onNothingSelected method to handle spinner empty items event
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	/**
	 * Results are ignored here; the list is updated only through onError.
	 */
	@Override
	public final void onResult(Object result) {
		//do nothing
	}

	@Override
	public final void onError(Object result) {
		// A non-null payload is taken as the new ItemGroup, stored in CurrentList and drawn on the
		// handler's thread.
		if (result != null) {
			CurrentList.setCurrentList((ItemGroup) result);
			handler.post(new NewsListUpdater(this));
		}
	}

	@Override
	public final void onKeyPress(View view, byte activeButtonId) {
		// Key 15 on the overlay keyboard, while the search field is active, acts as a search
		// click.
		if (view.equals(searchField) && activeButtonId == 15) {
			searchButton.performClick();
		}
	}

	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touch clears the field and is passed on with input type TYPE_NULL, so the field
		// takes focus without the system keyboard; the type is then restored and the app's overlay
		// keyboard is shown.
		if (v.equals(searchField) && searchField != null) {
			searchField.setText("");
			int inputType = searchField.getInputType();
			searchField.setInputType(InputType.TYPE_NULL);
			searchField.onTouchEvent(event);
			searchField.setInputType(inputType);
			
			KeyboardOverlay.getInstance().showForActivity(this, this, searchField, (short) 2);

		}
		// Returning false lets the touch continue to other handlers.
		return false;
	}

}
