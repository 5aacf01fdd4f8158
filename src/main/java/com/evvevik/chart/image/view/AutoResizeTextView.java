/*
 * A single-line TextView that shrinks its font until the measured text bounds fit inside the
 * view's padded box. The starting size is baseTextSize, which the setTextSize overrides keep
 * current. New text resets the paint to that size and marks a pending resize, which onLayout or
 * setTextFit then performs. resizeText steps down one pixel at a time, never below minTextSize,
 * and writes the result straight to the paint.
 */
package com.evvevik.chart.image.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {
    private boolean needsLayout = false;
    private float maxTextSize = 0;
    private float minTextSize = 5;
    private float lineSpacingMult = 1.0f;
    private float lineSpacingExtra = 0.0f;
    private boolean addEllipsis = false;
    private ResizeListener resizeCallback;
    /**
     * Field initializers run after the TextView constructor, so this holds the size already set
     * from XML attributes or the theme.
     */
    private float baseTextSize = getTextSize();

    public interface ResizeListener {}

    public AutoResizeTextView(final Context context) {
        this(context, null);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setEllipsize(null);
        setSingleLine(true);
        // maxTextSize caps the starting size in resizeText; it equals baseTextSize here and is set
        // again whenever the text changes.
        maxTextSize = baseTextSize;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        needsLayout = true;
        // Calling super.setTextSize skips the override, so an earlier shrink is undone without
        // changing baseTextSize.
        float ts = baseTextSize;
        if (ts > 0)
        {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
            maxTextSize = ts;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh)
            needsLayout = true;
    }

    /**
     * Before the first layout, getWidth and getHeight return 0, so resizeText returns early;
     * needsLayout stays set and onLayout does the fit later.
     */
    public final void setTextFit(String text) {
        super.setText(text);
        needsLayout = true;
        int height = getHeight() - getPaddingBottom() - getPaddingTop();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        resizeText(width, height);
    }

    @Override
    public void setTextSize(float size) {
        super.setTextSize(size);
        baseTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        baseTextSize = getTextSize();
    }

    @Override
    public void setLineSpacing(float add, float mult) {
        super.setLineSpacing(add, mult);
        lineSpacingMult = mult;
        lineSpacingExtra = add;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (changed || needsLayout)
        {
            // Compound padding includes space taken by compound drawables, so the fit box is only
            // the area left for text.
            int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
            resizeText(widthLimit, heightLimit);
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    private void resizeText(int width, int height) {
        CharSequence text = getText();

        // There is nothing to fit for empty text or a box with no area. needsLayout stays set, so
        // a later layout can retry.
        if (text == null || text.length() == 0 || height <= 0 || width <= 0 || baseTextSize == 0) {
            return;
        }

        TextPaint textPaint = getPaint();
        float targetTextSize = baseTextSize;
        if (maxTextSize > 0)
            targetTextSize = Math.min(baseTextSize, maxTextSize);
        int textHeight = measureHeight(text, textPaint, targetTextSize);
        int textWidth = measureWidth(text, textPaint, targetTextSize);
        // Example: base 20px, a box 100px wide, and text measuring 118px at 20 and 99px at 17. The
        // loop tries 19, 18 and 17, then stops at 17. If the text is still too wide at 5px, the
        // loop stops there anyway and the text overflows.
        if (textHeight > height || textWidth > width)
        {
            while ((textHeight > height || textWidth > width) && targetTextSize > minTextSize)
            {
                targetTextSize = Math.max(targetTextSize - 1, minTextSize);
                textHeight = measureHeight(text, textPaint, targetTextSize);
                textWidth = measureWidth(text, textPaint, targetTextSize);
            }
        }
        
        // Set on the paint directly rather than through setTextSize, so baseTextSize keeps the
        // unshrunk size for the next fit.
        textPaint.setTextSize(targetTextSize);
        // Reapplies the stored spacing through the override, which simply stores the same values
        // back.
        setLineSpacing(lineSpacingExtra, lineSpacingMult);
        if (resizeCallback != null)
        {
            // ResizeListener declares no callbacks.
        }
        needsLayout = false;

    }

    /**
     * getTextBounds gives the tight ink box of the whole string on one line, matching the
     * single-line setting; the paint keeps textSize after the call.
     */
    private static int measureHeight(CharSequence text, TextPaint paint, float textSize) {
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        int height = bounds.height();
        return height;
    }

    private static int measureWidth(CharSequence text, TextPaint paint, float textSize) {
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text.toString(), 0, text.length(), bounds);
        int width = bounds.width();
        return width;
    }
}
