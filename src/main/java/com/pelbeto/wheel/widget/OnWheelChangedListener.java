/*
 * Callback that receives a wheel along with its old and new values.
 */
package com.pelbeto.wheel.widget;

public interface OnWheelChangedListener {
	
	
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
