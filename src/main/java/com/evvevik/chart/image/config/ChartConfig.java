/*
 * Holds one process-wide set of chart settings. getInstance creates it lazily, and loadDefaults
 * fills it from the ChartConstants option tables. Each option table is copied into lists keyed by
 * code. The primary and secondary maps each hold one entry, and that entry is the same list object
 * stored in the default or alternate map. Scalar settings are plain fields, read and written
 * through unvalidated getters and setters. Only creation and the default load run under locks;
 * every other accessor is unsynchronized.
 */
package com.evvevik.chart.image.config;

import com.evvevik.chart.image.constants.ChartConstants;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChartConfig {
    /**
     * Single shared instance; it stays null until the first getInstance call creates it.
     */
    private static ChartConfig instance = null;

    /**
     * Maps each code to a list copied from ChartConstants.intervalOptions; alternateOptions below
     * does the same for parameterOptions.
     */
    private HashMap<String, ArrayList<String>> defaultOptions = null;
    private HashMap<String, ArrayList<String>> alternateOptions = null;
    /**
     * Each of these two maps gets one entry in loadDefaults. Its value is the very list held in
     * defaultOptions or alternateOptions, so an edit through one map shows in the other.
     */
    private HashMap<String, ArrayList<String>> primaryOptions = null;
    private HashMap<String, ArrayList<String>> secondaryOptions = null;

    /**
     * These flags start false. ready and loaded can be set here but never cleared, while compact
     * and notified have setters both ways.
     */
    private boolean dirty = false;
    private boolean compact = false;
    private boolean ready = false;
    private boolean notified = false;
    private boolean loaded = false;
    private boolean hscciEnabled = false;

    private String periodCode = null;
    private String intervalMillis = null;
    private String modeCode = null;
    private String extraCode = null;
    private String defaultMode = null;

    /**
     * These start at -1, but loadDefaults replaces them with 10 and 9 before the constructor
     * returns, so -1 appears only if a caller sets it; as bytes they hold -128 to 127.
     */
    private byte primaryLevel = -1;
    private byte secondaryLevel = -1;

    private String colorScheme = null;
    private String styleCode = null;
    private String zoomCode = null;
    private boolean titleVisible = false;
    private String lineWidthCode = null;
    private String fontCode = null;

    private boolean showGrid = true;
    private boolean showLegend = true;
    private int maxRetryCount = -1;
    private String columnLabel = null;
    private String columnType = null;
    private boolean isSorted = true;

    /**
     * Private, so getInstance is the only way to build the object, and the defaults are loaded
     * before the instance is stored.
     */
    private ChartConfig() {
        loadDefaults();
    }

    private synchronized void loadDefaults() {
        this.defaultOptions = new HashMap<String, ArrayList<String>>();
        this.alternateOptions = new HashMap<String, ArrayList<String>>();

        // Each array is copied element by element into a fresh list, so later edits to a list
        // leave the constant array untouched. A key mapped to null gets an empty list.
        for (String temp : ChartConstants.intervalOptions.keySet()) {
            ArrayList<String> tempList = new ArrayList<String>();
            int length = ChartConstants.intervalOptions.get(temp) != null ? ChartConstants.intervalOptions.get(temp).length : 0;
            for (int i = 0; i < length; i++) {
                tempList.add(ChartConstants.intervalOptions.get(temp)[i]);
            }
            this.defaultOptions.put(temp, tempList);
        }

        for (String temp : ChartConstants.parameterOptions.keySet()) {
            ArrayList<String> tempList = new ArrayList<String>();
            int length = ChartConstants.parameterOptions.get(temp) != null ? ChartConstants.parameterOptions.get(temp).length : 0;
            for (int i = 0; i < length; i++) {
                tempList.add(ChartConstants.parameterOptions.get(temp)[i]);
            }
            this.alternateOptions.put(temp, tempList);
        }

        this.primaryOptions = new HashMap<String, ArrayList<String>>();
        // If the source map has no key "1", get returns null and null is stored as the value; the
        // same holds for key "3" below.
        this.primaryOptions.put("1", this.defaultOptions.get("1"));

        this.secondaryOptions = new HashMap<String, ArrayList<String>>();
        this.secondaryOptions.put("3", this.alternateOptions.get("3"));

        // Scalar defaults are kept as strings; extraCode gets no default and stays null.
        this.periodCode = "00001";
        this.intervalMillis = "600000";
        this.modeCode = "1";
        this.defaultMode = "1";

        this.primaryLevel = 10;
        this.secondaryLevel = 9;

        this.colorScheme = "1";
        this.styleCode = "1";
        this.zoomCode = "0";
        this.titleVisible = false;
        this.lineWidthCode = "115";
        this.fontCode = "0";
    }

    /**
     * Lazy creation under the class lock: the null check and the construction run inside one
     * synchronized method, so two threads calling at once still share one instance.
     */
    public synchronized static ChartConfig getInstance() {
        if (instance == null) {
            instance = new ChartConfig();
        }
        return instance;
    }

    public final String getIntervalMillis() {
        return this.intervalMillis;
    }

    public final void setIntervalMillis(String intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final void clearDirty() {
        this.dirty = false;
    }

    /**
     * Returns the stored list itself, not a copy; an unknown code yields null.
     */
    public final ArrayList<String> getDefaultOptions(String code) {
        return this.defaultOptions.get(code);
    }

    public final ArrayList<String> getAlternateOptions(String code) {
        return this.alternateOptions.get(code);
    }

    /**
     * Returns the live map, so any change a caller makes alters the shared configuration for every
     * user of the singleton.
     */
    public final HashMap<String, ArrayList<String>> getPrimaryOptions() {
        return this.primaryOptions;
    }

    public final HashMap<String, ArrayList<String>> getSecondaryOptions() {
        return this.secondaryOptions;
    }

    public final boolean isCompact() {
        return this.compact;
    }

    public final void setCompact(boolean compact) {
        this.compact = compact;
    }

    public final boolean isNotified() {
        return this.notified;
    }

    public final void setNotified(boolean notified) {
        this.notified = notified;
    }

    public final boolean isLoaded() {
        return this.loaded;
    }

    public final void markLoaded() {
        this.loaded = true;
    }

    public final String getPeriodCode() {
        return this.periodCode;
    }

    public final void setPeriodCode(String periodCode) {
        this.periodCode = periodCode;
    }

    public final String getModeCode() {
        return this.modeCode;
    }

    public final void setModeCode(String modeCode) {
        this.modeCode = modeCode;
    }

    public final String getExtraCode() {
        return this.extraCode;
    }

    public final void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public final String getDefaultMode() {
        return this.defaultMode;
    }

    public final byte getPrimaryLevel() {
        return this.primaryLevel;
    }

    public final void setPrimaryLevel(byte primaryLevel) {
        this.primaryLevel = primaryLevel;
    }

    public final byte getSecondaryLevel() {
        return this.secondaryLevel;
    }

    public final void setSecondaryLevel(byte secondaryLevel) {
        this.secondaryLevel = secondaryLevel;
    }

    public final String getColorScheme() {
        return this.colorScheme;
    }

    public final String getStyleCode() {
        return this.styleCode;
    }

    public final String getZoomCode() {
        return this.zoomCode;
    }

    public final boolean isTitleVisible() {
        return this.titleVisible;
    }

    public final void setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    public final String getLineWidthCode() {
        return this.lineWidthCode;
    }

    public final void setLineWidthCode(String lineWidthCode) {
        this.lineWidthCode = lineWidthCode;
    }

    public final String getFontCode() {
        return this.fontCode;
    }

    public final boolean isShowGrid() {
        return this.showGrid;
    }

    public final void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    public final boolean isShowLegend() {
        return this.showLegend;
    }

    public final void setShowLegend(boolean showLegend) {
        this.showLegend = showLegend;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void markReady() {
        this.ready = true;
    }

    /** Whether the HK layout shows the HSCCI index button; off unless set. */
    public final boolean isHscciEnabled() {
        return this.hscciEnabled;
    }
}
