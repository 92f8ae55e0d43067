/*
 * Exposes a list of area records to a wheel, showing the area, building or room name according to
 * the type given at construction.
 */
package com.seltarix.icm.nczyxy.control.wheel.widget.adapters;

import android.content.Context;

import com.seltarix.icm.nczyxy.entity.resp.AreaInfoRep;

import java.util.ArrayList;

/**
 * A wheel of campuses ("compus"), buildings ("building") or rooms (any other type), showing their names.
 */
public class ArrayWheelUtilityAdapter<T> implements WheelViewAdapter {
	private final ArrayList<AreaInfoRep> items;
	private final String type;

	public ArrayWheelUtilityAdapter(Context context, ArrayList<AreaInfoRep> items, String type) {
		this.items = items;
		this.type = type;
	}

	@Override
	public int getItemsCount() {
		return items.size();
	}

	@Override
	public CharSequence getItemText(int index) {
		AreaInfoRep item = items.get(index);
		// Any type other than "compus" or "building", null included, shows the room name.
		return "compus".equals(type) ? item.getAREANAME() : "building".equals(type) ? item.getBUILDNAME() : item.getROOMNAME();
	}
}
