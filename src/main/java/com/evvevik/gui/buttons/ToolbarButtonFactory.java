/*
 * Lays out a header bar's controls inside a caller-supplied view for a numeric toolbar type, and
 * returns that same view. Each case either creates controls through ViewFactory or finds children
 * already in the view by fixed ids, detaches them, gives them fresh RelativeLayout params and adds
 * them back. Permission strings from SessionManager and MenuConfig.isInPrimaryList flags set each
 * control's visibility. That visibility must be settled before the title is anchored, because the
 * title's anchors are chosen from it. Buttons wired with this report to onClick, which opens one
 * of two disclaimer dialogs on a context read from SessionStore; the rest report to the caller's
 * listener.
 */
package com.evvevik.gui.buttons;

import com.evvevik.util.common.SessionStore;
import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.gui.disclaimer.DisclaimerDialog;
import com.evvevik.gui.disclaimer.DisclaimerDialog2;
import com.evvevik.gui.widget.MenuConfig;
import com.evvevik.gui.widget.ViewFactory;
import com.evvevik.session.SessionManager;
import com.evvevik.util.helper.AndroidHelper;

/**
 * Holds no per-call fields, only the shared static instance, so one object can serve every
 * toolbar. It is also the click listener for every button wired with this, so onClick must cope
 * with the ids of all of those buttons across every toolbar type.
 */
public final class ToolbarButtonFactory implements View.OnClickListener {
	
	/**
	 * Stays null until the first getInstance call. Being private, it is assigned only inside
	 * getInstance and is never cleared afterwards.
	 */
	private static ToolbarButtonFactory instance = null;
	/**
	 * The first call creates the instance and every later call returns that same object. This
	 * means the listener that buildButtons passes as this is one shared object across all
	 * toolbars.
	 */
	public static ToolbarButtonFactory getInstance()
	{
		if(instance == null)
			instance = new ToolbarButtonFactory();
		return instance;
	}

