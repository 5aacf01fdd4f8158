/*
 * Hosts a chart screen whose image arrives through callbacks and is shown as the chart container's
 * background. Each onResume rebuilds the layout from the shared ChartConfig, registers the
 * activity under moduleId with the bitmap and HTTP error registries, and starts a request through
 * refreshChartData. onPause recycles the bitmap and unregisters. Bitmap, timeout and failure
 * callbacks post to mainHandler, so views change on the thread that built them. Buttons, chart
 * taps and the keypad update ChartConfig and request again, while four overlay panels, each
 * closing the others when shown, are added to and removed from chartContainer under boolean flags.
 */
package com.evvevik.chart.image.activity;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvevik.chart.activity.BaseActivity;
import com.evvevik.chart.image.config.ChartConfig;
import com.evvevik.chart.image.constants.ChartConstants;
import com.evvevik.chart.image.controls.ChartSettingsPanel;
import com.evvevik.chart.image.controls.IndexListPopup;
import com.evvevik.chart.image.controls.QuantityEditor;
import com.evvevik.chart.image.controls.ScrollPopup;
import com.evvevik.chart.image.listener.ChartCallback;
import com.evvevik.chart.image.listener.StateListener;
import com.evvevik.chart.image.view.keypad.KeypadDialog;
import com.evvevik.chart.image.view.keypad.dialog.SimpleKeypadDialog;
import com.evvevik.chart.image.view.keypad.listener.KeypadListener;
import com.evvevik.chart.callback.BitmapListener;
import com.evvevik.chart.dispatch.BitmapListenerRegistry;
import com.evvevik.chart.dispatch.ChartRequestExecutor;
import com.evvevik.chart.dispatch.HttpErrorListenerRegistry;
import com.evvevik.chart.error.MissingParameterException;
import com.evvevik.imagechart.listener.HttpRequestErrorListener;
import com.evvevik.lib.core.license.exception.LibraryNotLoadedException;

import java.util.Locale;

public class ImageChartActivity extends BaseActivity implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, BitmapListener, HttpRequestErrorListener, StateListener, ChartCallback, KeypadListener {
	
	//controls
	private ChartSettingsPanel periodPanel = null;
	private QuantityEditor indicatorPanel = null;
	private RelativeLayout.LayoutParams periodPanelParams = null;
	private IndexListPopup volumePanel = null;
	private RelativeLayout.LayoutParams volumePanelParams = null;
	private ScrollPopup settingsPanel = null;
	private RelativeLayout.LayoutParams settingsPanelParams = null;

	/**
	 * Package-private so BitmapUpdateTask can swap the bitmap set as this layout's background; the
	 * overlay panels are also added to it.
	 */
	RelativeLayout chartContainer = null;
	private RelativeLayout sidePanelLeft = null;
	private RelativeLayout sidePanelRight = null;
	private EditText codeInput = null;
	private Button searchButton = null;
	private Button settingsButton = null;
	private Button hsiButton = null;
	private Button hsceiButton = null;
	private Button hsccButton = null;
	private Button hsifButton = null;
	private Button stock2Button = null;
	private Button stock9Button = null;
	private Button stock10Button = null;
	private Button period2Button = null;
	private Button period4Button = null;
	private Button period9Button = null;
	private Button period10Button = null;
	private Button period11Button = null;
	private Button period12Button = null;
	private Button period13Button = null;
	private Button volumeButton = null;
	private Button periodButton = null;
	private Button backButton = null;
	
	//lifecycle objects
	private Handler mainHandler = null;
	
	//state management
	BitmapDrawable chartBitmap = null;
	private DisplayMetrics displayMetrics = null;
	
	//internal state
	private byte moduleId = -1;
	/**
	 * The four panel flags record which overlay panel is open. Hiding the side panels removes the
	 * panel view but mostly leaves its flag set, so a later chart tap can restore it.
	 */
	private boolean sidePanelsVisible = false;
	private boolean periodPanelVisible = false;
	private boolean volumePanelVisible = false;
	private boolean settingsPanelVisible = false;
	private boolean indicatorPanelVisible = false;
	private SimpleKeypadDialog dropdownPopup = null;
	private TextView titleView = null;
	
