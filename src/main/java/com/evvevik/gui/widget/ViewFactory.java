/*
 * Builds buttons and title views and adds each to a parent panel that must be a RelativeLayout,
 * since every creator casts parentView before addView. Most creators start from
 * createIconLayoutParams and only change the width, so those buttons share its height and vertical
 * centering. Each kind gets a fixed id, 100 for both title views and 1109 for the wrapping text
 * button, which the alignment helpers below read through getId() when adding rules. Those helpers
 * edit a view's existing RelativeLayout params and drop any exception.
 */
package com.evvevik.gui.widget;

import com.evvevik.brightsmart.mtrader.activity.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvevik.util.helper.AndroidHelper;

/**
 * Factory to generate widgets that are added to a RelativeLayout panel.
 */
public final class ViewFactory {

	/**
	 * Generate Layout Params for a 30dp icon centered vertically on the panel.
	 */
	public static RelativeLayout.LayoutParams createIconLayoutParams(Context context, View parentView) {
		RelativeLayout.LayoutParams iconLayout = new RelativeLayout.LayoutParams(
				AndroidHelper.dpToPx(context, 30),
				AndroidHelper.dpToPx(context, 30));
		// RelativeLayout reads CENTER_VERTICAL as a flag, so the parent's id only has to be
		// nonzero for the view to be centered.
		iconLayout.addRule(RelativeLayout.CENTER_VERTICAL, parentView.getId());
		return iconLayout;
	}

