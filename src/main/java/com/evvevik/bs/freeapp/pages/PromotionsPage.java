/*
 * Builds the promotions tab. loadMenu picks a language from preferences and starts a
 * ParsedContentLoader thread for the matching menu; a NodeInfo tree that comes back through
 * PromotionsMessageHandler is passed to showOtherPromotions. That method finds the child whose
 * icon url is "Others", and buildPromotionRows turns that child's entries into clickable table
 * rows. Clicks on a row or on the back button go to the TextCallback as a tab name.
 */
package com.evvevik.bs.freeapp.pages;

import com.evvevik.util.common.SessionStore;
import com.evvevik.util.common.PreferenceStore;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvevik.bs.freeapp.callback.Marker;
import com.evvevik.bs.freeapp.callback.TextCallback;
import com.evvevik.bs.freeapp.model.NodeInfo;
import com.evvevik.bs.freeapp.network.ParsedContentLoader;
import com.evvevik.brightsmart.mtrader.activity.R;
import com.evvevik.gui.settings.SessionToken;
import com.evvevik.util.helper.AndroidHelper;

import java.util.ArrayList;
import java.util.Locale;

public final class PromotionsPage implements View.OnClickListener, TabHost.TabContentFactory {
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that builds this page. handleMessage therefore runs on that thread, which lets it touch the
	 * views.
	 */
	private Handler uiHandler = new PromotionsMessageHandler(this);
	private Button mGoBackBtn = null;
	private TableLayout mPromotionTableLayout = null;
	private Marker model = null;
	private TextCallback listener = null;
	private View rootView = null;
	private Activity activity = null;
	private LayoutInflater inflater = null;
	/**
	 * Stays 0, so the top padding set in the constructor is always 0.
	 */
	private int topPadding = 0;
	/**
	 * Menu language: 1 selects the traditional Chinese menu, 2 the simplified one, and any other
	 * value the English one; loadMenu reads it from preferences.
	 */
	private short lang;

	/**
	 * Inflates the page layout once and keeps the root view, the promotions table and the back
	 * button. The same views are reused for every tab request.
	 */
	public PromotionsPage(final Activity activity, final Marker model, final TextCallback listener) {
		this.activity = activity;
		topPadding = 0;
		this.model = model;
		this.listener = listener;

		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.free_app_promotions_page_layout, null);

