/*
 * Holds three fixed groups of menu codes and finds a child's position inside a RadioGroup.
 */
package com.evvevik.gui.widget;

import android.view.View;
import android.widget.RadioGroup;

public final class RadioGroupUtils {
	public final static Short[] menuGroupOne = { 2, 4, 5, 6, 7, };

	public final static Short[] menuGroupTwo = { 15, 17, 18, 19, 20, 21, };
			
	public final static Short[] menuGroupThree = { 8, 10, 11, 12, 13, 14, };

	/**
	 * Returns 0 both for the first child and when the id is absent or the group is null.
	 */
	public static int indexOfCheckedId(RadioGroup radioGroup, int checkedId) {
		int result = 0;

		if (radioGroup != null) {
			int count = radioGroup.getChildCount();
			int i;
			for (i = 0; i < count; i++) {
				View view = radioGroup.getChildAt(i);

				if (view.getId() == checkedId) {
					result = i;
					break;
				}
			}
		}

		return result;
	}
}
