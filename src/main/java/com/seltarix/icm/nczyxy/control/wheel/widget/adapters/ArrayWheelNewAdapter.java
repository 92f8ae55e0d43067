/*
 * Exposes a list of certificate type records to a wheel, with each record's type name as its text
 * and the list's size as the count.
 */
package com.seltarix.icm.nczyxy.control.wheel.widget.adapters;

import android.content.Context;

import com.seltarix.icm.nczyxy.entity.resp.CertTypeInfo;

import java.util.ArrayList;

/**
 * A wheel of certificate types, showing their names.
 */
public class ArrayWheelNewAdapter<T> implements WheelViewAdapter {
	private final ArrayList<CertTypeInfo> items;

	public ArrayWheelNewAdapter(Context context, ArrayList<CertTypeInfo> items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		return items.get(index).getCERTYPENAME();
	}
}