	/**
	 * Changes view in place and returns the same reference, so a caller may ignore the return
	 * value. toolbarType picks one layout. listener gets the clicks of the screen-specific
	 * buttons, while marker, refresh and a few other buttons get this. Types 3 to 8, 10 to 12 and
	 * 16 to 18 cast view to RelativeLayout, so for those types it must be one or a
	 * ClassCastException follows. They also dereference most of the looked-up children without
	 * null checks, so those children must already exist.
	 */
	public View buildButtons(Context context, View view, short toolbarType, View.OnClickListener listener) {
		
		switch(toolbarType) {
		
			// Every control is created new here, and none is looked up by id. The marker button
			// sits at the left edge, followed by a chain of field selection, share ranking and
			// warrant valuator buttons. The refresh button sits at the right edge. The title fills
			// the gap between refresh and the last visible button of the left chain.
			case 2:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				// Clicks on this marker button go to onClick in this class rather than to
				// listener. onClick reacts only when the clicked view's id is 108 or 107.
				disclaimerButton.setOnClickListener(this);
				
				Button fieldSelectionButton = ViewFactory.createWrapTextButton(context, view);
				ViewFactory.placeRightOf(disclaimerButton, fieldSelectionButton);
				ViewFactory.setHorizontalMargins(fieldSelectionButton, 5, 0);
				fieldSelectionButton.setText(R.string.FIELD_SELECTION_TEXT);
				fieldSelectionButton.setOnClickListener(listener);
				
				// change permission control
				if(!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) {
					// This branch is reached only without MT_STOCK_WATCH; the outer else makes the
					// button VISIBLE whenever MT_STOCK_WATCH is granted. In this branch the button
					// shows only with MT_SNAPSHOT_BMP and without MT_BMP_X_COPYPRICE. For example,
					// {MT_SNAPSHOT_BMP} gives VISIBLE, {MT_SNAPSHOT_BMP, MT_BMP_X_COPYPRICE} gives
					// GONE, and an empty permission set gives GONE.
					if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
						if(!SessionManager.getInstance().getPermissions().contains("MT_BMP_X_COPYPRICE")) {
							fieldSelectionButton.setVisibility(View.VISIBLE);
						} else {
							fieldSelectionButton.setVisibility(View.GONE);
						}
					} else {
						fieldSelectionButton.setVisibility(View.GONE);
					}
				} else {
					fieldSelectionButton.setVisibility(View.VISIBLE);
				}
				
				// Only the text is fixed here. The horizontal anchors are set at the end of this
				// case, once the visibility of every button the title may sit next to is known.
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.TAB_BAR_TITLE));
				
				Button shareRankingButton = ViewFactory.createTextButton(context, view);
				ViewFactory.placeRightOf(fieldSelectionButton, shareRankingButton);
				ViewFactory.setHorizontalMargins(shareRankingButton, 5, 0);
				shareRankingButton.setOnClickListener(listener);
				// A true isInPrimaryList(2) hides the share ranking button, and false shows it.
				// This must run before the warrant valuator button and the title are placed,
				// because both read the resulting visibility.
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 2))) {
					
					shareRankingButton.setVisibility(View.VISIBLE);
					
				} else {
					shareRankingButton.setVisibility(View.GONE);
				}
				
				Button warrantValuatorButton = ViewFactory.createIconButton(context, view);
				warrantValuatorButton.setVisibility(View.VISIBLE);
				// Anchors the warrant valuator button after the nearest shown button on its left:
				// share ranking when that is shown, otherwise field selection. Share ranking is
				// only ever given VISIBLE or GONE above, so exactly one branch runs.
				if(shareRankingButton.getVisibility() == View.VISIBLE) {
					ViewFactory.placeRightOf(shareRankingButton, warrantValuatorButton);
				} else if(shareRankingButton.getVisibility()  == View.GONE) {
					ViewFactory.placeRightOf(fieldSelectionButton, warrantValuatorButton);
				}
				ViewFactory.setHorizontalMargins(warrantValuatorButton, 5, 0);
				warrantValuatorButton.setOnClickListener(listener);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				// Both this button and the next are created GONE and anchored left of refresh with
				// the same margins. Nothing later in this case changes their visibility, so they
				// take no space unless other code shows them.
				Button riskAndReturnButton = ViewFactory.createPlainButton(context, view);
				riskAndReturnButton.setVisibility(View.GONE);
				ViewFactory.placeLeftOf(riskAndReturnButton, refreshButton);
				ViewFactory.setHorizontalMargins(riskAndReturnButton, 0, 5);
				riskAndReturnButton.setOnClickListener(listener);
				
				Button moneyValueButton = ViewFactory.createImageButton(context, view);
				moneyValueButton.setVisibility(View.GONE);
				ViewFactory.placeLeftOf(moneyValueButton, refreshButton);
				ViewFactory.setHorizontalMargins(moneyValueButton, 0, 5);
				moneyValueButton.setOnClickListener(listener);
				
				// Without both MT_STOCK_WATCH and MT_SNAPSHOT_BMP, warrant valuator is hidden and
				// the title starts after share ranking or field selection. Otherwise it starts
				// after share ranking or warrant valuator. Trace: permissions {MT_STOCK_WATCH}
				// with isInPrimaryList(2) true hides share ranking and shows warrant valuator, so
				// the title spans from warrant valuator to refresh. An empty set with the same
				// flag leaves field selection, share ranking and warrant valuator all GONE, with
				// the title anchored between field selection and refresh.
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					warrantValuatorButton.setVisibility(View.GONE);
					if(shareRankingButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(shareRankingButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.placeBetween(fieldSelectionButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}
				} else {
					if(shareRankingButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(shareRankingButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.placeBetween(warrantValuatorButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}
				}
				
				return view;
			}
		
			// Reuses children already in view, found by fixed ids. Only refresh is always created
			// here, and field selection is created only when it is absent. The child with id 108
			// is dereferenced at once, so it must exist. Its clicks go to onClick, where id 108
			// opens DisclaimerDialog. Exchange, options and title are also used later without null
			// checks, so they must exist too.
			case 3: 
			{
				
				Button disclaimerButton = (Button) view.findViewById(108);
				disclaimerButton.setVisibility(View.VISIBLE);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				Button fieldSelectionButton = (Button) view.findViewById(1109);
				// Falls back to creating a wrap-text button when no child with id 1109 exists.
				// From this point on, the code treats the found button and the created one the
				// same way.
				if(fieldSelectionButton == null) {
					fieldSelectionButton = ViewFactory.createWrapTextButton(context, view);
				}
				ViewFactory.placeRightOf(disclaimerButton, fieldSelectionButton);
				ViewFactory.setHorizontalMargins(fieldSelectionButton, 5, 0);
				fieldSelectionButton.setText(R.string.FIELD_SELECTION_TEXT);
				fieldSelectionButton.setOnClickListener(listener);
				// change permission control
				if(!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) {
					// Same rule as in type 2. Because MT_BMP_X_COPYPRICE is checked only without
					// MT_STOCK_WATCH, the set {MT_STOCK_WATCH, MT_BMP_X_COPYPRICE} still ends in
					// the outer else and gives VISIBLE.
					if(SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
						if(!SessionManager.getInstance().getPermissions().contains("MT_BMP_X_COPYPRICE")) {
							fieldSelectionButton.setVisibility(View.VISIBLE);
						} else {
							fieldSelectionButton.setVisibility(View.GONE);
						}
					} else {
						fieldSelectionButton.setVisibility(View.GONE);
					}
				} else {
					fieldSelectionButton.setVisibility(View.VISIBLE);
				}
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				
				// Refresh is always created fresh, while the other bar controls in this case are
				// reused by id. Its clicks go to onClick here, not to listener.
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button optionsButton = (Button) view.findViewById(101);
				Button moreOptionsButton = (Button) view.findViewById(104);
				
				// Existing views are detached and added back with new layout params
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				// RelativeLayout.addView throws IllegalStateException for a view that still has a
				// parent, so each reused child is removed before it is re-added further down.
				// Exchange gets icon params with the width overridden to 50 dp, converted by
				// AndroidHelper.dpToPx. Options, more-options and trading keep the width that
				// createIconLayoutParams gives.
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}
					
				
				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				// More-options and trading are hidden and re-added inside their own blocks.
				// Exchange, options and title wait until their anchors are set below, so each is
				// added back only after its rules are in place.
				if(moreOptionsButton != null)
				{
					((RelativeLayout) view).removeView(moreOptionsButton);
					moreOptionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
					moreOptionsButton.setVisibility(View.GONE);
					((RelativeLayout) view).addView(moreOptionsButton);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
					tradingButton.setVisibility(View.GONE);
					((RelativeLayout) view).addView(tradingButton);
				}
				
				// Exchange follows field selection in this type. Its visibility uses the same
				// isInPrimaryList(2) flag that type 2 uses for its share ranking button, so the
				// two layouts hide their second left-hand button under the same condition.
				ViewFactory.placeRightOf(fieldSelectionButton, exchangeButton);
				ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 2))) {
					exchangeButton.setVisibility(View.VISIBLE);
				} else {
					exchangeButton.setVisibility(View.GONE);
				}
				((RelativeLayout) view).addView(exchangeButton);
				
				// Options is first anchored after exchange and then re-anchored from exchange's
				// visibility. If exchange is VISIBLE it follows exchange, and if GONE it follows
				// field selection. Exchange was set to one of those two values just above, so one
				// branch always runs.
				ViewFactory.placeRightOf(exchangeButton, optionsButton);
				ViewFactory.setHorizontalMargins(optionsButton, 5, 0);
				optionsButton.setVisibility(View.VISIBLE); 
				if(exchangeButton.getVisibility() == View.VISIBLE) {
					ViewFactory.placeRightOf(exchangeButton, optionsButton);
				} else if(exchangeButton.getVisibility()  == View.GONE) {
					ViewFactory.placeRightOf(fieldSelectionButton, optionsButton);
				}
				((RelativeLayout) view).addView(optionsButton);

				// A fresh LayoutParams replaces whatever the title had, which drops any rules left
				// from an earlier layout. Width wraps the text and height fills the bar.
				// RelativeLayout treats CENTER_VERTICAL as a boolean rule, so it counts as set
				// only when the value given, here the parent's id, is non-zero.
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				
				// change permission control
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					// Without both MT_STOCK_WATCH and MT_SNAPSHOT_BMP, options is hidden and the
					// title starts after exchange, or after field selection when exchange is GONE.
					// Trace for the other branch: {MT_SNAPSHOT_BMP} with isInPrimaryList(2) true
					// hides exchange and leaves options VISIBLE, so the title spans from options
					// to refresh.
					optionsButton.setVisibility(View.GONE);
					if(exchangeButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(exchangeButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.placeBetween(fieldSelectionButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}
					
				} else {
					if(exchangeButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(exchangeButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.placeBetween(optionsButton, refreshButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}
				}
				((RelativeLayout) view).addView(title);
				return view;
			}
			// Hides any existing field selection button, creates the marker and refresh buttons,
			// and reuses title, exchange, options, more-options and trading by id. More-options
			// goes left of refresh and is shown only with MT_NEWS_BUTTON. Apart from the id 1109
			// button, every looked-up child is dereferenced later without a check, so each must
			// exist in view.
			case 4: 
			{
				// Need to hide the field selection button
				Button fieldSelectionButton = (Button) view.findViewById(1109);
				// A missing id 1109 child is tolerated here. The button is only hidden, not
				// removed, so it stays a child of view.
				if(fieldSelectionButton != null)
					fieldSelectionButton.setVisibility(View.GONE);
				
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button optionsButton = (Button) view.findViewById(101);
				Button moreOptionsButton = (Button) view.findViewById(104);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}
					
				
				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				if(moreOptionsButton != null)
				{
					((RelativeLayout) view).removeView(moreOptionsButton);
					moreOptionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				// Here exchange follows the marker button directly, not field selection. It is set
				// VISIBLE whatever isInPrimaryList reports, unlike in type 3.
				ViewFactory.placeRightOf(disclaimerButton, exchangeButton);
				ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
				exchangeButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(exchangeButton);
				
				ViewFactory.placeRightOf(exchangeButton, optionsButton);
				ViewFactory.setHorizontalMargins(optionsButton, 5, 0);
				optionsButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(optionsButton);
				
				ViewFactory.placeLeftOf(moreOptionsButton, refreshButton);
				ViewFactory.setHorizontalMargins(moreOptionsButton, 0, 5);
				// MT_NEWS_BUTTON decides whether more-options shows. This has to be settled before
				// the title block, which picks the title's right anchor from this visibility.
				if(SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON")) {
					moreOptionsButton.setVisibility(View.VISIBLE);
				} else {
					moreOptionsButton.setVisibility(View.GONE);
				}
				((RelativeLayout) view).addView(moreOptionsButton);
				
				// Trading is re-added hidden after its removeView above. This keeps it a child of
				// view, so a later buildButtons call can still find it by id 106.
				tradingButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(tradingButton);
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				
				// change permission control
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					// The right anchor is more-options when that is VISIBLE, and refresh
					// otherwise. Trace: {MT_NEWS_BUTTON} alone hides options and shows
					// more-options, so the title spans from exchange to more-options. An empty set
					// hides both, giving a span from exchange to refresh.
					optionsButton.setVisibility(View.GONE);
					if(exchangeButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(exchangeButton, moreOptionsButton.getVisibility() != View.VISIBLE ? refreshButton : moreOptionsButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.alignLeftWith(title, view);
						ViewFactory.placeLeftOf(title, moreOptionsButton.getVisibility() != View.VISIBLE ? refreshButton : moreOptionsButton);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}
					
				} else {
					// With MT_STOCK_WATCH or MT_SNAPSHOT_BMP, options stays visible and the title
					// starts after it. For example, {MT_STOCK_WATCH, MT_NEWS_BUTTON} anchors the
					// title between options and more-options.
					ViewFactory.placeBetween(optionsButton, moreOptionsButton.getVisibility() != View.VISIBLE ? refreshButton : moreOptionsButton, title);
					ViewFactory.setHorizontalMargins(title, 5, 5);
				}
				
				((RelativeLayout) view).addView(title);
				
				return view;
			}
			// Follows type 4 step for step, except for the right-hand slot. Here more-options is
			// re-added hidden, and trading sits left of refresh, shown only with MT_SECTOR. The
			// title's right anchor is therefore trading when shown, and refresh otherwise.
			case 5: 
			{
				// Need to hide the field selection button
				Button fieldSelectionButton = (Button) view.findViewById(1109);
				if(fieldSelectionButton != null)
					fieldSelectionButton.setVisibility(View.GONE);
				
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);

				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);

				Button optionsButton = (Button) view.findViewById(101);
				Button moreOptionsButton = (Button) view.findViewById(104);

				if(title != null)
					((RelativeLayout) view).removeView(title);

				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}


				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}

				if(moreOptionsButton != null)
				{
					((RelativeLayout) view).removeView(moreOptionsButton);
					moreOptionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}

				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}

				ViewFactory.placeRightOf(disclaimerButton, exchangeButton);
				ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
				exchangeButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(exchangeButton);

				ViewFactory.placeRightOf(exchangeButton, optionsButton);
				ViewFactory.setHorizontalMargins(optionsButton, 5, 0);
				optionsButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(optionsButton);

				// Hidden but still re-added after its earlier removeView, so it stays a child of
				// view and can be found by id 104 on a later call.
				moreOptionsButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(moreOptionsButton);
				
				ViewFactory.placeLeftOf(tradingButton, refreshButton);
				ViewFactory.setHorizontalMargins(tradingButton, 0, 5);
				// MT_SECTOR decides trading's visibility before the title block reads it. The code
				// assigns only VISIBLE or GONE, so the ternaries below pick trading exactly when
				// this check passed.
				if(SessionManager.getInstance().getPermissions().contains("MT_SECTOR")) {
					tradingButton.setVisibility(View.VISIBLE);
				} else {
					tradingButton.setVisibility(View.GONE);
				}
				((RelativeLayout) view).addView(tradingButton);


				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);

				// change permission control
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					// Trace: {MT_SECTOR} alone hides options and shows trading, so the title spans
					// from exchange to trading. An empty set hides both, and the title spans from
					// exchange to refresh.
					optionsButton.setVisibility(View.GONE);
					if(exchangeButton.getVisibility() == View.VISIBLE) {
						ViewFactory.placeBetween(exchangeButton, tradingButton.getVisibility() != View.VISIBLE ? refreshButton : tradingButton, title);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					} else {
						ViewFactory.alignLeftWith(title, view);
						ViewFactory.placeLeftOf(title, tradingButton.getVisibility() != View.VISIBLE ? refreshButton : tradingButton);
						ViewFactory.setHorizontalMargins(title, 5, 5);
					}

				}else {
					// For example, {MT_SNAPSHOT_BMP} without MT_SECTOR keeps options and hides
					// trading, so the title spans from options to refresh.
					ViewFactory.placeBetween(optionsButton, tradingButton.getVisibility() != View.VISIBLE ? refreshButton : tradingButton, title);
					ViewFactory.setHorizontalMargins(title, 5, 5);
				}

				((RelativeLayout) view).addView(title);
				return view;
			}
			// Types 6, 7 and 8 share one layout. It has no permission-driven button on the right:
			// more-options and trading are re-added hidden, and only the
			// MT_STOCK_WATCH/MT_SNAPSHOT_BMP check changes options and the title.
			case 6:
			case 7:
			case 8:
			{
				// Need to hide the field selection button
				Button fieldSelectionButton = (Button) view.findViewById(1109);
				if(fieldSelectionButton != null)
					fieldSelectionButton.setVisibility(View.GONE);
				
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);

				Button optionsButton = (Button) view.findViewById(101);
				Button moreOptionsButton = (Button) view.findViewById(104);

				if(title != null)
					((RelativeLayout) view).removeView(title);

				// Each reused child is detached and given fresh icon params before being placed
				// again. Exchange is widened to 50 dp, as in the types above.
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}


				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}

				if(moreOptionsButton != null)
				{
					((RelativeLayout) view).removeView(moreOptionsButton);
					moreOptionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}

				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				ViewFactory.placeRightOf(disclaimerButton, exchangeButton);
				ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
				exchangeButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(exchangeButton);


				ViewFactory.placeRightOf(exchangeButton, optionsButton);
				ViewFactory.setHorizontalMargins(optionsButton, 5, 0);
				optionsButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(optionsButton);

				// Both children are re-added hidden after their removeView calls. Otherwise they
				// would drop out of view and a later findViewById(104) or findViewById(106) on it
				// would return null.
				moreOptionsButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(moreOptionsButton);

				tradingButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(tradingButton);

				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				
				// Exchange is set VISIBLE above in every run, so no visibility test on it is
				// needed here. Without both keys, options hides and the title spans from exchange
				// to refresh. Otherwise it spans from options to refresh.
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					optionsButton.setVisibility(View.GONE);
					ViewFactory.placeBetween(exchangeButton, refreshButton, title);
					ViewFactory.setHorizontalMargins(title, 5, 5);
				} else {
					ViewFactory.placeBetween(optionsButton, refreshButton, title);
					ViewFactory.setHorizontalMargins(title, 5, 5);
				}
				((RelativeLayout) view).addView(title);

				return view;
			}
			// Every control is created new and nothing is cast to RelativeLayout, so this type
			// accepts any view ViewFactory can work with. Sector shows unless isInPrimaryList(4).
			// On the right sit refresh, then search to its left, then more-options to the left of
			// search.
			case 9:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				Button sectorButton = ViewFactory.createTextButton(context, view);
				ViewFactory.placeRightOf(disclaimerButton, sectorButton);
				ViewFactory.setHorizontalMargins(sectorButton, 5, 0);
				sectorButton.setOnClickListener(listener);
				if(MenuConfig.isInPrimaryList(Short.valueOf((short) 4)))
					sectorButton.setVisibility(View.GONE);
				else
					sectorButton.setVisibility(View.VISIBLE);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button searchButton = ViewFactory.createIconButton(context, view);
				searchButton.setVisibility(View.VISIBLE);
				ViewFactory.placeLeftOf(searchButton, refreshButton);
				ViewFactory.setHorizontalMargins(searchButton, 0, 5);
				searchButton.setOnClickListener(listener);
				
				// Created GONE with listener attached but no position rules. Nothing in this case
				// shows it.
				Button languageButton = ViewFactory.createImageButton(context, view);
				languageButton.setVisibility(View.GONE);
				languageButton.setOnClickListener(listener);
				
				Button moreOptionsButton = ViewFactory.createNarrowButton(context, view);
				moreOptionsButton.setVisibility(View.VISIBLE);
				ViewFactory.placeLeftOf(moreOptionsButton, searchButton);
				ViewFactory.setHorizontalMargins(moreOptionsButton, 0, 5);
				moreOptionsButton.setOnClickListener(listener);
				
				TextView sortBy = ViewFactory.createWrapTitleView(context, view);
				sortBy.setText(context.getResources().getText(R.string.SORT_BY_TITLE));
				
				// The sort-by label starts after sector when sector is VISIBLE, and after the
				// marker button when it is GONE. Sector is given only those two values, so one
				// branch always applies.
				if(sectorButton.getVisibility() == View.GONE)
					ViewFactory.placeRightOf(disclaimerButton, sortBy);
				else if(sectorButton.getVisibility() == View.VISIBLE)
					ViewFactory.placeRightOf(sectorButton, sortBy);
				
				ViewFactory.setHorizontalMargins(sortBy, 5, 5);
				
				// Without both keys, search and more-options hide and the label stretches to
				// refresh. Otherwise it stops at more-options. Trace: isInPrimaryList(4) true with
				// {MT_STOCK_WATCH} hides sector, so the label sits right of the marker and left of
				// more-options.
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					searchButton.setVisibility(View.GONE);
					moreOptionsButton.setVisibility(View.GONE);
					ViewFactory.placeLeftOf(sortBy, refreshButton);
				}else {
					ViewFactory.placeLeftOf(sortBy, moreOptionsButton);
				}
				
				return view;
			}
			// Reuses title, exchange, options, the button with id 103 and trading by id. Options
			// moves to the right edge next to refresh, and the id 103 button sits left of options
			// at a 35 dp width. The title text becomes the sort-by string, and exchange shows
			// unless isInPrimaryList(4).
			case 10:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button optionsButton = (Button) view.findViewById(101);
				Button sideButton = (Button) view.findViewById(103);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}
				
				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				// The id 103 button is null-checked both here and where it is placed, so it may be
				// absent. Exchange, options, title and trading are used later without checks and
				// must exist.
				if(sideButton != null)
				{
					((RelativeLayout) view).removeView(sideButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 35.0F);
					sideButton.setLayoutParams(layoutParam);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				ViewFactory.placeRightOf(disclaimerButton, exchangeButton);
				ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 4))) {
					exchangeButton.setVisibility(View.VISIBLE);
				} else {
					exchangeButton.setVisibility(View.GONE);
				}
				((RelativeLayout) view).addView(exchangeButton);
				
				ViewFactory.placeLeftOf(optionsButton, refreshButton);
				ViewFactory.setHorizontalMargins(optionsButton, 0, 5);
				optionsButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(optionsButton);
				
				if(sideButton != null)
				{
					ViewFactory.placeLeftOf(sideButton, optionsButton);
					ViewFactory.setHorizontalMargins(sideButton, 0, 5);
					sideButton.setVisibility(View.VISIBLE);
					((RelativeLayout) view).addView(sideButton);
				}
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				title.setText(context.getResources().getText(R.string.SORT_BY_TITLE));
				// With exchange GONE, the title spans from the marker button to the id 103 button.
				// With exchange VISIBLE, it is anchored only after exchange. Trace:
				// isInPrimaryList(4) true hides exchange, so the title sits between marker and the
				// id 103 button, with 5-unit margins on both sides.
				if(exchangeButton.getVisibility() == View.GONE) {
					ViewFactory.placeBetween(disclaimerButton, sideButton, title);
				} else if(exchangeButton.getVisibility() == View.VISIBLE) {
					ViewFactory.placeRightOf(exchangeButton, title);
				}
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				// Trading is re-added hidden after its removeView above, so it stays in view for
				// later lookups by id 106.
				tradingButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(tradingButton);
				
				return view;
			}
			// Exchange and trading are set VISIBLE only when MT_SNAPSHOT_BMP is absent. With it,
			// neither gets a visibility here, so each keeps whatever visibility it had before this
			// call. The id 103 button goes left of trading, the title spans from exchange to that
			// button, and options is re-added hidden.
			case 11:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button optionsButton = (Button) view.findViewById(101);
				Button sideButton = (Button) view.findViewById(103);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}
				
				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				if(sideButton != null)
				{
					((RelativeLayout) view).removeView(sideButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 35.0F);
					sideButton.setLayoutParams(layoutParam);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				// With MT_SNAPSHOT_BMP granted, exchange is neither anchored nor made visible. It
				// keeps the fresh icon params set above and its earlier visibility, and is still
				// re-added.
				if(!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
					ViewFactory.placeRightOf(disclaimerButton, exchangeButton);
					ViewFactory.setHorizontalMargins(exchangeButton, 5, 0);
					exchangeButton.setVisibility(View.VISIBLE);
				}
				((RelativeLayout) view).addView(exchangeButton);
				
				ViewFactory.placeLeftOf(tradingButton, refreshButton);
				ViewFactory.setHorizontalMargins(tradingButton, 0, 5);
				if(!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
					tradingButton.setVisibility(View.VISIBLE);
				}
				((RelativeLayout) view).addView(tradingButton);
				
				// The id 103 button is anchored left of trading whatever trading's visibility is.
				// Here it is not null-checked, so in this type it must exist.
				ViewFactory.placeLeftOf(sideButton, tradingButton);
				ViewFactory.setHorizontalMargins(sideButton, 0, 5);
				sideButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(sideButton);
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				ViewFactory.placeBetween(exchangeButton, sideButton, title);
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				optionsButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(optionsButton);
				
				return view;
			}
			// Exchange is always hidden, and options moves to the left next to the marker button.
			// Trading and the id 103 button take the right side as in type 11, and the title spans
			// from options to the id 103 button.
			case 12:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button optionsButton = (Button) view.findViewById(101);
				Button sideButton = (Button) view.findViewById(103);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
				}
				
				if(optionsButton != null)
				{
					((RelativeLayout) view).removeView(optionsButton);
					optionsButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				if(sideButton != null)
				{
					((RelativeLayout) view).removeView(sideButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 35.0F);
					sideButton.setLayoutParams(layoutParam);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				exchangeButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(exchangeButton);
				
				ViewFactory.placeRightOf(disclaimerButton, optionsButton);
				ViewFactory.setHorizontalMargins(optionsButton, 5, 0);
				optionsButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(optionsButton);
				
				ViewFactory.placeLeftOf(tradingButton, refreshButton);
				ViewFactory.setHorizontalMargins(tradingButton, 0, 5);
				// Trading is shown only without MT_SNAPSHOT_BMP. With that key it keeps the
				// visibility it had before this call.
				if(!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP")) {
					tradingButton.setVisibility(View.VISIBLE);
				}
				((RelativeLayout) view).addView(tradingButton);
				
				ViewFactory.placeLeftOf(sideButton, tradingButton);
				ViewFactory.setHorizontalMargins(sideButton, 0, 5);
				sideButton.setVisibility(View.VISIBLE);
				((RelativeLayout) view).addView(sideButton);
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				ViewFactory.placeBetween(optionsButton, sideButton, title);
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				return view;
			}
			// Creates every control new. The filter button is built only when isInPrimaryList(4)
			// is false, so when it is true no such button is added at all, rather than one that
			// exists but is GONE. A news button sits left of refresh.
			case 13:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				ViewFactory.createTitleView(context, view)
						.setText(context.getResources().getText(R.string.NEWS_BAR_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 4)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.placeRightOf(disclaimerButton, filterButton);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button newsButton = ViewFactory.createPlainButton(context, view);
				newsButton.setVisibility(View.VISIBLE);
				ViewFactory.placeLeftOf(newsButton, refreshButton);
				ViewFactory.setHorizontalMargins(newsButton, 0, 5);
				newsButton.setOnClickListener(listener);
				// The news button is created VISIBLE and only hidden afterwards, so its final
				// state depends only on MT_NEWS_BUTTON.
				if(!SessionManager.getInstance().getPermissions().contains("MT_NEWS_BUTTON")) {
					newsButton.setVisibility(View.GONE);
				}
				
				return view;
			}
			// Same shape as type 13 without the news button. Here the filter button depends on
			// isInPrimaryList(12).
			case 14:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				ViewFactory.createTitleView(context, view)
						.setText(context.getResources().getText(R.string.WARRANTS_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 12)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.placeRightOf(disclaimerButton, filterButton);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				return view;
			}
			// The title is created without text. The image button starts GONE and is wired to
			// this, so if it is ever shown its clicks go to onClick rather than to listener.
			case 15:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				ViewFactory.createTitleView(context, view);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button imageButton = ViewFactory.createImageButton(context, view);
				ViewFactory.placeLeftOf(imageButton, refreshButton);
				ViewFactory.setHorizontalMargins(imageButton, 0, 5);
				imageButton.setVisibility(View.GONE);
				imageButton.setOnClickListener(this);
				
				return view;
			}
			// Reuses title, exchange and trading. Exchange is removed, given new params and
			// hidden, but never added back, so after this call it is no longer a child of view.
			// The title is centred in the whole bar instead of sitting between buttons.
			case 16:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
					exchangeButton.setVisibility(View.GONE);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// CENTER_IN_PARENT centres the title both ways inside view, so no placeBetween
				// call is needed. Like CENTER_VERTICAL above, it counts as set when the parent's
				// id is non-zero.
				titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT, view.getId());
				title.setLayoutParams(titleLayout);
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				tradingButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(tradingButton);
				
				return view;
			}
			// Creates the filter button and reuses title and trading by id. Trading shows at the
			// right next to refresh, and the title spans from filter to trading.
			case 17:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				TextView title = (TextView) view.findViewById(100);
				Button filterButton = ViewFactory.createTextButton(context, view);
				ViewFactory.alignLeftWith(filterButton, view);
				ViewFactory.placeRightOf(disclaimerButton, filterButton);
				ViewFactory.setHorizontalMargins(filterButton, 5, 0);
				filterButton.setOnClickListener(listener);
				
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				// Replaces the filter button's params with 50 dp icon params, which discards the
				// rules and margins set just after creation. That is why placeRightOf and
				// setHorizontalMargins are applied again below. removeView leaves the layout
				// unchanged if the button is not a child.
				if(filterButton != null)
				{
					((RelativeLayout) view).removeView(filterButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					filterButton.setLayoutParams(layoutParam);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				ViewFactory.placeRightOf(disclaimerButton, filterButton);
				ViewFactory.setHorizontalMargins(filterButton, 5, 0);
				filterButton.setVisibility(View.VISIBLE);
				filterButton.setOnClickListener(listener);
				((RelativeLayout) view).addView(filterButton);
				
				ViewFactory.placeLeftOf(tradingButton, refreshButton);
				ViewFactory.setHorizontalMargins(tradingButton, 0, 5);
				tradingButton.setVisibility(View.VISIBLE);
				tradingButton.setOnClickListener(listener);
				((RelativeLayout) view).addView(tradingButton);
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_VERTICAL, view.getId());
				title.setLayoutParams(titleLayout);
				ViewFactory.placeBetween(filterButton, tradingButton, title);
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				return view;
			}
			// Like type 16: exchange is removed, hidden and not re-added, and the title is centred
			// in the bar. Trading is anchored left of refresh but re-added hidden.
			case 18:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				//Find buttons
				TextView title = (TextView) view.findViewById(100);
				Button exchangeButton = (Button) view.findViewById(102);
				Button tradingButton = (Button) view.findViewById(106);
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				if(title != null)
					((RelativeLayout) view).removeView(title);
				
				if(exchangeButton != null)
				{
					((RelativeLayout) view).removeView(exchangeButton);
					RelativeLayout.LayoutParams layoutParam = ViewFactory.createIconLayoutParams(context, view);
					layoutParam.width = AndroidHelper.dpToPx(context, 50.0F);
					exchangeButton.setLayoutParams(layoutParam);
					exchangeButton.setVisibility(View.GONE);
				}
				
				if(tradingButton != null)
				{
					((RelativeLayout) view).removeView(tradingButton);
					tradingButton.setLayoutParams(ViewFactory.createIconLayoutParams(context, view));
				}
				
				ViewFactory.placeLeftOf(tradingButton, refreshButton);
				ViewFactory.setHorizontalMargins(tradingButton, 0, 5);
				tradingButton.setVisibility(View.GONE);
				((RelativeLayout) view).addView(tradingButton);
				
				RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				titleLayout.addRule(RelativeLayout.CENTER_IN_PARENT, view.getId());
				title.setLayoutParams(titleLayout);
				ViewFactory.setHorizontalMargins(title, 5, 5);
				((RelativeLayout) view).addView(title);
				
				return view;
			}
			// Every control is created new. The title has no text set, and its right anchor is an
			// image button that stays GONE. Unlike most types, no margins are put on the title
			// here.
			case 19:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				TextView title = ViewFactory.createWrapTitleView(context, view);
				
				Button filterButton = ViewFactory.createTextButton(context, view);
				filterButton.setVisibility(View.VISIBLE);
				ViewFactory.placeRightOf(disclaimerButton, filterButton);
				ViewFactory.setHorizontalMargins(filterButton, 5, 0);
				filterButton.setOnClickListener(listener);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button imageButton = ViewFactory.createImageButton(context, view);
				ViewFactory.placeLeftOf(imageButton, refreshButton);
				ViewFactory.setHorizontalMargins(imageButton, 0, 5);
				imageButton.setOnClickListener(listener);
				imageButton.setVisibility(View.GONE);
				
				ViewFactory.placeBetween(filterButton, imageButton, title);
				
				return view;
			}
			// placeBetween runs before the MT_TOP_RANK check, so the title stays anchored to the
			// top rank button even when that button ends GONE.
			case 20:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				TextView title = ViewFactory.createWrapTitleView(context, view);
				
				Button filterButton = ViewFactory.createTextButton(context, view);
				filterButton.setVisibility(View.VISIBLE);
				ViewFactory.placeRightOf(disclaimerButton, filterButton);
				ViewFactory.setHorizontalMargins(filterButton, 5, 0);
				filterButton.setOnClickListener(listener);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button topRankButton = ViewFactory.createImageButton(context, view);
				topRankButton.setVisibility(View.VISIBLE);
				ViewFactory.placeLeftOf(topRankButton, refreshButton);
				ViewFactory.setHorizontalMargins(topRankButton, 0, 5);
				topRankButton.setOnClickListener(listener);
				
				ViewFactory.placeBetween(filterButton, topRankButton, title);
				
				// Without MT_TOP_RANK the button, created VISIBLE above, is hidden. With the key
				// it stays visible.
				if(!SessionManager.getInstance().getPermissions().contains("MT_TOP_RANK")) {
					topRankButton.setVisibility(View.GONE);
				}
				
				return view;
			}
			// The title is created without text. The image button left of refresh shows only with
			// MT_AH_SHARES2.
			case 21:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				ViewFactory.createTitleView(context, view);
				
				Button refreshButton = ViewFactory.createActionButton(context, view);
				refreshButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(refreshButton, view);
				ViewFactory.setHorizontalMargins(refreshButton, 0, 5);
				refreshButton.setOnClickListener(this);
				
				Button ahSharesButton = ViewFactory.createImageButton(context, view);
				ahSharesButton.setVisibility(View.VISIBLE);
				ViewFactory.placeLeftOf(ahSharesButton, refreshButton);
				ViewFactory.setHorizontalMargins(ahSharesButton, 0, 5);
				ahSharesButton.setOnClickListener(listener);
				
				if(!SessionManager.getInstance().getPermissions().contains("MT_AH_SHARES2")) {
					ahSharesButton.setVisibility(View.GONE);
				}
				
				return view;
			}
			case 22:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				// Both branches of isInPrimaryList(13) build the same visible icon button after
				// the marker with the same listener. They differ only in the order of the margin
				// and placement calls.
				Button sectorButton;
				if(MenuConfig.isInPrimaryList(Short.valueOf((short) 13)))
				{
					sectorButton = ViewFactory.createIconButton(context, view);
					sectorButton.setVisibility(View.VISIBLE);
					ViewFactory.placeRightOf(disclaimerButton, sectorButton);
					ViewFactory.setHorizontalMargins(sectorButton, 5, 0);
					sectorButton.setOnClickListener(listener);
				}
				else
				{
					sectorButton = ViewFactory.createIconButton(context, view);
					sectorButton.setVisibility(View.VISIBLE);
					ViewFactory.setHorizontalMargins(sectorButton, 5, 0);
					ViewFactory.placeRightOf(disclaimerButton, sectorButton);
					sectorButton.setOnClickListener(listener);
				}
				
				// In this type an action button at the right edge is wired to this, so its clicks
				// go to onClick instead of listener.
				Button moreOptionsButton = ViewFactory.createActionButton(context, view);
				moreOptionsButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(moreOptionsButton, view);
				ViewFactory.setHorizontalMargins(moreOptionsButton, 0, 5);
				moreOptionsButton.setOnClickListener(this);
				
				TextView title = ViewFactory.createWrapTitleView(context, view);
				title.setText(context.getResources().getText(R.string.SHARES_RANKING_TITLE));
				ViewFactory.placeBetween(sectorButton, moreOptionsButton, title);
				
				
				// Without both keys the sector button is hidden after the title was anchored to
				// it, so the title still uses it as its left anchor.
				if((!SessionManager.getInstance().getPermissions().contains("MT_STOCK_WATCH")) && (!SessionManager.getInstance().getPermissions().contains("MT_SNAPSHOT_BMP"))) {
					sectorButton.setVisibility(View.GONE);
				}
				return view;
			}
			// Has no refresh button. A marker button at the left edge is wired to this, and an
			// action button at the right edge also goes to onClick. A true isInPrimaryList(14)
			// lets the label span directly between them.
			case 23:
			{
				Button sortByDropdownButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(sortByDropdownButton, view);
				ViewFactory.setHorizontalMargins(sortByDropdownButton, 5, 0);
				sortByDropdownButton.setOnClickListener(this);
				
				TextView sortByLabel = ViewFactory.createWrapTitleView(context, view);
				sortByLabel.setText(context.getResources().getText(R.string.ALL_SHARES_TITLE));
				
				Button moreOptionsButton = ViewFactory.createActionButton(context, view);
				moreOptionsButton.setVisibility(View.VISIBLE);
				ViewFactory.alignRightWith(moreOptionsButton, view);
				ViewFactory.setHorizontalMargins(moreOptionsButton, 0, 5);
				moreOptionsButton.setOnClickListener(this);
				
				if(MenuConfig.isInPrimaryList(Short.valueOf((short) 14)))
				{
					ViewFactory.placeBetween(sortByDropdownButton, moreOptionsButton, sortByLabel);
				}
				else
				{
					// Only when isInPrimaryList(14) is false does an extra text button sit after
					// the marker button. The label then starts after it instead of after the
					// marker.
					Button sortByButton = ViewFactory.createTextButton(context, view);
					sortByButton.setVisibility(View.VISIBLE);
					ViewFactory.placeRightOf(sortByDropdownButton, sortByButton);
					ViewFactory.setHorizontalMargins(sortByButton, 5, 0);
					sortByButton.setOnClickListener(listener);
					
					ViewFactory.placeBetween(sortByButton, moreOptionsButton, sortByLabel);
				}
				
				return view;
			}
			// Has neither marker nor refresh button, only a title and, when isInPrimaryList(15) is
			// false, a filter button aligned to the left edge and wired to listener.
			case 24:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.NEWS_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 15)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Same pattern as type 24, keyed by isInPrimaryList(16). Type 25 has no case of its
			// own and falls to default.
			case 26:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.EXT_ORDERBOOK_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 16)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Only the marker button and a title are added, with no right-side controls.
			case 27:
			{
				Button disclaimerButton = ViewFactory.createMarkerButton(context, view);
				ViewFactory.alignLeftWith(disclaimerButton, view);
				ViewFactory.setHorizontalMargins(disclaimerButton, 5, 0);
				disclaimerButton.setOnClickListener(this);
				
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.PORTFOLIO_TITLE));
				
			return view;
			}
			// Same pattern as type 24, keyed by isInPrimaryList(20).
			case 28:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.ORDERBOOK_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 20)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Unlike its neighbours, the filter button is always created here, with no MenuConfig
			// check.
			case 29:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.CHART_TITLE));				
				
				Button filterButton = ViewFactory.createTextButton(context, view);
				filterButton.setVisibility(View.VISIBLE);
				ViewFactory.alignLeftWith(filterButton, view);
				ViewFactory.setHorizontalMargins(filterButton, 5, 0);
				filterButton.setOnClickListener(listener);				
				
				return view;
			}			
			// Same pattern as type 24, keyed by isInPrimaryList(5). Types 30 to 35 then use keys 5
			// to 10 in order.
			case 30:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.QUOTE_LEVEL2_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 5)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Title plus optional left filter button, present only when isInPrimaryList(6) is
			// false.
			case 31:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.QUOTE_LEVEL1_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 6)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Title plus optional left filter button, present only when isInPrimaryList(7) is
			// false.
			case 32:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.AGGRESSING_BROKERAGE_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 7)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Title plus optional left filter button, present only when isInPrimaryList(8) is
			// false.
			case 33:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.BROKER_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 8)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Title plus optional left filter button, present only when isInPrimaryList(9) is
			// false.
			case 34:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.DEALER_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 9)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Title plus optional left filter button, present only when isInPrimaryList(10) is
			// false.
			case 35:
			{
				TextView title = ViewFactory.createTitleView(context, view);
				title.setText(context.getResources().getText(R.string.DISCLOSURE_TITLE));
				
				if(!MenuConfig.isInPrimaryList(Short.valueOf((short) 10)))
				{
					Button filterButton = ViewFactory.createTextButton(context, view);
					filterButton.setVisibility(View.VISIBLE);
					ViewFactory.alignLeftWith(filterButton, view);
					ViewFactory.setHorizontalMargins(filterButton, 5, 0);
					filterButton.setOnClickListener(listener);
				}
				
				return view;
			}
			// Types 1 and 25, anything below 2 and anything above 35 land here, and the view is
			// returned untouched.
			default:
				break;
		}
		return view;
	}
	
	/**
	 * Receives clicks from every button wired with this, and acts only for ids 108 and 107; any
	 * other id does nothing.
	 */
	@Override
	public void onClick(View v) {
		// Id 108 is the id type 3 looks up for its reused marker button, so a click on that button
		// opens DisclaimerDialog.
		if(v.getId() == 108){
			// The dialog is built on the context stored in SessionStore under
			// STREAMER_TAB_ACTIVITY_CONTEXT, not on v's own context. With nothing stored the click
			// is ignored, and a stored value that is not a Context makes this cast throw
			// ClassCastException.
			Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			if(context != null)
			{
				DisclaimerDialog confirmDialog = new DisclaimerDialog(context);
				confirmDialog.show();
			}
		} else if(v.getId() == 107) {
			Context context = (Context) SessionStore.getInstance().get("STREAMER_TAB_ACTIVITY_CONTEXT");
			if(context != null)
			{
				// Only the second dialog's construction and show are guarded. Any exception is
				// printed with printStackTrace, and the click otherwise has no effect.
				try {
					DisclaimerDialog2 confirmDialog2ndTier = new DisclaimerDialog2(context);
					confirmDialog2ndTier.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		} 
	}
}
