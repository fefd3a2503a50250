/*
 * Gives a touched view a pressed colour on ACTION_DOWN and resets it on any later action:
 * transparent for type 1, white for type 2, and for any other type the pressed colour stays.
 */
package com.pelbeto.listener;

import android.view.MotionEvent;
import android.view.View;

import com.pelbeto.R;
import com.pelbeto.utils.Utils;

public class MyListViewItemOnTouchListener implements View.OnTouchListener {
	private int backgroundColorType;

	public MyListViewItemOnTouchListener(int backgroundColorType) {
		this.backgroundColorType = backgroundColorType;
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setBackgroundColor(Utils.getColorByResouce(R.color.press_chaneg_color));
			break;
		default:
			if (backgroundColorType == 1) {
				v.setBackgroundColor(Utils.getColorByResouce(R.color.alpha));
			} else if (backgroundColorType == 2) {
				v.setBackgroundColor(Utils.getColorByResouce(R.color.white));
			}
			break;
		}
		// Returning false leaves the event unconsumed, so click handling still runs.
		return false;
	}
}
