package com.pelbeto.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel picker that the wheel listeners report on.
 */
public class WheelView extends View {

	/**
	 * Only the XML constructor exists, so this view is made by layout inflation.
	 */
	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
