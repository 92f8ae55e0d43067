/*
 * Fills a grid from a LinkedList of HashMaps, each holding an "icon" drawable resource id and an
 * "iconName" label. getView inflates a fresh main_grid_item view on every call and fills it from
 * the map at that position. It hides the cell's content when the entry is null or its name is "无".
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

import java.util.HashMap;
import java.util.LinkedList;

@SuppressLint("ViewHolder")
public class MenuGridAdapterV2 extends BaseAdapter{

	private LinkedList data = null;
	private Context mContext = null;

	private ImageView icon = null;
	private TextView iconName = null;
	

	public MenuGridAdapterV2(Context context, LinkedList data) {

		this.mContext = context;
		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int item) {

		return data.get(item);
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// convertView is never reused, so every call builds a new cell; the icon and iconName
		// fields only point at the views of the cell built last.
		View v = LayoutInflater.from(mContext).inflate(R.layout.main_grid_item, null);
		icon = (ImageView) v.findViewById(R.id.icon);

		if (data.get(position) != null) {

			HashMap map = (HashMap) data.get(position);
			iconName = (TextView) v.findViewById(R.id.iconName);
			icon.setBackgroundResource((Integer) map.get("icon"));
			iconName.setText((String)map.get("iconName"));
			String mr = (String)map.get("iconName");
			// A name equal to "无" hides both views with INVISIBLE rather than GONE, so the cell
			// keeps its place in the grid and shows nothing.
			if((mr).equals("无"))
			{
				icon.setVisibility(View.INVISIBLE);
				iconName.setVisibility(View.INVISIBLE);
				
			}else
			{
				iconName.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
			}
			
		} else {

			// A null entry hides only the icon; the label keeps its layout default.
			icon.setVisibility(View.INVISIBLE);
		}

		return v;
	}
}
