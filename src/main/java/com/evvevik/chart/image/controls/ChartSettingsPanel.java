/*
 * Builds a semi-transparent chart settings panel from a layout and keeps its buttons and labels in
 * step with the ChartConfig singleton. The constructor loads the button bitmaps, looks up every
 * control, and sets the starting checked states and visibility from ChartConfig's mode code and
 * its grid and legend flags. Clicks on toggles and radio-style buttons write the new value into
 * ChartConfig, redraw the affected backgrounds and then call
 * settingsListener.onStateChanged((byte) 2); the confirm and apply buttons instead report a key to
 * the ChartCallback. Label fields open an ItemPickerDialog with this panel as listener, and
 * onValueSelected applies the chosen label. Labels on screen are string resources, and the private
 * *Of helpers translate that text back into the codes and keys ChartConfig stores, so mapping
 * works only while the resource texts stay distinct.
 */
package com.evvevik.chart.image.controls;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evvevik.cache.table.ByteArrayTable;
import com.evvevik.chart.image.config.ChartConfig;
import com.evvevik.chart.image.constants.ChartConstants;
import com.evvevik.chart.image.listener.ChartCallback;
import com.evvevik.chart.image.listener.StateListener;
import com.evvevik.chart.image.listener.ValueListener;
import com.evvevik.chart.image.util.BitmapLoader;
import com.evvevik.chart.image.view.AutoResizeTextView;
import com.evvevik.chart.image.view.CheckableButton;
import com.evvevik.chart.image.view.CheckableImageButton;
import com.evvevik.chart.image.view.ItemPickerDialog;

import java.util.ArrayList;

