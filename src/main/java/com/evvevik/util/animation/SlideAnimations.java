package com.evvevik.util.animation;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
* A animation helper class
*/
public final class SlideAnimations {

	/**
	* Slides the view in from the right
	* @return Animation  returns the animation
	*/
	public static Animation slideInFromRight() {

		// Arguments are fromX, toX, fromY, toY as type/value pairs. The start here is one view
		// width, not one parent width, and it runs 350 ms, not 500. For a 200 px view in a 480 px
		// parent it starts 200 px right, not 480.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(350);
		return slide;
	}
	
	/**
	* Slides the view in from the left
	* @return Animation  returns the animation
	*/
	public static Animation slideInFromLeft() {

		// -1.0 relative to the parent starts a full parent width to the left, e.g. -480 px in a
		// 480 px parent.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(500);
		return slide;
	}
	
	/**
	* Slides the view in from the bottom
	* @return Animation  returns the animation
	*/
	public static Animation slideInFromBottom() {

		// 1.0 on fromY starts a full parent height below the final position.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(500);
		return slide;
	}
	
	/**
	* Slides the view in from the top
	* @return Animation  returns the animation
	*/
	public static Animation slideInFromTop() {

		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(500);
		return slide;
	}
	
	/**
	* Slides the view to the bottom
	* @return Animation  returns the animation
	*/
	public static Animation slideOutToBottom() {

		// Ends a full parent height below. The view snaps back when the animation ends unless the
		// caller sets fill-after.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f);
		slide.setDuration(500);
		return slide;
	}
	
	/**
	* Slides the view out to the top
	* @return Animation  returns the animation
	*/
	public static Animation slideOutToTop() {

		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f);
		slide.setDuration(500);
		return slide;
	}
	
	/**
	* Slides the current view to the left
	* @return Animation  returns the animation
	*/
	public static Animation slideOutToLeft() {

		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(500);
		return slide;
	}

	/**
	* Slides the current view to the right
	* @return Animation  returns the animation
	*/
	public static Animation slideOutToRight() {

		// The start type has no effect at 0.0. Only the parent-relative end of 1.0 moves the view.
		TranslateAnimation slide = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		slide.setDuration(500);
		return slide;
	}
}
