package com.seltarix.icm.nczyxy.control.wheel.widget.adapters;

import android.content.Context;

/**
 * A wheel over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return String.valueOf(items[index]);
	}
}