public final class ChartSettingsPanel implements OnClickListener, OnTouchListener, 
    StateListener, ValueListener {
    /**
     * Obtained from the Context in the constructor and used once, to inflate the settings layout.
     */
    private LayoutInflater inflater = null;
    /**
     * Root view handed out by getPanel; every control below is looked up inside it, so it must be
     * inflated before any findViewById call.
     */
    private View panelView = null;
    /**
     * Called with onStateChanged((byte) 2) after each click or picker choice that writes into
     * ChartConfig, and also when a nested StateListener call reaches this panel's onStateChanged.
     */
    private StateListener settingsListener = null;
    /**
     * Receives onSelected and onModeChanged, and only from the confirm and apply buttons.
     */
    private ChartCallback actionListener = null;
    
    /**
     * Checked and unchecked pair used by both updateBackground overloads, which serve
     * modeOneButton, enableButton and overlayOnButton.
     */
    private BitmapDrawable selectedBackground = null;
    private BitmapDrawable unselectedBackground = null;
    /**
     * Pair used only by the CheckableImageButton overload of updateAltBackground, which in this
     * class is applied to modeTwoButton.
     */
    private BitmapDrawable altSelectedBackground = null;
    private BitmapDrawable altUnselectedBackground = null;
    /**
     * Shared by the CheckableButton overload of updateAltBackground (disableButton,
     * overlayOffButton) and by updateAltBackground2 (modeThreeButton).
     */
    private BitmapDrawable activeBackground = null;
    private BitmapDrawable inactiveBackground = null;
    /**
     * Used only for toggleButton, whose background is set in the toggle branch of onClick.
     */
    private BitmapDrawable activeAltBackground = null;
    private BitmapDrawable inactiveAltBackground = null;
    
    /**
     * Icons are set once as the buttons' image drawables; checked state is shown through
     * backgrounds, never by swapping these.
     */
    private BitmapDrawable modeOneIcon = null;
    private BitmapDrawable modeTwoIcon = null;
    private BitmapDrawable modeThreeIcon = null;
    private BitmapDrawable toggleIcon = null;
    
    /**
     * Type and period form a pair: the period choices are derived from the type code read back
     * from typeValue's text.
     */
    private TextView typeValue = null;
    private TextView periodValue = null;
    private ImageButton typeArrowButton = null;
    private ImageButton periodArrowButton = null;
    /**
     * These labels hold the visible choice; the keys written to ChartConfig or sent to
     * actionListener are derived from their text each time they are needed.
     */
    private TextView timeFrameValue = null;
    private AutoResizeTextView indicatorValue = null;
    private ImageButton timeFrameArrowButton = null;
    private ImageButton indicatorArrowButton = null;
    
    /**
     * Reused lists that loadTimeFrameLabels and loadIndicatorLabels clear and refill, then return
     * as the same instance to the picker dialogs.
     */
    private ArrayList<String> timeFrameOptions = null;
    private ArrayList<String> indicatorOptions = null;
    
    /**
     * The constructor and onClick always leave exactly one of these checked; in order they stand
     * for the mode codes "1", "5" and "2".
     */
    private CheckableImageButton modeOneButton = null;
    private CheckableImageButton modeTwoButton = null;
    private CheckableImageButton modeThreeButton = null;
    
    /**
     * Flips on every click; its checked state is what gets written to ChartConfig.setTitleVisible.
     */
    private CheckableImageButton toggleButton = null;
    /**
     * Pair mirroring ChartConfig.isShowGrid; every branch here leaves exactly one of them checked.
     */
    private CheckableButton enableButton = null;
    private CheckableButton disableButton = null;
    
    /**
     * Shown only while the grid is on; sends the current time frame key.
     */
    private Button confirmButton = null;
    
    /**
     * Pair mirroring ChartConfig.isShowLegend, kept with exactly one checked like the grid pair.
     */
    private CheckableButton overlayOnButton = null;
    private CheckableButton overlayOffButton = null;
    
    /**
     * Visible only while the legend is on and the current indicator's key has an entry in
     * ChartConstants.parameterOptions.
     */
    private Button applyButton = null;
    
    /**
     * Used for every string lookup, for the bitmap resources, and as the picker dialogs' context.
     */
    private Context context = null;
    
    /**
     * Builds everything eagerly: bitmaps, layout, listeners and the starting state taken from
     * ChartConfig. The panel is not attached to any parent; the caller places getPanel() in its
     * own view hierarchy.
     */
    public ChartSettingsPanel(Context context, StateListener settingsListener, ChartCallback actionListener) {
        this.settingsListener = settingsListener;
        this.actionListener = actionListener;
        this.context = context;
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        // Each bitmap block recycles a live bitmap already held by its field before loading the
        // replacement through BitmapLoader and wrapping it for the panel's resources.
        if (selectedBackground != null && selectedBackground.getBitmap() != null 
                && !selectedBackground.getBitmap().isRecycled()) {
            selectedBackground.getBitmap().recycle();
        }
        
        selectedBackground = new BitmapDrawable(context.getResources(), 
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.selected_background));
        
        if (unselectedBackground != null && unselectedBackground.getBitmap() != null 
                && !unselectedBackground.getBitmap().isRecycled()) {
            unselectedBackground.getBitmap().recycle();
        }
        
        unselectedBackground = new BitmapDrawable(context.getResources(), 
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.unselected_background));
        
        if (altSelectedBackground != null && altSelectedBackground.getBitmap() != null 
                && !altSelectedBackground.getBitmap().isRecycled()) {
            altSelectedBackground.getBitmap().recycle();
        }
        
        altSelectedBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.alt_selected_background));
        
        if (altUnselectedBackground != null && altUnselectedBackground.getBitmap() != null 
                && !altUnselectedBackground.getBitmap().isRecycled()) {
            altUnselectedBackground.getBitmap().recycle();
        }
        
        altUnselectedBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.alt_unselected_background));
        
        if (activeBackground != null && activeBackground.getBitmap() != null 
                && !activeBackground.getBitmap().isRecycled()) {
            activeBackground.getBitmap().recycle();
        }
        
        activeBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.active_background));
        
        if (inactiveBackground != null && inactiveBackground.getBitmap() != null 
                && !inactiveBackground.getBitmap().isRecycled()) {
            inactiveBackground.getBitmap().recycle();
        }
        
        inactiveBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.inactive_background));
        
        if (activeBackground != null && activeBackground.getBitmap() != null 
                && !activeBackground.getBitmap().isRecycled()) {
            activeBackground.getBitmap().recycle();
        }
        
        activeBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.active_background));
        
        if (inactiveBackground != null && inactiveBackground.getBitmap() != null 
                && !inactiveBackground.getBitmap().isRecycled()) {
            inactiveBackground.getBitmap().recycle();
        }
        
        inactiveBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.inactive_background));
        
        if (activeAltBackground != null && activeAltBackground.getBitmap() != null 
                && !activeAltBackground.getBitmap().isRecycled()) {
            activeAltBackground.getBitmap().recycle();
        }
        
        activeAltBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.active_alt_background));
        
        if (inactiveAltBackground != null && inactiveAltBackground.getBitmap() != null 
                && !inactiveAltBackground.getBitmap().isRecycled()) {
            inactiveAltBackground.getBitmap().recycle();
        }
        
        inactiveAltBackground = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.inactive_alt_background));
        
        if (modeOneIcon != null && modeOneIcon.getBitmap() != null 
                && !modeOneIcon.getBitmap().isRecycled()) {
            modeOneIcon.getBitmap().recycle();
        }
        
        modeOneIcon = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.mode_one_icon));
        
        if (modeTwoIcon != null && modeTwoIcon.getBitmap() != null 
                && !modeTwoIcon.getBitmap().isRecycled()) {
            modeTwoIcon.getBitmap().recycle();
        }
        
        modeTwoIcon = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.mode_two_icon));
        
        if (modeThreeIcon != null && modeThreeIcon.getBitmap() != null 
                && !modeThreeIcon.getBitmap().isRecycled()) {
            modeThreeIcon.getBitmap().recycle();
        }
        
        modeThreeIcon = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.mode_three_icon));
        
        if (toggleIcon != null && toggleIcon.getBitmap() != null 
                && !toggleIcon.getBitmap().isRecycled()) {
            toggleIcon.getBitmap().recycle();
        }
        
        toggleIcon = new BitmapDrawable(context.getResources(),
            BitmapLoader.loadBitmap(context.getResources(), R.drawable.toggle_icon));
        
        
        // Inflated with no parent, so no root layout params are applied; setAlpha(180) on a 0 to
        // 255 scale makes only the background drawable about 71 percent opaque, while child
        // controls keep full opacity.
        panelView = inflater.inflate(R.layout.settings_panel, null);
        panelView.getBackground().setAlpha(180);
        // Registering on the root lets onTouch take touches that fall on empty areas of the panel.
        panelView.setOnTouchListener(this);
        
        // Every control sends its clicks to this panel's onClick, which tells them apart by
        // identity.
        modeOneButton = (CheckableImageButton) panelView.findViewById(R.id.modeOneButton);
        modeOneButton.setOnClickListener(this);
        modeOneButton.setImageDrawable(modeOneIcon);
        modeTwoButton = (CheckableImageButton) panelView.findViewById(R.id.modeTwoButton);
        modeTwoButton.setOnClickListener(this);
        modeTwoButton.setImageDrawable(modeTwoIcon);
        modeThreeButton = (CheckableImageButton) panelView.findViewById(R.id.modeThreeButton);
        modeThreeButton.setOnClickListener(this);
        modeThreeButton.setImageDrawable(modeThreeIcon);
        toggleButton = (CheckableImageButton) panelView.findViewById(R.id.toggleButton);
        toggleButton.setOnClickListener(this);
        toggleButton.setImageDrawable(toggleIcon);
        
        enableButton = (CheckableButton) panelView.findViewById(R.id.enableButton);
        enableButton.setOnClickListener(this);
        disableButton = (CheckableButton) panelView.findViewById(R.id.disableButton);
        disableButton.setOnClickListener(this);
        
        overlayOnButton = (CheckableButton) panelView.findViewById(R.id.overlayOnButton);
        overlayOnButton.setOnClickListener(this);
        overlayOffButton = (CheckableButton) panelView.findViewById(R.id.overlayOffButton);
        overlayOffButton.setOnClickListener(this);
        
        typeValue = (TextView) panelView.findViewById(R.id.typeValue);
        // Index 7 of getTypeLabels is typeLabel11, since the list runs 2,3,4,5,6,9,10,11,…; the
        // panel therefore starts on type code 11.
        typeValue.setText(getTypeLabels().get(7));
        typeValue.setOnClickListener(this);
        
        typeArrowButton = (ImageButton) panelView.findViewById(R.id.typeArrowButton);
        typeArrowButton.setOnClickListener(this);
        
        periodValue = (TextView) panelView.findViewById(R.id.periodValue);
        // Must follow the typeValue text: the shown label is mapped back to code 11, and the first
        // subtype listed for 11 in ByteArrayTable.BYTE_MAP becomes the starting period.
        periodValue.setText(getSubtypeLabels(typeCodeOf(context, typeValue.getText().toString())).get(0));
        periodValue.setOnClickListener(this);
        
        periodArrowButton = (ImageButton) panelView.findViewById(R.id.periodArrowButton);
        periodArrowButton.setOnClickListener(this);
        
        timeFrameValue = (TextView) panelView.findViewById(R.id.timeFrameValue);
        timeFrameOptions = new ArrayList<String>();
        // The list has to be filled before get(0); index 0 is timeFrameLabel1, whose key is "1".
        loadTimeFrameLabels(context);
        timeFrameValue.setText(timeFrameOptions.get(0));
        // With the grid on, the starting time frame's defaults are stored under its key, for
        // example "1" -> getDefaultOptions("1"); unlike the click path, the map is not cleared
        // first.
        if (ChartConfig.getInstance().isShowGrid()) {
            ChartConfig.getInstance().getPrimaryOptions().put(timeFrameKeyOf(context, 
                timeFrameValue.getText().toString()), 
                ChartConfig.getInstance().getDefaultOptions(timeFrameKeyOf(context, 
                    timeFrameValue.getText().toString())));
        }
        timeFrameValue.setOnClickListener(this);
        
        timeFrameArrowButton = (ImageButton) panelView.findViewById(R.id.timeFrameArrowButton);
        timeFrameArrowButton.setOnClickListener(this);
        
        indicatorValue = (AutoResizeTextView) panelView.findViewById(R.id.indicatorValue);
        indicatorOptions = new ArrayList<String>();
        loadIndicatorLabels(context);
        // Index 2 holds indicatorLabel3, so the starting indicator key is "3".
        indicatorValue.setTextFit(indicatorOptions.get(2));
        // Same pattern for the legend: the starting indicator's alternate options go into the
        // secondary options under key "3".
        if (ChartConfig.getInstance().isShowLegend()) {
            ChartConfig.getInstance().getSecondaryOptions()
                    .put(indicatorKeyOf(context, indicatorValue.getText().toString()), 
                ChartConfig.getInstance().getAlternateOptions(indicatorKeyOf(context, 
                    indicatorValue.getText().toString())));
        }
        indicatorValue.setOnClickListener(this);
        
        indicatorArrowButton = (ImageButton) panelView.findViewById(R.id.indicatorArrowButton);
        indicatorArrowButton.setOnClickListener(this);
        
        confirmButton = (Button) panelView.findViewById(R.id.confirmButton);
        confirmButton.setOnClickListener(this);
        
        applyButton = (Button) panelView.findViewById(R.id.applyButton);
        applyButton.setOnClickListener(this);
        
        // This block must come after the applyButton lookup, because setIndicatorVisible may call
        // setApplyVisible and reads indicatorValue's text.
        if (ChartConfig.getInstance().isShowLegend()) {
            overlayOnButton.setChecked(true);
            overlayOffButton.setChecked(false);
            setIndicatorVisible(true);
        }
        else {
            overlayOnButton.setChecked(false);
            overlayOffButton.setChecked(true);
            setIndicatorVisible(false);
        }
        
        // Backgrounds are applied only after the checked states are set, since every background
        // helper chooses its drawable from isChecked.
        updateBackground(overlayOnButton);
        updateAltBackground(overlayOffButton);
        
        // Placed after confirmButton is found, since setTimeFrameVisible also shows or hides it.
        if (ChartConfig.getInstance().isShowGrid()) {
            enableButton.setChecked(true);
            disableButton.setChecked(false);
            setTimeFrameVisible(true);
        }
        else {
            enableButton.setChecked(false);
            disableButton.setChecked(true);
            setTimeFrameVisible(false);
        }
        
        updateBackground(enableButton);
        updateAltBackground(disableButton);
        
        // Mode codes pick the button as "5" -> two and "2" -> three; any other value falls to one,
        // including null, because a literal's equals(null) is false.
        if ("5".equals(ChartConfig.getInstance().getModeCode())) {
            modeOneButton.setChecked(false);
            modeTwoButton.setChecked(true);
            modeThreeButton.setChecked(false);
        }
        else if ("2".equals(ChartConfig.getInstance().getModeCode())) {
            modeOneButton.setChecked(false);
            modeTwoButton.setChecked(false);
            modeThreeButton.setChecked(true);
        }
        else {
            modeOneButton.setChecked(true);
            modeTwoButton.setChecked(false);
            modeThreeButton.setChecked(false);
        }
        
        // Each mode button has its own background pair: one uses selected/unselected, two the alt
        // pair, three the active/inactive pair.
        updateBackground(modeOneButton);
        updateAltBackground(modeTwoButton);
        updateAltBackground2(modeThreeButton);
    }
    
    /**
     * Shows the given type and subtype codes without writing ChartConfig or calling any listener.
     * Type codes 2 to 6 and 9 to 14 have labels; any other code leaves typeLabel null, and a
     * subtype code outside 2 to 11 likewise yields a null period label.
     */
    public final void setSelectedValues(byte primaryLevel, byte secondaryLevel) {
        String typeLabel = null;
        String subtypeLabel = null;
        
        switch(primaryLevel) {
            case 2:
                typeLabel = context.getText(R.string.typeLabel2).toString();
                break;
            case 3:
                typeLabel = context.getText(R.string.typeLabel3).toString();
                break;
            case 4:
                typeLabel = context.getText(R.string.typeLabel4).toString();
                break;
            case 5:
                typeLabel = context.getText(R.string.typeLabel5).toString();
                break;
            case 6:
                typeLabel = context.getText(R.string.typeLabel6).toString();
                break;
            case 9:
                typeLabel = context.getText(R.string.typeLabel9).toString();
                break;
            case 10:
                typeLabel = context.getText(R.string.typeLabel10).toString();
                break;
            case 11:
                typeLabel = context.getText(R.string.typeLabel11).toString();
                break;
            case 12:
                typeLabel = context.getText(R.string.typeLabel12).toString();
                break;
            case 13:
                typeLabel = context.getText(R.string.typeLabel13).toString();
                break;
            case 14:
                typeLabel = context.getText(R.string.typeLabel14).toString();
                break;
        }
        
        typeValue.setText(typeLabel);
        subtypeLabel = getSubtypeLabel(secondaryLevel, context);
        periodValue.setText(subtypeLabel);
    }
    
    /**
     * Builds a fresh list on each call in code order 2,3,4,5,6,9,10,11,12,13,14, so a list index
     * is not the code: index 0 is code 2 and index 5 is code 9.
     */
    private ArrayList<String> getTypeLabels() {
        ArrayList<String> typeLabels = new ArrayList<String>();
        
        typeLabels.add(context.getText(R.string.typeLabel2).toString());
        typeLabels.add(context.getText(R.string.typeLabel3).toString());
        typeLabels.add(context.getText(R.string.typeLabel4).toString());
        typeLabels.add(context.getText(R.string.typeLabel5).toString());
        typeLabels.add(context.getText(R.string.typeLabel6).toString());
        typeLabels.add(context.getText(R.string.typeLabel9).toString());
        typeLabels.add(context.getText(R.string.typeLabel10).toString());
        typeLabels.add(context.getText(R.string.typeLabel11).toString());
        typeLabels.add(context.getText(R.string.typeLabel12).toString());
        typeLabels.add(context.getText(R.string.typeLabel13).toString());
        typeLabels.add(context.getText(R.string.typeLabel14).toString());
        
        return typeLabels;
    }
    
    /**
     * Reverse of the label lookup: compares the text with each type label in turn and returns the
     * first match's code, or -1 when none matches. Because the first match wins, two resources
     * with the same text would both resolve to the one checked earlier.
     */
    private static byte typeCodeOf(Context context, String typeLabel) {
        byte typeCode = -1;
        
        if (context.getText(R.string.typeLabel2).toString().equals(typeLabel)) {
            typeCode = 2;
        }
        else if (context.getText(R.string.typeLabel3).toString().equals(typeLabel)) {
            typeCode = 3;
        }
        else if (context.getText(R.string.typeLabel4).toString().equals(typeLabel)) {
            typeCode = 4;
        }
        else if (context.getText(R.string.typeLabel5).toString().equals(typeLabel)) {
            typeCode = 5;
        }
        else if (context.getText(R.string.typeLabel6).toString().equals(typeLabel)) {
            typeCode = 6;
        }
        else if (context.getText(R.string.typeLabel9).toString().equals(typeLabel)) {
            typeCode = 9;
        }
        else if (context.getText(R.string.typeLabel10).toString().equals(typeLabel)) {
            typeCode = 10;
        }
        else if (context.getText(R.string.typeLabel11).toString().equals(typeLabel)) {
            typeCode = 11;
        }
        else if (context.getText(R.string.typeLabel12).toString().equals(typeLabel)) {
            typeCode = 12;
        }
        else if (context.getText(R.string.typeLabel13).toString().equals(typeLabel)) {
            typeCode = 13;
        }
        else if (context.getText(R.string.typeLabel14).toString().equals(typeLabel)) {
            typeCode = 14;
        }

        return typeCode;
    }
    
    /**
     * The subtype codes for a type come from ByteArrayTable.BYTE_MAP in table order and are turned
     * into labels one by one; a code outside 2 to 11 adds a null entry. Used for the period picker
     * and to choose the first period when the type changes.
     */
    private ArrayList<String> getSubtypeLabels(byte typeCode) {
        ArrayList<String> subtypeLabels = new ArrayList<String>();
        String subtypeLabel = null;
        byte[] subtypeCodes = ByteArrayTable.BYTE_MAP.get(typeCode);
        
        for (byte subtypeCode : subtypeCodes) {
            subtypeLabel = getSubtypeLabel(subtypeCode, context);
            subtypeLabels.add(subtypeLabel);
        }
        
        return subtypeLabels;
    }
    
    /**
     * Codes 2 through 11 map to their label resources; any other code returns null.
     */
    private static String getSubtypeLabel(byte subtypeCode, Context context) {
        String subtypeLabel = null;
        
        switch(subtypeCode) {
            case 2:
                subtypeLabel = context.getText(R.string.subtypeLabel2).toString();
                break;
            case 3:
                subtypeLabel = context.getText(R.string.subtypeLabel3).toString();
                break;
            case 4:
                subtypeLabel = context.getText(R.string.subtypeLabel4).toString();
                break;
            case 5:
                subtypeLabel = context.getText(R.string.subtypeLabel5).toString();
                break;
            case 6:
                subtypeLabel = context.getText(R.string.subtypeLabel6).toString();
                break;
            case 7:
                subtypeLabel = context.getText(R.string.subtypeLabel7).toString();
                break;
            case 8:
                subtypeLabel = context.getText(R.string.subtypeLabel8).toString();
                break;
            case 9:
                subtypeLabel = context.getText(R.string.subtypeLabel9).toString();
                break;
            case 10:
                subtypeLabel = context.getText(R.string.subtypeLabel10).toString();
                break;
            case 11:
                subtypeLabel = context.getText(R.string.subtypeLabel11).toString();
                break;
        }
        
        return subtypeLabel;
    }
    
    /**
     * Tests labels in the order 6,4,9,8,2,11,10,5,7,3 and returns -1 when nothing matches; the
     * order matters only if two labels share the same text.
     */
    private static byte subtypeCodeOf(Context context, String subtypeLabel) {
        byte subtypeCode = -1;
        
        if (context.getText(R.string.subtypeLabel6).toString().equals(subtypeLabel)) {
            subtypeCode = 6;
        }
        else if (context.getText(R.string.subtypeLabel4).toString().equals(subtypeLabel)) {
            subtypeCode = 4;
        }
        else if (context.getText(R.string.subtypeLabel9).toString().equals(subtypeLabel)) {
            subtypeCode = 9;
        }
        else if (context.getText(R.string.subtypeLabel8).toString().equals(subtypeLabel)) {
            subtypeCode = 8;
        }
        else if (context.getText(R.string.subtypeLabel2).toString().equals(subtypeLabel)) {
            subtypeCode = 2;
        }
        else if (context.getText(R.string.subtypeLabel11).toString().equals(subtypeLabel)) {
            subtypeCode = 11;
        }
        else if (context.getText(R.string.subtypeLabel10).toString().equals(subtypeLabel)) {
            subtypeCode = 10;
        }
        else if (context.getText(R.string.subtypeLabel5).toString().equals(subtypeLabel)) {
            subtypeCode = 5;
        }
        else if (context.getText(R.string.subtypeLabel7).toString().equals(subtypeLabel)) {
            subtypeCode = 7;
        }
        else if (context.getText(R.string.subtypeLabel3).toString().equals(subtypeLabel)) {
            subtypeCode = 3;
        }
        
        return subtypeCode;
    }
    
    /**
     * Order is label1, label3, label2, label4, label5, so index 2 holds timeFrameLabel2. Keys are
     * resolved from text, not position, so this order only shapes the picker list and makes label1
     * the default at index 0. Returns the field itself, not a copy.
     */
    private ArrayList<String> loadTimeFrameLabels(Context context) {
        timeFrameOptions.clear();
        
        timeFrameOptions.add(context.getText(R.string.timeFrameLabel1).toString());
        timeFrameOptions.add(context.getText(R.string.timeFrameLabel3).toString());
        timeFrameOptions.add(context.getText(R.string.timeFrameLabel2).toString());
        timeFrameOptions.add(context.getText(R.string.timeFrameLabel4).toString());
        timeFrameOptions.add(context.getText(R.string.timeFrameLabel5).toString());
        
        return timeFrameOptions;
    }
    
    /**
     * Maps a label back to a key string from "1" to "5"; unmatched text gives null, and callers
     * pass that result on unchanged.
     */
    private static String timeFrameKeyOf(Context context, String timeFrameLabel) {
        String timeFrameKey = null;
        
        if (context.getText(R.string.timeFrameLabel1).toString().equals(timeFrameLabel)) {
            timeFrameKey = "1";
        }
        else if (context.getText(R.string.timeFrameLabel3).toString().equals(timeFrameLabel)) {
            timeFrameKey = "3";
        }
        else if (context.getText(R.string.timeFrameLabel4).toString().equals(timeFrameLabel)) {
            timeFrameKey = "4";
        }
        else if (context.getText(R.string.timeFrameLabel2).toString().equals(timeFrameLabel)) {
            timeFrameKey = "2";
        }
        else if (context.getText(R.string.timeFrameLabel5).toString().equals(timeFrameLabel)) {
            timeFrameKey = "5";
        }
        
        return timeFrameKey;
    }
    
    /**
     * Labels 1 to 15 are added in order, so list index i holds the label whose key is i + 1; index
     * 2 is key "3".
     */
    private ArrayList<String> loadIndicatorLabels(Context context) {
        indicatorOptions.clear();
        
        indicatorOptions.add(context.getText(R.string.indicatorLabel1).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel2).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel3).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel4).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel5).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel6).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel7).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel8).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel9).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel10).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel11).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel12).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel13).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel14).toString());
        indicatorOptions.add(context.getText(R.string.indicatorLabel15).toString());
        
        return indicatorOptions;
    }
    
    /**
     * Returns "1" to "15" for a matching label, or null; the same key is used for ChartConfig's
     * secondary options and for ChartConstants.parameterOptions.
     */
    private static String indicatorKeyOf(Context context, String indicatorLabel) {
        String indicatorKey = null;
        
        if (context.getText(R.string.indicatorLabel1).toString().equals(indicatorLabel)) {
            indicatorKey = "1";
        }
        else if (context.getText(R.string.indicatorLabel2).toString().equals(indicatorLabel)) {
            indicatorKey = "2";
        }
        else if (context.getText(R.string.indicatorLabel3).toString().equals(indicatorLabel)) {
            indicatorKey = "3";
        }
        else if (context.getText(R.string.indicatorLabel4).toString().equals(indicatorLabel)) {
            indicatorKey = "4";
        }
        else if (context.getText(R.string.indicatorLabel5).toString().equals(indicatorLabel)) {
            indicatorKey = "5";
        }
        else if (context.getText(R.string.indicatorLabel6).toString().equals(indicatorLabel)) {
            indicatorKey = "6";
        }
        else if (context.getText(R.string.indicatorLabel7).toString().equals(indicatorLabel)) {
            indicatorKey = "7";
        }
        else if (context.getText(R.string.indicatorLabel8).toString().equals(indicatorLabel)) {
            indicatorKey = "8";
        }
        else if (context.getText(R.string.indicatorLabel9).toString().equals(indicatorLabel)) {
            indicatorKey = "9";
        }
        else if (context.getText(R.string.indicatorLabel10).toString().equals(indicatorLabel)) {
            indicatorKey = "10";
        }
        else if (context.getText(R.string.indicatorLabel11).toString().equals(indicatorLabel)) {
            indicatorKey = "11";
        }
        else if (context.getText(R.string.indicatorLabel12).toString().equals(indicatorLabel)) {
            indicatorKey = "12";
        }
        else if (context.getText(R.string.indicatorLabel13).toString().equals(indicatorLabel)) {
            indicatorKey = "13";
        }
        else if (context.getText(R.string.indicatorLabel14).toString().equals(indicatorLabel)) {
            indicatorKey = "14";
        }
        else if (context.getText(R.string.indicatorLabel15).toString().equals(indicatorLabel)) {
            indicatorKey = "15";
        }
        
        return indicatorKey;
    }
    
    /**
     * The confirm button belongs with the time frame controls. INVISIBLE keeps the views' layout
     * space, so toggling the grid does not reflow the panel.
     */
    private void setTimeFrameVisible(boolean show) {
        if (show) {
            timeFrameValue.setVisibility(View.VISIBLE);
            timeFrameArrowButton.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
        }
        else {
            timeFrameValue.setVisibility(View.INVISIBLE);
            timeFrameArrowButton.setVisibility(View.INVISIBLE);
            confirmButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Hiding sets applyButton directly, while showing makes it depend on the current indicator
     * key, so indicatorValue must already hold its text when this runs.
     */
    private void setIndicatorVisible(boolean show) {
        if (show) {
            indicatorValue.setVisibility(View.VISIBLE);
            indicatorArrowButton.setVisibility(View.VISIBLE);
            // The apply button is only offered for indicators that have parameter options
            if (ChartConstants.parameterOptions.get(indicatorKeyOf(context, 
                    indicatorValue.getText().toString())) != null) {
                setApplyVisible(true);
            }
            else {
                setApplyVisible(false);
            }
        }
        else {
            indicatorValue.setVisibility(View.INVISIBLE);
            indicatorArrowButton.setVisibility(View.INVISIBLE);
            applyButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Overloads are chosen by the argument's declared type; both updateBackground versions use the
     * selected/unselected pair.
     */
    private void updateBackground(CheckableButton button) {
        if (button.isChecked()) {
            button.setBackgroundDrawable(selectedBackground);
        }
        else {
            button.setBackgroundDrawable(unselectedBackground);
        }
    }
    
    private void updateBackground(CheckableImageButton button) {
        if (button.isChecked()) {
            button.setBackgroundDrawable(selectedBackground);
        }
        else {
            button.setBackgroundDrawable(unselectedBackground);
        }
    }
    
    /**
     * For an image button this overload uses the alt pair, whereas the CheckableButton overload
     * below uses active/inactive, so changing a field's declared type silently changes which
     * drawables it gets.
     */
    private void updateAltBackground(CheckableImageButton button) {
        if (button.isChecked()) {
            button.setBackgroundDrawable(altSelectedBackground);
        }
        else {
            button.setBackgroundDrawable(altUnselectedBackground);
        }
    }
    
    private void updateAltBackground(CheckableButton button) {
        if (button.isChecked()) {
            button.setBackgroundDrawable(activeBackground);
        }
        else {
            button.setBackgroundDrawable(inactiveBackground);
        }
    }
    
    /**
     * Same drawables as the CheckableButton overload of updateAltBackground, but taking an image
     * button; used for modeThreeButton.
     */
    private void updateAltBackground2(CheckableImageButton button) {
        if (button.isChecked()) {
            button.setBackgroundDrawable(activeBackground);
        }
        else {
            button.setBackgroundDrawable(inactiveBackground);
        }
    }
    
    /**
     * Returns the same inflated root on every call.
     */
    public final View getPanel() {
        return panelView;
    }

    // Consumes touches that land on the panel itself
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // equals on a View is an identity test here, as in every branch of onClick.
        if (v.equals(panelView)) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Dispatches on which control was clicked. The mode trio and the grid and overlay pairs act
     * only when the tapped button is not already checked, so a repeat tap writes nothing and sends
     * no notification; the toggle, confirm, apply and picker branches act on every tap.
     */
    @Override
    public final void onClick(View v) {
        if (v.equals(modeOneButton)) {
            // Config is written first, then checked states, then backgrounds, and the listener is
            // called last so it sees the updated ChartConfig.
            if (!modeOneButton.isChecked()) {
                ChartConfig.getInstance().setModeCode("1");
                modeOneButton.setChecked(true);
                modeTwoButton.setChecked(false);
                modeThreeButton.setChecked(false);
                updateBackground(modeOneButton);
                updateAltBackground(modeTwoButton);
                updateAltBackground2(modeThreeButton);
                
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(modeTwoButton)) {
            if (!modeTwoButton.isChecked()) {
                ChartConfig.getInstance().setModeCode("5");
                modeOneButton.setChecked(false);
                modeTwoButton.setChecked(true);
                modeThreeButton.setChecked(false);
                updateBackground(modeOneButton);
                updateAltBackground(modeTwoButton);
                updateAltBackground2(modeThreeButton);
                
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(modeThreeButton)) {
            if (!modeThreeButton.isChecked()) {
                ChartConfig.getInstance().setModeCode("2");
                modeOneButton.setChecked(false);
                modeTwoButton.setChecked(false);
                modeThreeButton.setChecked(true);
                updateBackground(modeOneButton);
                updateAltBackground(modeTwoButton);
                updateAltBackground2(modeThreeButton);
                
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(toggleButton)) {
            // toggle flips the state before it is read, so the background and the title flag both
            // reflect the new state.
            toggleButton.toggle();
            
            if (toggleButton.isChecked()) {
                toggleButton.setBackgroundDrawable(activeAltBackground);
            }
            else {
                toggleButton.setBackgroundDrawable(inactiveAltBackground);
            }
            ChartConfig.getInstance().setTitleVisible(toggleButton.isChecked());

            settingsListener.onStateChanged((byte) 2);
        }
        else if (v.equals(enableButton)) {
            if (!enableButton.isChecked()) {
                ChartConfig.getInstance().setShowGrid(true);
                enableButton.setChecked(true);
                disableButton.setChecked(false);
                setTimeFrameVisible(true);
                updateBackground(enableButton);
                updateAltBackground(disableButton);
                
                // Clearing before the put leaves only the entry for the time frame now shown, so
                // options from an earlier selection do not linger.
                ChartConfig.getInstance().getPrimaryOptions().clear();
                ChartConfig.getInstance().getPrimaryOptions().put(timeFrameKeyOf(context, 
                    timeFrameValue.getText().toString()), 
                    ChartConfig.getInstance().getDefaultOptions(timeFrameKeyOf(context, 
                        timeFrameValue.getText().toString())));
                
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(disableButton)) {
            if (!disableButton.isChecked()) {
                ChartConfig.getInstance().setShowGrid(false);
                enableButton.setChecked(false);
                disableButton.setChecked(true);
                setTimeFrameVisible(false);
                updateBackground(enableButton);
                updateAltBackground(disableButton);
                
                // Turning the grid off empties the primary options entirely rather than removing
                // one key.
                ChartConfig.getInstance().getPrimaryOptions().clear();
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(overlayOnButton)) {
            if (!overlayOnButton.isChecked()) {
                ChartConfig.getInstance().setShowLegend(true);
                overlayOnButton.setChecked(true);
                overlayOffButton.setChecked(false);
                setIndicatorVisible(true);
                updateBackground(overlayOnButton);
                updateAltBackground(overlayOffButton);
                
                // Same clear-then-put for the secondary options, keyed by the indicator now shown.
                ChartConfig.getInstance().getSecondaryOptions().clear();
                ChartConfig.getInstance().getSecondaryOptions()
                        .put(indicatorKeyOf(context, indicatorValue.getText().toString()), 
                    ChartConfig.getInstance().getAlternateOptions(indicatorKeyOf(context, 
                    indicatorValue.getText().toString())));
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(overlayOffButton)) {
            if (!overlayOffButton.isChecked()) {
                ChartConfig.getInstance().setShowLegend(false);
                overlayOnButton.setChecked(false);
                overlayOffButton.setChecked(true);
                setIndicatorVisible(false);
                updateBackground(overlayOnButton);
                updateAltBackground(overlayOffButton);
                
                ChartConfig.getInstance().getSecondaryOptions().clear();
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (v.equals(confirmButton)) {
            // Confirm reports the time frame key with 2 as the second argument, then calls
            // onModeChanged(3); apply below reports the indicator key with 3. Neither branch calls
            // settingsListener.
            actionListener.onSelected(timeFrameKeyOf(context, timeFrameValue.getText().toString()), 
                (byte) 2);
            actionListener.onModeChanged((byte) 3);
        }
        else if (v.equals(applyButton)) {
            actionListener.onSelected(indicatorKeyOf(context, indicatorValue.getText().toString()), 
                (byte) 3);
            actionListener.onModeChanged((byte) 3);
        }
        else if (v.equals(typeValue) || v.equals(typeArrowButton)) {
            // Opens the picker with the current text as its selected item and this panel as
            // listener; onValueSelected receives the chosen label with typeValue and uses that
            // view to decide what to update.
            ArrayList<String> itemValues = getTypeLabels();
            
            ItemPickerDialog pickerDialog = new ItemPickerDialog(context, typeValue, 
                R.string.typePickerTitle, this, itemValues, typeValue.getText().toString());
            pickerDialog.show();
        }
        else if (v.equals(periodValue) || v.equals(periodArrowButton)) {
            // Period choices are rebuilt for the type currently displayed, so they always follow
            // the latest type selection.
            ArrayList<String> itemValues = getSubtypeLabels(typeCodeOf(context, 
                typeValue.getText().toString()));
            
            ItemPickerDialog pickerDialog = new ItemPickerDialog(context, periodValue, 
                R.string.typePickerTitle, this, itemValues, periodValue.getText().toString());
            pickerDialog.show();
        }
        else if (v.equals(timeFrameValue) || v.equals(timeFrameArrowButton)) {
            // Refills the shared list before passing it to the dialog.
            ArrayList<String> timeFrames = loadTimeFrameLabels(context);
            
            ItemPickerDialog pickerDialog = new ItemPickerDialog(context, timeFrameValue, 
                R.string.timeFramePickerTitle, this, timeFrames, 
                timeFrameValue.getText().toString());
            pickerDialog.show();
        }
        else if (v.equals(indicatorValue) || v.equals(indicatorArrowButton)) {
            ArrayList<String> indicators = loadIndicatorLabels(context);

            ItemPickerDialog pickerDialog = new ItemPickerDialog(context, indicatorValue, 
                R.string.indicatorPickerTitle, this, indicators, 
                indicatorValue.getText().toString());
            pickerDialog.show();
        }
    }
    
    /**
     * INVISIBLE rather than GONE keeps the apply button's space, so the layout stays put.
     */
    private void setApplyVisible(boolean show) {
        if (show) {
            applyButton.setVisibility(View.VISIBLE);
        }
        else {
            applyButton.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * Ignores the incoming value and always forwards 2 to settingsListener.
     */
    @Override
    public final void onStateChanged(byte newState) {
        settingsListener.onStateChanged((byte) 2);
    }
    
    /**
     * Applies a label chosen in a picker to the view it was opened for. Type and period choices
     * write ChartConfig and notify only when the resulting codes differ from those stored; time
     * frame and indicator choices always rebuild their options map and notify.
     */
    @Override
    public final void onValueSelected(View view, String value) {
        if (view.equals(typeValue)) {
            typeValue.setText(value);
            // A new type always resets the period to that type's first subtype. Example:
            // ChartConfig holds type 11 with its second subtype; picking type 11 again shows the
            // first subtype, the codes now differ, so both levels are written and the listener
            // fires.
            periodValue.setText(getSubtypeLabels(typeCodeOf(context, value)).get(0));
            
            if (ChartConfig.getInstance().getPrimaryLevel() != typeCodeOf(context, value) 
                    || ChartConfig.getInstance().getSecondaryLevel() 
                        != subtypeCodeOf(context, periodValue.getText().toString())) {
                // Both levels are written together so the stored pair matches what is displayed.
                ChartConfig.getInstance().setPrimaryLevel(typeCodeOf(context, value.toString()));
                ChartConfig.getInstance().setSecondaryLevel(subtypeCodeOf(context, 
                    periodValue.getText().toString()));
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (view.equals(periodValue)) {
            periodValue.setText(value);
            
            // Only the period changed, but both codes are compared and written, so a stored type
            // that differs from the displayed one is brought back in line as well.
            if (ChartConfig.getInstance().getPrimaryLevel() != typeCodeOf(context, 
                        typeValue.getText().toString()) 
                    || ChartConfig.getInstance().getSecondaryLevel() != subtypeCodeOf(context, 
                    periodValue.getText().toString())) {
                ChartConfig.getInstance().setPrimaryLevel(typeCodeOf(context, 
                    typeValue.getText().toString()));
                ChartConfig.getInstance().setSecondaryLevel(subtypeCodeOf(context, 
                    periodValue.getText().toString()));
                settingsListener.onStateChanged((byte) 2);
            }
        }
        else if (view.equals(timeFrameValue)) {
            timeFrameValue.setText(value);
            // Clear then put leaves a single entry, keyed by the newly chosen time frame.
            ChartConfig.getInstance().getPrimaryOptions().clear();
            ChartConfig.getInstance().getPrimaryOptions().put(timeFrameKeyOf(context, 
                timeFrameValue.getText().toString()), 
                ChartConfig.getInstance().getDefaultOptions(timeFrameKeyOf(context, 
                    timeFrameValue.getText().toString())));
            settingsListener.onStateChanged((byte) 2);
        }
        else if (view.equals(indicatorValue)) {
            indicatorValue.setTextFit(value);
            ChartConfig.getInstance().getSecondaryOptions().clear();
            ChartConfig.getInstance().getSecondaryOptions()
                    .put(indicatorKeyOf(context, indicatorValue.getText().toString()), 
                ChartConfig.getInstance().getAlternateOptions(indicatorKeyOf(context, 
                    indicatorValue.getText().toString())));
            // The listener is called before the apply button is updated; both steps use the key of
            // the new indicator text.
            settingsListener.onStateChanged((byte) 2);
            
            if (ChartConstants.parameterOptions.get(indicatorKeyOf(context, 
                indicatorValue.getText().toString())) != null) {
                setApplyVisible(true);
            }
            else {
                setApplyVisible(false);
            }
        }
    }
}