		// padding view
		((RelativeLayout) rootView.findViewById(R.id.free_app_promotions_page_relative_layout)).setPadding(0, topPadding > 0? AndroidHelper.dpToPx(this.activity, topPadding) : 0, 0, 0);
		mPromotionTableLayout = (TableLayout) rootView.findViewById(R.id.promotions_table);
		mGoBackBtn = (Button) rootView.findViewById(R.id.promotions_page_go_back_home_page_button);
		mGoBackBtn.setOnClickListener(this);
		mPromotionTableLayout = (TableLayout) rootView.findViewById(R.id.promotions_table);
	}

	/**
	 * Returns early for a null tree or one with no children. Otherwise every child whose icon url
	 * equals "Others" (in any case) is rendered; because each render clears the table first, only
	 * the last matching child stays visible.
	 */
	public final void showOtherPromotions(final NodeInfo obj) {
		if (obj == null || obj.getChildren() == null || obj.getChildren().isEmpty()) {
			return;
		} else {
			int _size = obj.getChildren().size(); 
			for (int i=0; i<_size; i++) {
				NodeInfo nodeInfo = (NodeInfo)obj.getChildren().get(i);

				if ("Others".equalsIgnoreCase(nodeInfo.getIconUrl())) {
					buildPromotionRows(mPromotionTableLayout, nodeInfo);
				}
			}
		}
	}

	/**
	 * The preference default depends on the device locale: zh_TW and zh give 1, zh_CN gives 2,
	 * anything else gives 0. A stored "LANG" value overrides the default.
	 */
	public final void loadMenu() {
		if (Locale.getDefault().equals(Locale.TRADITIONAL_CHINESE) || Locale.getDefault().equals(Locale.CHINESE) || Locale.getDefault().equals(Locale.TAIWAN)){
			lang = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 1);
		} else if (Locale.getDefault().equals(Locale.SIMPLIFIED_CHINESE) || Locale.getDefault().equals(Locale.CHINA)) {
			lang = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 2);
		} else {
			lang = (short) PreferenceStore.getInt(this.activity, SessionToken.token, "LANG", 0);
		}

		String url;

		switch(lang){
		case 2:
			url = "http://menu.example/xml/android/menu_sc.aspx?vendor=partner";
			break;
		case 1:
			url = "http://menu.example/xml/android/menu_tc.aspx?vendor=partner";
			break;
		default:
			url = "http://menu.example/xml/android/menu_en.aspx?vendor=partner";
			break;
		}

		// The download runs on a new thread. Results come back through uiHandler, so the table is
		// only changed on the handler's thread.
		new Thread(new ParsedContentLoader(uiHandler, url)).start();
	}


	/**
	 * Synchronized on the page, so two builds cannot interleave their changes to the table. A null
	 * node, null or empty child list, or null table leaves the current rows as they are.
	 */
	private synchronized void buildPromotionRows(final TableLayout tableLayout, final NodeInfo obj) {
		if (obj != null) {
			final ArrayList<NodeInfo> nodeList = obj.getChildren();

			if (nodeList != null && !nodeList.isEmpty() && tableLayout != null) {
				// Existing rows are removed first, so each call replaces the list instead of
				// adding to it.
				tableLayout.removeAllViews();
				tableLayout.setStretchAllColumns(true);

				// Style values used for every row. They keep these initial values (empty strings
				// and -1) when the first entry has no action text, because styling is read only at
				// index 0.
				String backgroundColor = "";
				String textFontColor = "";
				int textFontSize = -1;
				int child = 0;

				for (NodeInfo nodeInfo : nodeList) {
					// Entries without action text produce no row, but they still advance the child
					// counter below.
					if (nodeInfo.getActionText() != null && !"".equalsIgnoreCase(nodeInfo.getActionText())) {
						// the first entry defines the colours and font size of all rows
						if (child == 0) {
							// Field mapping: image url is the background hex without '#', link url
							// is the text colour, and thumb url is the font size. With an empty
							// image url the value becomes Integer.toString(Color.WHITE), which is
							// "-1". "#-1" is not a format parseColor accepts, so the catch below
							// sets white.
							backgroundColor = (nodeInfo.getImageUrl() != null && !"".equalsIgnoreCase(nodeInfo.getImageUrl())? nodeInfo.getImageUrl() : Integer.toString(Color.WHITE));

							textFontColor = (nodeInfo.getLinkUrl() != null && !"".equalsIgnoreCase(nodeInfo.getLinkUrl())? nodeInfo.getLinkUrl() : Integer.toString(Color.BLACK));

							textFontSize = (int) (nodeInfo.getThumbUrl() != null && !"".equalsIgnoreCase(nodeInfo.getThumbUrl())? Integer.valueOf(nodeInfo.getThumbUrl()) : 18);
						}

						// The label picks a drawable named "bs_" plus the label, e.g. label "fund"
						// gives bs_fund; with no label, bs_default is used.
						final String imgName = (nodeInfo.getLabel() != null && !"".equalsIgnoreCase(nodeInfo.getLabel())? "bs_" + nodeInfo.getLabel() : "bs_default");

						final TableRow row = new TableRow(activity);
						row.setOnClickListener(this);
						row.setMinimumHeight(AndroidHelper.dpToPx(activity, 40.0F));
						// The row carries the entry's children as its tag, so the click handler
						// can pass the whole sub-menu on through SessionStore.
						row.setTag(nodeInfo.getChildren());

						final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(
								TableRow.LayoutParams.FILL_PARENT,
								AndroidHelper.dpToPx(activity, 38.0F));
						rowParams.gravity = Gravity.FILL;
						rowParams.column = 0;

						final RelativeLayout rowLayout = new RelativeLayout(activity);
						// The same fixed ids are used in every row. They only need to be unique
						// inside one rowLayout, where the relative rules below look them up.
						rowLayout.setId(1001);
						rowLayout.setLayoutParams(rowParams);
						try {
							// A colour string that parseColor rejects (wrong length or non-hex
							// digits) falls back to a white background.
							rowLayout.setBackgroundColor(Color.parseColor("#" + backgroundColor));
						} catch (final NullPointerException e) {
							rowLayout.setBackgroundColor(Color.WHITE);
						} catch (final Exception e) {
							rowLayout.setBackgroundColor(Color.WHITE);
						}
						// Tags hold the entry's icon url on the row layout, its action url on the
						// image and its tag on the title.
						rowLayout.setTag(nodeInfo.getIconUrl());

						final android.widget.RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(AndroidHelper.dpToPx(activity, 30.0F), AndroidHelper.dpToPx(activity, 30.0F));
						imageLayoutParams.setMargins(
								AndroidHelper.dpToPx(activity, 5.0F),
								AndroidHelper.dpToPx(activity, 5.0F),
								AndroidHelper.dpToPx(activity, 5.0F),
								AndroidHelper.dpToPx(activity, 5.0F));
						// For parent-relative verbs such as ALIGN_PARENT_LEFT and CENTER_VERTICAL,
						// RelativeLayout treats any non-zero second argument as true; here the id
						// is non-zero.
						imageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, rowLayout.getId());
						imageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, rowLayout.getId());

						final ImageView promotionItemImg = new ImageView(activity);
						promotionItemImg.setId(1002);
						promotionItemImg.setLayoutParams(imageLayoutParams);
						// If the drawable name cannot be resolved or setting it throws, the image
						// falls back to bs_default.
						try {
							promotionItemImg.setBackgroundResource(activity
									.getResources().getIdentifier(
											imgName, "drawable",
											activity.getPackageName()));
						} catch (final NullPointerException e) {
							promotionItemImg.setBackgroundResource(activity
									.getResources().getIdentifier(
											"bs_default", "drawable",
											activity.getPackageName()));
						} catch (final Exception e) {
							promotionItemImg.setBackgroundResource(activity
									.getResources().getIdentifier(
											"bs_default", "drawable",
											activity.getPackageName()));
						}
						promotionItemImg.setTag(nodeInfo.getActionUrl());

						final android.widget.RelativeLayout.LayoutParams arrowImgLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						// Puts the ">" marker on the right edge. The text block is then laid out
						// between the image (RIGHT_OF 1002) and this marker (LEFT_OF 1005).
						arrowImgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, promotionItemImg.getId());
						arrowImgLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, promotionItemImg.getId());
						arrowImgLayoutParams.rightMargin = AndroidHelper.dpToPx(activity, 5.0F);

						final TextView arrowImg = new TextView(activity);
						arrowImg.setId(1005);
						arrowImg.setLayoutParams(arrowImgLayoutParams);
						arrowImg.setGravity(Gravity.CENTER_VERTICAL);
						arrowImg.setText(">");
						arrowImg.setTextColor(Color.parseColor("#999999"));
						arrowImg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
						arrowImg.setTypeface(Typeface.DEFAULT_BOLD);

						final android.widget.RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						textLayoutParams.addRule(RelativeLayout.LEFT_OF, arrowImg.getId());
						textLayoutParams.addRule(RelativeLayout.RIGHT_OF, promotionItemImg.getId());

						final RelativeLayout textLayout = new RelativeLayout(
								activity);
						textLayout.setId(1003);
						textLayout.setLayoutParams(textLayoutParams);
						textLayout.setGravity(Gravity.FILL);

						final android.widget.RelativeLayout.LayoutParams textLayoutParams1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						textLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, textLayout.getId());
						textLayoutParams1.addRule(RelativeLayout.CENTER_VERTICAL, textLayout.getId());

						// Create dynamically
						final TextView titleLabel = new TextView(activity);
						titleLabel.setId(1004);
						titleLabel.setGravity(Gravity.LEFT);

						titleLabel.setText(nodeInfo
								.getActionText());

						titleLabel
						.setTypeface(Typeface.DEFAULT_BOLD);
						titleLabel.setPadding(0,
								AndroidHelper.dpToPx(activity,
										5.0F), 0, AndroidHelper
										.dpToPx(activity, 5.0F));
						// Keeps each title on one line, cut off with an ellipsis at the end, so
						// every row keeps its fixed 38dp height.
						titleLabel.setSingleLine(true);
						titleLabel
						.setEllipsize(TextUtils.TruncateAt.END);
						try {
							titleLabel.setTextColor(Color
									.parseColor("#"
											+ textFontColor));
						} catch (final Exception e) {
							titleLabel.setTextColor(Color.BLACK);
						}

						// Uses the size from the first entry's thumb url, or 18 when it was empty;
						// an exception from setTextSize falls back to 18.
						try {
							titleLabel.setTextSize(textFontSize);
						} catch (final Exception e) {
							titleLabel.setTextSize(18);
						}

						titleLabel.setTag(nodeInfo.getTag());

						// Children are added image, text, arrow; the text block's LEFT_OF and
						// RIGHT_OF rules point at the ids of its two siblings.
						textLayout.addView(titleLabel);
						rowLayout.addView(promotionItemImg);
						rowLayout.addView(textLayout);
						rowLayout.addView(arrowImg);
						row.addView(rowLayout);
						tableLayout.addView(row);

					}

					// Counts every entry, not just rendered rows, so only the list's first entry
					// can set the style.
					child += 1;
				}
			}
		}
	}

	@Override
	public final View createTabContent(final String tag) {
		return rootView;
	}

	@Override
	public final void onClick(final View view) {
		// A view whose parent is the promotions table is a row: it is stored in SessionStore under
		// "PROMOTION_SUB_MENU" before the listener is told, so it is already there when onText
		// runs.
		if (view.getParent().equals(mPromotionTableLayout)) {
			SessionStore.getInstance().put("PROMOTION_SUB_MENU", view);
			listener.onText("PROMOTION_SUB_MENU");
		} else if (view.equals(mGoBackBtn)) {
			listener.onText("HOME");
		}
	}

	/**
	 * Stores the language and reloads the title from resources. The stored value is replaced the
	 * next time loadMenu reads "LANG" from preferences.
	 */
	public final void applyLanguage(short lang) {
		this.lang = lang;

		((TextView) rootView.findViewById(R.id.promotions_page_title_label)).setText(R.string.promotions_page_title_label);
	}
}