	//UI parameters
	private int screenWidthDp = -1;
	private int screenHeightDp = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Screen size in dp
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Pixels are divided by density and truncated: at 1080 x 1920 px and density 3.0 this
        // gives 360 dp wide and 640 + 1 = 641 dp high. Both values go into every chart request.
        screenWidthDp = (int) (metrics.widthPixels / metrics.density);
        screenHeightDp = (int) (metrics.heightPixels / metrics.density) + 1;
		// Clear the option lists held by the shared config.
		ChartConfig.getInstance().getPrimaryOptions().clear();
		ChartConfig.getInstance().getSecondaryOptions().clear();
		// Forcing a font scale of 1.0 keeps text sizes independent of the system font setting.
		getResources().getConfiguration().fontScale = 1.0f;
		getResources().updateConfiguration(getResources().getConfiguration(), null);
		
        // Relaunch the app when restored from saved state.
        if (savedInstanceState != null) {
            // A restored instance is not rebuilt: the launch activity of the named package is
            // started when one exists, and this one finishes.
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.evvevik.dsb.stocktrading.activity");
            if (intent != null) {
                startActivity(intent);
            }
            finish();
        }
    }

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		
		// Any keypad from before the pause is forgotten, so dismissDropdown will not touch it.
		dropdownPopup = null;
		
		// 设置默认图表参数
		ChartConfig.getInstance().setPrimaryLevel((byte)11);
		ChartConfig.getInstance().setSecondaryLevel((byte)9);
		ChartConfig.getInstance().setTitleVisible(false);
		ChartConfig.getInstance().setShowGrid(true);
		ChartConfig.getInstance().setShowLegend(true);
		
		// 设置本地化
		String lang = ChartConfig.getInstance().getExtraCode();
		// Extra code "1" selects traditional Chinese, "2" simplified Chinese and anything else
		// English; the same value is also sent with each request.
		if (lang.equals("1")) {
			setLocale(Locale.TRADITIONAL_CHINESE, this);
		} else if (lang.equals("2")) {
			setLocale(Locale.SIMPLIFIED_CHINESE, this);
		} else {
			setLocale(Locale.ENGLISH, this);
		}

		// 设置UI布局
		if (ChartConfig.getInstance().isDirty()) {
			// Inflating on every resume gives fresh views after onStop has emptied chartContainer;
			// dirty mode and the other mode use different layouts with different button sets.
			setContentView(R.layout.chart_sh);
		}
		else {
			setContentView(R.layout.chart_hk);
		}

		volumePanel = new IndexListPopup(this, this);
		periodPanel = new ChartSettingsPanel(this, this, this);
		settingsPanel = new ScrollPopup(this);
		indicatorPanel = new QuantityEditor(this, this, this);
		
		titleView = (TextView) findViewById(R.id.titleText);
		codeInput = (EditText) findViewById(R.id.codeInput);
		if (ChartConfig.getInstance().isDirty()) {
			titleView.setText(R.string.shTitle);
			codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			if (ChartConfig.getInstance().getIntervalMillis() != null) {
				codeInput.setText(ChartConfig.getInstance().getIntervalMillis());
			}
			else {
				codeInput.setText("600000");
			}
			// Only the buttons of the current mode are looked up, so the other mode's button
			// fields stay null; in onClick, v.equals on a null field is false, so those branches
			// never match.
			stock2Button = (Button) findViewById(R.id.stock2Button);
			stock2Button.setOnClickListener(this);
			stock9Button = (Button) findViewById(R.id.stock9Button);
			stock9Button.setOnClickListener(this);
			stock10Button = (Button) findViewById(R.id.stock10Button);
			stock10Button.setOnClickListener(this);
		}
		else {
			titleView.setText(R.string.hkTitle);
			codeInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(5) });
			if (ChartConfig.getInstance().getPeriodCode() != null) {
				codeInput.setText(ChartConfig.getInstance().getPeriodCode());
			}
			else {
				codeInput.setText("00001");
			}
			hsiButton = (Button) findViewById(R.id.hsiButton);
			hsiButton.setOnClickListener(this);
			hsceiButton = (Button) findViewById(R.id.hsceiButton);
			hsceiButton.setOnClickListener(this);
			hsccButton = (Button) findViewById(R.id.hscciButton);
			hsccButton.setOnClickListener(this);
			hsifButton = (Button) findViewById(R.id.hsifButton);
			hsifButton.setOnClickListener(this);
		}
		// TYPE_NULL keeps the soft keyboard away; codes are entered through the keypad dialog
		// opened in onTouch.
		codeInput.setInputType(InputType.TYPE_NULL);
		codeInput.setOnTouchListener(this);
		
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);
		searchButton = (Button) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(this);
		periodButton = (Button) findViewById(R.id.periodButton);
		periodButton.setOnClickListener(this);
		volumeButton = (Button) findViewById(R.id.volumeButton);
		volumeButton.setOnClickListener(this);
		settingsButton = (Button) findViewById(R.id.settingsButton);
		settingsButton.setOnClickListener(this);

		chartContainer = (RelativeLayout) findViewById(R.id.chartContainer);
		chartContainer.setOnTouchListener(this);
		sidePanelLeft = (RelativeLayout) findViewById(R.id.sidePanelLeft);
		// Alpha 180 of 255 makes the side panel backgrounds partly see-through over the chart.
		sidePanelLeft.getBackground().setAlpha(180);
		sidePanelLeft.setOnTouchListener(this);
		sidePanelRight = (RelativeLayout) findViewById(R.id.sidePanelRight);
		sidePanelRight.getBackground().setAlpha(180);
		sidePanelRight.setOnTouchListener(this);
		
		period2Button = (Button) findViewById(R.id.period2Button);
		period2Button.setOnClickListener(this);
		period4Button = (Button) findViewById(R.id.period4Button);
		period4Button.setOnClickListener(this);
		period9Button = (Button) findViewById(R.id.period9Button);
		period9Button.setOnClickListener(this);
		period10Button = (Button) findViewById(R.id.period10Button);
		period10Button.setOnClickListener(this);
		period11Button = (Button) findViewById(R.id.period11Button);
		period11Button.setOnClickListener(this);
		period12Button = (Button) findViewById(R.id.period12Button);
		period12Button.setOnClickListener(this);
		period13Button = (Button) findViewById(R.id.period13Button);
		period13Button.setOnClickListener(this);
		
		if (ChartConfig.getInstance().isDirty() == false) {
			if (ChartConfig.getInstance().isLoaded()) {
				// When isLoaded is true, all four index buttons and the volume button are hidden.
				hsiButton.setVisibility(View.GONE);
				hsceiButton.setVisibility(View.GONE);
				hsccButton.setVisibility(View.GONE);
				hsifButton.setVisibility(View.GONE);
				volumeButton.setVisibility(View.GONE);
			}
			else {
				// Whichever of the HSCCI and HSCEI buttons ends the row gets the last-button
				// background; when HSIF is also shown, that button is switched to the middle
				// background instead.
				if (ChartConfig.getInstance().isHscciEnabled()) {
					hsccButton.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.index_button_last);
					hsccButton.setBackgroundDrawable(drawable);
				} else {
					hsccButton.setVisibility(View.GONE);
					Drawable drawable = getResources().getDrawable(R.drawable.index_button_last);
					hsceiButton.setBackgroundDrawable(drawable);
				}
				if (ChartConfig.getInstance().isNotified()) {
					hsifButton.setVisibility(View.VISIBLE);
					Drawable drawable = getResources().getDrawable(R.drawable.index_button_middle);
					if (ChartConfig.getInstance().isHscciEnabled()) {
						hsccButton.setBackgroundDrawable(drawable);
					} else {
						hsceiButton.setBackgroundDrawable(drawable);
					}
				} else {
					hsifButton.setVisibility(View.GONE);
				}
			}
		}
		
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// moduleId is the key this activity registers under below and removes under in onPause, so
		// it must hold the same value between the two.
		moduleId = 126;
		
		// Period and volume panels hang from the top right, 40 dp down and 34 dp or 70 dp in from
		// the right. applyDimension turns dp into pixels, for example 40 dp at density 2.0 is 80
		// px.
		periodPanelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		periodPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		periodPanelParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		periodPanelParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
		this.volumePanelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.volumePanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.volumePanelParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		this.volumePanelParams.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
		// The settings panel is a fixed 340 x 320 dp box at the bottom left, raised 40 dp and
		// inset 10 dp.
		this.settingsPanelParams = new RelativeLayout.LayoutParams((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 340, getResources().getDisplayMetrics()), (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, getResources().getDisplayMetrics()));
		this.settingsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		this.settingsPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.settingsPanelParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		this.settingsPanelParams.leftMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

		// The handler must exist before the listeners are registered, since every registered
		// callback posts through it; created here on the main thread, it runs posted tasks there.
		mainHandler = new Handler();

		BitmapListenerRegistry.getInstance().addListener(Byte.valueOf(moduleId), this);
		HttpErrorListenerRegistry.getInstance().addListener(Byte.valueOf(moduleId), this);
		
		// The first request uses the defaults set above and the code already kept in ChartConfig.
		refreshChartData();
		
		super.onResume();
	}

	private static void setLocale(final Locale locale, Activity context) {
		// Both the process default locale and the resources configuration change, so getText and
		// string resources follow the chosen language.
		Locale.setDefault(locale);
		Configuration config = context.getResources().getConfiguration();
		config.locale = locale;
		context.getResources().updateConfiguration(config, null);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		// The container's background is cleared before recycling so it does not draw a recycled
		// bitmap; recycle errors are swallowed.
		if(chartBitmap != null && chartBitmap.getBitmap() != null && !chartBitmap.getBitmap().isRecycled())
		{
			chartContainer.setBackgroundDrawable(null);
			try { chartBitmap.getBitmap().recycle(); } catch (Throwable e) {}
		}

		// Removing by the same key drops this activity from both registries until the next
		// onResume adds it again.
		BitmapListenerRegistry.getInstance().removeListener(Byte.valueOf(moduleId));
		HttpErrorListenerRegistry.getInstance().removeListener(Byte.valueOf(moduleId));
		
		super.onPause();
	}

	@Override
	public void onStop() {
		try {
			// Any failure while tearing the views down is ignored, and the garbage collector is
			// requested afterwards either way.
			View v = findViewById(R.id.chartContainer);
			recycleViewTree(v);
		} catch (Exception e) {}
		System.gc();
		super.onStop();
	}

	/**
	 * Walks the tree depth first. Each background drawable loses its callback, and children are
	 * visited before their parent's removeAllViews, which would otherwise leave nothing to visit.
	 * Image views drop their bitmap, and overlay panels attached to chartContainer are removed
	 * with the rest.
	 */
	private void recycleViewTree(View v) {
		if (v.getBackground() != null) {
			v.getBackground().setCallback(null);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				recycleViewTree(((ViewGroup)v).getChildAt(i));
			}
			((ViewGroup)v).removeAllViews();
		} else if (v instanceof ImageView) {
			((ImageView)v).setImageBitmap(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	public void onClick(View v) {
		// Any open keypad closes on every click, whatever the button.
		dismissDropdown();
		
		if (v.equals(backButton)) {
			onBackPressed(); return;
		}
		
		if (v.equals(settingsButton)) {
			// Flipping the flag first lets setSettingsPanelVisible close the other panels when
			// opening; the scroll position is reset on each toggle.
			settingsPanelVisible = !settingsPanelVisible; setSettingsPanelVisible(settingsPanelVisible);
			settingsPanel.resetScroll();
			return;
		}
		
		if (v.equals(volumeButton)) {
			volumePanelVisible = !volumePanelVisible; setVolumePanelVisible(volumePanelVisible);
			return;
		}
		
		if (v.equals(periodButton)) {
			// The period toggle always clears the indicator panel, which shares the period panel's
			// place.
			periodPanelVisible = !periodPanelVisible; indicatorPanelVisible = false;
			setPeriodPanelVisible(periodPanelVisible); setIndicatorPanelVisible(indicatorPanelVisible);
			return;
		}
		
		if (v.equals(searchButton)) {
			if (ChartConfig.getInstance().isDirty()) {
				try {
					// Leading zeros are kept, so "000001" is stored as typed. Text that is not a
					// number, such as "HSI", throws and the click is ignored. Zero and negative
					// codes are also ignored.
					int code = Integer.valueOf(codeInput.getText().toString());
					if (code > 0) {
						ChartConfig.getInstance().setIntervalMillis(codeInput.getText().toString());
						resetPanels();
					}
				} catch (Exception e) {}
			}
			else {
				try {
					// Outside dirty mode the parsed number is stored, so leading zeros are lost:
					// typed "00005" is kept as "5". Index names such as "HSI" fail to parse, and
					// the click does nothing.
					int code = Integer.valueOf(codeInput.getText().toString());
					if (code > 0) {
						ChartConfig.getInstance().setPeriodCode(String.valueOf(code));
						resetPanels();
					}
				} catch (Exception e) {}
			}
			return;
		}
		
		// 点击了其他的按钮，隐藏侧边栏
		sidePanelsVisible = false; setSidePanelsVisible(sidePanelsVisible);
		// With sidePanelsVisible just set false, only the hiding branches run; each open panel's
		// view is removed but its flag stays set, so a chart tap can restore it.
		if (!sidePanelsVisible ) { if (periodPanelVisible ) setPeriodPanelVisible(false); } else { if (periodPanelVisible ) setPeriodPanelVisible(true); }
		if (!sidePanelsVisible ) { if (volumePanelVisible ) setVolumePanelVisible(false); } else { if (volumePanelVisible ) setVolumePanelVisible(true); }
		if (!sidePanelsVisible ) { if (settingsPanelVisible ) setSettingsPanelVisible(false); } else { if (settingsPanelVisible ) setSettingsPanelVisible(true); } 
		if (!sidePanelsVisible ) { if (indicatorPanelVisible ) setIndicatorPanelVisible(false); } else { if (indicatorPanelVisible ) setIndicatorPanelVisible(true); } 
		
		// Index buttons put the index name in codeInput and store it as the period code used
		// outside dirty mode.
		if (v.equals(hsiButton)) {
			codeInput.setText("HSI");
			ChartConfig.getInstance().setPeriodCode("HSI");
		}
		
		else if (v.equals(hsccButton)) {
			codeInput.setText("HSCCI");
			ChartConfig.getInstance().setPeriodCode("HSCCI");
		}
		
		else if (v.equals(hsceiButton)) {
			codeInput.setText("HSCEI");
			ChartConfig.getInstance().setPeriodCode("HSCEI");
		}
		
		else if (v.equals(hsifButton)) {
			codeInput.setText("HSIF");
			ChartConfig.getInstance().setPeriodCode("HSIF");
		}
		
		else if (v.equals(stock2Button)) {
			// Stock buttons show the name looked up in indexCodeToName but store the numeric code,
			// which refreshChartData sends in dirty mode.
			codeInput.setText(ChartConstants.indexCodeToName.get("000002"));
			ChartConfig.getInstance().setIntervalMillis("000002");
		}
		
		else if (v.equals(stock10Button)) {
			codeInput.setText(ChartConstants.indexCodeToName.get("000010"));
			ChartConfig.getInstance().setIntervalMillis("000010");
		}
		
		else if (v.equals(stock9Button)) {
			codeInput.setText(ChartConstants.indexCodeToName.get("000009"));
			ChartConfig.getInstance().setIntervalMillis("000009");
		}

		else if (v.equals(period2Button)) {
			// Each period button sets a primary and secondary pair, such as 2 and 3 or 12 and 10,
			// on both the period panel and ChartConfig, so the panel matches what is requested.
			periodPanel.setSelectedValues((byte)2, (byte)3);
			ChartConfig.getInstance().setPrimaryLevel((byte)2); ChartConfig.getInstance().setSecondaryLevel((byte)3);
		}

		else if (v.equals(period4Button)) {
			periodPanel.setSelectedValues((byte)4, (byte)6);
			ChartConfig.getInstance().setPrimaryLevel((byte)4); ChartConfig.getInstance().setSecondaryLevel((byte)6);
		}
		
		else if (v.equals(period9Button)) {
			periodPanel.setSelectedValues((byte)9, (byte)9);
			ChartConfig.getInstance().setPrimaryLevel((byte)9); ChartConfig.getInstance().setSecondaryLevel((byte)9);
		}
		
		else if (v.equals(period10Button)) {
			periodPanel.setSelectedValues((byte)10, (byte)9);
			ChartConfig.getInstance().setPrimaryLevel((byte)10); ChartConfig.getInstance().setSecondaryLevel((byte)9);
		}
		
		else if (v.equals(period11Button)) {
			periodPanel.setSelectedValues((byte)11, (byte)9);
			ChartConfig.getInstance().setPrimaryLevel((byte)11); ChartConfig.getInstance().setSecondaryLevel((byte)9);
		}
		
		else if (v.equals(period12Button)) {
			periodPanel.setSelectedValues((byte)12, (byte)10);
			ChartConfig.getInstance().setPrimaryLevel((byte)12); ChartConfig.getInstance().setSecondaryLevel((byte)10);
		}
		
		else if (v.equals(period13Button)) {
			periodPanel.setSelectedValues((byte)13, (byte)10);
			ChartConfig.getInstance().setPrimaryLevel((byte)13); ChartConfig.getInstance().setSecondaryLevel((byte)10);
		}
		
		// Every button that reaches here, including one that matched none of the branches above,
		// starts a new request.
		showProgress();
		refreshChartData();
		dismissDropdown();
	}

	private void setSidePanelsVisible(boolean visible) {
		if (visible) {
			sidePanelLeft.setVisibility(RelativeLayout.VISIBLE);
			sidePanelRight.setVisibility(RelativeLayout.VISIBLE);
		}
		else {
			sidePanelLeft.setVisibility(RelativeLayout.GONE);
			sidePanelRight.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * The code comes from getIntervalMillis in dirty mode and from getPeriodCode otherwise. The
	 * last argument is "SH" only in dirty mode. A MissingParameterException ends the wait as a
	 * failed request does.
	 */
	private synchronized void refreshChartData() {
		// All request parameters are read from the ChartConfig singleton at call time, so any
		// change stored before this call is sent.
		String intervalPeriodCode = null;
		if (ChartConfig.getInstance().isDirty()) {
			intervalPeriodCode = ChartConfig.getInstance().getIntervalMillis();
		}
		else {
			intervalPeriodCode = ChartConfig.getInstance().getPeriodCode();
		}
		try {
			ChartRequestExecutor.getInstance().submitChartRequest(
					ChartConfig.getInstance().isCompact(),
					intervalPeriodCode,
					ChartConfig.getInstance().getPrimaryLevel(),
					ChartConfig.getInstance().getSecondaryLevel(),
					ChartConfig.getInstance().getModeCode(),
					screenWidthDp,
					screenHeightDp,
					ChartConfig.getInstance().getExtraCode(),
					ChartConfig.getInstance().getDefaultMode(),
					ChartConfig.getInstance().getColorScheme(),
					ChartConfig.getInstance().getStyleCode(),
					ChartConfig.getInstance().getZoomCode(),
					ChartConfig.getInstance().isTitleVisible(),
					ChartConfig.getInstance().getLineWidthCode(),
					ChartConfig.getInstance().getPrimaryOptions(),
					ChartConfig.getInstance().getSecondaryOptions(),
					ChartConfig.getInstance().getFontCode(),
					ChartConfig.getInstance().isDirty() ? "SH" : null);
		} catch (MissingParameterException e) {
			requestFailed.run();
		} catch (LibraryNotLoadedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void onBitmapReady(final byte chartType, final Bitmap bitmap) {
		// Posting a BitmapUpdateTask moves the view change onto mainHandler's thread, whatever
		// thread delivers the bitmap.
		mainHandler.post(new BitmapUpdateTask(this, chartType, bitmap));
	}

	/**
	 * A failed chart request ends the wait: the progress dialog goes, the old chart stays and the
	 * invalid code toast shows.
	 */
	private final Runnable requestFailed = new Runnable() {
		@Override
		public void run() {
			hideProgress();
			Toast.makeText(ImageChartActivity.this, getText(R.string.invalidCode).toString(), Toast.LENGTH_LONG).show();
		}
	};

	@Override
	public final void onConnectTimeout() {
		// Connect timeouts, read timeouts and failures all post the same Runnable, so each ends
		// the wait the same way.
		mainHandler.post(requestFailed);
	}

	@Override
	public final void onReadTimeout() {
		mainHandler.post(requestFailed);
	}

	@Override
	public final void onRequestFailed() {
		mainHandler.post(requestFailed);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down event is handled; other actions fall through to false.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (v.equals(codeInput)) {
				// The old code is cleared before the keypad opens, so entry starts empty; the
				// maximum length is 6 in dirty mode and 5 otherwise.
				codeInput.getEditableText().clear();
				// The dialog is 2/5 of the screen width and 96% of its height: on 1080 x 1920 px
				// that gives 432 px by (int)(1920 - 76.8) = 1843 px.
				dropdownPopup = new SimpleKeypadDialog(
						this,
						codeInput,
						this,
						R.string.keypadTitle,
						ChartConfig.getInstance().isDirty() ? 6 : 5,
						getResources().getDisplayMetrics().widthPixels * 2 / 5,
						(int)(getResources().getDisplayMetrics().heightPixels - getResources().getDisplayMetrics().heightPixels * 0.04));
				dropdownPopup.show();
				// Consuming the down event keeps the EditText from handling the touch itself.
				return true;
			}

			// Touches on the side panels are consumed, so nothing else handles them.
			if ( v.equals(sidePanelLeft)) {
				return true;
			}
			if ( v.equals(sidePanelRight)) {
				return true;
			}
			if ( v.equals(chartContainer)) {
				// A tap on the chart toggles the side panels. Hiding removes any open panel but
				// keeps its flag, except for settings, whose flag is cleared. Showing restores the
				// period or volume panel, and an open indicator panel is replaced by the period
				// panel.
				sidePanelsVisible = !sidePanelsVisible; setSidePanelsVisible(sidePanelsVisible);
				if (!sidePanelsVisible ) { if (periodPanelVisible ) setPeriodPanelVisible(false); } else { if (periodPanelVisible ) setPeriodPanelVisible(true); }
				if (!sidePanelsVisible ) { if (volumePanelVisible ) setVolumePanelVisible(false); } else { if (volumePanelVisible ) setVolumePanelVisible(true); }
				if (!sidePanelsVisible ) { if (settingsPanelVisible ) {settingsPanelVisible=false; setSettingsPanelVisible(false); } } 
				if (!sidePanelsVisible ) { if (indicatorPanelVisible ) setIndicatorPanelVisible(false); } else { if (indicatorPanelVisible) {periodPanelVisible = true;setIndicatorPanelVisible(false); setPeriodPanelVisible(true);} } 
				dismissDropdown();
				return false;
			}
		}
		return false;
	}

	/**
	 * Requests a new chart with the stored code, then hides the side panels and every panel.
	 * Unlike onClick it also clears the settings flag, so settings is not restored on the next
	 * chart tap.
	 */
	private synchronized void resetPanels() {
		showProgress();
		refreshChartData();
		// 点击了其他的按钮，隐藏侧边栏
		sidePanelsVisible = false; setSidePanelsVisible(sidePanelsVisible);
		if (!sidePanelsVisible ) { if (periodPanelVisible) setPeriodPanelVisible(false); } else { if (periodPanelVisible ) setPeriodPanelVisible(true); }
		if (!sidePanelsVisible ) { if (volumePanelVisible ) setVolumePanelVisible(false); } else { if (volumePanelVisible ) setVolumePanelVisible(true); } 
		if (!sidePanelsVisible ) { if (settingsPanelVisible ) {settingsPanelVisible=false; setSettingsPanelVisible(false); } } 
		if (!sidePanelsVisible ) { if (indicatorPanelVisible ) setIndicatorPanelVisible(false); } else { if (indicatorPanelVisible ) setIndicatorPanelVisible(true); } 
		dismissDropdown();
	}

	private void dismissDropdown() {
		// The field is cleared only after a dismiss that does not throw.
		if (dropdownPopup != null) {
			try {
				dropdownPopup.dismiss(); dropdownPopup = null;
			} catch (Exception e) {}
		}
	}

	/**
	 * Dirty mode accepts any code here. Otherwise an empty code, or one whose number is 0 such as
	 * "00000", shows the invalid code toast and returns false.
	 */
	private synchronized boolean validateCode() {
		if (ChartConfig.getInstance().isDirty()) {
			return true;
		}
		else {
			if (codeInput.getText().length() <= 0) {
				Toast.makeText(this, getText(R.string.invalidCode).toString(), Toast.LENGTH_LONG).show();
				return false;
			}
			else {
				if (Integer.valueOf(codeInput.getText().toString()) == 0) {
					Toast.makeText(this, getText(R.string.invalidCode).toString(), Toast.LENGTH_LONG).show();
					return false;
				}
			}
			return true;
		}
	}
	
	@Override
	public final void onStateChanged(byte activeLevel) {
		// Level 3 closes the volume panel and refills codeInput from ChartConfig: the looked-up
		// name in dirty mode, the period code otherwise. Every level then requests a new chart.
		if (activeLevel == 3) {
			volumePanelVisible = false;
			setVolumePanelVisible(volumePanelVisible);
			
			if (ChartConfig.getInstance().isDirty()) {
				codeInput.setText(ChartConstants.indexCodeToName.get(ChartConfig.getInstance().getIntervalMillis()));
			}
			else {
				codeInput.setText(ChartConfig.getInstance().getPeriodCode());
			}
		}
		
		showProgress();
		refreshChartData();
	}
	
	private void setPeriodPanelVisible(boolean visible) {
		// Opening a panel first closes the other three and clears their flags. The nested calls
		// pass false, and closing never closes anything else, so the recursion stops after one
		// level.
		if (visible && volumePanelVisible) {
			volumePanelVisible = false;
			setVolumePanelVisible(volumePanelVisible);
		}
		if (visible && settingsPanelVisible) {
			settingsPanelVisible = false;
			setSettingsPanelVisible(settingsPanelVisible);
		}
		if (visible && indicatorPanelVisible) {
			indicatorPanelVisible = false;
			setIndicatorPanelVisible(indicatorPanelVisible);
		}
		
		// addView throws if the panel already has a parent, so a repeated show is ignored;
		// removing a panel that is not attached does nothing.
		if (visible) {
			try {
				chartContainer.addView(periodPanel.getPanel(), periodPanelParams);
			} catch (Exception e) {}
		}
		else {
			try {
				chartContainer.removeView(periodPanel.getPanel());
			} catch (Exception e) {}
		}
	}
	
	private void setVolumePanelVisible(boolean visible) {
		// Same rule as setPeriodPanelVisible: showing the volume panel closes the period, settings
		// and indicator panels first.
		if (visible && periodPanelVisible) {
			periodPanelVisible = false;
			setPeriodPanelVisible(periodPanelVisible);
		}
		if (visible && settingsPanelVisible) {
			settingsPanelVisible = false;
			setSettingsPanelVisible(settingsPanelVisible);
		}
		if (visible && indicatorPanelVisible) {
			indicatorPanelVisible = false;
			setIndicatorPanelVisible(indicatorPanelVisible);
		}
		
		if (visible) {
			try {
				chartContainer.addView(volumePanel.getPopupView(), volumePanelParams);
			} catch (Exception e) {}
		}
		else {
			try {
				chartContainer.removeView(volumePanel.getPopupView());
			} catch (Exception e) {}
		}
	}

	private void setSettingsPanelVisible(boolean visible) {
		// Showing settings closes the other three panels first; it is then placed with its own
		// bottom-left parameters.
		if (visible && volumePanelVisible) {
			volumePanelVisible = false;
			setVolumePanelVisible(volumePanelVisible);
		}
		if (visible && periodPanelVisible) {
			periodPanelVisible = false;
			setPeriodPanelVisible(periodPanelVisible);
		}
		if (visible && indicatorPanelVisible) {
			indicatorPanelVisible = false;
			setIndicatorPanelVisible(indicatorPanelVisible);
		}
		
		if (visible) {
			try {
				chartContainer.addView(settingsPanel.getPopupView(), settingsPanelParams);
			} catch (Exception e) {}
		}
		else {
			try { 
				chartContainer.removeView(settingsPanel.getPopupView());
			} catch (Exception e) {}
		}
	}
	
	private void setIndicatorPanelVisible(boolean visible) {
		if (visible && volumePanelVisible) {
			volumePanelVisible = false;
			setVolumePanelVisible(volumePanelVisible);
		}
		if (visible && periodPanelVisible) {
			periodPanelVisible = false;
			setPeriodPanelVisible(periodPanelVisible);
		}
		if (visible && settingsPanelVisible) {
			settingsPanelVisible = false;
			setSettingsPanelVisible(settingsPanelVisible);
		}
		
		if (visible) {
			try {
				// The indicator panel reuses periodPanelParams and so appears in the period
				// panel's place; showing either one hides the other.
				chartContainer.addView(indicatorPanel.getPopupView(), periodPanelParams);
			} catch (Exception e) {}
		}
		else {
			try {
				chartContainer.removeView(indicatorPanel.getPopupView());
			} catch (Exception e) {}
		}
	}

	@Override
	public final void onModeChanged(byte activeMode) {
		// Mode 2 clears the indicator key, sets mode -1 and swaps back to the period panel. Mode 3
		// loads the indicator values and swaps the period panel out for it. Other modes do
		// nothing.
		switch (activeMode) {
		case 2:
			indicatorPanelVisible = false; periodPanelVisible = true;
			indicatorPanel.setKey(null);
			indicatorPanel.setMode((byte)-1);
			setIndicatorPanelVisible(indicatorPanelVisible);
			setPeriodPanelVisible(periodPanelVisible);
			break;
		case 3:
			indicatorPanelVisible = true; periodPanelVisible = false;
			indicatorPanel.loadValues();
			setIndicatorPanelVisible(indicatorPanelVisible);
			setPeriodPanelVisible(periodPanelVisible);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onSelected(String key, byte mode) {
		// The chosen key and mode go to the indicator panel only; no request is made here.
		indicatorPanel.setKey(key);
		indicatorPanel.setMode(mode);
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public final void onKey(View parent, KeypadDialog.Key key) {
		
		if (parent.equals(codeInput)) {
			// ENTER on a valid code clicks searchButton, which runs onClick's search branch, then
			// hides the side panels and any open panel.
			if (key == KeypadDialog.Key.ENTER) {
				if (validateCode()) {
					searchButton.performClick();
					
					// 点击了其他的按钮，隐藏侧边栏
					sidePanelsVisible = false; setSidePanelsVisible(sidePanelsVisible);
					if ( !sidePanelsVisible ) { if (periodPanelVisible ) setPeriodPanelVisible(false); } else { if (periodPanelVisible ) setPeriodPanelVisible(true); }
					if ( !sidePanelsVisible ) { if (volumePanelVisible ) setVolumePanelVisible(false); } else { if (volumePanelVisible ) setVolumePanelVisible(true); } 
					if ( !sidePanelsVisible ) { if (settingsPanelVisible ) setSettingsPanelVisible(false); } else { if (settingsPanelVisible ) setSettingsPanelVisible(true); } 
					if ( !sidePanelsVisible ) { if (indicatorPanelVisible ) setIndicatorPanelVisible(false); } else { if (indicatorPanelVisible ) setIndicatorPanelVisible(true); } 
					
				}
			}
		}
	}

	@Override
	public final void onValue(View receiver, String value) {
		// Null or empty values are ignored, so text cleared on touch stays empty.
		if (value != null && !value.isEmpty()) {
			codeInput.setText(value);
		}
	}
	
}
