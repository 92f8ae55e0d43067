/*
 * Extends ListAdapter with header ids and header views so a list can group rows under shared
 * headers.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface TradeListHeadersAdapter extends ListAdapter {

	long getHeaderId(int position);
	View getHeaderView(int position, View convertView, ViewGroup parent);

}