	/**
	 * Generate a button for the icon.
	 */
	public static Button createIconButton(Context context, View parentView) {
		Button button = new Button(context);
		// Calling this twice on one panel gives two views the id 101, since ids are fixed per
		// kind.
		button.setId(101);

		button.setLayoutParams(createIconLayoutParams(context, parentView));
		button.setBackgroundResource(R.drawable.icon_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a text button and add it to the panel.
	 */
	public static Button createTextButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(102);

		RelativeLayout.LayoutParams params = createIconLayoutParams(context,
				parentView);
		// Keeps the 30dp height and centering from the shared params and widens the button to
		// 50dp.
		params.width = AndroidHelper.dpToPx(context, 50);
		button.setLayoutParams(params);

		button.setBackgroundResource(R.drawable.text_button);

		button.setText(context.getResources().getText(
				R.string.textButtonLabel));
		button.setTextColor(Color.WHITE);
		// setTextSize takes scaled pixels here, while setPadding below takes raw pixels, so the 6
		// left inset does not scale with density.
		button.setTextSize(13);
		button.setTypeface(null, Typeface.BOLD);
		button.setGravity(Gravity.CENTER);
		button.setPadding(6, 0, 0, 0);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a 35dp wide button.
	 */
	public static Button createNarrowButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(103);

		RelativeLayout.LayoutParams params = createIconLayoutParams(context,
				parentView);
		// Same base params, narrowed to 35dp.
		params.width = AndroidHelper.dpToPx(context, 35);
		button.setLayoutParams(params);

		button.setBackgroundResource(R.drawable.narrow_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	public static Button createPlainButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(104);

		button.setLayoutParams(createIconLayoutParams(context, parentView));
		button.setBackgroundResource(R.drawable.plain_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a text button whose width wraps its text.
	 */
	public static Button createWrapTextButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(1109);

		RelativeLayout.LayoutParams params = createIconLayoutParams(context,
				parentView);
		// Width follows the content while height stays 30dp; no text is set, so the caller
		// supplies it.
		params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		button.setLayoutParams(params);

		button.setBackgroundResource(R.drawable.wrap_text_button);

		button.setTextColor(Color.WHITE);
		button.setTextSize(13);
		button.setTypeface(null, Typeface.BOLD);
		button.setGravity(Gravity.CENTER);
		// Pads 10 raw pixels left and right, so the wrapped width includes 20 pixels beyond the
		// text.
		button.setPadding(10, 0, 10, 0);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a button with an image background.
	 */
	public static Button createImageButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(106);

		button.setLayoutParams(createIconLayoutParams(context, parentView));
		button.setBackgroundResource(R.drawable.image_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	public static Button createActionButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(107);

		button.setLayoutParams(createIconLayoutParams(context, parentView));
		button.setBackgroundResource(R.drawable.action_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a button with the marker background.
	 */
	public static Button createMarkerButton(Context context, View parentView) {
		Button button = new Button(context);
		button.setId(108);

		button.setLayoutParams(createIconLayoutParams(context, parentView));
		button.setBackgroundResource(R.drawable.marker_button);

		((RelativeLayout) parentView).addView(button);
		return button;
	}

	/**
	 * Create a title view for the panels.
	 */
	public static TextView createTitleView(Context context, View parentView) {
		TextView titleView = new TextView(context);
		titleView.setId(100);

		// FILL_PARENT both ways lets the centered single-line title span the panel; text too long
		// for it is cut with an ellipsis at the end.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, parentView.getId());

		titleView.setLayoutParams(params);

		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.END);

		((RelativeLayout) parentView).addView(titleView);
		return titleView;
	}

	/**
	 * Create a title view whose width wraps its text.
	 */
	public static TextView createWrapTitleView(Context context,
			View parentView) {
		TextView titleView = new TextView(context);
		titleView.setId(100);

		// Only the width differs from createTitleView, so this view's size follows its text and it
		// can sit between buttons through placeBetween.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL, parentView.getId());

		titleView.setLayoutParams(params);

		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setTypeface(null, Typeface.BOLD);
		titleView.setGravity(Gravity.CENTER);
		titleView.setSingleLine(true);
		titleView.setEllipsize(TruncateAt.END);

		((RelativeLayout) parentView).addView(titleView);
		return titleView;
	}

	public static void setHorizontalMargins(View view, int left, int right) {
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
					.getLayoutParams();

			// Sets left and right margins in pixels and zeroes top and bottom, so (8, 4) gives 8,
			// 0, 4, 0. The params object is edited in place without setLayoutParams, so the change
			// shows at the next layout pass.
			layoutParams.setMargins(left, 0, right, 0);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

	public static void alignLeftWith(View viewA, View viewB) {
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewA
					.getLayoutParams();

			// ALIGN_PARENT_LEFT is a flag rule, so viewB's id only needs to be nonzero: viewA goes
			// to the parent's left edge, not to viewB's.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, viewB.getId());

			viewA.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

	public static void alignRightWith(View viewA, View viewB) {
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewA
					.getLayoutParams();

			// Likewise viewA goes to the parent's right edge; viewB only supplies a nonzero flag
			// value.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, viewB.getId());

			viewA.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

	public static void placeLeftOf(View viewA, View viewB) {
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewA
					.getLayoutParams();

			// Puts viewA's right edge against viewB's left edge; viewB needs an id set for the
			// rule to find it.
			layoutParams.addRule(RelativeLayout.LEFT_OF, viewB.getId());

			viewA.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

	public static void placeRightOf(View viewA, View viewB) {
		try {
			// Argument order is reversed from placeLeftOf: viewB is the view moved, placed to the
			// right of viewA.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewB
					.getLayoutParams();

			layoutParams.addRule(RelativeLayout.RIGHT_OF, viewA.getId());

			viewB.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

	public static void placeBetween(View viewA, View viewB, View viewTarget) {
		try {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewTarget
					.getLayoutParams();

			// With both rules set, a FILL_PARENT target spans exactly the gap between A's right
			// edge and B's left edge.
			layoutParams.addRule(RelativeLayout.LEFT_OF, viewB.getId());
			layoutParams.addRule(RelativeLayout.RIGHT_OF, viewA.getId());

			viewTarget.setLayoutParams(layoutParams);
		} catch (Exception e) {
			// views without RelativeLayout params are left unchanged
		}
	}

}
