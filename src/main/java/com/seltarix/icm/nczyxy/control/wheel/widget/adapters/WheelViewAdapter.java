package com.seltarix.icm.nczyxy.control.wheel.widget.adapters;

/**
 * The items of a wheel, as text.
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
