/*
 * Binds a list of maps to rows of card_modify_list_item, reading two icon resource ids under
 * "iconx" and "image" and a label under "iconName". The ListView calls getCount, then getView for
 * each visible position, and getView reuses a recycled row through the holder stored in its tag.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltarix.icm.nczyxy.R;

import java.util.List;
import java.util.Map;

public class CardModifyListViewAdapter  extends BaseAdapter{

	private LayoutInflater mLayoutInflater = null;
	
	/**
	 * Row data owned by the caller and read directly, so changes appear only after
	 * notifyDataSetChanged is called.
	 */
	List<Map<String, Object>> list;
	
	/**
	 * Caches the three child views found once per inflated row, so recycled rows skip
	 * findViewById.
	 */
	public class AboutItemViewHolder {
		public View itemView;
		public ImageView iconx;
		public TextView iconName;
		public ImageView image;
		
		public AboutItemViewHolder(View itemView) {
			this.itemView = itemView;
			this.iconx = (ImageView) itemView.findViewById(R.id.iconx);
			this.iconName = (TextView) itemView.findViewById(R.id.iconName);
			this.image = (ImageView) itemView.findViewById(R.id.image);
		
		}
	}
	
	public CardModifyListViewAdapter(Context context, List<Map<String, Object>> list) {
		mLayoutInflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 第一次初始化的时候装载数据
		AboutItemViewHolder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.card_modify_list_item, null);
			holder = new AboutItemViewHolder(convertView);
			convertView.setTag(holder);

		} else {
			holder = (AboutItemViewHolder) convertView.getTag();
		}

		// A null map leaves the recycled row showing whatever it last displayed.
		if (list.get(position) != null) {
			Map<String, Object> ms = list.get(position);
			// A missing "iconx" or "image" key gives null, and unboxing it to int throws
			// NullPointerException.
			holder.iconx.setBackgroundResource((Integer) ms.get("iconx"));
			holder.iconName.setText((String) ms.get("iconName"));
			holder.image.setBackgroundResource((Integer) ms.get("image"));
		}
		return convertView;
	}
}
