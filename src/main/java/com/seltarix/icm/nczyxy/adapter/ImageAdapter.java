/*
 * Shows picked images as grid cells from maps that hold a file path under "path" and a "true" or
 * "false" string under "isSelect". Each call inflates a new cell, sets the check box from isSelect
 * and loads the file with Glide.
 */
package com.seltarix.icm.nczyxy.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.seltarix.icm.nczyxy.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

@SuppressWarnings("rawtypes")
@SuppressLint({"UseSparseArrays","ViewHolder" })
public class ImageAdapter extends BaseAdapter {
	
	private ArrayList<Map<String, String>> dataList;
	private Context mContext;
	
	public ImageAdapter(ArrayList<Map<String, String>> datalist , Context context) {
		this.dataList = datalist;
		mContext = context;
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// Inflates against parent without attaching it, so the cell takes its layout params from
		// parent; convertView is never reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.image_item, parent, false);
		holder =  new ViewHolder();
		holder.img = (ImageView) view.findViewById(R.id.imageView);
		holder.select = (CheckBox) view.findViewById(R.id.select_btn);
		
		Map map = dataList.get(position);
		String path = (String) map.get("path");
		// Boolean.valueOf gives true only for "true", ignoring case; a missing value or any other
		// text leaves the box unchecked.
		boolean isSelect = Boolean.valueOf((String) map.get("isSelect"));
		holder.select.setChecked(isSelect);
		
		// A missing "path" value gives null, and new File(null) throws NullPointerException.
		Uri uri = Uri.fromFile(new File(path));
		
		//glide图片异步加载
		Glide.with(mContext).load(uri).into(holder.img);;
		
		return view;
	}

	/**
	 * 
	 *	选择按钮相关holder可进行缓存
	 */
	public static class ViewHolder {
		CheckBox select;
		ImageView img;
	}
}
