/*
 * Pair of callbacks marking when a wheel's scrolling starts and finishes.
 */
package com.pelbeto.wheel.widget;

public interface OnWheelScrollListener {
	
	void onScrollingStarted(WheelView wheel);
	
	
	void onScrollingFinished(WheelView wheel);
}
