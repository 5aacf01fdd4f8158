package com.evvevik.gui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoResizeButton extends Button {

	// Minimum text size for this button, px
	private static final float MIN_TEXT_SIZE = 5;
	// Interface for resize notifications
	public interface ResizeListener {}
	// Set when the text or size changed and a resize is pending
	private boolean needsResize = false;
	// Our known text size
	// Updated in setTextSize()
	private float originalTextSize;
	// Text size after which text is resized, adjusted according to size
	// changes
	private float maxTextSize;
	// Minimum text size for this button, px
	private float minTextSize;
	// Various cached attributes
	private float lineSpacingMultiplier;
	// Various cached attributes
	private float lineSpacingAdd;
	// Unused flag
	private boolean unusedFlag;
	// Listener for resize notifications
	private ResizeListener listener;

	public AutoResizeButton(Context context) {
		this(context, null);
	}

	public AutoResizeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AutoResizeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		needsResize = false;
		minTextSize = MIN_TEXT_SIZE;
		// Prepare various members
		lineSpacingMultiplier = 1.0f;
		lineSpacingAdd = 0f;
		unusedFlag = false;
		// Read after super() so a textSize from XML or a style becomes the size that resizing
		// shrinks from and restores to.
		originalTextSize = this.getTextSize();
		
		maxTextSize = 0f;
		// No ellipsis
		setEllipsize(null);
		// Single line
		setSingleLine(true);
		// Resizing only ever shrinks from this value. Text never grows past the original size.
		maxTextSize = originalTextSize;
	}

	@Override
	protected void onTextChanged(final CharSequence text, final int start, final int before, final int after) {
		// During the super constructor, field initialisers have not run yet and originalTextSize
		// is still 0. The check below then skips the restore, and the later initialiser resets
		// needsResize.
		needsResize = true;
		// Restore the original text size
		if (originalTextSize > 0) {
			// Restoring the full size before the next layout lets shorter text grow back instead
			// of keeping the last shrunken size.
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

	@Override
	public void setTextSize(float size) {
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
			// Compound padding includes drawables, so the text only gets the space left between
			// them.
			final int widthLimit = (right - left) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			final int heightLimit = (bottom - top) - getCompoundPaddingBottom() - getCompoundPaddingTop();
			resizeText(widthLimit, heightLimit);
		}
		// The resize runs before super.onLayout so the base layout measures with the new paint
		// size.
		super.onLayout(changed, left, top, right, bottom);
	}

	/* Re size the font so the specified text finishes out inside the
	 * TextViews
	 * @param width Width of the TextView
	 * @param height Height of the TextView */
	private final void resizeText(final int width, final int height) {
		CharSequence text = getText();
		// Do not resize if the view does not have dimensions or there is no
		// text or if originalTextSize has not been initialized
		if (text == null || text.length() == 0 || height <= 0 || width <= 0 || originalTextSize == 0) return;
		// Get the text view's paint object
		TextPaint textPaint = getPaint();
		// Store the current text size
		float targetTextSize = textPaint.getTextSize();
		// If there is a max text size set, use the lesser of that and the
		// default text size
		if (maxTextSize > 0) {
			// maxTextSize is set equal to originalTextSize wherever it changes, so this resolves
			// to originalTextSize.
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
		while (((textHeight > height) || (textWidth > width)) && targetTextSize > minTextSize) {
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

	// Set the text size of the text paint object and measure the text bounds
	private static int textHeight(final CharSequence source, final TextPaint paint, final float textSize) {
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(source.toString(), 0, source.length(), bounds);
		return bounds.height();
	}

	private static int textWidth(final CharSequence source, final TextPaint paint, final float textSize) {
		paint.setTextSize(textSize);
		Rect bounds = new Rect();
		paint.getTextBounds(source.toString(), 0, source.length(), bounds);
		return bounds.width();
	}
}
