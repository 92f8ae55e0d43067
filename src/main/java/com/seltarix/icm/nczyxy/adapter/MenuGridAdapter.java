/*
 * Builds menu grid cells from a SparseArray of GridItemBean, showing each item's icon resource and
 * name; every getView call inflates a fresh main_grid_item.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;
import com.seltarix.icm.nczyxy.bean.GridItemBean;

@SuppressLint("ViewHolder")
public class MenuGridAdapter extends BaseAdapter {
	private Context mContext;
	private SparseArray<GridItemBean> mSparseArrayData;
	private ImageView icon;
	private TextView iconName;

	public MenuGridAdapter(Context context, SparseArray<GridItemBean> mSparseArray) {
		mContext = context;
		mSparseArrayData = mSparseArray;
	}

	@Override
	public int getCount() {
		return mSparseArrayData.size();
	}

	@Override
	public Object getItem(int position) {
		// Looks up by key, not by index, so positions match entries only when the keys are 0 to
		// size()-1. For example, keys 0, 1 and 5 give three cells, and the third cell finds no
		// item.
		return mSparseArrayData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, null);
		icon = (ImageView) itemView.findViewById(R.id.icon);

		// A position with no key leaves a freshly inflated cell with no icon and no name set.
		if (mSparseArrayData.get(position) != null) {
			GridItemBean division = mSparseArrayData.get(position);
			iconName = (TextView) itemView.findViewById(R.id.iconName);
			icon.setBackgroundResource(division.getItemIcon());
			iconName.setText(division.getItemName());
		}
		return itemView;
	}
}
