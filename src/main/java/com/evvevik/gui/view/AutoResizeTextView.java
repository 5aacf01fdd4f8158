package com.evvevik.gui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class AutoResizeTextView extends TextView {

	public interface ResizeListener {}

	// Set when the text or size changed and a resize is pending
	private boolean needsResize = false;
	// Our known text size
	private float originalTextSize;
	// Text size after which text is resized, adjusted according to size
	// changes
	private float maxTextSize = 0;
	// Minimum text size for this text view, px
	private final float minTextSize = MIN_TEXT_SIZE;
	// Various cached attributes
	private float lineSpacingMultiplier = 1.0f;
	// Various cached attributes
	private float lineSpacingAdd = 0.0f;
	// Unused flag
	@SuppressWarnings("unused")
	private boolean unusedFlag = false;
	// Listener for resize notifications
	private ResizeListener listener;
	// Minimum text size for this text view, px
	private static final float MIN_TEXT_SIZE = 5;

	public AutoResizeTextView(final Context context) {
		this(context, null);
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		// Our known text size
		originalTextSize = this.getTextSize();
		// No ellipsis
		setEllipsize(null);
		// Single line
		setSingleLine(true);
		// Resizing only shrinks from this value, so text never exceeds the original size.
		maxTextSize = originalTextSize;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// Restoring the full size below lets shorter text grow back before the next layout shrinks
		// it again.
		needsResize = true;
		// Restore the original text size
		if (originalTextSize > 0) {
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, originalTextSize);
			maxTextSize = originalTextSize;
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		if (w != oldw || h != oldh) {
			needsResize = true;
		}
	}

	/** Sets the text and resizes it to fit the view */
	public final void setTextAndResize(final String text) {
		// If the view has not been laid out yet, width and height are 0, resizeText returns early,
		// and needsResize stays true so onLayout does the resize.
		super.setText(text);
		needsResize = true;
		// Uses plain padding here, while onLayout subtracts compound padding. The two limits
		// differ once drawables are set.
		final int heightLimit = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();
		final int widthLimit = this.getWidth() - this.getPaddingLeft() - this.getPaddingRight();
		resizeText(widthLimit, heightLimit);
	}

	@Override
	public void setTextSize(final float size) {
		super.setTextSize(size);
		originalTextSize = this.getTextSize();
	}

	@Override
	public void setTextSize(final int unit, final float size) {
		super.setTextSize(unit, size);
		originalTextSize = this.getTextSize();
	}

	@Override
	public void setLineSpacing(final float add, final float mult) {
		super.setLineSpacing(add, mult);
		lineSpacingMultiplier = mult;
		lineSpacingAdd = add;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		// Do the resize if needed
		if (changed || needsResize) {
			// Compound padding includes any drawables, so text gets only the remaining space.
			final int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			final int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		// Resizing first means the base layout uses the new paint size.
		super.onLayout(changed, left, top, right, bottom);
	}

	/** Re size the font so the specified text finishes out inside the TextViews
	 * @param width Width of the TextView
	 * @param height Height of the TextView */
	private void resizeText(final int width, final int height) {
		final CharSequence text = getText();
		// Do not resize if the view does not have dimensions or there is no
		// text or if originalTextSize has not been initialized
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || originalTextSize == 0) return;
		// Get the text view's paint object
		final TextPaint textPaint = getPaint();
		// Store the current text size
		float targetTextSize = textPaint.getTextSize();
		// If there is a max text size set, use the lesser of that and the
		// default text size
		if (maxTextSize > 0) {
			targetTextSize = Math.min(originalTextSize, maxTextSize);
		}
		else {
			targetTextSize = originalTextSize;
		}
		// Get the required text height
		int textHeight = textHeight(text, textPaint, targetTextSize);
		int textWidth = textWidth(text, textPaint, targetTextSize);
		// Until we either fit within our text view or we had reached our min
		// text size, incrementally try smaller sizes
		while ((textHeight > height || textWidth > width) && targetTextSize > minTextSize) {
			targetTextSize = Math.max(targetTextSize - 1f, minTextSize);
			textHeight = textHeight(text, textPaint, targetTextSize);
			textWidth = textWidth(text, textPaint, targetTextSize);
		}
		// Set the final text size
		textPaint.setTextSize(targetTextSize);
		// Set the line spacing
		setLineSpacing(lineSpacingAdd, lineSpacingMultiplier);
		if (listener != null) {}
		// Reset the flag
		needsResize = false;
	}

	/** Set the text size of the text paint object and measure the text bounds */
	private static int textHeight(final CharSequence source, final TextPaint paint, final float textSize) {
		paint.setTextSize(textSize);
		final Rect bounds = new Rect();
		paint.getTextBounds(source.toString(), 0, source.length(), bounds);
		return bounds.height();
	}

	private static int textWidth(final CharSequence source, final TextPaint paint, final float textSize) {
		paint.setTextSize(textSize);
		final Rect bounds = new Rect();
		paint.getTextBounds(source.toString(), 0, source.length(), bounds);
		return bounds.width();
	}
}
