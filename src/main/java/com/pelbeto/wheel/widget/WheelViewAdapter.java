/*
 * Supplies a wheel's item text, count, empty-item view, maximum length and end value. It also lets
 * observers register and unregister for data changes.
 */
package com.pelbeto.wheel.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
	
	public String getItem(int index);
	public int getItemsCount();
	public View getEmptyItem(View convertView, ViewGroup parent);
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
	public int getMaximumLength();
	public int getEnd();
}
