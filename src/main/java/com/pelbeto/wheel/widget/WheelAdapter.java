/*
 * Deprecated wheel item source giving text by index, a count and a maximum length.
 */
package com.pelbeto.wheel.widget;

@Deprecated
public interface WheelAdapter {
	
	public String getItem(int index);
	
	
	public int getItemsCount();
	
	public int getMaximumLength();
}
